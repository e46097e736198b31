// Stand-in for the ytpa library, which no registry serves: finds the video id in a YouTube link.
package com.thefinestartist.ytpa.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class YoutubeUrlParser {

    private static final String ID = "([A-Za-z0-9_-]{11})(?![A-Za-z0-9_-])";
    private static final String HOST =
            "^(?:https?://)?(?:[A-Za-z0-9-]+\\.)*(?:youtube\\.com|youtube-nocookie\\.com)";

    /** youtube.com/watch?...v=ID (v anywhere in the query). */
    private static final Pattern WATCH = Pattern.compile(HOST + "/watch/?\\?(?:[^#]*&)?v=" + ID);
    /** youtube.com/embed/ID, /v/ID, /shorts/ID. */
    private static final Pattern PATH = Pattern.compile(HOST + "/(?:embed|v|shorts)/" + ID);
    /** youtu.be/ID. */
    private static final Pattern SHORT = Pattern.compile(
            "^(?:https?://)?(?:www\\.)?youtu\\.be/" + ID);

    private YoutubeUrlParser() {
    }

    /**
     * The 11-character video id of a youtube.com/watch?v=, youtu.be/, /embed/, /v/ or /shorts/
     * link (scheme optional, host case-insensitive, surrounding blanks ignored); null for null
     * or when no id is found.
     */
    public static String getVideoId(String url) {
        if (url == null) {
            return null;
        }
        String s = url.trim();
        String matchable = lowerHost(s);
        for (Pattern p : new Pattern[] {WATCH, PATH, SHORT}) {
            Matcher m = p.matcher(matchable);
            if (m.find()) {
                return s.substring(m.start(1), m.end(1));
            }
        }
        return null;
    }

    /** Lower-cases scheme and host only, so the id keeps its case and offsets stay the same. */
    private static String lowerHost(String s) {
        int start = s.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = s.indexOf('/', start);
        if (end < 0) {
            end = s.length();
        }
        return s.substring(0, end).toLowerCase(java.util.Locale.ROOT) + s.substring(end);
    }
}
