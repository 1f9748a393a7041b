/*
 * Assigns VerificationActivity's toolbar, three text views and confirm button from the source
 * through ButterKnife, and clears them on unbind.
 */
package com.dalratro.x_igent_app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

/**
 * Binds the toolbar, the three incident texts and the confirm button.
 */
public class VerificationActivity$$ViewBinder<T extends VerificationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up as a required view and cast to its field's type. A source lacking any of
   * the five ids fails here rather than leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tb_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_date_time, "field 'tvDateTime'");
    target.tvDateTime = finder.castView(view, R.id.tv_date_time, "field 'tvDateTime'");
    view = finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress'");
    target.tvAddress = finder.castView(view, R.id.tv_address, "field 'tvAddress'");
    view = finder.findRequiredView(source, R.id.bt_ok, "field 'btOk'");
    target.btOk = finder.castView(view, R.id.bt_ok, "field 'btOk'");
  }

  /**
   * Nulls the five fields so the activity no longer holds references to its views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.tvName = null;
    target.tvDateTime = null;
    target.tvAddress = null;
    target.btOk = null;
  }
}
