/*
 * Flattens an ordered list of CategoryViewHolder sections into one RecyclerView adapter. Each
 * adapter position is mapped to a section index and a position inside that section, and view type,
 * binding and creation calls are forwarded to that section. A read-write lock guards the section
 * list: reads take the read lock, and replacing the list takes the write lock. After a
 * replacement, a full data-set change is posted to the UI handler, and 300 ms later an optional
 * listener is told that items changed.
 */
package com.huawei.controlcenter.base.view.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 设备列表adapter
 *
 */
public class CategoryListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = CategoryListViewAdapter.class.getSimpleName();

    /**
     * Reentrant, so methods that already hold the read lock can call getCategoryItemInfo or
     * getItemCount, which take it again.
     */
    private final ReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();

    /**
     * Sections in display order; their item counts are laid end to end to form the adapter
     * positions.
     */
    private final List<CategoryViewHolder> mCategoryViewHolders = new ArrayList<>();

    private OnItemChangeListener mListener;

    /**
     * A single Runnable instance, so every delayed notification posted by refreshViewHolders
     * refers to the same object.
     */
    private final Runnable mRefreshRunnable = this::notifyItemChange;

    /**
     * 做item更新接口
     */
    public interface OnItemChangeListener {
        /**
         * item改变监听
         */
        void onItemChange();
    }

    private void notifyItemChange() {
        if (mListener != null) {
            mListener.onItemChange();
        }
    }

    /**
     * Returns {section index, position within that section} by subtracting each section's item
     * count from position until it fits. Example: with counts 3 and 4 and position 5, 5 is not
     * below 3, so it becomes 2 at section 1; 2 is below 4, giving {1, 2}. If the walk reaches the
     * end of the list or a null entry first, the array keeps its default {0, 0}.
     */
    private int[] getCategoryItemInfo(int position) {
        int mutablePosition = position;
        try {
            mReadWriteLock.readLock().lock();
            int index = 0;
            // 先找出是哪个分类下的，然后再更新到对应viewholder
            int[] categoryItemInfo = new int[2];
            while (index < mCategoryViewHolders.size() && mCategoryViewHolders.get(index) != null) {
                if (mutablePosition < mCategoryViewHolders.get(index).getItemCount()) {
                    categoryItemInfo[0] = index;
                    categoryItemInfo[1] = mutablePosition;
                    break;
                }
                mutablePosition = mutablePosition - mCategoryViewHolders.get(index).getItemCount();
                index++;
            }
            return categoryItemInfo;
        } finally {
            mReadWriteLock.readLock().unlock();
        }
    }

    @Override
    public int getItemCount() {
        // The total of all section counts; with no sections it is 0.
        try {
            mReadWriteLock.readLock().lock();
            int itemSize = 0;
            for (CategoryViewHolder categoryViewHolder : mCategoryViewHolders) {
                itemSize = itemSize + categoryViewHolder.getItemCount();
            }
            return itemSize;
        } finally {
            mReadWriteLock.readLock().unlock();
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            mReadWriteLock.readLock().lock();
            int type = 0;
            int[] categoryItemInfo = getCategoryItemInfo(position);
            if (categoryItemInfo.length != 2 || categoryItemInfo[0] < 0
                    || categoryItemInfo[0] >= mCategoryViewHolders.size()) {
                HwLog.error(TAG, "getItemViewType error. position:", position, "getItemCount:", getItemCount());
                return type;
            }

            CategoryViewHolder categoryViewHolder = mCategoryViewHolders.get(categoryItemInfo[0]);
            if (categoryViewHolder == null) {
                HwLog.error(TAG, "getItemViewType error. categoryViewHolder is null:",
                        categoryItemInfo[0], categoryItemInfo[1]);
                return type;
            }

            // The section receives its local position, so each section numbers its own items from
            // 0.
            return categoryViewHolder.getItemViewType(categoryItemInfo[1]);
        } finally {
            mReadWriteLock.readLock().unlock();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            mReadWriteLock.readLock().lock();
            int[] categoryItemInfo = getCategoryItemInfo(position);
            if (categoryItemInfo.length != 2) {
                HwLog.error(TAG, "onCreateViewHolder error,position:", position, "getItemCount:",
                        getItemCount());
                return;
            }
            if (categoryItemInfo[0] >= mCategoryViewHolders.size() || categoryItemInfo[0] < 0) {
                HwLog.error(TAG, "onCreateViewHolder error,mCategoryViewHolders.size:",
                        mCategoryViewHolders.size(), "categoryItemInfo[0]:", categoryItemInfo[0]);
                return;
            }

            CategoryViewHolder categoryViewHolder = mCategoryViewHolders.get(categoryItemInfo[0]);
            if (categoryViewHolder == null) {
                HwLog.error(TAG, "onCreateViewHolder error,categoryViewHolder is null:",
                        categoryItemInfo[0], categoryItemInfo[1]);
                return;
            }
            // Binds with the local position found above; the view holder is passed to the section
            // as received.
            categoryViewHolder.onBindViewHolder(viewHolder, categoryItemInfo[1]);
        } finally {
            mReadWriteLock.readLock().unlock();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        try {
            mReadWriteLock.readLock().lock();
            HwLog.debug(TAG, "onCreateViewHolder:", viewType);
            RecyclerView.ViewHolder viewHolder = null;
            // Sections are asked in list order and the first non-null holder wins, so a view type
            // that two sections both accept is created by the earlier one. Null is returned if no
            // section accepts it.
            for (CategoryViewHolder categoryViewHolder : mCategoryViewHolders) {
                viewHolder = categoryViewHolder.onCreateViewHolder(viewGroup, viewType);
                if (viewHolder != null) {
                    break;
                }
            }
            if (viewHolder == null) {
                HwLog.error(TAG, "onCreateViewHolder failed。viewType：", viewType);
            }
            return viewHolder;
        } finally {
            mReadWriteLock.readLock().unlock();
        }
    }

    /**
     * 刷新viewholder，并延时通知item变更
     */
    public void refreshViewHolders() {
        // Both calls are queued on the UI handler instead of running inline; the listener fires
        // 300 ms after the data-set change was queued.
        ThreadPoolManager.getInstance().getUiHandler().post(this::notifyDataSetChanged);
        ThreadPoolManager.getInstance().getUiHandler().postDelayed(mRefreshRunnable, 300L);
    }

    /**
     * 设置item变更监听
     * @param listener item变更监听
     */
    public void setItemChangeListener(OnItemChangeListener listener) {
        mListener = listener;
    }

    /**
     * 更新dialog holder
     * @param categoryViewHolders 分类viewholder列表
     */
    public void updateCategoryListViewHolders(List<CategoryViewHolder> categoryViewHolders) {
        try {
            // The write lock excludes every reader while the list is cleared and refilled, so no
            // lookup sees a half-built list.
            mReadWriteLock.writeLock().lock();
            mCategoryViewHolders.clear();
            // An argument that CollectionUtil.isEmpty reports as empty leaves the adapter with no
            // sections.
            if (!CollectionUtil.isEmpty(categoryViewHolders)) {
                mCategoryViewHolders.addAll(categoryViewHolders);
            }
            HwLog.info(TAG, "do updateCategoryListViewHolders size:", mCategoryViewHolders.size());
            refreshViewHolders();
        } finally {
            mReadWriteLock.writeLock().unlock();
        }
    }
}
