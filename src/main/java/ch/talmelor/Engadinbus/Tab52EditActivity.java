/*
 * Lets the user delete rows from the history table, either all at once or only the ticked ones,
 * from a list that shows them newest first with a checkbox on each. arrayPk and arrayIsChecked are
 * sized from a count query and indexed by adapter position. arrayPk[i] holds the PK of row i, and
 * arrayIsChecked[i] is 1 while its box is ticked. Both delete buttons set RESULT_OK and finish,
 * which makes Tab52Activity reload its list.
 */
package ch.talmelor.Engadinbus;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Tab52EditActivity extends ListActivity {

    private List<bindData2> data;
    private MyAdapter adapter;
    private SQLiteDatabase hdb;
    private HistoryDataBaseHelper mHDbHelper;
    private ListView listView;
    /**
     * PKs in the same newest-first order as data, so index i names the record shown at adapter
     * position i.
     */
    private String[] arrayPk ;
    /**
     * Check flags per adapter position: 1 ticked, 0 not; the array starts all zero.
     */
    private int[] arrayIsChecked;

    private AlertDialog.Builder alertDialogBuilder;

    private LocalStringReader lsr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        alertDialogBuilder = new AlertDialog.Builder(this);
        lsr = new LocalStringReader(this);


        // ListView erzeugen
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.header52e, null);

        final ViewHolderHeader2 holder_h = new ViewHolderHeader2();
        holder_h.titelText = (TextView) v.findViewById(R.id.textView_h52e_title);
        holder_h.btnDeleteAll = (Button) v.findViewById(R.id.button_52e_1);
        holder_h.btnDeleteChecked = (Button) v.findViewById(R.id.button_52e_2);

        v.setTag(holder_h);

        holder_h.titelText.setText(lsr.getLocalStringWithRm("txt_histoty"));
        holder_h.btnDeleteAll.setText(lsr.getLocalStringWithRm("btn_deleteall"));
        holder_h.btnDeleteChecked.setText(lsr.getLocalStringWithRm("btn_deletechecked"));

        listView = getListView();
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setDivider(null);
        listView.addHeaderView(v);

        setContentView(listView);

        data = new ArrayList<bindData2>();


        setDatabase();

        // The count sizes both arrays before the rows are read, so they have one slot per history
        // row.
        String sql = "select Count(PK) from history;";
        Cursor cursor = hdb.rawQuery(sql, null);
        cursor.moveToFirst();

        arrayPk = new String[Integer.parseInt(cursor.getString(0).toString())];
        arrayIsChecked=new int[Integer.parseInt(cursor.getString(0).toString())];
        cursor.close();


        sql = "select PK, timeStamp, EndStationIdVDV,EndStationName,StartStationIdVDV,StartStationName,Typ from history order by PK Desc;";
        cursor = hdb.rawQuery(sql, null);

        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {
            // Filled in the same loop and order as data, keeping PK and row index aligned.
            arrayPk[i]=cursor.getString(0).toString();

            data.add(new bindData2(cursor.getString(0).toString(),cursor.getString(1).toString(), cursor.getString(2).toString(), cursor.getString(3).toString(), cursor.getString(4).toString(), cursor.getString(5).toString(), cursor.getString(6).toString()));

            cursor.moveToNext();
        }
        cursor.close();

        // Adapter erzeugen und setzen
        adapter = new MyAdapter(this, R.layout.layout52edit, data);
        setListAdapter(adapter);

        listView.setItemsCanFocus(false);
        // Multiple-choice mode on the list; the actual ticks are tracked in arrayIsChecked by the
        // checkbox listeners.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);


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
     * Closes any previous helper and opens a fresh writable database. An IOException from
     * createEmptyDataBase becomes a fatal Error.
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
     * Shows the stored UTC timestamp as Zurich time of day, like the history list does.
     */
    private String funcOnlyTime (String sDateTime) {

        return Tab52Activity.funcOnlyTime(sDateTime, ":");
    }


    public void funcReturn(View v) {
        finish();
    }



    /**
     * Row model with the same display rules as the history list: trip rows show time and route,
     * and other rows show the start station.
     */
    class bindData2 {
        String id;
        String mainText;
        String subText;
        int imageResourceId;
        boolean checked;

        public bindData2(String id, String timestamp,String endIdVdv, String endStation, String startIdVdv,   String startStation, String typ) {

            if (typ.equalsIgnoreCase("T")) {
                mainText = funcOnlyTime(timestamp);
                subText = startStation + " - " + endStation;
            } else {
                mainText = startStation;
                subText = "";
            }

            imageResourceId = funcGetIcon(typ);
            this.id=id;
        }





        /**
         * "M" maps to the globe icon, "T" to the clock, and any other type to the bus stop,
         * ignoring case.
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

    public class MyAdapter extends ArrayAdapter<bindData2> {

        private LayoutInflater inflater;
        private int layoutId;

        public MyAdapter(Context context, int textViewResourceId,
                         List<bindData2> objects) {
            // getView inflates layoutId itself, so no resource is given to the super constructor.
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
            CheckBox check;

        }



        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder2 holder;

            if (convertView == null) {
                convertView = inflater.inflate(layoutId, parent, false);

                holder = new ViewHolder2();

                holder.mainText = (TextView) convertView.findViewById(R.id.textView_52e_1);
                holder.subText = (TextView) convertView.findViewById(R.id.textView_52e_2);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_52e_1);
                holder.id = (TextView) convertView.findViewById(R.id.textView_52e_id);
                holder.check = (CheckBox) convertView.findViewById(R.id.checkBox_52e_1);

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
            // recycled rows must show the remembered check state
            holder.check.setChecked(arrayIsChecked[position] == 1);
            holder.id.setVisibility(View.GONE);

            // Set again on every bind so the listener writes to the position this view shows now,
            // not the one it showed before being recycled.
            holder.check.setOnClickListener(new View.OnClickListener(){
                public void onClick (View v){
                CheckBox checkBox= (CheckBox) v;
                if (checkBox.isChecked()){
                    arrayIsChecked[position]=1;
                }else
                {
                    arrayIsChecked[position]=0;
                }
                }
            });

            return convertView;
        }
    }

    static class ViewHolderHeader2 {
        TextView titelText;
        TextView fromTextView;
        TextView depTextView;
        Button btnDeleteAll;
        Button btnDeleteChecked;
    }



    /**
     * Deletes every history row, then returns RESULT_OK with an empty intent so the history list
     * reloads.
     */
    public void func_deleteall(View v) {


        setDatabase();
        String sql = "delete from history";
        hdb.execSQL(sql);
            Intent intent =
                    new Intent();

            setResult(RESULT_OK, intent);
            finish();


    }
    /**
     * Collects the PKs of ticked rows into a comma list. For example, with index 0 (PK 12) and
     * index 2 (PK 9) ticked, sb becomes "12,9," and the SQL ends "in(12,9)".
     */
    public void func_deletechecked(View v) {

        setDatabase();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < data.size(); i++) {
            if (arrayIsChecked[i]==1) {
                sb.append(arrayPk[i]+",");
            }
        }

        String sPkList="";
        // Drops the trailing comma; when nothing is ticked sb stays empty and no delete runs.
        if (sb.length()>1) {
            sPkList=sb.toString().substring(0, sb.length() - 1);
        }
        if (sPkList.length()>0) {
            String sql = "delete from history where PK in(" + sPkList + ")";
            hdb.execSQL(sql);
        }

            // Returns RESULT_OK even when nothing was deleted, so the history list reloads either
            // way.
            Intent intent =
                    new Intent();

            setResult(RESULT_OK, intent);
            finish();

    }



}
