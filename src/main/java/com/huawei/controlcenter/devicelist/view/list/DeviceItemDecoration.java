/*
 * Draws a divider line under rows of a RecyclerView whose adapter is DeviceListAdapterImpl, and
 * reserves the same height of space under those rows. getItemOffsets and onDraw skip the same four
 * positions: the two section titles, the last row overall and the last my-devices row. Because
 * they skip the same rows, every drawn line lands in a gap that was reserved for it. The line
 * height is the intrinsic height of the list_divider drawable.
 */
package com.huawei.controlcenter.devicelist.view.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;

import java.util.Objects;

/**
 * DeviceItemDecoration
 *
 */
public class DeviceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Scratch rectangle that getDecoratedBoundsWithMargins refills for each child in onDraw, so
     * one instance serves every child on every frame.
     */
    private final Rect mBounds = new Rect();

    private Drawable mDivider;

    private DeviceListAdapterImpl mAdapter;

    public DeviceItemDecoration(Context context, DeviceListAdapterImpl adapter) {
        // requireNonNull makes construction throw at once if the divider drawable cannot be
        // loaded, instead of failing later inside onDraw.
        mDivider = Objects.requireNonNull(context.getDrawable(R.drawable.list_divider));
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only DeviceListAdapterImpl exposes the title and last-row positions, so any other
        // adapter keeps the zero offsets set by the super call.
        if (parent.getAdapter() == null || !(parent.getAdapter() instanceof DeviceListAdapterImpl)) {
            return;
        }
        DeviceListAdapterImpl adapter = (DeviceListAdapterImpl) parent.getAdapter();
        // Example with 2 my devices and 3 more devices (7 rows): position 0 is the my title, 2 is
        // the last my device, 3 is the more title and 6 is the last row. These four get no gap,
        // while positions 1, 4 and 5 get the divider height.
        if (parent.getChildAdapterPosition(view) == adapter.getTrustedTitlePosition()
            || parent.getChildAdapterPosition(view) == adapter.getUntrustedTitlePosition()
            || parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1
            || parent.getChildAdapterPosition(view) == adapter.getMyDeviceLastPosition()) {
            // 更多设备标题、控制我的设备标题、最后一个item或最后一个控制我的设备的item
            outRect.bottom = 0;
        } else {
            outRect.bottom = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent,
                       @NonNull RecyclerView.State state) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        int left;
        int right;

        // save/restore brackets the clipRect below, so the clip does not leak into later drawing
        // on the same canvas.
        canvas.save();
        // With clipToPadding, lines span only the padded content width, and the canvas is clipped
        // so lines of partly scrolled children stay out of the padding.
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
        // Taken from RecyclerView.State, while the skip test below asks the adapter directly for
        // its last position.
        final int lastPosition = state.getItemCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == mAdapter.getTrustedTitlePosition()
                || position == mAdapter.getUntrustedTitlePosition()
                || position == mAdapter.getItemCount() - 1
                || position == mAdapter.getMyDeviceLastPosition()) {
                // 更多设备标题、控制我的设备标题、最后一个item或最后一个控制我的设备的item
                continue;
            }

            // Among rows that survive the skip test, only those before the state's last item get a
            // line.
            if (position < lastPosition) {
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                // The line sits at the bottom of the decorated bounds, which include the gap
                // reserved in getItemOffsets, and is moved by translationY so it follows a row
                // during item animations. Its top is bottom minus the intrinsic height, so it
                // fills that gap exactly.
                final int bottom = (mBounds.bottom + Math.round(child.getTranslationY()));
                final int top = bottom - mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
        }
        canvas.restore();
    }

}
