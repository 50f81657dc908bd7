/* Stand-in for Google Play services maps (com.google.android.gms:play-services-maps), not served here: keeps what the app reads back and draws nothing. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /**
     * Always returns 0 (success) without loading anything, while the real one can return an error
     * code.
     */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
