/*
 * Looks up each of the five views that the tutorial activity uses by resource id in the given
 * source, casts each to its field's type, and stores it directly on the target's package-visible
 * fields. unbind clears the same five fields to null.
 */
package com.dalratro.x_igent_app.activity.tutorial_general;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialGeneralActivity$$ViewBinder<T extends com.dalratro.x_igent_app.activity.tutorial_general.TutorialGeneralActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup is required: ButterKnife's findRequiredView fails with an error naming the
     * quoted field when the id is absent. The activity can therefore use these fields without null
     * checks once binding has run. A single local is reused for each find-and-cast pair.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.tb_toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
        target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
        view = finder.findRequiredView(source, R.id.iv_left_indicator, "field 'ivPrevious'");
        target.ivPrevious = finder.castView(view, R.id.iv_left_indicator, "field 'ivPrevious'");
        view = finder.findRequiredView(source, R.id.iv_right_indicator, "field 'ivNext'");
        target.ivNext = finder.castView(view, R.id.iv_right_indicator, "field 'ivNext'");
        view = finder.findRequiredView(source, R.id.indicator, "field 'circleIndicator'");
        target.circleIndicator = finder.castView(view, R.id.indicator, "field 'circleIndicator'");
    }

    /**
     * After this call any use of the five fields throws NullPointerException, so it belongs after
     * the activity is done with its views.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.mPager = null;
        target.ivPrevious = null;
        target.ivNext = null;
        target.circleIndicator = null;
    }
}
