/*
 * Contract for map objects that can report a geographic bounding box.
 */
package app.tracker;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.elralix.android.commons.map.MapObject;

public interface Boundable extends MapObject {
    LatLngBounds getBounds();
}
