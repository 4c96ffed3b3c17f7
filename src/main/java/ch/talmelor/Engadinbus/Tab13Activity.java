/*
 * Shows the legs of one connection as a list under a header that names the from and to stops and
 * the query time. onCreate reads those strings and a serialized list of TimetableDetail from the
 * intent. It turns each detail into a bindData row, looking up stop names and a line icon in the
 * SQLite database, and hands the rows to MyAdapter. MyAdapter fills recycled row views from each
 * bindData, formatting the UTC timestamps with funcOnlyTime and decoding the base64 icon into a
 * bitmap. The label fields are filled in onCreate before the adapter is set, because getView reads
 * them for every row.
 */
package ch.talmelor.Engadinbus;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Tab13Activity extends ListActivity {
    private String AbfrageZeitString;
    private String FromStationString;
    private String ToStationString;
    private AlertDialog.Builder alertDialogBuilder;
    private LocalStringReader lsr;
    private ListView listView;
    private DataBaseHelper mDbHelper;
    private SQLiteDatabase db;
    private String lblDepTime;
    private String lblArrTime;
    private String lblTimeTableDeparture;
    private String lblDestination;
    private ProgressDialog dlg = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        alertDialogBuilder = new AlertDialog.Builder(this);
        lsr = new LocalStringReader(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated with no parent, so it gets its layout params from the ListView
        // when it is added as a header.
        View v = inflater.inflate(R.layout.headerresult3, null);

        Intent intent = getIntent();
        MasterDataReader mdr = new MasterDataReader(this);
        // Extra keys are "ch.talmelor." plus the app_name master string, so the sending activity must
        // build the same prefix or every extra below reads as null.
        String sPac = "ch.talmelor." + mdr.getMasterString("app_name");
        AbfrageZeitString = intent.getStringExtra(sPac + ".sDetailTime");
        FromStationString = intent.getStringExtra(sPac + ".sDetailFromStation");
        ToStationString = intent.getStringExtra(sPac + ".sDetailToStation");
        @SuppressWarnings("unchecked")
		ArrayList<TimetableDetail> td = (ArrayList<TimetableDetail>) intent.getSerializableExtra(sPac + ".oDetail");
        // These labels are stored in fields rather than locals because MyAdapter.getView reads
        // them for every row.
        lblArrTime = lsr.getLocalStringWithRm("txt_arrival");
        lblDepTime = lsr.getLocalStringWithRm("txt_departure");
        lblDestination = lsr.getLocalStringWithRm("txt_endbusstop");
        lblTimeTableDeparture = lsr.getLocalStringWithRm("txt_timetabledata");

        ViewHolderHeader holder_h = new ViewHolderHeader();

        holder_h.fromTextView = (TextView)v.findViewById(R.id.textView_hr3_1);
        holder_h.toTextView = (TextView)v.findViewById(R.id.textView_hr3_2);
        holder_h.timeTextView = (TextView)v.findViewById(R.id.textView_hr3_3);
        holder_h.titelText = (TextView)v.findViewById(R.id.textView_hr3_title);

        v.setTag(holder_h);

        holder_h.fromTextView.setText(FromStationString);
        holder_h.toTextView.setText(ToStationString);
        holder_h.timeTextView.setText(AbfrageZeitString);
        holder_h.titelText.setText(lsr.getLocalStringWithRm("txt_details"));
        this.listView = this.getListView();
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_INSET);
        listView.setDivider(null);
        // The header is added before setListAdapter, because older Android versions throw if
        // addHeaderView comes after the adapter. The ListView wraps the adapter, so MyAdapter
        // still sees its own positions starting at 0.
        listView.addHeaderView(v);

        setContentView(listView);


        List<bindData> data = new ArrayList<bindData>();
        for (int i=0; i<td.size(); i++){
            TimetableDetail dep = td.get(i);
            // Each row runs three separate queries: one for the icon and two for the stop names.
            // Each helper opens and closes its own connection.
            String lineBase64 = getLineBase64(dep.getLineNumber());

            // The route description is passed in the destination slot, so it appears under the
            // end-stop label in each row.
            data.add(new bindData(
                    dep.getDepartureCurrent(),
                    dep.getArrivalCurrent(),
                    getBusStopName(dep.getStopNumberUp()),
                    getBusStopName(dep.getStopNumberTo()),
                    dep.getRouteDescription(),
                    dep.getLineNumber(),
                    dep.getDepartureTarget(),
                    lineBase64));
        }
        MyAdapter adapter = new MyAdapter(this,
                R.layout.layout13, data);
        setListAdapter(adapter);
    }


    private String getLineBase64(String sLineNo) {
        // Fallback icon used when the line has no image in the database
        String sTemp = "iVBORw0KGgoAAAANSUhEUgAAADQAAAAiCAYAAAAQ9/ptAAAABGdBTUEAALGPC/xhBQAAAAlwSFlzAAAOwQAADsEBuJFr7QAAABl0RVh0U29mdHdhcmUAcGFpbnQubmV0IDQuMC4xMkMEa+wAAABbSURBVFhH3cgxAQAwDASh+Df9NYCB68DCbfsKs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs2v3AGG1pHXsprF2AAAAAElFTkSuQmCC";
        // mDbHelper and db are shared with getBusStopName, and each call overwrites them. The
        // connection is closed before returning, so the fields hold a closed database afterwards.
        mDbHelper = new DataBaseHelper(this);
        db = mDbHelper.getWritableDatabase();
        // The subquery maps the line number to its Icon id, and that id selects the image row.
        String sqlImage = "Select  base64 from image where ID in (Select Icon From line " +
                " where LineNo = ?);";
        Cursor cursorImage = db.rawQuery(sqlImage, new String[] { sLineNo });
        cursorImage.moveToFirst();
        // Only exactly one matching row replaces the fallback; zero or several rows keep it. On an
        // empty cursor moveToFirst returns false, but getString is never reached.
        if (cursorImage.getCount() == 1) {
            sTemp=cursorImage.getString(0);
        }
        cursorImage.close();
        mDbHelper.close(db);
        return sTemp;
    }

    /**
     * Yields the stop Name, or "" when the StopNo matches no row or more than one.
     */
    private String getBusStopName(String sStopNo) {
        String sTemp="";
        mDbHelper = new DataBaseHelper(this);
        db = mDbHelper.getWritableDatabase();
        String sqlStopName = "Select Name From Busstop Where StopNo = ?;";
        Cursor cursorA = db.rawQuery(sqlStopName, new String[] { sStopNo });
        cursorA.moveToFirst();
        if (cursorA.getCount() == 1) {
            sTemp=cursorA.getString(0);
        }
        cursorA.close();
        mDbHelper.close(db);
        return sTemp;
    }

    public void funcReturn(View v) {
        finish();
    }

    /**
     * Passes 0 as the resource to ArrayAdapter because getView always inflates layoutId itself, so
     * the base class never builds a view.
     */
    public class MyAdapter extends ArrayAdapter<bindData> {
        private LayoutInflater inflater;
        private int layoutId;

        public MyAdapter(Context context, int layoutId, List<bindData> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutId = layoutId;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a fresh row: inflate it and cache its child views in a
            // ViewHolder tag. A recycled row reuses that tag and skips the findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, parent, false);
                holder = new ViewHolder();
                holder.depTimeTextView = (TextView)convertView.findViewById(R.id.textView_13_4);
                holder.arrTimeTextView = (TextView)convertView.findViewById(R.id.textView_13_7);
                holder.depStationTextView = (TextView)convertView.findViewById(R.id.textView_13_5);
                holder.arrStationTextView = (TextView)convertView.findViewById(R.id.textView_13_8);
                holder.destinationStationTextView = (TextView)convertView.findViewById(R.id.textView_13_2);

                holder.labelDestinationTextView = (TextView)convertView.findViewById(R.id.textView_13_1);
                holder.labelArrTimeTextView  = (TextView)convertView.findViewById(R.id.textView_13_6);
                holder.labelDepTimeTextView = (TextView)convertView.findViewById(R.id.textView_13_3);
                holder.imageView = (ImageView)convertView.findViewById(R.id.imageView_13_1);
                holder.lblTimeTableDeparture = (TextView)convertView.findViewById(R.id.textView_13_lblTT);
                holder.ttdepTimeTextView = (TextView)convertView.findViewById(R.id.textView_13_txtTT);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            bindData data = getItem(position);
            holder.depTimeTextView.setText(funcOnlyTime(data.departtime));
            holder.arrTimeTextView.setText(funcOnlyTime(data.arrtime));
            holder.depStationTextView.setText(data.departstation);
            holder.arrStationTextView.setText(data.arrstation);
            holder.destinationStationTextView.setText(data.destination);

            holder.labelDestinationTextView.setText(lblDestination);
            holder.labelArrTimeTextView.setText(lblArrTime);
            holder.labelDepTimeTextView.setText(lblDepTime);

            // The bindData constructor sets imageResourceId to 0, so rows built in onCreate take
            // the base64 branch.
            if (data.imageResourceId == 0) {
                // An empty base64 string leaves the ImageView showing whatever bitmap the recycled
                // view last held.
                if (!data.base64.isEmpty()){
                    InputStream stream = new ByteArrayInputStream(
                            Base64.decode(data.base64, Base64.DEFAULT));
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    // Converts 30 dp to pixels. At density 2.0 that gives 60, so the icon is
                    // scaled to 60x60 px.
                    float scale = getResources().getDisplayMetrics().density;
                    int image_h = (int)(30 * scale);
                    int image_w = (int)(30 * scale) ;
                    bitmap = Bitmap.createScaledBitmap(bitmap, image_w, image_h, true);
                    holder.imageView.setImageBitmap(bitmap);
                }
            } else {
                holder.imageView.setImageResource(data.imageResourceId);
            }

            holder.lblTimeTableDeparture.setText(lblTimeTableDeparture);
            holder.ttdepTimeTextView.setText(funcOnlyTime(data.ttdeparttime));


            return convertView;
        }
    }

    private String funcOnlyTime(String sDateTime){
        // The input must match this pattern with a literal trailing Z, and it is read as UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        String s="";
        try {
            date = sdf.parse(sDateTime);
        } catch (ParseException e1) {
            // Unparseable text yields an empty string, so the row shows a blank time. A null input
            // is not a ParseException: SimpleDateFormat.parse throws NullPointerException for it.
            return s;
        }
        DateFormat df = new SimpleDateFormat("HH:mm", Locale.GERMANY);
        // The UTC stamp is shown in Zurich time, so 07:15Z displays as 08:15 in winter and 09:15
        // in summer.
        df.setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));
        s = df.format(date);
        return s;
    }

    /**
     * Caches the child views of one row so a recycled row does not search its layout again.
     */
    static class ViewHolder {
        TextView depTimeTextView;
        TextView arrTimeTextView;
        TextView depStationTextView;
        TextView arrStationTextView;
        TextView destinationStationTextView;
        TextView line;
        ImageView imageView;
        TextView labelDestinationTextView ;
        TextView labelArrTimeTextView ;
        TextView labelDepTimeTextView ;
        TextView lblTimeTableDeparture;
        TextView ttdepTimeTextView;
    }
    static class ViewHolderHeader {
        TextView fromTextView;
        TextView toTextView;
        TextView timeTextView;
        TextView titelText;
    }


    /**
     * Holds one row's display values. It is an inner class so funcGetIcon can reach the activity's
     * lsr.
     */
    class bindData {
        String departtime;
        String arrtime;
        String destination;
        String departstation;
        String arrstation;
        int imageResourceId;

        String ttdeparttime;

        String base64;

        public bindData(String departtime, String arrtime, String depstation,
                        String arrstation, String destination, String line, String ttdeparttime,
                        String base64) {
            this.departtime = departtime;
            this.arrtime = arrtime;
            this.destination = destination;
            departstation = depstation;
            this.arrstation = arrstation;
            this.imageResourceId = 0;
            this.ttdeparttime = ttdeparttime;

            this.base64 = base64;
        }

        private int funcGetIcon(String sLine){
            int resourceId;
            if (sLine == "Nachtbus"){
                resourceId = lsr.getResourceId("line_N", "drawable");
            } else if (sLine == "dr Bus vu Chur") {
                resourceId = lsr.getResourceId("line_E", "drawable");
            } else {
                // Strips the season and local-bus suffixes and maps the "Linie " prefix to a
                // drawable name, so "Linie 4 (Sommer)" becomes "line_4".
                String sTemp = sLine.replace(" (Ortsbus)","").replace(" (Sommer)", "");
                sTemp = sTemp.replace(" (Ortsbus)","");
                sTemp = sTemp.replace(" (Winter)", "");
                sTemp = sTemp.replace("Linie ", "line_");

                resourceId = lsr.getResourceId(sTemp, "drawable");
            }
            return resourceId;
        }
    }
}
