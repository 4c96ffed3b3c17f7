/*
 * Robolectric tests of the map tab, run against the maps stubs. The host's fourth tab holds
 * Tab4Activity, whose MapView keeps the stop pins as its first overlay. The tests cover the pins,
 * centre and zoom, the my-location button with a simulated GPS fix and listener cleanup, the API
 * key for an unknown certificate, and the balloon a tapped pin opens.
 */
package ch.talmelor.Engadinbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Tab4Test {
    /**
     * The stub's GeoPoint.equals compares both microdegree integers exactly. These points must
     * therefore truncate to the same values as the points the app builds, or the centre checks and
     * pin taps fail to match.
     */
    private static final GeoPoint CENTER = new GeoPoint((int) (46.4983 * 1E6), (int) (9.8390 * 1E6));
    private static final GeoPoint SAMEDAN = new GeoPoint((int) (46.5339 * 1E6), (int) (9.8712 * 1E6));
    private BusAppActivity app;
    private Tab4Activity tab4;
    private MapView map;
    private CustomItemizedOverlay<?> pins;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        app = Robolectric.setupActivity(BusAppActivity.class);
        app.getTabHost().setCurrentTab(3);
        tab4 = (Tab4Activity) app.getLocalActivityManager().getActivity("Tab4");
        map = tab4.findViewById(R.id.mapview);
        // The pin overlay is expected first; the my-location overlay, once added, comes after it.
        pins = (CustomItemizedOverlay<?>) map.getOverlays().get(0);
    }

    /**
     * The balloon is looked up on every call, because after a tap it is the map's first child.
     */
    private BalloonOverlayView<?> balloon() {
        return (BalloonOverlayView<?>) map.getChildAt(0);
    }

    @Test
    public void mapShowsOnePinPerStopCentredOnTheRegion() {
        assertEquals("maps_api_key_debug", map.getApiKey());
        // Ten pins, one per stop, each with the stop number as its snippet.
        assertEquals(10, pins.size());
        assertEquals("St. Moritz, Bahnhof", pins.getItem(0).getTitle());
        assertEquals("101", pins.getItem(0).getSnippet());
        assertEquals(CENTER, map.getMapCenter());
        // The tab opens at zoom 15, while the centre button below uses 14.
        assertEquals(15, map.getZoomLevel());
    }

    @Test
    public void centreButtonZoomsOutAndCentresAgain() {
        map.getController().setCenter(SAMEDAN);
        tab4.findViewById(R.id.button_map_center).performClick();
        assertEquals(CENTER, map.getMapCenter());
        assertEquals(14, map.getZoomLevel());
    }

    @Test
    public void locationButtonWaitsForTheFirstFixThenCentresOnIt() {
        shadowOf(tab4.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) tab4.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        View button = tab4.findViewById(R.id.button_map_location);
        button.performClick();
        // Until the first fix arrives, the button stays unclickable.
        assertFalse(button.isClickable());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.5339);
        fix.setLongitude(9.8712);
        shadowOf(lm).simulateLocation(fix);
        // Idling the main looper runs any work posted from the fix before the centre is read. The
        // fix's 46.5339/9.8712 equals SAMEDAN in microdegrees.
        ShadowLooper.idleMainLooper();
        assertEquals(SAMEDAN, map.getMapCenter());
        assertTrue(button.isClickable());

        button.performClick();
        // A click once a fix exists still leaves one listener, and the overlays are the pins plus
        // one for location. Destroying the activity must unregister the listener.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        assertEquals(2, map.getOverlays().size());
        app.getLocalActivityManager().destroyActivity("Tab4", true);
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void mapOpensForAnUnknownSigningCertificate() {
        Context context = RuntimeEnvironment.getApplication();
        // Arbitrary signature bytes match no known certificate, yet a fresh Tab4Activity must
        // still get the debug key and open.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
        Tab4Activity other = Robolectric.setupActivity(Tab4Activity.class);
        assertEquals("maps_api_key_debug", ((MapView) other.findViewById(R.id.mapview)).getApiKey());
    }

    @Test
    public void tappedPinShowsABalloonThatOpensTheDepartures() {
        // The tap point equals the Samedan pin exactly, so that item fills the balloon with its
        // name and stop number.
        pins.onTap(SAMEDAN, map);
        assertEquals("Samedan, Bahnhof", ((TextView) balloon().findViewById(R.id.balloon_item_station)).getText().toString());
        assertEquals("106", ((TextView) balloon().findViewById(R.id.balloon_item_poisid)).getText().toString());
        balloon().findViewById(R.id.balloon_close).performClick();
        // Close hides only the balloon's inner view, which is why a second tap on the pin shows it
        // again.
        assertEquals(View.GONE, balloon().getChildAt(0).getVisibility());

        pins.onTap(SAMEDAN, map);
        assertEquals(View.VISIBLE, balloon().getChildAt(0).getVisibility());
        balloon().performClick();
        // Clicking the balloon itself hides the whole balloon and opens the stop's departures.
        assertEquals(View.GONE, balloon().getVisibility());
        Tab32Activity departures = Host.next(tab4, Tab32Activity.class);
        assertEquals(11, departures.getListView().getAdapter().getCount());
        // A stop opened from the map is stored with type M.
        assertEquals("106 Samedan, Bahnhof M", Host.lastHistory(tab4, "StartStationIdVDV, StartStationName, Typ"));
    }

    @Test
    public void balloonTapOfflineShowsTheDataProblem() {
        // The test goes offline before the tap, so the balloon click shows the toast and starts no
        // activity.
        Host.offline();
        pins.onTap(SAMEDAN, map);
        balloon().performClick();
        assertEquals("No data connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(tab4).peekNextStartedActivity());
    }
}
