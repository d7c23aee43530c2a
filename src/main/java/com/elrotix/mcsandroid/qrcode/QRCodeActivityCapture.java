/*
 * Scans a QR code from the camera preview and returns its text. The camera opens only when the
 * CAMERA permission is held and the preview surface exists. onResume and surfaceCreated each check
 * the other condition, so whichever comes last opens it. The first frame that decodes releases the
 * camera and finishes with RESULT_OK and a "result" extra. onPause and surfaceDestroyed release
 * the camera.
 */
package com.elrotix.mcsandroid.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.elrotix.mcsandroid.R;
import com.elrotix.mcsandroid.permission.PermissionChecker;
import com.elrotix.mcsandroid.permission.PermissionsActivity;
import com.elrotix.mcsandroid.utils.bug.ActionWatcher;
import com.elrotix.mcsandroid.utils.bug.AppManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫: 摄像头预览, 解出二维码后以"result"返回其内容
 */
@SuppressWarnings("deprecation")
public class QRCodeActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "QRCodeActivityCapture";
    /**
     * When PermissionsActivity closes, onResume runs again and rechecks the permission.
     */
    private static final int REQUEST_APP_PERMISSION = 1;
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA};

    private SurfaceHolder mHolder;      //预览界面, surfaceCreated后才有
    private Camera mCamera;
    /**
     * One reader is reused for every frame and reset after each failed decode.
     */
    private QRCodeReader mReader = new QRCodeReader();
    private PermissionChecker mPermissionChecker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppManager.addActivity(this);
        super.onCreate(savedInstanceState);
        ActionWatcher.UpdateActivity(TAG);

        setContentView(R.layout.activity_qrcode_capture);
        initUI();
        mPermissionChecker = new PermissionChecker(this);
    }

    private void initUI() {
        ((TextView) findViewById(R.id.tv_title_name)).setText(getString(R.string.scan_qrcode));
        findViewById(R.id.iv_setting_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.sv_qrcode_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPermissionChecker.lacksPermissions(PERMISSIONS)) {
            Intent intent = new Intent(this, PermissionsActivity.class);
            intent.putExtra(PermissionsActivity.EXTRA_PERMISSION, PERMISSIONS);
            // The camera stays closed while the permission is missing, even if the surface is
            // ready.
            ActivityCompat.startActivityForResult(this, intent, REQUEST_APP_PERMISSION, null);
        } else if (mHolder != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (!mPermissionChecker.lacksPermissions(PERMISSIONS))
            openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        releaseCamera();
    }

    private void openCamera() {
        // Repeat calls do nothing while a camera is open.
        if (mCamera != null)
            return;
        try {
            // Opens the first back-facing camera; any failure during setup releases it again, so
            // mCamera is never left half set up.
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            // NV21 puts the full-resolution luminance plane first, which is what onPreviewFrame
            // reads.
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException ex) {
            Log.e(TAG, "open camera error: " + ex.getMessage());
            releaseCamera();
        }
    }

    private void releaseCamera() {
        // Does nothing when no camera is open, so onPause and surfaceDestroyed may both call it;
        // the callback is cleared first so no frame arrives during release.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * NV21 帧的亮度平面交给zxing解码, 解出第一个结果即返回
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // For a 640x480 preview the first 307200 bytes are luminance, and the source reads that
        // whole region with no crop or mirroring.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Released before finish so no further frames are decoded after the result is set.
            releaseCamera();

            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException ex) {
            // 本帧没有二维码, 等下一帧
            mReader.reset();
        }
    }
}
