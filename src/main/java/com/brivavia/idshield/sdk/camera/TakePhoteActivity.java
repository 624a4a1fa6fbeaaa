/*
 * Builds its screen in code: a camera preview surface, the grid overlay above it and a shoot
 * button at the bottom. The camera exists only between surfaceCreated and surfaceDestroyed. A
 * press disables the button and calls takePicture, whose JPEG bytes arrive in onPictureTaken; that
 * method writes the file, sets the result and finishes whether or not the write succeeded.
 */
package com.brivavia.idshield.sdk.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes one photo with the back camera over a thirds grid (ReferenceLine), stores it as a JPEG
 * under filesDir/ud/ and returns RESULT_OK with its path in the "path" extra.
 */
public class TakePhoteActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview);
        root.addView(new ReferenceLine(this));
        Button shoot = new Button(this);
        shoot.setText("拍照");
        shoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // camera is null before the surface exists, after it is destroyed, or after
                // opening failed, so taps at those times do nothing.
                if (camera != null) {
                    // Disabled before the capture so a second tap cannot call takePicture while
                    // one is in flight; it is never re-enabled, because the activity finishes once
                    // the picture arrives.
                    v.setEnabled(false);
                    camera.takePicture(null, null, TakePhoteActivity.this);
                }
            }
        });
        root.addView(shoot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If no camera can be opened, this throws or returns null, and the null then fails on
            // the next line; either way the catch ends the activity with RESULT_CANCELED.
            camera = Camera.open();
            // Turns only the on-screen preview by 90 degrees for a portrait screen; the saved JPEG
            // bytes are not rotated by this.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The millisecond timestamp gives each file a distinct name, and mkdirs below creates the
        // ud folder on first use.
        File file = new File(getFilesDir(), "ud/photo_" + System.currentTimeMillis() + ".jpg");
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        } catch (Exception e) {
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
