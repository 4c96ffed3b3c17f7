/*
 * Static helpers that play the device's and the installer's part around Robolectric tests. prepare
 * must run before an activity starts: it syncs SystemClock, sets the package signature from
 * debug.keystore and starts a TimetableServer once per JVM. next and result work as a pair: next
 * records the request code of the activity it launches and result reuses it, so the two must
 * alternate. The remaining helpers read views, list rows and the history table.
 */
package ch.talmelor.Engadinbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import timetable.TimetableServer;

/**
 * The device's and the installer's part for tests and the start example: the clock, the signing
 * certificate, the network, and the web service stand-in.
 */
public final class Host {
    /**
     * Static, so one server serves every test in the JVM; prepare starts it only while this is
     * null.
     */
    private static TimetableServer server;
    /**
     * Request code of the last activity started through next, read by result. Because this state
     * is shared, calls to next and result must not interleave.
     */
    private static int requestCode;

    private Host() {
    }

    /** Sets the device clock to now, installs the debug certificate and starts the stand-in server. */
    public static void prepare() throws Exception {
        // Aligns Robolectric's SystemClock with wall-clock time, so code that reads either clock
        // sees the same current time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("debug.keystore")) {
            ks.load(in, "android".toCharArray());
        }
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Replaces the package's signatures with the debug certificate, so code that reads the
        // app's signature finds one as an installed debug build would.
        pi.signatures = new Signature[] { new Signature(ks.getCertificate("androiddebugkey").getEncoded()) };
        if (server == null) {
            server = TimetableServer.start();
        }
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what ConnectivityManager reports when there is no connection;
        // Tab 1 then shows "No data connection."
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Starts the activity that the app asked for next, as the device would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Runs pending main-thread work first, so a start posted to the looper has happened before
        // the queue is read.
        ShadowLooper.idleMainLooper();
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The failure message shows the intent that was actually started, or null, so a wrong or
        // missing start is easy to see.
        if (started == null || !started.intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + (started == null ? null : started.intent));
        }
        // Also pops the same intent from the plain started-activity queue, which is kept
        // separately, so a later next does not find it again.
        shadowOf(from).getNextStartedActivity();
        requestCode = started.requestCode;
        // setup takes the activity through create, start, resume and visible, so its lists are
        // filled when it is returned.
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    /** Hands the result of a finished activity back to the one that started it. */
    public static void result(Activity caller, Activity finished) {
        // Passes on the finished activity's result code and data. An activity finished without
        // setResult reports RESULT_CANCELED, which one test checks.
        shadowOf(caller).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of a view in a list row (position counts the header). */
    public static String row(ListAdapter adapter, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so nothing from another position
        // is reused.
        return text(adapter.getView(position, null, null), id);
    }

    /** The given columns of the newest history row, joined by spaces. */
    public static String lastHistory(Context context, String columns) {
        SQLiteDatabase hdb = new HistoryDataBaseHelper(context).getReadableDatabase();
        // columns is spliced into the SQL as given, e.g. "StartStationIdVDV, EndStationName, Typ";
        // sorting by PK descending puts the newest row first.
        Cursor c = hdb.rawQuery("select " + columns + " from history order by PK desc", null);
        // With an empty history, moveToFirst returns false and the getString below throws, so a
        // search must have been recorded before this is called.
        c.moveToFirst();
        StringBuilder sb = new StringBuilder(c.getString(0));
        for (int i = 1; i < c.getColumnCount(); i++) {
            sb.append(' ').append(c.getString(i));
        }
        c.close();
        hdb.close();
        return sb.toString();
    }

    /** Taps a row of a list (position counts the header), as a finger would. */
    public static void click(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // performItemClick calls the list's OnItemClickListener with the row, the position and the
        // id, which is the same call a real tap ends in.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }
}
