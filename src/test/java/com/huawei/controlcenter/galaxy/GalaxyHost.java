package com.huawei.controlcenter.galaxy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.continuity.service.MultiBusinessService;
import com.huawei.controlcenter.galaxy.view.SmartFrameLayout;
import com.huawei.controlcenter.galaxy.view.SuperTerminalDeviceItemView;

import host.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import remote.view.callback.IRemoteViewCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * Plays the other apps around the galaxy panel under Robolectric on the {@link Phone}, with the
 * overlay allowed and the app's ContinuityService served: calls ControlProvider and
 * MultiBusinessService as other apps do, and the phone's Bluetooth stack reporting a headset.
 */
public final class GalaxyHost {
    /** The text of the business view the runs push for a headset. */
    public static final String SPATIAL_AUDIO = "Spatial audio: on";

    private static final Uri CONTROL = Uri.parse("content://com.huawei.controlcenter.ControlProvider");

    private GalaxyHost() {
    }

    /**
     * Sets the phone up with the given nearby-devices list (signed in as Alice, Wi-Fi and Bluetooth on,
     * overlay allowed) and serves the services the panel binds.
     */
    public static void setUp(String nearbyDevicesPath) {
        // The panel animates without end: frames come only when await moves the clock.
        ShadowChoreographer.setPaused(true);
        Phone.setUp(nearbyDevicesPath, "Alice");
        Phone.allowOverlays();
        Phone.serveContinuity();
        Phone.servePcAssistant();
    }

    /**
     * Reports the list's headset connected with spatial audio, as the phone's Bluetooth stack does.
     */
    public static void connectHeadset(String deviceId, String mac, String name) {
        EmcomManagerEx.getInstance().notifyDeviceConnectState(deviceId, "BluetoothHeadset",
                "{\"deviceId\":\"" + deviceId + "\",\"brMac\":\"" + mac + "\",\"deviceType\":\"082\","
                + "\"devName\":\"" + name + "\",\"processState\":2,\"isSpatialAudio\":true,\"connectedDevices\":[]}");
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
     * The business view the runs push: one line of text, {@link #SPATIAL_AUDIO}.
     */
    public static RemoteViews spatialAudio() {
        RemoteViews views = new RemoteViews(RuntimeEnvironment.getApplication().getPackageName(),
                android.R.layout.simple_list_item_1);
        views.setTextViewText(android.R.id.text1, SPATIAL_AUDIO);
        return views;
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
     * Waits for the panel's "more" entry to show and take clicks, clicks it and waits for the text in
     * the panel.
     *
     * @return whether the entry came and the text showed
     */
    public static boolean openMore(String text) {
        View more = panel().findViewById(R.id.super_terminal_more_parent);
        if (!await(() -> more.getVisibility() == View.VISIBLE && more.hasOnClickListeners())) {
            return false;
        }
        more.performClick();
        return await(() -> texts().contains(text));
    }

    /**
     * Moves the clock in 50 ms steps until the condition holds.
     *
     * @return whether it held within about 15 s of the panel's time
     */
    public static boolean await(BooleanSupplier condition) {
        return Phone.await(300, 10, Phone.tick(Duration.ofMillis(50)), condition);
    }

    /**
     * The galaxy panel's overlay window, or null when none is shown.
     */
    public static SmartFrameLayout panel() {
        return Phone.window(SmartFrameLayout.class);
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
}
