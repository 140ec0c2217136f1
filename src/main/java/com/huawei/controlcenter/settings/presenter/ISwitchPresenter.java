package com.huawei.controlcenter.settings.presenter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;
import java.util.Optional;

/**
 * 子设置属性接口
 */
public interface ISwitchPresenter {
    /**
     * 子设置跳转是否合法
     *
     * @param activityInfo activityInfo
     * @param packageName packageName
     * @return 是否合法
     */
    boolean isActivityInfoLegal(ResolveInfo activityInfo, String packageName);

    /**
     * provider是否存在
     *
     * @param context context
     * @param packageName packageName
     * @return provider是否存在状态
     */
    boolean isProviderInfoLegal(Context context, String packageName);

    /**
     * 显示开关
     *
     * @param context context
     * @param packageName packageName
     * @param activityName activityName
     * @return 是否显示
     */
    boolean isSubSwitchShow(Context context, String packageName, String activityName);

    /**
     * 获取子设置列表
     *
     * @param context context
     * @param activityName activityName
     * @return 列表
     */
    List<ResolveInfo> queryIntentActivities(Context context, String activityName);

    /**
     * 获取动态搜索参数
     *
     * @param context context
     * @param packageName packageName
     * @param providerName providerName
     * @param parentKey parentKey
     * @return 动态参数集合
     */
    Bundle getDynamicSearchData(Context context, String packageName, String providerName, Bundle parentKey);

    /**
     * 根据包名获取title
     *
     * @param context context
     * @param packageName packageName
     * @param labelId labelId
     * @return title
     */
    String getTitle(Context context, String packageName, int labelId);

    /**
     * 远端调用
     *
     * @param context context
     * @param packageName packageName
     * @param method method
     * @param arg arg
     * @param extras extras
     * @return 调用结果
     */
    Optional<Bundle> callRemoteMethod(Context context, String packageName, String method, String arg, Bundle extras);
}
