/*
 * Stand-in for the RTMP client that SrsPublisher sends the encoded screen through (no registry
 * serves one, and a real client would outgrow its callers). It speaks no RTMP: it checks the
 * address, reports connecting, then connected for rtmp://host[:port]/app/stream or connection
 * failed otherwise, counts the encoded buffers it is given while connected, and reports stopped
 * when a connection is closed.
 */
package com.github.faucamp.simplertmp;

import android.media.MediaCodec;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class RtmpPublisher {

    private static final Pattern RTMP_URL = Pattern.compile("rtmp://[^/:\\s]+(:\\d+)?/[^/\\s]+/[^/\\s]+");

    private final RtmpHandler mHandler;
    private final AtomicInteger nVideoFrames = new AtomicInteger();
    private volatile String sURL;

    public RtmpPublisher(RtmpHandler handler) {
        mHandler = handler;
    }

    public void connect(String url) {
        mHandler.notifyRtmpConnecting("connecting to " + url);
        if (url != null && RTMP_URL.matcher(url).matches()) {
            sURL = url;
            mHandler.notifyRtmpConnected("connected to " + url);
        } else {
            mHandler.notifyRtmpConnFailed();
        }
    }

    public void publishVideoData(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
        if (sURL != null) {
            nVideoFrames.incrementAndGet();
        }
    }

    public void close() {
        if (sURL != null) {
            sURL = null;
            mHandler.notifyRtmpStopped();
        }
    }
}
