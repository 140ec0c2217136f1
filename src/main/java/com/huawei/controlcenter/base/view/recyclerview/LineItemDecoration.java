/*
 * Draws a horizontal divider drawable below each list item except the last. getItemOffsets
 * reserves the divider's intrinsic height under every item, and onDraw paints the divider into
 * that strip across the list's width.
 */
package com.huawei.controlcenter.base.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;

import java.util.Objects;

/**
 * 分割线对象
 *
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    /**
     * Reused for each child's decorated bounds, so drawing allocates no Rect per item.
     */
    private final Rect mBounds = new Rect();

    /**
     * 分割线对象
     * @param context context
     */
    public LineItemDecoration(Context context) {
        Drawable drawable = context.getDrawable(R.drawable.list_divider);
        Objects.requireNonNull(drawable);
        mDivider = drawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item, including the last, gets this bottom space; only drawing skips the last one.
        outRect.bottom = mDivider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        // The clip set below is undone by the matching restore at the end.
        canvas.save();
        int left;
        int right;
        // With clipToPadding, dividers span only the width between the horizontal paddings and are
        // clipped to the padded area; otherwise they span the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }
        final int childCount = parent.getChildCount();
        // Positions from state.getItemCount() - 1 upward get no divider.
        int lastPosition = state.getItemCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // 最后item不需要绘制分割线
            if (position < lastPosition) {
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                // Adding the child's translation keeps the divider attached to an item that is
                // being moved. Example: a decorated bottom of 200, a translation of 0 and a
                // divider height of 2 give a strip from 198 to 200.
                final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                final int top = bottom - mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
        }
        canvas.restore();
    }
}
