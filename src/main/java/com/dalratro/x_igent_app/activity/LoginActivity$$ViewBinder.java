/*
 * Wires LoginActivity's four view fields to the views in the given source through ButterKnife's
 * finder, and clears them again on unbind, so bind needs those views to exist in the source
 * already.
 */
package com.dalratro.x_igent_app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

/**
 * Binds the email and password fields, the login button and the forgot-password link.
 */
public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up as a required view and then cast to the field's type. A source lacking
   * any of the four ids fails here instead of leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_email, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.et_email, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.et_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.bt_login, "field 'btLogin'");
    target.btLogin = finder.castView(view, R.id.bt_login, "field 'btLogin'");
    view = finder.findRequiredView(source, R.id.tv_forget_password, "field 'tvForgetPassword'");
    target.tvForgetPassword = finder.castView(view, R.id.tv_forget_password, "field 'tvForgetPassword'");
  }

  /**
   * Nulls every field that bind set, so the activity drops its references to the views. A field
   * read after this is null.
   */
  @Override public void unbind(T target) {
    target.etEmail = null;
    target.etPassword = null;
    target.btLogin = null;
    target.tvForgetPassword = null;
  }
}
