/*
 * Generated ButterKnife binder for TutorialSlidePageFragment3. It looks up the two status
 * description texts, the status image and the name and phone texts in the inflated layout and
 * casts each to its field type.
 */
package com.dalratro.x_igent_app.fragment;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class TutorialSlidePageFragment3$$ViewBinder<T extends TutorialSlidePageFragment3> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted string
    // identifies the field in that error.
    view = finder.findRequiredView(source, R.id.tv_whitelist_status_description_1, "field 'tvWhitelistStatusDescription1'");
    target.tvWhitelistStatusDescription1 = finder.castView(view, R.id.tv_whitelist_status_description_1, "field 'tvWhitelistStatusDescription1'");
    view = finder.findRequiredView(source, R.id.tv_whitelist_status_description_2, "field 'tvWhitelistStatusDescription2'");
    target.tvWhitelistStatusDescription2 = finder.castView(view, R.id.tv_whitelist_status_description_2, "field 'tvWhitelistStatusDescription2'");
    view = finder.findRequiredView(source, R.id.iv_whitelist_status, "field 'ivStatus'");
    target.ivStatus = finder.castView(view, R.id.iv_whitelist_status, "field 'ivStatus'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
  }

  @Override public void unbind(T target) {
    // All five references are nulled so the fragment keeps no views once they are unbound.
    target.tvWhitelistStatusDescription1 = null;
    target.tvWhitelistStatusDescription2 = null;
    target.ivStatus = null;
    target.tvName = null;
    target.tvPhone = null;
  }
}
