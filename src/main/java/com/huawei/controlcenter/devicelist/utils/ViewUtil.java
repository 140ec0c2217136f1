/*
 * Layout helpers for the device list: they size cards from the HwColumnSystem grid, pick a layout
 * orientation, and report foldable, unfolded and night-mode status. getCardTypeWidth builds a
 * grid, reads its column count, column width and gutter, and hands them to getCardWidth.
 * getCardWidth picks a formula by column count and by the pad, fold and orientation state reported
 * by UiUtil. The foldable flag is read once, from two system properties, when the class loads.
 */
package com.huawei.controlcenter.devicelist.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import huawei.android.widget.columnsystem.HwColumnSystem;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.util.HwLog;

public class ViewUtil {
    /**
     * True when either fold-display property reads non-empty. It is evaluated once in static
     * initialisation and stays fixed for the process.
     */
    public static final boolean IS_FOLD_ABLE = !SystemPropertiesEx.get("ro.config.hw_fold_disp").isEmpty()
        || !SystemPropertiesEx.get("persist.sys.fold.disp.size").isEmpty();

    private static final int THREE_COLUMN = 3;

    private static final int TWELVE_COLUMN = 12;

    private static final int FIVE_COLUMN = 5;

    private static final int SIX_COLUMN = 6;

    private static final int EIGHT_COLUMN = 8;

    private static final int FOUR_COLUMN = 4;

    private static final String TAG = ViewUtil.class.getSimpleName();

    private ViewUtil() {

    }

    /**
     * 根据列数计算卡片的宽度
     *
     */
    public static int getCardTypeWidth(Context appContext, boolean isDeviceCard) {
        // A new HwColumnSystem is built on every call, always with THREE_COLUMN.
        HwColumnSystem hwColumnSystem = getHwColumnSystem(appContext, THREE_COLUMN);

        int columnCount = hwColumnSystem.getTotalColumnCount();
        int columnWidth = (int) hwColumnSystem.getSingleColumnWidth();
        int margin = hwColumnSystem.getGutter();

        // A non-device card on a device that is neither a pad nor foldable skips the column-count
        // rules and always spans three columns and three gutters.
        if (isDeviceCard || UiUtil.isPadMode() || isFoldAble()) {
            return getCardWidth(appContext, columnCount, columnWidth, margin);
        }
        return columnWidth * 3 + margin * 3;
    }

    /**
     * Card width for an 8-column grid. On a pad it is 3 columns + 2 gutters in landscape and 5 + 5
     * in portrait. A non-foldable phone gets 6 + 5. A foldable that is not fully unfolded gets 3 +
     * 2 in landscape and 4 + 3 in portrait, and a fully unfolded one gets 5 + 5. For example, 100
     * px columns and 16 px gutters on a phone give 600 + 80 = 680.
     */
    private static int getCardWhenColumnCount8(Context appContext, int columnWidth, int margin) {
        int cardWidth = 0;
        if (UiUtil.isPadMode()) {
            if (UiUtil.isLand(appContext)) {
                cardWidth = columnWidth * 3 + margin * 2;
            } else {
                cardWidth = columnWidth * FIVE_COLUMN + margin * FIVE_COLUMN;
            }
        } else if (!isFoldAble()) {
            cardWidth = columnWidth * SIX_COLUMN + margin * FIVE_COLUMN;
        } else if (!UiUtil.isFoldingScreenFull()) {
            if (UiUtil.isLand(appContext)) {
                cardWidth = columnWidth * 3 + margin * 2;
            } else {
                cardWidth = columnWidth * FOUR_COLUMN + margin * 3;
            }
        } else {
            cardWidth = columnWidth * FIVE_COLUMN + margin * FIVE_COLUMN;
        }

        return cardWidth;
    }

    /**
     * 根据列数计算卡片的宽度
     *
     */
    public static int getCardWidth(Context appContext, int columnCount, int columnWidth, int margin) {
        if (columnCount == FOUR_COLUMN) {
            return columnWidth * 3 + margin * 3;
        }
        if (columnCount == EIGHT_COLUMN) {
            return getCardWhenColumnCount8(appContext, columnWidth, margin);
        }
        // With 12 columns, a pad or a fully unfolded foldable uses 4 columns + 3 gutters and
        // anything else uses 8 + 7. For example, a 60 px column and a 12 px gutter give 276 or
        // 564.
        if (columnCount == TWELVE_COLUMN) {
            if (UiUtil.isPadMode() || isFoldingScreenFull()) {
                return columnWidth * 4 + margin * 3;
            } else {
                return columnWidth * 8 + margin * 7;
            }
        }
        // Any column count other than 4, 8 or 12 gets a full-width card: the screen width minus
        // the layout_margin_12 dimension on each side.
        int deviceListMargin = (int) appContext.getResources().getDimension(R.dimen.layout_margin_12);
        return ScreenUtil.getScreenWidthByDisplayMetrics(appContext)
            - deviceListMargin * 2;
    }

    /**
     * 返回hw栅格实例化类
     *
     */
    public static HwColumnSystem getHwColumnSystem(Context context, int columnType) {
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context);
        hwColumnSystem.setColumnType(columnType);
        return hwColumnSystem;
    }

    /**
     * 根据屏幕旋转方向，获取视图布局方向。
     *
     * @param datumOrientation 屏幕旋转方向
     *
     */
    public static int getLayoutOrientation(int datumOrientation) {
        // Landscape is reported as portrait on a pad or a fully unfolded foldable, so those
        // screens keep the portrait layout. Every other value passes through unchanged.
        if (datumOrientation == Configuration.ORIENTATION_LANDSCAPE
            && (UiUtil.isPadMode() || isFoldingScreenFull())) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return datumOrientation;
    }

    /**
     * 是否折叠屏
     *
     */
    public static boolean isFoldAble() {
        return IS_FOLD_ABLE;
    }

    /**
     * 是否折叠屏且处于全屏展开状态
     */
    public static boolean isFoldingScreenFull() {
        // Because the cached foldable flag is checked first, UiUtil is never asked about folding
        // state on devices that cannot fold.
        if (!isFoldAble()) {
            return false;
        }
        return UiUtil.isFoldingScreenFull();
    }

    /**
     * 是否夜间模式
     * @param appContext context
     */
    public static boolean isNightMode(Context appContext) {
        if (appContext == null) {
            HwLog.error(TAG, "isNightMode, context is null.");
            return false;
        }

        UiModeManager uiModeManager = appContext.getSystemService(UiModeManager.class);
        if (uiModeManager == null) {
            return false;
        }

        // Only MODE_NIGHT_YES counts, so other modes such as MODE_NIGHT_AUTO return false.
        return uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
    }
}
