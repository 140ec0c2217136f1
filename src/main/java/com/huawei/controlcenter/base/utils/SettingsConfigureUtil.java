package com.huawei.controlcenter.base.utils;

import android.content.Context;
import android.provider.Settings;

import com.huawei.controlcenter.util.HwLog;

/**
 * This class offers tool methods for settings configuration.
 *
 */
public class SettingsConfigureUtil {
    private static final String TAG = SettingsConfigureUtil.class.getSimpleName();

    private static final String CTRL_CENTER_VISIBLE_STATUS = "ctrl_center_visible_status";

    private static final int VISIBLE_STATUS = 1;

    private static final int INVISIBLE_STATUS = 0;

    private static final String SUPER_TERMINAL_CLOSE_STATUS = "super_terminal_close_status";

    /**
     * Get whether the control center is visible.
     *
     * @param ctx context
     * @return whether the control center is visible
     */
    public static int getCtrlCenterVisibleStatus(Context ctx) {
        // A null context or an unset key both read as VISIBLE_STATUS (1).
        if (ctx == null) {
            HwLog.error(TAG, "getCtrlCenterVisibleStatus#context is null!");
            return VISIBLE_STATUS;
        }
        int visible = Settings.System.getInt(ctx.getContentResolver(), CTRL_CENTER_VISIBLE_STATUS, VISIBLE_STATUS);
        HwLog.debug(TAG, "getCtrlCenterVisibleStatus : ", visible);
        return visible;
    }

    /**
     * set control center visible status
     *
     * @param ctx context
     * @param visible whether the control center is visible
     */
    public static void setCtrlCenterVisibleStatus(Context ctx, boolean visible) {
        if (ctx == null) {
            HwLog.error(TAG, "putCtrlCenterVisibleStatus#context is null!");
            return;
        }
        // Writes to Settings.System need the WRITE_SETTINGS permission. The call stores 1 for
        // visible and 0 for hidden.
        Settings.System.putInt(ctx.getContentResolver(), CTRL_CENTER_VISIBLE_STATUS,
            visible ? VISIBLE_STATUS : INVISIBLE_STATUS);
    }

    /**
     * get super terminal is closed
     *
     * @param ctx context
     * @return super terminal close status
     */
    public static int getSuperTerminalCloseStatus(Context ctx) {
        // Reuses VISIBLE_STATUS (1) as the default, so an unset key or a null context returns 1.
        if (ctx == null) {
            HwLog.error(TAG, "getSuperTerminalCloseStatus#context is null!");
            return VISIBLE_STATUS;
        }
        int closeStatus = Settings.System.getInt(ctx.getContentResolver(), SUPER_TERMINAL_CLOSE_STATUS, VISIBLE_STATUS);
        HwLog.debug(TAG, "getSuperTerminalCloseStatus : ", closeStatus);
        return closeStatus;

    }
    /**
     * set super terminal close status
     *
     * @param context context
     * @param isClosed whether the super terminal function is closed
     */
    public static void setSuperTerminalCloseStatus(Context context, boolean isClosed) {
        if (context == null) {
            HwLog.error(TAG, "putSuperTerminalCloseStatus#context is null!");
            return;
        }
        // Stores 1 when isClosed is true and 0 otherwise, using the same constants as the
        // visibility key.
        Settings.System.putInt(context.getContentResolver(), SUPER_TERMINAL_CLOSE_STATUS,
            isClosed ? VISIBLE_STATUS : INVISIBLE_STATUS);
  }
}
