package com.huawei.controlcenter.galaxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.huawei.common.service.Decision;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.continuity.service.ContinuityService;
import com.huawei.controlcenter.continuity.service.MultiBusinessService;
import com.huawei.controlcenter.galaxy.view.SmartFrameLayout;
import com.huawei.controlcenter.galaxy.view.SuperTerminalDeviceItemView;

import account.HwIdProvider;
import account.SignIn;
import nearby.NearbyDevices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import remote.view.callback.IRemoteViewCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone and the other apps around the galaxy panel under Robolectric: signs in, turns the
 * radios on, grants the overlay, serves the decision stand-in and the app's ContinuityService, then
 * calls ControlProvider and MultiBusinessService as other apps do.
 */
public final class GalaxyHost {
    private static final Uri CONTROL = Uri.parse("content://com.huawei.controlcenter.ControlProvider");

    private GalaxyHost() {
    }

    /**
     * Sets the phone up with the given nearby-devices list (signed in as Alice, Wi-Fi and Bluetooth on,
     * overlay allowed) and serves the services the panel binds.
     */
    public static void setUp(String nearbyDevicesPath) {
        Application app = RuntimeEnvironment.getApplication();
        // The panel animates without end: frames come only when await moves the clock.
        ShadowChoreographer.setPaused(true);
        NearbyDevices.use(nearbyDevicesPath);
        System.setProperty(SignIn.PROPERTY, "Alice");
        Robolectric.buildContentProvider(HwIdProvider.class).create(HwIdProvider.AUTHORITY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
        Intent decisionIntent = new Intent("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE")
                .setPackage("com.huawei.recsys")
                .setComponent(new ComponentName("com.huawei.recsys", "com.huawei.common.service.Decision"));
        Decision decision = Robolectric.buildService(Decision.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(decisionIntent,
                decisionIntent.getComponent(), decision.onBind(decisionIntent));
        Intent continuity = new Intent().setClassName(app, ContinuityService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(continuity, continuity.getComponent(),
                Robolectric.buildService(ContinuityService.class, continuity).create().get().onBind(continuity));
    }

    /**
     * Calls ControlProvider as another app does, with the scene of an app outside the control centre.
     *
     * @return the provider's "isMethodCalled"
     */
    public static boolean call(String method) {
        Bundle extras = new Bundle();
        extras.putString("scene", "galaxy_from_other_app");
        return RuntimeEnvironment.getApplication().getContentResolver()
                .call(CONTROL, method, null, extras).getBoolean("isMethodCalled");
    }

    /**
     * Binds MultiBusinessService as a business app does and sends it one view for a device; the
     * call arrives on another thread, as a binder call does.
     */
    public static void push(int type, String deviceId, String deviceType, RemoteViews views)
            throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                MultiBusinessService.class.getName());
        IRemoteViewCallback service = IRemoteViewCallback.Stub.asInterface(
                Robolectric.buildService(MultiBusinessService.class, intent).create().get().onBind(intent));
        FutureTask<Void> call = new FutureTask<>(() -> {
            service.executeCallBack(type, deviceId, deviceType, views);
            return null;
        });
        new Thread(call, "binder").start();
        call.get();
    }

    /**
     * Moves the clock in 50 ms steps until the condition holds.
     *
     * @return whether it held within about 15 s of the panel's time
     */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * The galaxy panel's overlay window, or null when none is shown.
     */
    public static SmartFrameLayout panel() {
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof SmartFrameLayout) {
                return (SmartFrameLayout) view;
            }
        }
        return null;
    }

    /**
     * The names of the devices the panel shows around the phone.
     */
    public static List<String> deviceNames() {
        List<String> names = new ArrayList<>();
        collect(panel(), names, true);
        return names;
    }

    /**
     * Every text shown in the panel.
     */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(panel(), texts, false);
        return texts;
    }

    private static void collect(View view, List<String> out, boolean devicesOnly) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (devicesOnly && view instanceof SuperTerminalDeviceItemView) {
            out.add(((TextView) view.findViewById(R.id.device_name)).getText().toString());
            return;
        }
        if (!devicesOnly && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, devicesOnly);
            }
        }
    }

    /**
     * Signs out again.
     */
    public static void tearDown() {
        System.clearProperty(SignIn.PROPERTY);
    }
}
