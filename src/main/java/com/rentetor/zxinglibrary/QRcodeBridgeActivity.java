/*
 * Shows the camera preview and scans each frame for a QR code until one decodes. onResume either
 * asks for the camera permission or opens the camera, and openCamera routes every frame to
 * onPreviewFrame. closeCamera is the single teardown, used by onPause, by a failed open and by a
 * successful scan. The camera field is shared by these steps and is null whenever no camera is
 * held.
 */
package com.rentetor.zxinglibrary;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rentetor.PluginSdkManager;
import com.rentetor.ResourceUtil;
import com.rentetor.SDkLoger;

/**
 * The QR scanner that QRScan starts: the camera preview, decoded frame by frame; the first code
 * found goes to Unity through PluginSdkManager.javaSendMessageToUnity(String).
 */
public class QRcodeBridgeActivity extends Activity implements Camera.PreviewCallback {
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;
    Camera camera;
    private Camera.Size previewSize;
    private SurfaceView previewView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_capture"));
        previewView = findViewById(ResourceUtil.getId(this, "preview_view"));
        // The back button ends the scan without sending anything to Unity.
        findViewById(ResourceUtil.getId(this, "backIv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the permission is not yet granted, the camera is not opened here. onResume runs
        // again once the permission dialog closes, and it opens the camera then.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST_CODE);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied or empty result closes the scanner. A grant needs nothing here, because the
        // onResume that follows opens the camera.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    private void openCamera() {
        try {
            // Camera.open() opens the first back-facing camera and gives null when there is none.
            // That null fails on the next line and lands in the catch.
            camera = Camera.open();
            camera.setPreviewDisplay(previewView.getHolder());
            // Kept for onPreviewFrame, which needs the frame size to read the luminance plane.
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            SDkLoger.e("QRScan", "camera: " + e);
            // Releases any camera opened before the failure, then leaves.
            closeCamera();
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before the preview stops, so no further frame reaches
            // onPreviewFrame once teardown starts.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Set to null so that a second closeCamera, such as onPause after a scan, does
            // nothing.
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        // Released on every pause so other apps can use the camera; onResume opens it again.
        closeCamera();
        super.onPause();
    }

    /**
     * Decodes the luminance plane of an NV21 preview frame; a frame with no code is skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole frame is used as the crop: left 0, top 0 and the full preview width and
        // height, unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // QRCodeReader throws when a frame holds no readable code; the next frame tries again.
            return;
        }
        // The camera is closed before the result is sent, so a later frame can't decode and send a
        // second message.
        closeCamera();
        PluginSdkManager.javaSendMessageToUnity(result.getText());
        finish();
    }
}
