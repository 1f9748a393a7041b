/*
 * Assigns the text, image and empty-image views of a TutorialSlidePageFragment1 from the source by
 * resource ID on bind, and nulls all three on unbind, so they are valid only in between.
 */
package com.dalratro.x_igent_app.fragment;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class TutorialSlidePageFragment1$$ViewBinder<T extends TutorialSlidePageFragment1> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.iv_content, "field 'ivContent'");
    target.ivContent = finder.castView(view, R.id.iv_content, "field 'ivContent'");
    view = finder.findRequiredView(source, R.id.tv_empty_image, "field 'tvEmptyImage'");
    target.tvEmptyImage = finder.castView(view, R.id.tv_empty_image, "field 'tvEmptyImage'");
  }

  /**
   * Clearing the fields lets the fragment outlive its view hierarchy without keeping references to
   * it.
   */
  @Override public void unbind(T target) {
    target.tvContent = null;
    target.ivContent = null;
    target.tvEmptyImage = null;
  }
}
