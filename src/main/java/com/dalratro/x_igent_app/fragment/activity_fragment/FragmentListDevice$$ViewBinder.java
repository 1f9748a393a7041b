/*
 * Binds the four views FragmentListDevice needs from its inflated layout into that fragment's
 * fields, and clears them again. bind must run after inflation, because each lookup is required
 * and ButterKnife fails with the quoted field description when an id is missing. unbind drops the
 * references so the fragment keeps no views after its view hierarchy is gone.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class FragmentListDevice$$ViewBinder<T extends FragmentListDevice> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused for each lookup-then-cast pair; the cast target type
        // comes from the field being assigned.
        View view;
        view = finder.findRequiredView(source, R.id.lv_item, "field 'recyclerDevice'");
        target.recyclerDevice = finder.castView(view, R.id.lv_item, "field 'recyclerDevice'");
        view = finder.findRequiredView(source, R.id.tv_empty_item, "field 'tvEmptyDevice'");
        target.tvEmptyDevice = finder.castView(view, R.id.tv_empty_item, "field 'tvEmptyDevice'");
        view = finder.findRequiredView(source, R.id.rl_content_connectivity, "field 'rlContentConnectivity'");
        target.rlContentConnectivity = finder.castView(view, R.id.rl_content_connectivity, "field 'rlContentConnectivity'");
        view = finder.findRequiredView(source, R.id.pb_battery, "field 'pbBattery'");
        target.pbBattery = finder.castView(view, R.id.pb_battery, "field 'pbBattery'");
    }

    @Override
    public void unbind(T target) {
        target.recyclerDevice = null;
        target.tvEmptyDevice = null;
        target.rlContentConnectivity = null;
        target.pbBattery=null;

    }
}
