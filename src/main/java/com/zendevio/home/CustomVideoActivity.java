package com.zendevio.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zendevio.R;
import com.zendevio.util.CameraHelper;

import java.io.File;
import java.io.IOException;

/**
 * Records video with the legacy Camera API and MediaRecorder. It returns the file path as the
 * VIDEO_FILE_URI result extra and then finishes.
 */
public class CustomVideoActivity extends AppCompatActivity implements MediaRecorder.OnInfoListener, ActivityCompat.OnRequestPermissionsResultCallback, SurfaceHolder.Callback {

    private static final String TAG = CustomVideoActivity.class.getSimpleName();
    public static final String VIDEO_FILE_URI = "VideoUri";
    /**
     * 180000 ms is 3 minutes, the limit named in the onInfo toast.
     */
    private int VIDEO_MAX_TIME_DURATION = 180000;
    /**
     * 30,000,000 bytes (about 30 MB). It is applied as the video file size limit.
     */
    private long VIDEO_MAX_FILE_SIZE = 30000000; // bytes - 30 MB
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private Button captureButton;
    private TextView mTimerTextView;
    private boolean isRecording = false;
    private long mStartTime = 0;
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    private File mVideoFile;
    private Context mContext;
    private static File videoFile;
    /**
     * Ring buffer of 100 amplitude samples. At one tick every 100 ms it spans about the last 10
     * seconds.
     */
    private int amplitudeIndex = 0;
    private int[] amplitudes = new int[100];
    private FrameLayout mRootView;
    private FrameLayout cameralayout;
    private SurfaceHolder mHolder;
    private MyCameraSurfaceView myCameraSurfaceView;
    private Handler mHandler = new Handler();
    /**
     * Reschedules itself every 100 ms until removeCallbacks is called on mHandler.
     */
    private Runnable mTickExecutor = new Runnable() {

        @Override
        public void run() {
            tick();
            mHandler.postDelayed(mTickExecutor, 100);
        }
    };

    private void tick() {
        // A negative start time displays as 0. Example: 125,400 ms elapsed gives minutes 2 and
        // seconds 5, shown as "2:05".
        long time = (mStartTime < 0) ? 0 : (SystemClock.elapsedRealtime() - mStartTime);
        int minutes = (int) (time / 60000);
        int seconds = (int) (time / 1000) % 60;
        mTimerTextView.setText(minutes + ":" + (seconds < 10 ? "0" + seconds : seconds));

        if (mMediaRecorder != null) {
            // getMaxAmplitude returns the peak since its previous call, so each slot covers one
            // 100 ms tick.
            amplitudes[amplitudeIndex] = mMediaRecorder.getMaxAmplitude();
            // After index 99 the buffer wraps back to 0.
            if (amplitudeIndex >= amplitudes.length - 1) {
                amplitudeIndex = 0;
            } else
                ++amplitudeIndex;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_video);
        captureButton = findViewById(R.id.button_capture);
        mTimerTextView = findViewById(R.id.timerTextViewVideo);
        mRootView = findViewById(R.id.rootLayout);
        cameralayout = findViewById(R.id.cameraLayout);
        mCamera = CameraHelper.getDefaultCameraInstance();
        // Portrait preview. It matches setOrientationHint(90) on the recorder.
        mCamera.setDisplayOrientation(90);

        myCameraSurfaceView = new MyCameraSurfaceView(this, mCamera);
        cameralayout.addView(myCameraSurfaceView);

        mContext = this;
        // The capture button stays hidden for the first 2 seconds after creation.
        captureButton.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                captureButton.setVisibility(View.VISIBLE);

            }
        }, 2000);
        if (isRecording) {
            videoFile = new File(mVideoFile.getPath());
            mMediaRecorder.stop();  // stop the recording
            releaseMediaRecorder(); // release the MediaRecorder object
            mCamera.lock();         // take camera access back from MediaRecorder

            // inform the user that recording has stopped
            setCaptureButtonText("Capture");
            isRecording = false;
            releaseCamera();
            if (mVideoFile != null) {
                Log.i(VIDEO_FILE_URI, mVideoFile.getPath());
                setIntentData();
            }
        } else {
            showLog(TAG, "Show camera button pressed. Checking permission.");
            // Recording starts on its own 200 ms after creation, without a click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new MediaPrepareTask().execute(null, null, null);
                }
            }, 200);
        }

    }

    /**
     * Toggles recording. While recording, it stops, returns the file and finishes; otherwise it
     * prepares and starts a new take.
     */
    public void onCaptureClick(View view) {
        if (isRecording) {
            isStopped = true;
            // Order matters: stop the recorder, release it (which also relocks the camera), then
            // release the camera.
            mMediaRecorder.stop();  // stop the recording
            releaseMediaRecorder(); // release the MediaRecorder object
            mCamera.lock();         // take camera access back from MediaRecorder

            // inform the user that recording has stopped
            setCaptureButtonText("Capture");
            isRecording = false;
            releaseCamera();
            // Resets the timer and ends the 100 ms tick loop.
            mStartTime = 0;
            mHandler.removeCallbacks(mTickExecutor);
            if (mVideoFile != null) {
                Log.i(VIDEO_FILE_URI, mVideoFile.getPath());
                // setIntentData finishes the activity.
                setIntentData();
            }
            captureButton.setVisibility(View.GONE);

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new MediaPrepareTask().execute(null, null, null);
                }
            }, 200);
        }
    }

    /**
     * Hands back the absolute path of the recorded file, then finishes.
     */
    private void setIntentData() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(VIDEO_FILE_URI, mVideoFile.getPath());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void setCaptureButtonText(String title) {
        captureButton.setText(title);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder must be released before the camera. releaseMediaRecorder calls
        // mCamera.lock(), and releaseCamera sets mCamera to null.
        releaseMediaRecorder();      // if you are using MediaRecorder, release it first
        releaseCamera();              // release the camera immediately on pause event
        // A take in progress ends here; the button starts a new one after onResume.
        isRecording = false;
        mHandler.removeCallbacks(mTickExecutor);
        setCaptureButtonText("Capture");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera released in onPause is opened again, with a new preview on it.
        if (mCamera == null) {
            mCamera = CameraHelper.getDefaultCameraInstance();
            mCamera.setDisplayOrientation(90);
            cameralayout.removeView(myCameraSurfaceView);
            myCameraSurfaceView = new MyCameraSurfaceView(this, mCamera);
            cameralayout.addView(myCameraSurfaceView);
        }
    }

    /**
     * No-op when no recorder exists. Otherwise it also relocks the camera, so mCamera must still
     * be non-null here.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            mCamera.lock();           // lock camera for later use
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }

    /**
     * The calls follow MediaRecorder's required state order: camera, sources, output format, then
     * size, rate, file, limits and encoders, and prepare last.
     */
    private boolean prepareVideoRecorder() {

        mMediaRecorder = new MediaRecorder();

        if (myCameraSurfaceView.getHolder().getSurface() != null) {


            // Step 1: Unlock and set camera to MediaRecorder
            mMediaRecorder.setPreviewDisplay(myCameraSurfaceView.getHolder().getSurface());

            // The camera must be unlocked before setCamera so MediaRecorder can take it over.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);

//         Step 2: Set sources
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            // Both sources must be set before setOutputFormat.
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            // 320x240 at 1.7 Mbit/s and 30 fps. The 90° hint makes players rotate the output to
            // match the portrait preview.
            mMediaRecorder.setVideoSize(320, 240);
            mMediaRecorder.setVideoEncodingBitRate(1700000);
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.setOrientationHint(90);

            // Step 4: Set output files
            mVideoFile = CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_VIDEO);
            if (mVideoFile != null) {
                try {
                    // A leftover file at the same path is deleted so the recorder starts a fresh
                    // file.
                    if (mVideoFile.exists()) {
                        mVideoFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // No file can be made (no shared storage): the caller releases the recorder.
                return false;
            }

            mMediaRecorder.setOutputFile(mVideoFile.toString());

            //set max duration and max file size
            mMediaRecorder.setMaxDuration(VIDEO_MAX_TIME_DURATION);
            mMediaRecorder.setMaxFileSize(VIDEO_MAX_FILE_SIZE);
            mMediaRecorder.setOnInfoListener(this);

            // Encoders are only accepted after setOutputFormat and before prepare.
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            // Step 6: Prepare configured MediaRecorder
            try {
                // On either failure the recorder is released and left null, and false is returned.
                mMediaRecorder.prepare();
            } catch (IllegalStateException e) {
                Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
                releaseMediaRecorder();
                return false;
            } catch (IOException e) {
                Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
                releaseMediaRecorder();
                return false;
            }
            return true;
        }
        Log.e(TAG, " myCameraSurfaceView is null");
        return true;
    }


    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // Handles the recorder's duration and size limits the same way as a manual stop.
        // setIntentData only requests finishing, so the lines after it still run.
        if ((what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) ||
                (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)) {
            mMediaRecorder.stop();  // stop the recording
            releaseMediaRecorder(); // release the MediaRecorder object
            mCamera.lock();         // take camera access back from MediaRecorder

            // inform the user that recording has stopped
            setIntentData();
            setCaptureButtonText("Capture");
            isRecording = false;
            releaseCamera();
            mHandler.removeCallbacks(mTickExecutor);
            Toast.makeText(this,"File size/duration limit reached(30mb/3mins)",Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.e(TAG, " surfaceCreated");
        try {

            if (mCamera != null) {
                if (surfaceHolder != null) {
                    // The preview is stopped before the display surface is swapped.
                    mCamera.stopPreview();
                    mCamera.setPreviewDisplay(surfaceHolder);

                }
            }
        } catch (IOException exception) {
            Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        Log.e(TAG, " surfaceChanged");
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous video autofocus is set before the preview starts.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.e(TAG, " surfaceDestroyed");
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread; doInBackground runs on a worker
     * thread.
     */
    class MediaPrepareTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // requestCameraPermission only asks for the permission; the result arrives later in
            // onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                // Camera permission has not been granted
                requestCameraPermission();
            } else {
                showLog(TAG, "CAMERA permission has already been granted. Displaying camera preview.");
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (prepareVideoRecorder()) {
                // Camera is available and unlocked, MediaRecorder is prepared,
                // now you can start recording
                mMediaRecorder.start();
                // The start time is taken right after start(), so the timer begins near 0.
                mStartTime = SystemClock.elapsedRealtime();
                isRecording = true;
                // mHandler was created on the main thread, so ticks update the timer text on the
                // UI thread.
                mHandler.postDelayed(mTickExecutor, 100);
                return true;
            } else {
                // prepare didn't work, release the recorder
                releaseMediaRecorder();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            setCaptureButtonText("Stop");

        }
    }

//*****************************************Permissions Start ******************************************//

    /**
     * Requests the {@link android.Manifest.permission#CAMERA} permission.
     * If an additional rationale should be displayed, the user has to launch the request from
     * a SnackBar that includes additional information.
     */
    private void requestCameraPermission() {
        showLog(TAG, "CAMERA permission has NOT been granted. Requesting permission.");

        // This is true after an earlier denial. The indefinite Snackbar waits for OK before asking
        // again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            showLog(TAG, "Displaying camera permission rationale to provide additional context.");
            Snackbar.make(mRootView, R.string.permission_camera_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(CustomVideoActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CAMERA);
                        }
                    })
                    .show();
        } else {
            // Camera permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    public void requestWriteExternalStoragePermission() {
        showLog(TAG, "WRITE_EXTERNAL permission has NOT been granted. " +
                "Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            showLog(TAG, "Displaying write external storage permission rationale to " +
                    "provide additional context.");
            Snackbar.make(mRootView, R.string.permission_write_external_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(CustomVideoActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    })
                    .show();
        } else {
            // Write external storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 0 and 2 tell the two permission flows apart. Other codes go to super.
        if (requestCode == REQUEST_CAMERA) {
            showLog(TAG, "Received response for Camera permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, preview can be displayed
                showLog(TAG, "CAMERA permission has now been granted. Showing preview.");
                Snackbar.make(mRootView, R.string.permision_available_camera,
                        Snackbar.LENGTH_SHORT).show();

            } else {
                showLog(TAG, "CAMERA permission was NOT granted.");
                Snackbar.make(mRootView, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();

            }
        } else if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            showLog(TAG, "Received response for Write external storage permissions request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Write external storage permission has been granted
                showLog(TAG, "WRITE EXTERNAL STORAGE permission has now been granted." +
                        " Recording.");
                Snackbar.make(mRootView, R.string.permision_available_write_external_storage,
                        Snackbar.LENGTH_SHORT).show();
            } else {
                showLog(TAG, "WRITE EXTERNAL STORAGE permission was NOT granted.");
                Snackbar.make(mRootView, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private boolean isStopped = false;

    private void showLog(String tag, String msg) {
        Log.i(tag, msg);
    }

}
