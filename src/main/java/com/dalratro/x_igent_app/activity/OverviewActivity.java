/*
 * Runs a six-page introduction: a ViewPager fills each page from OverviewSlidePageFragment, a
 * circle indicator shows the current page, and two arrow images step back and forward. Page
 * changes reported through the indicator control which arrows are visible. Every exit, whether the
 * right arrow on the last page, the back key or a fragment's end button, goes through
 * finishOverview. That method opens the login screen only while the "newInstalled" preference is
 * still false, then closes this screen.
 */
package com.dalratro.x_igent_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.fragment.OverviewSlidePageFragment;
import com.dalratro.x_igent_app.interfaces.FragmentClickListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;

public class OverviewActivity extends BaseActivity implements FragmentClickListener {

    @Bind(R.id.pager)
    ViewPager mPager;
    @Bind(R.id.iv_left_indicator)
    ImageView ivLeft;
    @Bind(R.id.iv_right_indicator)
    ImageView ivRight;
    @Bind(R.id.indicator)
    CirclePageIndicator circleIndicator;

    private static final int NUM_PAGES = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Splunk Mint
        Mint.initAndStartSession(this, getResources().getString(R.string.splunkmint_api_key));
        HashMap<String, Object> mapMint = new HashMap<>();
        mapMint.put("username", pref.loadStringPreference("emailValue"));
        Mint.logEvent("Menu Overview", MintLogLevel.Info, mapMint);

        PagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        circleIndicator.setViewPager(mPager);
        // The listener is set on the indicator rather than the pager because the indicator has
        // been attached to the pager and passes its page changes on.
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
                // Ignores the click on page 0, so the index never goes below zero.
                if (mPager.getCurrentItem() > 0)
                    mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 5 is the last page when NUM_PAGES is 6; a click there ends the
                // introduction instead of moving forward.
                if (mPager.getCurrentItem() == 5)
                    finishOverview();
                else mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_help_1;
    }

    private void validateArrowSign(int pageNumber) {
        if (pageNumber == 0)
            ivLeft.setVisibility(View.INVISIBLE);
        else ivLeft.setVisibility(View.VISIBLE);

        // Hides the right arrow on the last page: for page 5, 5 + 1 equals NUM_PAGES, 6.
        if (pageNumber + 1 == NUM_PAGES)
            ivRight.setVisibility(View.INVISIBLE);
        else ivRight.setVisibility(View.VISIBLE);
    }

    private void finishOverview(){
        // The flag is saved before LoginActivity starts, so later runs of the overview simply
        // close. The activity is finished either way.
        if (!pref.loadBooleanPreference("newInstalled")) {
            pref.saveBooleanPreference("newInstalled", true);
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finishOverview();
    }

    @Override
    public void onClickListener(int id) {
        if(id == R.id.bt_end){
            finishOverview();
        }
    }

    @Override
    public void onLongClickListener(int id) {

    }


    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a new fragment from the factory; FragmentStatePagerAdapter keeps
            // only the state of pages that are off screen.
            return OverviewSlidePageFragment.create(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
