/*
 * Robolectric tests of the app's start. BusAppActivity must put its databases in place, build five
 * tabs with fixed titles and icons, and host Tab1Activity, whose stop masterdata is cleared on
 * every start. The last test checks that ActivityGroup1 embeds Tab1Activity's window. Host.prepare
 * runs before each test, so the clock, the signature and the server are ready when onCreate runs.
 */
package ch.talmelor.Engadinbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusAppActivityTest {
    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void startCopiesDatabasesAndShowsFiveTabsWithTab1() {
        BusAppActivity app = Robolectric.setupActivity(BusAppActivity.class);
        // bus.db.db is in the databases folder and ONAXBus.db is among the private files, so each
        // is looked up with the matching Context path method.
        assertTrue(app.getDatabasePath("bus.db.db").exists());
        assertTrue(app.getFileStreamPath("ONAXBus.db").exists());
        TabWidget tabs = app.getTabHost().getTabWidget();
        String[] titles = { "Timetable", "Network", "Lines", "Map", "More" };
        int[] icons = { R.drawable.ic_tab_clock, R.drawable.ic_tab_squigle, R.drawable.ic_tab_busstop, R.drawable.ic_tab_globe, R.drawable.ic_tab_more };
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
            ImageView icon = tabs.getChildTabViewAt(i).findViewById(android.R.id.icon);
            // Robolectric's drawable shadow records the resource a drawable was created from, and
            // that is how each icon is compared with its R.drawable id.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Tabs run as child activities keyed by tag; "Tab1" is the tag of the first one.
        Tab1Activity tab1 = (Tab1Activity) app.getLocalActivityManager().getActivity("Tab1");
        assertEquals("From: ", ((TextView) tab1.findViewById(R.id.titelView1_1)).getText().toString());
    }

    @Test
    public void startClearsTheStopsOfTheLastSearch() {
        BusAppActivity app = Robolectric.setupActivity(BusAppActivity.class);
        Tab1Activity tab1 = (Tab1Activity) app.getLocalActivityManager().getActivity("Tab1");
        // Stores stops the way an earlier search would, so the second start has something to
        // clear.
        tab1.funcSetMasterdata("sFromStation", "Samedan, Bahnhof");
        tab1.funcSetMasterdata("sToVDV", "106");
        // A second launch in the same Robolectric environment keeps the stored masterdata, so
        // empty values show that the start itself clears them.
        app = Robolectric.setupActivity(BusAppActivity.class);
        tab1 = (Tab1Activity) app.getLocalActivityManager().getActivity("Tab1");
        assertEquals("", tab1.funcGetMasterdata("sFromStation"));
        assertEquals("", tab1.funcGetMasterdata("sToVDV"));
        assertEquals("", ((TextView) tab1.findViewById(R.id.txtView1_busstopFrom)).getText().toString());
    }

    @Test
    public void activityGroupShowsTab1InItsChildContainer() {
        ActivityGroup1 group = Robolectric.setupActivity(ActivityGroup1.class);
        LinearLayout child = group.findViewById(R.id.child);
        Tab1Activity tab1 = (Tab1Activity) group.getLocalActivityManager().getActivity("tab1Activity");
        assertEquals(1, child.getChildCount());
        // The group shows its child by adding the child window's decor view into R.id.child, so
        // that exact view object must be the container's only child.
        assertSame(tab1.getWindow().getDecorView(), child.getChildAt(0));
        assertEquals("To: ", ((TextView) tab1.findViewById(R.id.titelView1_2)).getText().toString());
    }
}
