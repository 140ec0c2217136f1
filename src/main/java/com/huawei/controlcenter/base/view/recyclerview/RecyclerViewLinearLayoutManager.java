/*
 * A linear layout manager whose child layout pass logs and drops an IndexOutOfBoundsException
 * instead of letting it propagate.
 */
package com.huawei.controlcenter.base.view.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.util.HwLog;

/**
 * LinearLayoutManager 扩展类
 *
 */
public class RecyclerViewLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = RecyclerViewLinearLayoutManager.class.getSimpleName();

    public RecyclerViewLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // When the exception is caught, this layout pass stops where it was thrown and nothing
            // is rethrown.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            HwLog.warn(TAG, "onLayoutChildren IndexOutOfBoundsException");
        }
    }
}
