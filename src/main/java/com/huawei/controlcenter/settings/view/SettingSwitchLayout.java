/*
 * Shows the switch items of type SETTINGS from SwitchSettingService, and hides the layout when
 * there are none. init starts the service on a pool thread, registers mCallback, pushes the first
 * list and then sets isInitDone; after that, each time the view becomes visible the items are read
 * again. Every list update is posted to the UI thread, where the adapter is filled and isSupport
 * sets visibility from the item count. unInit unregisters and destroys the service off the main
 * thread and clears isInitDone.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.model.ItemType;
import com.huawei.controlcenter.settings.presenter.IItemChangedCallback;
import com.huawei.controlcenter.settings.presenter.SwitchSettingService;
import com.huawei.controlcenter.settings.utils.CardUtil;
import com.huawei.controlcenter.settings.view.base.BaseSubHeadListLayout;
import com.huawei.controlcenter.settings.view.recycleview.ItemAdapter;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;
import java.util.Objects;

public class SettingSwitchLayout extends BaseSubHeadListLayout {
    private static final String TAG = "ST:SettingSwitchLayout";

    private ItemAdapter mChildAdapter;

    /**
     * Volatile because startService and stopService write it on pool threads, while
     * onVisibilityChanged reads it on the UI thread.
     */
    private volatile boolean isInitDone = false;

    private IItemChangedCallback mCallback = new IItemChangedCallback() {
        @Override
        public void notifyChanged(ItemType type, List<BaseItem> items) {
            if (type == ItemType.SETTINGS) {
                updateListView(items);
            }
        }
    };

    public SettingSwitchLayout(Context context) {
        super(context);
    }

    public SettingSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingSwitchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> getChildAdapter() {
        // The reference is kept because setAdapterData and isSupport read it; updates that arrive
        // before this runs are dropped.
        mChildAdapter = new ItemAdapter(getContext(), ItemType.SETTINGS);
        return mChildAdapter;
    }

    @Override
    protected HwDividerItemDecoration getDecoration() {
        HwDividerItemDecoration decoration = new HwDividerItemDecoration(getContext(),
                LinearLayout.VERTICAL, false, -1);
        // requireNonNull throws if the divider drawable cannot be loaded.
        Drawable drawable = Objects.requireNonNull(getContext().getDrawable(CardUtil.getSettingListDivider()));
        decoration.setDrawable(drawable);
        return decoration;
    }

    @Override
    protected int getTitleResId() {
        // The collaboration title is checked first, then the oversea variant; otherwise the
        // default title is used.
        int resId = R.string.super_terminal_settings;
        if (UiUtil.isDisplaySmartCollaboration()) {
            resId = R.string.collabration_settings;
        } else if (UiUtil.isDisplayDevicePlus()) {
            resId = R.string.super_terminal_settings_oversea;
        }
        return resId;
    }

    @Override
    public void init() {
        super.init();
        HwLog.info(TAG, "init");
        ThreadPoolManager.getInstance().executeRunnable(() -> startService());
    }


    @Override
    protected boolean isTitleLayoutVisible() {
        //设置开关的页面始终显示
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        HwLog.info(TAG, "onVisibilityChanged");
        // Refreshing is skipped until startService has finished initializing and registering.
        if (visibility == View.VISIBLE && isInitDone) {
            ThreadPoolManager.getInstance().executeRunnable(() -> refreshItems());
        }
    }

    @Override
    protected void unInit() {
        super.unInit();
        HwLog.info(TAG, "init");
        ThreadPoolManager.getInstance().executeRunnable(() -> stopService());
    }

    private void startService() {
        // The order is init, then register, then the first read; isInitDone is set only after that
        // first list has been queued.
        SwitchSettingService.getInstance().init();
        SwitchSettingService.getInstance().register(TAG, mCallback);
        updateListView(SwitchSettingService.getInstance().getBaseItems());
        isInitDone = true;
    }

    private void refreshItems() {
        updateListView(SwitchSettingService.getInstance().getBaseItems());
    }

    private void stopService() {
        SwitchSettingService.getInstance().unregister(TAG);
        SwitchSettingService.getInstance().destroy();
        isInitDone = false;
    }

    private void updateListView(final List<BaseItem> items) {
        // Callers run on pool threads or inside service callbacks, so the adapter change is posted
        // to the UI thread.
        post(() -> setAdapterData(items));
    }

    private void setAdapterData(List items) {
        if (mChildAdapter == null) {
            return;
        }
        mChildAdapter.setData(items);
        // Called for its side effect of showing or hiding the layout; the return value is ignored.
        isSupport();
    }

    @Override
    protected boolean isSupport() {
        // A null adapter counts as 0 items, so the layout goes GONE.
        final int itemCount = mChildAdapter == null ? 0 : mChildAdapter.getItemCount();
        if (itemCount > 0) {
            setVisibility(View.VISIBLE);
            return true;
        }
        setVisibility(View.GONE);
        return false;
    }
}
