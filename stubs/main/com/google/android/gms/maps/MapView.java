/* Stand-in for Google Play services maps (com.google.android.gms:play-services-maps), not served here: keeps what the app reads back and draws nothing. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();
    private boolean created;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (created) callback.onMapReady(map);
            }
        });
    }

    public final void onCreate(Bundle savedInstanceState) {
        created = true;
    }

    /**
     * This and the other empty lifecycle methods do nothing here, while the real view forwards
     * each to its map.
     */
    public final void onResume() {
    }

    public final void onStop() {
    }

    public final void onDestroy() {
        created = false;
    }

    public final void onSaveInstanceState(Bundle outState) {
    }

    public final void onLowMemory() {
    }
}
