/*
 * Reports events from the settings screens. clickLocalDevice and playVideo send empty payloads.
 * toSwitches maps a package name to a switch type code through SWITCH_MAP and sends the code with
 * the package. toThirdApps sends a device type and a package. All go through BaseUtil.reporter
 * with the FROM_SUPER_DEVICE source.
 */
package com.huawei.controlcenter.reporter;

import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings reporter utils class.
 */

public final class SettingsReporterUtil {

    private static final String TAG = "SettingsReporterUtil";
    /**
     * Switch type codes sent under the "to" key; OTHERS_SWITCH_TYPE, 8, covers any package not in
     * SWITCH_MAP.
     */
    private static final int SUPER_DEVICE_RECOMMEND_SWITCH_TYPE = 1;
    private static final int MULTI_DEVICE_GALLERY_SWITCH_TYPE = 2;
    private static final int MULTI_DEVICE_TASK_CENTER_SWITCH_TYPE = 3;
    private static final int MULTI_DEVICE_COMMUNICATION_SHARE_SWITCH_TYPE = 4;
    private static final int SHARED_CLIPBOARD_SWITCH_TYPE = 5;
    private static final int MULTI_DEVICE_FILE_SWITCH_TYPE = 6;
    private static final int FILE_CENTER_SWITCH_TYPE = 7;
    private static final int OTHERS_SWITCH_TYPE = 8;

    /**
     * Filled once in the static initializer and only read afterwards. Several packages can share
     * one type: two map to 2 and two map to 5.
     */
    private static final Map<String, Integer> SWITCH_MAP = new HashMap<>();

    static {
        // super device recommend
        SWITCH_MAP.put("com.huawei.controlcenter", SUPER_DEVICE_RECOMMEND_SWITCH_TYPE);
        // multi-device gallery
        SWITCH_MAP.put("com.android.gallery3d", MULTI_DEVICE_GALLERY_SWITCH_TYPE);
        SWITCH_MAP.put("com.huawei.photos", MULTI_DEVICE_GALLERY_SWITCH_TYPE);
        // multi-device task center
        SWITCH_MAP.put("com.huawei.android.launcher", MULTI_DEVICE_TASK_CENTER_SWITCH_TYPE);
        // multi-device communication share
        SWITCH_MAP.put("com.android.phone", MULTI_DEVICE_COMMUNICATION_SHARE_SWITCH_TYPE);
        // shared clipboard
        SWITCH_MAP.put("com.huawei.distributedpasteboard", SHARED_CLIPBOARD_SWITCH_TYPE);
        SWITCH_MAP.put("com.huawei.systemserver", SHARED_CLIPBOARD_SWITCH_TYPE);
        // multi-device file
        SWITCH_MAP.put("com.huawei.filemanager", MULTI_DEVICE_FILE_SWITCH_TYPE);
        // The file center has its own type, 7, apart from the multi-device file type, 6.
        SWITCH_MAP.put("com.huawei.ohos.filecenter", FILE_CENTER_SWITCH_TYPE);
    }

    private SettingsReporterUtil() {

    }

    public static void clickLocalDevice() {
        // A new empty JSONObject is sent, so the event id alone identifies the click.
        BaseUtil.reporter(EventId.CLICK_LOCAL_DEVICE, new JSONObject());
    }

    public static void playVideo() {
        BaseUtil.reporter(EventId.PLAY_VIDEO, new JSONObject());
    }

    public static void toSwitches(String pkg) {
        // HashMap.get accepts a null key, so it is this check that stops a null pkg. Nothing is
        // reported for it.
        if (pkg == null) {
            HwLog.error(TAG, "pkg is null");
            return;
        }

        Integer toSwitch = SWITCH_MAP.get(pkg);
        // For example, "com.android.phone" gives 4, while a package absent from the map gives null
        // here and is sent as 8.
        if (toSwitch == null) {
            toSwitch = OTHERS_SWITCH_TYPE;
        }

        JSONObject json = new JSONObject();
        try {
            json.put(Constants.KEY_TO, toSwitch);
            json.put(Constants.KEY_PKG, pkg);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reporter");
            return;
        }

        BaseUtil.reporter(EventId.TO_SWITCHES, json);
    }

    public static void toThirdApps(String devType, String pkg) {
        JSONObject json = new JSONObject();
        try {
            // Unlike pkg, devType is not defaulted. org.json removes a key put with a null value,
            // so a null devType leaves "dTyp" out of the payload.
            json.put(Constants.KEY_DEV_TYPE, devType);
            json.put(Constants.KEY_PKG, pkg == null ? "" : pkg);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reporter");
            return;
        }

        BaseUtil.reporter(EventId.TO_THIRD_APPS, json);
    }
}
