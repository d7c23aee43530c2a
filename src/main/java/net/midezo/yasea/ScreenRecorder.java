/*
 * Runs on its own thread to mirror a MediaProjection into a virtual display that renders onto an
 * encoder's input surface, then drains the encoder's output and hands each encoded chunk to a
 * VirtualPrjListener. The caller sets the surface and the encoder through the setters before
 * start(), since run() uses both at once. run() creates the display and loops in
 * recordVirtualDisplay until Quit() sets the shared flag; its finally block then releases the
 * display and stops the projection. When the encoder reports a new output format, SPS and PPS are
 * joined and sent through the same listener callback as frame data.
 */
package net.midezo.yasea;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import net.midezo.yasea.listener.VirtualPrjListener;

public class ScreenRecorder extends Thread {

    private static final String TAG = "ScreenRecorder";

    private int mWidth;
    private int mHeight;
    private int mDPI;
    /**
     * Sets the minimum interval between drained output buffers; it must be positive, because 1000
     * / mFps is integer division.
     */
    private int mFps = 24; // desired FPS

    private MediaProjection mMdPrj;
    private VirtualDisplay mVirDisplay;
    private MediaCodec mvencoder;
    private Surface mSurface;
    /**
     * Reused for every dequeue and passed to the listener, so its contents only hold until the
     * next dequeue.
     */
    private MediaCodec.BufferInfo mbi = new MediaCodec.BufferInfo();
    private VirtualPrjListener mPrjListener;

    private AtomicBoolean mQuit = new AtomicBoolean(false);
    /**
     * Microseconds each dequeueOutputBuffer call waits, which bounds how long a Quit() can go
     * unnoticed.
     */
    private final long TIMEOUT_US = 3000;

    /**
     *
     * @param width 屏幕宽度
     * @param height 屏幕高度
     * @param dpi 分辨率的比例
     * @param mp 媒体投影
     */
    public ScreenRecorder(int width, int height, int dpi, MediaProjection mp) {
        super(TAG);
        mWidth = width;
        mHeight = height;
        mDPI = dpi;
        mMdPrj = mp;
    }

    public ScreenRecorder(MediaProjection mp){
        // Defaults to a 720x1280 display at density 1.
        this(720, 1280, 1, mp);
    }

    public final void Quit() {
        // Only sets the flag: the loop exits at its next check, and run() then releases the
        // display and the projection.
        mQuit.set(true);
    }

    public void setInputSurface(Surface surface){
        this.mSurface = surface;
    }

    public void setEncoder(MediaCodec encoder){
        this.mvencoder = encoder;
    }

    public void setPublishFrame(int nFrame) {
        mFps = nFrame;
    }

    public void setPrjListener(VirtualPrjListener listener) {
        this.mPrjListener = listener;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void run() {
        try {
            // create display for virtual display.
            /**
             * name：String类型，虚拟显示器的名称
             * width：虚拟显示器的宽度
             * height：虚拟显示器的高度
             * dpi：虚拟显示器的分辨率
             * flags：标志位
             * surface：渲染图像的Surface，图像交给编码器进行编码
             * callback：VirtualDisplay更改其状态时调用的回调对象
             * handler：调用回调所在的Handler
             */
            mVirDisplay = mMdPrj.createVirtualDisplay("ScreenRecorder-display", mWidth, mHeight, mDPI,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mSurface/*the surface to encode*/, null, null);
            //记录虚拟屏幕
            recordVirtualDisplay();
        } finally {
            // Runs even if display creation or encoding throws, so the projection is stopped on
            // every exit from run().
            release();
        }
    }

    private void recordVirtualDisplay() {

        long last = 0;
        // At 24 fps this is 41 ms, so output is drained only once more than 41 ms have passed
        // since the last frame was handed on.
        long oneFrameTime = 1000 / mFps;
        while (!mQuit.get()) {
            long now = System.currentTimeMillis();
            if (now - last > oneFrameTime) {
                //从缓冲队列中，返回成功配置和编码的输出缓冲区的索引,即拿到可用的缓冲区ID
                int index = mvencoder.dequeueOutputBuffer(mbi, TIMEOUT_US);
                switch (index) {
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        //暂无可用的输出缓冲区，等待10ms
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        //编码器输出格式已改变，发送SPS/PPS
                        MediaFormat newFormat = mvencoder.getOutputFormat();
                        sendAVCDecoderConfiguration(newFormat);
                        break;
                    default:
                        if (index >= 0) {
                            encodeVideoData(index);
                            // The buffer is released only after the listener returns, so a
                            // listener must copy or send the data before returning.
                            mvencoder.releaseOutputBuffer(index, false);
                            last = System.currentTimeMillis();
                        }
                        break;
                }

            }
        }
    }



    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void encodeVideoData(int outputBufferId){
        ByteBuffer encodeData = mvencoder.getOutputBuffer(outputBufferId);
        if ((mbi.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec config data was already sent when we got
            // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
            mbi.size = 0;
        }
        // Zero-size buffers, including config buffers zeroed above, are not passed to the
        // listener.
        if (mbi.size == 0) {
            encodeData = null;
        }

        if (encodeData != null && mPrjListener != null) {
            // The listener gets the codec's own output buffer together with the shared mbi.
            mPrjListener.onGetVideoData(encodeData,mbi);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void release() {
        // This is still null when createVirtualDisplay threw before assignment.
        if (mVirDisplay != null) {
            mVirDisplay.release();
        }
        if (mMdPrj != null) {
            mMdPrj.stop();
        }
    }

    private void sendAVCDecoderConfiguration(final MediaFormat newFormat){
        ByteBuffer SPSBuffer= newFormat.getByteBuffer("csd-0");
        ByteBuffer PPSBuffer= newFormat.getByteBuffer("csd-1");
        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
        // Example: a 10-byte SPS and a 4-byte PPS give a 14-byte array, where indexes 10 to 13
        // take PPS bytes 0 to 3. Absolute get leaves both buffers' positions untouched.
        int SPSLen = SPSBuffer.remaining();
        int PPSLen = PPSBuffer.remaining();
        // The fresh BufferInfo keeps zero flags and a zero timestamp.
        bi.size = SPSLen + PPSLen;
        bi.offset = 0;
        byte[] result = new byte[SPSLen + PPSLen];
        for (int i=0; i<SPSLen+PPSLen; i++){
            if (i<SPSLen){
                result[i] = SPSBuffer.get(i);
            }else{
                result[i] = PPSBuffer.get(i - SPSLen);
            }
        }
        if(mPrjListener!=null){
            mPrjListener.onGetVideoData(ByteBuffer.wrap(result),bi);
        }
    }

    private ByteBuffer generateAVCDecoderConfiguration(MediaFormat format) {
        ByteBuffer SPSByteBuff = format.getByteBuffer("csd-0");
        // Skips the first four bytes of each parameter set before copying.
        SPSByteBuff.position(4);
        ByteBuffer PPSByteBuff = format.getByteBuffer("csd-1");
        PPSByteBuff.position(4);
        int spslength = SPSByteBuff.remaining();
        int ppslength = PPSByteBuff.remaining();
        // Six header bytes, two SPS length bytes, one PPS count byte and two PPS length bytes make
        // the 11. Example: a 20-byte SPS and a 4-byte PPS give 35 bytes, with the SPS at 8 to 27,
        // the PPS count at 28, its length at 29 and 30, and the PPS at 31 to 34.
        int length = 11 + spslength + ppslength;
        byte[] result = new byte[length];
        SPSByteBuff.get(result, 8, spslength);
        PPSByteBuff.get(result, 8 + spslength + 3, ppslength);
        /**************************************** 详细结构参照《ISO_IEC_14496-15_AVC格式描述》第五章 ****************************************************/
        // AVCDecoderConfigurationRecord Start
        result[0] = 0x01;   // version (8 bits)
        // Profile, compatibility and level are copied from the SPS bytes that follow its first
        // byte at index 8.
        result[1] = result[9];  // profile（8 bits）
        result[2] = result[10]; // profile compat (8 bits)
        result[3] = result[11]; // level (8 bits)
        result[4] = (byte) 0xFF; // reserved：111111 + lengthSizeMinusOne：2位
        result[5] = (byte) 0xE1; // reserved: 111 + numOfSequenceParameterSets：5位
        ByteArrayTool.INT2ByteArrayTwoByte(result, 6, spslength);
        // PPS
        int pos = 8 + spslength;
        result[pos] = 0x01; // ppsNALUnitNum
        ByteArrayTool.INT2ByteArrayTwoByte(result, pos + 1, ppslength);
        // AVCDecoderConfigurationRecord End

        return ByteBuffer.wrap(result);
    }

}
