// Stand-in for balysv's material-menu MaterialMenuDrawable: a three-line icon drawn as a burger, a
// back arrow or an X, morphing between them with a nineoldandroids animation.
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

    /** Line thickness in dp. */
    public enum Stroke {
        THIN(2);

        final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    /**
     * The three lines (top, middle, bottom) of each state as x1, y1, x2, y2 in a 24 x 24 box.
     */
    public enum IconState {
        BURGER(new float[]{4, 7, 20, 7, 4, 12, 20, 12, 4, 17, 20, 17}),
        ARROW(new float[]{4.5f, 12, 11.5f, 5, 4.5f, 12, 20, 12, 4.5f, 12, 11.5f, 19}),
        X(new float[]{6, 6, 18, 18, 12, 12, 12, 12, 6, 18, 18, 6});

        final float[] lines;

        IconState(float[] lines) {
            this.lines = lines;
        }
    }

    private static final int SIZE_DP = 24;
    private static final int ANIMATION_DURATION = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private final float[] lines = new float[12];
    private final float[] drawnLines = new float[12];
    private IconState iconState = IconState.BURGER;
    private ValueAnimator animator;
    private Animator.AnimatorListener animatorListener;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(SIZE_DP * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(stroke.strokeWidth * density);
        System.arraycopy(iconState.lines, 0, lines, 0, lines.length);
    }

    /** Shows the state at once, ending any running animation. */
    public void setIconState(IconState state) {
        if (animator != null)
            animator.cancel();
        iconState = state;
        System.arraycopy(state.lines, 0, lines, 0, lines.length);
        invalidateSelf();
    }

    /** The state shown, or the one left while an animation runs. */
    public IconState getIconState() {
        return iconState;
    }

    /** Listener told of the start, end and cancel of every state animation. */
    public void setAnimationListener(Animator.AnimatorListener listener) {
        animatorListener = listener;
    }

    /**
     * Morphs from the lines drawn now into the state. A state already shown and not animating
     * needs no animation.
     */
    public void animateIconState(final IconState state) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        } else if (state == iconState) {
            return;
        }
        final float[] from = lines.clone();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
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
        animator.addListener(new Animator.AnimatorListener() {
            private boolean canceled = false;

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled morph did not reach the state, so the state left is kept.
                if (!canceled)
                    iconState = state;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        if (animatorListener != null)
            animator.addListener(animatorListener);
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float scale = Math.min(bounds.width(), bounds.height()) / (float) SIZE_DP;
        float offsetX = bounds.left + (bounds.width() - SIZE_DP * scale) / 2;
        float offsetY = bounds.top + (bounds.height() - SIZE_DP * scale) / 2;
        for (int i = 0; i < lines.length; i += 2) {
            drawnLines[i] = offsetX + lines[i] * scale;
            drawnLines[i + 1] = offsetY + lines[i + 1] * scale;
        }
        canvas.drawLines(drawnLines, paint);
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
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
