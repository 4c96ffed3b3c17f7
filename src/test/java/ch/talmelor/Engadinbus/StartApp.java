/*
 * Runs the app's real start under Robolectric and prints what a user would see instead of
 * asserting anything. After Host.prepare it launches BusAppActivity, then prints the tab titles,
 * Tab 1's labels, the messages of any alert dialogs and the row counts of bus.db. Finally it draws
 * the window into a PNG file. Native graphics mode is needed so that real pixels are drawn into
 * the bitmap.
 */
package ch.talmelor.Engadinbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user would (README): launches BusAppActivity with its real tabs, prints what
 * the screen shows and writes target/start-screen.png. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // CloseGuard reports resources that are released without close; turning it off keeps those
        // reports out of the printed output.
        CloseGuard.setEnabled(false);
        Host.prepare();
        BusAppActivity app = Robolectric.setupActivity(BusAppActivity.class);
        TabWidget tabs = app.getTabHost().getTabWidget();
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append(']');
        }
        System.out.println(titles);
        Tab1Activity tab1 = (Tab1Activity) app.getLocalActivityManager().getActivity("Tab1");
        for (int id : new int[] { R.id.titelView1_1, R.id.txtView1_busstopFrom, R.id.titelView1_2, R.id.txtView1_busstopTo }) {
            System.out.println("Tab 1: " + ((TextView) tab1.findViewById(id)).getText());
        }
        // Only AlertDialogs have a message to print; other dialogs are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) {
                System.out.println("Dialog: " + shadowOf((AlertDialog) d).getMessage());
            }
        }
        // Opened read-only, so printing the counts never changes the copied database.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bus.db.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        System.out.println("bus.db: " + DatabaseUtils.queryNumEntries(db, "Line") + " lines, "
                + DatabaseUtils.queryNumEntries(db, "BusStop") + " stops");
        db.close();
        View screen = app.getWindow().getDecorView();
        // setupActivity has already laid out the decor view, so its width and height are not zero;
        // a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path resolved against the working directory; the target folder must already
        // exist, or the stream fails to open.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The PNG encoder is lossless and ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
