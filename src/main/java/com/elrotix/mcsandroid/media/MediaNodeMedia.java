/*
 * Adapts the static NodeMedia LivePublisher API to the IMediaProxy interface. The constructor
 * initialises the library with the activity and registers a delegate before any other
 * LivePublisher call is made. Settings, preview and publish calls go straight to LivePublisher,
 * and video parameters are also cached in fields. Publishing state is not tracked locally: the
 * delegate's event callback sets isStarting, and isOnPublish reads it.
 */
package com.elrotix.mcsandroid.media;

import android.app.Activity;
import android.media.projection.MediaProjection;
import android.opengl.GLSurfaceView;

import cn.nodemedia.LivePublisher;
import cn.nodemedia.LivePublisherDelegate;

/**
 * MCS NodeMedia实现。
 */
public class MediaNodeMedia implements IMediaProxy {

    /**
     * Activity handed to LivePublisher.init in the constructor.
     */
    private Activity  mContext = null;
    /**
     * Surface passed to the most recent startPreview call.
     */
    private GLSurfaceView glsv = null;
    /**
     * Listener stored by setStatusListener.
     */
    private onStatusCallback listener_;

    /**
     * Skin-smoothing level sent to LivePublisher on each startPreview. It starts at 0.
     */
    private int iSmoothSkinLevel = 0;
    private boolean bAudio = false;
    private boolean bMicOn = true;
    /**
     * Set true by the delegate on the publish-success event and false on the failure or end
     * events. It stays false until the first such event arrives.
     */
    private boolean isStarting = false;
    private boolean bFlashOn = false;
    private boolean bPreview = false;

    /**
     * Camera choice passed to the last startPreview call.
     */
    private boolean bFront;
    /**
     * Width, height, frame rate and bit rate from the last setVideoParam call, cached before they
     * are forwarded to the library.
     */
    private int nVDWidth;
    private int nVDHeight;
    private int nFrame;
    private int nBitRate;

    private static final String VIDEO_STREAM_CONN_ERR  = "Socket Connection Refused video stream conn err";
    private static final String VIDEO_STREAM_PUB_FAILED = "video stream pub err,normally caused by wrong stream name or the same stream exists";

    private static final String VIDEO_STREAM_NET_TOO_SLOW    = "serious net conjunction,the send queue has cached for 10 seconds,the publish will be cut";
    private static final String VIDEO_STREAM_NET_CONJUNCTION = "net conjunction,the send queue has cached for 2 seconds";
    private static final String VIDEO_STREAM_CONN_CUT        = "network was cut during publishing";

    private static final String VIDEO_STREAM_CONN_TIME_OUT   = "video stream conn time-out";
    private static final String VIDEO_STREAM_OUT_CHANNEL_ERR = "the output channel of stream in exception";
    private static final String RTMP_INTERNAL_FRAME_WRITE_ERR = "the packet header of RTMP internal frame write err";
    private static final String VIDEO_STREAM_OTHER_NET_ERR = "other network err";

    public MediaNodeMedia(Activity context){
        mContext = context;

        // The library is initialised first, so the delegate and every later LivePublisher call act
        // on an initialised publisher.
        LivePublisher.init(mContext);
        LivePublisher.setDelegate(getPublishDelegate());
    }

    @Override
    public void setStatusListener(onStatusCallback listener){
        listener_ = listener;
    }
    @Override
    public void setAudioParam(int iAudioBitRate){
        // Forwards the audio bit rate with the second argument fixed at 0.
        LivePublisher.setAudioParam(iAudioBitRate, 0);
    }
    @Override
    public void setVideoParam(int width, int height, int frame, int bitrate){
        nVDWidth = width;
        nVDHeight = height;
        nFrame = frame;
        nBitRate = bitrate;
        // The fifth argument is always 1 here.
        LivePublisher.setVideoParam(width, height, frame, bitrate, 1);
    }
    @Override
    public boolean isOnPublish(){
        return isStarting;
    }
    @Override
    public boolean isFlashOn(){
        return bFlashOn;
    }
    @Override
    public void startPreview(GLSurfaceView target, boolean bFront){
        glsv = target;
        this.bFront = bFront;

        // Denoise and the current smoothing level are reapplied on every preview start, not only
        // the first.
        LivePublisher.setDenoiseEnable(true);
        LivePublisher.setSmoothSkinLevel(iSmoothSkinLevel);

        // The boolean is mapped to an int for the library: bFront true calls startPreview(target,
        // 1, true), and false calls startPreview(target, 0, true).
        if (bFront)
            LivePublisher.startPreview(target, 1, true);
        else
            LivePublisher.startPreview(target, 0, true);
    }
    @Override
    public void publishScreen(String sURL, MediaProjection mp){
        // Uses the same LivePublisher.startPublish(sURL) call as the camera path.
        LivePublisher.startPublish(sURL);
    }
    /**
     * Protected so a subclass can change how publishCamera starts publishing.
     */
    protected void startPublish(String sURL){
        LivePublisher.startPublish(sURL);
    }
    @Override
    public void publishCamera(String sURL){
        startPublish(sURL);
    }
    @Override
    public void publishVoice(String sURL){}
    @Override
    public void stopPublish(){}
    @Override
    public void setSmoothVal(int val){}
    @Override
    public void enableMic(boolean enable){}
    @Override
    public void switchCamera(){}
    @Override
    public void enableFlashLight(boolean enable){}
    @Override
    public void enableCamera(boolean enable){}

    // NodeMedia回调
    protected LivePublisherDelegate getPublishDelegate(){
        // The anonymous delegate writes this instance's isStarting field. Event codes other than
        // the three listed leave it unchanged.
        return new LivePublisherDelegate(){
            //状态反馈
            @Override
            public void onEventCallback(int event, String msg)
            {
                // 2001 发布成功; 2002 发布失败, 2004 发布结束
                if (event == 2001)
                    isStarting = true;
                else if (event == 2002 || event == 2004)
                    isStarting = false;
            }
        };
    }
}
