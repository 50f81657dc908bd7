/*
 * Keeps one process-wide map from key to the last recorded time. It uses elapsed time since boot,
 * so wall-clock changes do not matter.
 */
package app.tracker;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Remembers when an action keyed by name last happened, to do it at most once per period. */
public class RateLimiter {

    private static final Map<String, Long> lastTimes = new HashMap<>();

    public static synchronized void record(String key) {
        lastTimes.put(key, SystemClock.elapsedRealtime());
    }

    public static synchronized void reset(String key) {
        lastTimes.remove(key);
    }

    public static synchronized boolean isLimited(long periodMs, String key) {
        Long last = lastTimes.get(key);
        // Checking never records, so callers must call record themselves. Example: recorded at
        // 1000 ms with a 500 ms period, 1400 is limited and 1500 is not.
        return last != null && SystemClock.elapsedRealtime() - last < periodMs;
    }

    public static boolean isLimited(TimeUnit unit, int period, String key) {
        return isLimited(unit.toMillis(period), key);
    }

    public static void logEvent(String event) {
        AppLog.info("Event: " + event);
        record(event);
    }
}
