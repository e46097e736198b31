// Stand-in for Google Analytics v4 (play-services-analytics), which no registry serves: builders
// that turn the fields set on them into a plain map for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Map keys used: {@link #KEY_HIT_TYPE} ("event" or "screenview"), {@link #KEY_CATEGORY},
 * {@link #KEY_ACTION}, {@link #KEY_LABEL}, {@link #KEY_VALUE} (decimal) and "cd" + index for a
 * custom dimension (e.g. "cd1").
 */
public class HitBuilders {

    public static final String KEY_HIT_TYPE = "hitType";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_ACTION = "action";
    public static final String KEY_LABEL = "label";
    public static final String KEY_VALUE = "value";

    public static String customDimensionKey(int index) {
        return "cd" + index;
    }

    /** Shared part of the builders. */
    public abstract static class HitBuilder<T extends HitBuilder<T>> {
        protected final Map<String, String> fields = new HashMap<>();

        HitBuilder(String hitType) {
            fields.put(KEY_HIT_TYPE, hitType);
        }

        @SuppressWarnings("unchecked")
        protected final T self() {
            return (T) this;
        }

        public T setCustomDimension(int index, String value) {
            fields.put(customDimensionKey(index), value);
            return self();
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            fields.put(KEY_CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put(KEY_ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put(KEY_LABEL, label);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put(KEY_VALUE, Long.toString(value));
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
