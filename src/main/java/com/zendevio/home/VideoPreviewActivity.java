/*
 * Plays a local video file whose path arrives in the launching intent under
 * CustomVideoActivity.VIDEO_FILE_URI, with a toolbar whose up arrow closes the screen. Playback
 * starts as soon as the activity is created.
 */
package com.zendevio.home;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendevio.R;

import java.io.File;

public class VideoPreviewActivity extends AppCompatActivity {

    private MediaController mediaControls;
    private VideoView videoPreview;
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String videoFile =  getIntent().getStringExtra(CustomVideoActivity.VIDEO_FILE_URI);
        // With no path or an empty one, nothing is played. Errors during playback setup are caught
        // and printed instead of ending the activity.
        if(null != videoFile && !TextUtils.isEmpty(videoFile)){
           try
           {
               previewVideo(videoFile);
           }catch (Exception e){
               e.printStackTrace();
           }
        }
    }

    private void previewVideo(String videoPath) {
        videoPreview= findViewById(R.id.videoPreview);
        videoPreview.setVisibility(View.VISIBLE);
        videoPreview.setVideoURI(Uri.fromFile(new File(videoPath)));
        videoPreview.setMediaController(new MediaController(this));
        videoPreview.requestFocus();
        videoPreview.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow that onCreate enables.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
