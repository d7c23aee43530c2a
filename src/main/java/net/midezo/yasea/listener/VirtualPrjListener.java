/*
 * Callback contract that passes video bytes, with their MediaCodec buffer info, to an implementer.
 */
package net.midezo.yasea.listener;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface VirtualPrjListener {
    /**
     * bufferInfo carries the offset, size, presentation time and flags that describe data.
     */
    void onGetVideoData(final ByteBuffer data, final MediaCodec.BufferInfo bufferInfo);
}
