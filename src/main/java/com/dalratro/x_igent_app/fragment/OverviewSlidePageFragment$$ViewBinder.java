/*
 * Binds the four view fields of an OverviewSlidePageFragment by resource ID from the given source
 * on bind, and sets them back to null on unbind, so the fragment holds no views after that.
 */
package com.dalratro.x_igent_app.fragment;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class OverviewSlidePageFragment$$ViewBinder<T extends OverviewSlidePageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_content, "field 'ivContent'");
    target.ivContent = finder.castView(view, R.id.iv_content, "field 'ivContent'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tv_empty_image, "field 'tvEmptyImage'");
    target.tvEmptyImage = finder.castView(view, R.id.tv_empty_image, "field 'tvEmptyImage'");
    // btEnd is looked up like the other views even though the fragment hides it on most pages, so
    // the layout must still contain bt_end.
    view = finder.findRequiredView(source, R.id.bt_end, "field 'btEnd'");
    target.btEnd = finder.castView(view, R.id.bt_end, "field 'btEnd'");
  }

  @Override public void unbind(T target) {
    target.ivContent = null;
    target.tvContent = null;
    target.tvEmptyImage = null;
    target.btEnd = null;
  }
}
