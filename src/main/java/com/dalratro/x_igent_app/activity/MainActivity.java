/*
 * Keeps one fragment at a time in the fr_content container, behind a navigation drawer and a
 * toolbar. Tapping a drawer item only stores it in menuNew and removes the current fragment. When
 * the drawer finishes closing, onDrawerClosed passes menuNew to selectDrawerItem to build the new
 * fragment, then copies it into menuLast. The stored role preference decides whether "home" means
 * FragmentHome or FragmentNotificationIncident, at startup, in onStart, on back press and for the
 * home item. Fragments call showDrawerToggle to animate the toolbar icon between burger and arrow,
 * and that state decides whether the home button opens the drawer or goes back.
 */
package com.dalratro.x_igent_app.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.extras.toolbar.MaterialMenuIconCompat;
import com.nineoldandroids.animation.Animator;
import com.splunk.mint.Mint;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentHelpList;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentHome;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentImportantPlaces;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentListDevice;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentNotificationGeneral;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentNotificationIncident;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentSettings;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentShortcutKey;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentWhitelist;
import com.dalratro.x_igent_app.fragment.help_fragment.FragmentHelp1;
import com.dalratro.x_igent_app.fragment.settings_fragment.FragmentChangePhone;
import com.dalratro.x_igent_app.interfaces.FragmentInteractionListener;
import com.dalratro.x_igent_app.preference.MainPreference;

public class MainActivity extends BaseActivity implements FragmentInteractionListener{

    /**
     * These fields are package-private because MainActivity$$ViewBinder assigns them directly.
     */
    @Bind(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @Bind(R.id.navigation_view)
    NavigationView navigationView;
    @Bind(R.id.tb_toolbar)
    Toolbar toolbar;

    /**
     * menuLast is the item whose fragment is showing and menuNew is the last tapped item. They
     * differ only between a tap and the drawer closing.
     */
    private MenuItem menuLast, menuNew;
    private MaterialMenuIconCompat materialMenuIcon;
    /**
     * Set from the icon's animation listener; onOptionsItemSelected ignores home taps while this
     * is true.
     */
    private boolean isMaterialMenuIconAnimating = false;

    AppCompatTextView tvHeaderName;
    AppCompatTextView tvHeaderEmail;

    /**
     * Intent extra holding the simple class name of the fragment to open on first creation; it is
     * read only for the general role.
     */
    public static final String EXTRA_FRAGMENT_SELECTED = "EXTRA_FRAGMENT_SELECTED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Log Exception with Splunk
        Mint.initAndStartSession(this, getResources().getString(R.string.splunkmint_api_key));

        // add toolbar to activity
        if(toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Initialize MaterialMenuIcon
        ActionBar actionBar = getSupportActionBar();
        // The icon starts as a burger. The listener keeps the animating flag true from animation
        // start until it ends or is cancelled.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            materialMenuIcon = new MaterialMenuIconCompat(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
            materialMenuIcon.setState(MaterialMenuDrawable.IconState.BURGER);
            materialMenuIcon.setAnimationListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isMaterialMenuIconAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isMaterialMenuIconAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isMaterialMenuIconAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        //get header views of the navigation drawer
        LinearLayout llHeaderLayout = (LinearLayout) navigationView.getHeaderView(0);
        tvHeaderName = llHeaderLayout.findViewById(R.id.tv_header_name);
        tvHeaderEmail = llHeaderLayout.findViewById(R.id.tv_header_email);

        // Only onDrawerClosed does work. Closing the drawer without a tap, or after re-tapping the
        // current item, leaves menuNew equal to menuLast, so no fragment is built.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                //change menu item when drawerLayout is closed only
                if (menuNew != null && menuLast != menuNew) {
                    selectDrawerItem(menuNew);
                    menuLast = menuNew;
                }
            }
        });


        setupDrawerContent(navigationView);

        //initialize at first time
        if(savedInstanceState == null){
            // hide Time Line Menu
            navigationView.getMenu().findItem(R.id.action_timeline).setVisible(false);

            //setup menu selected at first time
            menuLast = menuNew = navigationView.getMenu().findItem(R.id.action_home);
            // extras is null when the intent carries none; the check below then keeps the default
            // fragment.
            Bundle extras = getIntent().getExtras();

            tvHeaderName.setText(pref.loadStringPreference("nameValue"));
            tvHeaderEmail.setText(pref.loadStringPreference("emailValue"));
            // FragmentHome is the default. Any non-general role switches to
            // FragmentNotificationIncident and ignores the extra. Example: general role with extra
            // "FragmentWhitelist" opens FragmentWhitelist, while an unmatched name keeps
            // FragmentHome.
            Class fragmentClass = FragmentHome.class;

            // check role value
            if(pref.loadIntegerPreference("roleValue") != MainPreference.ROLE_GENERAL) {
                fragmentClass = FragmentNotificationIncident.class;
            } else if(extras != null) {
                //get data from intent
                String fragmentSelected = extras.getString(EXTRA_FRAGMENT_SELECTED);
                if (fragmentSelected != null) {
                    if(fragmentSelected.equals(FragmentNotificationGeneral.class.getSimpleName())) {
                        fragmentClass = FragmentNotificationGeneral.class;
                    } else if (fragmentSelected.equals(FragmentWhitelist.class.getSimpleName())) {
                        fragmentClass = FragmentWhitelist.class;
                    } else if (fragmentSelected.equals(FragmentShortcutKey.class.getSimpleName())) {
                        fragmentClass = FragmentShortcutKey.class;
                    } else if (fragmentSelected.equals(FragmentListDevice.class.getSimpleName())) {
                        fragmentClass = FragmentListDevice.class;
                    } else if (fragmentSelected.equals(FragmentChangePhone.class.getSimpleName())) {
                        fragmentClass = FragmentChangePhone.class;
                    }

                }
            }
            // newInstance needs an accessible no-argument constructor. If it fails, the stack
            // trace is printed and no fragment is added here.
            try {
                Fragment fragment = (Fragment) fragmentClass.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fr_content, fragment)
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Layout resource for this activity; it must hold the three bound ids and fr_content.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onStart() {
        // Fills fr_content with the role's home fragment whenever the container is empty. It also
        // points menuLast at the home item without changing menuNew.
        super.onStart();

        //get Fragment Layout
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_content);
        //make sure that its first time
        if(fragment==null){
            // check role value
            if(pref.loadIntegerPreference("roleValue") == MainPreference.ROLE_GENERAL) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fr_content, new FragmentHome())
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fr_content, new FragmentNotificationIncident())
                        .commit();
            }

            menuLast = navigationView.getMenu().findItem(R.id.action_home);
        }
    }

    @Override
    @SuppressLint("RtlHardcoded")
    protected void onStop() {
        // Closes an open drawer when the activity stops, so it is closed when the user returns.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        super.onStop();
    }

    /**
     * The listener removes the current fragment at once when a different item is tapped, which
     * leaves fr_content empty until onDrawerClosed adds the replacement. It returns true, so the
     * tap counts as handled.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    @SuppressLint("RtlHardcoded")
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuNew = menuItem;
                        // Remove Fragment
                        if(menuNew != menuLast) {// make sure does not re-select

                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_content);
                            if (fragment != null) {
                                getSupportFragmentManager().beginTransaction()
                                        .remove(getSupportFragmentManager().findFragmentById(R.id.fr_content))
                                        .commit();
                            }
                        }

                        // Closing the drawer here is what later fires onDrawerClosed and the
                        // deferred selectDrawerItem.
                        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            drawerLayout.closeDrawers();
                        }
                        return true;
                    }
                });
    }

    /**
     * Maps a menu item id to a fragment class and optional arguments, then shows that fragment in
     * fr_content. Ids not listed return with nothing changed.
     */
    public void selectDrawerItem(MenuItem menuItem) {

        // Add Fragment
        Class fragmentClass;
        Bundle args = new Bundle();

        // pick the fragment for the selected menu item
        switch (menuItem.getItemId()) {
            // The home item resolves by role, just as at startup, so non-general users get
            // FragmentNotificationIncident.
            case R.id.action_home:
                // check role value
                if(pref.loadIntegerPreference("roleValue") == MainPreference.ROLE_GENERAL) {
                    fragmentClass = FragmentHome.class;
                } else {
                    fragmentClass = FragmentNotificationIncident.class;
                }
                break;
            case R.id.action_important_places:
                fragmentClass = FragmentImportantPlaces.class;
                break;
            case R.id.action_smartcity:
                fragmentClass = FragmentHelp1.class;
                // Only this item passes arguments; every other item gets an empty bundle.
                args.putInt("mode", 0);
                args.putInt("activityMode", 1);
                break;
            case R.id.action_help:
                fragmentClass = FragmentHelpList.class;
                break;
            case R.id.action_settings:
                fragmentClass = FragmentSettings.class;
                break;
            default:
                return;
        }

        try {
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            fragment.setArguments(args);
            // clear the back stack and replace any existing fragment
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fr_content, fragment)
                    .commit();
            // highlight the selected item
            menuItem.setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * While the icon is animating, home taps are ignored. An arrow acts as back and a burger opens
     * the drawer; other items go to the superclass. result stays true for the home button.
     */
    @SuppressLint("RtlHardcoded")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        Log.d(getClass().getSimpleName(), "IconState:" + materialMenuIcon);
        if (id == android.R.id.home) {
            if (!isMaterialMenuIconAnimating) {
                if (materialMenuIcon.getState() == MaterialMenuDrawable.IconState.ARROW) {
                    onBackPressed();
                } else if (materialMenuIcon.getState() == MaterialMenuDrawable.IconState.BURGER) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onBackPressed() {
        // A back press first closes an open drawer and does nothing else.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        } else {
            // With an empty back stack and a non-home fragment showing, the role's home fragment
            // replaces it and menuLast and menuNew are reset to the home item. Example: a general
            // user on FragmentSettings goes to FragmentHome, and a second back press reaches
            // super.onBackPressed.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_content);
            // separate Home Fragment and Another Other Menu beside Home
            if (fragment != null) {
                if(pref.loadIntegerPreference("roleValue") == MainPreference.ROLE_GENERAL) {
                    // Fragments are matched by simple class name rather than by instance type.
                    if (!fragment.getClass().getSimpleName().equals(FragmentHome.class.getSimpleName())
                            && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fr_content, new FragmentHome())
                                .commit();
                        menuLast = menuNew = navigationView.getMenu().findItem(R.id.action_home);
                        // Re-checks the home item in the drawer so its highlight matches the
                        // content.
                        navigationView.setCheckedItem(menuLast.getItemId());
                        return;
                    }
                } else {
                    if (!fragment.getClass().getSimpleName().equals(FragmentNotificationIncident.class.getSimpleName())
                            && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fr_content, new FragmentNotificationIncident())
                                .commit();
                        menuLast = menuNew = navigationView.getMenu().findItem(R.id.action_home);
                        navigationView.setCheckedItem(menuLast.getItemId());
                        return;
                    }
                }

            }
            // Reached when the home fragment already shows or back stack entries exist. The
            // default then pops an entry or leaves the activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Restores the icon state saved in onSaveInstanceState once the toolbar is in place.
        materialMenuIcon.syncState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The icon writes its state into outState before the superclass saves, so onPostCreate can
        // restore burger or arrow after recreation.
        materialMenuIcon.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    // FragmentInteractionListener
    @Override
    public void showDrawerToggle(boolean showDrawerIndicator) {
        // true animates to burger (drawer mode) and false to arrow (back mode). The listener sets
        // the animating flag for the animation's length.
        if (showDrawerIndicator) {
            materialMenuIcon.animateState(MaterialMenuDrawable.IconState.BURGER);
        } else {
            materialMenuIcon.animateState(MaterialMenuDrawable.IconState.ARROW);
        }
    }

    @Override
    public void checkedDrawerMenuItem(int menuItemID) {
        // Looks the id up in the drawer menu and checks it only if it is not already checked.
        MenuItem menuItem = navigationView.getMenu().findItem(menuItemID);
        if (!menuItem.isChecked()) {
            menuItem.setChecked(true);
        }
    }

}
