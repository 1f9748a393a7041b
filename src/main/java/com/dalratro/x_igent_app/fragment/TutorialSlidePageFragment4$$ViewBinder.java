/*
 * Generated ButterKnife binder that fills the provider status row, the GPS and network icons and
 * the mode text of TutorialSlidePageFragment4 from the layout, then clears them on unbind.
 */
package com.dalratro.x_igent_app.fragment;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class TutorialSlidePageFragment4$$ViewBinder<T extends TutorialSlidePageFragment4> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in ButterKnife's error when the view is missing or of the
    // wrong type.
    view = finder.findRequiredView(source, R.id.ll_status_provider, "field 'llStatusProvider'");
    target.llStatusProvider = finder.castView(view, R.id.ll_status_provider, "field 'llStatusProvider'");
    view = finder.findRequiredView(source, R.id.iv_gps_provider, "field 'ivGPSProvider'");
    target.ivGPSProvider = finder.castView(view, R.id.iv_gps_provider, "field 'ivGPSProvider'");
    view = finder.findRequiredView(source, R.id.iv_network_provider, "field 'ivNetworkProvider'");
    target.ivNetworkProvider = finder.castView(view, R.id.iv_network_provider, "field 'ivNetworkProvider'");
    view = finder.findRequiredView(source, R.id.tv_status_gps, "field 'tvStatusGps'");
    target.tvStatusGps = finder.castView(view, R.id.tv_status_gps, "field 'tvStatusGps'");
  }

  @Override public void unbind(T target) {
    // Nulling the four references stops the fragment from holding views after they are unbound.
    target.llStatusProvider = null;
    target.ivGPSProvider = null;
    target.ivNetworkProvider = null;
    target.tvStatusGps = null;
  }
}
