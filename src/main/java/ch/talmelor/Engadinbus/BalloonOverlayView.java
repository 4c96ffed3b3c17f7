package ch.talmelor.Engadinbus;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

/**
 * The BallonOverlayView is a view containing a balloon with the item's title and snippet
 * and a close button. When the close button is clicked it hides the view.
 * @param <Item> - the OverlayItem type shown in the balloon.
 */
public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

    private LinearLayout layout;
    private TextView station; //station name
    private TextView poisid; //poisid

    /**
     * Create a new BalloonOverlayView.
     * @param context - The activity context.
     * @param balloonBottomOffset - the bottom padding of the balloon.
     */
    public BalloonOverlayView(Context context, int balloonBottomOffset) {
        super(context);

        
        // 10 px of padding on the left and right; the bottom padding comes from the caller and
        // sets how far the balloon sits above its point.
        setPadding(10, 0, 10, balloonBottomOffset);


        layout = new LinearLayout(context);
        layout.setVisibility(VISIBLE);

        setupView(context, layout);

        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Wrap-content size with no gravity keeps the balloon at its natural size in the top-left
        // of the frame.
        params.gravity = Gravity.NO_GRAVITY;

        addView(layout, params);
    }

    /**
     * Sets up the layout of the balloon
     * @param context - The activity context.
     * @param parent - The root view of the BalloonOverlayView.
     */
    protected void setupView(Context context, final ViewGroup parent) {
        // Inflating with parent as root attaches the layout to it, so v is parent itself and the
        // lookups search its subtree.
        final View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_balloon_overlay, parent);
        station = (TextView)v.findViewById(R.id.balloon_item_station);
        poisid = (TextView)v.findViewById(R.id.balloon_item_poisid);
        ImageView close = (ImageView)v.findViewById(R.id.balloon_close);
        // Close hides only the inner layout, not this view; setData makes it visible again for the
        // next item.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                parent.setVisibility(GONE);
            }
        });
    }

    public void setData(Item item) {
        layout.setVisibility(VISIBLE);
        setBalloonData(item, layout);
    }

    /**
     * A null title or snippet clears the text and uses INVISIBLE, not GONE, so the row keeps its
     * space and the balloon size stays stable.
     */
    protected void setBalloonData(Item item, ViewGroup parent) {
        if (item.getTitle() != null) {
          station.setVisibility(VISIBLE);
          station.setText(item.getTitle()); 
        }
        else {
            station.setText("");
            station.setVisibility(INVISIBLE);
        }
        
        if (item.getSnippet() != null) {
            poisid.setVisibility(VISIBLE);
            poisid.setText(item.getSnippet());
        }
        else {
            poisid.setText("");
            poisid.setVisibility(INVISIBLE);
        }
    }

}
