/*
 * Binds each of FragmentShortcutKey's nine view fields to its view in the inflated layout, and
 * clears those fields again when the views go away. bind looks up each id with findRequiredView,
 * which fails if the id is missing from the layout, and then castView converts the view to the
 * field's declared type. unbind sets the same nine fields to null.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class FragmentShortcutKey$$ViewBinder<T extends FragmentShortcutKey> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two calls that share the one local view variable. The quoted field
   * description goes to both calls, so an error names the field that failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_shortcut_key_description, "field 'btShortcutKeyDescription'");
    target.btShortcutKeyDescription = finder.castView(view, R.id.bt_shortcut_key_description, "field 'btShortcutKeyDescription'");
    view = finder.findRequiredView(source, R.id.iv_image, "field 'ivImage'");
    target.ivImage = finder.castView(view, R.id.iv_image, "field 'ivImage'");
    view = finder.findRequiredView(source, R.id.tv_process_description, "field 'tvProcessDescription'");
    target.tvProcessDescription = finder.castView(view, R.id.tv_process_description, "field 'tvProcessDescription'");
    view = finder.findRequiredView(source, R.id.ib_emerge, "field 'ibEmerge'");
    target.ibEmerge = finder.castView(view, R.id.ib_emerge, "field 'ibEmerge'");
    view = finder.findRequiredView(source, R.id.tv_home_info_row_1, "field 'tvHomeInfoRow1'");
    target.tvHomeInfoRow1 = finder.castView(view, R.id.tv_home_info_row_1, "field 'tvHomeInfoRow1'");
    view = finder.findRequiredView(source, R.id.tv_home_info_row_2, "field 'tvHomeInfoRow2'");
    target.tvHomeInfoRow2 = finder.castView(view, R.id.tv_home_info_row_2, "field 'tvHomeInfoRow2'");
    view = finder.findRequiredView(source, R.id.tv_home_info_row_3, "field 'tvHomeInfoRow3'");
    target.tvHomeInfoRow3 = finder.castView(view, R.id.tv_home_info_row_3, "field 'tvHomeInfoRow3'");
    view = finder.findRequiredView(source, R.id.ll_shortcut_key, "field 'llShortcutKey'");
    target.llShortcutKey = finder.castView(view, R.id.ll_shortcut_key, "field 'llShortcutKey'");
    view = finder.findRequiredView(source, R.id.ll_error, "field 'llError'");
    target.llError = finder.castView(view, R.id.ll_error, "field 'llError'");
  }

  /**
   * This list must match the fields bound above. A field bound but not nulled here keeps its view
   * referenced after unbind.
   */
  @Override public void unbind(T target) {
    target.btShortcutKeyDescription = null;
    target.ivImage = null;
    target.tvProcessDescription = null;
    target.ibEmerge = null;
    target.tvHomeInfoRow1 = null;
    target.tvHomeInfoRow2 = null;
    target.tvHomeInfoRow3 = null;
    target.llShortcutKey = null;
    target.llError = null;
  }
}
