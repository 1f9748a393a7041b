/*
 * Finds the four views FragmentHelp1 needs in its inflated layout, stores them in its
 * package-visible fields, and clears them again on unbind. ButterKnife calls bind once the layout
 * exists and unbind when the views go away, so the fragment holds no view references after unbind.
 */
package com.dalratro.x_igent_app.fragment.help_fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;
import com.viewpagerindicator.CirclePageIndicator;

public class FragmentHelp1$$ViewBinder<T extends FragmentHelp1> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: if an id is missing, the finder fails, and its message names the
    // quoted field. castView then converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.iv_left_indicator, "field 'ivLeft'");
    target.ivLeft = finder.castView(view, R.id.iv_left_indicator, "field 'ivLeft'");
    view = finder.findRequiredView(source, R.id.iv_right_indicator, "field 'ivRight'");
    target.ivRight = finder.castView(view, R.id.iv_right_indicator, "field 'ivRight'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'circleIndicator'");
    target.circleIndicator = finder.castView(view, R.id.indicator, "field 'circleIndicator'");
  }

  @Override
  public void unbind(final T target) {
    target.mPager = null;
    target.ivLeft = null;
    target.ivRight = null;
    target.circleIndicator = null;
  }
}
