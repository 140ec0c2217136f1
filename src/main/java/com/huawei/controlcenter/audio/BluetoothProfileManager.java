/*
 * Holds the Bluetooth A2DP and headset profile proxies for the app and answers queries about
 * connected, active and virtually connected devices through them. initBtProfileProxy closes any
 * held proxies and, if the adapter is on, requests both again; the proxies arrive later through
 * ProfileServiceListener. If the adapter is off, it registers a receiver that calls
 * initBtProfileProxy again once the adapter reports STATE_ON. When a proxy connects, the receiver
 * is unregistered and a current-device refresh is queued on a thread pool. When a proxy
 * disconnects, it is closed and cleared, and the receiver is registered again if the adapter is
 * off.
 */
package com.huawei.controlcenter.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Single instance, reached only through getInstance.
 */
public class BluetoothProfileManager {
    private static final String TAG = "BtProfManager";
    /**
     * Method name looked up by reflection on both BluetoothA2dp and BluetoothHeadset, so one
     * constant serves either profile.
     */
    private static final String GET_ACTIVE_DEVICE = "getActiveDevice";
    // connection state queried by getVirtualConnectedDevice
    private static final int VIRTUAL_CONNECTED = 1000;
    /**
     * Only the listener callbacks take this lock; the public methods read the proxy fields without
     * it and copy each into a local first, so the null check and the later use see the same
     * object.
     */
    private final Object mLock = new Object();
    private BluetoothA2dp mA2dpProfile;
    private BluetoothHeadset mHeadsetProfile;
    /**
     * getDefaultAdapter returns null when the device has no Bluetooth; initBtProfileProxy fetches
     * it again in that case.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set only after registerReceiver succeeds and cleared only after unregisterReceiver succeeds,
     * so each is done at most once per cycle.
     */
    private boolean mIsBtRegistered = false;
    /**
     * One listener serves both proxy requests and tells them apart by the profile argument.
     */
    private BluetoothProfile.ServiceListener mServiceListener = new ProfileServiceListener();
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                HwLog.error(TAG, "onReceive, intent is null or intent.getAction not matched");
                return;
            }
            // Defaults to STATE_OFF, so an intent without the extra is treated as off and changes
            // nothing.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            HwLog.info(TAG, "get bluetooth state " + state);
            // Intermediate states such as turning on are ignored; the receiver stays registered
            // until a proxy connects.
            if (state == BluetoothAdapter.STATE_ON) {
                initBtProfileProxy();
            }
        }
    };

    private BluetoothProfileManager() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothProfileManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Used whenever the adapter is off, from initBtProfileProxy and from onServiceDisconnected.
     */
    private void registerBtReceiver() {
        if (mIsBtRegistered) {
            HwLog.info(TAG, "registerBtReceiver, registered before");
            return;
        }
        HwLog.info(TAG, "registerBtReceiver started");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        try {
            // If this throws, the flag stays false, so a later call tries to register again.
            AppContextUtil.getHiPlayContext().registerReceiver(mBroadcastReceiver, intentFilter);
            mIsBtRegistered = true;
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "registerBtReceiver find a IllegalArgumentException,", e.getMessage());
        } catch (SecurityException e) {
            HwLog.error(TAG, "registerBtReceiver find a SecurityException,", e.getMessage());
        }
        HwLog.info(TAG, "registerBtReceiver ended");
    }

    /**
     * Closes and clears whichever proxies are held and does nothing for a field that is already
     * null.
     */
    public void closeProfileProxy() {
        BluetoothHeadset headsetProfile = mHeadsetProfile;
        if (headsetProfile != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
            mHeadsetProfile = null;
        }
        BluetoothA2dp a2dpProfile = mA2dpProfile;
        if (a2dpProfile != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
            mA2dpProfile = null;
        }
    }

    /**
     * Only A2DP and HEADSET are accepted; for example, a HEADSET request while no headset proxy is
     * held returns empty without any reflection call.
     */
    public Optional<BluetoothDevice> getActiveDeviceByType(int profileType) {
        if (profileType != BluetoothProfile.A2DP && profileType != BluetoothProfile.HEADSET) {
            HwLog.error(TAG, "getActiveDeviceByType, profileType invalid, profileType:", profileType);
            return Optional.empty();
        }
        BluetoothA2dp a2dpProfile = mA2dpProfile;
        BluetoothHeadset headsetProfile = mHeadsetProfile;
        if (profileType == BluetoothProfile.A2DP && a2dpProfile == null) {
            HwLog.error(TAG, "getActiveDeviceByType, mA2dpProfile is null");
            return Optional.empty();
        }
        if (profileType == BluetoothProfile.HEADSET && headsetProfile == null) {
            HwLog.error(TAG, "getActiveDeviceByType, mHeadsetProfile is null");
            return Optional.empty();
        }
        try {
            // getActiveDevice is invoked by reflection
            Object object = profileType == BluetoothProfile.A2DP
                ? BluetoothA2dp.class.getMethod(GET_ACTIVE_DEVICE).invoke(a2dpProfile)
                : BluetoothHeadset.class.getMethod(GET_ACTIVE_DEVICE).invoke(headsetProfile);
            // A null result, meaning the profile has no active device, fails the instanceof check
            // and yields empty.
            if (!(object instanceof BluetoothDevice)) {
                HwLog.info(TAG, "getActiveDevice, mA2dpProfile is null");
                return Optional.empty();
            }
            return Optional.of((BluetoothDevice) object);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException
            | IllegalArgumentException e) {
            HwLog.error(TAG, "getActiveDevice failed,", e.getMessage());
        }
        // Reached only after one of the reflection exceptions above was caught.
        HwLog.info(TAG, "getActiveDevice, mA2dpProfile is null");
        return Optional.empty();
    }

    /**
     * Returns the list the proxy gives; a null from the proxy is replaced by a new empty list.
     */
    public List<BluetoothDevice> getConnectedA2dpDevice() {
        BluetoothA2dp a2dpProfile = mA2dpProfile;
        if (a2dpProfile == null) {
            HwLog.warn(TAG, "getConnectedA2dpDevice#mA2dpProfile is null");
            return new ArrayList<>();
        }
        List<BluetoothDevice> connectedDevices = a2dpProfile.getConnectedDevices();
        if (connectedDevices == null) {
            HwLog.warn(TAG, "getConnectedA2dpDevice#connectedDevices is null");
            connectedDevices = new ArrayList<>();
        }
        return connectedDevices;
    }

    public List<BluetoothDevice> getVirtualConnectedDevice() {
        // One-element array, so only devices in exactly that state match.
        int[] connectionStates = {VIRTUAL_CONNECTED};
        BluetoothA2dp a2dpProfile = mA2dpProfile;
        if (a2dpProfile == null) {
            HwLog.warn(TAG, "getVirtualConnectedDevice#mA2dpProfile is null");
            return new ArrayList<>();
        }
        List<BluetoothDevice> virtualDeviceList = a2dpProfile.getDevicesMatchingConnectionStates(connectionStates);
        if (virtualDeviceList == null) {
            HwLog.warn(TAG, "getVirtualConnectedDevice#virtualDeviceList is null");
            virtualDeviceList = new ArrayList<>();
        }
        return virtualDeviceList;
    }

    /**
     * When the adapter is null, it is fetched again but no proxy is requested in this call; a
     * later call must do that.
     */
    public void initBtProfileProxy() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            HwLog.error(TAG, "bindBluetooth get adapter failed");
            return;
        }
        // Releases any held proxies before new ones are requested, so repeated calls replace them
        // rather than add more.
        closeProfileProxy();
        if (mBluetoothAdapter.isEnabled()) {
            Context context = AppContextUtil.getHiPlayContext();
            // The proxies are delivered asynchronously to mServiceListener, so both fields may
            // still be null right after this returns.
            mBluetoothAdapter.getProfileProxy(context, mServiceListener, BluetoothProfile.A2DP);
            mBluetoothAdapter.getProfileProxy(context, mServiceListener, BluetoothProfile.HEADSET);
        } else {
            registerBtReceiver();
        }
    }

    /**
     * Called after every proxy connection; once the receiver is already gone, later calls only log
     * and return.
     */
    public void unregisterBtReceiver() {
        if (!mIsBtRegistered) {
            HwLog.info(TAG, "unregisterBtReceiver, not registered before");
            return;
        }
        HwLog.info(TAG, "unregisterBtReceiver started");
        try {
            AppContextUtil.getHiPlayContext().unregisterReceiver(mBroadcastReceiver);
            mIsBtRegistered = false;
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "unregisterBtReceiver find a IllegalArgumentException,", e.getMessage());
        }
        HwLog.info(TAG, "unregisterBtReceiver ended");
    }

    /**
     * The JVM creates INSTANCE once, on first access, even if several threads call getInstance at
     * the same time.
     */
    private static class InstanceHolder {
        static final BluetoothProfileManager INSTANCE = new BluetoothProfileManager();
    }

    private class ProfileServiceListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile bluetoothProxy) {
            HwLog.info(TAG, "onServiceConnected profile:", profile);
            synchronized (mLock) {
                switch (profile) {
                    case BluetoothProfile.A2DP:
                        if (bluetoothProxy instanceof BluetoothA2dp) {
                            mA2dpProfile = (BluetoothA2dp) bluetoothProxy;
                        }
                        break;
                    case BluetoothProfile.HEADSET:
                        if (bluetoothProxy instanceof BluetoothHeadset) {
                            mHeadsetProfile = (BluetoothHeadset) bluetoothProxy;
                        }
                        break;
                    default:
                        HwLog.info(TAG, "ignore profile: ", profile);
                        break;
                }
                // Once any profile connects, adapter state changes are no longer listened for.
                unregisterBtReceiver();
                // The refresh runs on a pool thread rather than on the callback's thread.
                ThreadPoolManager.getInstance()
                    .executeRunnable(() -> AudioDevicesManager.getInstance().refreshCurrentDevice());
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            HwLog.info(TAG, "onServiceDisconnected profile: ", profile);
            synchronized (mLock) {
                if (mBluetoothAdapter == null) {
                    HwLog.info(TAG, "onServiceDisconnected get adapter failed");
                    return;
                }
                switch (profile) {
                    case BluetoothProfile.A2DP:
                        if (mA2dpProfile != null) {
                            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mA2dpProfile);
                        }
                        mA2dpProfile = null;
                        break;
                    case BluetoothProfile.HEADSET:
                        if (mHeadsetProfile != null) {
                            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadsetProfile);
                        }
                        mHeadsetProfile = null;
                        break;
                    default:
                        HwLog.info(TAG, "ignore profile: ", profile);
                        break;
                }
                // If the adapter is still on, nothing here requests the lost proxy again; if it is
                // off, STATE_ON later rebuilds both proxies through the receiver.
                if (!mBluetoothAdapter.isEnabled()) {
                    registerBtReceiver();
                }
            }
        }
    }
}
