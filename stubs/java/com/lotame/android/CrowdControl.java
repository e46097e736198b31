// Stand-in for the Lotame CrowdControl client, which no registry serves: queues the data it is
// handed and, on bcp(), moves the queue into a process-wide list that tests can read back; sends
// nothing.
package com.lotame.android;

import android.content.Context;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CrowdControl {

    public enum Protocol {
        HTTP,
        HTTPS
    }

    /** Every batch sent by {@link #bcp()} from any instance, oldest first; tests may clear it. */
    public static final List<List<Map.Entry<String, String>>> SENT_BATCHES =
            Collections.synchronizedList(new ArrayList<List<Map.Entry<String, String>>>());

    /** Whether new instances report themselves initialized; tests may set false. */
    public static volatile boolean initializeOnCreate = true;

    private final List<Map.Entry<String, String>> pending = new ArrayList<>();
    private final boolean initialized;

    public CrowdControl(Context context, int clientId, Protocol protocol) {
        this.initialized = initializeOnCreate;
    }

    public synchronized void add(String key, String value) {
        pending.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** "Sends" the queued data: records it in {@link #SENT_BATCHES} and empties the queue. */
    public synchronized void bcp() throws IOException {
        SENT_BATCHES.add(Collections.unmodifiableList(new ArrayList<>(pending)));
        pending.clear();
    }
}
