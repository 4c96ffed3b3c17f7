/*
 * Main screen: prepares the databases, resets the stored station choice and builds five tabs.
 * onCreate first tells DataBaseHelper whether to force a new database, depending on whether one
 * already exists. It then opens the history database, whose stammdaten table holds key/value
 * master data, clears the four station keys there and loads the tab titles through
 * LocalStringReader. The history handle stays open for the activity's lifetime and is released in
 * onDestroy.
 */
package ch.talmelor.Engadinbus;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import java.io.IOException;

/**
 * BusAppActivity hosts the tabs of the app
 */

public class BusAppActivity extends TabActivity implements View.OnClickListener,
		TabHost.OnTabChangeListener {

	private SQLiteDatabase adb;
	private AssetDataBaseHelper mADbHelper;
	private DataBaseHelper mDbHelper;
	private HistoryDataBaseHelper mHDbHelper;
	private ProgressDialog dlg = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDbHelper = new DataBaseHelper(this);

		// If a database already exists, keep it (false); if none exists yet, force a new one
		// (true).
		if (mDbHelper.checkDataBaseExists() == true) {
			mDbHelper.forceNewDb(false);
		} else {
			mDbHelper.forceNewDb(true);
		}

		// The handle is closed at once; no other code in this activity queries db.
		db = mDbHelper.getWritableDatabase();

		db.close();
		// setDatabase must run before funcSetMasterdata, because that method queries hdb.
		setDatabase();
		// Clear the stored start and destination VDV ids and names, so each launch begins with no
		// station chosen.
		funcSetMasterdata("sFromVDV", "");
		funcSetMasterdata("sFromStation", "");
		funcSetMasterdata("sToVDV", "");
		funcSetMasterdata("sToStation", "");

		// lsr is needed by initTabs and is closed at the end of it.
		lsr = new LocalStringReader(this);

		setContentView(R.layout.main);

		tabHost = getTabHost();

		initTabs();

		tabHost.setOnTabChangedListener(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (db != null) {
			mDbHelper.close(db);
			db = null;
		}
		// Each handle is closed through its own helper and then set to null, so it is not closed a
		// second time.
		if (hdb != null) {
			mHDbHelper.close();
			hdb = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
		// On a Back key press, finish this activity directly and consume the event; key releases
		// and all other keys go to the default dispatch.
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

			finish();

			return true;
		}

		return super.dispatchKeyEvent(keyEvent);
	}

	/**
	 * Upsert of one master-data pair in stammdaten, keyed by ukey: if no row has that key it
	 * inserts (key, value), otherwise it updates the value. Bind arguments follow the placeholder
	 * order, so they are (key, value) for the insert but (value, key) for the update. Example: the
	 * first call with sFromVDV and an empty value inserts a row, and later calls update that row.
	 */
	public void funcSetMasterdata(String sField, String sValue) {
		String sqlstr;
		Object[] bindArgs;
		sqlstr = "select sValue from stammdaten where ukey= ?;";
		Cursor cursor = hdb.rawQuery(sqlstr, new String[] { String.valueOf(sField) });
		if (cursor.getCount() == 0) {
			sqlstr = "insert into stammdaten(ukey,sValue) values(?,?)";
			bindArgs = new Object[] { sField, sValue };
		} else {

			sqlstr = "update stammdaten set sValue= ?  where ukey= ?";
			bindArgs = new Object[] { sValue, sField };
		}
		if (hdb != null)
			hdb.execSQL(sqlstr, bindArgs);
		cursor.close();

	}

	/** Class LocalStringReader to access translation of every string in the app */
	LocalStringReader lsr;
	private SQLiteDatabase db;
	private SQLiteDatabase hdb;
	/** Class TabHost to get access to all tabs */
	private TabHost tabHost;

	protected void initTabs() {
		String sTemp;
		Resources res = getResources(); // Resource object to get Drawables

		// Tab 1
		Intent intent = new Intent().setClass(this, Tab1Activity.class);
		// Tab titles are read from LocalStringReader by key; the icons come from drawables.
		sTemp = lsr.getLocalStringWithRm("tab1_titel");
		TabHost.TabSpec spec = tabHost.newTabSpec("Tab1")
				.setIndicator(sTemp, res.getDrawable(R.drawable.ic_tab_clock))
				.setContent(intent);
		tabHost.addTab(spec);

		// Tab 2
		intent = new Intent().setClass(this, Tab2Activity.class);
		sTemp = lsr.getLocalStringWithRm("tab2_titel");
		spec = tabHost
				.newTabSpec("Tab2")
				.setIndicator(sTemp, res.getDrawable(R.drawable.ic_tab_squigle))
				.setContent(intent);
		tabHost.addTab(spec);

		// Tab 3
		intent = new Intent().setClass(this, Tab3Activity.class);
		sTemp = lsr.getLocalStringWithRm("tab3_titel");
		spec = tabHost.newTabSpec("Tab3")
				.setIndicator(sTemp, res.getDrawable(R.drawable.ic_tab_busstop))
				.setContent(intent);
		tabHost.addTab(spec);

		// Tab 4
		intent = new Intent().setClass(this, Tab4Activity.class);
		sTemp = lsr.getLocalStringWithRm("tab4_titel");
		spec = tabHost.newTabSpec("Tab4")
				.setIndicator(sTemp, res.getDrawable(R.drawable.ic_tab_globe))
				.setContent(intent);
		tabHost.addTab(spec);

		// Tab 5
		intent = new Intent().setClass(this, Tab5Activity.class);
		sTemp = lsr.getLocalStringWithRm("tab5_titel");
		spec = tabHost.newTabSpec("Tab5")
				.setIndicator(sTemp, res.getDrawable(R.drawable.ic_tab_more))
				.setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0); // Set Tab 1 as initial shown Tab

		// close all Resources
		try {
			// lsr is closed here, so it must not be used after initTabs; a failed close is only
			// logged.
			lsr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onTabChanged(String tabID) {

	}

	public void onClick(View v) {
		Toast.makeText(this, "aaa", Toast.LENGTH_SHORT).show();
	}

	/** setDatabase-method to open the history database, which also holds the master data */
	private void setDatabase() {
		// createEmptyDataBase runs before the first writable open. An IOException becomes an
		// Error, and an SQLException is rethrown unchanged.
		mHDbHelper = new HistoryDataBaseHelper(this);
		hdb = null;
		try {
			mHDbHelper.createEmptyDataBase();

			// open the database
			hdb = mHDbHelper.getWritableDatabase();

		} catch (IOException e) {
			throw new Error("Unable to create database");
		} catch (SQLException sqle) {
			throw sqle;
		}
	}
}
