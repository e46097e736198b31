// Stand-in for Google Analytics v4 (play-services-analytics), which no registry serves: keeps its
// settings and every hit it is sent so tests can read them back; sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** Key added to each recorded hit: the screen name set when it was sent (absent if none). */
    public static final String KEY_SCREEN_NAME = "screenName";
    /** Key added to each recorded hit: the title set when it was sent (absent if none). */
    public static final String KEY_TITLE = "title";

    private final List<Map<String, String>> hits = new ArrayList<>();
    private boolean exceptionReporting;
    private boolean autoActivityTracking;
    private String appVersion;
    private String screenName;
    private String title;

    Tracker(String trackingId) {
    }

    public synchronized void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public synchronized void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    public synchronized void setScreenName(String name) {
        screenName = name;
    }

    public synchronized void setTitle(String title) {
        this.title = title;
    }

    /**
     * Records a copy of the hit (as built by {@link HitBuilders}) plus the current screen name and
     * title under {@link #KEY_SCREEN_NAME} and {@link #KEY_TITLE}.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        if (params != null) {
            hit.putAll(params);
        }
        if (screenName != null) {
            hit.put(KEY_SCREEN_NAME, screenName);
        }
        if (title != null) {
            hit.put(KEY_TITLE, title);
        }
        hits.add(Collections.unmodifiableMap(hit));
    }

    /** Every hit sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }

    public synchronized void clearHits() {
        hits.clear();
    }

    public synchronized boolean isExceptionReportingEnabled() {
        return exceptionReporting;
    }

    public synchronized boolean isAutoActivityTrackingEnabled() {
        return autoActivityTracking;
    }

    public synchronized String getAppVersion() {
        return appVersion;
    }

    public synchronized String getTitle() {
        return title;
    }
}
