/*
 * Builds a height animator for a LinearLayout that shows the view when it starts and hides it once
 * a collapse to zero ends. The caller gets the animator unstarted, so it must start it itself and
 * handle a null result on old platforms.
 */
package com.dalratro.x_igent_app.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

public class AnimationUtil {
	/**
	 * Fungsi animasi tinggi layout
	 * Menghilangkan layout bila tinggi akhir 0
	 * @param parent = layout yang dianimasikan
	 * @param start = tinggi awal layout
	 * @param end = tinggi akhir layout
	 * @return animator, atau null di bawah API 11
	 */
	public static ValueAnimator slideAnimator(final LinearLayout parent, int start, final int end) {
		ValueAnimator valueAnimator = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			valueAnimator = ValueAnimator.ofInt(start, end);
			// Runs for 500 ms, and the Integer values between start and end drive the height; for
			// example, 0 to 300 grows the view to 300 px.
			valueAnimator.setDuration(500);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Update Height
					int value = (Integer) animation.getAnimatedValue();
					// Fresh params with full width are built each frame and replace whatever
					// params the view had, so margins or weights set earlier are dropped.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, value);
					parent.setLayoutParams(layoutParams);
				}
			});
			valueAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Hides only when collapsing to zero, so a 300-to-0 run ends with the view
					// GONE, whether it finishes or is cancelled.
					if(end == 0){
						parent.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					if(end == 0){
						parent.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationStart(Animator animation) {
					// Made visible at start so a view hidden by an earlier collapse can expand
					// again.
					parent.setVisibility(View.VISIBLE);
				}
			});
		}
		return valueAnimator;
	}
}
