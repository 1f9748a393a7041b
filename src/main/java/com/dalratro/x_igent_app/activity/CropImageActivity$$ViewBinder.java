/*
 * Wires CropImageActivity's crop view and crop-and-save button from the inflated layout into its
 * fields, and nulls both fields on unbind. Both lookups use findRequiredView, so a layout that
 * lacks either id fails during bind, not later when the field is used.
 */
package com.dalratro.x_igent_app.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.dalratro.x_igent_app.R;

public class CropImageActivity$$ViewBinder<T extends CropImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icv_main, "field 'icvMain'");
    target.icvMain = finder.castView(view, R.id.icv_main, "field 'icvMain'");
    view = finder.findRequiredView(source, R.id.bt_crop_and_save, "field 'btCropAndSave'");
    target.btCropAndSave = finder.castView(view, R.id.bt_crop_and_save, "field 'btCropAndSave'");
  }

  /**
   * Only drops the activity's references to the two views; it does nothing else to them.
   */
  @Override public void unbind(T target) {
    target.icvMain = null;
    target.btCropAndSave = null;
  }
}
