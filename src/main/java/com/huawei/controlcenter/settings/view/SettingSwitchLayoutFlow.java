/*
 * Shows the switch items in the "flow" group, using the service lifecycle in
 * SettingSwitchLayoutEx. It also collects the "data" and "assists" group items, but only to decide
 * whether its title is shown.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.settings.model.SettingsItem;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.List;

public class SettingSwitchLayoutFlow extends SettingSwitchLayoutEx {
    private static final String TAG = "ST:SettingSwitchLayoutFlow";

    private final List<SettingsItem> mDataItemList = new ArrayList<>();

    private final List<SettingsItem> mAssistItemList = new ArrayList<>();

    private final List<SettingsItem> mItemList = new ArrayList<>();

    public SettingSwitchLayoutFlow(Context context) {
        super(context);
    }

    public SettingSwitchLayoutFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingSwitchLayoutFlow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchItemList(List<BaseItem> items) {
        // All three lists are cleared before they are refilled, so the title check uses only the
        // latest dispatch.
        mDataItemList.clear();
        mAssistItemList.clear();
        mItemList.clear();
        mDataItemList.addAll(getSwitchListByType(items, GROUP_DATA));
        // The assist-group items are only used in the title check.
        mAssistItemList.addAll(getSwitchListByType(items, GROUP_ASSIST));
        mItemList.addAll(getSwitchListByType(items, GROUP_FLOW));
        HwLog.debug(TAG, "refreshSwitchList mItemList size " + mItemList.size());
        sortAndRefreshUi(mItemList);
    }

    @Override
    protected String getClassName() {
        return TAG;
    }

    /**
     * The title shows only when there are flow items and both other groups are empty. For example,
     * 3 flow items, 0 data items and 1 assist item hides the title.
     */
    @Override
    protected boolean isTitleLayoutVisible() {
        // 数据助手和热点助手等组别的条目都为0，才显示超级终端设置
        return (mItemList.size() > 0 && mDataItemList.size() == 0 && mAssistItemList.size() == 0);
    }
}
