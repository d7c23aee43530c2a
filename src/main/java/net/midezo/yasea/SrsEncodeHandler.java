/*
 * A Handler that moves an encoder IllegalArgumentException from the thread that caught it to the
 * thread owning this handler's looper, where it is handed to SrsEncodeListener. Only message code
 * 1 carries an event; any other code is ignored.
 */
package net.midezo.yasea;

import android.os.Handler;
import android.os.Message;

/**
 * Posts encoder events to its SrsEncodeListener on the handler's thread.
 */
public class SrsEncodeHandler extends Handler {

    private static final int MSG_ENCODE_ILLEGAL_ARGUMENT_EXCEPTION = 1;

    private final SrsEncodeListener mListener;

    /**
     * The implicit Handler() constructor binds to the calling thread's looper. So this object must
     * be built on a looper thread, and handleMessage runs there.
     */
    public SrsEncodeHandler(SrsEncodeListener listener) {
        mListener = listener;
    }

    public void notifyEncodeIllegalArgumentException(IllegalArgumentException e) {
        obtainMessage(MSG_ENCODE_ILLEGAL_ARGUMENT_EXCEPTION, e).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_ENCODE_ILLEGAL_ARGUMENT_EXCEPTION) {
            mListener.onEncodeIllegalArgumentException((IllegalArgumentException) msg.obj);
        }
    }

    public interface SrsEncodeListener {

        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);
    }
}
