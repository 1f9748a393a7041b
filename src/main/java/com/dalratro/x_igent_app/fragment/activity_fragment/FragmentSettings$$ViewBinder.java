/*
 * Looks up the required lv_item view, casts it and stores it in the target fragment's
 * recyclerSetting field; unbind sets that field back to null so the fragment no longer holds the
 * view.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class FragmentSettings$$ViewBinder<T extends FragmentSettings> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_item, "field 'recyclerSetting'");
    target.recyclerSetting = finder.castView(view, R.id.lv_item, "field 'recyclerSetting'");
  }

  @Override public void unbind(T target) {
    target.recyclerSetting = null;
  }
}
