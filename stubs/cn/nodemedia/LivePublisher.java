/*
 * Stand-in for the camera / encoder / RTMP SDK (a device, served by no registry). It captures,
 * encodes and sends nothing: it keeps what it is told, and reports the publish events to its
 * delegate: startPublish(url) gives 2000, then 2001 for rtmp://host[:port]/app/stream or 2002
 * otherwise; stopPublish() gives 2004 while publishing.
 */
package cn.nodemedia;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.regex.Pattern;

public class LivePublisher {

    private static final Pattern RTMP_URL = Pattern.compile("rtmp://[^/:\\s]+(:\\d+)?/[^/\\s]+/[^/\\s]+");

    private static LivePublisherDelegate sDelegate;

    public static GLSurfaceView sPreviewView;
    public static boolean bPreview;
    public static int nCameraId;
    public static boolean bCamEnable = true;
    public static boolean bMicEnable = true;
    public static boolean bFlashEnable;
    public static boolean bDenoise;
    public static int nSmoothSkinLevel;
    public static int nAudioBitRate;
    public static int nVideoWidth;
    public static int nVideoHeight;
    public static int nVideoFPS;
    public static int nVideoBitRate;
    public static int nVideoOrientation;
    public static String sPublishURL;
    public static boolean bPublishing;

    public static void init(Context context) {
    }

    public static void setDelegate(LivePublisherDelegate delegate) {
        sDelegate = delegate;
    }

    public static void startPreview(GLSurfaceView view, int cameraId, boolean frontMirror) {
        sPreviewView = view;
        nCameraId = cameraId;
        bPreview = true;
    }

    public static void stopPreview() {
        bPreview = false;
    }

    public static void switchCamera() {
        nCameraId = nCameraId == 0 ? 1 : 0;
    }

    public static void setCamEnable(boolean enable) {
        bCamEnable = enable;
    }

    public static void setMicEnable(boolean enable) {
        bMicEnable = enable;
    }

    public static void setFlashEnable(boolean enable) {
        bFlashEnable = enable;
    }

    public static void setDenoiseEnable(boolean enable) {
        bDenoise = enable;
    }

    public static void setSmoothSkinLevel(int level) {
        nSmoothSkinLevel = level;
    }

    public static void setAudioParam(int bitrate, int profile) {
        nAudioBitRate = bitrate;
    }

    public static void setVideoParam(int width, int height, int fps, int bitrate, int profile) {
        nVideoWidth = width;
        nVideoHeight = height;
        nVideoFPS = fps;
        nVideoBitRate = bitrate;
    }

    public static void setVideoOrientation(int orientation) {
        nVideoOrientation = orientation;
    }

    public static void startPublish(String url) {
        sPublishURL = url;
        report(2000, "publish start");
        bPublishing = url != null && RTMP_URL.matcher(url).matches();
        report(bPublishing ? 2001 : 2002, bPublishing ? "publish success" : "publish failed");
    }

    public static void stopPublish() {
        if (bPublishing) {
            bPublishing = false;
            report(2004, "publish stop");
        }
    }

    private static void report(int event, String msg) {
        if (sDelegate != null) {
            sDelegate.onEventCallback(event, msg);
        }
    }
}
