/*
 * Shows the switch items in the "assists" group, using the service lifecycle in
 * SettingSwitchLayoutEx. It also collects the "data" group items, but only to decide whether its
 * own title is shown.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.settings.model.SettingsItem;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.List;

public class SettingSwitchLayoutAssist extends SettingSwitchLayoutEx {
    private static final String TAG = "ST:SettingSwitchLayoutAssist";

    private final List<SettingsItem> mDataItemList = new ArrayList<>();

    private final List<SettingsItem> mItemList = new ArrayList<>();

    public SettingSwitchLayoutAssist(Context context) {
        super(context);
    }

    public SettingSwitchLayoutAssist(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingSwitchLayoutAssist(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchItemList(List<BaseItem> items) {
        // Both lists are cleared before they are refilled, so they only ever hold the latest
        // dispatch.
        mDataItemList.clear();
        mItemList.clear();
        mDataItemList.addAll(getSwitchListByType(items, GROUP_DATA));
        mItemList.addAll(getSwitchListByType(items, GROUP_ASSIST));
        HwLog.debug(TAG, "refreshSwitchList mItemList size " + mItemList.size());
        sortAndRefreshUi(mItemList);
    }

    @Override
    protected String getClassName() {
        return TAG;
    }

    /**
     * The title shows only when there are assist items and no data items. For example, 2 assist
     * items with 1 data item hides this title, leaving the header to the data section.
     */
    @Override
    protected boolean isTitleLayoutVisible() {
        // 优先出现数据助手等
        return (mItemList.size() > 0 && mDataItemList.size() == 0);
    }
}
