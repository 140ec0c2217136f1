package com.huawei.controlcenter.devicelist.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import host.Phone;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Plays the phone around the device-list services (J9, J10) under Robolectric: the phone of
 * host.Phone (the run's nearby devices, a signed-in account, Wi-Fi and Bluetooth on, the decision
 * engine and the continuity service for the app's binds) with the overlay permission, and the client
 * apps that call in. host.Phone reads the overlays the services add from the window manager.
 */
public final class OverlayClient {
    private OverlayClient() {
    }

    /**
     * Sets up the phone with the given nearby-devices list.
     *
     * @param nearbyDevicesPath the nearby-devices JSON file of the run
     */
    public static void phone(String nearbyDevicesPath) {
        Phone.setUp(nearbyDevicesPath, "Alice");
        Phone.allowOverlays();
        Phone.serveContinuity();
    }

    /**
     * Installs a client app under its uid, with the app id its manifest declares to the kit.
     */
    public static void install(String packageName, int uid) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.huawei.hms.client.appid", "appid=" + uid);
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
    }

    /**
     * Puts the app's activity in the foreground.
     */
    public static void foreground(String packageName, String activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.isVisible = true;
        task.topActivity = new ComponentName(packageName, activity);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setTasks(List.of(task));
    }
}
