/*
 * Map overlay of bus stop markers that reacts to a tap on a stop's balloon. Items live in
 * m_overlays and reach the base overlay through size and createItem, with populate run after each
 * add. When the network is up, a balloon tap logs the stop to the history database and opens
 * Tab32Activity with that stop's timetable request. Each item's snippet is used as the stop's VDV
 * id and its title as the stop name.
 */
package ch.talmelor.Engadinbus;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.widget.Toast;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The CustomItemizedOverlay handles all tap events on the items
 * @param <Item>
 */
public class CustomItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<CustomOverlayItem> {

    private ArrayList<CustomOverlayItem> m_overlays = new ArrayList<CustomOverlayItem>();

    private DataBaseHelper mDbHelper;
    private HistoryDataBaseHelper mHDbHelper;
    private SQLiteDatabase db;
    private SQLiteDatabase hdb;
    private Context c;

    public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(boundCenter(defaultMarker), mapView);
        c = mapView.getContext();
    }

    public void addOverlay(CustomOverlayItem overlay) {
        // populate is called after every add so the base overlay rereads size and createItem and
        // picks up the new marker.
        m_overlays.add(overlay);
        populate();
    }

    @Override
    protected CustomOverlayItem createItem(int i) {
        return m_overlays.get(i);
    }

    @Override
    public int size() {
        return m_overlays.size();
    }

    @Override
    protected boolean onBalloonTap(int index, CustomOverlayItem item) {

        // Hide first balloon
        hideBalloon();

        // Get master data
        MasterDataReader mdr = new MasterDataReader(getMapView().getContext());

        // getting local strings
        LocalStringReader lsr = new LocalStringReader(getMapView().getContext());

        // Check if Network is Connected
        if (! mdr.isConnectNetwork() ) {
            // When offline, only a message is shown: nothing is recorded and no activity starts.
            Toast.makeText(getMapView().getContext(), lsr.getLocalStringWithRm("msg_dataproblem"), Toast.LENGTH_SHORT).show();
        } else {



            // accessing the database
            mDbHelper = new DataBaseHelper(getMapView().getContext());
            db = mDbHelper.getWritableDatabase();

            setDatabase();

            // only Record Touch on Station if conencted to Network
            // Get timeStamp from device
            Time time = new Time("Europe/Zurich");
            // Timestamp in Europe/Zurich time as yyyy-MM-ddTHH:mm. Time counts months from zero,
            // hence the +1, and each part is zero-padded; for example, hour 9 and minute 5 give
            // 09:05.
            time.setToNow();
            String sTime = String.format("%04d", time.year) + "-" + String.format("%02d", time.month + 1) + "-" + String.format("%02d", time.monthDay) + "T";
            sTime = sTime + String.format("%02d", time.hour) + ":" + String.format("%02d", time.minute);
            // History row of type M: the start station is the tapped stop (snippet as VDV id,
            // title as name), and the end station is left empty.
            String sqlstr = "insert into history (timeStamp, EndStationIdVDV,EndStationName,";
            sqlstr = sqlstr + "StartStationIdVDV,StartStationName,Typ)";
            sqlstr = sqlstr + " values(?, '','', ?,?,'M');";

            hdb.execSQL(sqlstr, new Object[] { sTime, item.getSnippet().toString(), item.getTitle().toString() });
            // Both helpers are closed right after the insert; the next tap opens new ones.
            mHDbHelper.close();
            mDbHelper.close(db);

            // making URI string
            String abfrage = "http://timetable.example/interface/api/v1/mobile/stoptimetable/";
            // The snippet, used as the stop's VDV id, is appended to the stop-timetable base
            // address.
            abfrage = abfrage +  item.getSnippet().toString();

            // open new activity here with new intent
            Intent intent = new Intent(getMapView().getContext(), Tab32Activity.class);
            // application name for package management
            String sPac = "ch.talmelor." + mdr.getMasterString("app_name");

            // putting the data
            intent.putExtra(sPac + ".sWebAbfrageFromStation2", item.getTitle().toString());
            // Extra keys are prefixed with ch.talmelor. plus the app_name master string, so the
            // receiving activity must build the same prefix to read them.
            intent.putExtra(sPac + ".sWebAbfrage2", abfrage);

            // starting Activity
            getMapView().getContext().startActivity(intent);
		}
        // The tap counts as handled in both branches.
        return true;
    }

    // getting handle to History-database which is used for app-internal stuff
    private void setDatabase() {
        mHDbHelper = new HistoryDataBaseHelper(getMapView().getContext());

        try {
            mHDbHelper.createEmptyDataBase();

            // open the database
            hdb = mHDbHelper.getWritableDatabase();

        }
        catch (IOException e) {
            throw new Error("Unable to create database");
        }
        catch (SQLException sqle) {
            throw sqle;
        }
    }

    @Override
    protected BalloonOverlayView<CustomOverlayItem> createBalloonOverlayView() {
        // Balloons use the map's context, and the base class's bottom offset becomes the balloon's
        // bottom padding.
        return new BalloonOverlayView<CustomOverlayItem>(getMapView().getContext(), getBalloonBottomOffset());
    }

}
