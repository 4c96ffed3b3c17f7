/*
 * Tab content host that swaps whole child activities into one container view. onCreate inflates
 * the parent layout, keeps its child container and shows the first child. Each showChild method
 * clears the container, starts its activity through the local activity manager under its own id
 * and adds that activity's window decor view, so only one child view is shown at a time.
 */
package ch.talmelor.Engadinbus;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Class ActivityGroup1 is needed to change contents (child) inside a tabActivity 
 */
public class ActivityGroup1 extends ActivityGroup
{
  LinearLayout container;
  @Override 
  public void onCreate(Bundle savedInstanceState)
  {
     super.onCreate(savedInstanceState);
      
     setContentView(R.layout.parent);
      
     // container must be set before showChild1 runs, because every showChild method uses it.
     container =(LinearLayout)findViewById(R.id.child);
     showChild1(getCurrentFocus());
  }
  /**
   * The View argument is never read; a public void method(View) is the form Android needs for a
   * layout onClick handler.
   */
  public void showChild1(View v) 
  {

     container.removeAllViews();
    Intent intent = new  Intent(this, Tab1Activity.class);
     
     Window childActivity = getLocalActivityManager().startActivity("tab1Activity", intent);

     container.addView(childActivity.getDecorView()); 
  } 
  public void showChild11(View v) 
  {

      container.removeAllViews();
    Intent intent = new  Intent(this, Tab11Activity.class);

    Window childActivity = getLocalActivityManager().startActivity("tab11Activity", intent);

    container.addView(childActivity.getDecorView());
  }
  public void showChild12(View v) 
  {

      container.removeAllViews();
    Intent intent = new  Intent(this, Tab12Activity.class);

    Window childActivity = getLocalActivityManager().startActivity("tab12Activity", intent);
    
    container.addView(childActivity.getDecorView());
  }
  public void showChild13(View v) 
  {

      container.removeAllViews();
    Intent intent = new  Intent(this, Tab13Activity.class);
      
    Window childActivity = getLocalActivityManager().startActivity("tab13Activity", intent);

    container.addView(childActivity.getDecorView());
  }
  /**
   * Finishes the whole group, not just the child that is shown.
   */
  public void funcReturn(View v)
  {
      finish();
  }
}
