/*
 * Stand-in for the RTMP library's event handler, which no registry serves: it posts each report
 * of the RTMP side (RtmpPublisher, the stand-in beside it) to its RtmpListener on the handler's
 * thread.
 */
package com.github.faucamp.simplertmp;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.SocketException;

public class RtmpHandler extends Handler {

    private static final int MSG_RTMP_CONNECTING = 0;
    private static final int MSG_RTMP_CONNECTED = 1;
    private static final int MSG_RTMP_CONN_FAILED = 2;
    private static final int MSG_RTMP_STOPPED = 3;

    private final RtmpListener mListener;

    public interface RtmpListener {

        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming();

        void onRtmpAudioStreaming();

        void onRtmpStopped();

        void onRtmpDisconnected();

        void onRtmpVideoFpsChanged(double fps);

        void onRtmpVideoBitrateChanged(double bitrate);

        void onRtmpAudioBitrateChanged(double bitrate);

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);

        void onRtmpConnFailed();
    }

    public RtmpHandler(RtmpListener listener) {
        mListener = listener;
    }

    public void notifyRtmpConnecting(String msg) {
        obtainMessage(MSG_RTMP_CONNECTING, msg).sendToTarget();
    }

    public void notifyRtmpConnected(String msg) {
        obtainMessage(MSG_RTMP_CONNECTED, msg).sendToTarget();
    }

    public void notifyRtmpConnFailed() {
        sendEmptyMessage(MSG_RTMP_CONN_FAILED);
    }

    public void notifyRtmpStopped() {
        sendEmptyMessage(MSG_RTMP_STOPPED);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RTMP_CONNECTING:
                mListener.onRtmpConnecting((String) msg.obj);
                break;
            case MSG_RTMP_CONNECTED:
                mListener.onRtmpConnected((String) msg.obj);
                break;
            case MSG_RTMP_CONN_FAILED:
                mListener.onRtmpConnFailed();
                break;
            case MSG_RTMP_STOPPED:
                mListener.onRtmpStopped();
                break;
            default:
                break;
        }
    }
}
