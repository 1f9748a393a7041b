/*
 * Butter Knife binder that finds the male and female radio buttons and the OK button of
 * FragmentChangeGender in an inflated view and assigns them to the fragment's fields.
 */
package com.dalratro.x_igent_app.fragment.settings_fragment;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

// Generated code from Butter Knife. Do not modify!
public class FragmentChangeGender$$ViewBinder<T extends FragmentChangeGender> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails with the quoted field name if the id is missing or the view has a different
   * type than the cast expects.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rb_male, "field 'rbMale'");
    target.rbMale = (AppCompatRadioButton) finder.castView(view, R.id.rb_male, "field 'rbMale'");
    view = finder.findRequiredView(source, R.id.rb_female, "field 'rbFemale'");
    target.rbFemale = (AppCompatRadioButton) finder.castView(view, R.id.rb_female, "field 'rbFemale'");
    view = finder.findRequiredView(source, R.id.bt_ok, "field 'btOk'");
    target.btOk = (AppCompatButton) finder.castView(view, R.id.bt_ok, "field 'btOk'");
  }

  /**
   * Clears all three fields so the fragment keeps no references to released views.
   */
  @Override public void unbind(T target) {
    target.rbMale = null;
    target.rbFemale = null;
    target.btOk = null;
  }
}
