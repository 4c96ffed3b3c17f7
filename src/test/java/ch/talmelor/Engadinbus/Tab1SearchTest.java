/*
 * Robolectric tests of Tab 1's journey search, from choosing stops through the connection list to
 * the details of each leg. Each test starts a fresh BusAppActivity and drives its Tab1Activity
 * directly, following the activities it starts with Host.next and Host.result. choose writes the
 * four stop masterdata keys without using the stop list, and search sets the time picker and then
 * expects Tab12Activity to start. The last tests call the XML parsers of DownloadDataTask and
 * DownloadFilesTask on hand-written input.
 */
package ch.talmelor.Engadinbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ch.talmelor.Engadinbus.Host.row;
import static ch.talmelor.Engadinbus.Host.text;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Tab1SearchTest {
    /**
     * The Tab 1 of the app started in setUp; every test begins from it.
     */
    private Tab1Activity tab1;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        BusAppActivity app = Robolectric.setupActivity(BusAppActivity.class);
        tab1 = (Tab1Activity) app.getLocalActivityManager().getActivity("Tab1");
    }

    /**
     * Sets the names and VDV numbers of both stops as a choice from the stop list would; an empty
     * string means no stop has been chosen.
     */
    private void choose(String from, String fromId, String to, String toId) {
        tab1.funcSetMasterdata("sFromStation", from);
        tab1.funcSetMasterdata("sFromVDV", fromId);
        tab1.funcSetMasterdata("sToStation", to);
        tab1.funcSetMasterdata("sToVDV", toId);
    }

    private Tab12Activity search(int hour) {
        TimePicker picker = tab1.findViewById(R.id.timePicker1_1);
        // Only the hour varies. The minute is set to zero so that departures start on the whole
        // hour, e.g. an hour of 10 gives a first departure of 10:00.
        picker.setHour(hour);
        picker.setMinute(0);
        tab1.func_search(null);
        return Host.next(tab1, Tab12Activity.class);
    }

    @Test
    public void startStopListHasIconsFiltersByNameAndReturnsTheTappedStop() {
        tab1.func_add_start(null);
        Tab11Activity list = Host.next(tab1, Tab11Activity.class);
        ListAdapter adapter = list.getListView().getAdapter();
        // Eleven rows: the header at position 0 and the ten stops of bus.db in name order, so
        // Celerina comes first and St. Moritz last.
        assertEquals(11, adapter.getCount());
        assertEquals("Celerina, Staz", row(adapter, 1, R.id.titletextview11));
        assertEquals("St. Moritz, Bahnhof", row(adapter, 10, R.id.titletextview11));
        assertNotNull(((ImageView) adapter.getView(1, null, null).findViewById(R.id.imageview11)).getDrawable());

        ((EditText) list.findViewById(R.id.editText_search)).setText("Sam");
        adapter = list.getListView().getAdapter();
        assertEquals(2, adapter.getCount());
        // Position 1 is the only match, Samedan, Bahnhof; tapping it finishes the list with a
        // result.
        Host.click(list.getListView(), 1);
        assertTrue(list.isFinishing());
        Host.result(tab1, list);
        assertEquals("Samedan, Bahnhof", text(tab1.getWindow().getDecorView(), R.id.txtView1_busstopFrom));
        assertEquals("106", tab1.funcGetMasterdata("sFromVDV"));
        // Choosing a start leaves the end stop as it was, still empty.
        assertEquals("", tab1.funcGetMasterdata("sToVDV"));
    }

    @Test
    public void endStopNeedsAStartAndLeavesTheStartOut() {
        tab1.func_add_end(null);
        // With no start chosen, a toast is shown and no activity is started.
        assertEquals("Please choose a start stop.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tab1).peekNextStartedActivity());

        choose("St. Moritz, Bahnhof", "101", "", "");
        tab1.func_add_end(null);
        Tab11Activity list = Host.next(tab1, Tab11Activity.class);
        ListAdapter adapter = list.getListView().getAdapter();
        // Ten rows: the header and the nine stops other than the chosen start, which is left out.
        assertEquals(10, adapter.getCount());
        for (int i = 1; i < adapter.getCount(); i++) {
            assertTrue(!row(adapter, i, R.id.titletextview11).equals("St. Moritz, Bahnhof"));
        }
        // Position 4 is Pontresina, Bahnhof in the list without St. Moritz.
        Host.click(list.getListView(), 4);
        Host.result(tab1, list);
        assertEquals("Pontresina, Bahnhof", text(tab1.getWindow().getDecorView(), R.id.txtView1_busstopTo));
        assertEquals("108", tab1.funcGetMasterdata("sToVDV"));

        tab1.func_add_end(null);
        list = Host.next(tab1, Tab11Activity.class);
        // Finishing without a choice returns RESULT_CANCELED, and the end stop must stay as it
        // was.
        list.finish();
        Host.result(tab1, list);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertEquals("Pontresina, Bahnhof", text(tab1.getWindow().getDecorView(), R.id.txtView1_busstopTo));
    }

    @Test
    public void stopWithAnEmptyImageIsListedWithoutIcon() {
        SQLiteDatabase db = new DataBaseHelper(tab1).getWritableDatabase();
        // Empties every stored icon, so each list row must cope with a zero-length image by
        // showing no drawable.
        db.execSQL("update image set base64 = ''");
        db.close();
        tab1.func_add_start(null);
        Tab11Activity list = Host.next(tab1, Tab11Activity.class);
        assertNull(((ImageView) list.getListView().getAdapter().getView(1, null, null).findViewById(R.id.imageview11)).getDrawable());
    }

    @Test
    public void swapExchangesStartAndEnd() {
        choose("Sils Maria, Post", "104", "Samedan, Bahnhof", "106");
        // The swap exchanges both the names and the VDV numbers, so 104 and 106 change places.
        tab1.func_change_add_end(null);
        assertEquals("Samedan, Bahnhof", text(tab1.getWindow().getDecorView(), R.id.txtView1_busstopFrom));
        assertEquals("Sils Maria, Post", text(tab1.getWindow().getDecorView(), R.id.txtView1_busstopTo));
        assertEquals("106", tab1.funcGetMasterdata("sFromVDV"));
        assertEquals("104", tab1.funcGetMasterdata("sToVDV"));
    }

    @Test
    public void searchNeedsBothStopsAndANetwork() {
        // The checks run in the order start, end, network, and each toast comes from the first
        // check that fails.
        tab1.func_search(null);
        assertEquals("Please choose a start stop.", ShadowToast.getTextOfLatestToast());
        choose("Sils Maria, Post", "104", "", "");
        tab1.func_search(null);
        assertEquals("Please choose an end stop.", ShadowToast.getTextOfLatestToast());
        choose("Sils Maria, Post", "104", "Samedan, Bahnhof", "106");
        // The network is switched off last, so both stop checks pass and only the connection check
        // fails.
        Host.offline();
        tab1.func_search(null);
        assertEquals("No data connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchRecordsHistoryAndListsConnectionsThenDetails() {
        choose("Sils Maria, Post", "104", "Samedan, Bahnhof", "106");
        Tab12Activity result = search(10);
        // The search is saved to history: start number 104, end name and type T.
        assertEquals("104 Samedan, Bahnhof T", Host.lastHistory(tab1, "StartStationIdVDV, EndStationName, Typ"));

        ListAdapter adapter = result.getListView().getAdapter();
        // Five rows: the header and four connections for departure hour 10.
        assertEquals(5, adapter.getCount());
        assertEquals("10:00", row(adapter, 1, R.id.textView_12_1));
        assertEquals("10:55", row(adapter, 1, R.id.textView_12_4));
        // The first connection leaves at 10:00 and arrives at 10:55 with one change, which matches
        // the two legs checked below.
        assertEquals("Changes: 1", row(adapter, 1, R.id.textView_12_5));
        assertEquals("10:30", row(adapter, 2, R.id.textView_12_1));
        result.funcRefresh(null);
        // Refresh loads again and sets a new adapter object with the same count.
        assertTrue(adapter != result.getListView().getAdapter());
        assertEquals(5, result.getListView().getAdapter().getCount());

        Host.click(result.getListView(), 1);
        Tab13Activity details = Host.next(result, Tab13Activity.class);
        adapter = details.getListView().getAdapter();
        // Three rows: the header and two legs. The first leg runs from Sils Maria to St. Moritz,
        // 10:00 to 10:22, with a line icon, and the second ends at Samedan.
        assertEquals(3, adapter.getCount());
        View leg = adapter.getView(1, null, null);
        assertEquals("Sils Maria, Post", text(leg, R.id.textView_13_5));
        assertEquals("St. Moritz, Bahnhof", text(leg, R.id.textView_13_8));
        assertEquals("10:00 10:22", text(leg, R.id.textView_13_4) + " " + text(leg, R.id.textView_13_7));
        assertNotNull(((ImageView) leg.findViewById(R.id.imageView_13_1)).getDrawable());
        assertEquals("Samedan, Bahnhof", text(adapter.getView(2, null, null), R.id.textView_13_2));
    }

    @Test
    public void searchWithoutAnyTripShowsNoResult() {
        choose("Diavolezza, Talstation", "110", "St. Moritz, Bahnhof", "101");
        Tab12Activity result = search(10);
        assertEquals("No connection found.", ShadowToast.getTextOfLatestToast());
        // An empty result still leaves the header row, so the count is 1.
        assertEquals(1, result.getListView().getAdapter().getCount());
    }

    @Test
    public void summerTimeStampIsShownInZurichTime() {
        // A leg built by hand and passed in the intent extra that the detail screen reads, so that
        // the time zone conversion is checked directly.
        TimetableDetail leg = new TimetableDetail();
        leg.setDepartureCurrent("2026-07-01T08:15:00Z");
        leg.setDepartureTarget("2026-07-01T08:15:00Z");
        leg.setArrivalCurrent("2026-07-01T08:37:00Z");
        leg.setLineNumber("1");
        leg.setStopNumberUp("104");
        leg.setStopNumberTo("101");
        ArrayList<TimetableDetail> legs = new ArrayList<>();
        legs.add(leg);
        Intent intent = new Intent(tab1, Tab13Activity.class).putExtra("ch.talmelor.Engadinbus.oDetail", legs);
        Tab13Activity details = Robolectric.buildActivity(Tab13Activity.class, intent).setup().get();
        // 08:15 UTC plus the two hours of Zurich summer time gives 10:15.
        assertEquals("10:15", row(details.getListView().getAdapter(), 1, R.id.textView_13_4));

        // The extra holds the whole query that the list activity fetches, with start 104 and end
        // 106 in its path.
        intent = new Intent(tab1, Tab12Activity.class).putExtra("ch.talmelor.Engadinbus.sWebAbfrage",
                "http://timetable-api.example/interface/api/v1/mobile/traveltimetable/eb/104/106/20260701T080000Z");
        Tab12Activity result = Robolectric.buildActivity(Tab12Activity.class, intent).setup().get();
        assertEquals("10:00", row(result.getListView().getAdapter(), 1, R.id.textView_12_1));
    }

    @Test
    public void connectionParsersKeepTravelAndDetailFieldsApart() {
        // TimeTravel and TimeDiff appear on both Travel and Detail with different values, 55/9
        // against 12/4, so the assertions tell the two levels apart.
        String xml = "<LineDirectionArray><Travel><TimeTravel>55</TimeTravel><TimeDiff>9</TimeDiff><Details><Detail>"
                + "<LineNumber>3</LineNumber><TimeTravel>12</TimeTravel><TimeDiff>4</TimeDiff></Detail></Details>"
                + "<DepartureCurrent>2026-12-15T09:00:00Z</DepartureCurrent></Travel></LineDirectionArray>";
        // Both download tasks offer the same parsing method and must give the same result; only
        // the parser is run, with a null first constructor argument.
        List<ArrayList<Departure>> parsed = Arrays.asList(
                new DownloadDataTask(null, 12).getArray12(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))),
                new DownloadFilesTask(null, 12).getArray12(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        for (ArrayList<Departure> list : parsed) {
            Departure travel = list.get(0);
            assertEquals("55 9 2026-12-15T09:00:00Z", travel.getTimeTravel() + " " + travel.getTimeDiff() + " " + travel.getDepartureCurrent());
            assertEquals("3", travel.getDetail().get(0).getLineNumber());
        }
    }

    @Test
    public void connectionParserGivesNullWhenNoTravelComes() {
        DownloadDataTask task = new DownloadDataTask(null, 12);
        // Input without a Travel element gives null, not an empty list.
        assertNull(task.getArray12(new ByteArrayInputStream("<LineDirectionArray></LineDirectionArray>".getBytes(StandardCharsets.UTF_8))));
        // A single Travel with one Detail still produces a list of one connection.
        String one = "<LineDirectionArray><Travel><Changes>0</Changes><Details><Detail><LineNumber>3</LineNumber></Detail></Details></Travel></LineDirectionArray>";
        ArrayList<Departure> list = task.getArray12(new ByteArrayInputStream(one.getBytes(StandardCharsets.UTF_8)));
        assertEquals("3", list.get(0).getDetail().get(0).getLineNumber());
    }
}
