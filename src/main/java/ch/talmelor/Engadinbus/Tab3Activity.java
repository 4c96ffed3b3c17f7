/*
 * Builds a list screen with a heading row, then one row per record of the `line` table, then an
 * "A-Z" heading and a fixed bus-stop overview row. Each line row takes its title and detail from
 * language-dependent columns and its icon from the `image` table. MyAdapter shows rows with a
 * non-empty group title as disabled headings and all other rows as clickable entries with text and
 * an icon scaled to 30 dp. Tapping an entry reads the id kept in its hidden text view, turns it
 * into a SQL WHERE clause through funcWhereMaker, and starts Tab31Activity with that clause as an
 * extra. The database opened in onCreate is closed in onDestroy.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Tab3Activity extends ListActivity  {
	private AlertDialog.Builder alertDialogBuilder;
	private SQLiteDatabase db;
	private DataBaseHelper mDbHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        alertDialogBuilder =new AlertDialog.Builder(this);
        
        mDbHelper =new DataBaseHelper(this);
		db=mDbHelper.getWritableDatabase();    
		
        List<bindData> data=new ArrayList<bindData>();
        LocalStringReader lsr=new LocalStringReader(this);
        // Heading row: id "-1" and a non-empty groupTitle make isEnabled return false, so it
        // renders as a heading and cannot be tapped.
        data.add(new bindData("-1", lsr.getLocalStringWithRm("txt_line") ,"", "", 0,""));
        
        int iLine=lsr.getLineRowbyLanguage();
        int iLine2=lsr.getLineRowbyLanguageSub();
		
		// Selects every column, so the fixed positions read below (0 for the ID, 13 for the image
		// ID) depend on the column order of the `line` table.
		Cursor cursor = db.query("line", null, null, null, null, null, null);
		cursor.moveToFirst();

		// Row count drives the loop and moveToNext advances once per pass; on an empty table the
		// count is 0 and only the fixed rows are added.
		for (int i = 0; i < cursor.getCount(); i++) {
			// Fallback icon data, kept when the row has no image ID or the image lookup does not
			// return exactly one row.
			String base64S="iVBORw0KGgoAAAANSUhEUgAAADQAAAAiCAYAAAAQ9/ptAAAABGdBTUEAALGPC/xhBQAAAAlwSFlzAAAOwQAADsEBuJFr7QAAABl0RVh0U29mdHdhcmUAcGFpbnQubmV0IDQuMC4xMkMEa+wAAABbSURBVFhH3cgxAQAwDASh+Df9NYCB68DCbfsKs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs4xZxixjljHLmGXMMmYZs2v3AGG1pHXsprF2AAAAAElFTkSuQmCC";
			String id=cursor.getString(0);//ID
			String title=cursor.getString(iLine);
			String detail=cursor.getString(iLine2);
			String imageID=cursor.getString(13);
			// An empty image ID skips the lookup and keeps the fallback icon.
			if(imageID.length()>0)
			{				
				String sqlImage="select base64 from image where ID= ?;";
				Cursor cursorImage = db.rawQuery(sqlImage, new String[] { imageID });
				cursorImage.moveToFirst();
				// Only an exact single match replaces the fallback; zero rows or duplicate IDs
				// leave it in place.
				if(cursorImage.getCount()==1)
				{
					base64S=cursorImage.getString(0);
				}
				cursorImage.close();
			}
			// Empty groupTitle makes this row clickable, and imageResourceId 0 tells getView to
			// decode base64S instead of using a drawable.
			data.add(new bindData(id, "" ,title, detail, 0, base64S));
			cursor.moveToNext();
			
		}
		
		cursor.close();
        
        data.add(new bindData("-1", "A-Z" ,"", "", 0,""));
        // Id "1000" is mapped by funcWhereMaker to " WHERE Icon <> ''"; this row shows a drawable
        // resource rather than base64 data.
        data.add(new bindData("1000", "" ,lsr.getLocalStringWithRm("txt_busstopoverview"), "", lsr.getResourceId("line_az", "drawable"),""));
        
        final ListView listView = getListView();

        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setDivider(null); //区切り線「なし」

        
        setContentView(listView);
        MyAdapter adapter = new MyAdapter(this, R.layout.layout3, data);
        setListAdapter(adapter);
        
		// リストビューにOnItemClickListenerをセットします.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
    			// The row id is read from the hidden id view filled in getView, not from the
    			// position, so the heading rows do not shift the mapping.
    			TextView TopText=(TextView) v.findViewById(R.id.idtextview);
    	       	MasterDataReader mdr=new MasterDataReader(v.getContext());
    	       	int isAfterChange=mdr.isAfterChangeDate;
    	       	// The extra key is "ch.talmelor." plus the master app name, so the receiving activity
    	       	// must build the same key.
    	       	String sPac="ch.talmelor." + mdr.getMasterString("app_name");

    			Intent intent = new Intent(getApplicationContext(), Tab31Activity.class);
    			intent.putExtra(sPac + ".sSql", funcWhereMaker(TopText.getText().toString(),isAfterChange));
    			
    			
    			startActivity(intent);

    		} // onItemClick
    	});	// リストビューにOnItemClickListenerをセットします.		
        
		
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
       	if(db != null)
       	{
       		mDbHelper.close(db);
       		db=null;
       		
       	}
    }
    
    
    /**
     * Maps a row id to a WHERE clause with a leading space for Tab31Activity. By default it
     * becomes " WHERE L<id>=1", e.g. "5" gives " WHERE L5=1"; 1000 gives " WHERE Icon <> ''", 99
     * gives " WHERE NB=1", and 97 or 98 give " WHERE BE=1".
     */
    public String funcWhereMaker(String sId,int isAfterChange)
    {
    	String sWhere=" WHERE L" + sId + "=1";

		// The default clause is built first; an id that is not a decimal integer throws
		// NumberFormatException here.
		int i=Integer.parseInt(sId);
    	if(i==1000)
    	{
    		sWhere=" WHERE Icon <> ''";
    	}else if(i==99)
    	{
    		sWhere=" WHERE NB=1";
    	}else 
    	if(i==98 | i==97)
    	{
    		sWhere=" WHERE BE=1";
    	}
    	
    	return sWhere;
    }
    
	
    /**
     * Renders both heading rows and entry rows from one layout by switching the visibility of its
     * child views.
     */
    public class MyAdapter extends ArrayAdapter<bindData> {
        private LayoutInflater inflater;
        private int layoutId;

        public MyAdapter(Context context, int layoutId, List<bindData> objects) {
            // Resource 0 is passed to the superclass because getView inflates layoutId itself.
            super(context, 0, objects);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutId = layoutId;
        }
        

        /**
         * リストの項目がクリック可能かどうかを返す。グループの項目（見出し）だけクリックさせない。
         */
        @Override
        public boolean isEnabled(int position) {
        	bindData item = getItem(position);
        	return item.groupTitle == "";
        }
        
        
        /**
         * Reuses convertView when given and caches its child views in a ViewHolder. Both branches
         * set the visibility of every view because a recycled view may previously have shown the
         * other kind of row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, parent, false);
                holder = new ViewHolder();
                holder.layoutView =  (LinearLayout) convertView.findViewById(R.id.linearLayout1);
                holder.groupTitle = (TextView) convertView
                        .findViewById(R.id.groupTitle);
                holder.titleTextView = (TextView) convertView
                        .findViewById(R.id.titletextview);
                holder.detailTextView = (TextView) convertView
                        .findViewById(R.id.detailtextview);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.imageview);
                holder.idTextView = (TextView) convertView
                        .findViewById(R.id.idtextview);

    			 
                // Storing the holder in the tag lets the else branch skip the findViewById calls
                // for recycled rows.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            bindData data = getItem(position);

            //ここでグループの項目（見出し）とリストの項目にさばく
            if (!isEnabled(position)) {
            	// グループ処理（見出し）

            	holder.groupTitle.setVisibility(View.VISIBLE);
                holder.groupTitle.setText(data.groupTitle);
                
                holder.titleTextView.setVisibility(View.GONE);
                
                holder.detailTextView.setVisibility(View.GONE);
                
                holder.imageView.setVisibility(View.GONE);

                holder.layoutView.setVisibility(View.GONE);

                
            } else {
            	//メイン項目
            	// グループ以外（項目）の文言設定
            	holder.groupTitle.setVisibility(View.GONE);
                
                holder.titleTextView.setText(data.title);
                holder.titleTextView.setVisibility(View.VISIBLE);
                
                holder.detailTextView.setText(data.detail);
                
                holder.detailTextView.setVisibility(View.VISIBLE);
                
                // imageResourceId 0 means the icon comes from base64 data; an empty string sets no
                // image.
                if(data.imageResourceId==0)
                {
                	if(!data.base64.isEmpty())
                        {
                        	InputStream inStream = new ByteArrayInputStream(Base64.decode(data.base64,Base64.DEFAULT));
                        	
							Bitmap bitmapOrg = BitmapFactory.decodeStream(inStream);
				        	
				        	// Converts 30 dp to pixels, e.g. density 2.0 gives 60 × 60 px; width
				        	// and height are equal, so the bitmap is stretched to a square.
				        	int imgHeight =(int) (30 * getResources().getDisplayMetrics().density);
				        	int imgWidth = (int) (30 * getResources().getDisplayMetrics().density);
				        	
				        	bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, imgWidth, imgHeight, true);
				        	
				        	holder.imageView.setImageBitmap(bitmapOrg);
                        	
                        }                                        
                }else
                {
                	holder.imageView.setImageResource(data.imageResourceId);	
                }
                holder.imageView.setVisibility(View.VISIBLE);
                
                holder.layoutView.setVisibility(View.VISIBLE);

                // The id is kept in a hidden view so the click listener can read it from the
                // tapped row.
                holder.idTextView.setText(data.id);
                holder.idTextView.setVisibility(View.GONE);
                
            }//if (!isEnabled(position)) 
            return convertView;

        }//getView

    }//MyAdapter
    
    /**
     * Child views of one inflated row, attached as the row's tag so recycled rows skip the
     * lookups.
     */
    static class ViewHolder {
        TextView groupTitle;
        TextView titleTextView;
        TextView detailTextView;
        ImageView imageView;
        TextView idTextView;
        LinearLayout layoutView;
        
    }
    
    /**
     * One list row; a non-empty groupTitle marks a heading, and imageResourceId 0 selects the
     * base64 icon.
     */
    class bindData {

        String id;
        String groupTitle;
        String title;
        String detail;
        int imageResourceId;
        String base64;

        public bindData(String id, String groupTitle, String title, String detail,
                int imageResourceId, String base64) {
            super();
            this.id=id;
            this.groupTitle = groupTitle;
            // Removes the suffixes " (Ortsbus)", " (Sommer)" and " (Winter)", so "X (Winter)" is
            // shown as "X".
            this.title = title.replace(" (Ortsbus)", "").replace(" (Sommer)", "").replace(" (Winter)", "");
            this.detail = detail;
            this.imageResourceId = imageResourceId;
            this.base64 =base64;
            
        }

    }
    
}
