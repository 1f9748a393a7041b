/*
 * Generated ButterKnife binder that fills the four whitelist-form views of
 * TutorialSlidePageFragment2 from the inflated layout and clears them again on unbind.
 */
package com.dalratro.x_igent_app.fragment;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class TutorialSlidePageFragment2$$ViewBinder<T extends TutorialSlidePageFragment2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error ButterKnife raises when the view is missing or
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.et_name, "field 'etName'");
    target.etName = finder.castView(view, R.id.et_name, "field 'etName'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.bt_add_contact, "field 'btAddContact'");
    target.btAddContact = finder.castView(view, R.id.bt_add_contact, "field 'btAddContact'");
    view = finder.findRequiredView(source, R.id.bt_from_contact, "field 'btFromContact'");
    target.btFromContact = finder.castView(view, R.id.bt_from_contact, "field 'btFromContact'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields stops the fragment from holding views after they are unbound.
    target.etName = null;
    target.etPhone = null;
    target.btAddContact = null;
    target.btFromContact = null;
  }
}
