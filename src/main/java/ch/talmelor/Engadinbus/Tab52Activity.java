/*
 * Shows the saved search history as a list, newest first, by reading the history table through
 * HistoryDataBaseHelper into bindData2 rows that MyAdapter draws below a title header. Tapping a
 * row reads its PK from a hidden text view, and goNext reloads that row. For a trip row ("T") it
 * starts Tab12Activity; for any other type it starts Tab32Activity. Both get station names and a
 * request string as extras. A long press offers delete, which removes the row from the table and
 * from the adapter. Edits happen in Tab52EditActivity, started for a result, and an OK result
 * rebuilds the list; hdb and mHDbHelper are replaced on every setDatabase call.
 */
package ch.talmelor.Engadinbus;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Tab52Activity extends ListActivity {

    /**
     * Backing list handed to MyAdapter; ArrayAdapter works on this list itself, so adapter.remove
     * and adapter.clear change it too.
     */
    private List<bindData2> data1;
    private MyAdapter adapter;
    private SQLiteDatabase hdb;
    private HistoryDataBaseHelper mHDbHelper;
    /**
     * Progress dialog shown by goNext; null whenever no dialog is showing, and reset to null in
     * onStop.
     */
    private ProgressDialog dlg = null;
    private ListView listView;
    /**
     * Item ids for the long-press menu, matched in onContextItemSelected.
     */
    protected static final int CONTEXTMENU_DELETEITEM = 0;
    protected static final int CONTEXTMENU_CANCELITEM = 1;
    private AlertDialog.Builder alertDialogBuilder;
    private LocalStringReader lsr;
    /**
     * Request code for the edit screen; onActivityResult reloads the list only for this code.
     */
    private static final int SUBACTIVITYEDIT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        alertDialogBuilder = new AlertDialog.Builder(this);

        lsr = new LocalStringReader(this);


        // ListView erzeugen
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.header52, null);

        final ViewHolderHeader2 holder_h = new ViewHolderHeader2();
        holder_h.titelText = (TextView) v.findViewById(R.id.textView_h52_title);
        v.setTag(holder_h);

        holder_h.titelText.setText(lsr.getLocalStringWithRm("txt_histoty"));

        listView = getListView();
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setDivider(null);
        // Passing false for isSelectable keeps the title row from firing item clicks, but it still
        // takes list position 0 ahead of the data rows.
        listView.addHeaderView(v, null, false);

        setContentView(listView);

        data1 = new ArrayList<bindData2>();


        // Must run before the query below, because it is what assigns hdb.
        setDatabase();

        // Column order here matches the bindData2 constructor arguments: PK, timeStamp, end id,
        // end name, start id, start name, Typ. Descending PK puts the newest entry first.
        String sql = "select PK, timeStamp, EndStationIdVDV,EndStationName,StartStationIdVDV,StartStationName,Typ from history order by PK Desc;";
        Cursor cursor = hdb.rawQuery(sql, null);

        cursor.moveToFirst();

        // Driven by the row count, so an empty table leaves data1 empty and the list shows only
        // the header.
        for (int i = 0; i < cursor.getCount(); i++) {
            data1.add(new bindData2(cursor.getString(0).toString(),cursor.getString(1).toString(), cursor.getString(2).toString(), cursor.getString(3).toString(), cursor.getString(4).toString(), cursor.getString(5).toString(), cursor.getString(6).toString()));

            cursor.moveToNext();
        }
        cursor.close();

        // Adapter erzeugen und setzen
        adapter = new MyAdapter(this, R.layout.layout52, data1);
        setListAdapter(adapter);
        // Registers the list for long presses; the listener set further down then builds the menu
        // itself.
        registerForContextMenu(listView);


        // The clicked row's position is not used; the PK comes from the hidden id text view that
        // getView fills.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                TextView IdText = (TextView) v.findViewById(R.id.textView_52_id);
                goNext(IdText.getText().toString());
            }
        });

        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // position includes the header view
                String sTemp = adapter.getItem(adapterInfo.position-1).mainText;
                // The menu title is the row's main text, which is a time of day for trip rows and
                // the start station otherwise.
                menu.setHeaderTitle(sTemp);
                menu.add(0, CONTEXTMENU_DELETEITEM, 0, lsr.getLocalStringWithRm("txt_delete"));
                menu.add(0, CONTEXTMENU_CANCELITEM, 0,  lsr.getLocalStringWithRm("txt_cancel"));
            }
        });


    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the wait dialog from goNext once the started activity covers this screen, so it
        // is gone on return.
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        // Stays false for Cancel, so that choice is not reported as handled.
        boolean Result = false;
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
        switch (aItem.getItemId()) {
            case CONTEXTMENU_DELETEITEM:
                // List positions count the header, so the first data row at list position 1 maps
                // to adapter index 0.
                String removePk = adapter.getItem(menuInfo.position - 1).id;

                String sqlstr = "delete FROM history where PK=" + removePk;
                // The row is removed from the table first, then from the adapter so the list
                // redraws without it.
                hdb.execSQL(sqlstr);

                adapter.remove(data1.get(menuInfo.position - 1));
                Result = true;
                break;
            case CONTEXTMENU_CANCELITEM:

                break;
        }
        return Result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hdb != null) {
            this.mHDbHelper.close();
            this.hdb = null;
        }
    }

    /**
     * Calls createEmptyDataBase before opening the database for writing. An IOException becomes a
     * fatal Error, and an SQLException passes through unchanged. Each call closes mHDbHelper and
     * hdb and replaces them with new instances.
     */
    private void setDatabase() {

        if (mHDbHelper != null)
            mHDbHelper.close();
        mHDbHelper = new HistoryDataBaseHelper(this);

        try {
            mHDbHelper.createEmptyDataBase();

            hdb = mHDbHelper.getWritableDatabase();

        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    /**
     * Converts a stored "yyyyMMddTHHmmssZ" stamp to the Zurich display form "dd.MM.yyyy HH:mm".
     * The stamp is UTC. For example, a January stamp ending in T083000Z gives a result ending in
     * "09:30". Returns "" when the text does not parse.
     */
    private String funcCHDateTime (String sDateTime ) {

            SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd'T'HHmmss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String s = "";
            Date date;
            try {
                date = sdf.parse(sDateTime);
            } catch (ParseException e) {
                return s;
            }

        DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));
        s = df.format (date);
        return s;
    }



    /**
     * Parses a UTC stamp and returns the Zurich hour and minute joined by separater. With ":" it
     * gives "HH:mm" for list rows; with "" it gives "HHmm", which goNext splices into a request
     * stamp. A July stamp ending in T083000Z gives "10:30" or "1030", since summer Zurich is two
     * hours ahead. Returns "" if the text does not parse; being static, the edit screen reuses it.
     */
    static String funcOnlyTime (String sDateTime, String separater ) {

        SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd'T'HHmmss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String s = "";
        Date date;
        try {
            date = sdf.parse(sDateTime);
        } catch (ParseException e) {
            return s;
        }

        DateFormat df = new SimpleDateFormat("HH"+separater+"mm", Locale.GERMANY);
        df.setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));
        s = df.format(date);
        return s;
    }


    public void funcReturn(View v) {
        finish();
    }
    /**
     * Opens the edit screen for a result, so deletions made there trigger the reload in
     * onActivityResult.
     */
    public void funcEdit(View v) {
        Intent intent = new Intent(getApplicationContext(), Tab52EditActivity.class);
        startActivityForResult(intent, SUBACTIVITYEDIT);

    }

    /**
     * Row model built from one history record. Trip rows ("T", any case) show the time of day over
     * "start - end"; other rows show only the start station with empty sub text.
     */
    class bindData2 {
        String mainText;
       String subText;
       int imageResourceId;
        String id;

        public bindData2(String id, String timestamp,String endIdVdv, String endStation, String startIdVdv,   String startStation, String typ) {

            if (typ.equalsIgnoreCase("T")) {
                mainText = funcOnlyTime(timestamp,":");
                subText = startStation + " - " + endStation;
            } else {
                mainText = startStation;
                subText = "";
            }

            imageResourceId = funcGetIcon(typ);
            this.id=id;
        }


        /**
         * Case-insensitive mapping: "M" to the globe icon, "T" to the clock, and every other value
         * to the bus stop. Each id is looked up by name through lsr.
         */
        private int funcGetIcon(String sTyp) {

            if (sTyp.equalsIgnoreCase("M")) {
                return lsr.getResourceId("globe", "drawable");

            } else if (sTyp.equalsIgnoreCase("T")) {
                return lsr.getResourceId("clock", "drawable");

            } else {
                return lsr.getResourceId("busstop", "drawable");

            }

        }

    }

    /**
     * Inflates layoutId itself in getView, which is why 0 is passed to the super constructor
     * instead of a resource.
     */
    public class MyAdapter extends ArrayAdapter<bindData2> {

        private LayoutInflater inflater;
        private int layoutId;

        public MyAdapter(Context context, int textViewResourceId,
                         List<bindData2> objects) {
            super(context, 0, objects);

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            layoutId = textViewResourceId;
        }

        class ViewHolder2 {
            TextView mainText;
            TextView subText;
            ImageView imageView;
            TextView id;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder2 holder;

            // A null convertView means a fresh row: inflate it and cache its child views in a
            // holder tag. Recycled rows reuse that tag and skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, parent, false);

                holder = new ViewHolder2();

                holder.mainText = (TextView) convertView.findViewById(R.id.textView_52_1);
                holder.subText = (TextView) convertView.findViewById(R.id.textView_52_2);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_52_1);
                holder.id = (TextView) convertView.findViewById(R.id.textView_52_id);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            bindData2 data = getItem(position);

            holder.mainText
                    .setText(data.mainText);
            holder.subText
                    .setText(data.subText);
            holder.imageView
                    .setImageResource(data.imageResourceId);
            holder.id.setText(data.id);
            // The PK is kept in a view that is set to GONE, so it is not displayed but the click
            // handler can still read it.
            holder.id.setVisibility(View.GONE);


            return convertView;
        }
    }

    /**
     * Only titelText is filled in by this activity.
     */
    static class ViewHolderHeader2 {
        TextView titelText;
        TextView fromTextView;
        TextView depTextView;
    }
    /**
     * Loads one history row by PK and opens the matching timetable screen. For a trip it asks for
     * today's departures at the stored time of day; otherwise it asks for the departures at the
     * start stop. It needs a network connection and leaves a wait dialog open until onStop.
     */
    private void goNext(String id) {
        MasterDataReader mdr = new MasterDataReader(this);

        LocalStringReader lsr = new LocalStringReader(this);

        // Without a network connection it shows a toast and returns before any dialog or query.
        if (!mdr.isConnectNetwork()) {
            Toast.makeText(this, lsr.getLocalStringWithRm("msg_dataproblem"), Toast.LENGTH_SHORT).show();
            return;

        }


        // Warte Bildschirm anzeigen (Dialog)
        dlg = ProgressDialog.show(this, "", lsr.getLocalStringWithRm("msg_wait"), true);

        // Reopens the helper and database, replacing the ones opened in onCreate.
        setDatabase();

        String sql = "select PK, timeStamp, EndStationIdVDV,EndStationName,StartStationIdVDV,StartStationName,Typ from history Where PK =" + id + " order by PK Desc;";
        Cursor cursor = hdb.rawQuery(sql, null);


        cursor.moveToFirst();

        // Reads by column index in the select order: 6 Typ, 4 and 5 start, 2 and 3 end, 1
        // timestamp.
        String typ = cursor.getString(6).toString();
        String fromIdVdv = cursor.getString(4).toString();
        String fromStation =  cursor.getString(5).toString();
        String toIdVdv =  cursor.getString(2).toString();
        String toStation =   cursor.getString(3).toString();
        String timestamp =  cursor.getString(1).toString();
        cursor.close();

        if (typ.equalsIgnoreCase("T")) {
            Time time = new Time("Europe/Zurich");
            time.setToNow();

            // Builds today's Zurich date as "yyyyMMddT"; Time.month is zero-based, hence the +1.
            String dateS = String.format("%04d", time.year) +String.format("%02d", time.month + 1)+String.format("%02d", time.monthDay)+ "T";
            // Appends the stored Zurich hour and minute plus "00Z". For example, dateS plus "1030"
            // gives "...T103000Z", still in Zurich local time despite the Z.
            String sTime = dateS + (funcOnlyTime(timestamp,"") +"00Z");
            // Converts that Zurich stamp to UTC; in summer "...T103000Z" becomes "...T083000Z".
            sTime=GetTimeStringForRequest(sTime);


            String abfrage = "http://transit.example/interface/api/v1/mobile/traveltimetable/";

            // Path segments in order: the master "abfrage_text1" value, the start stop id, the end
            // stop id, then the UTC time stamp.
            abfrage=abfrage + mdr.getMasterString("abfrage_text1") + "/";
            abfrage=abfrage + fromIdVdv + "/";
            abfrage=abfrage + toIdVdv + "/";
            abfrage=abfrage + sTime;
            // Extra keys are prefixed with "ch.talmelor." plus app_name, and the receiving activities
            // must read the same keys.
            String sPac = "ch.talmelor." + mdr.getMasterString("app_name");

            Intent intent = new Intent(getApplicationContext(), Tab12Activity.class);
            intent.putExtra(sPac + ".sWebAbfrageFromStation", fromStation);
            intent.putExtra(sPac + ".sWebAbfrageToStation", toStation);
            // Converts the UTC request stamp back to "dd.MM.yyyy HH:mm" Zurich time for display on
            // the next screen.
            intent.putExtra(sPac + ".sWebAbfrageTime", funcCHDateTime(sTime));
            intent.putExtra(sPac + ".sWebAbfrage", abfrage);
            startActivity(intent);

        } else {
            // Non-trip rows only need the start stop, so the request ends with its id.
            String sPac = "ch.talmelor." + mdr.getMasterString("app_name");

            String abfrage = "http://transit.example/interface/api/v1/mobile/stoptimetable/";
            abfrage=abfrage + fromIdVdv;

            Intent intent = new Intent(this, Tab32Activity.class);
            // Tab32Activity reads keys with a "2" suffix, different from the trip keys above.
            intent.putExtra(sPac + ".sWebAbfrageFromStation2", fromStation);
            intent.putExtra(sPac + ".sWebAbfrage2", abfrage);
            startActivity(intent);
        }


    }

    /**
     * Parses the text as Zurich local time, ignoring the trailing "Z" that goNext appends, and
     * reformats it as UTC with a literal Z. For example, a summer "...T103000Z" gives
     * "...T083000Z". Returns "" if the text does not parse.
     */
    private String GetTimeStringForRequest(String sDateTime) {


        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));
        String s = "";
        Date date;
        try {
            date = sdf.parse(sDateTime);
        } catch (ParseException e) {
            return s;
        }

        DateFormat  df = new SimpleDateFormat( "yyyyMMdd'T'HHmmss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        s = df.format (date);
        return  s;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SUBACTIVITYEDIT && resultCode == RESULT_OK) {
            // Clearing the adapter also empties the old data1 list before a new list replaces it.
            adapter.clear();
            data1 = new ArrayList<bindData2>();
            // Reopens the database so the reload sees the rows the edit screen deleted.
            setDatabase();

            String sql = "select PK, timeStamp, EndStationIdVDV,EndStationName,StartStationIdVDV,StartStationName,Typ from history order by PK Desc;";
            Cursor cursor = hdb.rawQuery(sql, null);

            cursor.moveToFirst();


            for (int i = 0; i < cursor.getCount(); i++) {
                data1.add(new bindData2(cursor.getString(0).toString(),cursor.getString(1).toString(), cursor.getString(2).toString(), cursor.getString(3).toString(), cursor.getString(4).toString(), cursor.getString(5).toString(), cursor.getString(6).toString()));


                cursor.moveToNext();
            }
            cursor.close();

            // Adapter erzeugen und setzen
            adapter = new MyAdapter(this, R.layout.layout52, data1);
            setListAdapter(adapter);
            registerForContextMenu(listView);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    TextView IdText = (TextView) v.findViewById(R.id.textView_52_id);
                    goNext(IdText.getText().toString());
                }
            });

            listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                    AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    String sTemp = adapter.getItem(adapterInfo.position-1).mainText;
                    menu.setHeaderTitle(sTemp);
                    menu.add(0, CONTEXTMENU_DELETEITEM, 0, "Delete");
                    menu.add(0, CONTEXTMENU_CANCELITEM, 0, "Cancel");
                }
            });


        }
    }



}
