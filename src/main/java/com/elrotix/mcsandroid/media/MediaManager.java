/*
 * Drives live streaming from an Activity with two publishers: LivePublisher for camera and voice
 * streams, previewed on a GLSurfaceView, and an SrsPublisher for screen capture. mPubMode records
 * which one is live, so stopPublish and the failure handling stop the right one. LivePublisher
 * events arrive as integer codes and are posted to a Handler, which shows toasts, forwards them to
 * the onStatusCallback and keeps isStarting and the reconnect logic in step; SRS callbacks update
 * that state directly. The constructor needs the Activity, and init must supply the RelativeLayout
 * before any preview or publish call, because the preview surface is added to it.
 */
package com.elrotix.mcsandroid.media;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.nodemedia.LivePublisher;
import cn.nodemedia.LivePublisherDelegate;

import com.github.faucamp.simplertmp.RtmpHandler;

import java.io.IOException;
import java.net.SocketException;

import net.midezo.yasea.SrsEncodeHandler;
import net.midezo.yasea.SrsPublisher;
import net.midezo.yasea.SrsRecordHandler;

public class MediaManager implements LivePublisherDelegate, RtmpHandler.RtmpListener, SrsRecordHandler.SrsRecordListener, SrsEncodeHandler.SrsEncodeListener {
    private SrsPublisher mSrsPublisher_;
    /**
     * 0 means camera, 1 screen and 2 voice. It chooses which publisher stopPublish stops and
     * whether a failure event also stops SRS.
     */
    private int mPubMode = 0;
    /**
     * True after a user stop. The LIVE_STATUS_PUBLISH_STOP case reads it to skip the 5-second
     * reconnect, and startPublish resets it to false.
     */
    private boolean bManuStop = false;
    private int iSmoothSkinLevel = 0;
    /**
     * When true, switchCamera and rotation changes leave the camera untouched.
     */
    private boolean bAudio = false;
    private boolean bMicOn = true;
    /**
     * True while a stream is live. It is set by the publish-success event, by onRtmpConnected, or
     * at once by publishScreen, and cleared by stop and failure events. Every publish entry checks
     * it, so a second publish is ignored while one runs.
     */
    private boolean isStarting = false;
    private boolean bFlashOn = false;
    /**
     * Guards the preview so that it is started only once until stopPreview or enablePreview(true)
     * clears it.
     */
    private boolean bPreview = false;
    /**
     * The camera side, passed to LivePublisher.startPreview as 1 when true and 0 when false.
     */
    private boolean bFront = false;
    private GLSurfaceView surfaceTarget;
    /**
     * The last publish URL; the LIVE_STATUS_RE_PUBLISH case republishes to it.
     */
    private String mPubUrl = null;
    private onStatusCallback callback_;
    private Activity mContext;
    private RelativeLayout layout_main;
    /**
     * These strings go to callback_.onException; the handler picks one per event code.
     */
    private static final String VIDEO_STREAM_PUB_FAILED = "video stream pub err,normally caused by wrong stream name or the same stream exists";
    private static final String VIDEO_STREAM_NET_CONJUNCTION = "net conjunction,the send queue has cached for 2 seconds";
    private static final String VIDEO_STREAM_CONN_CUT = "network was cut during publishing";
    private static final String VIDEO_STREAM_CONN_ERR = "Socket Connection Refused video stream conn err";
    private static final String VIDEO_STREAM_CONN_TIME_OUT = "video stream conn time-out";
    private static final String VIDEO_STREAM_OTHER_NET_ERR = "other network err";
    private static final String RTMP_INTERNAL_FRAME_WRITE_ERR = "the packet header of RTMP internal frame write err";
    private static final String VIDEO_STREAM_NET_TOO_SLOW = "serious net conjunction,the send queue has cached for 10 seconds,the publish will be cut";
    private static final String VIDEO_STREAM_OUT_CHANNEL_ERR = "the output channel of stream in exception";

    /**
     * Last values from setVideoParam, which publishCamera, publishScreen and resumeVideo reapply.
     * They stay zero until setVideoParam is called.
     */
    private int nVDWidth;
    private int nVDHeight;
    private int nFrame;
    private int nBitRate;

    /**
     * Registers this object as LivePublisher's delegate, so its events reach onEventCallback. It
     * also builds the SRS publisher with this object as its encode, RTMP and record listener.
     */
    public MediaManager(Activity mContext) {
        this.mContext = mContext;
        LivePublisher.init(this.mContext);
        LivePublisher.setDelegate(this);
        initScreenPublish();
    }

    /**
     * Must run before createSurfaceView, which adds the preview view to this layout.
     */
    public void init(RelativeLayout layout) {
        layout_main = layout;
    }

    private void createSurfaceView() {
        surfaceTarget = new GLSurfaceView(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceTarget.setLayoutParams(lp);
        // Index 0 puts the preview behind the layout's other children.
        layout_main.addView(surfaceTarget, 0);
    }

    private void releaseSurfaceView() {
        layout_main.removeView(surfaceTarget); // 没有预览视图时不移除任何子视图
        surfaceTarget = null;
    }

    public void setStatusListener(onStatusCallback callback) {
        callback_ = callback;

    }

    /**
     * The flag means stop: true stops the preview, and false starts it on the current surface and
     * side unless it is already running. Unlike startPreview, it does not create the surface view.
     */
    public void enablePreview(boolean bStop) {
        if (bStop) {
            LivePublisher.stopPreview();
            bPreview = false;
        } else {
            if (!bPreview) {
                if (bFront) {
                    LivePublisher.startPreview(surfaceTarget, 1, true);
                } else {
                    LivePublisher.startPreview(surfaceTarget, 0, true);
                }
                bPreview = true;
            }

        }
    }

    public void setAudioParam(int iAudioBitRate) {
        LivePublisher.setAudioParam(iAudioBitRate, 0);
    }

    /**
     * Stores the size, frame rate and bitrate so that later publish calls can reapply them, then
     * applies them to LivePublisher at once.
     */
    public void setVideoParam(int width, int height, int Frame, int bitrate) {
        nVDWidth = width;
        nVDHeight = height;
        nFrame = Frame;
        nBitRate = bitrate;
        LivePublisher.setVideoParam(width, height, Frame, bitrate, 1);
    }

    @Deprecated
    public void resumeVideo() {
        LivePublisher.setVideoParam(nVDWidth, nVDHeight, nFrame, nBitRate, 1);
    }

    /**
     * Swaps in fixed video parameters; resumeVideo restores the stored ones.
     */
    @Deprecated
    public void kickVideo() {
        LivePublisher.setVideoParam(12, 9, 1, 10, 1);
    }


    /**
     * Reports isStarting. publishScreen sets it at once, but camera and voice publishes set it
     * only on the success event.
     */
    public boolean isOnPublish() {
        return isStarting;
    }

    public boolean isFlashOn() {
        return bFlashOn;
    }

    public void stopPreview() {

        LivePublisher.stopPreview();
        bPreview = false;
    }


    /**
     * Creates the surface on first use, enables denoise and reapplies the stored smooth-skin level
     * before starting the camera preview. bFront is saved for later publishes and camera switches.
     */
    public void startPreview(boolean bFront) {
        if (!bPreview) {
            if (surfaceTarget == null) {
                createSurfaceView();
            }
            this.bFront = bFront;
            bPreview = true;
            LivePublisher.setDenoiseEnable(true);
            setSmoothSkinLevel(iSmoothSkinLevel);
            if (bFront) {
                LivePublisher.startPreview(surfaceTarget, 1, true);
            } else {
                LivePublisher.startPreview(surfaceTarget, 0, true);
            }
        }
    }

    /**
     * Screen mode drops the camera preview and its surface, then feeds the SRS publisher. The
     * stored size is turned to match the display: at 90 or 270 degrees the larger side becomes the
     * width, and at 0 or 180 the smaller side does. For example, after setVideoParam(640, 360,
     * ...) an upright device (ROTATION_0) publishes 360x640, and at ROTATION_90 it publishes
     * 640x360. isStarting is set right away here, not on a success event.
     */
    public void publishScreen(String sURL, MediaProjection mp) {
        if (!isStarting) {
            stopPreview();
            releaseSurfaceView();
            mPubMode = 1;
            int nRotation = checkRotation();
            if (nRotation != Surface.ROTATION_0 && nRotation != Surface.ROTATION_180) {   //竖屏h/w    横屏w/h
                if (nVDWidth > nVDHeight) {
                    mSrsPublisher_.setPublishWH(nVDWidth, nVDHeight);
                } else {
                    mSrsPublisher_.setPublishWH(nVDHeight, nVDWidth);
                }
            } else {
                if (nVDWidth > nVDHeight) {
                    mSrsPublisher_.setPublishWH(nVDHeight, nVDWidth);
                } else {
                    mSrsPublisher_.setPublishWH(nVDWidth, nVDHeight);
                }
            }
            mSrsPublisher_.setBitRate(nBitRate);
            mSrsPublisher_.publishScreen(mp);
            mSrsPublisher_.setPublishFrame(nFrame);
            mPubUrl = sURL;
            mSrsPublisher_.startPublish(sURL);
            isStarting = true;
        }
    }

    /**
     * Ensures a visible preview surface, turns the camera on, and reapplies the stored video
     * parameters and the display rotation before publishing. Mode 0 is recorded after
     * startPublish, and isStarting stays false until the publish-success event.
     */
    public void publishCamera(String sURL) {
        if (!isStarting) {
            if (surfaceTarget == null) {
                createSurfaceView();
            }
            startPreview(bFront);
            LivePublisher.setCamEnable(true);
            LivePublisher.setVideoParam(nVDWidth, nVDHeight, nFrame, nBitRate, 1);
            checkRotation();
            if (surfaceTarget.getVisibility() != View.VISIBLE)
                surfaceTarget.setVisibility(View.VISIBLE);
            startPublish(sURL);
            mPubMode = 0;
        }
    }

    /**
     * Follows the same path as publishCamera but turns the camera off, sets zero video parameters
     * and hides the surface, so only audio goes out. Mode 2 is recorded.
     */
    public void publishVoice(String sURL) {
        if (!isStarting) {
            if (surfaceTarget == null) {
                createSurfaceView();
            }
            startPreview(bFront);
            LivePublisher.setCamEnable(false);
            LivePublisher.setVideoParam(0, 0, 0, 0, 1);
            surfaceTarget.setVisibility(View.GONE);
            startPublish(sURL);
            mPubMode = 2;
        }
    }

    /**
     * Restarts the preview on the surface with the current side and remembers the URL for
     * reconnects. It also clears bManuStop, so an unexpected stop event triggers a republish.
     */
    protected void startPublish(String sURL) {
        Log.d("startPublish", sURL);
        if (bFront) {
            LivePublisher.startPreview(surfaceTarget, 1, true);
        } else {
            LivePublisher.startPreview(surfaceTarget, 0, true);
        }
        mPubUrl = sURL;
        LivePublisher.startPublish(sURL);
        bManuStop = false;
    }

    /**
     * Creates the SRS publisher only if it is missing. The three handlers are replaced on every
     * call, and each reports back to this object.
     */
    protected void initScreenPublish() {
        if (mSrsPublisher_ == null)
            mSrsPublisher_ = new SrsPublisher();
        mSrsPublisher_.setEncodeHandler(new SrsEncodeHandler(this));
        mSrsPublisher_.setRtmpHandler(new RtmpHandler(this));
        mSrsPublisher_.setRecordHandler(new SrsRecordHandler(this));
    }


    /**
     * A pending republish is dropped; the rest is ignored unless isStarting. Modes 0 and 2 stop
     * LivePublisher, mode 1 stops SRS. isStarting is cleared later by the stop callbacks.
     */
    public void stopPublish() {
        handler.removeMessages(LIVE_STATUS_RE_PUBLISH);
        if (isStarting) {
            if (mPubMode != 1) {
                stopNodeMedia();
            } else {
                stopScreen();
            }
            bManuStop = true; //点击停止的时候，置true,这样在发布结束消息回调中，不再重新启动发布
        }
    }

    /**
     * Has effect only while isStarting. It sets bManuStop itself, so callers other than
     * stopPublish also get no reconnect.
     */
    protected void stopNodeMedia() {
        if (isStarting) {
            LivePublisher.stopPublish();
            bManuStop = true; //点击停止的时候，置true,这样在发布结束消息回调中，不再重新启动发布
        }
    }

    /**
     * Stops SRS only while isStarting. isStarting is cleared by the onRtmpStopped callback, not
     * here.
     */
    protected void stopScreen() {
        if (isStarting && (mSrsPublisher_ != null)) {
            mSrsPublisher_.stopPublish();
        }
    }

    /**
     * Each LivePublisher event is posted by its code to the handler, so the switch there runs on
     * the handler's thread. The msg text is not passed on.
     */
    @Override
    public void onEventCallback(int event, String msg) {
        handler.sendEmptyMessage(event);
    }

    /**
     * Stored so that startPreview can reapply it to each new preview.
     */
    public void setSmoothSkinLevel(int level) {
        iSmoothSkinLevel = level;
        LivePublisher.setSmoothSkinLevel(level);
    }

    /**
     * Toggles the mic. It posts the same mic codes the publisher sends, so the callback and toast
     * behave the same either way.
     */
    public void EnableMic() {
        bMicOn = !bMicOn;
        LivePublisher.setMicEnable(bMicOn);
        if (bMicOn) {
            handler.sendEmptyMessage(LIVE_STATUS_VIDEO_MIC_STATUS_MIC_OPEN);
        } else {
            handler.sendEmptyMessage(LIVE_STATUS_VIDEO_MIC_STATUS_MIC_SILENCE);
        }
    }

    /**
     * Flips bFront even when bAudio is set, so the next preview uses the new side. Otherwise it
     * switches now, reports the new side, and turns the flash off in the field, in the callback
     * and in LivePublisher alike.
     */
    public void switchCamera() {
        bFront = !bFront;
        if (!bAudio) {
            LivePublisher.switchCamera();
            if (callback_ != null) {
                callback_.onCameraSwitch(bFront);
                callback_.onFlashLightStatus(false);
            }
            bFlashOn = false;
            LivePublisher.setFlashEnable(false);

        }
    }

    /**
     * Toggles the flash and notifies callback_ before applying the new state to LivePublisher.
     */
    public void enableFlashLight() {
        bFlashOn = !bFlashOn;
        if (callback_ != null) {
            callback_.onFlashLightStatus(bFlashOn);
        }
        LivePublisher.setFlashEnable(bFlashOn);
    }

    /**
     * Sets the flash without notifying callback_, unlike enableFlashLight.
     */
    public void setFlashLight(boolean bOn) {
        bFlashOn = bOn;
        LivePublisher.setFlashEnable(bFlashOn);
    }

    /**
     * Works like EnableMic but sets a given state. It still posts a mic code, so the callback and
     * toast fire even when the state has not changed.
     */
    public void setMic(boolean bOn) {
        bMicOn = bOn;
        LivePublisher.setMicEnable(bMicOn);
        if (bMicOn) {
            handler.sendEmptyMessage(LIVE_STATUS_VIDEO_MIC_STATUS_MIC_OPEN);
        } else {
            handler.sendEmptyMessage(LIVE_STATUS_VIDEO_MIC_STATUS_MIC_SILENCE);
        }
    }

    public void enableCamera(boolean bEnable) {
        LivePublisher.setCamEnable(bEnable);
    }

    /**
     * The returned listener maps the display rotation to LivePublisher orientations 0 to 3
     * (ROTATION_0 to ROTATION_270), using the same mapping as checkRotation. It does nothing while
     * bAudio is set.
     */
    public onConfigurationChangeListener getConfigurationListener() {
        onConfigurationChangeListener listener = new onConfigurationChangeListener() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (!bAudio) {//无角度需求的音频服务无需处理该事件
                    int nRotation = mContext.getWindowManager().getDefaultDisplay().getRotation();
                    switch (nRotation) {
                        case Surface.ROTATION_0:
                            LivePublisher.setVideoOrientation(0);
                            break;
                        case Surface.ROTATION_90:
                            LivePublisher.setVideoOrientation(1);
                            break;
                        case Surface.ROTATION_180:
                            LivePublisher.setVideoOrientation(2);
                            break;
                        case Surface.ROTATION_270:
                            LivePublisher.setVideoOrientation(3);
                            break;
                    }
                }
            }
        };
        return listener;
    }

    /**
     * Applies the current display rotation to LivePublisher and returns the Surface rotation
     * constant; publishScreen uses that value to orient its size.
     */
    int checkRotation() {
        int nRotation = mContext.getWindowManager().getDefaultDisplay().getRotation();
        switch (nRotation) {
            case Surface.ROTATION_0:
                LivePublisher.setVideoOrientation(0);
                break;
            case Surface.ROTATION_90:
                LivePublisher.setVideoOrientation(1);
                break;
            case Surface.ROTATION_180:
                LivePublisher.setVideoOrientation(2);
                break;
            case Surface.ROTATION_270:
                LivePublisher.setVideoOrientation(3);
                break;
        }
        return nRotation;
    }


    public onDestroyListener getOnDestroyListener() {
        onDestroyListener listener = new onDestroyListener() {
            @Override
            public void onDestroy() {
                // Stopped as by the user, so no republish follows; mode 1 stops SRS.
                stopPublish();
                LivePublisher.stopPreview();
            }
        };
        return listener;
    }

    /**
     * Built on the thread that creates this object. LivePublisher events, the SRS connection
     * failure and the mic toggles all arrive here as message codes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case LIVE_STATUS_PUBLISH_START:
                    Toast.makeText(mContext, "正在发布视频", Toast.LENGTH_SHORT).show();
                    break;
                // For camera and voice publishes, this case is the only place that sets
                // isStarting.
                case LIVE_STATUS_PUBLISH_SUCC:
                    Toast.makeText(mContext, "视频发布成功", Toast.LENGTH_SHORT).show();
                    if (callback_ != null)
                        callback_.onPubSuccess();
                    isStarting = true;
                    break;
                case LIVE_STATUS_PUBLISH_FAILED:
                    Toast.makeText(mContext, "视频发布失败", Toast.LENGTH_SHORT).show();
                    if (callback_ != null) {
                        callback_.onPubFailed("");
                        callback_.onException(VIDEO_STREAM_CONN_ERR);
                    }
                    // A screen-mode failure, which includes SRS connection failures re-posted here,
                    // also stops the SRS publisher.
                    if (mPubMode == 1) {
                        stopScreen();
                    }
                    isStarting = false;
                    break;
                case LIVE_STATUS_PUBLISH_TIME_OUT:
                    if (callback_ != null)
                        callback_.onException(VIDEO_STREAM_CONN_TIME_OUT);
                    break;
                case LIVE_STATUS_PUBLISH_STOP:
                    Toast.makeText(mContext, "视频发布结束", Toast.LENGTH_SHORT).show();
                    // Unless the stop came from stopPublish or stopNodeMedia, a republish is
                    // scheduled 5 seconds later. A stopPublish call in the meantime removes it.
                    if (!bManuStop) {
                        Toast.makeText(mContext, "重连中...", Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessageDelayed(LIVE_STATUS_RE_PUBLISH, 5 * 1000);
                    }
                    if (callback_ != null)
                        callback_.onPubFinished();
                    isStarting = false;
                    break;
                case LIVE_STATUS_INTERNAL_NET_ERR:
                    Toast.makeText(mContext, "网络异常,发布中断", Toast.LENGTH_LONG).show();
                    if (callback_ != null) {
                        callback_.onNetError();
                        callback_.onException(VIDEO_STREAM_CONN_CUT);
                    }
                    break;
                case LIVE_STATUS_OTHER_NET_ERR:
                    if (callback_ != null)
                        callback_.onException(VIDEO_STREAM_OTHER_NET_ERR);
                    break;
                case LIVE_STATUS_RTMP_FRAME_WRITE_ERR:
                    if (callback_ != null)
                        callback_.onException(RTMP_INTERNAL_FRAME_WRITE_ERR);
                    break;
                case LIVE_STATUS_OUT_STREAM_CHANNEL_ERR:
                    if (callback_ != null)
                        callback_.onException(VIDEO_STREAM_OUT_CHANNEL_ERR);
                    break;
                // Republishes to mPubUrl through LivePublisher. bManuStop keeps its value, so a
                // further unexpected stop schedules another attempt.
                case LIVE_STATUS_RE_PUBLISH:
                    LivePublisher.startPublish(mPubUrl);
                    break;
                case LIVE_STATUS_PUBLISH_NET_JAM:
                    if (callback_ != null) {
                        callback_.onConjunction();
                        callback_.onException(VIDEO_STREAM_NET_CONJUNCTION);
                    }
                    Toast.makeText(mContext, "网络阻塞，发布卡顿", Toast.LENGTH_SHORT).show();
                    break;
                case LIVE_STATUS_PUBLISH_NET_RESUME:
                    if (callback_ != null) {
                        callback_.onNetworkResumed();
                    }
                    Toast.makeText(mContext, "网络恢复，发布流畅", Toast.LENGTH_SHORT).show();
                    break;
                case LIVE_STATUS_PUBLISH_SNAPSHOT_SUCC:
                    Toast.makeText(mContext, "截图保存成功", Toast.LENGTH_SHORT).show();
                    break;
                case LIVE_STATUS_PUBLISH_SNAPSHOT_FAILED:
                    Toast.makeText(mContext, "截图保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case LIVE_STATUS_PUBLISH_NET_SERIOUS_JAM:
                    if (callback_ != null) {
                        callback_.onNetworkTooSlow();
                        callback_.onException(VIDEO_STREAM_NET_TOO_SLOW);
                    }
                    Toast.makeText(mContext, "网络阻塞严重,无法继续推流,断开连接", Toast.LENGTH_SHORT).show();

                    break;
                case LIVE_STATUS_VIDEO_PERMISSION_AUDIO_PERMISSION_FAILED:
                    Toast.makeText(mContext, "摄像头和麦克风都不能打开,用户没有给予访问权限或硬件被占用", Toast.LENGTH_SHORT).show();
                    break;
                case LIVE_STATUS_AUDIO_PERMISSION_FAILED:
                    Toast.makeText(mContext, "麦克风无法打开", Toast.LENGTH_SHORT).show();
                    break;
                case LIVE_STATUS_VIDEO_PERMISSION_FAILED:
                    Toast.makeText(mContext, "摄像头无法打开", Toast.LENGTH_SHORT).show();
                    break;
                case LIVE_STATUS_VIDEO_MIC_STATUS_MIC_SILENCE:
                    if (callback_ != null)
                        callback_.onMicStatus(false);
                    Toast.makeText(mContext, "麦克风静音", Toast.LENGTH_SHORT).show();
                    break;
                case LIVE_STATUS_VIDEO_MIC_STATUS_MIC_OPEN:
                    if (callback_ != null)
                        callback_.onMicStatus(true);
                    Toast.makeText(mContext, "麦克风恢复", Toast.LENGTH_SHORT).show();
                    break;
                case LIVE_STATUS_VIDEO_MIC_STATUS_CAM_CLOSE:
                    Toast.makeText(mContext, "摄像头传输关闭", Toast.LENGTH_SHORT).show();
                    break;
                case LIVE_STATUS_VIDEO_MIC_STATUS_CAM_OPEN:
                    Toast.makeText(mContext, "摄像头传输打开", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * 发布一些错误信息
     */
    private static final int LIVE_STATUS_PUBLISH_START = 2000;                        //正在发布视频
    private static final int LIVE_STATUS_PUBLISH_SUCC = 2001;                      //视频发布成功
    private static final int LIVE_STATUS_PUBLISH_FAILED = 2002;                      //视频发布失败
    private static final int LIVE_STATUS_PUBLISH_TIME_OUT = 2003;                              //视频连接超时，失败
    private static final int LIVE_STATUS_PUBLISH_STOP = 2004;                       //视频发布结束
    private static final int LIVE_STATUS_INTERNAL_NET_ERR = 2005;                      //网络异常,发布中断
    private static final int LIVE_STATUS_OTHER_NET_ERR = 2007;                              //其他网络错误
    private static final int LIVE_STATUS_RTMP_FRAME_WRITE_ERR = 2008;                       //RTMP内部写帧错误
    private static final int LIVE_STATUS_OUT_STREAM_CHANNEL_ERR = 2009;                         //输出流异常
    private static final int LIVE_STATUS_PUBLISH_NET_JAM = 2100;                             //网络阻塞，发布卡顿
    private static final int LIVE_STATUS_PUBLISH_NET_RESUME = 2101;                          //网络恢复，发布流畅
    private static final int LIVE_STATUS_PUBLISH_SNAPSHOT_SUCC = 2102;                          //截图保存到文件
    private static final int LIVE_STATUS_PUBLISH_SNAPSHOT_FAILED = 2103;                        //截图失败
    private static final int LIVE_STATUS_PUBLISH_NET_SERIOUS_JAM = 2104;                        //网络非常严重阻塞，断开连接

    /**
     * 播放一些错误信息
     */
    private static final int LIVE_STATUS_VIDEO_PERMISSION_AUDIO_PERMISSION_FAILED = 2300;      //摄像头和麦克风都无法打开
    private static final int LIVE_STATUS_AUDIO_PERMISSION_FAILED = 2301;                        //麦克风无法打开
    private static final int LIVE_STATUS_VIDEO_PERMISSION_FAILED = 2302;                        //摄像头无法打开

    /**
     * 视频直播过程中的状态信息
     */
    private static final int LIVE_STATUS_VIDEO_MIC_STATUS_MIC_SILENCE = 3100;                    //麦克风静音
    private static final int LIVE_STATUS_VIDEO_MIC_STATUS_MIC_OPEN = 3101;                   //麦克风恢复
    private static final int LIVE_STATUS_VIDEO_MIC_STATUS_CAM_CLOSE = 3102;                  //摄像头传输关闭
    private static final int LIVE_STATUS_VIDEO_MIC_STATUS_CAM_OPEN = 3103;                   //摄像头传输打开

    /*
     * 其他类型信息
     */
    private static final int LIVE_STATUS_RE_PUBLISH = 4000;                       //断线重连

    @Override
    public void onRtmpConnecting(String msg) {

    }

    @Override
    public void onRtmpConnected(String msg) {
        // The SRS success path sets isStarting directly rather than through the handler. It also
        // asks the callback to move the app to the background.
        isStarting = true;
        if (callback_ != null) {
            callback_.onPubSuccess();
            callback_.onNotifyMoveToBackground();
        }

    }

    @Override
    public void onRtmpVideoStreaming() {

    }

    @Override
    public void onRtmpAudioStreaming() {

    }

    /**
     * The SRS stop path clears isStarting and reports the finish, with no reconnect, unlike
     * LivePublisher's stop event.
     */
    @Override
    public void onRtmpStopped() {
        isStarting = false;
        if (callback_ != null) {
            callback_.onPubFinished();
        }
    }

    @Override
    public void onRtmpDisconnected() {

    }

    @Override
    public void onRtmpVideoFpsChanged(double fps) {

    }

    @Override
    public void onRtmpVideoBitrateChanged(double bitrate) {

    }

    @Override
    public void onRtmpAudioBitrateChanged(double bitrate) {

    }

    @Override
    public void onRtmpSocketException(SocketException e) {

    }

    @Override
    public void onRtmpIOException(IOException e) {

    }

    @Override
    public void onRtmpIllegalArgumentException(IllegalArgumentException e) {

    }

    @Override
    public void onRtmpIllegalStateException(IllegalStateException e) {

    }

    @Override
    public void onRecordPause() {

    }

    @Override
    public void onRecordResume() {

    }

    @Override
    public void onRecordStarted(String msg) {

    }

    @Override
    public void onRecordFinished(String msg) {

    }

    @Override
    public void onRecordIllegalArgumentException(IllegalArgumentException e) {

    }

    @Override
    public void onRecordIOException(IOException e) {

    }

    /**
     * SRS network notices map to the same onConjunction and onNetworkResumed callbacks as
     * LivePublisher's codes, but without the toast or onException.
     */
    @Override
    public void onNetworkWeak() {
        if (callback_ != null) {
            callback_.onConjunction();
        }
    }

    @Override
    public void onNetworkResume() {
        if (callback_ != null) {
            callback_.onNetworkResumed();
        }
    }

    /**
     * Re-posted as LIVE_STATUS_PUBLISH_FAILED, so it takes the same failure branch as
     * LivePublisher.
     */
    @Override
    public void onRtmpConnFailed() {
        if (handler != null)
            handler.sendEmptyMessage(LIVE_STATUS_PUBLISH_FAILED);
    }

    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {

    }
}
