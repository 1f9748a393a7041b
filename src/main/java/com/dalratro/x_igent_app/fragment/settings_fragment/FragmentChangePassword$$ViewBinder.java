/*
 * Binds the five views of the change-password layout to the fields of FragmentChangePassword, and
 * clears them again. bind looks up each view by its resource id in source and casts it to the
 * field's type. unbind nulls the same five fields, so the fragment keeps no view references once
 * its views are gone.
 */
package com.dalratro.x_igent_app.fragment.settings_fragment;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class FragmentChangePassword$$ViewBinder<T extends FragmentChangePassword> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field name in its message when an id is missing
        // from source, so every id listed here must exist in the layout.
        view = finder.findRequiredView(source, R.id.bt_ok, "field 'btOk'");
        target.btOk = finder.castView(view, R.id.bt_ok, "field 'btOk'");
        view = finder.findRequiredView(source, R.id.et_old_password, "field 'etOldPassword'");
        target.etOldPassword = finder.castView(view, R.id.et_old_password, "field 'etOldPassword'");
        view = finder.findRequiredView(source, R.id.et_new_password, "field 'etNewPassword'");
        target.etNewPassword = finder.castView(view, R.id.et_new_password, "field 'etNewPassword'");
        view = finder.findRequiredView(source, R.id.et_re_password, "field 'etRePassword'");
        target.etRePassword = finder.castView(view, R.id.et_re_password, "field 'etRePassword'");
        view = finder.findRequiredView(source, R.id.ib_show_old_password, "field 'ibShowOldPassword'");
        target.ibShowOldPassword = finder.castView(view, R.id.ib_show_old_password, "field 'ibShowOldPassword'");
    }

    @Override
    public void unbind(T target) {
        target.btOk = null;
        target.etOldPassword = null;
        target.etNewPassword = null;
        target.etRePassword = null;
        target.ibShowOldPassword = null;
    }
}
