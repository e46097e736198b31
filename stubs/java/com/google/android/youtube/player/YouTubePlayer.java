// Stand-in for the YouTube Android Player API, which no registry serves: only the player style
// enum the app passes as an intent extra.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    enum PlayerStyle {
        DEFAULT,
        MINIMAL,
        CHROMELESS
    }
}
