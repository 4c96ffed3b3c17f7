/*
 * Builds the tab with two buttons that open Tab51Activity and Tab52Activity and a checkbox that
 * toggles Rumantsch strings. funcSetTexts reads the labels and the checkbox state through
 * LocalStringReader. funcRumantsch writes the new choice to two stores and then calls funcSetTexts
 * again, so the labels switch at once.
 */
package ch.talmelor.Engadinbus;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.io.IOException;

/**
 * Tab 5: opens the info page and the history, and switches the app's strings to Rumantsch.
 */
public class Tab5Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout5);
        funcSetTexts();
    }

    private void funcSetTexts() {
        // Called from onCreate and again after each toggle, so the labels follow the stored
        // language.
        LocalStringReader lsr = new LocalStringReader(this);
        ((Button) findViewById(R.id.button_5_info)).setText(lsr.getLocalStringWithRm("txt_info"));
        ((Button) findViewById(R.id.button_5_history)).setText(lsr.getLocalStringWithRm("txt_histoty"));
        ((CheckBox) findViewById(R.id.checkBox_5_rm)).setChecked(lsr.funcIsRm());
    }

    public void funcInfo(View v) {
        startActivity(new Intent(getApplicationContext(), Tab51Activity.class));
    }

    public void funcHistory(View v) {
        startActivity(new Intent(getApplicationContext(), Tab52Activity.class));
    }

    /**
     * Stores sIsRumantsch ("true"/"false") in stammdaten, which LocalStringReader reads, and in
     * the default SharedPreferences, which Tab1Activity reads.
     */
    public void funcRumantsch(View v) {
        // The checkbox's new state becomes the string true or false, which is the form both stores
        // hold.
        String sValue = String.valueOf(((CheckBox) v).isChecked());
        HistoryDataBaseHelper mHDbHelper = new HistoryDataBaseHelper(this);
        try {
            // Makes sure the history database file exists before it is opened; an IOException
            // becomes an unchecked Error that propagates out of the click handler.
            mHDbHelper.createEmptyDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        SQLiteDatabase hdb = mHDbHelper.getWritableDatabase();
        // The value is passed as a bound parameter. The row keyed sIsRumantsch must already exist,
        // because an update on a missing key changes no row.
        hdb.execSQL("update stammdaten set sValue= ? where ukey= 'sIsRumantsch'", new Object[] { sValue });
        hdb.close();
        // commit writes synchronously and returns whether it succeeded; that result is not checked
        // here.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("sIsRumantsch", sValue).commit();
        funcSetTexts();
    }
}
