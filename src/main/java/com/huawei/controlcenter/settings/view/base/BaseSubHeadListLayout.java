/*
 * Card with a subhead title and a RecyclerView list. init wires the inflated subhead view with
 * title, adapter, divider and layout manager. Data then flows through updateListData, which posts
 * onto the view's message queue, into the ItemAdapter, and each data update recomputes whether the
 * card and its title row show. Subclasses supply the title resource, the adapter and the title
 * visibility rule, and may gate display through isDisplayModeEnable and isSystemStatusReady.
 */
package com.huawei.controlcenter.settings.view.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.settings.utils.CardUtil;
import com.huawei.controlcenter.settings.view.CtrlLinearLayoutManager;
import com.huawei.controlcenter.settings.view.HwDividerItemDecoration;
import com.huawei.controlcenter.settings.view.recycleview.ItemAdapter;
import com.huawei.controlcenter.settings.view.widget.SubHeadCardViewLayout;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

public abstract class BaseSubHeadListLayout extends BaseCardViewLayout {
    private static final String TAG = "ST:BaseSubHeadListLayout";

    /**
     * Set once per init; it is null before that, which keeps the card hidden and makes
     * setAdapterData drop its data.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mChildAdapter;
    private SubHeadCardViewLayout mSubHeadCardViewLayout;

    protected abstract int getTitleResId();
    protected abstract boolean isTitleLayoutVisible();
    protected abstract RecyclerView.Adapter<RecyclerView.ViewHolder> getChildAdapter();

    @Override
    protected int getChildLayoutId() {
        return R.layout.layout_common_subhead_list_view;
    }

    /**
     * Only an ItemAdapter receives data; any other adapter leaves both the list and the visibility
     * unchanged.
     */
    private void setAdapterData(List list) {
        if (mChildAdapter instanceof ItemAdapter) {
            ((ItemAdapter) mChildAdapter).setData(list);
            updateSubHeadViewVisible();
        }
    }

    private Optional<String> getTitle() {
        // Upper-cased with Locale.ROOT so the result does not depend on the device locale. A
        // missing resource gives an empty result, and init then sets a null title.
        try {
            return Optional.of(getResources().getString(getTitleResId()).toUpperCase(
                    Locale.ROOT));
        } catch (Resources.NotFoundException notFoundException) {
            HwLog.error(TAG, "sbuTitle resId not found");
            return Optional.empty();
        }
    }

    protected boolean isDisplayModeEnable() {
        return true;
    }

    protected boolean isSystemStatusReady() {
        return true;
    }

    // Shows the card only when display is enabled, the system is ready and the list has items
    private boolean updateSubHeadViewVisible() {
        HwLog.debug(TAG, "updateSubHeadViewVisible");
        if (!isDisplayModeEnable() || !isSystemStatusReady()) {
            setVisibility(View.GONE);
            return false;
        }

        // An adapter not yet created counts as zero items, so the card stays hidden. For example,
        // enabled, ready and 3 items refreshes the title row, makes the card VISIBLE and returns
        // true.
        int dataCount = mChildAdapter == null ? 0 : mChildAdapter.getItemCount();
        boolean hasSubItem = dataCount > 0;
        if (!hasSubItem) {
            setVisibility(View.GONE);
            return false;
        }
        updateTitleLayoutVisible();
        setVisibility(View.VISIBLE);
        return true;
    }

    // 更新标题布局可见
    private void updateTitleLayoutVisible() {
        HwLog.debug(TAG, "updateTitleLayoutVisible");
        if (mSubHeadCardViewLayout == null) {
            return;
        }

        // The title row and the top margin view are mutually exclusive: when the title shows, the
        // margin view is hidden, and the reverse.
        mSubHeadCardViewLayout.setSubHeadTitleLayoutVisible(isTitleLayoutVisible() ?
                View.VISIBLE : View.GONE);
        mSubHeadCardViewLayout.setSubHeadListMarginTopViewVisible(isTitleLayoutVisible() ?
                View.GONE : View.VISIBLE);
    }

    /**
     * Both this and setListViewVisible do nothing useful before init has found the subhead view.
     */
    public Optional<View> findViewByPosition(int position) {
        if (mSubHeadCardViewLayout == null) {
            return Optional.empty();
        }

        return mSubHeadCardViewLayout.findViewByPosition(position);
    }



    protected HwDividerItemDecoration getDecoration() {
        HwDividerItemDecoration decoration = new HwDividerItemDecoration(getContext(),
                LinearLayout.VERTICAL, false, -1);
        // requireNonNull makes a missing divider drawable throw NullPointerException instead of
        // installing a null drawable.
        Drawable drawable = getContext().getDrawable(CardUtil.getDeviceListDivider());
        decoration.setDrawable(Objects.requireNonNull(drawable));
        return decoration;
    }

    @Override
    protected void init() {
        // The view exists because the constructor already inflated
        // layout_common_subhead_list_view. A subclass overriding getChildLayoutId must keep a
        // subHead_view in its layout.
        mSubHeadCardViewLayout = findViewById(R.id.subHead_view);
        mSubHeadCardViewLayout.setSubHeadTitle(getTitle().orElse(null));
        mSubHeadCardViewLayout.setSubHeadTitleColor(CardUtil.getSuitableTextSecondaryColor());
        mSubHeadCardViewLayout.setSubHeadTitleRightIconVisible(View.GONE);
        mSubHeadCardViewLayout.setSubHeadTitleLayoutVisible(isTitleLayoutVisible() ?
                View.VISIBLE : View.GONE);
        mSubHeadCardViewLayout.setSubHeadListMarginTopViewVisible(isTitleLayoutVisible() ?
                View.GONE : View.VISIBLE);

        // listView init
        mChildAdapter = getChildAdapter();
        mSubHeadCardViewLayout.setListViewAdapter(mChildAdapter);
        mSubHeadCardViewLayout.setListViewItemDecoration(getDecoration());
        mSubHeadCardViewLayout.setListViewLayoutManager(new CtrlLinearLayoutManager(getContext()));
    }

    @Override
    protected boolean isSupport() {
        // Returns whether the card ended up visible. BaseCardViewLayout ignores the result after
        // init, but a subclass can call this again to re-evaluate visibility.
        return updateSubHeadViewVisible();
    }

    @Override
    protected void unInit() {

    }

    public void setListViewVisible(int visible) {
        if (mSubHeadCardViewLayout == null) {
            return;
        }

        mSubHeadCardViewLayout.setListViewVisible(visible);
    }

    public void updateListData(List<BaseItem> list) {
        HwLog.info(TAG, "updateListData");
        // Posted so the adapter only changes on the UI thread, which lets pool threads and
        // callbacks call this directly.
        post(() -> setAdapterData(list));
    }

    public BaseSubHeadListLayout(Context context) {
        super(context);
    }

    public BaseSubHeadListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSubHeadListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
