/*
 * Attaches the three view fields of a MapsSlidePageFragment to views found by resource ID in the
 * given source, and clears them again on unbind, so those fields hold views only between the two
 * calls.
 */
package com.dalratro.x_igent_app.fragment;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class MapsSlidePageFragment$$ViewBinder<T extends MapsSlidePageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_position, "field 'tvPosition'");
    target.tvPosition = finder.castView(view, R.id.tv_position, "field 'tvPosition'");
    view = finder.findRequiredView(source, R.id.tv_date_time, "field 'tvDateTime'");
    target.tvDateTime = finder.castView(view, R.id.tv_date_time, "field 'tvDateTime'");
    // The ivStatus field is bound to the iv_mark ID, and the quoted text names that field in the
    // error ButterKnife raises when the ID is missing.
    view = finder.findRequiredView(source, R.id.iv_mark, "field 'ivStatus'");
    target.ivStatus = finder.castView(view, R.id.iv_mark, "field 'ivStatus'");
  }

  @Override public void unbind(T target) {
    target.tvPosition = null;
    target.tvDateTime = null;
    target.ivStatus = null;
  }
}
