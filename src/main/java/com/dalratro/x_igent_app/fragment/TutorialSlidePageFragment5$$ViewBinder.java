/*
 * Connects the five view fields of TutorialSlidePageFragment5 to the views in its inflated layout,
 * and clears them again. bind must run before the fragment touches those fields, and unbind sets
 * every one of them back to null.
 */
package com.dalratro.x_igent_app.fragment;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class TutorialSlidePageFragment5$$ViewBinder<T extends TutorialSlidePageFragment5> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of steps finds a view by id, failing with the quoted field name if the view is
    // absent, then casts it to the declared type of the matching field.
    view = finder.findRequiredView(source, R.id.tv_home_info_row_1, "field 'tvHomeInfoRow1'");
    target.tvHomeInfoRow1 = finder.castView(view, R.id.tv_home_info_row_1, "field 'tvHomeInfoRow1'");
    view = finder.findRequiredView(source, R.id.tv_home_info_row_2, "field 'tvHomeInfoRow2'");
    target.tvHomeInfoRow2 = finder.castView(view, R.id.tv_home_info_row_2, "field 'tvHomeInfoRow2'");
    view = finder.findRequiredView(source, R.id.tv_home_info_row_3, "field 'tvHomeInfoRow3'");
    target.tvHomeInfoRow3 = finder.castView(view, R.id.tv_home_info_row_3, "field 'tvHomeInfoRow3'");
    view = finder.findRequiredView(source, R.id.pb_emerge, "field 'pbEmerge'");
    target.pbEmerge = finder.castView(view, R.id.pb_emerge, "field 'pbEmerge'");
    view = finder.findRequiredView(source, R.id.ib_emerge, "field 'ibEmerge'");
    target.ibEmerge = finder.castView(view, R.id.ib_emerge, "field 'ibEmerge'");
  }

  @Override
  public void unbind(T target) {
    target.tvHomeInfoRow1 = null;
    target.tvHomeInfoRow2 = null;
    target.tvHomeInfoRow3 = null;
    target.pbEmerge = null;
    target.ibEmerge = null;
  }
}
