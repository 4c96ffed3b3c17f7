/*
 * Shows, in a WebView, a web page whose address comes from master data, with a progress bar and a
 * reload button. When the network check fails, only a toast appears; the title, button listener
 * and WebView are left unset. Otherwise onCreate configures the WebView and calls funcReload,
 * which loads the URL and sets the initial zoom from getScale.
 */
package ch.talmelor.Engadinbus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class Tab2Activity extends Activity {
    private ProgressBar pb=null;
    private LocalStringReader lsr;
    private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.layout2);
        pb = (ProgressBar)findViewById(R.id.progress_bar);

        lsr = new LocalStringReader(this);

        TextView tTitle = findViewById(R.id.textView_2_title);

        MasterDataReader mdr = new MasterDataReader(this);
        // When offline, webView stays null and the reload button gets no listener, so funcReload
        // cannot run.
        if (!mdr.isConnectNetwork()) {
            Toast.makeText(Tab2Activity.this,
                    lsr.getLocalStringWithRm("msg_dataproblem"), Toast.LENGTH_SHORT).show();
        }else{
            Button btn1 = (Button) findViewById(R.id.button_2_reload);
            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    funcReload();
                }
            });

            // The title is set only when funcIsRm is true; otherwise it is cleared.
            if (lsr.funcIsRm()) {
                tTitle.setText(lsr.getLocalStringWithRm("tab2_titel"));
            } else {
                tTitle.setText("");
            }
            webView = (WebView) findViewById(R.id.WebView01);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress){
                    // The bar shows while loading and hides once progress reaches 100.
                    if(newProgress == 100){
                        pb.setVisibility(View.GONE);
                    } else {
                        pb.setVisibility(View.VISIBLE);
                    }
                }
            });
            WebSettings ws = webView.getSettings();
            ws.setBuiltInZoomControls(true);

            funcReload();
        }
	}

    private void funcReload() {
        MasterDataReader mdr = new MasterDataReader(this);
        String url = mdr.getMasterString("web_url");
        webView.loadUrl(url);
        webView.setPadding(0, 0, 0, 0);
        webView.setInitialScale(getScale());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // A plain WebViewClient keeps clicked links inside this WebView instead of passing them to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());

        webView.requestFocus();
    }

    private int getScale(){
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        int width;
        // Display.getSize needs API 13, so older devices fall back to getWidth.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        MasterDataReader mdr = new MasterDataReader(this);
        // A non-integer value throws NumberFormatException; 0 makes the ratio infinite, which
        // the int cast clamps to Integer.MAX_VALUE.
        int picwidth = Integer.parseInt(mdr.getMasterString("web_picture_width"));
        // The int cast truncates, so 1.999 becomes 199, not 200.
        return (int) ((double) width / picwidth * 100d);
    }
}
