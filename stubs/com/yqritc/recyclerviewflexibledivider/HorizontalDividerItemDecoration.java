// Stand-in for yqritc's recyclerview-flexibledivider HorizontalDividerItemDecoration: draws a
// horizontal divider of the built size, colour and side margins below every row but the last.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int DEFAULT_SIZE_DP = 1;
    private static final int DEFAULT_COLOR = 0x1F000000;

    private final int size;
    private final int marginLeft;
    private final int marginRight;
    private final Paint paint = new Paint();

    public static class Builder {
        private final Context context;
        private final Resources resources;
        private int size;
        private int color = DEFAULT_COLOR;
        private int marginLeft = 0;
        private int marginRight = 0;

        public Builder(Context context) {
            this.context = context;
            resources = context.getResources();
            size = Math.round(DEFAULT_SIZE_DP * resources.getDisplayMetrics().density);
        }

        /** Divider thickness from a dimension resource. */
        public Builder sizeResId(int sizeId) {
            size = resources.getDimensionPixelSize(sizeId);
            return this;
        }

        /** Divider colour from a colour resource. */
        public Builder colorResId(int colorId) {
            color = ContextCompat.getColor(context, colorId);
            return this;
        }

        /** Left and right insets of the divider from dimension resources. */
        public Builder marginResId(int leftMarginId, int rightMarginId) {
            marginLeft = resources.getDimensionPixelSize(leftMarginId);
            marginRight = resources.getDimensionPixelSize(rightMarginId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }

    private HorizontalDividerItemDecoration(Builder builder) {
        size = builder.size;
        marginLeft = builder.marginLeft;
        marginRight = builder.marginRight;
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
    }

    private static boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter adapter = parent.getAdapter();
        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent))
                continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + size, paint);
        }
    }
}
