/*
 * Concrete presenter for collaboration sub-switches: it finds activities that answer the
 * EXTRA_SUB_SWITCHES action and reads a title resource id and a provider URI from each one's
 * meta-data. It then asks that provider whether to show the entry and for its summary. Each entry
 * is loaded as a Callable through TimeoutUtil with a 500 ms limit, and any entry that comes back
 * empty is skipped. All remote work goes through the inherited callRemoteMethod with fixed method
 * names, and ConfigItem carries the gathered values on to SwitchSettingService.
 */
package com.huawei.controlcenter.settings.presenter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.settings.model.Item;
import com.huawei.controlcenter.settings.utils.TimeoutUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * 概述：开关调用实现类
 *
 */

public class SwitchPresenterImpl extends SwitchPresenter<SwitchPresenterImpl.ConfigItem> {

    private static final String TAG = "ST:SwitchPresenterImpl";

    /**
     * Meta-data key whose int value is a string resource id in the declaring package, resolved
     * through getTitle.
     */
    private static final String META_DATA_MENU_TITLE = "com.huawei.controlcenter.collaboration.menutitle";

    /**
     * Limit in milliseconds handed to TimeoutUtil.processTask for each resolved activity, covering
     * both remote calls made for that entry.
     */
    private static final int SINGLE_ITEM_TIME_OUT_MILLISECONDS = 500;

    /**
     * One shared TimeoutUtil for all instances, taken from its singleton accessor.
     */
    private static TimeoutUtil sTimeoutUtil = TimeoutUtil.getInstance();

    /**
     * 获取具体协同开关子项的描述
     *
     */
    public String getDetailSummary(Context context, String packageName, String providerUri) {
        // Stays empty when the call fails, returns null, or lacks the "summary" key; getConfigItem
        // drops an entry with an empty summary.
        String detailInfo = "";
        Bundle result = callRemoteMethod(context, packageName, providerUri, "getSummary", null)
                    .orElse(null);
        if (result != null && result.containsKey("summary")) {
            detailInfo = result.getString("summary");
        }
        return detailInfo;
    }

    /**
     * 获取开关动态搜索项
     *
     * @param context      context
     * @param packageName  包名
     * @param providerUri  provider全路径地址
     * @param arg          入参
     * @return 动态搜索数据
     */
    @Override
    public Bundle getDynamicSearchData(Context context, String packageName, String providerUri, Bundle arg) {
        // Returns null rather than an Optional when the remote call fails or the provider returns
        // nothing.
        return callRemoteMethod(context, packageName, providerUri, "getDynamicSearchData", arg)
                .orElse(null);
    }

    /**
     * 获取配置项列表
     *
     * @param context context
     * @return 配置项列表
     */
    @Override
    public List<ConfigItem> getSwitchList(Context context) {
        HwLog.info(TAG, "getExternalAppInfoList");
        if (context == null) {
            HwLog.error(TAG, "getExternalAppConfig context is null");
            return Collections.emptyList();
        }
        // Only activities that declare this action are considered; the list comes back with
        // meta-data already loaded.
        List<ResolveInfo> resolveInfoList = queryIntentActivities(context,
                "com.huawei.controlcenter.collaboration.EXTRA_SUB_SWITCHES");
        List<ConfigItem> itemList = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            // Each entry is built under the timeout; an empty result only skips that entry, so one
            // failing provider does not remove the others.
            ConfigItem configItem = sTimeoutUtil
                    .processTask(getLoadConfigItemCallable(context, resolveInfo), SINGLE_ITEM_TIME_OUT_MILLISECONDS).orElse(null);
            if (configItem == null) {
                HwLog.error(TAG, "item is null so skip");
                continue;
            }
            // An entry whose title equals the local super_terminal_suggest_title string is put
            // first; for resolved entries A, Suggest, B the list becomes Suggest, A, B.
            if (Objects.equals(configItem.getTitle()
                    , context.getResources().getString(R.string.super_terminal_suggest_title))) {
                itemList.add(0, configItem);
            } else {
                itemList.add(configItem);
            }
        }
        return itemList;
    }

    private Callable<ConfigItem> getLoadConfigItemCallable(Context context, ResolveInfo resolveInfo) {
        // Wraps getConfigItem so TimeoutUtil can run it; the Optional is unwrapped to null because
        // the Callable returns a plain value.
        return new Callable<ConfigItem>() {
            @Override
            public ConfigItem call() throws Exception {
                return getConfigItem(context, resolveInfo).orElse(null);
            }
        };
    }

    private Optional<ConfigItem> getConfigItem(Context context, ResolveInfo resolveInfo) {
        // The activity must declare the provider meta-data key and a package name, or nothing else
        // is read from it.
        if (!isActivityInfoLegal(resolveInfo, "com.huawei.controlcenter.collaboration.provider")) {
            return Optional.empty();
        }
        if (resolveInfo.activityInfo == null) {
            HwLog.error(TAG, "getExternalAppSwitch resolveInfo.activityInfo is null");
            return Optional.empty();
        }

        if (resolveInfo.activityInfo.metaData == null) {
            HwLog.error(TAG, "getExternalAppSwitch resolveInfo.activityInfo.metaData is null");
            return Optional.empty();
        }
        // getInt yields 0 when the title key is missing; getTitle then finds no resource, returns
        // an empty string, and the entry is rejected below.
        int preferenceTitlesId = resolveInfo.activityInfo.metaData.getInt(META_DATA_MENU_TITLE);
        String packageName = resolveInfo.activityInfo.packageName;
        String preferenceTitle = getTitle(context, packageName, preferenceTitlesId);
        String providerUri = resolveInfo.activityInfo.metaData.getString("com.huawei.controlcenter.collaboration.provider");
        if (TextUtils.isEmpty(preferenceTitle)) {
            HwLog.warn(TAG, packageName + " preferenceTitle is null");
            return Optional.empty();
        }
        if (TextUtils.isEmpty(providerUri)) {
            HwLog.warn(TAG, packageName + " providerUri is empty");
            return Optional.empty();
        }
        // Checks the provider before any remote call so an unaccepted provider is never asked
        // anything.
        boolean isProvider = isProviderInfoLegal(context, providerUri);
        if (!isProvider) {
            HwLog.warn(TAG, packageName + " providerUri is invalid");
            return Optional.empty();
        }

        // The visibility query runs before the summary query, so a hidden entry costs one remote
        // call and a shown one costs two.
        boolean isShow = isSubSwitchShow(context, packageName, providerUri);
        if (!isShow) {
            HwLog.warn(TAG, packageName + " isShow is false");
            return Optional.empty();
        }

        String preferenceDetail = getDetailSummary(context, packageName, providerUri);
        if (TextUtils.isEmpty(preferenceDetail)) {
            HwLog.warn(TAG, packageName + " preferenceDetail is null");
            return Optional.empty();
        }
        // activityInfo.name becomes the target activity, which SwitchSettingService later joins
        // with the package to form its whitelist key.
        ConfigItem configItem = new ConfigItem(preferenceTitle, preferenceDetail, packageName, resolveInfo.activityInfo.name, providerUri);
        return Optional.of(configItem);
    }

    /**
     * 子项是否显示
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否显示
     */
    @Override
    public boolean isSubSwitchShow(Context context, String packageName, String providerUri) {
        // Defaults to hidden, so a failed call, a null bundle or a missing "isShow" key all keep
        // the entry out of the list.
        boolean isShow = false;
        Bundle result = callRemoteMethod(context, packageName, providerUri, "isShow", null)
                                                .orElse(null);
        if (result != null && result.containsKey("isShow")) {
            isShow = result.getBoolean("isShow");
        }
        return isShow;
    }

    /**
     * 子类开关变化时，通知第三方实现
     *
     * @param context      上下文
     * @param packageName  包名
     * @param providerUri  provider全路径地址
     * @param bundle       通知参数
     */
    public void notifySwitchChange(Context context, String packageName, String providerUri, Bundle bundle) {
        HwLog.debug(TAG, "notifySwitchChange providerUri:", providerUri);
        // Unlike the other remote calls this one requires a non-null bundle; the provider's reply
        // is ignored.
        if (context == null || TextUtils.isEmpty(packageName)
                || TextUtils.isEmpty(providerUri) || bundle == null) {
            HwLog.warn(TAG, "notifySwitchChange parameter is error");
            return;
        }
        callRemoteMethod(context, packageName, providerUri, "onCollaborationSwitchChange", bundle);
    }

    /**
     * 协同开关类
     *
     */
    public static class ConfigItem extends Item {

        private String mTitle;
        private String mDetail;
        private String mPackageName;
        private String mTargetActivity;
        private String mProviderUri;

        /**
         * Starts at 0 and changes only through setType.
         */
        private int mType = 0;

        public ConfigItem(String title, String detail, String packageName, String targetActivity, String providerUri) {
            // The parent Item is given null; every value this class exposes is held in its own
            // fields.
            super(null);
            this.mTitle = title;
            this.mDetail = detail;
            this.mPackageName = packageName;
            this.mTargetActivity = targetActivity;
            this.mProviderUri = providerUri;
        }

        public String getDetail() {
            return mDetail;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getProviderUri() {
            return mProviderUri;
        }

        public String getTargetActivity() {
            return mTargetActivity;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            this.mType = type;
        }
    }
}
