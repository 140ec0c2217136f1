/*
 * Draws a divider below rows of the FloatCameraAdapter camera device list. getItemOffsets reserves
 * the divider's height under each qualifying row and onDraw paints the drawable into that reserved
 * space. Both skip the trusted and untrusted title rows, the last "my device" row and the final
 * item, so sections end without a line. The RTL layout direction decides which drawable is loaded.
 */
package com.huawei.controlcenter.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;

import java.util.Objects;

/**
 * Description: 内容分割线
 *
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * requireNonNull makes construction fail at once if the drawable resource cannot be loaded.
     */
    private final Drawable mDivider;

    /**
     * Used by onDraw; getItemOffsets reads the adapter from the RecyclerView instead.
     */
    private final FloatCameraAdapter mAdapter;

    /**
     * Reused for every child to avoid allocating during drawing.
     */
    private final Rect mBounds = new Rect();

    public DividerItemDecoration(Context context, FloatCameraAdapter adapter) {
        if (UiUtil.isRtlLayout()) {
            mDivider = Objects.requireNonNull(context.getDrawable(R.drawable.list_divider_mirror));
        } else {
            mDivider = Objects.requireNonNull(context.getDrawable(R.drawable.list_divider));
        }
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Offsets are only changed for a FloatCameraAdapter; other adapters keep the default from
        // super.
        if (parent.getAdapter() != null && parent.getAdapter() instanceof FloatCameraAdapter) {
            FloatCameraAdapter adapter = (FloatCameraAdapter) parent.getAdapter();
            if (parent.getChildAdapterPosition(view) != adapter.getTrustedDeviceTitlePosition()
                    && parent.getChildAdapterPosition(view) != adapter.getNotTrustedDeviceTitlePosition()
                    && parent.getChildAdapterPosition(view) != adapter.getItemCount() - 1
                    && parent.getChildAdapterPosition(view) != adapter.getMyDeviceLastPosition()) {
                // Reserves exactly the divider height, which onDraw fills from the bottom of the
                // decorated bounds.
                outRect.bottom = mDivider.getIntrinsicHeight();
            } else {
                outRect.bottom = 0;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null) {
            return;
        }

        canvas.save();
        final int left;
        final int right;
        // When the list clips to padding, the dividers span only the inner width and are clipped
        // to the padded area.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        // Taken from the RecyclerView state, so rows beyond it during layout changes get no
        // divider.
        final int lastPosition = state.getItemCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position == mAdapter.getTrustedDeviceTitlePosition()
                    || position == mAdapter.getNotTrustedDeviceTitlePosition()
                    || position == mAdapter.getItemCount() - 1
                    || position == mAdapter.getMyDeviceLastPosition()) {
                continue;
            }
            if (position < lastPosition) {
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                // Adding translationY keeps the divider with the row during item animations; e.g.
                // decorated bottom 200 and divider height 2 draw it from 198 to 200.
                final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                final int top = bottom - mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
        }
        canvas.restore();
    }
}
