/*
 * Binds and releases the five views that FragmentWhitelist marks with @Bind. bind looks each one
 * up by id in source and assigns the cast view to the matching field. unbind sets the same five
 * fields to null, so the fragment no longer holds them once its view goes away.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class FragmentWhitelist$$ViewBinder<T extends FragmentWhitelist> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted field text is
    // what its error message names.
    view = finder.findRequiredView(source, R.id.lv_item, "field 'recyclerWhitelist'");
    target.recyclerWhitelist = finder.castView(view, R.id.lv_item, "field 'recyclerWhitelist'");
    view = finder.findRequiredView(source, R.id.tv_empty_item, "field 'tvEmptyWhitelist'");
    target.tvEmptyWhitelist = finder.castView(view, R.id.tv_empty_item, "field 'tvEmptyWhitelist'");
    view = finder.findRequiredView(source, R.id.sw_collaboration_nearby, "field 'swCollaborationPanicButton'");
    target.swCollaborationPanicButton = finder.castView(view, R.id.sw_collaboration_nearby, "field 'swCollaborationPanicButton'");
    view = finder.findRequiredView(source, R.id.iv_nearby, "field 'ivNearby'");
    target.ivNearby = finder.castView(view, R.id.iv_nearby, "field 'ivNearby'");
    view = finder.findRequiredView(source, R.id.ll_collaboration_nearby, "field 'llCollaborationNearby'");
    target.llCollaborationNearby = finder.castView(view, R.id.ll_collaboration_nearby, "field 'llCollaborationNearby'");
  }

  @Override public void unbind(T target) {
    target.recyclerWhitelist = null;
    target.tvEmptyWhitelist = null;
    target.swCollaborationPanicButton = null;
    target.ivNearby = null;
    target.llCollaborationNearby = null;
  }
}
