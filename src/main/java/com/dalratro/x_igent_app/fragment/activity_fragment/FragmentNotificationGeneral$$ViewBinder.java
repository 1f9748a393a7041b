/*
 * Binds the two views the history list screen uses: bind looks up each id in the inflated source,
 * casts it and stores it in the target's field, and unbind sets both fields back to null so the
 * target stops holding the views.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class FragmentNotificationGeneral$$ViewBinder<T extends FragmentNotificationGeneral> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so if the layout has no view with this id ButterKnife fails with a
    // message that names the field.
    view = finder.findRequiredView(source, R.id.lv_item, "field 'recyclerLoggerGeneral'");
    target.recyclerLoggerGeneral = finder.castView(view, R.id.lv_item, "field 'recyclerLoggerGeneral'");
    view = finder.findRequiredView(source, R.id.tv_empty_item, "field 'tvEmptyHistory'");
    target.tvEmptyHistory = finder.castView(view, R.id.tv_empty_item, "field 'tvEmptyHistory'");
  }

  @Override public void unbind(T target) {
    target.recyclerLoggerGeneral = null;
    target.tvEmptyHistory = null;
  }
}
