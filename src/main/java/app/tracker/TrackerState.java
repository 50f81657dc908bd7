/*
 * Connection states of the tracker; only DISABLED is inactive. Both lookups map the int "state"
 * extra to a constant by ordinal, and a missing extra gives DISABLED.
 */
package app.tracker;

import android.content.Intent;

public enum TrackerState {
    DISABLED(false),
    STANDBY(true),
    CONNECTING(true),
    CONNECTED(true);

    TrackerState(boolean isActive) {
        this.active = isActive;
    }

    private final boolean active;

    public boolean isActive() {
        return active;
    }

    public static TrackerState fromIntent(Intent intent) {
        return values()[intent.getIntExtra("state", 0)];
    }

    public static TrackerState fromIntentState(Intent intent) {
        return values()[intent.getIntExtra("state", 0)];
    }

}
