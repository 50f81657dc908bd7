/* Stand-in for Google Play services maps (com.google.android.gms:play-services-maps), not served here: keeps what the app reads back and draws nothing. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
