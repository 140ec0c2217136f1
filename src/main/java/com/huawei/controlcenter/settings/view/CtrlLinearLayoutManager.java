/*
 * A LinearLayoutManager that never scrolls vertically, and that logs an IndexOutOfBoundsException
 * during child layout instead of letting it propagate.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.settings.utils.HwLog;

public class CtrlLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "ST:CtrlLinearLayoutManager";

    public CtrlLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // An IndexOutOfBoundsException from the superclass layout is logged and swallowed, so
            // that layout pass may leave the children only partly placed.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException ex) {
            HwLog.error(TAG, "onLayoutChildren throw IndexOutOfBoundsException");
        }
    }

    @Override
    public boolean canScrollVertically() {
        // Always false, so the RecyclerView does not scroll vertically on its own, whatever the
        // orientation.
        return false;
    }

    public CtrlLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CtrlLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
