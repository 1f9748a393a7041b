/*
 * Wires HistoryTimelineActivity's toolbar, post list and swipe-to-refresh container from the
 * inflated layout into its fields, and nulls all three on unbind. Each lookup is required, so a
 * layout that lacks any of these ids fails during bind. The activity hands the list and refresh
 * views to its adapter right after this.
 */
package com.dalratro.x_igent_app.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class HistoryTimelineActivity$$ViewBinder<T extends HistoryTimelineActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tb_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recycler_item, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_item, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'");
    target.swipeRefresh = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefresh'");
  }

  /**
   * Releases the three view references; the adapter built in onCreate still holds the list and
   * refresh views it was given.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.recyclerView = null;
    target.swipeRefresh = null;
  }
}
