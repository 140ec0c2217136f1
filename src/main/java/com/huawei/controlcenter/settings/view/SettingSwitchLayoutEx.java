/*
 * Base class for settings switch sections, where each section shows one group of SETTINGS items
 * from the shared SwitchSettingService. init registers mCallback under the subclass key from
 * getClassName, starts the service on a pool thread, dispatches the first list and sets
 * isInitDone. Each visibility change to VISIBLE after that dispatches the list again. Subclasses
 * pick their group in dispatchItemList and pass it to sortAndRefreshUi, which copies and sorts it,
 * then posts it to the adapter on the UI thread and calls isSupport. unInit unregisters that key
 * and destroys the service off the main thread.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.model.ItemType;
import com.huawei.controlcenter.settings.model.SettingsItem;
import com.huawei.controlcenter.settings.presenter.IItemChangedCallback;
import com.huawei.controlcenter.settings.presenter.SwitchSettingService;
import com.huawei.controlcenter.settings.utils.CardUtil;
import com.huawei.controlcenter.settings.view.base.BaseSubHeadListLayout;
import com.huawei.controlcenter.settings.view.recycleview.ItemAdapter;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public abstract class SettingSwitchLayoutEx extends BaseSubHeadListLayout {
    private static final String TAG = "ST:SettingSwitchLayoutEx";

    /**
     * Group keys are compared with SettingsItem.getGroup using case-sensitive equals.
     */
    protected static final String GROUP_DATA = "data";

    protected static final String GROUP_ASSIST = "assists";

    protected static final String GROUP_FLOW = "flow";

    private ItemAdapter mChildAdapter;

    /**
     * Volatile because it is written on pool threads and read on the UI thread in
     * onVisibilityChanged.
     */
    private volatile boolean isInitDone = false;

    /**
     * Passes only SETTINGS changes to the subclass; the subclass chooses its own group from the
     * full list.
     */
    private IItemChangedCallback mCallback = new IItemChangedCallback() {
        @Override
        public void notifyChanged(ItemType type, List<BaseItem> items) {
            if (type == ItemType.SETTINGS) {
                dispatchItemList(items);
            }
        }
    };

    public SettingSwitchLayoutEx(Context context) {
        super(context);
    }

    public SettingSwitchLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingSwitchLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> getChildAdapter() {
        mChildAdapter = new ItemAdapter(getContext(), ItemType.SETTINGS);
        return mChildAdapter;
    }

    @Override
    protected HwDividerItemDecoration getDecoration() {
        HwDividerItemDecoration decoration = new HwDividerItemDecoration(getContext(),
                LinearLayout.VERTICAL, false, -1);
        Drawable drawable = Objects.requireNonNull(getContext().
                getDrawable(CardUtil.getSettingListDivider()));
        decoration.setDrawable(drawable);
        return decoration;
    }

    protected List<SettingsItem> getSwitchListByType(List<BaseItem> items, String type) {
        // A null list or an empty type returns an empty, immutable list.
        if (items == null || TextUtils.isEmpty(type)) {
            return Collections.emptyList();
        }
        List<SettingsItem> settingSwitchList = new ArrayList<>();
        for (BaseItem baseItem : items) {
            // Items that are not SettingsItem instances are skipped, as are items whose group does
            // not equal type exactly.
            if (baseItem instanceof SettingsItem) {
                SettingsItem settingsItem = (SettingsItem) baseItem;
                if (type.equals(settingsItem.getGroup())) {
                    settingSwitchList.add(settingsItem);
                }
            }
        }
        return settingSwitchList;
    }

    @Override
    protected int getTitleResId() {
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
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        HwLog.info(TAG, "onVisibilityChanged");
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
        // Here registration comes before init, so the callback is already in place while the
        // service starts.
        SwitchSettingService.getInstance().register(getClassName(), mCallback);
        SwitchSettingService.getInstance().init();
        dispatchItemList(SwitchSettingService.getInstance().getBaseItems());
        // Set only after the first dispatch, so onVisibilityChanged does not refresh before the
        // service is ready.
        isInitDone = true;
    }

    private void refreshItems() {
        dispatchItemList(SwitchSettingService.getInstance().getBaseItems());
    }

    protected void sortAndRefreshUi(List<SettingsItem> itemList) {
        HwLog.debug(TAG, "sortAndRefreshUi");

        // The posted lambda gets its own copy, separate from the subclass list that the next
        // dispatchItemList clears.
        final List<BaseItem> items = new ArrayList<>();
        items.addAll(getSortedItems(itemList));
        post(() -> setAdapterData(items));
    }

    private void setAdapterData(List items) {
        if (mChildAdapter == null) {
            return;
        }
        mChildAdapter.setData(items);
        // Called to update visibility after new data; the return value is ignored.
        isSupport();
    }

    private List<SettingsItem> getSortedItems(List<SettingsItem> items) {
        List<SettingsItem> sortedItemList = new ArrayList<>();
        // The list is copied into a CopyOnWriteArrayList before streaming and nulls are filtered
        // out; the sort then uses the natural ordering of SettingsItem.
        sortedItemList.addAll(new CopyOnWriteArrayList<>(items).stream().filter(Objects::nonNull)
                .collect(Collectors.toList()));
        Collections.sort(sortedItemList);
        return sortedItemList;
    }

    private void stopService() {
        SwitchSettingService.getInstance().unregister(getClassName());
        // Clearing the flag stops refreshes on visibility changes until the next init.
        SwitchSettingService.getInstance().destroy();
        isInitDone = false;
    }


    /**
     * Called on pool threads from startService and refreshItems, and from mCallback;
     * implementations end by calling sortAndRefreshUi.
     */
    protected abstract void dispatchItemList(List<BaseItem> items);

    /**
     * Registration key with the shared service, used in both startService and stopService.
     */
    protected abstract String getClassName();
}
