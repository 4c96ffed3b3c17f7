/*
 * Robolectric tests of the data loaded when the app starts: filling bus.db from the service,
 * showing update and message notices as dialogs, and the XML parsing behind them. dialogMessages
 * collects the texts of every dialog shown so far, and the notice tests compare them in order. The
 * last two tests call the parsing and doInBackground of DownloadDataTask directly, with a null
 * first argument.
 */
package ch.talmelor.Engadinbus;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Tab1UpdateTest {
    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /**
     * Casts every shown dialog to AlertDialog; a dialog of another type would throw
     * ClassCastException here.
     */
    private static List<String> dialogMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            messages.add(Shadows.shadowOf((AlertDialog) d).getMessage().toString());
        }
        return messages;
    }

    @Test
    public void openingTab1FillsBusDbFromTheServiceOnce() {
        BusAppActivity app = Robolectric.setupActivity(BusAppActivity.class);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bus.db.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // After the first start, bus.db holds what the service sent: 4 lines, 10 stops and 14
        // images.
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "Line"));
        assertEquals(10, DatabaseUtils.queryNumEntries(db, "BusStop"));
        assertEquals(14, DatabaseUtils.queryNumEntries(db, "Image"));
        Cursor c = db.rawQuery("select L1, L2, L3, L4, StopCount from BusStop where StopNo = 101", null);
        c.moveToFirst();
        assertEquals("1,1,1,0,3", c.getInt(0) + "," + c.getInt(1) + "," + c.getInt(2) + "," + c.getInt(3) + "," + c.getInt(4));
        c.close();
        c = db.rawQuery("select ID, Version, LastUpdate from DBMaster", null);
        c.moveToFirst();
        // DBMaster records the calendar ID, the version and the last-change time of the data that
        // was loaded.
        assertEquals("2026-1 3 2026-12-01T00:00:00Z", c.getString(0) + " " + c.getInt(1) + " " + c.getString(2));
        c.close();
        // With the Line rows deleted, the second start shows whether bus.db is filled again; the
        // count stays 0, so it is filled only once.
        db.execSQL("delete from Line");
        db.close();

        Robolectric.setupActivity(BusAppActivity.class);
        db = SQLiteDatabase.openDatabase(app.getDatabasePath("bus.db.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Line"));
        db.close();
    }

    @Test
    public void noticesShowTheUpdateAndOnlyTheCurrentMessageForThisApp() {
        Robolectric.setupActivity(BusAppActivity.class);
        // Only the app update notice and the one current message for this app are shown, in that
        // order.
        assertEquals(List.of("A new version of the app is available.", "Roadworks in Silvaplana: the Post stop has moved."),
                dialogMessages());
    }

    @Test
    @Config(qualifiers = "de")
    public void noticesAreInThePhonesLanguage() {
        Robolectric.setupActivity(BusAppActivity.class);
        assertEquals(List.of("Eine neue Version der App ist erhältlich.", "Baustelle in Silvaplana: die Haltestelle Post ist verschoben."),
                dialogMessages());
    }

    @Test
    public void calendarVersionGivesOneEntryPerRegion() {
        String xml = "<CalendarVersions><CalendarVersion ID=\"6\" LastChange=\"2026-01-01T00:00:00Z\"><ID>x</ID>"
                + "<Region><ID>eb</ID></Region></CalendarVersion><CalendarVersion ID=\"7\" LastChange=\"2026-01-02T03:04:05Z\">"
                + "<Region><ID>ob</ID></Region><Region><ID>ch</ID></Region></CalendarVersion></CalendarVersions>";
        ArrayList<DBData> list = new DownloadDataTask(null, 101)
                .getArrayCalenderVersion(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // One entry per Region: the first CalendarVersion has one region and the second has two,
        // which gives 3.
        assertEquals(3, list.size());
        assertEquals("eb", list.get(0).getRegionID());
        assertEquals("ob", list.get(1).getRegionID());
        // Regions of the same CalendarVersion share its ID attribute and LastChange, so ob and ch
        // both carry 7.
        assertEquals("7 2026-01-02T03:04:05Z", list.get(1).getCalenderID() + " " + list.get(1).getDateLastChange());
        assertEquals("ch 7 2026-01-02T03:04:05Z", list.get(2).getRegionID() + " " + list.get(2).getCalenderID() + " " + list.get(2).getDateLastChange());
    }

    @Test
    public void messagesAndAppUpdatesBothBecomeNotes() throws Exception {
        // doInBackground is called synchronously on the test thread, so each list comes back
        // directly.
        ArrayList<?> updates = new DownloadDataTask(null, 99).doInBackground(new URL("http://downloads.example/transit/mobile/appversioncontroll.xml"));
        ArrayList<?> messages = new DownloadDataTask(null, 99).doInBackground(new URL("http://downloads.example/transit/mobile/sbcmessage.xml"));
        assertEquals(1, updates.size());
        assertEquals("3.1.0", ((Note) updates.get(0)).getAndroidVersion());
        // All three messages are returned here, while the start test shows only one of them.
        assertEquals(3, messages.size());
        assertEquals("0", ((Note) messages.get(2)).getEngadinbus());
        // getNoteString takes an index; index 6 selects one language's text of the second message.
        assertEquals("Urari d'enviern 2020.", ((Note) messages.get(1)).getNoteString(6));
    }
}
