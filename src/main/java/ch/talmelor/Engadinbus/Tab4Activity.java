/*
 * Shows a map centred on coordinates taken from master data, with a red pin for each row of the
 * Busstop table, all held in one CustomItemizedOverlay. The layout is chosen by comparing the MD5
 * fingerprint of the package's signing certificate with master-data values: funcIsRelease calls
 * getMapApiKey, which calls getSignatureFingerPrint and hex. One button recentres the map and
 * another adds a location overlay that animates to the first fix. onDestroy stops location updates
 * and closes the database.
 */
package ch.talmelor.Engadinbus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Tab4Activity extends MapActivity {

	private AlertDialog.Builder alertDialogBuilder;
	private SQLiteDatabase db;
	private DataBaseHelper mDbHelper;
	MapView mapView;
	MapController controller;
	Drawable drawable;
	CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay;
	private MyLocationOverlay mloverlay;
	private LocalStringReader lsr;
	List<Overlay> mapOverlays;
    private ProgressDialog dlg = null;

	/**
	 * マップを表示するActivityのライフサイクルメソッドです.
	 * 
	 * @param savedInstanceState 保存されたインスタンスステータスです.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
       	lsr=new LocalStringReader(this);
        alertDialogBuilder =new AlertDialog.Builder(this);
        
        // The layout depends on the signing certificate of the package; map_debug is used unless it
        // matches the release fingerprint.
        if (Boolean.TRUE.equals(funcIsRelease(this))) {
        	setContentView(R.layout.map);
 		}else
 		{
 			setContentView(R.layout.map_debug);
 		}
        mapView = (MapView) findViewById(R.id.mapview);
        final TextView tTitle =(TextView) findViewById(R.id.textView_hm_title);

        final Button btn1=(Button) findViewById(R.id.button_map_center);
        btn1.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
            	funcSetCenter(v);
            }
        });

        final Button btn2=(Button) findViewById(R.id.button_map_location);
        btn2.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
            	funcMylocation(v);
            }
        });
        
        tTitle.setText("");
        
		mapView.setBuiltInZoomControls(true);

		mapOverlays = mapView.getOverlays();
		controller = mapView.getController();
		// Initial zoom is 15, while funcSetCenter recentres at zoom 14.
		controller.setZoom(15);

		drawable = Tab4Activity.this.getResources().getDrawable(R.drawable.pinred);

		itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(
				drawable, mapView);
		
        MasterDataReader mdr =new MasterDataReader(this);
		// Master-data degrees are scaled to integer microdegrees, e.g. 46.5 becomes 46500000; a
		// value that is not numeric throws NumberFormatException.
		GeoPoint center = new GeoPoint((int)(Double.parseDouble(mdr.getMasterString("center_latitude"))*1E6),(int)(Double.parseDouble(mdr.getMasterString("center_longitude"))*1E6));
		controller.setCenter(center); 
		
		   mDbHelper =new DataBaseHelper(this);
		   db=mDbHelper.getWritableDatabase();    
		
		   String sql="select * from Busstop;";
	
		   Cursor cursor = db.rawQuery(sql, null);
		   cursor.moveToFirst();
	
		   // Reads columns by position from "select *": 0 is the stop number, 1 the name, 3 the
		   // latitude and 4 the longitude.
		   for (int i = 0; i < cursor.getCount(); i++) 
		   {
			   double dLatitude = cursor.getDouble(3);
			   double dLongitude = cursor.getDouble(4);
			   String sName = cursor.getString(1);
			   int iNo = cursor.getInt(0);
	
			   // The stop number is passed as a string so it travels with the overlay item as its
			   // snippet.
			   addPin(dLatitude, dLongitude,sName,String.valueOf(iNo));
			   cursor.moveToNext();
		   } 
		    
		   cursor.close();

		// Adds the itemizedOverlay to the mapView

		mapOverlays.add(itemizedOverlay);

	}

	@Override
    public void onResume() {
        super.onResume();
        dlg = ProgressDialog.show(Tab4Activity.this,
                                  "", lsr.getLocalStringWithRm("msg_wait"), true);
        dlg.dismiss();
        dlg = null;
    }
    

    @Override
    public void onStop() {
         super.onStop();
         if (dlg != null) {
             dlg.dismiss();
             dlg = null;
         }
    }
	
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Location updates are turned off before the database is released, so no fix callback
    	// outlives the activity.
    	if (mloverlay != null)
    		mloverlay.disableMyLocation();
    	if(db != null)
       	{
    		mDbHelper.close(db);
    		db=null;
    		
       	}
    }
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Rereads the centre from master data on each press and resets the zoom to 14.
	 */
	private void funcSetCenter(View v)
	{
		controller = mapView.getController();
		controller.setZoom(14);
        MasterDataReader mdr =new MasterDataReader(this);
		GeoPoint center = new GeoPoint((int)(Double.parseDouble(mdr.getMasterString("center_latitude"))*1E6),(int)(Double.parseDouble(mdr.getMasterString("center_longitude"))*1E6));
		controller.setCenter(center); 
	}
	
	/**
	 * Disables the tapped button until the first fix arrives. Any previous overlay is disabled and
	 * removed first, so only one location overlay is ever attached.
	 */
	private void funcMylocation(View v)
	{
		v.setClickable(false);
		if (mloverlay != null) {
			mloverlay.disableMyLocation();
			mapView.getOverlays().remove(mloverlay);
		}
		mloverlay = new MyLocationOverlay(this.getApplicationContext(),
				mapView);
		mloverlay.onProviderEnabled(LocationManager.GPS_PROVIDER);
		mloverlay.enableMyLocation(); // always update
		// The first-fix callback is wrapped in runOnUiThread so the map animation and the button
		// change run on the UI thread.
		mloverlay.runOnFirstFix(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						// Zoom in to current location
						controller.animateTo(mloverlay.getMyLocation());

						Button btn2=(Button) findViewById(R.id.button_map_location);
						btn2.setClickable(true);
					}
				});
			}
		});

		mapView.getOverlays().add(mloverlay);
		mapView.invalidate();

	}
	
	/**
	 * Degrees are converted to microdegrees by multiplying by 1E6 and truncating toward zero.
	 */
	private void addPin(double iLatitude,double iLongitude,String Name,String PoisID) {
		GeoPoint point = new GeoPoint((int) (iLatitude * 1E6),
				(int) (iLongitude * 1E6));

		CustomOverlayItem overlayItem = new CustomOverlayItem(point, Name,
				PoisID);

		itemizedOverlay.addOverlay(overlayItem);

	}
	
	/**
	 * Returns the MD5 digest of the certificate bytes as colon-separated uppercase hex, or null if
	 * MD5 is unavailable.
	 */
	static String getSignatureFingerPrint(Signature sig) {
		MessageDigest md;

		try {
			md = MessageDigest.getInstance("MD5");
			md.update(sig.toByteArray());
			return hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			// 通常は発生しない
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Each byte becomes two uppercase hex digits joined by colons, e.g. {0x0A, 0xFF} gives
	 * "0A:FF"; the initial capacity of 3n−1 is the exact output length.
	 */
	static String hex(byte[] bin) {
		StringBuilder sb = new StringBuilder(bin.length * 3 - 1);
		for (int i = 0; i < bin.length; i++) {
			sb.append(String.format("%02X", bin[i]));
			if (i + 1 < bin.length) {
				sb.append(':');
			}
		}
		return sb.toString();
	}
	

	
	/**
	 * Returns true for a release match, false for a debug match, and null if the package is not
	 * found or no signature matches. The first signature that matches either value decides;
	 * callers treat null like false.
	 */
	Boolean funcIsRelease(Context context)
	{
		PackageManager pm = getPackageManager();

		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(getPackageName(),
			        PackageManager.GET_SIGNATURES);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		Signature[] signatures = pi.signatures;
		for (Signature sig : signatures) {

			String key = getMapApiKey(sig,context);

			if (key != null) {
				if(key.equalsIgnoreCase ("d")){ 
					return false;
	            }else if(key.equalsIgnoreCase ("r")){ 
	            	return true;
	            }
			}

		}
		return null;
		
	}
	
	/**
	 * Returns "d" if the fingerprint equals map_md5_debug, "r" if it equals map_md5_release, and
	 * null otherwise; the debug value is checked first.
	 */
	static String getMapApiKey(Signature sig ,Context con) {

		
		String sigStr = getSignatureFingerPrint(sig);

		MasterDataReader mdr =new MasterDataReader(con);
		
		if (sigStr.equals(mdr.getMasterString("map_md5_debug"))) {
			return "d";
		} else if (sigStr.equals(mdr.getMasterString("map_md5_release"))) {
			return "r";
		} else {
			return null;
		}
	}
}
