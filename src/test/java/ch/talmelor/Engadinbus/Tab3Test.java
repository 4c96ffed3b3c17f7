/*
 * Robolectric tests of the lines tab. After Host.prepare(), the host BusAppActivity is built and
 * switched to its third tab, and its Tab3Activity is read from the LocalActivityManager by tag.
 * Clicking a line opens Tab31Activity with that line's stops. Clicking a stop there opens
 * Tab32Activity with its departures and records the stop in history. When offline, a toast appears
 * instead of that step.
 */
package ch.talmelor.Engadinbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ch.talmelor.Engadinbus.Host.row;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Tab3Test {
    private Tab3Activity tab3;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        BusAppActivity app = Robolectric.setupActivity(BusAppActivity.class);
        // A tab's activity is started when the tab becomes current, so this switch must come
        // before the tag lookup below.
        app.getTabHost().setCurrentTab(2);
        tab3 = (Tab3Activity) app.getLocalActivityManager().getActivity("Tab3");
    }

    private Tab31Activity openLine(int position) {
        Host.click(tab3.getListView(), position);
        return Host.next(tab3, Tab31Activity.class);
    }

    @Test
    public void linesAreListedInThePhonesLanguageThenTheStopOverview() {
        ListAdapter adapter = tab3.getListView().getAdapter();
        // Seven rows: the "Lines" header at 0, lines from 1, the "A-Z" header at 5 and the
        // overview at 6. The English texts expect the runtime's default locale.
        assertEquals(7, adapter.getCount());
        assertEquals("Lines", row(adapter, 0, R.id.groupTitle));
        assertEquals("Line 2", row(adapter, 2, R.id.titletextview));
        assertEquals("St. Moritz - Samedan", row(adapter, 2, R.id.detailtextview));
        assertNotNull(((ImageView) adapter.getView(2, null, null).findViewById(R.id.imageview)).getDrawable());
        assertEquals("A-Z", row(adapter, 5, R.id.groupTitle));
        assertEquals("Bus stops", row(adapter, 6, R.id.titletextview));
        // The overview's image must come from line_az, checked through the resource id that
        // Robolectric's shadow records for the drawable.
        assertEquals(R.drawable.line_az, shadowOf(((ImageView) adapter.getView(6, null, null).findViewById(R.id.imageview)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLineShowsItsStopsAndTheSearchBoxNarrowsThem() {
        Tab31Activity stops = openLine(2);
        ListAdapter adapter = stops.getListView().getAdapter();
        assertEquals(4, adapter.getCount());
        assertEquals("Celerina, Staz", row(adapter, 1, R.id.titletextview31));
        assertEquals("St. Moritz, Bahnhof", row(adapter, 3, R.id.titletextview31));
        ((EditText) stops.findViewById(R.id.editText_search)).setText("Sam");
        // The adapter is read again after typing, so the count reflects the list as it is now:
        // "Sam" leaves two of the four rows.
        assertEquals(2, stops.getListView().getAdapter().getCount());

        stops = openLine(6);
        assertEquals(11, stops.getListView().getAdapter().getCount());
    }

    @Test
    public void aStopShowsItsNextDeparturesAndIsRecorded() {
        Tab31Activity stops = openLine(2);
        Host.click(stops.getListView(), 2);
        Tab32Activity departures = Host.next(stops, Tab32Activity.class);

        // The newest history row joins the three columns with spaces: stop 106, its name, and type
        // S for a stop chosen from a line list.
        assertEquals("106 Samedan, Bahnhof S", Host.lastHistory(tab3, "StartStationIdVDV, StartStationName, Typ"));

        ListAdapter adapter = departures.getListView().getAdapter();
        // Row 0 is the header, and the timetable server answers at most ten departures, which
        // gives 11 rows.
        assertEquals(11, adapter.getCount());
        View first = adapter.getView(1, null, null);
        assertEquals("St. Moritz, Bahnhof", ((TextView) first.findViewById(R.id.textView_32_4)).getText().toString());
        // The hour follows the wall clock, so only the minute (25 or 55 past) and the whole-minute
        // countdown are pinned.
        assertTrue(((TextView) first.findViewById(R.id.textView_32_2)).getText().toString().matches("\\d\\d:(25|55)"));
        assertTrue(((TextView) first.findViewById(R.id.textView_32_5)).getText().toString().matches("\\d+ Min"));
        assertNotNull(((ImageView) first.findViewById(R.id.imageView_32_1)).getDrawable());
        departures.funcRefresh(null);
        // Refreshing must install a new adapter rather than reuse the old one, and it must still
        // list 11 rows.
        assertTrue(adapter != departures.getListView().getAdapter());
        assertEquals(11, departures.getListView().getAdapter().getCount());
    }

    @Test
    public void aStopOfflineShowsTheDataProblem() {
        Tab31Activity stops = openLine(2);
        // The test goes offline only after the stop list has loaded, so the stop click is the step
        // that meets no connection.
        Host.offline();
        Host.click(stops.getListView(), 2);
        assertEquals("No data connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(stops).peekNextStartedActivity());
    }

    @Test
    public void whereClauseSelectsALinesColumnOrTheStopsWithAnIcon() {
        // A line number names its own column, so "7" gives " WHERE L7=1". "1000" instead selects
        // the stops with a non-empty Icon.
        assertEquals(" WHERE L7=1", tab3.funcWhereMaker("7", 0));
        assertEquals(" WHERE Icon <> ''", tab3.funcWhereMaker("1000", 0));
    }
}
