/*
 * Binds the OK button and text field of the feedback layout to btOk and etFeedback by resource id,
 * and unbind sets both back to null. findRequiredView reports the quoted field name when an id is
 * missing.
 */
package com.dalratro.x_igent_app.fragment.settings_fragment;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class FragmentFeedback$$ViewBinder<T extends FragmentFeedback> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.bt_ok, "field 'btOk'");
        target.btOk = finder.castView(view, R.id.bt_ok, "field 'btOk'");
        view = finder.findRequiredView(source, R.id.et_feedback, "field 'etFeedback'");
        target.etFeedback = finder.castView(view, R.id.et_feedback, "field 'etFeedback'");
    }

    @Override
    public void unbind(T target) {
        target.btOk = null;
        target.etFeedback = null;
    }
}
