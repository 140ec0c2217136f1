package com.huawei.controlcenter.recommend;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.huawei.controlcenter.recommend.view.FloatBubbleView;

import host.Phone;

import nearby.NearbyDevices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the recommending app that calls ControlProvider "showPopup"/"hidePopup", on the {@link Phone}
 * with the overlay permission and the app's own continuity service as a bind finds it.
 */
public final class RecommendCaller {
    /** The provider's authority, as the manifest declares it. */
    public static final String AUTHORITY = "com.huawei.controlcenter.ControlProvider";

    /** The caller's package name, as the decision engine passes it. */
    public static final String CALLER = "com.example.video";

    /** The caller's token (its registration binder). */
    public static final IBinder TOKEN = new Binder();

    private RecommendCaller() {
    }

    /**
     * Sets up the phone: the list, signed in, Wi-Fi and Bluetooth on, overlays allowed, the decision engine
     * and ContinuityService served to binds.
     *
     * @param nearbyDevicesPath the run's nearby-devices JSON file
     */
    public static void preparePhone(String nearbyDevicesPath) {
        Phone.setUp(nearbyDevicesPath, "Alice");
        Phone.allowOverlays();
        // Frames come with the clock, as on a phone; the bubble's endless animations would otherwise
        // run the clock on by themselves.
        ShadowChoreographer.setPaused(true);
        Phone.serveContinuity();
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
     * The bubble the app shows in a window, or null.
     */
    public static FloatBubbleView bubble() {
        return Phone.window(FloatBubbleView.class);
    }

    /**
     * Lets time pass on the main looper (the app also works on its own threads) until the condition holds.
     *
     * @param seconds how long at most, in the run's clock
     * @return whether it held in time
     */
    public static boolean await(int seconds, BooleanSupplier condition) {
        return Phone.await(seconds * 20, 10, Phone.tick(Duration.ofMillis(50)), condition);
    }
}
