/*
 * Listener through which a media implementation reports publish outcomes, network state, and
 * microphone, flash and camera changes to its caller. MediaNodeMedia accepts one through
 * setStatusListener.
 */
package com.elrotix.mcsandroid.media;

public interface onStatusCallback {

    public void onException(String sMsg);

    public void onPubSuccess();

    public void onPubFailed(String sMsg);

    public void onNotifyMoveToBackground();

    public void onNetError();

    public void onConjunction();

    public void onCameraSwitch(boolean bFront);

    public void onNetworkTooSlow();

    public void onNetworkResumed();

    public void onPubFinished();

    public void onMicStatus(boolean bOn);

    public void onFlashLightStatus(boolean bOn);
}
