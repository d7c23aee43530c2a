/*
 * Streams the screen. The setters store size, bitrate, frame rate, handlers and the
 * MediaProjection, and startPublish reads them once to build an H.264 surface-input encoder, open
 * an RTMP connection and start a ScreenRecorder thread. The recorder draws the projection into the
 * encoder's input surface and passes each encoded buffer through its VirtualPrjListener straight
 * to RtmpPublisher.publishVideoData. All setters must come before startPublish, publishScreen in
 * particular, since startPublish registers a callback on that projection. stopPublish tears the
 * three parts down and nulls each one, so a repeated call finds nothing to stop.
 */
package net.midezo.yasea;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.view.Surface;

import com.github.faucamp.simplertmp.RtmpHandler;
import com.github.faucamp.simplertmp.RtmpPublisher;

import java.io.IOException;
import java.nio.ByteBuffer;

import net.midezo.yasea.listener.VirtualPrjListener;

/**
 * Screen publisher: an H.264 encoder fed through its input surface by ScreenRecorder, whose
 * encoded buffers go to the RTMP side.
 */
public class SrsPublisher {

    private static final String TAG = "SrsPublisher";
    private static final String VIDEO_MIME = "video/avc";

    private SrsEncodeHandler mEncodeHandler;
    private RtmpHandler mRtmpHandler;
    private SrsRecordHandler mRecordHandler;

    /**
     * These defaults (portrait 720x1280 at 24 fps) hold until setPublishWH or setPublishFrame
     * replaces them.
     */
    private int mWidth = 720;
    private int mHeight = 1280;
    private int mBitRate;
    private int mFps = 24;
    private MediaProjection mMdPrj;

    private MediaCodec mEncoder;
    private ScreenRecorder mRecorder;
    private RtmpPublisher mRtmpPublisher;

    public void setEncodeHandler(SrsEncodeHandler handler) {
        mEncodeHandler = handler;
    }

    public void setRtmpHandler(RtmpHandler handler) {
        mRtmpHandler = handler;
    }

    public void setRecordHandler(SrsRecordHandler handler) {
        mRecordHandler = handler;
    }

    public void setPublishWH(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * In bits per second.
     */
    public void setBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    public void publishScreen(MediaProjection mp) {
        mMdPrj = mp;
    }

    public void setPublishFrame(int nFrame) {
        mFps = nFrame;
    }

    public void startPublish(String url) {
        Surface surface;
        try {
            mEncoder = MediaCodec.createEncoderByType(VIDEO_MIME);
            MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, mWidth, mHeight);
            // The surface color format is what allows createInputSurface below. Frames then arrive
            // as drawn surface content rather than as byte buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
            // One key frame per second, for example every 24th frame at the default 24 fps.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires this call after configure and before start.
            surface = mEncoder.createInputSurface();
            mEncoder.start();
        } catch (IllegalArgumentException e) {
            // configure rejected the format, for example a size or bitrate the codec cannot take.
            // The error is passed to the encode handler's thread, and nothing is connected or
            // started.
            mEncodeHandler.notifyEncodeIllegalArgumentException(e);
            return;
        } catch (IOException e) {
            // createEncoderByType throws IOException when no H.264 encoder exists; publishing
            // stops here without connecting.
            Log.e(TAG, "no encoder for " + VIDEO_MIME);
            return;
        }

        // The connection is opened before any frame is encoded, and its events go to mRtmpHandler.
        mRtmpPublisher = new RtmpPublisher(mRtmpHandler);
        mRtmpPublisher.connect(url);

        // Android refuses a capture whose projection has no callback registered.
        mMdPrj.registerCallback(new MediaProjection.Callback() {
        }, null);

        mRecorder = new ScreenRecorder(mWidth, mHeight, 1, mMdPrj);
        mRecorder.setInputSurface(surface);
        mRecorder.setEncoder(mEncoder);
        mRecorder.setPublishFrame(mFps);
        mRecorder.setPrjListener(new VirtualPrjListener() {
            @Override
            public void onGetVideoData(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
                // This runs on the recorder thread, once for each encoded buffer.
                mRtmpPublisher.publishVideoData(data, bufferInfo);
            }
        });
        mRecorder.start();
    }

    /**
     * The recorder thread is waited for before the encoder it drains is stopped.
     */
    public void stopPublish() {
        if (mRecorder != null) {
            // Quit signals the thread, and join blocks the caller until it ends. An interrupt
            // skips the wait, but teardown continues anyway.
            mRecorder.Quit();
            try {
                mRecorder.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "interrupted while stopping the recorder");
            }
            mRecorder = null;
        }
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mRtmpPublisher != null) {
            // The RTMP side is closed last, after the encoder that fed it has stopped.
            mRtmpPublisher.close();
            mRtmpPublisher = null;
        }
    }
}
