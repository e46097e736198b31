// Stand-in for the ytpa library, which no registry serves: builds YouTube thumbnail image URLs.
package com.thefinestartist.ytpa.utils;

import com.thefinestartist.ytpa.enums.Quality;

public final class YouTubeThumbnail {

    private YouTubeThumbnail() {
    }

    /**
     * "https://img.youtube.com/vi/&lt;id&gt;/&lt;file&gt;.jpg", e.g. HIGH gives ".../hqdefault.jpg";
     * a null quality counts as DEFAULT. Returns null for a null or empty id.
     */
    public static String getUrlFromVideoId(String videoId, Quality quality) {
        if (videoId == null || videoId.isEmpty()) {
            return null;
        }
        Quality q = quality == null ? Quality.DEFAULT : quality;
        return "https://img.youtube.com/vi/" + videoId + "/" + q.getFileName() + ".jpg";
    }
}
