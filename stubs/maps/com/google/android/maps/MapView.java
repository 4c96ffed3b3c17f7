/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps), which cannot be had here.
 * It keeps the state the app sets (centre, zoom, overlays) and draws no tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** The map view: holds the overlays, the centre and the zoom level. */
public class MapView extends FrameLayout {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final String apiKey;
    GeoPoint center = new GeoPoint(0, 0);
    int zoomLevel = 1;

    /**
     * This stub accepts any Context, whereas the library's MapView throws unless it is created
     * inside a MapActivity.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        apiKey = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "apiKey");
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    /** The stand-in draws no controls. */
    public void setBuiltInZoomControls(boolean on) {
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public String getApiKey() {
        return apiKey;
    }
}
