/*
 * Shows the bundled info.html in a zoomable WebView under a localized title, and the back button
 * finishes the activity. onPause stops loading and detaches the clients, and onDestroy destroys
 * the WebView and drops its reference.
 */
package ch.talmelor.Engadinbus;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class Tab51Activity extends Activity {
    private WebView webView;
	private LocalStringReader lsr;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout51);
        lsr=new LocalStringReader(this);
        final TextView tTitle =(TextView) findViewById(R.id.textView_51_title);
        final Button btn1=(Button) findViewById(R.id.button_51_revert);
        btn1.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
            	Tab51Activity.this.finish();
            }
        });
        
        tTitle.setText(lsr.getLocalStringWithRm("txt_info"));
        
        webView = (WebView)findViewById(R.id.WebView51);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl("file:///android_asset/info.html");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        this.unregisterForContextMenu(webView);
        webView.destroy();
        webView = null;        
    }

  /**
   * Returns the screen width as a percentage of master-data web_picture_width using double
   * division, e.g. 720 px over 480 gives 150; a width setting that is not numeric throws
   * NumberFormatException.
   */
  private int getScale(){
      //端末のディスプレイ幅、WEBサイトの幅を取得
      Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      int width = display.getWidth();

  	  MasterDataReader mdr =new MasterDataReader(this);
      int system = Integer.parseInt(mdr.getMasterString("web_picture_width"));

      //倍率を取得
      return (int) ((double) width / system * 100d);
  }
}
