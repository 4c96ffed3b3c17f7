/*
 * Shows one shared balloon view on the map for whichever overlay item was tapped. The first onTap
 * builds the balloon through the overridable createBalloonOverlayView, wires its click listener
 * and adds it to the MapView once; later taps only refill and reveal it. currentIndex links onTap
 * and the click listener, so a balloon click reports the item tapped last. hideBalloon only
 * changes visibility and leaves the view attached for reuse.
 */
package ch.talmelor.Engadinbus;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * An ItemizedOverlay that shows a BalloonOverlayView with the tapped item on its MapView.
 * A click on the balloon is handed to onBalloonTap.
 * @param <Item> - the OverlayItem type shown in the balloon.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

    private final MapView mapView;
    private final int balloonBottomOffset;
    private BalloonOverlayView<Item> balloonView;
    /**
     * Index of the last tapped item; the click listener reads it when the balloon is clicked, not
     * when the listener is made.
     */
    private int currentIndex;

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
        this.mapView = mapView;
        // The balloon sits one marker height above its point.
        balloonBottomOffset = defaultMarker.getIntrinsicHeight();
    }

    public MapView getMapView() {
        return mapView;
    }

    public int getBalloonBottomOffset() {
        return balloonBottomOffset;
    }

    protected BalloonOverlayView<Item> createBalloonOverlayView() {
        return new BalloonOverlayView<Item>(mapView.getContext(), getBalloonBottomOffset());
    }

    protected boolean onBalloonTap(int index, Item item) {
        return false;
    }

    @Override
    protected boolean onTap(int index) {
        currentIndex = index;
        // The balloon is created lazily and only once, because adding the same view to a ViewGroup
        // a second time throws.
        if (balloonView == null) {
            balloonView = createBalloonOverlayView();
            balloonView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBalloonTap(currentIndex, getItem(currentIndex));
                }
            });
            mapView.addView(balloonView);
        }
        balloonView.setData(getItem(index));
        balloonView.setVisibility(View.VISIBLE);
        // Returning true tells ItemizedOverlay that the tap was handled.
        return true;
    }

    public void hideBalloon() {
        if (balloonView != null) {
            balloonView.setVisibility(View.GONE);
        }
    }
}
