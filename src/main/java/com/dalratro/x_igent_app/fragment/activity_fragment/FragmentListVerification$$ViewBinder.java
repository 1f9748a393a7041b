/*
 * Connects FragmentListVerification's two view fields to its inflated layout. bind looks up the
 * list view and the empty-state text by id and casts each into its field. unbind sets both fields
 * back to null so the fragment no longer holds the views.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class FragmentListVerification$$ViewBinder<T extends com.dalratro.x_igent_app.fragment.activity_fragment.FragmentListVerification> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name if the layout has no view with this id, so
    // both ids must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.lv_item, "field 'recyclerLoggerDetail'");
    target.recyclerLoggerDetail = finder.castView(view, R.id.lv_item, "field 'recyclerLoggerDetail'");
    view = finder.findRequiredView(source, R.id.tv_empty_item, "field 'tvEmptyHistory'");
    target.tvEmptyHistory = finder.castView(view, R.id.tv_empty_item, "field 'tvEmptyHistory'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerLoggerDetail = null;
    target.tvEmptyHistory = null;
  }
}
