/*
 * Process-wide singleton that keeps per-service-type remote view info and local and peer state
 * objects in plain HashMaps, with no synchronization. It forwards remote-view update, removal and
 * package callbacks to the one listener and one callback last set, and sends broadcasts restricted
 * to holders of a system permission for the dialog and multi-business service actions.
 */
package com.huawei.controlcenter.continuity.utils;

import android.content.Context;
import android.content.Intent;

import com.huawei.controlcenter.continuity.IMultiRemoteViewsCallBack;
import com.huawei.controlcenter.continuity.IMultiRemoteViewsUpdateListener;
import com.huawei.controlcenter.model.MultiBusinessRemoteViewInfo;
import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;

public class MultiBusinessUtils {
    public static final String CLOSE_HEADSET_DIALOG_ACTION =
            "com.huawei.controlcenter.action.CLOSE_HEADSET_DIALOG_ACTION";

    public static final String CLOSE_PRINTER_DIALOG_ACTION =
            "com.huawei.controlcenter.action.CLOSE_PRINTER_DIALOG_ACTION";

    public static final String OPEN_HEADSET_DIALOG_ACTION =
            "com.huawei.controlcenter.action.OPEN_HEADSET_DIALOG_ACTION";

    public static final String OPEN_PRINTER_DIALOG_ACTION =
            "com.huawei.controlcenter.action.OPEN_PRINTER_DIALOG_ACTION";

    public static final String BIND_MULTI_BUSINESS_SERVICE_ACTION =
            "com.huawei.controlcenter.action.BIND_MULTI_BUSINESS_SERVICE_ACTION";

    public static final String UNBIND_MULTI_BUSINESS_SERVICE_ACTION =
            "com.huawei.controlcenter.action.UNBIND_MULTI_BUSINESS_SERVICE_ACTION";

    /**
     * Created eagerly when the class loads; getInstance hands back this single object.
     */
    private static final MultiBusinessUtils INSTANCE = new MultiBusinessUtils();

    /**
     * Only receivers holding this permission get broadcasts from sendMultiBusinessReceiver.
     */
    private static final String REMOTEVIEW_PERMISSION = "com.huawei.controlcenter.permission.HW_SYSTEM";

    private static final String TAG = "MultiBusinessUtils";

    private final HashMap<String, MultiBusinessRemoteViewInfo> remoteViewMap = new HashMap<>();
    private final HashMap<String, Object> localViewMap = new HashMap<>();
    private final HashMap<String, Object> peerDeviceMap = new HashMap<>();
    private IMultiRemoteViewsCallBack mRemoteViewsCallBack;
    private IMultiRemoteViewsUpdateListener mUpdateListener;
    /**
     * Stays null until setSwitchAbilityState is called.
     */
    private String switchAbilityState;

    private MultiBusinessUtils() {
    }

    public static MultiBusinessUtils getInstance() {
        return INSTANCE;
    }

    public void clearAllRemoteView() {
        remoteViewMap.clear();
    }

    public void clearLocalDeviceMag() {
        localViewMap.clear();
    }

    public void clearPeerDeviceMap() {
        peerDeviceMap.clear();
    }

    public Object getLocalDeviceState(String serviceType) {
        Object state = localViewMap.get(serviceType);
        // A missing key or a stored null both yield an Integer -1, so callers cannot tell those
        // apart from a stored -1.
        return state == null ? -1 : state;
    }

    public Object getPeerDeviceMap(String serviceType) {
        Object state = peerDeviceMap.get(serviceType);
        // Same -1 fallback as getLocalDeviceState, applied to the peer map.
        return state == null ? -1 : state;
    }

    public MultiBusinessRemoteViewInfo getRemoteView(String serviceType) {
        // Returns null when no view info is stored for the service type.
        return remoteViewMap.get(serviceType);
    }

    public String getSwitchAbilityState() {
        return switchAbilityState;
    }

    public void putLocalDeviceMag(String serviceType, Object info) {
        localViewMap.put(serviceType, info);
    }

    public void putPeerDeviceMap(String serviceType, Object info) {
        peerDeviceMap.put(serviceType, info);
    }

    public void putRemoteView(String serviceType, MultiBusinessRemoteViewInfo remoteViewInfo) {
        this.remoteViewMap.put(serviceType, remoteViewInfo);
    }

    public void remoteViewCallBack(String packageName) {
        // Does nothing until a callback is set; the same holds for the update listener in the
        // methods that use it.
        if (mRemoteViewsCallBack != null) {
            mRemoteViewsCallBack.remoteViewsCallBack(packageName);
        }
    }

    public void removeCurrentRemoteView(String serviceType) {
        if (mUpdateListener != null) {
            mUpdateListener.removeCurrentRemoteView(serviceType);
        }
    }

    /**
     * executeCallBack
     *
     * @param context context
     * @param receiver receiver action to broadcast
     */
    public void sendMultiBusinessReceiver(Context context, String receiver) {
        HwLog.info(TAG, "executeCallBack receiver action = " + receiver);
        Intent callback = new Intent(receiver);
        // The context must be non-null; the intent carries only the action, with no extras.
        context.sendBroadcast(callback, REMOTEVIEW_PERMISSION);
    }

    public void setMultiRemoteViewsCallBack(IMultiRemoteViewsCallBack callBack) {
        // Replaces any earlier callback, since only one is kept; passing null turns callbacks off.
        this.mRemoteViewsCallBack = callBack;
    }

    public void setMultiRemoteViewsUpdateListener(IMultiRemoteViewsUpdateListener updateListener) {
        this.mUpdateListener = updateListener;
    }

    public void setSwitchAbilityState(String state) {
        this.switchAbilityState = state;
    }

    public void updateRemoteView(String packageName) {
        if (mUpdateListener != null) {
            mUpdateListener.updateRemoteViews(packageName);
        }
    }
}
