/*
 * Runs the trip-search screen: the user picks a start and a destination stop, kept as key/value
 * rows in the history database, and a departure time, then opens a result screen with a timetable
 * request address. On creation it first checks a version endpoint and, when newer data exists,
 * rebuilds the local Line, Image and BusStop tables in a fixed order before recording the new
 * version. It then fetches announcement lists and shows those that are active now. The helper
 * methods communicate through shared fields: the current request address in strValue, the
 * downloaded list in list, the line numbers in listExistingLine, and the version values that
 * updateDBVersion writes back.
 */
package ch.talmelor.Engadinbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Tab1Activity extends Activity {

    /**
     * Request codes passed to startActivityForResult, which let onActivityResult tell a returned
     * start stop from a returned destination stop.
     */
    private final static int SUBACTIVITYFROM = 1;
    private final static int SUBACTIVITYTO = 2;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Starts as the localized update question, but each displayed announcement overwrites it with
     * that announcement's text.
     */
    private String updMsg; //Updatemessage
    private String txtOK;
    private int languageNo;
    /**
     * Shared scratch list: getAsyncURLStream resets it and stores each download here, so its
     * contents are only valid until the next download.
     */
    private ArrayList list; //Arraylist for messages
    /**
     * Filled by func_LineUpdate with the line numbers in the order they arrived;
     * func_BusstopUpdate creates one BusStop column per entry in that same order, so it must run
     * after a successful line update.
     */
    private ArrayList<String> listExistingLine; //ArrayList for restore "existing line" for DB Busstop
    private ArrayList listImage;//Arraylist for images
    /**
     * Address read by the download-based methods; each caller assigns it just before calling the
     * method that uses it.
     */
    private String strValue; //webservice-url
    private DataBaseHelper mDbHelper; //DB-Object
    /**
     * Timetable database; every update method opens it through a new DataBaseHelper and closes it
     * before returning.
     */
    private SQLiteDatabase db; //DB-Object
    /**
     * History database holding the stammdaten key/value rows and the search history; reopened by
     * setDatabase.
     */
    private SQLiteDatabase hdb;
    private HistoryDataBaseHelper mHDbHelper;
    /**
     * These three are set by func_shouldDBUpdate when newer data is found and later written into
     * DBMaster by updateDBVersion.
     */
    private String dbId; //ID of your database
    private int dbVersion; //Version of your database
    private String dbLastChangeDate; //Date of DB-Update
    private Boolean bRm;
    private SharedPreferences mSP;
    TextView titelbusstopTo;
    TextView titelbusstopFrom;
    private TimeZone tz;


    /**
     * Progress dialog shown while a search starts; onStop dismisses it.
     */
    private ProgressDialog dlg = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All time-picker defaults and request timestamps in this screen are computed in this
        // zone, not in the device zone.
        tz = TimeZone.getTimeZone("Europe/Zurich");
        // The history database must be open before the funcGetMasterdata calls below, since they
        // query hdb directly.
        setDatabase();

        LocalStringReader lsr = new LocalStringReader(this);
        languageNo = lsr.getLineRowbyLanguage();
        alertDialogBuilder = new AlertDialog.Builder(this);
        mSP = PreferenceManager.getDefaultSharedPreferences(this);
        bRm = mSP.getString("sIsRumantsch", "false").equals("true");

        setContentView(R.layout.layout1);

        TextView tTitle;
        TextView titelView1_1;
        TextView titelView1_2;

        tTitle = (TextView) findViewById(R.id.textView_1_title );
        titelView1_1 = (TextView) findViewById(R.id.titelView1_1 );
        TimePicker timeP = (TimePicker) findViewById(R.id.timePicker1_1);
        // Presets the picker to the current hour and minute in tz, so the default search is "now"
        // in that zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(tz);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        timeP.setIs24HourView(true);
        // The picker's setHour and setMinute setters exist only from API level 23; older devices
        // need setCurrentHour and setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            timeP.setHour(hour);
            timeP.setMinute(minute);
        }
        else
        {
            timeP.setCurrentHour(hour);
            timeP.setCurrentMinute(minute);
        }

        titelView1_2 = (TextView) findViewById(R.id.titelView1_2 );
        titelbusstopFrom = (TextView) findViewById(R.id.txtView1_busstopFrom);
        titelbusstopTo = (TextView) findViewById(R.id.txtView1_busstopTo);


        tTitle.setText("");
        titelView1_1.setText(lsr.getLocalStringWithRm("txt_from"));
        // Shows the stops remembered from the last session; an unknown key yields an empty label.
        titelbusstopFrom.setText(funcGetMasterdata("sFromStation"));
        titelView1_2.setText(lsr.getLocalStringWithRm("txt_to"));
        titelbusstopTo.setText(funcGetMasterdata("sToStation"));

        this.updMsg = lsr.getLocalStringWithRm("txt_appupdatequestion");
        this.txtOK = lsr.getLocalStringWithRm("txt_ok");

        try {
            lsr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Datenbank Test
        strValue = "http://timetable-api.example/interface/api/v1/mobile/version/eb";
        // The update chain stops at the first failure: bus stops are rebuilt only after lines
        // succeeded, and the stored version is updated only if both succeeded, so a failed run is
        // retried on the next start because DBMaster still holds the old date.
        Boolean bResult = func_shouldDBUpdate();
        if (bResult) {

            strValue = "http://timetable-api.example/interface/api/v1/mobile/operatinglines/eb";
            bResult = func_LineUpdate();

            if (bResult) {
                strValue = "http://timetable-api.example/interface/api/v1/mobile/locationstops/eb";
                bResult = func_BusstopUpdate();
            }

            if (bResult) {
                updateDBVersion();
            }
        }


        // Both message checks run after the data update and block onCreate until their downloads
        // finish.
        strValue = "http://downloads.example/transit/mobile/appversioncontroll.xml";
        func_AppVersionMessage();

        strValue = "http://downloads.example/transit/mobile/sbcmessage.xml";
        func_SBCMessage();

    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Without this, a progress dialog opened by func_search would remain attached when the
        // activity goes to the background.
        if ( dlg != null )
        {
            dlg.dismiss();
            dlg = null;
        }
    }

    public void func_search(View v) {

        // Reads the stored stops again instead of using the labels, because the stop ids are kept
        // only in the stammdaten table.
        String sTempFromStation = funcGetMasterdata("sFromStation");
        String sTempToStation = funcGetMasterdata("sToStation");
        String sTempFromVDV = funcGetMasterdata("sFromVDV");
        String sTempToVDV = funcGetMasterdata("sToVDV");

        MasterDataReader mdr = new MasterDataReader(this);
        LocalStringReader lsr = new LocalStringReader(this);
        // Checks run in order: a start id is required, then a destination id, then network
        // connectivity; only when all pass is a request built.
        if (sTempFromVDV.equalsIgnoreCase("")) {
            Toast.makeText(Tab1Activity.this, lsr.getLocalStringWithRm("msg_choosestart"), Toast.LENGTH_SHORT).show();
        } else if (sTempToVDV.equalsIgnoreCase("")) {
            Toast.makeText(Tab1Activity.this, lsr.getLocalStringWithRm("msg_chooseend"), Toast.LENGTH_SHORT).show();
        } else {
            //Abfrage Netzwerkverbindung
            if (!mdr.isConnectNetwork()) {
                Toast.makeText(Tab1Activity.this, lsr.getLocalStringWithRm("msg_dataproblem"), Toast.LENGTH_SHORT).show();
            } else {

                dlg = ProgressDialog.show(this, "", lsr.getLocalStringWithRm("msg_wait"), true);

                Calendar gc = new GregorianCalendar();
                gc.setTimeZone(tz);
                // Forces the calendar to compute its fields in tz before individual fields are
                // read and overwritten.
                gc.getTime();
                String s = String.format("%04d", gc.get(Calendar.YEAR)) + "-" + String.format("%02d", (gc.get(Calendar.MONTH) + 1)) + "-" + String.format("%02d", gc.get(Calendar.DAY_OF_MONTH)) + "T";
                TimePicker timeP = (TimePicker) findViewById(R.id.timePicker1_1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gc.set(Calendar.HOUR_OF_DAY,timeP.getHour());
                    gc.set(Calendar.MINUTE,timeP.getMinute());
                }
                else
                {
                    gc.set(Calendar.HOUR_OF_DAY,timeP.getCurrentHour());
                    gc.set(Calendar.MINUTE,timeP.getCurrentMinute());
                }
                // Reopens the history database so the insert below goes to a fresh writable
                // handle.
                setDatabase();
                // Builds a local timestamp such as 143000 for a picked time of 14:30; the seconds
                // come from the current clock, not from the picker.
                String sTime = String.format("%04d", gc.get(Calendar.YEAR)) + String.format("%02d", (gc.get(Calendar.MONTH) + 1)) + String.format("%02d", gc.get(Calendar.DAY_OF_MONTH)) + "T";
                sTime += String.format("%02d", gc.get(Calendar.HOUR_OF_DAY)) + String.format("%02d", gc.get(Calendar.MINUTE)) + String.format("%02d", gc.get(Calendar.SECOND));
                // Turns the local Zurich timestamp into UTC; an unparsable value becomes an empty
                // string.
                sTime = GetTimeStringForRequest(sTime);

                String sqlstr = "insert into history (timeStamp, EndStationIdVDV,EndStationName,StartStationIdVDV,StartStationName,Typ)";
                // Single quotes in station names are doubled so names such as one containing an
                // apostrophe still form a valid SQL literal; the entry is tagged with type T.
                sqlstr = sqlstr + " values('" + sTime + "', '" + sTempToVDV + "','" + sTempToStation.replace("'","''") + "', '" + sTempFromVDV + "','" + sTempFromStation.replace("'","''") + "','T');";
                if (hdb != null)
                    hdb.execSQL(sqlstr);


                // Request address has the form base/query-text/from-id/to-id/UTC-time; the query
                // text comes from the master strings.
                String dateS = "http://timetable-api.example/interface/api/v1/mobile/traveltimetable/";
                dateS += mdr.getMasterString("abfrage_text1") + "/";
                dateS += sTempFromVDV + "/";
                dateS += sTempToVDV + "/";
                dateS += sTime;
                // Extra keys are prefixed with the package base plus the app name, so
                // Tab12Activity must read them with the same prefix.
                String sPac = "ch.talmelor." + mdr.getMasterString("app_name");
                Intent intent = new Intent(getApplicationContext(), Tab12Activity.class);
                intent.putExtra(sPac + ".sWebAbfrageFromStation", sTempFromStation);
                intent.putExtra(sPac + ".sWebAbfrageToStation", sTempToStation);
                // Human-readable time for the result screen, e.g. "05. 03. 2024 14:30" style: day,
                // month and year separated by a dot and a space, then hour and minute.
                intent.putExtra(sPac + ".sWebAbfrageTime", String.format("%02d", gc.get(Calendar.DAY_OF_MONTH)) + ". " + String.format("%02d", gc.get(Calendar.MONTH) + 1) + ". " + String.format("%04d", gc.get(Calendar.YEAR)) + " " + String.format("%02d", gc.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", gc.get(Calendar.MINUTE)));
                intent.putExtra(sPac + ".sWebAbfrage", dateS);

                startActivity(intent);
            }
        }
        // Closes the string reader on every path, including the validation failures above.
        try {
            lsr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private String GetTimeStringForRequest(String sDateTime) {
        // Parses a local yyyyMMddTHHmmss string in Europe/Zurich and formats the same instant in
        // GMT with a trailing Z; for example a local 14:30:00 becomes 13:30:00Z in winter and
        // 12:30:00Z in summer.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));
        Date localTime = null;
        try {
            localTime = sdf.parse(sDateTime);
        } catch (ParseException e) {
            return "";
        }
        sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(localTime);
    }

    public String funcGetMasterdata(String sField) {
        //Stammdaten holen
        String sqlstr = "select sValue from stammdaten where ukey= '" + sField + "';";
        Cursor cursor = hdb.rawQuery(sqlstr, null);
        // A missing key gives an empty string, which callers treat as "not chosen"; otherwise the
        // first matching row's value is returned.
        if (cursor.getCount() == 0)
            sqlstr = "";
        else {
            cursor.moveToFirst();
            sqlstr = cursor.getString(0);
        }
        cursor.close();
        return sqlstr;
    }

    public void funcSetMasterdata(String sField, String sValue) {
        // Doubles single quotes in the value so it can be embedded in the SQL literal.
        String newString = sValue.replace("\'", "\'\'");
        //Stammdaten setzen
        String sqlstr = "select sValue from stammdaten where ukey= '" + sField + "';";
        Cursor cursor = hdb.rawQuery(sqlstr, null);
        // Acts as an upsert: the lookup decides between inserting a new key and updating the
        // existing one.
        if (cursor.getCount() == 0)
            sqlstr = "insert into stammdaten(ukey,sValue) values('" + sField + "','" + newString + "')";
        else
            sqlstr = "update stammdaten set sValue= '" + newString + "'  where ukey= '" + sField + "'";
        if (hdb != null)
            hdb.execSQL(sqlstr);
        cursor.close();
    }

    private void setDatabase() {
        // Closes any previous helper first, so repeated calls do not leave earlier connections
        // open.
        if (mHDbHelper != null)
            mHDbHelper.close();
        mHDbHelper = new HistoryDataBaseHelper(this);
        hdb = null;
        try {
            mHDbHelper.createEmptyDataBase();
            hdb = mHDbHelper.getWritableDatabase();
        } catch (IOException ioe) {
            // A failure to create the database file ends the activity with an Error instead of
            // running with a null hdb.
            throw new Error("Unable to create database");
        }
    }


    public void func_add_start(View v) {
        MasterDataReader mdr = new MasterDataReader(this);
        String sPac = "ch.talmelor." + mdr.getMasterString("app_name");
        Intent intent = new Intent(getApplicationContext(), Tab11Activity.class);
        // Passes a WHERE fragment that Tab11Activity presumably appends to its stop query, here
        // limiting the list to stops with an icon.
        intent.putExtra(sPac + ".sFromVDV", " WHERE Icon <> ''");
        try {
            this.startActivityForResult(intent, SUBACTIVITYFROM);
        } catch (Exception ex) {
            System.out.println(ex.toString());
            this.alertDialogBuilder.setNeutralButton("OK", null);
            this.alertDialogBuilder.setMessage(this.getApplicationContext().toString());
            this.alertDialogBuilder.show();
        }
    }

    public void func_add_end(View v) {

        String sTempFromVDV = funcGetMasterdata("sFromVDV");


        //Hat der User einen Start definiert
        if (sTempFromVDV.equalsIgnoreCase("")) {
            LocalStringReader lsr = new LocalStringReader(this);
            Toast.makeText(Tab1Activity.this, lsr.getLocalStringWithRm("msg_choosestart"), Toast.LENGTH_SHORT).show();
            try {
                lsr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            MasterDataReader mdr = new MasterDataReader(this);
            String sPac = "ch.talmelor." + mdr.getMasterString("app_name");
            Intent intent = new Intent(getApplicationContext(), Tab11Activity.class);
            // The fragment excludes the current start so the same stop cannot be chosen as both
            // ends.
            intent.putExtra(sPac + ".sFromVDV", " WHERE  StopNo <>'" + sTempFromVDV + "'");
            try {
                this.startActivityForResult(intent, SUBACTIVITYTO);
            } catch (Exception ex) {
                System.out.println(ex.toString());
                this.alertDialogBuilder.setNeutralButton("OK", null);
                this.alertDialogBuilder.setMessage("Error");
                this.alertDialogBuilder.show();
            }
        }
    }

    public void func_change_add_end(View v) {

        String sTempFromStation = funcGetMasterdata("sFromStation");
        String sTempToStation = funcGetMasterdata("sToStation");
        String sTempFromVDV = funcGetMasterdata("sFromVDV");
        String sTempToVDV = funcGetMasterdata("sToVDV");

        // Swaps only when a destination is set; otherwise the start would become empty and the
        // destination would hold the old start.
        if (!sTempToVDV.equalsIgnoreCase("")) {
            titelbusstopFrom = (TextView) findViewById(R.id.txtView1_busstopFrom);
            titelbusstopTo = (TextView) findViewById(R.id.txtView1_busstopTo);
            titelbusstopFrom.setText(sTempToStation);
            titelbusstopTo.setText(sTempFromStation);

            // All four keys are written so the stored values match the swapped labels on the next
            // start.
            funcSetMasterdata("sToStation", sTempFromStation);
            funcSetMasterdata("sToVDV", sTempFromVDV);
            funcSetMasterdata("sFromStation", sTempToStation);
            funcSetMasterdata("sFromVDV", sTempToVDV);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        titelbusstopFrom = (TextView) findViewById(R.id.txtView1_busstopFrom);
        titelbusstopTo = (TextView) findViewById(R.id.txtView1_busstopTo);

        String sTempFromVDV;
        String sTempToVDV;
        String sTempToStation;
        String sTempFromStation;

        // Choosing a new start clears both the shown and the stored destination, so the user has
        // to choose it again against the new start.
        if (requestCode == SUBACTIVITYFROM) {
            if (resultCode == Activity.RESULT_OK) {
                CharSequence strID = data.getCharSequenceExtra("returnID");
                CharSequence strStation = data.getCharSequenceExtra("returnStation");
                titelbusstopFrom.setText(strStation.toString());
                sTempFromStation = strStation.toString();
                sTempFromVDV = strID.toString();
                titelbusstopTo.setText("");

                //Stammdaten setzen
                funcSetMasterdata("sFromStation", sTempFromStation);
                funcSetMasterdata("sFromVDV", sTempFromVDV);
                funcSetMasterdata("sToStation", "");
                funcSetMasterdata("sToVDV", "");

            }
        }

        // Choosing a destination keeps the stored start and refreshes its label from the database.
        if (requestCode == SUBACTIVITYTO && resultCode == Activity.RESULT_OK) {
            CharSequence strID = data.getCharSequenceExtra("returnID");
            CharSequence strStation = data.getCharSequenceExtra("returnStation");
            sTempFromStation = funcGetMasterdata("sFromStation");
            titelbusstopFrom.setText(sTempFromStation);
            titelbusstopTo.setText(strStation.toString());
            sTempToStation = strStation.toString();
            sTempToVDV = strID.toString();

            funcSetMasterdata("sToStation", sTempToStation);
            funcSetMasterdata("sToVDV", sTempToVDV);
        }

    }

    /**
     * Shows each downloaded note that is currently active and flagged "1" for this app, one alert
     * per note.
     */
    public void func_SBCMessage() {
        //get list of messages (99 = message download type)
        list = this.getAsyncURLStream(strValue, 99);

        //Loop through the message from the XML and show it sequential
        if (list != null) {


            for (int i = 0; i < list.size(); i++) {
                Note sbcNote = (Note) list.get(i);
                //Compare actual time for begin and end of message
                int fromCompair = this.compairTime(sbcNote.getDateFrom());
                int toCompair = this.compairTime(sbcNote.getDateTo());
                String sEngadinbus = sbcNote.getEngadinbus();

                // fromCompair > 0 means now is after the start date and toCompair < 0 means now is
                // before the end date; an unparsable end date also returns -1 and so counts as not
                // yet ended.
                if (fromCompair > 0 && toCompair < 0 && "1".equals(sEngadinbus)) {

                    this.updMsg = sbcNote.getNoteString(languageNo);

                    this.alertDialogBuilder.setNeutralButton(this.txtOK, null);
                    this.alertDialogBuilder.setMessage(this.updMsg);

                    // Each show creates a new dialog from the same builder, so several active
                    // notes appear as stacked alerts.
                    this.alertDialogBuilder.show();
                }
            }
        }
    }

    public void func_AppVersionMessage() {

        //Version of the app stored in the pakage
        int iVersionNow = Integer.parseInt("3.0.1".replace(".","").replace(" ", "").replace("\n", ""));

        //get list of messages (99 = message download type)
        list = getAsyncURLStream(strValue, 99);
        //Loop through the message from the XML and show it sequential
        if (list != null) {
            int fromCompair;
            int toCompair;


            for (int i = 0; i < list.size(); i++) {
                Note sbcNote = (Note) list.get(i);

                //Compare actual time for begin and end of message
                fromCompair = this.compairTime(sbcNote.getDateFrom());
                toCompair = this.compairTime(sbcNote.getDateTo());

                // The XML version is reduced the same way, e.g. "3.1.0" becomes 310, which is
                // greater than 301 and triggers the message.
                int iVersionInXml = Integer.parseInt(sbcNote.getAndroidVersion().replace(".","").replace(" ", "").replace("\n", ""));

                //show message if version is older than version in the XML
                if (fromCompair > 0 && toCompair < 0 && iVersionInXml > iVersionNow) {
                    this.updMsg = sbcNote.getNoteString(languageNo);

                    this.alertDialogBuilder.setNeutralButton(this.txtOK, null);
                    this.alertDialogBuilder.setMessage(this.updMsg);

                    this.alertDialogBuilder.show();
                }
            }
        }
    }

    /**
     * Compares the current time with the parsed date and returns Calendar.compareTo's sign:
     * positive when now is later, negative when now is earlier.
     */
    public int compairTime(String dateInString) {
        int iUseForCompair;

        // Parsed in the device's default time zone, unlike the Zurich-based request times.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date date;
        try {
            date = sdf.parse(dateInString);
        } catch (ParseException e) {
            // An unparsable date returns -1, the same as "now is before this date".
            return -1;
        }

        //set timestamp from systemclock
        Calendar cal1 = Calendar.getInstance();
        //convert string to timestamp
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date);

        //compair act_timestamp - fromTimeStamp
        iUseForCompair = cal1.compareTo(cal2);

        return iUseForCompair;
    }

    /**
     * Compares two UTC-style timestamps ending in a literal Z; a positive result means the first
     * is later.
     */
    public int compairTime(String dateInString, String dateInstring2) {
        int iUseForCompair = -1;

        // The Z is matched as a literal character, so both strings are read in the default time
        // zone; since both use the same zone their order is unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        Date date;
        Date date2;
        try {
            date = sdf.parse(dateInString);
            date2 = sdf.parse(dateInstring2);
        } catch (ParseException e) {
            // If either string fails to parse, -1 is returned, which callers read as "first is not
            // later".
            return iUseForCompair;
        }

        //set timestamp from
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);


        //convert string to timestamp
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        //compair first timestamp - second timestamp
        iUseForCompair = cal1.compareTo(cal2);

        return iUseForCompair;
    }

    /**
     * Runs a DownloadDataTask for the given type and waits for its result; type selects what the
     * task parses, e.g. 99 messages, 101 version, 102 lines and 103 bus stops.
     */
    private ArrayList getAsyncURLStream(String urlSt, int type) {
        URL url;
        list = null;

        try {
            DownloadDataTask downloadDataTask = new DownloadDataTask(Tab1Activity.this, type);
            url = new URL(urlSt);
            downloadDataTask.execute(url);
            // get() blocks the calling thread until the task finishes, so the callers in onCreate
            // wait for each download in turn.
            list = downloadDataTask.get();
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }
        // Any failure, including a malformed address or an interrupted wait, leaves list null,
        // which callers treat as "no data".
        return list;
    }

    public Boolean func_shouldDBUpdate() {

        String sqlstr;
        Cursor cursor;
        Boolean bReturn = false;



        // Reset so a stale version from an earlier call is never written back.
        dbVersion = 0; //Reset Global-Version

        //*******************OPEN DATA-BASE**********************
        mDbHelper = new DataBaseHelper(this);
        mDbHelper.forceNewDb(false);

        db = mDbHelper.getWritableDatabase();
        //*******************************************************
        sqlstr = "select  Version,  LastUpdate FROM DBMaster";
        cursor = db.rawQuery(sqlstr, null);

        // An empty DBMaster leaves dbLastChangeDate unset, which the loop below replaces with a
        // fixed early default.
        if (cursor.getCount() == 0) {
            bReturn = false;
        } else {
            cursor.moveToFirst();

            //getting data from localDB and put in variable
            dbVersion = Integer.valueOf(cursor.getString(0));
            dbLastChangeDate = cursor.getString(1);
        }
        cursor.close();
        // The database is closed before the download, so it is not held open while waiting on the
        // network.
        db.close();

        list = this.getAsyncURLStream(strValue, 101); //get data from webservice (101 = DB version type)

        if (list == null) {
            bReturn = false;
        } else {
            for (int i = 0; i < list.size(); i++) {

                DBData versionCheck = (DBData) list.get(i);

                int iUseForCompair;

                if (dbLastChangeDate == null) {
                    dbLastChangeDate = "2000-01-01T00:00:00Z";
                }
                //Compare local date with dataset in the XML
                iUseForCompair = this.compairTime(versionCheck.getDateLastChange(), dbLastChangeDate);

                // dbLastChangeDate advances to each newer entry, so later entries are compared
                // with the newest seen so far; with local date A and remote entries B and then C,
                // where A < C < B, only B is taken.
                if (iUseForCompair > 0) {
                    bReturn = true;
                    dbLastChangeDate = versionCheck.getDateLastChange();
                    //Save for update-function
                    dbId = versionCheck.getCalenderID();

                    dbVersion = mDbHelper.GetDatabaseVersion();

                }
            }
        }
        return bReturn;
    }

    /**
     * Replaces the Line and Image tables with downloaded data and returns true only when at least
     * one line and at least one image were stored.
     */
    public Boolean func_LineUpdate() {

        String sqlstr = "";
        Boolean bReturnLine = false;
        Boolean bReturnImage = false;
        Boolean bReturnBoth = false;

        //*******************OPEN DATA-BASE*********************************
        mDbHelper = new DataBaseHelper(this);
        mDbHelper.forceNewDb(false);
        db = mDbHelper.getWritableDatabase();
        //******************************************************************

        //get data from webservice (102 = lines and images type)
        ArrayList<DBDataLineAndImage> lineAndImageList = getAsyncURLStream(strValue, 102);
        if (lineAndImageList != null) {
            try {

                // The download must contain exactly one combined entry; any other count skips the
                // update and returns false.
                if (lineAndImageList.size() == 1) {
                    //Get Line list
                    DBDataLineAndImage lineAndImage = lineAndImageList.get(0);
                    list = lineAndImage.getLineData();

                    //Delete all lines
                    sqlstr = "DELETE from Line";

                    SQLiteStatement stmt = db.compileStatement(sqlstr);
                    stmt.execute();
                    stmt.close();
                    // Rebuilt here on every successful download so the BusStop columns match the
                    // lines just stored.
                    listExistingLine = new ArrayList<String>(); //Create liste for existing line in BD-Line


                    for (int i = 0; i < list.size(); i++) {
                        DBDataLine var = (DBDataLine) list.get(i);

                        listExistingLine.add(var.getLineNo());

                        // Bound parameters carry the values, so quotes in line names need no
                        // escaping; each row gets its own compiled statement.
                        sqlstr = "Insert into line (LineNo, NameD , NameE , NameF , NameI , NameJ , NameR , SubTextD , SubTextE , SubTextF , SubTextI , SubTextJ , SubTextR , Icon ) Values ( ";
                        sqlstr += "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" ;

                        stmt = db.compileStatement(sqlstr);
                        stmt.bindString(1, String.valueOf(var.getLineNo()));
                        stmt.bindString(2, String.valueOf(var.getDE()));
                        stmt.bindString(3, String.valueOf(var.getEN()));
                        stmt.bindString(4, String.valueOf(var.getFR()));
                        stmt.bindString(5, String.valueOf(var.getIT()));
                        stmt.bindString(6, String.valueOf(var.getJP()));
                        stmt.bindString(7, String.valueOf(var.getRM()));
                        stmt.bindString(8, String.valueOf(var.getDE2()));
                        stmt.bindString(9, String.valueOf(var.getEN2()));
                        stmt.bindString(10, String.valueOf(var.getFR2()));
                        stmt.bindString(11, String.valueOf(var.getIT2()));
                        stmt.bindString(12, String.valueOf(var.getJP2()));
                        stmt.bindString(13, String.valueOf(var.getRM2()));
                        stmt.bindString(14, String.valueOf(var.getIcon()));
                        stmt.execute();
                        stmt.close();

                        bReturnLine = true;

                    }




                    //Get Image list
                    listImage = lineAndImage.getImageData(); //get new images from webservice

                    // The Image table is cleared here, and func_BusstopUpdate later appends its
                    // images to the same table without clearing it.
                    if (listImage != null) {
                        try {

                            sqlstr = "DELETE from Image";

                            stmt = db.compileStatement(sqlstr);
                            stmt.execute();
                            stmt.close();

                            for (int i = 0; i < listImage.size(); i++) {
                                ImageData imageVar = (ImageData) listImage.get(i);

                                sqlstr = "Insert into Image (ID , Base64 ) Values ( ?, ?)";

                                stmt = db.compileStatement(sqlstr);
                                stmt.bindString(1, String.valueOf(imageVar.getImageID()));
                                stmt.bindString(2, String.valueOf(imageVar.getBase64()));
                                stmt.execute();
                                stmt.close();

                                // Set only when an image is inserted, so an empty image list makes
                                // the whole update fail.
                                bReturnImage = true;

                            }

                        } catch (Exception ex) {

                            //If BImage not returned, do not set  bReturnBoth = true;
                            bReturnImage = false;
                        }
                    }

                }

            } catch (Exception ex) {
                // Any error while processing lines or images makes the method return false.
                bReturnLine = false;

            }
        }
        db.close();
        if (bReturnLine && bReturnImage) {
            bReturnBoth = true;
        }
        return bReturnBoth;
    }




    /**
     * Rebuilds BusStop with one flag column per line from listExistingLine, fills it from the
     * download and appends bus-stop images; returns true only when every stop row and every image
     * was inserted.
     */
    public Boolean func_BusstopUpdate() {

        String sqlstr;
        Boolean bReturnBS = false; //result is the return for BS_List
        Boolean bReturnImage = false;//result is the return for Image_List
        Boolean bReturnBoth = false;//Result for both
        int iR = 0;

        //*******************OPEN DATA-BASE*********************************
        mDbHelper = new DataBaseHelper(this);
        mDbHelper.forceNewDb(false);
        db = mDbHelper.getWritableDatabase();
        //******************************************************************

        //get data from webservice (103 = bus stops and images type)
        ArrayList<DBDataBusstopAndImage> busstopAndImageList = this.getAsyncURLStream(strValue, 103);

        if (busstopAndImageList != null) {
            try {

                if (busstopAndImageList.size() == 1) {
                    //Get Buststop list
                    DBDataBusstopAndImage busstopAndImage = busstopAndImageList.get(0);
                    list = busstopAndImage.getBusstopData();

                    //Creating new BS table
                    sqlstr = "DROP TABLE IF EXISTS BusStop";
                    SQLiteStatement stmt = db.compileStatement(sqlstr);
                    stmt.execute();

                    stmt.close();

                    sqlstr = "CREATE TABLE BusStop (StopNo NUMERIC, Name , Icon ,  Latitude NUMERIC, Longitude NUMERIC";

                    //one column per existing line
                    if ( listExistingLine.size() > 0 ) {
                        for (int j = 0; j < listExistingLine.size(); j++) {
                            // With lines "1" and "9" the table gets columns "L1" and "L9" between
                            // Longitude and StopCount.
                            sqlstr += ", " + lineColumn(listExistingLine.get(j)) + " NUMERIC";
                        }
                    }

                    sqlstr += ", StopCount NUMERIC)";
                    stmt = db.compileStatement(sqlstr);
                    stmt.execute();

                    stmt.close();

                    //Insert DB data
                    for (int i = 0; i < list.size(); i++) {
                        DBDataBusstop var = (DBDataBusstop) list.get(i);

                        sqlstr = "Insert into BusStop (StopNo, Name, Icon, Latitude, Longitude ";

                        if ( listExistingLine.size() > 0 ) {
                            for (int j = 0; j < listExistingLine.size(); j++) {
                                sqlstr += ", " + lineColumn(listExistingLine.get(j));
                            }
                        }

                        sqlstr += ", StopCount)";

                        // Placeholders are five fixed columns, one per line and one for StopCount;
                        // with two lines that is eight, with flags at 6 and 7 and StopCount at 8.
                        sqlstr += " Values ( ?, ?, ?, ?, ?";
                        for (int j = 0; j < listExistingLine.size(); j++) {
                            sqlstr += ", ?";
                        }
                        sqlstr += ", ?)";

                        stmt = db.compileStatement(sqlstr);
                        stmt.bindString(1, String.valueOf(var.getStopNumber()));
                        stmt.bindString(2, var.getStopName());
                        stmt.bindString(3, String.valueOf(var.getImageID()));
                        // Decimal commas are replaced by dots so the coordinates are stored as
                        // numbers.
                        stmt.bindString(4, var.getLatitude().replace(",", "."));
                        stmt.bindString(5, var.getLongitude().replace(",", "."));

                        //1 if the stop is served by the line, else 0
                        ArrayList<DBDataStoplines> lineList = var.getLines();
                        int iLineCondition = 0;
                        int iParam = 6;
                        // Each line column gets 1 if any entry in the stop's line list matches
                        // that line number, else 0.
                        for (int j = 0; j < listExistingLine.size(); j++) {
                            long lLineValue = 0;
                            for (int k = 0; k < lineList.size(); k++) {
                                if (listExistingLine.get(j).equals(lineList.get(k).getLine())) {
                                    lLineValue = 1;
                                    iLineCondition++;
                                }
                            }
                            stmt.bindLong(iParam++, lLineValue);
                        }
                        // StopCount holds the number of matches found, bound to the last
                        // placeholder.
                        stmt.bindLong(iParam, iLineCondition);

                        stmt.execute();
                        stmt.close();
                        iR = iR + 1;
                    }

                    // All stops count as stored only if every row was inserted; an exception
                    // instead leaves bReturnBS false via the outer catch.
                    if ( iR == list.size() )
                    {
                        bReturnBS = true;
                    }

                    // The counter is reused to count the images inserted.
                    iR = 0;

                    listImage = busstopAndImage.getImageData(); //get new images from webservice

                    if (listImage != null) {
                        try {

                            for (int i = 0; i < listImage.size(); i++) {
                                ImageData imageVar = (ImageData) listImage.get(i);

                                sqlstr = "Insert into Image (ID , Base64 ) Values ( ?, ?)";

                                stmt = db.compileStatement(sqlstr);
                                stmt.bindString(1, String.valueOf(imageVar.getImageID()));
                                stmt.bindString(2, String.valueOf(imageVar.getBase64()));
                                stmt.execute();

                                stmt.close();

                                iR = iR + 1;
                            }

                        } catch (Exception ex) {
                            //If image not returned, do not set  bReturnBoth = true;
                            bReturnImage = false;
                        }
                    }


                }
            } catch (Exception ex) {
                bReturnBS = false;

            }
            // An empty image list counts as success here, because zero inserted equals zero
            // expected.
            if ( listImage != null && iR == listImage.size() )
            {
                bReturnImage = true;
            }

        }
        db.close();

        if (bReturnBS && bReturnImage) {
            bReturnBoth = true;
        }

        return bReturnBoth;
    }

    /**
     * Writes the values collected by func_shouldDBUpdate into DBMaster; called only after both
     * table updates succeeded.
     */
    private void updateDBVersion() {
        //*******************OPEN DATA-BASE**********************
        mDbHelper = new DataBaseHelper(this);
        mDbHelper.forceNewDb(false);
        db = mDbHelper.getWritableDatabase();
        //*******************************************************

        String sqlstr = "UPDATE DBMaster SET ";
        sqlstr += "ID = ?, ";
        sqlstr += "Version = ?,";
        sqlstr += "LastUpdate = ?";

        SQLiteStatement stmt = db.compileStatement(sqlstr);
        stmt.bindString(1, String.valueOf(dbId));
        stmt.bindLong(2, dbVersion);
        stmt.bindString(3, String.valueOf(dbLastChangeDate));
        stmt.execute();
        stmt.close();
        db.close();
    }

    private static String lineColumn(String lineNo) {
        return "\"L" + String.valueOf(lineNo).replace("\"", "\"\"") + "\"";
    }



}
