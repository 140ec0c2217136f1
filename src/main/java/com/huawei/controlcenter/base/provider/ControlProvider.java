/*
 * Exposes a small command interface to other apps through ContentProvider.call. A method name is
 * first mapped to an action number, then dispatched to a handler. The handlers show or hide the
 * device bubble popup or the galaxy view, open the authorize device list, or cancel a recommend
 * notification. Every handler returns a Bundle whose isMethodCalled flag tells the caller whether
 * the request was accepted. The popup paths share the main-thread Handler created in onCreate, so
 * UI work requested from the calling thread runs on the main looper. The table-style query,
 * insert, update and delete operations are all rejected.
 */
package com.huawei.controlcenter.base.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import app.result.ResultUtil;

import com.huawei.controlcenter.authorize.presenter.AuthorizeDialogManager;
import com.huawei.controlcenter.base.utils.ControlCenterUtil;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.recommend.utils.RecommendNotificationUtil;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;
import java.util.stream.Collectors;

public class ControlProvider extends ContentProvider {
    private static final String TAG = "ControlProvider";

    /**
     * Result key set in every returned Bundle. It is false when extras are missing or invalid, or
     * the method is unknown; otherwise it is true or mirrors what the handler reports.
     */
    private static final String KEY_IS_METHOD_CALLED = "isMethodCalled";

    private static final String KEY_SCENE = "scene";

    private static final String KEY_JSON_DEVICES = "jsonDevices";

    private static final String METHOD_SHOW_POPUP = "showPopup";

    private static final String METHOD_MESSAGE_NOTIFY = "messageNotify";

    private static final String METHOD_HIDE_GALAXY = "hideGalaxy";

    private static final String METHOD_SHOW_GALAXY = "showGalaxy";

    private static final String METHOD_HIDE_POPUP = "hidePopup";

    private static final String METHOD_SHOW_BIND_DEVICE = "showBindDevice";

    /**
     * Action code for unrecognized method names; call sends it to its default branch, which
     * answers false.
     */
    private static final int ACTION_NOT_SUPPORT = -1;

    /**
     * Bound to the main looper in onCreate, which must run before any popup request can post to
     * it.
     */
    private Handler mHandler;

    /**
     * Method-reference target for the stream filter in formatDecisionDevices; it only delegates to
     * isSupport.
     */
    private boolean isDeviceSupported(Device device) {
        return isSupport(device);
    }

    private Bundle callHideGalaxy() {
        Bundle result = new Bundle();
        // The exit result is not checked, so this request always reports true.
        SuperTerminalViewManager.getInstance().startExitWithoutAnimation();
        result.putBoolean(KEY_IS_METHOD_CALLED, true);
        return result;
    }

    private Bundle callHidePopup() {
        Bundle result = new Bundle();
        hidePopup();
        result.putBoolean(KEY_IS_METHOD_CALLED, true);
        return result;
    }

    private Bundle callMessageNotify(Bundle extras) {
        Bundle result = new Bundle();
        if (extras == null) {
            HwLog.warn(TAG, "method messageNotify extras is null");
            result.putBoolean(KEY_IS_METHOD_CALLED, false);
            return result;
        }
        // A missing key yields the empty default, so absent and empty messages both fail the check
        // below.
        String message = extras.getString("message", "");
        if (TextUtils.isEmpty(message)) {
            HwLog.warn(TAG, "method messageNotify extras.message is empty");
            result.putBoolean(KEY_IS_METHOD_CALLED, false);
            return result;
        }
        RecommendNotificationUtil.cancelRecommend(message);
        result.putBoolean(KEY_IS_METHOD_CALLED, true);
        return result;
    }

    private Bundle callShowDevicePopup() {
        Bundle result = new Bundle();
        AuthorizeDialogManager.showAuthorizeDeviceList(true);
        result.putBoolean(KEY_IS_METHOD_CALLED, true);
        return result;
    }

    private Bundle callShowGalaxy(Bundle extras) {
        Bundle result = new Bundle();
        if (extras == null) {
            HwLog.warn(TAG, "method showPopup extras is null");
            result.putBoolean(KEY_IS_METHOD_CALLED, false);
            return result;
        }
        // Reading extras can unparcel the Bundle, which throws BadParcelableException when the
        // sent data cannot be read. That case is answered with false instead of escaping call.
        try {
            String scene = extras.getString(KEY_SCENE);
            // The flag mirrors whether the view manager reports that it showed the view for this
            // scene; a null scene is passed on unchanged.
            result.putBoolean(KEY_IS_METHOD_CALLED, SuperTerminalViewManager.getInstance().show(scene));
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "show galaxy get extra failed");
            result.putBoolean(KEY_IS_METHOD_CALLED, false);
        }
        return result;
    }

    private Bundle callShowPopup(Bundle extras) {
        Bundle result = new Bundle();
        if (extras == null) {
            HwLog.warn(TAG, "method showPopup extras is null");
            result.putBoolean(KEY_IS_METHOD_CALLED, false);
            return result;
        }
        // The same unparcel guard as in callShowGalaxy; any of the four reads can trigger it.
        try {
            String scene = extras.getString(KEY_SCENE);
            String jsonDevices = extras.getString(KEY_JSON_DEVICES);
            // Token and package name are forwarded to ControlCenterUtil.isShowBubble, while only
            // the token's hash code reaches the bubble itself.
            IBinder token = extras.getBinder("token");
            String packageName = extras.getString("packageName");
            HwLog.info(TAG, "show popup, scene:", scene, "IBinder token:", token, ",jsonDevices:");
            result.putBoolean(KEY_IS_METHOD_CALLED, showPopup(scene, jsonDevices, token, packageName));
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "show popup get extra failed");
            result.putBoolean(KEY_IS_METHOD_CALLED, false);
        }
        return result;
    }

    /**
     * Scene CATEGORY_FA keeps the parsed list untouched, and any other scene drops devices that
     * fail isSupport. Example: for three devices where one has no group types, a non-FA scene
     * returns two.
     */
    private List<Device> formatDecisionDevices(List<Device> devices, String scene) {
        if ("CATEGORY_FA".equals(scene)) {
            return devices;
        }
        return devices.stream().filter(this::isDeviceSupported).collect(Collectors.toList());
    }

    private void hidePopup() {
        HwLog.debug(TAG, "hidePopup");
        // Dismissal is posted, so it runs on the main thread after call has already returned true.
        mHandler.post(ControlCenterUtil::dismissFloatWindowView);
    }

    /**
     * Checks in order: the device must be non-null and not of the excluded type; type 00A passes
     * at once; any other type needs both group types and target scenes non-empty.
     */
    private boolean isSupport(Device device) {
        // Car devices are never shown
        if (device != null && !"083".equals(device.getDeviceType())) {
            // This type is accepted even when its group types or target scenes are empty.
            if ("00A".equals(device.getDeviceType())) {
                return true;
            }
            if (CollectionUtil.isEmpty(device.getGroupTypes())) {
                HwLog.warn(TAG, "decision adapter filter. GroupType is empty.", device);
                return false;
            }
            if (CollectionUtil.isEmpty(device.getTargetScenes())) {
                HwLog.warn(TAG, "decision adapter filter. device targetScenes empty.", device);
                return false;
            }
            return true;
        }
        HwLog.warn(TAG, "isSupport. device is null or is car.");
        return false;
    }

    /**
     * Returns true only after scene, the filtered device list and isShowBubble all pass. The
     * bubble is shown later on the main thread, so true means scheduled, not yet displayed.
     */
    private boolean showPopup(String scene, String jsonDevices, IBinder token, String packageName) {
        if (TextUtils.isEmpty(scene)) {
            HwLog.warn(TAG, "showPopup scene is empty");
            return false;
        }

        // Filtering happens before the emptiness check, so a list whose devices are all rejected
        // ends here just like an empty one.
        List<Device> devices = formatDecisionDevices(ResultUtil.parseDeviceList(jsonDevices), scene);
        if (devices.isEmpty()) {
            HwLog.warn(TAG, "showPopup devices list is empty");
            return false;
        }
        HwLog.debug(TAG, "showPopup scene ", scene, " devices size ", devices.size());

        if (!ControlCenterUtil.isShowBubble(devices, scene, token, packageName)) {
            HwLog.warn(TAG, "showPopup, isCanShowBubble: false");
            return false;
        }

        // The lambda captures the filtered list; a null token is sent as hash code 0.
        mHandler.post(() -> ControlCenterUtil.showFloatBubble(devices, scene,
            token == null ? 0 : token.hashCode(), packageName));

        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every uri, since no data is served through the table interface.
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        HwLog.info(TAG, "called, method:", method);
        int action;
        // Two-step dispatch: names become action codes 0 to 5, then the codes select the handler.
        // Adding a method needs a constant, a case here and a case in the second switch.
        switch (method) {
            case METHOD_SHOW_POPUP:
                action = 0;
                break;
            case METHOD_MESSAGE_NOTIFY:
                action = 1;
                break;
            case METHOD_HIDE_GALAXY:
                action = 2;
                break;
            case METHOD_SHOW_GALAXY:
                action = 3;
                break;
            case METHOD_HIDE_POPUP:
                action = 4;
                break;
            case METHOD_SHOW_BIND_DEVICE:
                action = 5;
                break;
            default:
                action = ACTION_NOT_SUPPORT;
                break;
        }

        switch (action) {
            case 0:
                return callShowPopup(extras);
            case 1:
                return callMessageNotify(extras);
            case 2:
                return callHideGalaxy();
            case 3:
                return callShowGalaxy(extras);
            case 4:
                return callHidePopup();
            case 5:
                return callShowDevicePopup();
            default:
                HwLog.warn(TAG, "call with unsupported method " + method);
                Bundle result = new Bundle();
                result.putBoolean(KEY_IS_METHOD_CALLED, false);
                return result;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        HwLog.error(TAG, "delete not supported");
        // Returns -1 rows to signal that deletion is not supported.
        return -1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        HwLog.error(TAG, "insert not supported");
        return null;
    }

    @Override
    public boolean onCreate() {
        // Created once per provider instance on the main looper, so popup work posted from call
        // runs on the main thread whichever thread call arrived on.
        mHandler = new Handler(Looper.getMainLooper());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        HwLog.error(TAG, "query not supported");
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        HwLog.error(TAG, "update not supported");
        return -1;
    }
}
