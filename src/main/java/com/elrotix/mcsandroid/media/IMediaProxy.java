package com.elrotix.mcsandroid.media;

import android.media.projection.MediaProjection;
import android.opengl.GLSurfaceView;

/**
 * Controls one capture-and-publish session: camera, mic, flash, encoder settings and the stream
 * target.
 */
public interface IMediaProxy {
    /**
     * 开启摄像头
     * @param bOn
     */
    void enableCamera(boolean bOn);

    /**
     * 切换前后置摄像头
     */
    void switchCamera();

    /**
     * 开启预览本地摄像头
     * @param target 渲染预览界面
     */
    void startPreview(GLSurfaceView target,boolean bFront);

    /**
     * 设置开启/关闭闪光灯
     * @param bOn
     */
    void enableFlashLight(boolean bOn);

    /**
     * 设置开启/关闭麦克风
     * @param bOn
     */
    void enableMic(boolean bOn);

    /**
     * 是否开启闪光灯
     * @return
     */
    boolean isFlashOn();

    /**
     * 设置视频质量参数
     * @param w
     * @param h
     * @param nFrame 帧率
     * @param nBitRate  码率Kb
     */
    void setVideoParam(int w,int h,int nFrame,int nBitRate);

    /**
     * Takes a percentage.
     */
    void setSmoothVal(int nPercentage);

    /**
     * 设置音频比特率
     * @param nBitRate  码率Kb
     */
    void setAudioParam(int nBitRate);
    /**
     * 发布流媒体
     */
    void publishCamera(String sURL);

    /**
     * Publishes to sURL like publishCamera.
     */
    void publishVoice(String sURL);

    /**
     * 发布屏幕
     * @param sURL
     */
    void publishScreen(String sURL,MediaProjection mp);

    /**
     * 停止推流
     */
    void stopPublish();

    /**
     * 是否正在推流
     * @return
     */
    boolean isOnPublish();


    /**
     * Receives status and error notifications for the session.
     */
    void setStatusListener(onStatusCallback callback);
}
