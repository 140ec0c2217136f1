/*
 * Keeps a list of the wearable devices that are currently connected, read from WearDataStore as a
 * JSON array of device entries, and passes it to a DistributedDeviceStateListener whenever the
 * shown set changes. initialize stores the context, runs a first query and registers a Bluetooth
 * receiver. ACL connect and disconnect broadcasts trigger new queries, and a Bluetooth-off
 * broadcast clears the list. Query results and broadcasts are both posted to one Handler on
 * ContinuityManager's looper, so parsing, filtering and retry scheduling run on that thread. When
 * no device has reached the connected state, a delayed message repeats the query up to a capped
 * count.
 */
package com.huawei.controlcenter.continuity.distribute;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import base.api.wear.data.store.WearDataStore;

import com.huawei.controlcenter.continuity.ContinuityManager;
import com.huawei.controlcenter.continuity.ability.ContinuityAbility;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.controlcenter.util.SuperDeviceStateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts only as a device source: startContinuity and stopContinuity just log and return false.
 */
public class WearableDeviceAbility implements ContinuityAbility {
    public static final String TAG = "WearableDeviceAbility";

    // product type ranges [min, max] that are not treated as wearable devices
    private static final int[][] WEARABLE_DEVICE_TYPE_EXCLUDE_LIST = {
        {1, 12},
        {22, 33},
        {36, 43},
        {46, 54},
        {56, 56},
        {62, 63},
        {67, 70},
        {74, 74}
    };

    /**
     * isWearableDevice rejects product types at or above this value, and getSingleDeviceState uses
     * it as the default when mProductType is missing, so such entries are skipped.
     */
    private static final int MAX_WEARABLE_DEVICE_TYPE = 255;

    private static final String EMPTY_STRING = "";

    /**
     * handleMessage increments before comparing, so a chain that starts at 0 runs at most 4
     * delayed requeries: the fifth message raises the count to 5 and stops.
     */
    private static final int MAX_RETRY_TIME = 5;

    private static final int MSG_GET_DEVICE_LIST_EVENT = 0;

    /**
     * Minimum gap in milliseconds that queryDevices enforces between queries; broadcast-driven
     * calls to getDeviceList do not check it.
     */
    private static final long QUERY_FILTER_TIME = 1000;

    /**
     * Delay time to get device list again.
     */
    private static final long DELAY_TIME = 1600;

    /**
     * Receives the shown list while the mDeviceStateList lock is held.
     */
    private final DistributedDeviceStateListener mDeviceStateListener;

    /**
     * Actions added to the IntentFilter by registerBluetoothBroadcast;
     * handleBroadcastReceiveAction has a case for each one.
     */
    private final List<String> mBluetoothBroadcastAction = Arrays.asList(
        BluetoothDevice.ACTION_ACL_CONNECTED,
        BluetoothDevice.ACTION_ACL_DISCONNECTED,
        BluetoothAdapter.ACTION_STATE_CHANGED);

    /**
     * Last list sent to the listener, holding only CONTINUING devices; it also serves as the lock
     * for every read and write of itself.
     */
    private final List<DistributedDeviceState> mDeviceStateList = new ArrayList<>();

    /**
     * Runs retry messages and posted work on ContinuityManager's looper, so processing of results
     * and broadcasts happens on one thread in arrival order.
     */
    private final Handler mHandler = new Handler(ContinuityManager.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GET_DEVICE_LIST_EVENT) {
                HwLog.debug(TAG, "handle connected Message,", mRetryTime.get());
                // The count is shared across one retry chain and reset only by removeMessage, so a
                // new broadcast or query restarts the budget.
                if (mRetryTime.incrementAndGet() >= MAX_RETRY_TIME) {
                    HwLog.info(TAG, "retry time more max count");
                    return;
                }
                // Reuses the force flag saved by the retryGetDeviceList call that scheduled this
                // message, so the chain keeps its mode.
                getDeviceList(mIsForceRetry.get());
            }
        }
    };

    private final BroadcastReceiver mBluetoothBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || StringUtils.isEmpty(intent.getAction())) {
                HwLog.error(TAG, "BluetoothBroadcastReceiver input is invalid");
                return;
            }
            // Moves handling off the receiver callback onto the handler thread.
            mHandler.post(() -> dispatchReceivedIntent(intent));
        }

        // handle the action on the handler's looper
        private void dispatchReceivedIntent(Intent intent) {
            handleBroadcastReceiveAction(intent.getAction());
        }
    };

    /**
     * Number of retry messages handled in the current chain.
     */
    private final AtomicInteger mRetryTime = new AtomicInteger(0);

    /**
     * Force flag for the pending retry, read back in handleMessage.
     */
    private final AtomicBoolean mIsForceRetry = new AtomicBoolean(false);

    private Context mContext;

    private boolean mIsInitialized = false;

    /**
     * Guards against registering or unregistering the receiver twice.
     */
    private boolean mIsBroadcastRegistered = false;

    // record last time query device
    private long mQueryTime = 0L;

    public WearableDeviceAbility(DistributedDeviceStateListener deviceStateListener) {
        mDeviceStateListener = deviceStateListener;
    }

    /**
     * Handles one WearDataStore reply on the handler thread; a nonzero code or a non-String
     * payload clears the shown list instead of parsing.
     */
    private void processDeviceListResult(int code, Object object, boolean isForceRetry) {
        if (code != 0 || !(object instanceof String)) {
            HwLog.error(TAG, "WearDataStore getDeviceList null", code);
            clearDeviceAndNotify();
            return;
        }
        List<DistributedDeviceState> allDeviceStateList = transToDeviceStates((String)object);
        // Retry is decided on the full parsed list, because CONNECTING devices are removed by
        // getShowList and would otherwise be missed.
        retryGetDeviceList(isForceRetry, allDeviceStateList);
        List<DistributedDeviceState> showDeviceStateList = getShowList(allDeviceStateList);
        HwLog.info(TAG, "getDeviceList all", allDeviceStateList.size(),
            "show", showDeviceStateList.size());
        // The comparison ignores order: same size plus containsAll, which relies on
        // DistributedDeviceState equality.
        if (isDeviceStateListSame(showDeviceStateList)) {
            HwLog.debug(TAG, "the device list not changed");
            return;
        }
        synchronized (mDeviceStateList) {
            mDeviceStateList.clear();
            mDeviceStateList.addAll(showDeviceStateList);
            // The listener is given the field itself, not a copy.
            mDeviceStateListener.updateDeviceStates(mDeviceStateList, TAG);
        }
    }

    private void postDeviceListResult(boolean isForceRetry, int code, Object object) {
        // WearDataStore calls back on its own thread, so the result is handed to mHandler.
        mHandler.post(() -> processDeviceListResult(code, object, isForceRetry));
    }

    /**
     * Notifies only when the list was non-empty, so repeated failures do not send repeated empty
     * updates.
     */
    private void clearDeviceAndNotify() {
        synchronized (mDeviceStateList) {
            if (!mDeviceStateList.isEmpty()) {
                mDeviceStateList.clear();
                mDeviceStateListener.updateDeviceStates(mDeviceStateList, TAG);
            }
        }
    }

    /**
     * Only CONNECTED maps to CONTINUING, the one state getShowList keeps and the one that stops
     * retries.
     */
    private ContinuityState getContinuityState(ConnectState state) {
        switch (state) {
            case CONNECTING:
                return ContinuityState.CONNECTING;
            case CONNECTED:
                return ContinuityState.CONTINUING;
            case DISCONNECT:
                return ContinuityState.INTERRUPTED;
            case CONNECT_FAILED:
                return ContinuityState.CONNECT_FAILED;
            default:
                return ContinuityState.DEFAULT;
        }
    }

    private void getDeviceList(boolean isForceRetry) {
        if (mContext == null) {
            HwLog.error(TAG, "getDeviceList context is null");
            return;
        }
        // The timestamp is set for every query, including broadcast-driven ones, so a refresh
        // within a second after any query is ignored.
        mQueryTime = System.currentTimeMillis();
        WearDataStore.getDeviceList(mContext, (code, object) -> postDeviceListResult(isForceRetry, code, object));
    }

    /**
     * Keeps only CONTINUING devices; a null input gives an empty list.
     */
    private List<DistributedDeviceState> getShowList(List<DistributedDeviceState> deviceStateList) {
        if (deviceStateList == null) {
            return new ArrayList<>();
        }
        return deviceStateList.stream()
            .filter(item -> item.getState() == ContinuityState.CONTINUING)
            .collect(Collectors.toList());
    }

    /**
     * Parses one array element; empty text, a non-wearable product type or bad JSON yields an
     * empty Optional, so the element is dropped.
     */
    private Optional<DistributedDeviceState> getSingleDeviceState(String object) {
        if (StringUtils.isEmpty(object)) {
            return Optional.empty();
        }
        try {
            JSONObject json = new JSONObject(object);
            String uuid = json.optString("mUuid", EMPTY_STRING);
            String name = json.optString("mDeviceName", EMPTY_STRING);
            int connectState = json.optInt("mDeviceConnectState", 0);
            // A missing product type defaults to 255, which isWearableDevice rejects.
            int productType = json.optInt("mProductType", MAX_WEARABLE_DEVICE_TYPE);
            if (!isWearableDevice(productType)) {
                HwLog.info(TAG, StringUtils.mask(uuid), "state:", connectState, "type:",
                    productType, "skip");
                return Optional.empty();
            }
            ContinuityState mappedState = getContinuityState(ConnectState.fromValue(connectState));
            // The second constructor argument is always empty and the third is the fixed "06D".
            return Optional.of(new DistributedDeviceState(uuid, EMPTY_STRING,
                "06D", name, mappedState));
        } catch (JSONException e) {
            HwLog.error(TAG, "getDeviceStates catch JSONException", e.getMessage());
        }
        return Optional.empty();
    }

    /**
     * Runs on the handler thread; each matched action either cancels pending retries and queries
     * again, or clears the list.
     */
    private void handleBroadcastReceiveAction(String action) {
        HwLog.info(TAG, "BluetoothBroadcastReceiver action", action);
        switch (action) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                removeMessage();
                // A forced query keeps retrying even when no device reports CONNECTING, because
                // the link may be up before the data store shows the device.
                getDeviceList(true);
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                // A disconnect only triggers a query when something is shown, since an empty list
                // has nothing to remove.
                synchronized (mDeviceStateList) {
                    if (!mDeviceStateList.isEmpty()) {
                        removeMessage();
                        getDeviceList(false);
                    }
                }
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // Only an adapter turning off clears the list; turning on waits for an ACL
                // connect.
                if (!SuperDeviceStateUtil.isBtEnable()) {
                    clearDeviceAndNotify();
                }
                break;
            default:
                HwLog.debug(TAG, "the action ignore");
                break;
        }
    }

    private boolean isDeviceStateListSame(List<DistributedDeviceState> showDeviceStateList) {
        synchronized (mDeviceStateList) {
            return showDeviceStateList != null
                && showDeviceStateList.size() == mDeviceStateList.size()
                && mDeviceStateList.containsAll(showDeviceStateList);
        }
    }

    /**
     * Example: type 55 falls in no range and counts as wearable, type 56 matches {56, 56} and is
     * excluded, and 300 fails the upper bound first.
     */
    private boolean isWearableDevice(int productType) {
        if (productType >= MAX_WEARABLE_DEVICE_TYPE) {
            return false;
        }
        return Arrays.stream(WEARABLE_DEVICE_TYPE_EXCLUDE_LIST)
            .anyMatch(item -> productType <= item[1] && productType >= item[0]) ? false : true;
    }

    private void queryDevices(boolean isForceRetry) {
        // abs also suppresses a query when mQueryTime lies less than a second in the future, such
        // as after a clock change.
        if (Math.abs(System.currentTimeMillis() - mQueryTime) < QUERY_FILTER_TIME) {
            HwLog.info(TAG, "query is ignore");
            return;
        }
        // Cancels any pending retry and resets its count before starting a new query.
        removeMessage();
        getDeviceList(isForceRetry);
    }

    private void registerBluetoothBroadcast() {
        if (mContext == null) {
            HwLog.error(TAG, "registerBluetoothBroadcast context is null");
            return;
        }
        if (mIsBroadcastRegistered) {
            HwLog.debug(TAG, "the broadcast is already registered");
            return;
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            // Every action in mBluetoothBroadcastAction goes into one filter, so a single receiver
            // handles all three.
            mBluetoothBroadcastAction.forEach(intentFilter::addAction);
            mContext.registerReceiver(mBluetoothBroadcastReceiver, intentFilter);
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "registerReceiver error");
        }
        mIsBroadcastRegistered = true;
    }

    private void removeMessage() {
        mHandler.removeMessages(MSG_GET_DEVICE_LIST_EVENT);
        mRetryTime.set(0);
    }

    /**
     * Returns early once any device is CONTINUING. Without force, it retries only while some
     * device is CONNECTING. Otherwise it replaces any pending retry with one delayed by
     * DELAY_TIME, leaving the count unchanged so the chain stays capped.
     */
    private void retryGetDeviceList(boolean isForceRetry, List<DistributedDeviceState> deviceStates) {
        if (deviceStates.stream().anyMatch(item -> item.getState() == ContinuityState.CONTINUING)) {
            HwLog.info(TAG, "device is connected, not need retry");
            return;
        }
        if (!isForceRetry && !deviceStates.stream()
            .anyMatch(item -> item.getState() == ContinuityState.CONNECTING)) {
            return;
        }
        HwLog.debug(TAG, "send event message");
        mHandler.removeMessages(MSG_GET_DEVICE_LIST_EVENT);
        mIsForceRetry.set(isForceRetry);
        mHandler.sendEmptyMessageDelayed(MSG_GET_DEVICE_LIST_EVENT, DELAY_TIME);
    }

    /**
     * Turns the payload into device states; empty input or a malformed array gives an empty list,
     * which processDeviceListResult then treats as "nothing connected".
     */
    private List<DistributedDeviceState> transToDeviceStates(String inputInfo) {
        if (StringUtils.isEmpty(inputInfo)) {
            HwLog.error(TAG, "getDeviceStates inputInfo is empty");
            return new ArrayList<>();
        }
        List<DistributedDeviceState> deviceStates = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(inputInfo);
            for (int index = 0; index < json.length(); index++) {
                // Each element is read as text and parsed separately, so one bad entry drops only
                // that device.
                getSingleDeviceState(json.optString(index, EMPTY_STRING))
                    .ifPresent(deviceStates::add);
            }
            return deviceStates;
        } catch (JSONException e) {
            HwLog.error(TAG, "getDeviceStates catch JSONException", e.getMessage());
        }
        return new ArrayList<>();
    }

    private void unregisterBluetoothBroadcast() {
        if (mContext == null) {
            HwLog.error(TAG, "unregisterBluetoothBroadcast context is null");
            return;
        }
        if (!mIsBroadcastRegistered) {
            HwLog.debug(TAG, "the broadcast is not registered");
            return;
        }
        try {
            mContext.unregisterReceiver(mBluetoothBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "unregisterReceiver error");
        }
        mIsBroadcastRegistered = false;
    }

    @Override
    public void deInitialize(Context context) {
        HwLog.debug(TAG, "deinitialize");
        if (!isInitialized()) {
            return;
        }
        unregisterBluetoothBroadcast();
        removeMessage();
        mIsInitialized = false;
    }

    @Override
    public void initialize(Context context) {
        HwLog.debug(TAG, "initialize");
        if (isInitialized()) {
            return;
        }
        mContext = context;
        // Not forced, so with no device connecting there is a single query and no retry chain.
        queryDevices(false);
        registerBluetoothBroadcast();
        mIsInitialized = true;
    }

    @Override
    public boolean isInitialized() {
        return mIsInitialized;
    }

    @Override
    public void refreshDevices() {
        HwLog.info(TAG, "refreshDeviceList");
        queryDevices(false);
    }

    @Override
    public boolean startContinuity(Device device, String triggerMode) {
        HwLog.info(TAG, "startContinuity not support");
        return false;
    }

    @Override
    public boolean stopContinuity(Device device) {
        HwLog.info(TAG, "stopContinuity not support");
        return false;
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Numeric connect states as they appear in mDeviceConnectState.
     */
    private enum ConnectState {
        DEFAULT(0),
        CONNECTING(1),
        CONNECTED(2),
        DISCONNECT(3),
        CONNECT_FAILED(4);
        // default 0; connecting 1; connect 2; disconnect 3; connectfail 4

        private int value;

        ConnectState(int value) {
            this.value = value;
        }

        /**
         * Any unknown number maps to DEFAULT, which becomes ContinuityState.DEFAULT and is
         * filtered out of the shown list.
         */
        static ConnectState fromValue(int value) {
            for (ConnectState state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return DEFAULT;
        }
    }
}
