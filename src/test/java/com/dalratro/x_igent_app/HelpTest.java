/*
 * Drives MainActivity's help screens after a login through the drawer. Each child of the help list
 * opens FragmentHelp1 with its title and pages, and going back returns to the list without leaving
 * page fragments in the activity. The arrows move through the pager and leave it past the last
 * page. Smart city, opened from the drawer, uses the same page screen but returns home after its
 * last page. settle advances the main looper by half a second after each action, so fragment
 * changes and pager scrolls finish before the asserts.
 */
package com.dalratro.x_igent_app;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentHelpList;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentHome;
import com.dalratro.x_igent_app.fragment.help_fragment.FragmentHelp1;
import com.dalratro.x_igent_app.fragment.help_fragment.HelpSlidePageFragment;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help list, the help pages with their arrows, and smart city from the drawer. */
public class HelpTest extends ShellTestBase {

    private MainActivity openFromDrawer(int itemId) throws Exception {
        // Logs in as a fixed user through the login screen, opens the screen it started and picks
        // the drawer item.
        MainActivity activity = main(loginAs("sari@example.com", "sari123"));
        drawerItem(activity, itemId);
        settle();
        return activity;
    }

    /** Lets the pages lay out and draw their text. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void click(MainActivity activity, int id) {
        content(activity).getView().findViewById(id).performClick();
        settle();
    }

    @Test
    public void eachHelpChildOpensItsPagesAndTheArrowsTurnThem() throws Exception {
        MainActivity activity = openFromDrawer(R.id.action_help);
        String[] titles = activity.getResources().getStringArray(R.array.help_mode_array);
        // Each triple is a group, a child within that group, and the index in help_mode_array of
        // the expected title. For example, {1, 0, 3} opens group 1's first child titled by entry
        // 3, which is the only one taken through the arrow checks.
        int[][] children = {{0, 0, 1}, {0, 1, 2}, {1, 0, 3}, {1, 1, 4}, {1, 2, 5}, {1, 3, 6}, {1, 4, 7}};
        for (int[] child : children) {
            // The list is looked up on each pass, since going back shows the help list again and
            // the earlier view need not be the one on screen.
            ExpandableListView list = content(activity).getView().findViewById(R.id.expandable);
            list.expandGroup(child[0]);
            // A packed position becomes a flat position that counts expanded children, so the
            // group must be expanded before the click.
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(child[0], child[1])), 0);
            settle();
            assertTrue(content(activity) instanceof FragmentHelp1);
            assertEquals(titles[child[2]], activity.getSupportActionBar().getTitle().toString());
            ViewPager pager = content(activity).getView().findViewById(R.id.pager);
            assertTrue(pager.getAdapter().getCount() > 0);
            // Every child except title 3 is checked only for opening it and going back.
            if (child[2] != 3) {
                activity.onBackPressed();
                settle();
                assertTrue(content(activity) instanceof FragmentHelpList);
                // The pages left with the help screen: the activity holds none of them.
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                    assertFalse(fragment instanceof HelpSlidePageFragment);
                continue;
            }
            // The whitelist pages: right to the last page, one back, then past the end.
            String[] pages = activity.getResources().getStringArray(R.array.whitelist_content);
            // pages.length - 1 taps move from the first page to the last, where the right arrow
            // becomes INVISIBLE.
            for (int page = 1; page < pages.length; page++) click(activity, R.id.iv_right_indicator);
            assertEquals(pages.length - 1, pager.getCurrentItem());
            assertEquals(View.INVISIBLE, content(activity).getView().findViewById(R.id.iv_right_indicator).getVisibility());
            String shown = "";
            // The pager holds neighbouring pages as children too, so the last page's text is
            // searched for across all of them.
            for (int i = 0; i < pager.getChildCount(); i++)
                shown += ((TextView) pager.getChildAt(i).findViewById(R.id.tv_content)).getText() + "\n";
            assertTrue(shown.contains(pages[pages.length - 1]));
            click(activity, R.id.iv_left_indicator);
            assertEquals(pages.length - 2, pager.getCurrentItem());
            // One tap returns to the last page, and a second tap past the end leaves for the help
            // list.
            click(activity, R.id.iv_right_indicator);
            click(activity, R.id.iv_right_indicator);
            assertTrue(content(activity) instanceof FragmentHelpList);
        }
    }

    @Test
    public void smartCityFromTheDrawerIsATopLevelScreen() throws Exception {
        MainActivity activity = openFromDrawer(R.id.action_smartcity);
        // The drawer's smart city item opens the page screen titled with the first help_mode_array
        // entry and stays checked in the drawer.
        assertTrue(content(activity) instanceof FragmentHelp1);
        assertEquals(activity.getResources().getStringArray(R.array.help_mode_array)[0], activity.getSupportActionBar().getTitle().toString());
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        assertTrue(drawer.getMenu().findItem(R.id.action_smartcity).isChecked());
        int count = activity.getResources().getStringArray(R.array.smartcity_content).length;
        // smartcity_content length taps: the first count - 1 reach the last page, and one more
        // leaves for FragmentHome rather than the help list.
        for (int i = 0; i < count; i++) click(activity, R.id.iv_right_indicator);
        assertTrue(content(activity) instanceof FragmentHome);
    }
}
