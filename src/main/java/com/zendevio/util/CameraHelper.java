package com.zendevio.util;

import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera and media-file helpers for the recorder screen.
 */
public class CameraHelper {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private static final String TAG = "CameraHelper";

    /**
     * Opens the first back-facing camera, or camera 0 when the device has none. Returns null when
     * no camera can be opened (in use, no permission or no camera).
     */
    public static Camera getDefaultCameraInstance() {
        try {
            Camera camera = Camera.open();
            if (camera == null && Camera.getNumberOfCameras() > 0) {
                camera = Camera.open(0);
            }
            return camera;
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera cannot be opened", e);
            return null;
        }
    }

    /**
     * A new, time-stamped file for an image (MEDIA_TYPE_IMAGE, .jpg under Pictures) or a video
     * (MEDIA_TYPE_VIDEO, .mp4 under Movies) in the app's folder of the shared storage. Returns null
     * for another type, without mounted storage or when the folder cannot be made.
     */
    public static File getOutputMediaFile(int mediaType) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        String folder;
        String suffix;
        if (mediaType == MEDIA_TYPE_IMAGE) {
            folder = Environment.DIRECTORY_PICTURES;
            suffix = ".jpg";
        } else if (mediaType == MEDIA_TYPE_VIDEO) {
            folder = Environment.DIRECTORY_MOVIES;
            suffix = ".mp4";
        } else {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(folder), "NewsApp");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Cannot create " + dir);
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, (mediaType == MEDIA_TYPE_IMAGE ? "IMG_" : "VID_") + timeStamp + suffix);
    }
}
