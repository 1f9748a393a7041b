/*
 * Runs a fourteen-page tutorial in a ViewPager, where the adapter picks a slide fragment for each
 * page index, and the arrow images and circle indicator move between pages. Whenever a page is
 * accepted, its index is saved as the integer preference stepTutorial, and onCreate reopens at
 * that saved index. Three pages are guarded in onPageSelected by a check on the whitelist
 * database, the location providers or the emergency status. If the check fails, a warning dialog
 * appears, and dismissing it sends the pager back to an earlier page without saving. The adapter
 * also hands the whitelist-description fragment to the activity as the listener that
 * onPageSelected notifies.
 */
package com.dalratro.x_igent_app.activity.tutorial_general;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.activity.BaseActivity;
import com.dalratro.x_igent_app.fragment.TutorialSlidePageFragment1;
import com.dalratro.x_igent_app.fragment.TutorialSlidePageFragment2;
import com.dalratro.x_igent_app.fragment.TutorialSlidePageFragment3;
import com.dalratro.x_igent_app.fragment.TutorialSlidePageFragment4;
import com.dalratro.x_igent_app.fragment.TutorialSlidePageFragment5;
import com.dalratro.x_igent_app.fragment.TutorialSlidePageFragment6;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragmentNonToolbar;
import com.dalratro.x_igent_app.helper.DatabaseHelperWhitelist;
import com.dalratro.x_igent_app.interfaces.UpdateWhitelistListener;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialGeneralActivity extends BaseActivity {

    /**
     * Page indices in display order; the adapter and onPageSelected switch on them, and the
     * subtitle reads tutorial_general_title_array at the same index, so that array needs an entry
     * for every position.
     */
    public static final int TUTORIAL_SYSTEM_OVERVIEW            = 0;
    private static final int TUTORIAL_WHITELIST                 = 1;
    private static final int TUTORIAL_WHITELIST_DESC_1          = 2;
    public static final int TUTORIAL_WHITELIST_DESC_2           = 3;
    private static final int TUTORIAL_LOCATION                  = 4;
    public static final int TUTORIAL_LOCATION_NOTIF             = 5;
    public static final int TUTORIAL_EMERGENCY_CONDITION        = 6;
    public static final int TUTORIAL_SAFE_CONDITION             = 7;
    private static final int TUTORIAL_PANIC_BUTTON              = 8;
    public static final int TUTORIAL_WARNING                    = 9;
    public static final int TUTORIAL_SMARTCITY                  = 10;
    public static final int TUTORIAL_VARIETY_BUTTON             = 11;
    public static final int TUTORIAL_IMPORTANT_PLACES           = 12;
    private static final int TUTORIAL_END                       = 13;
    /**
     * Indices run from 0 to TUTORIAL_END (13), so the pager has 14 pages.
     */
    private final int NUM_PAGES = TUTORIAL_END +1;

    /**
     * Assigned only when the adapter builds the TUTORIAL_WHITELIST_DESC_1 page, so it is null
     * until then; each rebuild of that page replaces it.
     */
    private UpdateWhitelistListener listener;
    private ActionBar actionBar;
    /**
     * These fields are package-visible because the view binder in this package assigns them
     * directly.
     */
    @Bind(R.id.tb_toolbar) Toolbar toolbar;
    @Bind(R.id.pager) ViewPager mPager;
    @Bind(R.id.iv_left_indicator) ImageView ivPrevious;
    @Bind(R.id.iv_right_indicator) ImageView ivNext;
    @Bind(R.id.indicator) CirclePageIndicator circleIndicator;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_help_1_ab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The bound views below are used straight after this call, with no binding step in this
        // method.
        super.onCreate(savedInstanceState);

        if(toolbar != null){
            setSupportActionBar(toolbar);
        }

        actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(getString(R.string.title_activity_tutorial_general));
            // The saved step indexes the title array directly, so it must be a valid position; a
            // missing preference is read as whatever loadIntegerPreference returns.
            actionBar.setSubtitle(getResources().getStringArray(R.array.tutorial_general_title_array)[(pref.loadIntegerPreference("stepTutorial"))]);
        }

        // Attach the PagerAdapter to the ViewPager.
        PagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        ivPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page the left arrow leaves the tutorial through the back action
                // instead of moving; on any other page it steps back one page, which fires
                // onPageSelected for the new page.
                if(mPager.getCurrentItem() == 0){
                    onBackPressed();
                }else{
                    mPager.setCurrentItem(mPager.getCurrentItem()-1);
                }
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left arrow: on the last page (13) the right arrow exits, otherwise
                // it advances one page.
                if(mPager.getCurrentItem() == TUTORIAL_END){
                    onBackPressed();
                }else {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
        });

        // The indicator is attached to the pager first and then takes the page-change listener, so
        // selection callbacks arrive through the indicator.
        circleIndicator.setViewPager(mPager);
        circleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A guard that fails shows a dialog and returns early, skipping the subtitle,
                // arrow and saved-step updates for the rejected page. Dismissing the dialog moves
                // to an earlier page, which runs this method again for that page.
                switch (position){
                    case TUTORIAL_WHITELIST_DESC_1: {
                        DatabaseHelperWhitelist db = new DatabaseHelperWhitelist(getApplicationContext());
                        // With zero whitelist rows, closing the dialog returns the user to
                        // TUTORIAL_WHITELIST (page 1). With rows present, the description fragment
                        // is notified if the adapter has already built it.
                        if (db.getRowCount() == 0) {
                            alertDialog = DialogUtil.getWarningDialog(TutorialGeneralActivity.this, getString(R.string.whitelist_is_null),
                                    getString(R.string.please_add_your_whitelist_first));
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mPager.setCurrentItem(TUTORIAL_WHITELIST);
                                }
                            });
                            alertDialog.show();
                            return;
                        }else{
                            if(listener != null) {
                                listener.onUpdateWhitelistListener();
                            }
                        }
                        break;
                    }
                    case TUTORIAL_LOCATION_NOTIF:{
                        // The count starts at 2 and drops by one for each disabled provider. For
                        // example, GPS on and network off gives 1, which triggers the warning and
                        // returns the user to TUTORIAL_LOCATION (page 4).
                        int providerCount = 2;
                        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            providerCount--;
                        }
                        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            providerCount--;
                        }
                        if (providerCount < 2) { //not all location providers are activated
                            alertDialog = DialogUtil.getWarningDialog(TutorialGeneralActivity.this, getString(R.string.weak_gps_accuration),
                                    getString(R.string.please_activate_gps_and_network_location_provider_so_that_get_better_location_reading));
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mPager.setCurrentItem(TUTORIAL_LOCATION);
                                }
                            });
                            alertDialog.show();
                            return;
                        }
                        break;
                    }
                    case TUTORIAL_WARNING:
                        // Either flag counts as an emergency: a true emergeBusy or an emergeState
                        // equal to STATE_EMERGE. Dismissing the dialog then returns the user to
                        // TUTORIAL_PANIC_BUTTON (page 8).
                        if (pref.loadBooleanPreference("emergeBusy") || pref.loadIntegerPreference("emergeState") == MainPreference.STATE_EMERGE) {
                            alertDialog = DialogUtil.getWarningDialog(TutorialGeneralActivity.this, getString(R.string.your_status_is_emergency), getString(R.string.please_change_your_status_into_safe));
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mPager.setCurrentItem(TUTORIAL_PANIC_BUTTON);
                                }
                            });
                            alertDialog.show();
                            return;
                        }
                        break;
                }

                // Reached only for an accepted page, so the subtitle, arrows and stored step all
                // stay in line with the page the user actually sees.
                if(actionBar != null) {
                    actionBar.setSubtitle(getResources().getStringArray(R.array.tutorial_general_title_array)[position]);
                }
                refreshUI();
                pref.saveIntegerPreference("stepTutorial", position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A saved step other than 0 changes pages and fires onPageSelected, which runs the guards
        // and the arrow refresh. For step 0 the pager is already on page 0, so no selection
        // callback runs, and refreshUI is called here to hide the left arrow.
        mPager.setCurrentItem(pref.loadIntegerPreference("stepTutorial"));
        if(mPager.getCurrentItem() == TUTORIAL_SYSTEM_OVERVIEW){
            refreshUI();
        }
    }

    /**
     * A pager adapter that supplies the tutorial slide fragment for each page, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Nine pages share TutorialSlidePageFragment1, each with its own index passed to create.
         * The other five pages each get their own fragment class. All fourteen indices are
         * covered, so the default only catches positions outside getCount and falls back to page
         * 0.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragmentNonToolbar fragment;
            switch (position){
                case TUTORIAL_SYSTEM_OVERVIEW:
                case TUTORIAL_LOCATION_NOTIF:
                case TUTORIAL_EMERGENCY_CONDITION:
                case TUTORIAL_SAFE_CONDITION:
                case TUTORIAL_WHITELIST_DESC_2:
                case TUTORIAL_WARNING:
                case TUTORIAL_SMARTCITY:
                case TUTORIAL_VARIETY_BUTTON:
                case TUTORIAL_IMPORTANT_PLACES:
                    fragment = TutorialSlidePageFragment1.create(position);
                    break;
                case TUTORIAL_WHITELIST:
                    fragment = TutorialSlidePageFragment2.create(position);
                    break;
                case TUTORIAL_WHITELIST_DESC_1:
                    fragment = TutorialSlidePageFragment3.create(position);
                    // The cast requires TutorialSlidePageFragment3 to implement
                    // UpdateWhitelistListener. Keeping it here is what lets onPageSelected notify
                    // this page when the whitelist has rows.
                    listener = (UpdateWhitelistListener) fragment;
                    break;
                case TUTORIAL_LOCATION:
                    fragment = TutorialSlidePageFragment4.create(position);
                    break;
                case TUTORIAL_PANIC_BUTTON:
                    fragment = TutorialSlidePageFragment5.create(position);
                    break;
                case TUTORIAL_END:
                    fragment = TutorialSlidePageFragment6.create(position);
                    break;
                default:
                    fragment = TutorialSlidePageFragment1.create(0);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count must stay equal to TUTORIAL_END + 1; the right arrow and refreshUI treat
            // TUTORIAL_END as the last page.
            return NUM_PAGES;
        }
    }

    /**
     * Reads the pager's current item instead of taking a position, so it must run after the pager
     * has moved. Arrows are set INVISIBLE rather than GONE, which keeps their space in the layout.
     */
    private void refreshUI(){
        int numPage = mPager.getCurrentItem();
        //hide the navigation icon on the first and last page
        if(numPage == TUTORIAL_SYSTEM_OVERVIEW){
            ivPrevious.setVisibility(View.INVISIBLE);
        }else{
            ivPrevious.setVisibility(View.VISIBLE);
        }
        if(numPage == TUTORIAL_END){
            ivNext.setVisibility(View.INVISIBLE);
        }else{
            ivNext.setVisibility(View.VISIBLE);
        }
    }
}
