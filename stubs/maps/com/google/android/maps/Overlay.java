/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps), which cannot be had here.
 * It keeps the state the app sets (centre, zoom, overlays) and draws no tiles.
 */
package com.google.android.maps;

/** Something drawn over the map; a tap on the map names the GeoPoint it hits. */
public abstract class Overlay {
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
