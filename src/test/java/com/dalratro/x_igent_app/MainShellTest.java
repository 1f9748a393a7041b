/*
 * Drives MainActivity under Robolectric to check its navigation shell: each drawer item shows its
 * screen, a role's home replaces the requested fragment, and the toolbar home icon and Back act in
 * order. The base class helpers loginAs, main, content and frames log in, start the activity, read
 * the shown content fragment and let pending frames run. tapHome and drawerOpen wrap the toolbar
 * click and the drawer check, so each step can be asserted right after it.
 */
package com.dalratro.x_igent_app;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentHelpList;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentHome;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentImportantPlaces;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentNotificationIncident;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentSettings;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentWhitelist;
import com.dalratro.x_igent_app.fragment.help_fragment.FragmentHelp1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer shell, the role home, the selected-fragment extra, Back and the home icon. */
public class MainShellTest extends ShellTestBase {

    /**
     * Checks only the left edge, so a drawer anchored on the right would read as closed here.
     */
    private static boolean drawerOpen(MainActivity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT);
    }

    /** Taps the toolbar's home icon: the burger opens the drawer, the arrow goes back. */
    private static void tapHome(MainActivity activity) {
        // Sends android.R.id.home through the activity's options-item path, the same id the
        // toolbar's navigation icon produces; frames then lets the drawer move or the fragment
        // change settle before the caller asserts.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        frames(activity);
    }

    @Test
    public void drawerOpensEachItemsScreen() throws Exception {
        // setup runs the activity through create, start, resume and visible, so the home fragment
        // is already in place for the first assertion.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, loginAs("sari@example.com", "sari123")).setup();
        MainActivity activity = controller.get();
        assertEquals(FragmentHome.class, content(activity).getClass());
        // items and screens are parallel arrays: the menu item at index i must show screens[i].
        // For example, index 1, action_smartcity, is expected to open FragmentHelp1, so keep both
        // arrays the same length and order.
        int[] items = {R.id.action_important_places, R.id.action_smartcity, R.id.action_help, R.id.action_settings, R.id.action_home};
        Class<?>[] screens = {FragmentImportantPlaces.class, FragmentHelp1.class, FragmentHelpList.class, FragmentSettings.class, FragmentHome.class};
        for (int i = 0; i < items.length; i++) {
            // The drawer is reopened on each round because picking an item is expected to close
            // it.
            tapHome(activity);
            assertTrue(drawerOpen(activity));
            ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(items[i], 0);
            // frames lets the drawer close and the fragment commit settle before the two checks.
            frames(activity);
            assertFalse(drawerOpen(activity));
            assertEquals(screens[i], content(activity).getClass());
        }
        // Turning the phone keeps the screen as it is: the Timeline item stays hidden.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // assertSame proves the activity handles the change itself and is not recreated; a new
        // instance would fail here.
        assertSame(activity, controller.configurationChange(landscape).get());
        assertFalse(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.action_timeline).isVisible());
    }

    @Test
    public void roleHomeExtraBackAndHomeIcon() throws Exception {
        // With the police account, the requested FragmentWhitelist is expected to be overridden by
        // that role's incident screen.
        Intent police = loginAs("police@example.com", "police123");
        MainActivity incident = main(police.putExtra(MainActivity.EXTRA_FRAGMENT_SELECTED, "FragmentWhitelist"));
        assertEquals(FragmentNotificationIncident.class, content(incident).getClass());

        // The returned intent is not used; the call is made only to log in, and the next activity
        // gets a fresh intent carrying just the extra.
        loginAs("sari@example.com", "sari123");
        MainActivity activity = main(new Intent().putExtra(MainActivity.EXTRA_FRAGMENT_SELECTED, "FragmentWhitelist"));
        assertEquals(FragmentWhitelist.class, content(activity).getClass());
        frames(activity);
        // With a non-home fragment showing, the home icon acts as the back arrow: it returns to
        // FragmentHome and leaves the drawer shut.
        tapHome(activity);
        assertEquals(FragmentHome.class, content(activity).getClass());
        assertFalse(drawerOpen(activity));
        // On home the same icon is the burger, so this tap opens the drawer.
        tapHome(activity);
        assertTrue(drawerOpen(activity));
        // The first Back only closes the open drawer; the second, with the drawer shut on home,
        // finishes the activity.
        activity.onBackPressed();
        frames(activity);
        assertFalse(drawerOpen(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
