/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps), which cannot be had here.
 * It keeps the state the app sets (centre, zoom, overlays) and draws no tiles.
 */
package com.google.android.maps;

import android.app.Activity;

/** The activity that shows a MapView. */
public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
