/*
 * Binds the single end button of TutorialSlidePageFragment6 by id, failing with the quoted field
 * name if the view is missing, and clears the field on unbind.
 */
package com.dalratro.x_igent_app.fragment;

import android.support.v7.widget.AppCompatButton;
import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class TutorialSlidePageFragment6$$ViewBinder<T extends TutorialSlidePageFragment6> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_end, "field 'btEnd'");
    target.btEnd = finder.castView(view, R.id.bt_end, "field 'btEnd'");
  }

  @Override
  public void unbind(T target) {
    target.btEnd = null;
  }
}
