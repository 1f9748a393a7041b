/*
 * Binds NotificationTimelineActivity's toolbar, recycler view and swipe-refresh fields to their
 * layout views by resource id, and clears them again on unbind. Each view is looked up as
 * required, cast to the field's type and assigned in turn.
 */
package com.dalratro.x_igent_app.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class NotificationTimelineActivity$$ViewBinder<T extends NotificationTimelineActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and is used in the error ButterKnife reports when a
    // required view is missing.
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tb_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recycler_item, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_item, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'");
    target.swipeRefresh = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefresh'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the activity's references to its views once they are unbound.
    target.toolbar = null;
    target.recyclerView = null;
    target.swipeRefresh = null;
  }
}
