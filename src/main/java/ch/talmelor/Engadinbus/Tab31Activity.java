/*
 * Lists bus stops from the local SQLite database and opens the departure board for a tapped stop.
 * onCreate reads a SQL suffix from the launching intent and uses it to query the BusStop table.
 * Each row's icon comes from the image table as base64 text, and the adapter decodes it. Typing in
 * the header's search box reruns the same query with a Name filter, using the shared db and
 * strValue. A tap writes a row to the history database, which is opened lazily into hdb, then
 * starts Tab32Activity with the stop's name and a timetable request URL.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Tab31Activity extends ListActivity {
private AlertDialog.Builder alertDialogBuilder;
private SQLiteDatabase db;
private DataBaseHelper mDbHelper;
private ListView listView;
private EditText mEditText;
/**
 * SQL text placed between the table name and the ORDER BY; func_search1 checks whether it already
 * begins with " WHERE".
 */
private String strValue;
private View headerView;
/**
 * Progress dialog shown by goSearch while Tab32Activity starts; onStop dismisses it and clears the
 * field.
 */
private ProgressDialog dlg = null;
/**
 * History helper and database stay null until the first tap, when setDatabase opens them.
 */
private HistoryDataBaseHelper mHDbHelper;
private SQLiteDatabase hdb;
  
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    List<bindData> data = new ArrayList<bindData>();

    alertDialogBuilder = new AlertDialog.Builder(this);
    mDbHelper = new DataBaseHelper(this);
    db = mDbHelper.getWritableDatabase();
    
    LocalStringReader lsr = new LocalStringReader(this);
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The header carries the title and the search EditText; it is inflated without a parent
    // because ListView.addHeaderView attaches it.
    View v= inflater.inflate(R.layout.headersearch, null);
    headerView=v;
    ViewHolderHeader holder_h = new ViewHolderHeader();
    holder_h.titelText =  (TextView)v.findViewById(R.id.textView_hs_title);
    v.setTag(holder_h);
    holder_h.titelText.setText(lsr.getLocalStringWithRm("txt_busstopoverview"));
    
    listView = getListView();
     listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
     listView.setDivider(null); 
     // The header is added as not selectable; goSearch reads the stop from the tapped row's views,
     // not from the position.
     listView.addHeaderView(v, null, false);
     setContentView(listView);
     
    // The EditText sits inside the list header, so it can only be found after the list is set as
    // the content view.
    mEditText = (EditText)findViewById(R.id.editText_search);
    mEditText.addTextChangedListener(new TextWatcher() {

 	// Every edit rebuilds the list with typ 0, which keeps the keyboard open; focus and the cursor
 	// are then restored to the end of the text.
 	public void afterTextChanged(Editable s) {
 		func_search1(headerView,0); 
 		mEditText.requestFocus();
 		mEditText.setSelection(s.length());

 	}

 	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

 	public void onTextChanged(CharSequence s, int start, int before, int count) {}
 });
    Intent intent = getIntent();
    MasterDataReader mdr = new MasterDataReader(this);
    // Extra keys are prefixed with "ch.talmelor." plus the app name from master data;
    // Tab32Activity builds the same prefix to read them.
    String sPac = "ch.talmelor."+mdr.getMasterString("app_name");
    strValue = intent.getStringExtra(sPac+".sSql");

    String sql="select * from BusStop"+strValue+" order by Name;";
  
    Cursor cursor = db.rawQuery(sql, null);
    cursor.moveToFirst();
    String id,name,base64S;
    
    // Column 0 is the stop id, column 1 the name, column 2 the image id, and the last column is
    // read as the stop count.
    for (int i = 0; i < cursor.getCount(); i++) {
    	id=cursor.getString(0).toString();
    	name=cursor.getString(1).toString();
    	// Default icon, kept unless the image lookup below returns exactly one row.
    	base64S="iVBORw0KGgoAAAANSUhEUgAAADQAAAAiCAYAAAAQ9/ptAAAABGdBTUEAALGPC/xhBQAAAAlwSFlzAAAOwQAADsEBuJFr7QAAABl0RVh0U29mdHdhcmUAcGFpbnQubmV0IDQuMC4xMkMEa+wAAABbSURBVFhH3cgxAQAwDASh+Df9NYCB68DCbfsKs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs2v3AGG1pHXsprF2AAAAAElFTkSuQmCC";
    	String imageID = cursor.getString(2);
    	int cc = cursor.getColumnCount()-1;
    	int stopCount =cursor.getInt(cc);
    	String sqlImage="select base64 from image where ID= '" +imageID+"';";
      
    	Cursor cursorImage = db.rawQuery(sqlImage, null);
    	cursorImage.moveToFirst();
      
    	// Zero or several matching image rows leave the default icon in place.
    	if (cursorImage.getCount()==1){
    		base64S=  cursorImage.getString(0);
    	}
    	cursorImage.close();
    	// An image resource id of 0 tells the adapter to draw from the base64 text.
    	data.add(new bindData(id, name, 0,base64S,stopCount));
    	cursor.moveToNext();		     		
    }
    cursor.close();
    MyAdapter adapter = new MyAdapter(this, R.layout.layout31, data);
    setListAdapter(adapter);   
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {			
			goSearch(parent, v, position, id); 
		}		
    });
      
}

public void onStop(){
    super.onStop(); 
    if (dlg!=null){
    	dlg.dismiss();
    	dlg=null;
    }
}
  
/**
 * Closes both databases; the main helper is given the db it opened, and the history helper is
 * closed only if goSearch ever opened it.
 */
public void onDestroy(){
    super.onDestroy();
    if (db != null){
		mDbHelper.close(db);
		db = null;
    }
    if (hdb != null){
		mHDbHelper.close();
		hdb = null;
    }
}
	  
/**
 * With no network, it only shows a toast. Otherwise it logs the start stop in history, appends the
 * stop id to the request URL, and passes the URL and the stop name to Tab32Activity.
 */
public void goSearch(AdapterView<?> parent, View v, int position, long id) {
	MasterDataReader mdr = new MasterDataReader(this);
	LocalStringReader lsr = new LocalStringReader(this);
	if (!mdr.isConnectNetwork()){
		Toast.makeText(this,lsr.getLocalStringWithRm("msg_dataproblem"), Toast.LENGTH_SHORT).show();
		
	}else{
		dlg = ProgressDialog.show(this,"",lsr.getLocalStringWithRm("msg_wait"),true);

		String abfrage="";
		TextView IdText = (TextView)v.findViewById(R.id.idtextview31);
		TextView StationText = (TextView)v.findViewById(R.id.titletextview31);
	    setDatabase();
	    // Time.month is zero-based, so January (0) is written "01"; the result has the form
	    // YYYY-MM-DDTHH:mm with no seconds.
	    Time time = new Time("Europe/Zurich");
		time.setToNow();
		String sTime= String.format("%04d", time.year)+"-"
					    +String.format("%02d", (time.month+1)) +"-"
					    +String.format("%02d", time.monthDay)+"T";
		sTime+=String.format("%02d", time.hour)+":"
					    +String.format("%02d", time.minute);		
	    String sqlstr="insert into history (timeStamp, EndStationIdVDV,EndStationName,StartStationIdVDV,StartStationName,Typ)";
	    sqlstr +=" values('"+sTime+"', ";
		// Only the start-station columns are filled; the end-station id and name are empty strings
		// and Typ is 'S'.
		sqlstr +="'','',";
	    sqlstr +=" '"+IdText.getText().toString()+"',";
	    // Single quotes are doubled so that names with apostrophes stay valid inside the SQL
	    // string literal.
	    sqlstr +="'"+StationText.getText().toString().replace("'", "''")+"',";
	    sqlstr +="'S');";
	    if (hdb != null){
	    	hdb.execSQL(sqlstr);
	    }
    	// The stop id read from the hidden row TextView becomes the last path segment of the
    	// request URL.
    	abfrage = "http://timetable.example/interface/api/v1/mobile/stoptimetable/";	    	
		abfrage += IdText.getText().toString();
	    
		String sPac = "ch.talmelor."+mdr.getMasterString("app_name");

        Intent intent = new Intent(getApplicationContext(), Tab32Activity .class);
        intent.putExtra(sPac+".sWebAbfrageFromStation2", StationText.getText().toString());
        intent.putExtra(sPac+".sWebAbfrage2", abfrage);
        startActivity(intent);
		  	
	}
	
}

/**
 * Each call closes any earlier history helper and opens a new one, so hdb always belongs to the
 * current helper. The database file is created before it is opened for writing; an IOException
 * becomes an Error, and an SQLException is thrown again.
 */
private void setDatabase(){
	//create or open History database
	if (mHDbHelper != null)
		mHDbHelper.close();
	mHDbHelper = new HistoryDataBaseHelper(this);
	hdb = null;
	try {
		mHDbHelper.createEmptyDataBase();
		hdb = mHDbHelper.getWritableDatabase();
	} catch (IOException e) {
		throw new Error("Unable to create database");
	} catch (SQLException sqle) {
		throw sqle;
	}
 }

static class ViewHolderHeader {  
	   TextView titelText;
	   TextView fromTextView ;  
	   TextView depTextView; 
	   TextView timeTextView;
	   TextView toTextView;

}  

static class ViewHolder {  
   TextView titleTextView;  
   ImageView imageView;
   TextView idTextView;
   TextView titelText;
} 


/**
 * One list row; imageResourceId is always 0 here, so the icon always comes from base64.
 */
class bindData {
	String title;
	int imageResourceId; 
	String id;
	String base64;
	int stopCount;
	public bindData(String id, String textStr, int imageResId,String base64,int stopCount) { 
		this.id=id;
		this.title = textStr;
		this.imageResourceId = imageResId;
		this.base64=base64;
		this.stopCount=stopCount;
	 }

}

public class MyAdapter extends ArrayAdapter<bindData> {  
	 private LayoutInflater inflater;  
	 private int layoutId;  

	 public MyAdapter(Context context, int layoutId, List<bindData> objects) { 
	   super(context, 0, objects); 
	   this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	   this.layoutId = layoutId; 
	 }  

	 @Override  
	 public View getView(int position, View convertView, ViewGroup parent) { 
	   ViewHolder holder; 
	   // Rows are inflated only when there is no recycled view, and their child views are cached
	   // in a ViewHolder on the tag.
	   if(convertView == null) { 
	     convertView = inflater.inflate(layoutId, parent, false); 
	     holder = new ViewHolder(); 
	     holder.titleTextView = (TextView)convertView.findViewById(R.id.titletextview31); 
	     holder.imageView = (ImageView)convertView.findViewById(R.id.imageview31); 
	     holder.idTextView = (TextView)convertView.findViewById(R.id.idtextview31);
	     convertView.setTag(holder); 
	   } else { 
	     holder = (ViewHolder)convertView.getTag(); 
	   }
	   bindData item=getItem(position);  
	   holder.titleTextView.setText(item.title); 
	   if (item.imageResourceId==0){
		   // An empty base64 string leaves the image view as it was.
		   if (!item.base64.isEmpty()){
				// The decoded bitmap is scaled by the display density; for example, a 20×10 px
				// image at density 1.5 becomes 30×15.
				final float scale = getResources().getDisplayMetrics().density;
				InputStream stream = new ByteArrayInputStream(Base64.decode(item.base64, Base64.DEFAULT));
				Bitmap bitmap = BitmapFactory.decodeStream(stream);  
				int imgHeight = (int) (bitmap.getHeight() * scale);  
				int imgWidth = (int) (bitmap.getWidth() * scale);
				bitmap = 	Bitmap.createScaledBitmap(bitmap, imgWidth,imgHeight, true);		  
			 	holder.imageView.setImageBitmap(bitmap);
		  	}
	 	}else{
	 		holder.imageView.setImageResource(item.imageResourceId); 
	 	}
	   
	   holder.idTextView.setText(item.id); 
	   // The id stays in the row but hidden, so goSearch can read it from the tapped view.
	   holder.idTextView.setVisibility(View.GONE);
	   return convertView; 
	 }  
}

public void funcReturn(View v) {
	finish();
	}  
  	  
/**
 * Entry point for the search button; typ 1 also hides the soft keyboard, which the text watcher's
 * typ 0 call skips.
 */
public void func_search(View v) {func_search1(v,1);  };
public void func_search1(View v,int typ) {

	if (typ==1){
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		 
	}
	EditText editText = (EditText)findViewById(R.id.editText_search);
	
	String text = editText.getText().toString().replace("'", "''");
	      
	String sql="select * from Busstop"+strValue;
	if (text.length()>0){
		// This test needs a leading space and an upper-case WHERE. For strValue " WHERE X=1" and
		// text "Sa", the query becomes "select * from Busstop WHERE X=1 AND Name like '%Sa%' order
		// by Name;".
		if (strValue.startsWith(" WHERE")){
			sql+=	" AND Name like '%"+ text+"%'";
		}else{
			sql+=	" WHERE Name like '%"+ text+"%'";
		}
	}
	sql+=	" order by Name";
	sql+=";";

	List<bindData> data = new ArrayList<bindData>();
	Cursor cursor = db.rawQuery(sql, null);
	cursor.moveToFirst();
	String id,name,base64S;
    
	// Same row mapping and icon lookup as in onCreate.
	for (int i = 0; i < cursor.getCount(); i++) {
		id=cursor.getString(0).toString();
		name=cursor.getString(1).toString();    

		base64S="iVBORw0KGgoAAAANSUhEUgAAADQAAAAiCAYAAAAQ9/ptAAAABGdBTUEAALGPC/xhBQAAAAlwSFlzAAAOwQAADsEBuJFr7QAAABl0RVh0U29mdHdhcmUAcGFpbnQubmV0IDQuMC4xMkMEa+wAAABbSURBVFhH3cgxAQAwDASh+Df9NYCB68DCbfsKs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs2v3AGG1pHXsprF2AAAAAElFTkSuQmCC";
    	String imageID = cursor.getString(2);
    	int cc = cursor.getColumnCount()-1;
    	int stopCount =cursor.getInt(cc);
    	String sqlImage="select base64 from image where ID= '" +imageID+"';";
      
    	Cursor cursorImage = db.rawQuery(sqlImage, null);
    	cursorImage.moveToFirst();
      
    	if (cursorImage.getCount()==1){
    		base64S=  cursorImage.getString(0);
	    }
	    cursorImage.close();
	    data.add(new bindData(id, name, 0,base64S,stopCount));
   	    cursor.moveToNext();		     		
	}
	cursor.close();
	// A new adapter replaces the old one on every search; the header view stays attached to the
	// ListView.
	MyAdapter adapter = new MyAdapter(this, R.layout.layout31, data);
	setListAdapter(adapter);   
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {			
			goSearch(parent, v, position, id); 
		}		
	});

	
}  


}
