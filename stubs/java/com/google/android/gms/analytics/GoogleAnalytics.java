// Stand-in for Google Analytics v4 (play-services-analytics), which no registry serves: hands out
// recording trackers; sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Tracker> trackers = new ArrayList<>();
    private int localDispatchPeriod = -1;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per process; the first context given is kept. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /** Test helper: forgets the instance and its trackers. */
    public static synchronized void reset() {
        instance = null;
    }

    public synchronized void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    /** Last value given to {@link #setLocalDispatchPeriod(int)}, -1 when never set. */
    public synchronized int getLocalDispatchPeriod() {
        return localDispatchPeriod;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /** Every tracker made by {@link #newTracker(String)}, oldest first. */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<>(trackers);
    }

    public Context getContext() {
        return context;
    }
}
