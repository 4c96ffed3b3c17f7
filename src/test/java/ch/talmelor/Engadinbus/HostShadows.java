/*
 * Robolectric shadow classes that mostly add no behaviour of their own, declared so that the real
 * TabHost, TabSpec, TabActivity and ActivityGroup code runs. The chain of activity shadows follows
 * the framework hierarchy, so ActivityGroup and TabActivity inherit the getParent override. The
 * sandbox shadow keeps every started intent out of SDK sandbox handling.
 */
package ch.talmelor.Engadinbus;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pass-through shadows, so that the real TabHost, TabActivity and ActivityGroup start their
 * tabs' activities under Robolectric (the device's part).
 */
public class HostShadows {
    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }

    @Implements(Activity.class)
    public static class ActivityShadow extends ShadowActivity {
        @RealObject
        Activity realActivity;

        /**
         * Returns the real mParent field, so a tab's child activity reports the activity that
         * hosts it as its parent.
         */
        @Implementation
        @Override
        protected Activity getParent() {
            return ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    /**
     * Extends ActivityShadow so that group and tab activities keep the parent lookup.
     */
    @Implements(ActivityGroup.class)
    public static class ActivityGroupShadow extends ActivityShadow {
    }

    @Implements(TabActivity.class)
    public static class TabActivityShadow extends ActivityGroupShadow {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class SdkSandboxShadow {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
