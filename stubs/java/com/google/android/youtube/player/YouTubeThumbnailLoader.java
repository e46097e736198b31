// Stand-in for the YouTube Android Player API, which no registry serves: loads a video's
// thumbnail into a YouTubeThumbnailView.
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {
    void setVideo(String videoId);
}
