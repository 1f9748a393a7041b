// Stand-in for balysv's material-menu MaterialMenuIconCompat: puts a MaterialMenuDrawable on the
// activity's support action bar as its home (Up) button and keeps its state across recreation.
package com.balysv.materialmenu.extras.toolbar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.nineoldandroids.animation.Animator;

public class MaterialMenuIconCompat {
    private static final String STATE_KEY = "material_menu_icon_state";

    private final MaterialMenuDrawable drawable;

    public MaterialMenuIconCompat(AppCompatActivity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(activity, color, stroke);
        activity.getSupportActionBar().setHomeAsUpIndicator(drawable);
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

    public MaterialMenuDrawable.IconState getState() {
        return drawable.getIconState();
    }

    public void animateState(MaterialMenuDrawable.IconState state) {
        drawable.animateIconState(state);
    }

    /** The listener gets the start, end and cancel of every state animation. */
    public void setAnimationListener(Animator.AnimatorListener listener) {
        drawable.setAnimationListener(listener);
    }

    /** Restores the state saved by onSaveInstanceState. */
    public void syncState(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            drawable.setIconState(MaterialMenuDrawable.IconState.valueOf(savedInstanceState.getString(STATE_KEY)));
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_KEY, drawable.getIconState().name());
    }

    @Override
    public String toString() {
        return "MaterialMenuIconCompat{" + drawable.getIconState() + "}";
    }
}
