/*
 * Stand-in for the audio-cast SDK's adapter. It casts only to online devices of the shared
 * nearby-devices list: enabling a device sets it connected there, disabling sets it not connected. As the phone's
 * audio-cast service does, it reports each cast ("WirelessSoundBox", processState 2 connected, 0 ended)
 * to the connection-state service (EmcomManagerEx) and ends the cast when that service disconnects it.
 * When the audio framework (AudioManagerEx) forces extended media back to the phone's speaker, the
 * cast stays connected but unchosen (processState 6) and is ended once it has stayed so for the
 * configured KEY_VIRSPK_NO_CHOOSE_TIMEOUT (ms; with none set it stays); forced to the cast device
 * again, it is connected (2) again.
 */
package com.huawei.dmsdpsdk2.hiplay;

import android.content.Context;
import android.emcom.IConnectCallback;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.android.media.AudioManagerEx;

import com.huawei.dmsdp.devicevirtualization.Capability;

import nearby.NearbyDevices;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntConsumer;

/**
 * Client of the audio-cast service. Methods return 0 on success.
 */
public class HiPlayAdapter {
    private static final String TAG = "HiPlayAdapterStandIn";

    /** Returned when no online device of the list has the given id. */
    private static final int ERROR_NO_DEVICE = -1;

    /** Returned when a listener is registered while one is already. */
    private static final int ERROR_REPEAT_REGISTRATION = -6;

    /** The connection type the connection-state service knows a cast by. */
    private static final String CONNECT_TYPE = "WirelessSoundBox";

    /** How long (ms) a cast may stay unchosen before it is ended. */
    private static final String KEY_NO_CHOOSE_TIMEOUT = "KEY_VIRSPK_NO_CHOOSE_TIMEOUT";

    /** Extended-media configurations: the phone's own speaker, the cast device. */
    private static final int FORCE_PHONE_SPEAKER = 19;

    private static final int FORCE_CAST_DEVICE = 26;

    private final Map<String, String> mConfig = new HashMap<>();

    /** The route listener of each running cast, by device id. */
    private final Map<String, IntConsumer> mRoutes = new ConcurrentHashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private HiPlayListener mListener;

    private HiPlayAdapter() {
    }

    /**
     * Receives the adapter once the service is connected.
     */
    public interface HiPlayAdapterCallback {
        /**
         * The adapter is ready.
         */
        void onAdapterGet(HiPlayAdapter hiPlayAdapter);

        /**
         * The service died; the adapter is unusable.
         */
        void onBinderDied();
    }

    /**
     * Connects to the service and hands a new adapter to the callback.
     */
    public static void createInstance(Context context, HiPlayAdapterCallback callback) {
        if (callback != null) {
            callback.onAdapterGet(new HiPlayAdapter());
        }
    }

    /**
     * Registers the one listener of this adapter.
     */
    public synchronized int registerHiPlayListener(HiPlayListener listener) {
        if (mListener != null) {
            return ERROR_REPEAT_REGISTRATION;
        }
        mListener = listener;
        return 0;
    }

    /**
     * Removes the listener.
     */
    public synchronized int unRegisterHiPlayListener() {
        mListener = null;
        return 0;
    }

    /**
     * Stores a configuration value.
     */
    public int setConfig(String key, String value) {
        mConfig.put(key, value);
        return 0;
    }

    /**
     * Casts to an online device of the list: sets it connected there and tells the listener.
     */
    public int enableVirtualDevice(HiPlayDevice device, EnumSet<Capability> capabilities, String params) {
        JSONObject entry = device == null ? null : NearbyDevices.find(device.getDeviceId());
        if (entry == null || !entry.optBoolean("online", true)
                || !NearbyDevices.set(device.getDeviceId(), "connected", true)) {
            Log.w(TAG, "enable: no such device online");
            return ERROR_NO_DEVICE;
        }
        EmcomManagerEx.getInstance().registerDeviceStateManagerCb(device.getDeviceId(), CONNECT_TYPE,
                new IConnectCallback.Stub() {
                    @Override
                    public void disconnectDevice(String deviceId, String connectType) {
                        disableVirtualDevice(device, capabilities);
                    }
                });
        reportState(device.getDeviceId(), 2);
        followRoute(device, capabilities);
        HiPlayListener listener;
        synchronized (this) {
            listener = mListener;
        }
        if (listener != null) {
            for (Capability capability : capabilities) {
                listener.onVirtualDeviceSuccess(device, capability, 0);
            }
        }
        return 0;
    }

    /**
     * Stops casting to the device: sets it not connected in the list.
     */
    public int disableVirtualDevice(HiPlayDevice device, EnumSet<Capability> capabilities) {
        if (device == null || !NearbyDevices.set(device.getDeviceId(), "connected", false)) {
            Log.w(TAG, "disable: no such device near");
            return ERROR_NO_DEVICE;
        }
        EmcomManagerEx.getInstance().unRegisterDeviceStateManagerCb(device.getDeviceId(), CONNECT_TYPE);
        IntConsumer route = mRoutes.remove(device.getDeviceId());
        if (route != null) {
            AudioManagerEx.removeExtendMediaListener(route);
            mHandler.removeCallbacksAndMessages(route);
        }
        reportState(device.getDeviceId(), 0);
        return 0;
    }

    private void followRoute(HiPlayDevice device, EnumSet<Capability> capabilities) {
        IntConsumer route = new IntConsumer() {
            private boolean mIsChosen = true;

            @Override
            public synchronized void accept(int config) {
                if (mIsChosen && config == FORCE_PHONE_SPEAKER) {
                    mIsChosen = false;
                    String timeout = mConfig.get(KEY_NO_CHOOSE_TIMEOUT);
                    if (timeout != null) {
                        mHandler.postDelayed(() -> disableVirtualDevice(device, capabilities), this,
                                Long.parseLong(timeout));
                    }
                    reportState(device.getDeviceId(), 6);
                } else if (!mIsChosen && config == FORCE_CAST_DEVICE) {
                    mIsChosen = true;
                    mHandler.removeCallbacksAndMessages(this);
                    reportState(device.getDeviceId(), 2);
                }
            }
        };
        IntConsumer before = mRoutes.put(device.getDeviceId(), route);
        if (before != null) {
            AudioManagerEx.removeExtendMediaListener(before);
            mHandler.removeCallbacksAndMessages(before);
        }
        AudioManagerEx.addExtendMediaListener(route);
    }

    private static void reportState(String deviceId, int processState) {
        try {
            JSONObject state = new JSONObject().put("deviceId", deviceId).put("processState", processState)
                    .put("eventTime", System.currentTimeMillis());
            EmcomManagerEx.getInstance().notifyDeviceConnectState(deviceId, CONNECT_TYPE, state.toString());
        } catch (JSONException e) {
            Log.w(TAG, "state json failed");
        }
    }

    /**
     * Releases the adapter; its listener is dropped.
     */
    public synchronized void releaseInstance() {
        mListener = null;
    }
}
