// Stand-in for the unserved analytics helper that screens call statically (analytics.Analytics):
// events are recorded in memory, nothing is sent.
package analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records each event name, in order, for as long as the process lives. */
public final class Analytics {
    private static final List<String> events = new ArrayList<>();

    private Analytics() {
    }

    public static synchronized void logEvent(String name) {
        events.add(name);
    }

    public static synchronized void track(String name) {
        events.add(name);
    }

    /** Names of the events recorded so far, oldest first. */
    public static synchronized List<String> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
