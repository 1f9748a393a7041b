/*
 * Binds the timeline screen's five views into the activity's fields and releases them again. For
 * each view, bind looks up the id in source through the finder, which reports the quoted field
 * name if a required view is missing, and casts it to the field's type. unbind sets the same five
 * fields back to null.
 */
package com.dalratro.x_igent_app.activity;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class TimelineActivity$$ViewBinder<T extends TimelineActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tb_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.sp_category, "field 'spCategory'");
    target.spCategory = finder.castView(view, R.id.sp_category, "field 'spCategory'");
    view = finder.findRequiredView(source, R.id.recycler_item, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_item, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'");
    target.swipeRefresh = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefresh'");
    view = finder.findRequiredView(source, R.id.fab_post, "field 'fabPost'");
    target.fabPost = finder.castView(view, R.id.fab_post, "field 'fabPost'");
  }

  /**
   * Clearing the fields after unbinding stops the activity from keeping the old views reachable
   * through them. Any later use of these fields meets null.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.spCategory = null;
    target.recyclerView = null;
    target.swipeRefresh = null;
    target.fabPost = null;
  }
}
