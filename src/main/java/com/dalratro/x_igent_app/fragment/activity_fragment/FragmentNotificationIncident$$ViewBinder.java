/*
 * Binds the three views the incident list screen uses (the list, the empty label and the
 * institution logo). bind looks up each id in the inflated source, casts it and stores it in the
 * target's field. unbind sets all three fields back to null so the target stops holding the views
 * once its view is gone.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class FragmentNotificationIncident$$ViewBinder<T extends FragmentNotificationIncident> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup makes ButterKnife fail with a message that names the field if the layout
    // lacks this id, which catches a layout mismatch early.
    view = finder.findRequiredView(source, R.id.lv_item, "field 'recyclerLoggerDetail'");
    target.recyclerLoggerDetail = finder.castView(view, R.id.lv_item, "field 'recyclerLoggerDetail'");
    view = finder.findRequiredView(source, R.id.tv_empty_item, "field 'tvEmptyHistory'");
    target.tvEmptyHistory = finder.castView(view, R.id.tv_empty_item, "field 'tvEmptyHistory'");
    view = finder.findRequiredView(source, R.id.iv_institution_logo, "field 'ivInstitutionLogo'");
    target.ivInstitutionLogo = finder.castView(view, R.id.iv_institution_logo, "field 'ivInstitutionLogo'");
  }

  @Override public void unbind(T target) {
    target.recyclerLoggerDetail = null;
    target.tvEmptyHistory = null;
    target.ivInstitutionLogo = null;
  }
}
