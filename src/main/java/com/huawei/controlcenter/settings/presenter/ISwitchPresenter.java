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
     * @param resolveInfo resolveInfo
     * @param attribute 必须存在的meta-data键
     * @return 是否合法
     */
    boolean isActivityInfoLegal(ResolveInfo resolveInfo, String attribute);

    /**
     * provider是否存在
     *
     * @param context context
     * @param providerUri provider全路径地址
     * @return provider是否存在状态
     */
    boolean isProviderInfoLegal(Context context, String providerUri);

    /**
     * 显示开关
     *
     * @param context context
     * @param packageName packageName
     * @param providerUri provider全路径地址
     * @return 是否显示
     */
    boolean isSubSwitchShow(Context context, String packageName, String providerUri);

    /**
     * 获取子设置列表
     *
     * @param context context
     * @param action action
     * @return 列表
     */
    List<ResolveInfo> queryIntentActivities(Context context, String action);

    /**
     * 获取动态搜索参数
     *
     * @param context context
     * @param packageName packageName
     * @param providerUri provider全路径地址
     * @param arg arg
     * @return 动态参数集合
     */
    Bundle getDynamicSearchData(Context context, String packageName, String providerUri, Bundle arg);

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
     * @param providerUri provider全路径地址
     * @param method method
     * @param arg arg
     * @return 调用结果
     */
    Optional<Bundle> callRemoteMethod(Context context, String packageName, String providerUri, String method, Bundle arg);
}
