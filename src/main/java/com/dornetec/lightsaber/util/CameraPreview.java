/*
 * Opens the default camera when the watched surface is created, points its preview at that surface
 * and starts it, and releases the camera when the surface is destroyed. turnFlashOn and
 * turnFlashOff switch the flash between torch and off, and do nothing while no camera is open. The
 * surface callbacks and setFlashMode synchronize on this object, so a flash change cannot overlap
 * opening or releasing the camera.
 */
package com.dornetec.lightsaber.util;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Runs the back camera's preview on the given surface while it exists, so that the camera light
 * can be switched on and off. Without a camera, or without the permission, the light stays off.
 */
public class CameraPreview implements SurfaceHolder.Callback {
    /**
     * Null whenever no camera is open; every use checks for this first.
     */
    private Camera mCamera;

    /**
     * Only registers the callback; the camera is opened later, in surfaceCreated.
     */
    public CameraPreview(Context context, SurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            mCamera = Camera.open();
            if (mCamera == null)
                return; //no back camera
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("CameraPreview", "Unable to open the camera", e);
            // A failure while opening or starting the preview, such as a camera in use, is logged,
            // and anything already opened is released, leaving mCamera null.
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    public void turnFlashOn() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void turnFlashOff() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private synchronized void setFlashMode(String mode) {
        if (mCamera == null)
            return;
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e("CameraPreview", "Unable to set the flash mode", e);
        }
    }

    private void releaseCamera() {
        if (mCamera == null)
            return;
        // Stops the preview before releasing the camera, then clears the field so later flash
        // calls do nothing.
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }
}
