/*
 * Wires ForgetPasswordActivity's toolbar, email field and OK button from the inflated layout into
 * its fields, and nulls all three on unbind. Each lookup is required, so a layout that lacks any
 * of these ids fails during bind. The activity's null check on toolbar therefore only matters
 * before binding has run.
 */
package com.dalratro.x_igent_app.activity;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class ForgetPasswordActivity$$ViewBinder<T extends ForgetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tb_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.et_email, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.et_email, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.bt_ok, "field 'btOk'");
    target.btOk = finder.castView(view, R.id.bt_ok, "field 'btOk'");
  }

  /**
   * Clears the references in the same order they were bound; the views themselves are left
   * untouched.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.etEmail = null;
    target.btOk = null;
  }
}
