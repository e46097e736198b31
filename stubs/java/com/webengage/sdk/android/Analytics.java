// Stand-in for the WebEngage SDK, which no registry serves: records tracked events and screens in
// lists that tests can read back; sends nothing.
package com.webengage.sdk.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reached through {@code WebEngage.get().analytics()}. */
public final class Analytics {

    /** One recorded event or screen: its name and a copy of its attributes (empty when none). */
    public static final class Entry {
        public final String name;
        public final Map<String, Object> attributes;

        Entry(String name, Map<String, ?> attributes) {
            this.name = name;
            this.attributes = attributes == null ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<String, Object>(attributes));
        }

        @Override
        public String toString() {
            return name + attributes;
        }
    }

    private final List<Entry> events = Collections.synchronizedList(new ArrayList<Entry>());
    private final List<Entry> screens = Collections.synchronizedList(new ArrayList<Entry>());

    Analytics() {
    }

    public void track(String eventName) {
        events.add(new Entry(eventName, null));
    }

    public void track(String eventName, Map<String, ?> attributes) {
        events.add(new Entry(eventName, attributes));
    }

    public void screenNavigated(String screenName) {
        screens.add(new Entry(screenName, null));
    }

    public void screenNavigated(String screenName, Map<String, ?> screenData) {
        screens.add(new Entry(screenName, screenData));
    }

    /** Events passed to {@code track}, oldest first. */
    public List<Entry> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Screens passed to {@code screenNavigated}, oldest first. */
    public List<Entry> getScreens() {
        synchronized (screens) {
            return new ArrayList<>(screens);
        }
    }
}
