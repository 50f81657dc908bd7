/*
 * Serves as the map's location source. updateLocation stores each fix and passes it on while a
 * listener is active, and activate replays the stored fix so the layer shows a position at once.
 */
package app.tracker;

import android.location.Location;

import com.google.android.gms.maps.LocationSource;

/** Feeds the device's locations to the Google map's my-location layer. */
public class MapCallback implements LocationSource {
    private OnLocationChangedListener listener;
    private Location lastLocation;

    @Override
    public void activate(OnLocationChangedListener listener) {
        this.listener = listener;
        if (lastLocation != null) {
            listener.onLocationChanged(lastLocation);
        }
    }

    @Override
    public void deactivate() {
        listener = null;
    }

    public void updateLocation(Location location) {
        lastLocation = location;
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
