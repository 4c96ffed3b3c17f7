/*
 * Shows the upcoming departures for one stop. It reads a request URL and a station name from the
 * intent and downloads a list of Departure2 objects through DownloadDataTask, waiting for the
 * result. Each departure becomes a row whose line icon comes from the local database. UTC
 * timestamps are shown as local HH:mm times. The special URL value "NOVDV" skips the download and
 * shows the no-result message, as a failed download does.
 */
package ch.talmelor.Engadinbus;

import android.app.AlertDialog;
import android.app.ListActivity;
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
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Tab32Activity extends ListActivity {
private AlertDialog.Builder alertDialogBuilder;
private SQLiteDatabase db;
private DataBaseHelper mDbHelper;
private String FromStationString;
private String depinString;
private String lblDepTime;
private String lblArrTime;
private String lblDestination;
private String lblTimetableDeparture;
private String strValue;
private InputStream isRecieve ;
/**
 * Departures from the last download, or null when nothing was received.
 */
private ArrayList list;
private LocalStringReader lsr;
private ListView listView;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	alertDialogBuilder = new AlertDialog.Builder(this);
	lsr = new LocalStringReader(this);
	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View v= inflater.inflate(R.layout.header, null);
	
	Intent intent = getIntent();
	MasterDataReader mdr = new MasterDataReader(this);
	String sPac = "ch.talmelor."+mdr.getMasterString("app_name");
	strValue = intent.getStringExtra(sPac+".sWebAbfrage2");
	// The header line is the localized "from" label followed by the station name passed by
	// Tab31Activity.
	FromStationString=lsr.getLocalStringWithRm("txt_from")+intent.getStringExtra(sPac+".sWebAbfrageFromStation2") ;
	ArrayList arlDepartures = (ArrayList)intent.getSerializableExtra(sPac+".oDetail");
	depinString=lsr.getLocalStringWithRm("txt_departurein");
	lblDestination=lsr.getLocalStringWithRm("txt_endbusstop");
	lblTimetableDeparture=lsr.getLocalStringWithRm("txt_timetabledata");
	
	 ViewHolderHeader2 holder_h = new ViewHolderHeader2();
	 holder_h.fromTextView =  (TextView)v.findViewById(R.id.textView_hr_1);
	 holder_h.depTextView =  (TextView)v.findViewById(R.id.textView_hr_4); 
	 v.setTag(holder_h);
	 holder_h.fromTextView.setText(FromStationString);
	 holder_h.depTextView.setText(depinString);

     listView = getListView();
     listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
     listView.setDivider(null); 
     // Unlike the stop list, this header is added as a selectable item.
     listView.addHeaderView(v);
     setContentView(listView);
     
	funcShowData();

}

/**
 * Opens and closes the database on every call. The nested select maps the line number to its Icon
 * id and then to the image row. The default icon is kept unless exactly one row matches.
 */
private String getLineBase64(String sLineNo){
    String sTemp ="iVBORw0KGgoAAAANSUhEUgAAADQAAAAiCAYAAAAQ9/ptAAAABGdBTUEAALGPC/xhBQAAAAlwSFlzAAAOwQAADsEBuJFr7QAAABl0RVh0U29mdHdhcmUAcGFpbnQubmV0IDQuMC4xMkMEa+wAAABbSURBVFhH3cgxAQAwDASh+Df9NYCB68DCbfsKs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs2v3AGG1pHXsprF2AAAAAElFTkSuQmCC";
	mDbHelper = new DataBaseHelper(this);
	db = mDbHelper.getWritableDatabase();	
  
	String sqlImage="Select  base64 from image where ID in (Select Icon From line  where LineNo = ?);";
  
	Cursor cursorImage = db.rawQuery(sqlImage, new String[]{String.valueOf(sLineNo)});
	cursorImage.moveToFirst();
  
	if (cursorImage.getCount()==1){
		sTemp=  cursorImage.getString(0);
    }
    cursorImage.close();
    mDbHelper.close(db);
    return sTemp;
}

private void funcShowData() {
	List<bindData2> data = new ArrayList<bindData2>();
	// "NOVDV" in place of a URL means no request is made.
	if (strValue.equals("NOVDV")){
		list=null;
	}else{
		list = getAsyncURLStream(strValue);
	}

	// With no data, a toast is shown and the list is set to an empty adapter.
	if (list==null){
		Toast.makeText(Tab32Activity.this, lsr.getLocalStringWithRm("msg_noresult"),
				Toast.LENGTH_LONG).show();
	}else{
		for (int i=0;i<list.size();i++){
			Departure2 dep = (Departure2)list.get(i);
			String lineBase64=getLineBase64(dep.getLineNo());
			// The live departure time comes first and the planned time last; the adapter shows
			// both.
			data.add(new bindData2(dep.getDeparture_Process(),dep.getTimeDifferential(),dep.getTerminalStation(),dep.getDeparture_Planned(),lineBase64));
    	}
	}	

	MyAdapter adapter = new MyAdapter(this, R.layout.layout32, data);  
	setListAdapter(adapter); 
}

public void funcRefresh(View v) {
	funcShowData();
	}  

/**
 * task.get() blocks the calling thread until the download finishes. Any exception, including a
 * malformed URL, makes the method return null.
 */
private ArrayList getAsyncURLStream(String urlSt){	    
	list=null;
	try	{	
		DownloadDataTask task = new DownloadDataTask(this,32);	
		URL url = new URL(urlSt);
		task.execute(url);
		list = task.get();
	}
	catch (MalformedURLException error){
	}
	catch (IOException error){
	}
	catch (Exception error){
	}
	return list;
}	

	
/**
 * Returns the connection's input stream, or null on any failure.
 */
private InputStream getURLStream (String url){
	isRecieve = null;
	try{
	  URL u = new URL(url);
	  URLConnection con = u.openConnection();
	  isRecieve = con.getInputStream();
	}
	catch (MalformedURLException error){
	}
	catch (IOException error){
	}
	catch (Exception error){
	}
	return isRecieve;
  }
	  
/**
 * Parses a timestamp with a literal 'Z' as UTC and formats it as HH:mm in Europe/Zurich time. For
 * example, "…T12:30:00Z" gives "13:30" in winter (UTC+1). Text that cannot be parsed gives an
 * empty string.
 */
private String funcOnlyTime(String sDateTime){       
	Date date;
	SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	String s = "";
	try {
		date = sdf.parse(sDateTime);
	} catch (ParseException e) {
		return s;
	}
	DateFormat df = new SimpleDateFormat("HH:mm",Locale.GERMANY);
	df.setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));
	s = df.format(date);
	return s;
  }

  public void funcReturn(View v) {
	finish();
	}  	  
  
  /**
   * One departure row; imageResourceId is fixed at 0, so the adapter draws the icon from base64.
   */
  class bindData2 {
	  String ttdeparttime;
	  String departtime;
	  String destination;
	  String depin;
	  int imageResourceId;
	  String base64;
	  public bindData2(String deptime, String depin, String destination, String ttdeparttime,String base64) { 
		  this.ttdeparttime = ttdeparttime;
		  this.departtime = deptime;
		  this.destination = destination;
		  this.depin = depin;
		  this.base64= base64;
		  this.imageResourceId = 0;
	  }
	  /**
	   * Maps a line name to a drawable name. The night-bus and Chur names map to fixed names;
	   * otherwise the season and local-bus suffixes are removed and "Linie " becomes "line_", so
	   * "Linie 2 (Winter)" looks up "line_2".
	   */
	  private int funcGetIcon(String sLine){
		  String sTemp;
		  int resourceId;
		  if ("Nachtbus".equals(sLine)){
			  resourceId =lsr.getResourceId("line_N","drawable");
		  }else if ("dr Bus vu Chur".equals(sLine)){
			  resourceId =lsr.getResourceId("line_E","drawable");
		  }else{
			  sTemp = sLine.replace(" (Ortsbus)","").replace(" (Sommer)","").replace(" (Ortsbus)","").replace(" (Winter)","");
			  sTemp = sTemp.replace("Linie ","line_");	  
			  resourceId =lsr.getResourceId(sTemp,"drawable");
		  }
		  return resourceId;
	  }
   }  

  static class ViewHolderHeader2 {  
	   TextView titelText;
	   TextView fromTextView ;  
	   TextView depTextView; 

   }  

  static class ViewHolder2 { 
	   ImageView imageView;
	   TextView line;
	   TextView depTimeTextView;  
	   TextView ttdepTimeTextView;
	   TextView labelDestinationTextView;
	   TextView destinationStationTextView;
	   TextView depinTextView;
	   TextView labeltimetabledepartureTextView;
  }
 
  
  public class MyAdapter extends ArrayAdapter<bindData2> {  
		 private LayoutInflater inflater;  
		 private int layoutId;  

		 public MyAdapter(Context context, int layoutId, List<bindData2> objects) { 
		   super(context, 0, objects); 
		   this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		   this.layoutId = layoutId; 
		 }   

		 @Override  
		 public View getView(int position, View convertView, ViewGroup parent) { 
		   ViewHolder2 holder; 
		   // A recycled row reuses the ViewHolder stored on its tag; a new row is inflated and its
		   // child views are cached.
		   if(convertView != null) { 
		     holder = (ViewHolder2)convertView.getTag(); 
		   } else { 
		     convertView = inflater.inflate(layoutId, parent, false); 
		     holder = new ViewHolder2(); 
		     holder.depTimeTextView = (TextView)convertView.findViewById(R.id.textView_32_2); 
		     holder.depinTextView = (TextView)convertView.findViewById(R.id.textView_32_5); 
		     holder.destinationStationTextView = (TextView)convertView.findViewById(R.id.textView_32_4); 
		     holder.labelDestinationTextView = (TextView)convertView.findViewById(R.id.textView_32_3);
			 holder.imageView = (ImageView)convertView.findViewById(R.id.imageView_32_1);
		     holder.labeltimetabledepartureTextView = (TextView)convertView.findViewById(R.id.textView_32_6); 
		     holder.ttdepTimeTextView = (TextView)convertView.findViewById(R.id.textView_32_7); 
		     convertView.setTag(holder); 
		   }   
		   bindData2 item=getItem(position);  
		   // Both the live and the planned time pass through funcOnlyTime, so bad input shows as
		   // an empty time.
		   holder.depTimeTextView.setText(funcOnlyTime(item.departtime)); 
		   holder.depinTextView.setText(item.depin+" Min"); 
		   holder.labelDestinationTextView.setText(lblDestination);
		   holder.destinationStationTextView .setText(item.destination);
		   if (item.imageResourceId==0){
			   if (!item.base64.isEmpty()){
				   InputStream stream = new ByteArrayInputStream(Base64.decode(item.base64, Base64.DEFAULT));
				   Bitmap bitmap = BitmapFactory.decodeStream(stream);  
				   // Line icons are scaled to a fixed 30×30 pixels, without the density scaling
				   // used for stop icons.
				   bitmap = 	Bitmap.createScaledBitmap(bitmap, 30,30, true);		  
				   holder.imageView.setImageBitmap(bitmap);
		   		}
		   }else{
	   			holder.imageView.setImageResource(item.imageResourceId); 
		   }		   
		   holder.labeltimetabledepartureTextView.setText(lblTimetableDeparture); 
		   holder.ttdepTimeTextView.setText(funcOnlyTime(item.ttdeparttime)); 
		   return convertView; 
		 }  
	}
  
}
