/*
 * Asks two content providers, through ContentResolver.call, to show or hide a panel, open a
 * bind-device view or dismiss a sub panel, and also decides whether a device may be deleted. A
 * show, hide or bind call counts as done only when the provider returns a bundle whose
 * isMethodCalled flag is true. Any exception from these calls is logged and turned into false. The
 * InThread variants hand the same calls to the shared ThreadPoolManager, so they run off the
 * caller's thread and only log a failure.
 */
package com.huawei.controlcenter.base.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.Arrays;
import java.util.List;

public final class SuperTerminalPanelUtil {
    private static final String TAG = SuperTerminalPanelUtil.class.getSimpleName();

    /**
     * Provider that receives the show, hide and bind-device calls.
     */
    private static final Uri CONTROL_CENTER_URI = Uri.parse("content://com.huawei.controlcenter.ControlProvider");

    /**
     * Provider that receives only the dismiss-sub-panel call.
     */
    private static final Uri SYSTEM_UI_URI = Uri.parse("content://com.android.systemui.remote");

    private static final String KEY_SCENE = "scene";

    private static final String PROVIDER_METHOD_SHOW = "showGalaxy";

    private static final String PROVIDER_METHOD_HIDE = "hideGalaxy";

    private static final String METHOD_SHOW_BIND_DEVICE = "showBindDevice";

    /**
     * Flag that the provider sets in its reply to confirm it handled the call; a missing flag
     * reads as false.
     */
    private static final String KEY_IS_METHOD_CALLED = "isMethodCalled";

    /**
     * Scene that openPanelInThread always passes to openPanel.
     */
    private static final String VALUE_SCENE = "galaxy";

    private static final String PROVIDER_METHOD_DISMISS_SUB = "dismissSubPanel";

    /**
     * Device type codes that may be deleted, matched by exact, case-sensitive string equality.
     */
    private static final List<String> DEVICE_TYPE_CAN_DELETE =
        Arrays.asList("00B", "00C", "011", "09C", "00E", "A0F", "A02");

    private SuperTerminalPanelUtil() {
    }

    /**
     * Example: a device of type "00C" that isSameHwAccount reports as false can be deleted; the
     * same device reported as true cannot. A null type matches no entry.
     */
    public static boolean canDeleteDevice(Device device) {
        if (device == null) {
            return false;
        }
        if (device.isSameHwAccount()) {
            return false;
        }
        return DEVICE_TYPE_CAN_DELETE.contains(device.getDeviceType());
    }

    private static void dismissSubPanel(Context context) {
        if (context == null) {
            HwLog.error(TAG, "dismiss control center sub panel error, context is null.");
            return;
        }
        try {
            Bundle extras = new Bundle();
            // The reply is ignored, and any exception, for example when the provider is absent, is
            // only logged.
            context.getContentResolver().call(SYSTEM_UI_URI, PROVIDER_METHOD_DISMISS_SUB, null, extras);
        } catch (Exception ex) {
            HwLog.error(TAG, "dismiss control center sub panel error.");
        }
    }

    public static void dismissSubPanelInThread(Context context) {
        // The context is captured by the lambda and is checked for null only when the pool runs
        // the task.
        ThreadPoolManager.getInstance().executeRunnable(() -> dismissSubPanel(context));
    }

    private static boolean hidePanel(Context context) {
        if (context == null) {
            HwLog.error(TAG, "hide galaxy view error,context is null.");
            return false;
        }
        try {
            Bundle extras = new Bundle();
            Bundle bundle = context.getContentResolver().call(CONTROL_CENTER_URI, PROVIDER_METHOD_HIDE, null, extras);
            // A null reply or a false or missing flag counts as failure, and the log shows whether
            // the reply was null.
            if (bundle == null || !bundle.getBoolean(KEY_IS_METHOD_CALLED, false)) {
                HwLog.error(TAG, "hide galaxy view error. resBundle is null?", bundle == null);
                return false;
            }
        } catch (Exception ex) {
            HwLog.error(TAG, "hide galaxy view error. ");
            return false;
        }
        return true;
    }

    public static void hidePanelInThread(Context context) {
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            if (!hidePanel(context)) {
                HwLog.error(TAG, "hide galaxy view error");
            }
        });
    }

    /**
     * Unlike openPanel, this call sends an empty bundle with no scene, and only the context is
     * checked.
     */
    public static boolean openBindDevice(Context context) {
        if (context == null) {
            HwLog.error(TAG, "show bind device view error,context or scene is null.");
            return false;
        }
        try {
            HwLog.info(TAG, "show bind device view begin.");
            Bundle extras = new Bundle();
            Bundle bundle = context.getContentResolver().call(CONTROL_CENTER_URI, METHOD_SHOW_BIND_DEVICE, null, extras);
            if (bundle == null || !bundle.getBoolean(KEY_IS_METHOD_CALLED, false)) {
                HwLog.error(TAG, "show bind device view error. resBundle is null?", bundle == null);
                return false;
            }
        } catch (Exception ex) {
            HwLog.error(TAG, "show bind device view error.");
            return false;
        }
        return true;
    }

    public static boolean openPanel(Context context, String scene) {
        if (context == null || TextUtils.isEmpty(scene)) {
            HwLog.error(TAG, "show galaxy view error,context or scene is null.");
            return false;
        }
        try {
            HwLog.info(TAG, "show galaxy view begin.");
            Bundle extras = new Bundle();
            // A null or empty scene is rejected above, before any provider call.
            extras.putString(KEY_SCENE, scene);
            Bundle bundle = context.getContentResolver().call(CONTROL_CENTER_URI, PROVIDER_METHOD_SHOW, null, extras);
            if (bundle == null || !bundle.getBoolean(KEY_IS_METHOD_CALLED, false)) {
                HwLog.error(TAG, "show galaxy view error. resBundle is null?", bundle == null);
                return false;
            }
        } catch (Exception ex) {
            HwLog.error(TAG, "show galaxy view error.");
            return false;
        }
        return true;
    }

    /**
     * The boolean result is lost except in the error log.
     */
    public static void openPanelInThread(Context context) {
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            if (!openPanel(context, VALUE_SCENE)) {
                HwLog.error(TAG, "show galaxy view error");
            }
        });
    }
}
