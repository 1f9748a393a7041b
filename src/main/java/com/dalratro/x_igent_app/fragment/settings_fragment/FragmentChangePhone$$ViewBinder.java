/*
 * Binds the OK button and phone field of the change-phone layout to FragmentChangePhone by
 * resource id, and unbind nulls both fields again. The quoted field name appears in the error that
 * findRequiredView raises when an id is missing from source.
 */
package com.dalratro.x_igent_app.fragment.settings_fragment;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class FragmentChangePhone$$ViewBinder<T extends FragmentChangePhone> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.bt_ok, "field 'btOk'");
        target.btOk = finder.castView(view, R.id.bt_ok, "field 'btOk'");
        view = finder.findRequiredView(source, R.id.et_new_phone, "field 'etPhone'");
        target.etPhone = finder.castView(view, R.id.et_new_phone, "field 'etPhone'");
    }

    @Override
    public void unbind(T target) {
        target.btOk = null;
        target.etPhone = null;
    }
}
