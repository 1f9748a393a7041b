/*
 * Binds the map screen's views to the matching PlacesMapActivity fields by resource id, and clears
 * them again. bind looks up each id in the source through the finder, requires the view to exist,
 * and casts it to the field's type. unbind nulls the same seven fields, which releases the views.
 */
package com.dalratro.x_igent_app.activity;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

/**
 * The type parameter is bounded by PlacesMapActivity, so subclasses of the activity get the same
 * field assignments.
 */
public class PlacesMapActivity$$ViewBinder<T extends PlacesMapActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with the quoted field description when the id is absent. A
   * layout that lacks any of these views therefore stops binding instead of leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tb_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.lv_item, "field 'recyclerPlaces'");
    target.recyclerPlaces = finder.castView(view, R.id.lv_item, "field 'recyclerPlaces'");
    view = finder.findRequiredView(source, R.id.iv_collapse, "field 'ivCollapse'");
    target.ivCollapse = finder.castView(view, R.id.iv_collapse, "field 'ivCollapse'");
    view = finder.findRequiredView(source, R.id.rl_collapse, "field 'rlCollapse'");
    target.rlCollapse = finder.castView(view, R.id.rl_collapse, "field 'rlCollapse'");
    view = finder.findRequiredView(source, R.id.ll_list, "field 'llList'");
    target.llList = finder.castView(view, R.id.ll_list, "field 'llList'");
    view = finder.findRequiredView(source, R.id.tv_empty_item, "field 'tvEmptyItem'");
    target.tvEmptyItem = finder.castView(view, R.id.tv_empty_item, "field 'tvEmptyItem'");
    view = finder.findRequiredView(source, R.id.rl_parent, "field 'rlParent'");
    target.rlParent = finder.castView(view, R.id.rl_parent, "field 'rlParent'");
  }

  /**
   * This must mirror bind: every field set there is nulled here, so adding a binding also means
   * adding its reset.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.recyclerPlaces = null;
    target.ivCollapse = null;
    target.rlCollapse = null;
    target.llList = null;
    target.tvEmptyItem = null;
    target.rlParent = null;
  }
}
