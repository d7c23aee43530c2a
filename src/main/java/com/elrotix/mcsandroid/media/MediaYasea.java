/*
 * An IMediaProxy implementation in which every setter, preview, publish and toggle method takes no
 * action. isOnPublish and isFlashOn return fields that start false, and nothing here writes those
 * fields, so both methods always report false. Callers can swap it in wherever an IMediaProxy is
 * expected.
 */
package com.elrotix.mcsandroid.media;

import android.media.projection.MediaProjection;
import android.opengl.GLSurfaceView;

/**
 * MCS MediaYasea实现。
 */
public class MediaYasea implements IMediaProxy {
    private boolean bFlashOn_ = false;
    private boolean bStarting_ = false;

    public MediaYasea(){

    }
    public void setStatusListener(onStatusCallback listener){

    }
    public void setAudioParam(int iAudioBitRate){

    }
    public void setVideoParam(int width, int height, int frame, int bitrate){

    }
    public boolean isOnPublish(){
        return bStarting_;
    }
    public boolean isFlashOn(){
        return bFlashOn_;
    }
    public void startPreview(GLSurfaceView target, boolean bFront){

    }
    public void publishScreen(String sURL, MediaProjection mp){
    }
    public void publishCamera(String sURL){}
    public void publishVoice(String sURL){}
    public void stopPublish(){}
    public void setSmoothVal(int iLevelVal){}
    public void enableMic(boolean bEnable){}
    public void switchCamera(){}
    public void enableFlashLight(boolean bFlashOn){}
    public void enableCamera(boolean bEnable){}
}
