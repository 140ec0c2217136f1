package com.huawei.controlcenter.devicelist.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.common.service.Decision;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.continuity.service.ContinuityService;

import account.HwIdProvider;
import account.SignIn;
import nearby.NearbyDevices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone around the device-list services (J9, J10) under Robolectric: the run's nearby
 * devices, a signed-in account, Wi-Fi and Bluetooth on, the overlay permission, the decision
 * engine and the continuity service for the app's binds, and the client apps that call in. Reads
 * the overlays the services add from the window manager.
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
        Application app = RuntimeEnvironment.getApplication();
        NearbyDevices.use(nearbyDevicesPath);
        System.setProperty(SignIn.PROPERTY, "Alice");
        Robolectric.buildContentProvider(HwIdProvider.class).create(HwIdProvider.AUTHORITY);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
        Intent decisionIntent = new Intent("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE")
                .setPackage("com.huawei.recsys")
                .setComponent(new ComponentName("com.huawei.recsys", "com.huawei.common.service.Decision"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(decisionIntent,
                decisionIntent.getComponent(),
                Robolectric.buildService(Decision.class).create().get().onBind(decisionIntent));
        Intent continuityIntent = new Intent().setComponent(new ComponentName(app, ContinuityService.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(continuityIntent,
                continuityIntent.getComponent(),
                Robolectric.buildService(ContinuityService.class, continuityIntent).create().get()
                        .onBind(continuityIntent));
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

    /**
     * The views shown in windows.
     */
    public static List<View> overlays() {
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /**
     * The device names the overlays show, in order.
     */
    public static List<String> names() {
        List<String> names = new ArrayList<>();
        for (View view : overlays()) {
            collect(view, names);
        }
        return names;
    }

    /**
     * Clicks the row of the named device.
     */
    public static void click(String deviceName) {
        View row = find(overlays().get(0), deviceName);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /**
     * Runs the main looper until the condition holds (the services work on their own threads too).
     *
     * @return whether it held within 5 s
     */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    private static void collect(View view, List<String> names) {
        if (view instanceof TextView && view.getId() == R.id.device_name && view.isShown()) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    private static View find(View view, String name) {
        if (view instanceof TextView && view.getId() == R.id.device_name
                && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
