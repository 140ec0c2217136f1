/*
 * Singleton service that turns the collaboration sub-switch entries found by SwitchPresenterImpl
 * into SettingsItem objects published under ItemType.SETTINGS. An entry is kept only if the
 * whitelist map from XmlParseUtil has the key package#activity, and that map's entity supplies its
 * group and order. Entries from this app's own package are also dropped while DisplayModeUtil
 * reports suggested devices disabled. init() pushes the list once after base initialization, and
 * getBaseItems() rebuilds it on every call, which repeats all remote queries.
 */
package com.huawei.controlcenter.settings.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.model.ItemType;
import com.huawei.controlcenter.settings.model.SettingsItem;
import com.huawei.controlcenter.settings.utils.XmlParseUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 概述：开关设置项服务
 *
 */
public class SwitchSettingService extends BaseNotifyService {

    private static final String TAG = "ST:SwitchSettingService";

    /**
     * One presenter per service; it holds no state, so each build queries providers afresh.
     */
    private final SwitchPresenterImpl mSwitchPresenter = new SwitchPresenterImpl();

    /**
     * Private so the only instance comes from SingletonHolder.
     */
    private SwitchSettingService() {
    }

    public static SwitchSettingService getInstance() {
        return SwitchSettingService.SingletonHolder.INSTANCE;
    }

    @Override
    protected void initService() {
        HwLog.debug(TAG, "initService");
    }

    @Override
    public void init() {
        super.init();
        // The base init runs first, then the freshly built list is pushed to listeners.
        notifyChanged(ItemType.SETTINGS, getConfigItems());
    }

    @Override
    public List<BaseItem> getBaseItems() {
        return getConfigItems();
    }

    private List<BaseItem> getConfigItems() {
        Context context = AppContextUtil.getHiPlayContext();
        List<SwitchPresenterImpl.ConfigItem> configItems = mSwitchPresenter.getSwitchList(context);
        // An empty result returns before the whitelist XML is parsed.
        if (configItems.isEmpty()) {
            HwLog.info(TAG, "getConfigItems, getExternalAppInfoList is empty.");
            return Collections.emptyList();
        }
        XmlParseUtil xmlParseUtil = XmlParseUtil.getInstance();
        Map<String, XmlParseUtil.XmlParseEntity> appWhiteListMap = xmlParseUtil.getAppWhiteListConfig(context);
        List<BaseItem> subSwitchItems = new ArrayList<>(configItems.size());
        for (SwitchPresenterImpl.ConfigItem item : configItems) {
            // For package com.example.app and activity com.example.app.SwitchActivity the key is
            // com.example.app#com.example.app.SwitchActivity; it must match the whitelist entry
            // exactly.
            String key = item.getPackageName() + "#" + item.getTargetActivity();
            if (!appWhiteListMap.containsKey(key)) {
                HwLog.warn(TAG, "getConfigItems, not in white list, pkg: ", item.getPackageName());
                continue;
            }

            // 禁用推荐设备时不展示本应用的开关
            if (DisplayModeUtil.disableSuggestDevice()
                    && "com.huawei.controlcenter".equals(item.getPackageName())) {
                HwLog.info(TAG, "SuggestDevice disabled");
                continue;
            }

            // The target activity name is passed in both the first and third positions.
            SettingsItem settingsItem = new SettingsItem(item.getTargetActivity(), item.getTitle(),
                    item.getTargetActivity(), item.getPackageName(), item.getDetail());

            XmlParseUtil.XmlParseEntity entity = appWhiteListMap.get(key);
            settingsItem.setGroup(entity.getType());
            try {
                // An empty order counts as 0; a value such as "3a" throws, is logged, and setOrder
                // is skipped, yet the item is still added.
                String order = TextUtils.isEmpty(entity.getOrder()) ? "0" : entity.getOrder();
                settingsItem.setOrder(Integer.parseInt(order));
            } catch (NumberFormatException e) {
                HwLog.error(TAG, "item order parse int throw exception");
            }
            subSwitchItems.add(settingsItem);
        }
        HwLog.info(TAG, "getConfigItems, size:", subSwitchItems.size());
        return subSwitchItems;
    }

    @Override
    protected void destroyService() {
        HwLog.debug(TAG, "destroyService");
    }

    /**
     * The JVM creates INSTANCE when this holder class is first initialized, so the singleton is
     * built lazily on the first getInstance call without explicit locking.
     */
    private static final class SingletonHolder {
        static final SwitchSettingService INSTANCE = new SwitchSettingService();

    }
}
