/*
 * Butter Knife binder that finds the name field and the OK button of FragmentChangeName in an
 * inflated view and assigns them to the fragment's fields.
 */
package com.dalratro.x_igent_app.fragment.settings_fragment;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

// Generated code from Butter Knife. Do not modify!
public class FragmentChangeName$$ViewBinder<T extends FragmentChangeName> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails with the quoted field name if the id is missing or the view has the wrong
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_ok, "field 'btOk'");
    target.btOk = (AppCompatButton) finder.castView(view, R.id.bt_ok, "field 'btOk'");
    view = finder.findRequiredView(source, R.id.et_new_name, "field 'etName'");
    target.etName = (AppCompatEditText) finder.castView(view, R.id.et_new_name, "field 'etName'");
  }

  /**
   * Clears both fields so no views stay referenced.
   */
  @Override public void unbind(T target) {
    target.btOk = null;
    target.etName = null;
  }
}
