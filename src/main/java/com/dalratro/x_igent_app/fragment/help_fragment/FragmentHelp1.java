/*
 * Shows one help topic as a swipeable series of pages, with arrow buttons and a dot indicator.
 * onAttach reads the topic (mode) and the hosting mode from the arguments. onCreateView counts the
 * topic's text entries into NUM_PAGES, which both the pager adapter and the arrow handlers read,
 * and then wires up the pager, indicator and arrows. Each page is a HelpSlidePageFragment built
 * from the same mode and its own position. On the last page the right arrow acts as the back
 * button, so it closes the help instead of advancing.
 */
package com.dalratro.x_igent_app.fragment.help_fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.fragment.activity_fragment.BaseFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class FragmentHelp1 extends BaseFragment {
    @Bind(R.id.pager)
    ViewPager mPager;
    @Bind(R.id.iv_left_indicator)
    ImageView ivLeft;
    @Bind(R.id.iv_right_indicator)
    ImageView ivRight;
    @Bind(R.id.indicator)
    CirclePageIndicator circleIndicator;

    private int mode;
    /**
     * Page count for the current mode, set in onCreateView and read by getCount and the arrow
     * logic; it stays 0 when mode matches no case, which leaves the pager empty.
     */
    private int NUM_PAGES;
    private int activityMode;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_help_1;
    }

    @Override
    protected String getActionBarTitle() {
        // The title is the entry at index mode, so help_mode_array must list its titles in the
        // order of the MODE_ constants, from 0 to 7.
        return getResources().getStringArray(R.array.help_mode_array)[mode];
    }

    @Override
    protected boolean showDrawerToggle() {
        // The drawer toggle shows under the same condition that makes onCreateView highlight the
        // drawer item: a listener is present and the fragment is hosted as AS_ACTIVITY.
        return interactionListener != null && activityMode == HelpSlidePageFragment.AS_ACTIVITY;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt(HelpSlidePageFragment.ARG_MODE);
            // Without arguments, both fields keep 0. With arguments that lack the activity-mode
            // key, activityMode falls back to AS_ACTIVITY.
            activityMode = args.getInt(HelpSlidePageFragment.ARG_ACTIVITY_MODE, HelpSlidePageFragment.AS_ACTIVITY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        {
            if (interactionListener != null && activityMode == HelpSlidePageFragment.AS_ACTIVITY) {
                interactionListener.checkedDrawerMenuItem(R.id.action_smartcity);
            }
            // The page count is the length of the topic's text array, the same array
            // HelpSlidePageFragment indexes by page; for example, an overview_content with 5
            // entries gives pages 0 to 4.
            switch (mode) {
                case HelpSlidePageFragment.MODE_SMARTCITY:
                    NUM_PAGES = getResources().getStringArray(R.array.smartcity_content).length;
                    break;
                case HelpSlidePageFragment.MODE_OVERVIEW:
                    NUM_PAGES = getResources().getStringArray(R.array.overview_content).length;
                    break;
                case HelpSlidePageFragment.MODE_TUTORIAL:
                    NUM_PAGES = getResources().getStringArray(R.array.tutorial_content).length;
                    break;
                case HelpSlidePageFragment.MODE_WHITELIST:
                    NUM_PAGES = getResources().getStringArray(R.array.whitelist_content).length;
                    break;
                case HelpSlidePageFragment.MODE_LOCATION:
                    NUM_PAGES = getResources().getStringArray(R.array.location_content).length;
                    break;
                case HelpSlidePageFragment.MODE_KEY_SHORTCUT:
                    NUM_PAGES = getResources().getStringArray(R.array.tutorial_shortcut_content).length;
                    break;
                case HelpSlidePageFragment.MODE_HOMESCREEN_WIDGET:
                    NUM_PAGES = getResources().getStringArray(R.array.tutorial_homescreen_widget_content).length;
                    break;
                case HelpSlidePageFragment.MODE_LOCKSCREEN_WIDGET:
                    NUM_PAGES = getResources().getStringArray(R.array.tutorial_lockscreen_widget_content).length;
                    break;
            }
            // The adapter uses the child fragment manager, so the page fragments are owned by this
            // fragment and leave with it.
            mPager.setAdapter(new ScreenSlidePagerAdapter(getChildFragmentManager()));
            circleIndicator.setViewPager(mPager);
            // Page changes are observed through the indicator, which was attached to the pager
            // just above; only onPageSelected does work, refreshing the arrows for the new
            // position.
            circleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    validateArrowSign(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            ivLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left arrow does nothing on page 0, so the pager never moves below the
                    // first page.
                    if (mPager.getCurrentItem() > 0)
                        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                }
            });
            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the last page (index NUM_PAGES - 1, e.g. 3 when there are 4 pages) the
                    // right arrow triggers the activity's back action instead of advancing.
                    if (mPager.getCurrentItem() == NUM_PAGES - 1) {
                        getActivity().onBackPressed();
                    } else {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Hides the left arrow on the first page and the right arrow on the last page; with NUM_PAGES
     * of 1, page 0 hides both. INVISIBLE keeps the arrows' layout space, so the surrounding views
     * do not shift.
     */
    private void validateArrowSign(final int pageNumber) {
        if (pageNumber == 0)
            ivLeft.setVisibility(View.INVISIBLE);
        else
            ivLeft.setVisibility(View.VISIBLE);
        if (pageNumber + 1 == NUM_PAGES)
            ivRight.setVisibility(View.INVISIBLE);
        else
            ivRight.setVisibility(View.VISIBLE);
    }

    /**
     * A state adapter removes page fragments that scroll far away and keeps their saved state;
     * getItem builds a fresh page from the current mode and the position.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return HelpSlidePageFragment.create(mode, position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
