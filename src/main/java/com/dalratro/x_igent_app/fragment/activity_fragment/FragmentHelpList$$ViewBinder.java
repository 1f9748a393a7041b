/*
 * Pulls the expandable list view out of the inflated layout by its resource id into the fragment's
 * field, and sets that field back to null on unbind.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class FragmentHelpList$$ViewBinder<T extends com.dalratro.x_igent_app.fragment.activity_fragment.FragmentHelpList> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's required lookup throws if the layout has no view with this id; the quoted text
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.expandable, "field 'expandable'");
    target.expandable = finder.castView(view, R.id.expandable, "field 'expandable'");
  }

  @Override
  public void unbind(T target) {
    target.expandable = null;
  }
}
