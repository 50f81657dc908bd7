/*
 * An empty interface that serves as the common type of map objects.
 */
package com.elralix.android.commons.map;

public interface MapObject {
}
