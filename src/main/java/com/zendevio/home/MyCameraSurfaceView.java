package com.zendevio.home;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview. The view starts the preview on its own surface when the surface is
 * ready and restarts it when the surface changes; the owner releases the camera.
 */
public class MyCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "MyCameraSurfaceView";
    private final Camera mCamera;

    public MyCameraSurfaceView(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null || mCamera == null) {
            return;
        }
        try {
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // no preview was running
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The activity stops and releases the camera in onPause.
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            // RuntimeException: the camera was already released or is held by the recorder.
            Log.e(TAG, "Camera preview cannot start", e);
        }
    }
}
