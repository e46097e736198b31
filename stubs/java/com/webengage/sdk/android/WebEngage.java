// Stand-in for the WebEngage SDK, which no registry serves: keeps what it is handed so tests can
// read it back; sends nothing.
package com.webengage.sdk.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Process-wide entry point, reached through {@link #get()}. */
public final class WebEngage {

    private static WebEngage instance = new WebEngage();

    private final User user = new User();
    private final Analytics analytics = new Analytics();
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    private volatile String registrationId;
    private volatile WebEngageConfig config;

    private WebEngage() {
    }

    public static WebEngage get() {
        return instance;
    }

    /** Test helper: drops everything recorded so far (new user, analytics, pushes, config). */
    public static synchronized void reset() {
        instance = new WebEngage();
    }

    public User user() {
        return user;
    }

    public Analytics analytics() {
        return analytics;
    }

    public void setRegistrationID(String registrationId) {
        this.registrationId = registrationId;
    }

    /** Last value given to {@link #setRegistrationID(String)}, or null. */
    public String getRegistrationID() {
        return registrationId;
    }

    /** Records a copy of a push payload that was handed over for rendering. */
    public void receive(Map<String, String> data) {
        received.add(data == null ? null : Collections.unmodifiableMap(new HashMap<>(data)));
    }

    /** Copies of every map given to {@link #receive(Map)}, oldest first. */
    public List<Map<String, String>> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    void setConfig(WebEngageConfig config) {
        this.config = config;
    }

    /** The config of the last {@link WebEngageActivityLifeCycleCallbacks} created, or null. */
    public WebEngageConfig getConfig() {
        return config;
    }
}
