package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.util.StringUtil;

/**
 * Base Fragment ini merupakan dasar fragment toolbar yang menggunakan action toolbar navigation drawer.
 * Daftar isi method:
 * 1. on create view
 * 2. abstract methods (2)
 */
public abstract class BaseFragment extends BaseFragmentNonToolbar {
    /**
     * Looked up again on every onCreateView, so it is null until the first view is created and may
     * be null if the activity has no support action bar.
     */
    protected ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inisiasi View
        View view = inflater.inflate(getContentViewId(), container, false);
        ButterKnife.bind(this, view);
        // Inisiasi obyek terkait ActionBar
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Ini fungsinya untuk adjust title ActionBar
        String title = getActionBarTitle();
        // An empty or null title still calls setTitle with an empty string, so a title left over
        // from a previous fragment is always cleared.
        if (actionBar != null) {
            if (!StringUtil.isEmpty(title)) actionBar.setTitle(title);
            else actionBar.setTitle("");
        }
        // Jika interactionListener != null, berarti fragment memiliki kemampuan komunikasi melalui callback.
        // showDrawerToggle digunakan untuk menampilkan hamburger menu pada toolbar.
        if (interactionListener != null) interactionListener.showDrawerToggle(showDrawerToggle());
        return view;
    }

    /**
     * Called during onCreateView, so implementations may use getString, because the fragment is
     * attached by then.
     */
    protected abstract String getActionBarTitle();
    protected abstract boolean showDrawerToggle();
}
