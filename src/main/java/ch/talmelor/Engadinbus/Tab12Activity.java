/*
 * Shows the connections returned by a web query between two stations and opens a detail screen for
 * the one tapped. onCreate reads the query URL, query time and station names from intent extras
 * keyed by a package-style prefix, fills a non-selectable header, and then calls funcShowData.
 * funcShowData fetches Departure objects through getAsyncURLStream, copies each one into a
 * bindData row, and installs a fresh adapter and click listener; funcRefresh repeats the fetch.
 * The list field keeps the Departure objects so that a tap can pass the chosen one's detail list
 * to Tab13Activity.
 */
package ch.talmelor.Engadinbus;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Tab12Activity extends ListActivity {
	private AlertDialog.Builder alertDialogBuilder;
	/**
	 * Departure objects from the last fetch, in row order. It is null when the fetch failed.
	 */
	private ArrayList list;
	private ListView listView;
	/**
	 * URL of the web query. getAsyncURLStream reads it again on every refresh.
	 */
	private String strValue;
	private String AbfrageZeitString;
	private String FromStationString;
	private String ToStationString;
	private String depinString;
	private String ChangeString;
	private String lblTimeTableDeparture;
	private String lblArrTime;
	private LocalStringReader lsr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alertDialogBuilder = new AlertDialog.Builder(this);
		lsr = new LocalStringReader(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.headerresult2, null);

		MasterDataReader mdr = new MasterDataReader(this);
		// Every extra key starts with "ch.talmelor." plus the configured app name, so the sender
		// must build the same prefix.
		String sPac = "ch.talmelor." + mdr.getMasterString("app_name");

		Intent intent = getIntent();
		strValue = intent.getStringExtra(sPac + ".sWebAbfrage");
		AbfrageZeitString = intent.getStringExtra(sPac + ".sWebAbfrageTime");
		// The station names are shown after localized "from" and "to" labels. The same prefixed
		// strings are later passed on to the detail screen.
		FromStationString = lsr.getLocalStringWithRm("txt_from")
				+ intent.getStringExtra(sPac + ".sWebAbfrageFromStation");
		ToStationString = lsr.getLocalStringWithRm("txt_to")
				+ intent.getStringExtra(sPac + ".sWebAbfrageToStation");

		depinString = lsr.getLocalStringWithRm("txt_departurein");
		lblArrTime = lsr.getLocalStringWithRm("txt_arrivaltime");
		ChangeString = lsr.getLocalStringWithRm("txt_change");
		lblTimeTableDeparture = lsr.getLocalStringWithRm("txt_timetabledata");

		ViewHolderHeader holder_h = new ViewHolderHeader();

		holder_h.fromTextView = (TextView) v.findViewById(R.id.textView_hr2_1);
		holder_h.toTextView = (TextView) v.findViewById(R.id.textView_hr2_2);
		holder_h.timeTextView = (TextView) v.findViewById(R.id.textView_hr2_3);
		holder_h.depTextView = (TextView) v.findViewById(R.id.textView_hr2_4);
		holder_h.titelText = (TextView) v.findViewById(R.id.textView_hr2_title);

		v.setTag(holder_h);

		holder_h.fromTextView.setText(FromStationString);
		holder_h.toTextView.setText(ToStationString);
		holder_h.timeTextView.setText(AbfrageZeitString);
		holder_h.depTextView.setText(depinString);

		holder_h.titelText.setText(lsr.getLocalStringWithRm("txt_connections"));

		listView = getListView();
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setDivider(null);
		listView.addHeaderView(v, null, false);
		setContentView(listView);
		funcShowData();

	}

	private void funcShowData() {
		List<bindData> data = new ArrayList<bindData>();
		// Returns only after the download has finished, because getAsyncURLStream waits on the
		// task's result.
		list = getAsyncURLStream(strValue);
		if (list == null) {
			// After a failed fetch the toast is shown and an empty adapter replaces any earlier
			// rows.
			Toast.makeText(this, lsr.getLocalStringWithRm("msg_noresult"), Toast.LENGTH_LONG).show();
		} else {

			for (int i = 0; i < list.size(); i++) {
				Departure dep = (Departure) list.get(i);
				// The row ID is the index in list, written as text. The click handler reads list
				// directly rather than this ID.
				data
						.add(new bindData(String.valueOf(i),
								dep.getDepartureCurrent(), dep.getArrivalTime(),
								dep.getTimeDiff(), dep.getChanges(),
								dep.Detail, dep.getDepartureTarget()));
			}

		}

		MyAdapter adapter = new MyAdapter(this, R.layout.layout12, data);
		setListAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position 0 is the header view
				Departure dep = (Departure) list.get(position - 1);
				// This relies on list still holding the fetch that built the current adapter.
				// funcShowData always replaces both together.
				ArrayList<TimetableDetail> tdResult = dep.Detail;

				MasterDataReader mdr = new MasterDataReader(v.getContext());
				String sPac = "ch.talmelor." + mdr.getMasterString("app_name");

				Intent intent2 = new Intent(getApplicationContext(),
						Tab13Activity.class);
				intent2.putExtra(sPac + ".sDetailFromStation", FromStationString);
				intent2.putExtra(sPac + ".sDetailToStation", ToStationString);
				intent2.putExtra(sPac + ".sDetailTime", AbfrageZeitString);
				intent2.putExtra(sPac + ".oDetail", tdResult);

				startActivity(intent2);
			}
		});
	}

	/**
	 * Fetches again and rebuilds the rows from scratch.
	 */
	public void funcRefresh(View v) {
		funcShowData();
	}

	/**
	 * Closes without setting a result.
	 */
	public void funcReturn(View v) {
		finish();
	}

	public class MyAdapter extends ArrayAdapter<bindData> {
		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int layoutId, List<bindData> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.depTimeTextView = (TextView) convertView
						.findViewById(R.id.textView_12_1);
				holder.arrTimeTextView = (TextView) convertView
						.findViewById(R.id.textView_12_4);
				holder.labelArrTimeTextView = (TextView) convertView
						.findViewById(R.id.textView_12_lblAnk);
				holder.depinTextView = (TextView) convertView
						.findViewById(R.id.textView_12_2);
				holder.changeTextView = (TextView) convertView
						.findViewById(R.id.textView_12_5);
				holder.idTextView = (TextView) convertView
						.findViewById(R.id.textView12_id);

				holder.lblTimeTableDeparture = (TextView) convertView
						.findViewById(R.id.textView_12_lblTT);
				holder.ttdepTimeTextView = (TextView) convertView
						.findViewById(R.id.textView_12_txtTT);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			bindData data = getItem(position);

			// All three times pass through funcOnlyTime, so a value that cannot be parsed shows as
			// an empty field.
			holder.depTimeTextView.setText(funcOnlyTime(data.departtime));
			holder.arrTimeTextView.setText(funcOnlyTime(data.arrtime));
			holder.labelArrTimeTextView.setText(lblArrTime);
			// depin is the minutes until departure, shown with a " Min" suffix; changes are shown
			// after the localized change label.
			holder.depinTextView.setText(data.depin + " Min");
			holder.changeTextView.setText(ChangeString + data.change);
			holder.idTextView.setText(data.id);
			holder.idTextView.setVisibility(View.GONE);

			holder.lblTimeTableDeparture.setText(lblTimeTableDeparture);
			holder.ttdepTimeTextView.setText(funcOnlyTime(data.ttdeparttime));

			return convertView;
		}
	}

	static class ViewHolder {
		TextView depTimeTextView;
		TextView arrTimeTextView;
		TextView depinTextView;
		TextView changeTextView;
		TextView idTextView;
		TextView labelArrTimeTextView;
		TextView lblTimeTableDeparture;
		TextView ttdepTimeTextView;

	}

	static class ViewHolderHeader {
		TextView fromTextView;
		TextView toTextView;
		TextView timeTextView;
		TextView depTextView;
		TextView titelText;
	}

	class bindData {
		String id;
		String departtime;
		String arrtime;
		String depin;
		String change;
		ArrayList<TimetableDetail> td;
		String ttdeparttime;

		public bindData(String id, String departtime, String arrtime,
				String depin, String change,
				ArrayList<TimetableDetail> tdetail, String ttdeparttime) {
			super();
			this.id = id;
			this.departtime = departtime;
			this.arrtime = arrtime;
			this.depin = depin;
			this.change = change;
			this.td = tdetail;
			this.ttdeparttime = ttdeparttime;
		}
	}

	/**
	 * Starts the download task and then waits on get(). Any exception, including a malformed URL,
	 * returns null.
	 */
	private ArrayList getAsyncURLStream(String urlSt) {
		URL url;
		// Cleared first, so a failure yields null rather than the previous result.
		list = null;
		try {
			DownloadDataTask downloadDataTask = new DownloadDataTask(this, 12);
			url = new URL(urlSt);
			downloadDataTask.execute(new URL[] { url });
			list = downloadDataTask.get();

		} catch (MalformedURLException e) {
		} catch (IOException e) {

		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * Parses a UTC timestamp of the form yyyy-MM-dd'T'HH:mm:ss'Z' and returns only the hour and
	 * minute in Zurich time. For example, a time part of 13:05:00Z becomes 14:05 under the
	 * one-hour winter offset and 15:05 under summer time. Any other format returns "".
	 */
	private String funcOnlyTime(String sDateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date date;
		try {
			date = sdf.parse(sDateTime);
		} catch (ParseException e) {
			return "";
		}

		DateFormat df = new SimpleDateFormat("HH:mm", Locale.GERMANY);
		df.setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));

		return df.format(date);
	}

}
