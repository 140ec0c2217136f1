/*
 * Base presenter that reaches into other installed packages to read their string resources and to
 * call methods on their content providers. callRemoteMethod checks its inputs, then
 * getProviderInfo passes the URI through isProviderInfoLegal before getProviderInfoByUri builds a
 * ContentResolver from a context created for the target package. The call runs on an unstable
 * provider client that is closed in the finally block. queryIntentActivities and
 * isActivityInfoLegal let subclasses find candidate activities by intent action and filter them by
 * a meta-data key, while getTitle loads a label from the owning package. No state is shared beyond
 * the log tag, and subclasses supply getSwitchList.
 */
package com.huawei.controlcenter.settings.presenter;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.controlcenter.settings.model.Item;
import com.huawei.controlcenter.settings.utils.HwLog;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * 概述：开关调用类，该类提供了一些抽象方法和通用的实体方法
 *
 */

public abstract class SwitchPresenter<T extends Item> implements ISwitchPresenter {
    private static final String TAG = "ST:SwitchPresenter";

    /**
     * Creates a context for another package with no flags. Missing input or an uninstalled package
     * both give an empty Optional, so callers need only one check.
     */
    private Optional<Context> createPackageContext(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            HwLog.warn(TAG, "createPackageContext input param invalid ");
            return Optional.empty();
        }
        Context packageContext = null;
        try {
            packageContext = context.createPackageContext(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.error(TAG, "Could not create context for " + packageName);
        }

        return Optional.ofNullable(packageContext);
    }

    /**
     * Subclasses decide here how entries are found and filtered; the helpers below are the
     * building blocks they combine.
     */
    public abstract List<T> getSwitchList(Context context);

    /**
     * 方法描述 获取远程获取数据
     *
     * @param context     上下文
     * @param packageName 包名
     * @param method      调用方法
     * @param arg         入参
     * @return 出参
     */
    @Override
    public Optional<Bundle> callRemoteMethod(Context context, String packageName, String providerUri, String method, Bundle arg) {
        // A null context or empty package returns empty before any lookup, so callers always get
        // an Optional rather than an exception.
        if (context == null || TextUtils.isEmpty(packageName)) {
            HwLog.warn(TAG, "callProviderMethod input param invalid ");
            return Optional.empty();
        }
        // 调用指定provider的指定方法
        ContentProviderClient unstableProvider = null;
        Bundle resultBundle = null;
        try {
            // Empty here means the URI was empty, did not resolve, or failed the signature/system
            // check in isProviderInfoLegal; no client is acquired in that case.
            Optional<Pair<Uri, ContentResolver>> providerDetail = getProviderInfo(context, packageName, providerUri);
            Pair<Uri, ContentResolver> providerPair = providerDetail.orElse(null);
            if (providerPair == null) {
                HwLog.error(TAG, "callProviderMethod, fail to get provider");
                return Optional.empty();
            }
            // With an unstable client, the death of the provider's process shows up as a
            // RemoteException caught below instead of also ending this process.
            unstableProvider = providerPair.second.acquireUnstableContentProviderClient(providerPair.first);
            if (unstableProvider == null) {
                HwLog.error(TAG, "callProviderMethod, fail to get provider client");
            } else {
                // The method name and bundle go straight to ContentProvider.call with a null
                // string argument; a null reply becomes an empty Optional.
                resultBundle = unstableProvider.call(method, null, arg);
            }
        } catch (RemoteException | IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "callProviderMethod occured Exception");
        } catch (SecurityException e) {
            HwLog.error(TAG, "callProviderMethod occured SecurityException");
        } finally {
            // Releases the client on both the success and the exception path; when acquisition
            // returned null there is nothing to close.
            if (unstableProvider != null) {
                unstableProvider.close();
            }
        }
        return Optional.ofNullable(resultBundle);
    }

    /**
     * Three gates in order: non-empty inputs, a non-empty URI, then the provider check; only after
     * all pass is a resolver built.
     */
    private Optional<Pair<Uri, ContentResolver>> getProviderInfo(Context context, String packageName, String providerUri) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            HwLog.warn(TAG, "getProviderInfo input param invalid ");
            return Optional.empty();
        }
        if (TextUtils.isEmpty(providerUri)) {
            HwLog.warn(TAG, packageName + "getProviderInfo providerUri is empty ");
            return Optional.empty();
        }
        // The URI's authority must resolve to a provider whose package is signed like this app or
        // is a system app; otherwise no resolver is handed out.
        if (!isProviderInfoLegal(context, providerUri)) {
            HwLog.warn(TAG, packageName + "getProviderInfo providerUri invalid ");
            return Optional.empty();
        }
        return Optional.ofNullable(getProviderInfoByUri(context, packageName, providerUri).orElse(null));
    }

    private Optional<Pair<Uri, ContentResolver>> getProviderInfoByUri(Context context, String packageName, String providerUri) {
        // The resolver comes from a context created for the target package, so an uninstalled
        // package ends the lookup here.
        Context packageContext = createPackageContext(context, packageName).orElse(null);
        if (packageContext == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(providerUri)) {
            return Optional.empty();
        }
        ContentResolver resolver = packageContext.getContentResolver();

        Uri uri = Uri.parse(providerUri);
        if (uri == null || resolver == null) {
            HwLog.debug(TAG, "Uri parse fail");
            return Optional.empty();
        }
        return Optional.of(new Pair<>(uri, resolver));
    }

    @Override
    public String getTitle(Context context, String packageName, int preferenceTitlesId) {
        // An empty string is the result for every failure, so callers test it with
        // TextUtils.isEmpty.
        String preferenceTitle = "";
        if (context == null || TextUtils.isEmpty(packageName)) {
            return preferenceTitle;
        }
        try {
            // The id belongs to the other package's resource table, so it must be looked up
            // through that package's Resources rather than this app's.
            Context enterAppContext = context.createPackageContext(packageName, 0);
            Resources enterAppResources = enterAppContext.getResources();
            preferenceTitle = enterAppResources.getString(preferenceTitlesId);
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.error(TAG, "Could not create context for " + packageName);
        } catch (Resources.NotFoundException e) {
            HwLog.error(TAG, "Could not get resource for " + preferenceTitlesId + " from " + packageName);
        }

        return preferenceTitle;
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Context context, String action) {
        if (context == null || TextUtils.isEmpty(action)) {
            HwLog.error(TAG, "context or action is null");
            return Collections.emptyList();
        }
        // An implicit intent carrying only the action; GET_META_DATA is needed so
        // activityInfo.metaData is filled for isActivityInfoLegal and for subclasses to read.
        Intent subSwitchIntent = new Intent(action);
        PackageManager packageManager = context.getPackageManager();
        return packageManager.queryIntentActivities(subSwitchIntent, PackageManager.GET_META_DATA);
    }

    @Override
    public boolean isActivityInfoLegal(ResolveInfo resolveInfo, String attribute) {
        // Passes only when the activity has meta-data that contains the key and a non-empty
        // package name; the value stored under the key is not checked here.
        if (resolveInfo.activityInfo == null || resolveInfo.activityInfo.metaData == null) {
            HwLog.warn(TAG, "resolveInfo is null");
            return false;
        }
        Bundle data = resolveInfo.activityInfo.metaData;
        if (!data.containsKey(attribute)) {
            HwLog.warn(TAG, "resolveInfo not contain switch provider");
            return false;
        }
        if (TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
            HwLog.warn(TAG, "packageName is null");
            return false;
        }
        return true;
    }

    @Override
    public boolean isProviderInfoLegal(Context context, String providerUri) {
        if (context == null || TextUtils.isEmpty(providerUri)) {
            HwLog.error(TAG, "isProviderValid context or uriString is null");
            return false;
        }
        Uri uri = Uri.parse(providerUri);
        if (uri == null) {
            HwLog.error(TAG, "isProviderValid parse uri failed");
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        // Only the authority of the URI picks the provider, so path and query play no part; a null
        // result means no provider with that authority could be resolved.
        ProviderInfo providerInfo = packageManager.resolveContentProvider(
                uri.getAuthority(), 0);
        if (providerInfo == null) {
            HwLog.error(TAG, "providerInfo is null, " + providerUri + " is invalid");
            return false;
        }

        ApplicationInfo applicationInfo = providerInfo.applicationInfo;
        if (applicationInfo == null) {
            HwLog.error(TAG, "applicationInfo is null, " + providerUri + " is invalid.");
            return false;
        }

        String packageName = applicationInfo.packageName;
        if (TextUtils.isEmpty(packageName)) {
            HwLog.error(TAG, "packageName is empty, " + providerUri + " is invalid.");
            return false;
        }
        // Compares the signing certificates of this app and the package that owns the provider.
        int checkSignature = packageManager.checkSignatures(context.getPackageName(), packageName);
        // The provider is accepted if its package shares this app's signature or carries
        // FLAG_SYSTEM; an app signed by someone else and installed as a normal app returns false.
        boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
        return (checkSignature == PackageManager.SIGNATURE_MATCH) || isSystemApp;
    }
}
