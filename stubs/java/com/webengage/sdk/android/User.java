// Stand-in for the WebEngage SDK, which no registry serves: keeps the user id, opt-ins and
// attributes it is handed so tests can read them back; sends nothing.
package com.webengage.sdk.android;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reached through {@code WebEngage.get().user()}. */
public final class User {

    private final Map<Channel, Boolean> optIns = new EnumMap<>(Channel.class);
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private String userId;

    User() {
    }

    public synchronized void setOptIn(Channel channel, boolean optIn) {
        optIns.put(channel, optIn);
    }

    /** Last opt-in given for the channel, or null when none was given. */
    public synchronized Boolean getOptIn(Channel channel) {
        return optIns.get(channel);
    }

    public synchronized void login(String userId) {
        this.userId = userId;
    }

    /** Any value type (String, Number, Boolean, Date, List, Map) is kept as given. */
    public synchronized void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /** Copy of all attributes set so far, in the order first set. */
    public synchronized Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(new HashMap<>(attributes));
    }
}
