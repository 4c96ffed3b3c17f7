package ch.talmelor.Engadinbus;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * The CustomOverlayItem is an OverlayItem for a bus stop on the map
 */

public class CustomOverlayItem extends OverlayItem {

    /**
     * The title is the stop name and the snippet its VDV id, as CustomItemizedOverlay reads them.
     */
    public CustomOverlayItem(GeoPoint point, String title, String snippet) {
        super(point, title, snippet);

    }

}
