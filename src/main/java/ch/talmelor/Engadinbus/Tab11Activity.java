/*
 * Shows a searchable list of bus stops read from the local SQLite database and hands the chosen
 * stop back to the calling activity. onCreate opens the database, builds a header holding the
 * search field, and fills the list from the "BusStop" table name followed by the intent extra kept
 * in strValue. func_search1 reruns the same query with a name filter when the search text changes
 * or the search button is pressed. Each row's picture comes from the image table by the row's
 * image ID, with a built-in default. Every exit finishes with RESULT_OK and the extras
 * returnStation and returnID, both empty when nothing was picked.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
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

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Tab11Activity extends ListActivity {
	private ListView listView;
	private SQLiteDatabase db;
	private DataBaseHelper mDbHelper;
	private AlertDialog.Builder alertDialogBuilder;
	private EditText mEditText;
	/**
	 * Suffix placed directly after the BusStop table name in every query; func_search1 treats a
	 * value starting with " WHERE" as an existing filter and extends it with AND.
	 */
	private String strValue;
	/**
	 * Kept so the text watcher has a view to pass to func_search1, which never reads its view
	 * argument.
	 */
	private View headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alertDialogBuilder = new AlertDialog.Builder(this);
		mDbHelper = new DataBaseHelper(this);
		// Stays open for the activity's lifetime because func_search1 reuses it on every search;
		// onDestroy closes it.
		db = mDbHelper.getWritableDatabase();
		LocalStringReader lsr = new LocalStringReader(this);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.headersearch, null);
		
		headerView = v;
	
		ViewHolderHeader holder_h = new ViewHolderHeader();
		
		holder_h.titelText = (TextView) v.findViewById(R.id.textView_hs_title);
		
		v.setTag(holder_h);
		
		holder_h.titelText.setText(lsr.getLocalStringWithRm("txt_busstopoverview"));

		listView = getListView();
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setDivider(null);
		// Added as a non-selectable header, before setListAdapter below, so the search field
		// scrolls with the list and a tap on it never counts as choosing a stop.
		listView.addHeaderView(v, null, false);
		setContentView(listView);
		
		// The search field lives in the header, so findViewById finds it only after setContentView
		// has made the list the content view.
		mEditText = (EditText) findViewById(R.id.editText_search);
		mEditText.addTextChangedListener(new TextWatcher() 
		{
		        @Override
		        public void afterTextChanged(Editable s) 
		        {		        	
		        	// Type 0 filters without hiding the keyboard, so the results follow every
		        	// keystroke. Replacing the adapter can take focus away, so focus and a cursor
		        	// at the end of the text are restored afterwards.
		        	func_search1(headerView, 0);	
		        	mEditText.requestFocus();
		        	mEditText.setSelection(s.length());
		        }

		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		        {
		        	
		        }

		        @Override
		        public void onTextChanged(CharSequence s, int start, int before, int count) 
		        {
		        	
		        }
		}); 
		
		Intent intent = getIntent();  

		MasterDataReader mdr = new MasterDataReader(this);	
		String sPac = "ch.talmelor." + mdr.getMasterString("app_name");

		strValue = intent.getStringExtra(sPac + ".sFromVDV"); 
	
		List<bindData> data = new ArrayList<bindData>();

		// The first load applies no name filter and reads the whole table, sorted by name.
		String sql = "select * from BusStop" + strValue + " order by Name;";

		Cursor cursor = db.rawQuery(sql, null);

		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++) 
		{
				
			// Columns are read by position: 0 is the stop ID, 1 the name, 2 the image ID, and the
			// last column is the stop count, however many columns the table has.
			String id=cursor.getString(0).toString();
			String name = cursor.getString(1).toString();
			// Default picture. It is kept when the row has no image ID or when the lookup does not
			// return exactly one row.
			String imgData="iVBORw0KGgoAAAANSUhEUgAAADQAAAAiCAYAAAAQ9/ptAAAABGdBTUEAALGPC/xhBQAAAAlwSFlzAAAOwQAADsEBuJFr7QAAABl0RVh0U29mdHdhcmUAcGFpbnQubmV0IDQuMC4xMkMEa+wAAABbSURBVFhH3cgxAQAwDASh+Df9NYCB68DCbfsKs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs2v3AGG1pHXsprF2AAAAAElFTkSuQmCC";
			String imageID = cursor.getString(2);
			int cc = cursor.getColumnCount() - 1;
			int stopCount = cursor.getInt(cc);

			// An empty image ID skips the lookup and keeps the default picture.
			if (imageID.length() > 0) {
				String sqlImage = "select base64 from image where ID= ?;";

				Cursor cursorImage = db.rawQuery(sqlImage, new String[] { imageID });

				cursorImage.moveToFirst();

				// No match and duplicate matches both leave the default in place.
				if (cursorImage.getCount() == 1) {
					imgData = cursorImage.getString(0);
				}
				cursorImage.close();
			}

			// Image resource 0 tells the adapter to draw the picture from the Base64 text instead
			// of from a resource.
			data.add(new bindData(id, name, 0, imgData, stopCount));

			cursor.moveToNext();
		}
		cursor.close();

		MyAdapter adapter = new MyAdapter(this, R.layout.layout11, data);
		setListAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The ID and name are read back from the tapped row's own views, so the header's
				// place in the list needs no index arithmetic.
				TextView IdText = (TextView) v.findViewById(R.id.idtextview11);
				TextView StationText = (TextView) v.findViewById(R.id.titletextview11);

				Intent intent = new Intent();
		        intent.putExtra("returnStation", StationText.getText());
		        intent.putExtra("returnID", IdText.getText());
		        setResult(RESULT_OK, intent);
		        finish();
		        
			}
		});

	}

	
	/**
	 * Closes through the helper and clears db, so a second call does nothing.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (db != null) {
			mDbHelper.close(db);
			db = null;
		}
	}
	
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent e) 
    {
		boolean bReturn = false;
		
        // Only the key-down half of Back is handled. It returns RESULT_OK with empty extras rather
        // than cancelling, which gives the caller the same result as funcReturn. Every other key
        // event goes to the default handling.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN) 
        {
        	Intent intent = new Intent();
	        intent.putExtra("returnStation", "");
	        intent.putExtra("returnID", "");
	        setResult(RESULT_OK, intent);
	        finish();
	        
            bReturn = true;
        }
        else
        {
            bReturn = super.dispatchKeyEvent(e);
        }
        
        return bReturn;
    	
    }

	public class MyAdapter extends ArrayAdapter<bindData> {
		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int layoutId, List<bindData> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}

		/**
		 * Recycles row views. A new row caches its child views in a ViewHolder tag, and a reused
		 * row takes them back from the tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.titleTextView = (TextView) convertView.findViewById(R.id.titletextview11);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageview11);
				holder.idTextView = (TextView) convertView.findViewById(R.id.idtextview11);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			bindData data = getItem(position);

			holder.titleTextView.setText(data.title);

			// Resetting to resource 0 clears a picture left on a recycled row before the new one
			// is set.
			holder.imageView.setImageResource(data.imageResourceId);
			if (data.imageResourceId == 0) {
				if (!data.base64.isEmpty()) {
					final float scale = getResources().getDisplayMetrics().density;

					InputStream input = new ByteArrayInputStream(Base64.decode(data.base64,Base64.DEFAULT));
					Bitmap bitmap = BitmapFactory.decodeStream(input);
					int imgHeight = (int) (bitmap.getHeight() * scale);
					// The decoded bitmap is enlarged by the screen density. For example, a 40 x 30
					// pixel image at density 1.5 becomes 60 x 45.
					int imgWidth = (int) (bitmap.getWidth() * scale);
					bitmap = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, true);
					holder.imageView.setImageBitmap(bitmap);
				}

			} else {
				holder.imageView.setImageResource(data.imageResourceId);
			}

			holder.idTextView.setText(data.id);
			// The stop ID is bound but hidden; the click listeners read it back from this view.
			holder.idTextView.setVisibility(View.GONE);

			return convertView;
		}
	}

	static class ViewHolder {
		TextView titleTextView;
		ImageView imageView;
		TextView idTextView;
		TextView titelText;
	}
	
	/**
	 * Of these fields, this activity fills only titelText.
	 */
	static class ViewHolderHeader {
		TextView fromTextView;
		TextView toTextView;
		TextView timeTextView;
		TextView depTextView;
		TextView titelText;
	}
	
	class bindData {
		String id;
		String title;
		int imageResourceId;
		String base64;
		int stopCount;

		public bindData(String id, String title, int imageResourceId, String base64, int stopCount) {
			super();
			this.id = id;
			this.title = title;
			this.imageResourceId = imageResourceId;
			this.base64 = base64;

			this.stopCount = stopCount;
		}
	}
	
	/**
	 * Gives the same result as the Back key: RESULT_OK with an empty station and ID.
	 */
	public void funcReturn(View v) 
	{
		Intent intent = new Intent();
        intent.putExtra("returnStation", "");
        intent.putExtra("returnID", "");
        setResult(RESULT_OK, intent);
        finish();
	}
	
	/**
	 * Entry point for the search button. Type 1 also hides the soft keyboard before filtering.
	 */
	public void func_search(View v)
	{
		func_search1(v, 1);
	}

	public void func_search1(View v, int typ)
	{
		if (typ==1)
		{
			// Tastatur schliessen
			InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    	mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	    	
		// Suchtext auslesen
		EditText editText_search = (EditText)findViewById(R.id.editText_search);
		String sSearch = editText_search.getText().toString();
		
		String sql = "select * from BusStop" + strValue;
		
		if (sSearch.length() > 0)
		{
			// Single quotes are doubled so the text stays inside the SQL string literal. For
			// example, d'Alp becomes d''Alp.
			sSearch = sSearch.replace("'", "''");
			
			// An empty suffix gives "select * from BusStop WHERE Name like'%Piz%' order by Name;".
			// A suffix " WHERE X=1" gives "... BusStop WHERE X=1 AND Name like'%Piz%' ...".
			if (strValue.startsWith(" WHERE"))
			{
				sql += " AND Name like'%" + sSearch + "%'";
			}
			else
			{
				sql += " WHERE Name like'%" + sSearch + "%'";
			}
		}
		
		sql += " order by Name";
		sql += ";";

		List<bindData> data = new ArrayList<bindData>();

		Cursor cursor = db.rawQuery(sql, null);

		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++) 
		{
				
			String id=cursor.getString(0).toString();
			String name = cursor.getString(1).toString();
			String imgData="iVBORw0KGgoAAAANSUhEUgAAADQAAAAiCAYAAAAQ9/ptAAAABGdBTUEAALGPC/xhBQAAAAlwSFlzAAAOwQAADsEBuJFr7QAAABl0RVh0U29mdHdhcmUAcGFpbnQubmV0IDQuMC4xMkMEa+wAAABbSURBVFhH3cgxAQAwDASh+Df9NYCB68DCbfsKs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs2v3AGG1pHXsprF2AAAAAElFTkSuQmCC";
			String imageID = cursor.getString(2);
			int cc = cursor.getColumnCount() - 1;
			int stopCount = cursor.getInt(cc);

			// Unlike onCreate, the lookup runs for every row, including rows with an empty image
			// ID. The default stays unless exactly one row matches.
			String sqlImage = "select base64 from image where ID= ?;";

			Cursor cursorImage = db.rawQuery(sqlImage, new String[] { String.valueOf(imageID) });

			cursorImage.moveToFirst();

			if (cursorImage.getCount() == 1) {
				imgData = cursorImage.getString(0);
			}
			cursorImage.close();

			data.add(new bindData(id, name, 0, imgData, stopCount));

			cursor.moveToNext();
		}
		
		cursor.close();

		// Each search builds a new adapter that replaces the old rows, and the click listener is
		// set again with the same behaviour.
		MyAdapter adapter = new MyAdapter(this, R.layout.layout11, data);
		setListAdapter(adapter);
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TextView IdText = (TextView) v.findViewById(R.id.idtextview11);
				TextView StationText = (TextView) v.findViewById(R.id.titletextview11);

				Intent intent = new Intent();
		        intent.putExtra("returnStation", StationText.getText());
		        intent.putExtra("returnID", IdText.getText());
		        setResult(RESULT_OK, intent);
		        finish();
		        
			}
		});
	}

}
