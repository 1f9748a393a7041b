/*
 * Binds OverviewActivity's pager, left and right arrow images and circle indicator to their layout
 * views by resource id, and sets those fields back to null on unbind. Each view is looked up as
 * required and cast to the type of its field before it is assigned.
 */
package com.dalratro.x_igent_app.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;
import com.viewpagerindicator.CirclePageIndicator;

public class OverviewActivity$$ViewBinder<T extends OverviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If a view with this id is missing from the layout, ButterKnife fails the bind and reports
    // the field named in the string.
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.iv_left_indicator, "field 'ivLeft'");
    target.ivLeft = finder.castView(view, R.id.iv_left_indicator, "field 'ivLeft'");
    view = finder.findRequiredView(source, R.id.iv_right_indicator, "field 'ivRight'");
    target.ivRight = finder.castView(view, R.id.iv_right_indicator, "field 'ivRight'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'circleIndicator'");
    target.circleIndicator = finder.castView(view, R.id.indicator, "field 'circleIndicator'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields releases the activity's references to the views after unbinding.
    target.mPager = null;
    target.ivLeft = null;
    target.ivRight = null;
    target.circleIndicator = null;
  }
}
