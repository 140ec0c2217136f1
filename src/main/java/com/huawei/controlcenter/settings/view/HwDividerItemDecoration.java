package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 重写系统 DividerItemDecoration, 为了定制item 的divider，包括是否显示最后一个分割线和隐藏指定位置的分割线
 *
 */

public class HwDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Sentinel meaning no divider is hidden. The draw loop skips the position comparison when
     * this value is set.
     */
    public static final int NO_HIDE_DIVIDER = -1;
    private static final String TAG = "DividerItem";

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

    public static final int VERTICAL = LinearLayout.VERTICAL;

    /**
     * Only index 0 is read, in the constructor, to take the theme's list divider drawable.
     */
    private static final int[] ATTRS = new int[]{
        android.R.attr.listDivider
    };

    private boolean isShowBottomDivider; // 是否显示最后一个分割线

    private Drawable mDivider;

    private int mHideDividerPosition = NO_HIDE_DIVIDER; // 隐藏分割线的位置，默认是全部分割线都显示。->NO_HIDE_DIVIDER

    private int mOrientation;

    private final Rect mBounds = new Rect();

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} for the given orientation, with optional
     * drawing over
     * the last item.
     *
     * @param context     Current context, it will be used to access resources.
     * @param orientation Divider orientation. Should be {@link #HORIZONTAL} or {@link #VERTICAL}.
     */
    public HwDividerItemDecoration(Context context, int orientation) {
        this(context, orientation, false);
    }

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} for the given orientation, with optional
     * drawing over
     * the last item.
     *
     * @param context           Current context, it will be used to access resources.
     * @param orientation       Divider orientation. Should be {@link #HORIZONTAL} or {@link #VERTICAL}.
     * @param isShowBottomDivider Whether to draw the last item.
     */
    public HwDividerItemDecoration(Context context, int orientation, boolean isShowBottomDivider) {
        this(context, orientation, isShowBottomDivider, NO_HIDE_DIVIDER);
    }

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} for the given orientation, with optional
     * drawing over
     * the last item.
     *
     * @param context           Current context, it will be used to access resources.
     * @param orientation       Divider orientation. Should be {@link #HORIZONTAL} or {@link #VERTICAL}.
     * @param isShowBottomDivider Whether to draw the last item.
     * @param hideDividerPosition hide position.
     */
    public HwDividerItemDecoration(Context context, int orientation, boolean isShowBottomDivider, int hideDividerPosition) {
        this.isShowBottomDivider = isShowBottomDivider;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // This can be null when the theme defines no list divider. Offsets then stay zero and
        // onDraw draws nothing.
        mDivider = a.getDrawable(0);
        mHideDividerPosition = hideDividerPosition;
        // The TypedArray is recycled only after its last read. mDivider keeps the drawable it
        // returned.
        a.recycle();
        // This runs last, so an invalid orientation throws from the constructor and no decoration
        // is returned.
        setOrientation(orientation);
    }

    /**
     * Sets the orientation for this divider. Should be {@link #HORIZONTAL} or {@link #VERTICAL}.
     *
     * @param orientation {@link #HORIZONTAL} or {@link #VERTICAL}
     */
    private void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // With no drawable, no space is reserved, so items don't leave a gap that nothing fills.
        if (null == mDivider) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (mOrientation == VERTICAL) {
            final int count = state.getItemCount();
            final int adapterPosition = parent.getChildAdapterPosition(view);
            // This test matches the one in the draw loops, so reserved space and drawn dividers
            // stay in step. Without isShowBottomDivider, an adapterPosition at or past count - 1
            // gets no offset.
            if (!isShowBottomDivider && adapterPosition >= count - 1) {
                outRect.set(0, 0, 0, 0);
            } else {
                // Space below the item equals the divider height. A 2 px divider gives a bottom
                // offset of 2.
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            }
        } else {
            final int count = state.getItemCount();
            final int adapterPosition = parent.getChildAdapterPosition(view);
            if (!isShowBottomDivider && adapterPosition >= count - 1) {
                outRect.set(0, 0, 0, 0);
            } else {
                // Space to the right of the item equals the divider width.
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // drawHorizontal reads bounds through the layout manager, so drawing stops when there is
        // none.
        if (parent.getLayoutManager() == null || mDivider == null) {
            return;
        }
        if (mOrientation == VERTICAL) {
            drawVertical(c, parent, state);
        } else {
            drawHorizontal(c, parent, state);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The save/restore pair keeps the clipRect below from affecting later drawing on the same
        // canvas.
        c.save();
        final int left;
        final int right;

        // The divider spans the content width and is clipped to the padded area. Width 1080 with
        // 24 px padding on each side gives left 24 and right 1056.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        final int count = state.getItemCount();
        for (int i = 0; i < childCount; i++) {
            // mHideDividerPosition is compared with the adapterPosition of each attached child.
            final View child = parent.getChildAt(i);
            final int adapterPosition = parent.getChildAdapterPosition(child);
            if (mHideDividerPosition == NO_HIDE_DIVIDER || adapterPosition != mHideDividerPosition) {
                if (isShowBottomDivider || adapterPosition < count - 1) {
                    parent.getDecoratedBoundsWithMargins(child, mBounds);
                    // Adding translationY makes the divider follow an animated item. Bounds bottom
                    // 300 and translation 12.4 give bottom 312; a 2 px divider then spans 310 to
                    // 312, inside the space from getItemOffsets.
                    final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                    final int top = bottom - mDivider.getIntrinsicHeight();
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        }
        c.restore();
    }

    private void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state) {
        c.save();
        final int top;
        final int bottom;

        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        final int count = state.getItemCount();
        // In this orientation every child passing the last-position test gets a divider, and
        // mHideDividerPosition is not consulted.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int adapterPosition = parent.getChildAdapterPosition(child);
            if (isShowBottomDivider || adapterPosition < count - 1) {
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
                // The divider sits at the right edge of the bounds including margins, shifted by
                // translationX, inside the width reserved in getItemOffsets.
                final int right = mBounds.right + Math.round(child.getTranslationX());
                final int left = right - mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
        c.restore();
    }

    /**
     * Sets the {@link Drawable} for this divider.
     *
     * @param drawable Drawable that should be used as a divider.
     */
    public void setDrawable(Drawable drawable) {
        // This setter rejects null, although the constructor can still leave mDivider null.
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        mDivider = drawable;
    }

}
