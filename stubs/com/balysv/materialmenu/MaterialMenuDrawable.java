// Stand-in for balysv's material-menu MaterialMenuDrawable: a three-line icon drawn as a burger or a
// back arrow, morphing between them with a nineoldandroids animation.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class MaterialMenuDrawable extends Drawable {

    /** Line thickness: THIN is 2 dp. */
    public enum Stroke {
        THIN
    }

    /** The three lines (top, middle, bottom) of each state as x1, y1, x2, y2 in a 24 x 24 box. */
    public enum IconState {
        BURGER(new float[]{4, 7, 20, 7, 4, 12, 20, 12, 4, 17, 20, 17}),
        ARROW(new float[]{4.5f, 12, 11.5f, 5, 4.5f, 12, 20, 12, 4.5f, 12, 11.5f, 19});

        final float[] lines;

        IconState(float[] lines) {
            this.lines = lines;
        }
    }

    private static final int SIZE_DP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private final float[] lines = IconState.BURGER.lines.clone();
    private IconState iconState = IconState.BURGER;
    private ValueAnimator animator;
    private Animator.AnimatorListener animatorListener;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        size = Math.round(SIZE_DP * context.getResources().getDisplayMetrics().density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // In box units: drawn at 24 dp the lines are 2 dp thick.
        paint.setStrokeWidth(2);
    }

    /** Shows the state at once, ending any running animation. */
    public void setIconState(IconState state) {
        if (animator != null)
            animator.cancel();
        iconState = state;
        System.arraycopy(state.lines, 0, lines, 0, lines.length);
        invalidateSelf();
    }

    /** The state shown, or the one being morphed into. */
    public IconState getIconState() {
        return iconState;
    }

    /** Listener told of the start, end and cancel of every state animation. */
    public void setAnimationListener(Animator.AnimatorListener listener) {
        animatorListener = listener;
    }

    /** Morphs from the lines drawn now into the state. */
    public void animateIconState(final IconState state) {
        if (state == iconState)
            return;
        if (animator != null)
            animator.cancel();
        iconState = state;
        final float[] from = lines.clone();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = from[i] + (state.lines[i] - from[i]) * fraction;
                }
                invalidateSelf();
            }
        });
        if (animatorListener != null)
            animator.addListener(animatorListener);
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) SIZE_DP, bounds.height() / (float) SIZE_DP);
        canvas.drawLines(lines, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
