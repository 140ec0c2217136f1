package com.huawei.controlcenter.devicelist.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * App registration information
 */
public class AppRegInfo {
    /**
     * Icons and the APK name are not set by the constructor. They stay null until their setters
     * run.
     */
    private Drawable mActivityIcon;

    private Drawable mAppIcon;

    private String mActivityDesc;

    private String mApkName;

    private String mKey;

    private String mPkgName;

    private int mTransferScene;

    private String mTargetPkgName;

    /**
     * Constructor of AppRegInfo
     *
     * @param pkgName package Name
     * @param key registration key
     * @param activityDesc transfer activity description
     * @param transferScene transfer scene
     * @param targetPkgName target package name, empty means the package name is used
     */
    public AppRegInfo(String pkgName, String key, String activityDesc, int transferScene,
      String targetPkgName) {
        this.mPkgName = pkgName;
        this.mKey = key;
        this.mActivityDesc = activityDesc;
        this.mTransferScene = transferScene;
        this.mTargetPkgName = targetPkgName;
    }

    public String getActivityDesc() {
        return mActivityDesc;
    }

    public Drawable getActivityIcon() {
        return mActivityIcon;
    }

    public String getApkName() {
        return mApkName;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public String getKey() {
        return mKey;
    }

    public String getPackageName() {
        return mPkgName;
    }

    /**
     * An empty or null target package falls back to the registering package. For example, pkgName
     * "a.b" with targetPkgName "" returns "a.b".
     */
    public String getTargetPkgName() {
        if (TextUtils.isEmpty(mTargetPkgName)) {
            return mPkgName;
        }
        return mTargetPkgName;
    }

    /**
     * Get transfer scene
     *
     * @return transfer scene
     */
    public int getTransferScene() {
        return mTransferScene;
    }

    public void setActivityIcon(Drawable activityIcon) {
        mActivityIcon = activityIcon;
    }

    public void setApkName(String apkName) {
        this.mApkName = apkName;
    }

    public void setAppIcon(Drawable appIcon) {
        this.mAppIcon = appIcon;
    }
}
