/*
 * Builds an ActivityInfo record that describes an installed app for a transfer. The two-argument
 * getActivityInfo reads the app's label, icon and package name from PackageManager. The
 * three-argument overload then lays the caller's ExtraParams description and target package on top
 * of that result. ActivityInfo is a plain mutable holder, and ParamAnalysisUtil.setActivityInfo
 * fills its remote-authentication and transfer-scene fields afterwards. Every failure path returns
 * a new, mostly empty ActivityInfo instead of null, so callers of either overload always get an
 * object back.
 */
package com.huawei.controlcenter.fatransfer.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.controlcenter.featureability.sdk.model.ExtraParams;

import java.io.ByteArrayOutputStream;

/**
 * ActivityInfo Util
 *
 */
public class ActivityInfoUtil {
    private static final String TAG = "PackageInfoUtil";
    private static final int COMPRESS_QUALITY = 10;

    private ActivityInfoUtil() {}

    /**
     * FA入参获取ActivityInfo
     *
     * @param context 应用上下文
     * @param packageName 包名
     * @param extraParams 入参
     * @return ActivityInfo
     */
    public static ActivityInfo getActivityInfo(Context context, String packageName, ExtraParams extraParams) {
        // This starts from the PackageManager view. If that lookup fails, info is empty but still
        // non-null, so the overrides below still apply to it.
        ActivityInfo info = getActivityInfo(context, packageName);
        if (extraParams == null) {
            return info;
        }
        // Only non-empty values override. An empty description or target package leaves the field
        // at null instead of blanking it.
        if (!TextUtils.isEmpty(extraParams.getDescription())) {
            info.setActivityDesc(extraParams.getDescription());
        }
        if (!TextUtils.isEmpty(extraParams.getTargetPkgName())) {
            info.setTargetPkgName(extraParams.getTargetPkgName());
        }
        return info;
    }

    public static ActivityInfo getActivityInfo(Context context, String packageName) {
        ActivityInfo info = new ActivityInfo();
        // Each guard below returns the empty holder, with all strings null, the scene at 0 and no
        // icon.
        if (context == null || TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "context is null or packageName is empty.");
            return info;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Log.e(TAG, "packageManager is null.");
            return info;
        }
        PackageInfo packageInfo = null;

        // Flags 0 requests only the basic PackageInfo. A package that is not installed throws
        // NameNotFoundException, which is logged and leaves packageInfo null.
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "getApplicationIcon error,packageName:" + packageName);
        }
        if (packageInfo == null) {
            return info;
        }

        Drawable drawable = pm.getApplicationIcon(packageInfo.applicationInfo);
        CharSequence appName = packageInfo.applicationInfo.loadLabel(pm);
        // A null label is stored as an empty string, so getApkName is non-null once the lookup has
        // succeeded.
        info.setApkName(appName == null ? "" : appName.toString());
        info.setPackageName(packageName);
        info.setAppIcon(drawable);
        return info;
    }

    /**
     * ActivityInfo
     *
     */
    public static class ActivityInfo {
        private String mApkName;
        private String mActivityDesc;
        private String mPackageName;
        private String mTargetPkgName;
        /**
         * This stays 0 until setTransferScene is called, which matches the default that
         * ParamAnalysisUtil.getTransferScene returns when its key is absent.
         */
        private int mTransferScene;
        private Drawable mAppIcon;
        private String mRemoteAuthDesc;
        /**
         * This holds the bytes decoded from the caller's Base64 remote-authentication picture and
         * is null until set.
         */
        private byte[] mRemoteAuthPic;

        public String getActivityDesc() {
            return mActivityDesc;
        }

        public String getApkName() {
            return mApkName;
        }

        public Drawable getAppIcon() {
            return mAppIcon;
        }

        /**
         * The icon is encoded as PNG bytes. Only a BitmapDrawable can be encoded, so a missing
         * icon or any other Drawable type yields an empty array, never null.
         */
        public byte[] getAppIconByteArray() {
            Drawable drawable = mAppIcon;
            if (drawable == null || !(drawable instanceof BitmapDrawable)) {
                return new byte[0];
            }
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, stream);
            return stream.toByteArray();
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getRemoteAuthDesc() {
            return mRemoteAuthDesc;
        }

        public byte[] getRemoteAuthPic() {
            return mRemoteAuthPic;
        }

        /**
         * The getter falls back to the app's own package when no target was set. For example,
         * mTargetPkgName null and mPackageName "a.b" returns "a.b". The result is still null if
         * neither field was set.
         */
        public String getTargetPkgName() {
            if (TextUtils.isEmpty(mTargetPkgName)) {
                return mPackageName;
            }
            return mTargetPkgName;
        }

        public int getTransferScene() {
            return mTransferScene;
        }

        public void setActivityDesc(String activityDesc) {
            mActivityDesc = activityDesc;
        }

        public void setApkName(String apkName) {
            mApkName = apkName;
        }

        public void setAppIcon(Drawable appIcon) {
            mAppIcon = appIcon;
        }

        public void setPackageName(String packageName) {
            mPackageName = packageName;
        }

        public void setRemoteAuthDesc(String remoteAuthDesc) {
            mRemoteAuthDesc = remoteAuthDesc;
        }

        public void setRemoteAuthPic(byte[] remoteAuthPic) {
            mRemoteAuthPic = remoteAuthPic;
        }

        public void setTargetPkgName(String targetPkgName) {
            mTargetPkgName = targetPkgName;
        }

        public void setTransferScene(int transferScene) {
            mTransferScene = transferScene;
        }
    }
}
