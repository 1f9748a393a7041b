/*
 * Connects the home fragment's fields to the views in its layout. bind looks up each of the nine
 * ids in source through the ButterKnife finder, casts the result to the field's type and assigns
 * it to target. unbind clears the same fields. bind must run before any code reads those fields,
 * and after unbind they are null again.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class FragmentHome$$ViewBinder<T extends FragmentHome> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the quoted field if the id is absent, so binding
   * stops at the first missing view. The same description is passed to castView for a failed cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_status_provider, "field 'llStatusProvider'");
    target.llStatusProvider = finder.castView(view, R.id.ll_status_provider, "field 'llStatusProvider'");
    view = finder.findRequiredView(source, R.id.ib_emerge, "field 'ibEmerge'");
    target.ibEmerge = finder.castView(view, R.id.ib_emerge, "field 'ibEmerge'");
    view = finder.findRequiredView(source, R.id.tv_home_info_row_1, "field 'tvHomeInfoRow1'");
    target.tvHomeInfoRow1 = finder.castView(view, R.id.tv_home_info_row_1, "field 'tvHomeInfoRow1'");
    view = finder.findRequiredView(source, R.id.tv_home_info_row_2, "field 'tvHomeInfoRow2'");
    target.tvHomeInfoRow2 = finder.castView(view, R.id.tv_home_info_row_2, "field 'tvHomeInfoRow2'");
    view = finder.findRequiredView(source, R.id.tv_home_info_row_3, "field 'tvHomeInfoRow3'");
    target.tvHomeInfoRow3 = finder.castView(view, R.id.tv_home_info_row_3, "field 'tvHomeInfoRow3'");
    view = finder.findRequiredView(source, R.id.iv_gps_provider, "field 'ivGPSProvider'");
    target.ivGPSProvider = finder.castView(view, R.id.iv_gps_provider, "field 'ivGPSProvider'");
    view = finder.findRequiredView(source, R.id.iv_network_provider, "field 'ivNetworkProvider'");
    target.ivNetworkProvider = finder.castView(view, R.id.iv_network_provider, "field 'ivNetworkProvider'");
    view = finder.findRequiredView(source, R.id.tv_mode, "field 'tvMode'");
    target.tvMode = finder.castView(view, R.id.tv_mode, "field 'tvMode'");
    view = finder.findRequiredView(source, R.id.pb_emerge, "field 'pbEmerge'");
    target.pbEmerge = finder.castView(view, R.id.pb_emerge, "field 'pbEmerge'");
  }

  /**
   * Nulls every field set in bind, in the same order, so the fragment keeps no view references
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.llStatusProvider = null;
    target.ibEmerge = null;
    target.tvHomeInfoRow1 = null;
    target.tvHomeInfoRow2 = null;
    target.tvHomeInfoRow3 = null;
    target.ivGPSProvider = null;
    target.ivNetworkProvider = null;
    target.tvMode = null;
    target.pbEmerge = null;
  }
}
