package com.huawei.controlcenter.recommend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import account.HwIdProvider;
import account.SignIn;

import com.huawei.common.service.Decision;
import com.huawei.controlcenter.continuity.service.ContinuityService;
import com.huawei.controlcenter.recommend.view.FloatBubbleView;

import nearby.NearbyDevices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the recommending app that calls ControlProvider "showPopup"/"hidePopup", and the phone it runs on:
 * the nearby-devices list, sign-in, Wi-Fi, Bluetooth, the overlay permission, the decision engine and the
 * app's own continuity service as a bind finds them.
 */
public final class RecommendCaller {
    /** The provider's authority, as the manifest declares it. */
    public static final String AUTHORITY = "com.huawei.controlcenter.ControlProvider";

    /** The caller's package name, as the decision engine passes it. */
    public static final String CALLER = "com.example.video";

    /** The caller's token (its registration binder). */
    public static final IBinder TOKEN = new Binder();

    private static final String ACTION_DECISION = "com.huawei.recsys.decision.action.BIND_DECISION_SERVICE";

    private RecommendCaller() {
    }

    /**
     * Sets up the phone: the list, signed in, Wi-Fi and Bluetooth on, overlays allowed, the decision engine
     * and ContinuityService served to binds.
     *
     * @param nearbyDevicesPath the run's nearby-devices JSON file
     */
    public static void preparePhone(String nearbyDevicesPath) {
        NearbyDevices.use(nearbyDevicesPath);
        Application application = RuntimeEnvironment.getApplication();
        System.setProperty(SignIn.PROPERTY, "Alice");
        Robolectric.buildContentProvider(HwIdProvider.class).create(HwIdProvider.AUTHORITY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        application.getSystemService(WifiManager.class).setWifiEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
        // Frames come with the clock, as on a phone; the bubble's endless animations would otherwise
        // run the clock on by themselves.
        ShadowChoreographer.setPaused(true);

        Intent decisionIntent = new Intent(ACTION_DECISION).setPackage("com.huawei.recsys")
                .setComponent(new ComponentName("com.huawei.recsys", "com.huawei.common.service.Decision"));
        Decision decision = Robolectric.buildService(Decision.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(decisionIntent,
                decisionIntent.getComponent(), decision.onBind(decisionIntent));
        Intent continuityIntent = new Intent(application, ContinuityService.class);
        IBinder continuity = Robolectric.buildService(ContinuityService.class, continuityIntent).create().get()
                .onBind(continuityIntent);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(continuityIntent,
                continuityIntent.getComponent(), continuity);
    }

    /**
     * The devices of the list with these ids in the form the decision engine sends them (see the Decision
     * stand-in): {"devices": [{deviceId, deviceType, networkId, devName, deviceProfileMap, extras}]}.
     */
    public static String jsonDevices(String... deviceIds) throws JSONException {
        JSONArray devices = new JSONArray();
        for (String deviceId : deviceIds) {
            JSONObject entry = NearbyDevices.find(deviceId);
            JSONObject profile = entry.optJSONObject("profile");
            JSONObject profileMap = new JSONObject(profile == null ? "{}" : profile.toString())
                    .put("devName", entry.getString("deviceName"));
            JSONArray scenes = entry.optJSONArray("targetScenes");
            devices.put(new JSONObject().put("deviceId", deviceId)
                    .put("deviceType", entry.getString("deviceType"))
                    .put("networkId", entry.optString("networkId"))
                    .put("devName", entry.getString("deviceName"))
                    .put("deviceProfileMap", profileMap)
                    .put("extras", new JSONObject().put("targetScenes", scenes == null ? new JSONArray() : scenes)));
        }
        return new JSONObject().put("devices", devices).toString();
    }

    /**
     * Calls the provider as the recommending app does.
     *
     * @return whether the provider took the call ("isMethodCalled")
     */
    public static boolean call(String method, String scene, String jsonDevices) {
        Bundle extras = new Bundle();
        extras.putString("scene", scene);
        extras.putString("jsonDevices", jsonDevices);
        extras.putBinder("token", TOKEN);
        extras.putString("packageName", CALLER);
        Bundle result = RuntimeEnvironment.getApplication().getContentResolver().call(AUTHORITY, method, null, extras);
        return result != null && result.getBoolean("isMethodCalled");
    }

    /**
     * The bubble the app added to the window manager, or null.
     */
    public static FloatBubbleView bubble() {
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof FloatBubbleView) {
                return (FloatBubbleView) view;
            }
        }
        return null;
    }

    /**
     * Lets time pass on the main looper (the app also works on its own threads) until the condition holds.
     *
     * @param seconds how long at most, in the run's clock
     * @return whether it held in time
     */
    public static boolean await(double seconds, BooleanSupplier condition) {
        for (int step = 0; step < seconds * 20; step++) {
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
}
