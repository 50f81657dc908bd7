/*
 * Lists the map types with their zoom range and the options menu item that selects each. A menu id
 * of 0 means the type has no menu item.
 */
package com.elralix.android.commons.map;

import com.lacak.mobile.R;

public enum MapType {
    google(0, 21, 0),
    mapbox(0, 20, R.id.mapTypeMapbox),
    satellite(0, 19, R.id.mapTypeSatellite),
    hybrid(0, 19, R.id.mapTypeHybrid),
    terrain(0, 18, R.id.mapTypeTerrain),
    osmmapnik(0, 19, R.id.mapTypeOsmMapnik),
    wikimapia(0, 18, 0),
    rumap(0, 18, R.id.mapTypeRumap);

    public final int minZoom;
    public final int maxZoom;
    public final int menuItemId;

    MapType(int minZoom, int maxZoom, int menuItemId) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.menuItemId = menuItemId;
    }

    public static MapType byMenuItemId(int menuItemId) {
        for (MapType type : values()) {
            // Ids of 0 are skipped, so a lookup of 0 returns null rather than the first type.
            if (type.menuItemId != 0 && type.menuItemId == menuItemId) return type;
        }
        return null;
    }
}
