/*
 * Shows the switch items in the "data" group, using the service lifecycle in
 * SettingSwitchLayoutEx, and shows its title whenever that group has at least one item.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.settings.model.SettingsItem;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.List;

public class SettingSwitchLayoutData extends SettingSwitchLayoutEx {
    private static final String TAG = "ST:SettingSwitchLayoutData";

    private final List<SettingsItem> mItemList = new ArrayList<>();

    public SettingSwitchLayoutData(Context context) {
        super(context);
    }

    public SettingSwitchLayoutData(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingSwitchLayoutData(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchItemList(List<BaseItem> items) {
        // Cleared first so each dispatch replaces the earlier contents instead of adding to them.
        mItemList.clear();
        mItemList.addAll(getSwitchListByType(items, GROUP_DATA));
        HwLog.debug(TAG, "refreshSwitchList mItemList size " + mItemList.size());
        sortAndRefreshUi(mItemList);
    }

    @Override
    protected String getClassName() {
        return TAG;
    }

    /**
     * For example, 0 data items hides the title; 1 or more shows it.
     */
    @Override
    protected boolean isTitleLayoutVisible() {
        // 仅有数据助手等，才显示“超级终端设置”，即表头变化
        return mItemList.size() > 0;
    }
}
