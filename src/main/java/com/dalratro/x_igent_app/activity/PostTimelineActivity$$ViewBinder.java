/*
 * Connects the eight view fields of PostTimelineActivity to their layout views by id, and clears
 * them again when the activity is unbound.
 */
package com.dalratro.x_igent_app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

@SuppressWarnings("unchecked")
public class PostTimelineActivity$$ViewBinder<T extends PostTimelineActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id in the source and cast to the field's type. If a view is missing,
   * findRequiredView fails and its message names the field it was meant for.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tb_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.sp_category, "field 'spCategory'");
    target.spCategory = finder.castView(view, R.id.sp_category, "field 'spCategory'");
    view = finder.findRequiredView(source, R.id.et_post, "field 'etPost'");
    target.etPost = finder.castView(view, R.id.et_post, "field 'etPost'");
    view = finder.findRequiredView(source, R.id.ib_image, "field 'ibImage'");
    target.ibImage = finder.castView(view, R.id.ib_image, "field 'ibImage'");
    view = finder.findRequiredView(source, R.id.ib_camera, "field 'ibCamera'");
    target.ibCamera = finder.castView(view, R.id.ib_camera, "field 'ibCamera'");
    view = finder.findRequiredView(source, R.id.rl_image, "field 'rlImage'");
    target.rlImage = finder.castView(view, R.id.rl_image, "field 'rlImage'");
    view = finder.findRequiredView(source, R.id.ll_delete_image, "field 'llDeleteImage'");
    target.llDeleteImage = finder.castView(view, R.id.ll_delete_image, "field 'llDeleteImage'");
    view = finder.findRequiredView(source, R.id.iv_image, "field 'ivImage'");
    target.ivImage = finder.castView(view, R.id.iv_image, "field 'ivImage'");
  }

  /**
   * Setting every bound field to null means the activity no longer holds its views after
   * unbinding. The next bind sets all of them again.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.spCategory = null;
    target.etPost = null;
    target.ibImage = null;
    target.ibCamera = null;
    target.rlImage = null;
    target.llDeleteImage = null;
    target.ivImage = null;
  }
}
