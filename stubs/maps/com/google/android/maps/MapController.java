/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps), which cannot be had here.
 * It keeps the state the app sets (centre, zoom, overlays) and draws no tiles.
 */
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        mapView.zoomLevel = Math.max(1, Math.min(21, zoomLevel));
        return mapView.zoomLevel;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
    }

    /**
     * Sets the centre at once, whereas the library's animateTo pans the map there smoothly.
     */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }
}
