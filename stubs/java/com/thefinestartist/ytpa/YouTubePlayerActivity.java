// Stand-in for the YouTube player activity of the ytpa library, which no registry serves: a plain
// screen that names the video it was asked to play; the player itself is not rebuilt.
package com.thefinestartist.ytpa;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** Reads the intent extra {@link #EXTRA_VIDEO_ID} and shows it in a TextView made in code. */
public class YouTubePlayerActivity extends Activity {

    public static final String EXTRA_VIDEO_ID = "video_id";

    private String videoId;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_VIDEO_ID);
        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(videoId == null ? "No video id given" : "YouTube video: " + videoId);
        setContentView(messageView);
    }

    /** The "video_id" extra, or null before onCreate or when it was not given. */
    public String getVideoId() {
        return videoId;
    }
}
