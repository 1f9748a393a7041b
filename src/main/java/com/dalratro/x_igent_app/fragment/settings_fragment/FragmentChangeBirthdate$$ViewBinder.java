/*
 * Butter Knife binder that finds the two buttons of FragmentChangeBirthdate in an inflated view
 * and assigns them to the fragment's fields.
 */
package com.dalratro.x_igent_app.fragment.settings_fragment;

import android.support.v7.widget.AppCompatButton;
import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

// Generated code from Butter Knife. Do not modify!
public class FragmentChangeBirthdate$$ViewBinder<T extends FragmentChangeBirthdate> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails with the quoted field name if the id is missing or the view is not an
   * AppCompatButton.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_ok, "field 'btOk'");
    target.btOk = (AppCompatButton) finder.castView(view, R.id.bt_ok, "field 'btOk'");
    view = finder.findRequiredView(source, R.id.bt_birth_date, "field 'btBirthDate'");
    target.btBirthDate = (AppCompatButton) finder.castView(view, R.id.bt_birth_date, "field 'btBirthDate'");
  }

  /**
   * Clears both fields so the fragment keeps no references to released views.
   */
  @Override public void unbind(T target) {
    target.btOk = null;
    target.btBirthDate = null;
  }
}
