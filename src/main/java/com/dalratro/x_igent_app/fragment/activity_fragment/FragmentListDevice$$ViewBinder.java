package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class FragmentListDevice$$ViewBinder<T extends FragmentListDevice> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails on a missing view, and castView fails on the wrong type; the
        // string names the field in the error.
        view = (View) finder.findRequiredView(source, R.id.lv_item, "field 'recyclerDevice'");
        target.recyclerDevice = (RecyclerView) finder.castView(view, R.id.lv_item, "field 'recyclerDevice'");
        view = (View) finder.findRequiredView(source, R.id.tv_empty_item, "field 'tvEmptyDevice'");
        target.tvEmptyDevice = (AppCompatTextView) finder.castView(view, R.id.tv_empty_item, "field 'tvEmptyDevice'");
        view = (View) finder.findRequiredView(source, R.id.rl_content_connectivity, "field 'rlContentConnectivity'");
        target.rlContentConnectivity = (RelativeLayout) finder.castView(view, R.id.rl_content_connectivity, "field 'rlContentConnectivity'");
        view = (View) finder.findRequiredView(source, R.id.pb_battery, "field 'pbBattery'");
        target.pbBattery = (ProgressBar) finder.castView(view, R.id.pb_battery, "field 'pbBattery'");
    }

    @Override
    public void unbind(T target) {
        target.recyclerDevice = null;
        target.tvEmptyDevice = null;
        target.rlContentConnectivity = null;
        target.pbBattery=null;

    }
}
