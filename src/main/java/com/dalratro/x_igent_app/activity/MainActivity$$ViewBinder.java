/*
 * Binds three fields of a MainActivity (drawerLayout, navigationView, toolbar) to views found by
 * id in the given source, and nulls those same fields on unbind.
 */
package com.dalratro.x_igent_app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class MainActivity$$ViewBinder<T extends com.dalratro.x_igent_app.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the id is absent, so the layout must
    // contain all three views for binding to finish.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.navigation_view, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tb_toolbar, "field 'toolbar'");
  }

  @Override
  public void unbind(T target) {
    // Only these three fields are cleared.
    target.drawerLayout = null;
    target.navigationView = null;
    target.toolbar = null;
  }
}
