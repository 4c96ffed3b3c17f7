/*
 * Robolectric tests of the fifth tab (info page, history list, history editing and the Rumantsch
 * switch) and of the web tab. History rows are written straight into the history database through
 * HistoryDataBaseHelper. funcHistory then opens Tab52Activity, whose rows reopen a connection
 * search (Tab12Activity) or stop departures (Tab32Activity). Its context menu and its edit screen
 * (Tab52EditActivity) delete rows, and every deletion is checked both in the list and by counting
 * the table.
 */
package ch.talmelor.Engadinbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ch.talmelor.Engadinbus.Host.text;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Tab5Test {
    private BusAppActivity app;
    private Tab5Activity tab5;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        app = Robolectric.setupActivity(BusAppActivity.class);
        app.getTabHost().setCurrentTab(4);
        tab5 = (Tab5Activity) app.getLocalActivityManager().getActivity("Tab5");
    }

    /**
     * Each call opens its own writable database and closes it again, so no connection stays open
     * between inserts or when the activity reads the table.
     */
    private void history(String stamp, String endId, String end, String startId, String start, String typ) {
        ContentValues row = new ContentValues();
        row.put("timeStamp", stamp);
        row.put("EndStationIdVDV", endId);
        row.put("EndStationName", end);
        row.put("StartStationIdVDV", startId);
        row.put("StartStationName", start);
        row.put("Typ", typ);
        SQLiteDatabase hdb = new HistoryDataBaseHelper(tab5).getWritableDatabase();
        hdb.insert("history", null, row);
        hdb.close();
    }

    /**
     * Counts the table directly, independent of what the list adapter shows.
     */
    private long historyRows() {
        SQLiteDatabase hdb = new HistoryDataBaseHelper(tab5).getReadableDatabase();
        long n = DatabaseUtils.queryNumEntries(hdb, "history");
        hdb.close();
        return n;
    }

    /**
     * Seeds three rows in order. First a T row with both stations and a compact UTC stamp, then an
     * S row and an M row with only a start station.
     */
    private Tab52Activity openHistory() {
        history("20260701T083000Z", "106", "Samedan, Bahnhof", "104", "Sils Maria, Post", "T");
        history("2026-12-01T09:00", "", "", "108", "Pontresina, Bahnhof", "S");
        history("2026-12-02T09:00", "", "", "106", "Samedan, Bahnhof", "M");
        tab5.funcHistory(null);
        return Host.next(tab5, Tab52Activity.class);
    }

    @Test
    public void infoShowsTheBundledPageAndCloses() {
        tab5.funcInfo(null);
        Tab51Activity info = Host.next(tab5, Tab51Activity.class);
        assertEquals("Info", text(info.getWindow().getDecorView(), R.id.textView_51_title));
        assertEquals("file:///android_asset/info.html", shadowOf((WebView) info.findViewById(R.id.WebView51)).getLastLoadedUrl());
        info.findViewById(R.id.button_51_revert).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void historyListsNewestFirstAndReopensAndDeletesRows() {
        Tab52Activity list = openHistory();
        ListAdapter adapter = list.getListView().getAdapter();
        // Four rows: row 0 holds no history entry. Then come M (Samedan), S (Pontresina) and T,
        // the reverse of the insertion order.
        assertEquals(4, adapter.getCount());
        View t = adapter.getView(3, null, null);
        assertEquals("Samedan, Bahnhof", text(adapter.getView(1, null, null), R.id.textView_52_1));
        assertEquals("Pontresina, Bahnhof", text(adapter.getView(2, null, null), R.id.textView_52_1));
        // The T row shows its time in Zurich: 08:30 UTC plus two hours of summer time gives 10:30.
        // Its second line reads "start - end".
        assertEquals("10:30", text(t, R.id.textView_52_1));
        assertEquals("Sils Maria, Post - Samedan, Bahnhof", text(t, R.id.textView_52_2));
        // Icons follow the type: globe for M, busstop for S and clock for T, compared by the
        // resource id Robolectric records.
        assertEquals(R.drawable.globe, shadowOf(((ImageView) adapter.getView(1, null, null).findViewById(R.id.imageView_52_1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.busstop, shadowOf(((ImageView) adapter.getView(2, null, null).findViewById(R.id.imageView_52_1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.clock, shadowOf(((ImageView) t.findViewById(R.id.imageView_52_1)).getDrawable()).getCreatedFromResId());

        // Reopening the T row searches connections at the stored time on today's Zurich date, not
        // on the stored day. So the header is today's dd.MM.yyyy plus " 10:30", and row 1 shows
        // 10:30.
        Host.click(list.getListView(), 3);
        Tab12Activity connections = Host.next(list, Tab12Activity.class);
        SimpleDateFormat today = new SimpleDateFormat("dd.MM.yyyy");
        today.setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));
        assertEquals(today.format(new Date()) + " 10:30", text(connections.getListView().getAdapter().getView(0, null, null), R.id.textView_hr2_3));
        assertEquals("10:30", text(connections.getListView().getAdapter().getView(1, null, null), R.id.textView_12_1));

        // The S row reopens the departures from Pontresina, Bahnhof: a header at row 0 and 11 rows
        // in all.
        Host.click(list.getListView(), 2);
        Tab32Activity departures = Host.next(list, Tab32Activity.class);
        assertEquals("From: Pontresina, Bahnhof", text(departures.getListView().getAdapter().getView(0, null, null), R.id.textView_hr_1));
        assertEquals(11, departures.getListView().getAdapter().getCount());

        // The looper is idled so the list lays out its children, since getChildAt(1) needs a
        // laid-out child to open the context menu on.
        ShadowLooper.idleMainLooper();
        assertTrue(list.getListView().showContextMenuForChild(list.getListView().getChildAt(1)));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
        assertEquals("Cancel", menu.getListView().getAdapter().getItem(1).toString());
        // Choosing Delete, the first item, on row 1 removes the Samedan M row from both the list
        // and the table. Three list rows and two table rows remain.
        shadowOf(menu).clickOnItem(0);
        assertEquals(3, list.getListView().getAdapter().getCount());
        assertEquals("Pontresina, Bahnhof", text(list.getListView().getAdapter().getView(1, null, null), R.id.textView_52_1));
        assertEquals(2, historyRows());
    }

    @Test
    public void editDeletesCheckedRowsOrAllRowsAndTheHistoryReloads() {
        Tab52Activity list = openHistory();
        list.funcEdit(null);
        Tab52EditActivity edit = Host.next(list, Tab52EditActivity.class);
        ListAdapter adapter = edit.getListView().getAdapter();
        // Row 0 of the edit list holds the Delete all button; the T row sits at 3, as in the
        // history list.
        assertEquals("10:30", text(adapter.getView(3, null, null), R.id.textView_52e_1));
        assertEquals("Delete all", ((Button) adapter.getView(0, null, null).findViewById(R.id.button_52e_1)).getText().toString());
        // Checking row 2 (Pontresina) and deleting the checked rows finishes the edit screen.
        // Host.result hands its outcome back to the list, which reloads with three rows and the T
        // row at 2.
        adapter.getView(2, null, null).findViewById(R.id.checkBox_52e_1).performClick();
        edit.func_deletechecked(null);
        assertTrue(edit.isFinishing());
        Host.result(list, edit);
        assertEquals(3, list.getListView().getAdapter().getCount());
        assertEquals("10:30", text(list.getListView().getAdapter().getView(2, null, null), R.id.textView_52_1));

        list.funcEdit(null);
        edit = Host.next(list, Tab52EditActivity.class);
        // Delete all empties the table, so the reloaded list keeps only its row 0.
        edit.func_deleteall(null);
        Host.result(list, edit);
        assertEquals(1, list.getListView().getAdapter().getCount());
        assertEquals(0, historyRows());
    }

    @Test
    public void rumantschSwitchesTheStringsAndLineNames() {
        tab5.findViewById(R.id.checkBox_5_rm).performClick();
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(tab5).getString("sIsRumantsch", ""));
        assertEquals("Istorgia", ((Button) tab5.findViewById(R.id.button_5_history)).getText().toString());
        Tab3Activity lines = Robolectric.setupActivity(Tab3Activity.class);
        assertEquals("Lingia 1", text(lines.getListView().getAdapter().getView(1, null, null), R.id.titletextview));
        assertEquals("Segl - San Murezzan", text(lines.getListView().getAdapter().getView(1, null, null), R.id.detailtextview));
        assertEquals("Da: ", text(Robolectric.setupActivity(Tab1Activity.class).getWindow().getDecorView(), R.id.titelView1_1));

        // A second click stores "false", and a freshly built lines list is English again.
        tab5.findViewById(R.id.checkBox_5_rm).performClick();
        assertEquals("false", PreferenceManager.getDefaultSharedPreferences(tab5).getString("sIsRumantsch", ""));
        lines = Robolectric.setupActivity(Tab3Activity.class);
        assertEquals("Line 1", text(lines.getListView().getAdapter().getView(1, null, null), R.id.titletextview));
    }

    @Test
    public void webPageTabLoadsTheNetworkPageAndReloads() {
        // Selecting index 1 starts Tab2Activity, which loads the network page straight away.
        app.getTabHost().setCurrentTab(1);
        Tab2Activity tab2 = (Tab2Activity) app.getLocalActivityManager().getActivity("Tab2");
        WebView web = tab2.findViewById(R.id.WebView01);
        assertEquals("http://timetable.example/mobile/network.html", shadowOf(web).getLastLoadedUrl());
        // Loading about:blank first changes the last loaded URL, so the check passes only if the
        // reload button loads the network page again.
        web.loadUrl("about:blank");
        tab2.findViewById(R.id.button_2_reload).performClick();
        assertEquals("http://timetable.example/mobile/network.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webPageTabOfflineShowsTheDataProblem() {
        // Offline is set before the web tab is first shown, so it shows the toast and loads no
        // page at all.
        Host.offline();
        app.getTabHost().setCurrentTab(1);
        Tab2Activity tab2 = (Tab2Activity) app.getLocalActivityManager().getActivity("Tab2");
        assertEquals("No data connection.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) tab2.findViewById(R.id.WebView01)).getLastLoadedUrl());
    }
}
