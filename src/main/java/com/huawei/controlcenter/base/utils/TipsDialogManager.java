/*
 * Shows one tips dialog at a time as a system-type window, sized and placed by screen mode. It
 * takes the dialog down when the user closes it, when system dialogs are asked to close, when the
 * screen turns off or when the user unlocks. A process-wide instance holds the dialog, an optional
 * orientation listener and the last seen configuration orientation. Both show overloads lead into
 * the two-argument one, which inflates the view, builds the dialog, picks a portrait or landscape
 * layout and then registers two static receivers. Those receivers, the close button and the
 * dismiss listener all route back to dismissDialog, and the dismiss listener also unregisters the
 * receivers with the context given at show time.
 */
package com.huawei.controlcenter.base.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.BadParcelableException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import huawei.android.widget.columnsystem.HwColumnSystem;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.util.HwLog;

public class TipsDialogManager {
    private static final String TAG = TipsDialogManager.class.getSimpleName();
    /**
     * Created for the portrait layout and for phone landscape mode; it stays null on full folding
     * screens and pads unless the phone-landscape check also holds, so dismissDialog must
     * null-check it.
     */
    private OrientationEventListener mOrientationEventListener;
    /**
     * Replaced by a new dialog on each show request that gets past the isShowing check.
     */
    private AlertDialog mTipsDialog;
    /**
     * Configuration orientation recorded at show time and after each applied change;
     * updateDialogLayout compares against it so sensor callbacks only relayout when the
     * configuration actually flips.
     */
    private int lastOrientation;
    /**
     * Keeps the static receivers from being registered or unregistered twice; it is set after both
     * register attempts even if either threw.
     */
    private boolean isReceiverRegistered;
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final int PARAMS_BOTTOM = 60;
    private static final int COLUMN_NUMBER_FOUR = 4;
    private static final int COLUMN_NUMBER_SIX = 6;
    /**
     * Static, so every show registers and unregisters the same two receiver objects; they reach
     * the dialog through getInstance rather than holding a reference.
     */
    private static BroadcastReceiver sHomeReceiver = new HomeWatchReceiver();
    private static BroadcastReceiver sKeyguardReceiver = new KeyguardReceiver();

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that construction happen once across threads.
     */
    private static class SingletonHolder {
        private static final TipsDialogManager instance = new TipsDialogManager();
    }

    public static TipsDialogManager getInstance() {
        return TipsDialogManager.SingletonHolder.instance;
    }

    /**
     * Picks the tip text from the device mode, checked in order: smart collaboration first, then
     * the DevicePlus check, otherwise the super device text; a null context is logged and ignored.
     */
    public void showTipsDialog(Context context) {
        if (context == null) {
            HwLog.error(TAG, "showTipsDialog mContext is null");
            return;
        }
        int resId;
        if (UiUtil.isDisplaySmartCollaboration()) {
            resId = R.string.collabration_dialog_tips_content;
        } else if (UiUtil.isDisplayDevicePlus()) {
            resId = R.string.controlcenter_dialog_tips_content_oversea;
        } else {
            resId = R.string.show_super_device_dialog_content;
        }
        String content = context.getResources().getString(resId);
        showTipsDialog(context, content);
    }

    public void showTipsDialog(Context context, String content) {
        // Checked before the argument checks, so a second request while a dialog is up is dropped
        // even if its content differs.
        if (isShowing()) {
            HwLog.info(TAG, "showTipsDialog is already showing");
            return;
        }
        if (context == null || TextUtils.isEmpty(content)) {
            HwLog.error(TAG, "showTipsDialog mContext or content is null");
            return;
        }
        View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.layout_recommend_tips_dialog, null, false);
        TextView textView = dialogView.findViewById(R.id.recommend_tips_dialog_content);
        textView.setText(content);

        // 对话框主题资源id
        mTipsDialog = new AlertDialog.Builder(context, 33947691)
                .setView(dialogView)
                .create();
        // The close button is optional in the layout; without it the dialog still closes through
        // back, the receivers or dismissDialog, since outside taps are turned off below.
        View closeButton = dialogView.findViewById(R.id.recommend_tips_dialog_content_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> onCloseButtonClick(v));
        }

        // Every way the dialog closes ends here, so the orientation listener is dropped and the
        // receivers are released (using the context captured at show time) however it closes.
        mTipsDialog.setOnDismissListener(dialog -> onDialogDismissed(context, dialog));
        mTipsDialog.setCanceledOnTouchOutside(false);
        Window win = mTipsDialog.getWindow();
        // Without a window nothing is shown, no layout is applied and no receivers are registered,
        // though mTipsDialog already refers to the new dialog.
        if (win == null) {
            return;
        }
        // 系统窗口类型
        win.setType(2017);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Lets the window extend into the short-edge cutout area, and RGBA_8888 gives it an alpha
        // channel.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        lp.format = PixelFormat.RGBA_8888;
        win.setAttributes(lp);
        // Layout is chosen after show(): on full folding screens and pads the dialog is centered
        // with no orientation listener, on a phone in landscape it is centered and tracked, and
        // otherwise it starts at the bottom and is tracked.
        if (!mTipsDialog.isShowing()) {
            mTipsDialog.show();
            // 面板区分横竖
            if (UiUtil.isFoldingScreenFull() || UiUtil.isPadMode() || UiUtil.isPhoneLandMode(context)) {
                setLandscapeLayout();
                if (UiUtil.isPhoneLandMode(context)) {
                    initOrientationEventListener(context);
                }
            } else {
                setPortraitLayout();
                initOrientationEventListener(context);
            }
            // Read from the dialog's own context once the layout is set; without this baseline the
            // first sensor callback would always relayout.
            lastOrientation = mTipsDialog.getContext().getResources().getConfiguration().orientation;
            // 注册广播接收器
            registerReceivers(context);
        }
    }

    /**
     * Content-sized layout lifted PARAMS_BOTTOM (60) pixels above the bottom edge, since with
     * BOTTOM gravity y counts upward from the bottom.
     */
    private void setPortraitLayout() {
        if (mTipsDialog == null) {
            return;
        }
        Window win = mTipsDialog.getWindow();
        if (win == null) {
            return;
        }
        HwLog.info(TAG, "setPortraitLayout");
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = PARAMS_BOTTOM;
        win.setGravity(Gravity.BOTTOM);
        //更新一下位置
        win.setAttributes(lp);
    }

    /**
     * Centered layout four columns plus six gutters wide, e.g. 100 px columns and 24 px gutters
     * give 4*100 + 6*24 = 544 px; y is reset to 0 to drop the portrait offset, and height keeps
     * whatever value the window already has.
     */
    private void setLandscapeLayout() {
        if (mTipsDialog == null) {
            return;
        }
        HwColumnSystem column = getColumnSystem(mTipsDialog.getContext());
        // The fractional column width is truncated before multiplying, so the result can be up to
        // four pixels narrower than the exact grid value.
        int currentGutterWidth = (int) column.getSingleColumnWidth();
        int currentGutter = column.getGutter();
        Window win = mTipsDialog.getWindow();
        if (win == null) {
            return;
        }
        HwLog.info(TAG, "setLandscapeLayout");
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = currentGutterWidth * COLUMN_NUMBER_FOUR + currentGutter * COLUMN_NUMBER_SIX;
        lp.y = 0;
        win.setGravity(Gravity.CENTER);
        //更新一下位置
        win.setAttributes(lp);
    }

    /**
     * Built fresh on each landscape layout from the dialog context, so the grid follows the
     * current screen size; column type 3 is passed as is.
     */
    private HwColumnSystem getColumnSystem(Context context) {
        HwColumnSystem column = new HwColumnSystem(context);
        column.setColumnType(3);
        return column;
    }

    /**
     * Each call replaces the field with a new listener; it is enabled only when the device can
     * detect orientation, otherwise it is kept but never fires.
     */
    private void initOrientationEventListener(Context context) {
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                HwLog.info(TAG, "orientationEventListener ", orientation);
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
                // lies flat or the angle can't be judged.
                if (orientation == -1) {
                    return;
                } else {
                    updateDialogLayout();
                }
            }
        };
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
            HwLog.info(TAG, "orientationEventListener enable");
        }
    }

    /**
     * Sensor angles arrive often, so this reads the configuration orientation instead and only
     * acts on a change, e.g. landscape (2) after portrait (1) switches to the centered layout; any
     * other value is still recorded but leaves the layout as it is.
     */
    private void updateDialogLayout() {
        if (!isShowing()) {
            HwLog.info(TAG, "isShowing false");
            return;
        }
        int orientation = mTipsDialog.getContext().getResources().getConfiguration().orientation;
        if (lastOrientation == orientation) {
            HwLog.error(TAG, "orientation not change,ignore");
            return;
        }
        lastOrientation = orientation;
        HwLog.info(TAG, "updateDialogLayout", orientation);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        } else {
            HwLog.error(TAG, "orientation invalid, orientation:", orientation);
        }
    }

    /**
     * Static entry point for the static receivers, which hold no manager reference.
     */
    private static void dismiss() {
        getInstance().dismissDialog();
    }

    /**
     * Can run more than once for one dialog (close button, then its dismiss listener); each step
     * tolerates state that is already cleared.
     */
    public void dismissDialog() {
        HwLog.debug(TAG, "dismissDialog...");
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }

        mOrientationEventListener = null;
        if (mTipsDialog != null && mTipsDialog.isShowing()) {
            mTipsDialog.dismiss();
            // Cleared only while the dialog is still showing; if something else already dismissed
            // it, the reference stays until the next show replaces it.
            mTipsDialog = null;
        }

        // 0 is Configuration.ORIENTATION_UNDEFINED, so the next show records a fresh baseline.
        lastOrientation = 0;
    }

    private void onCloseButtonClick(View v) {
        dismissDialog();
    }

    private void onDialogDismissed(Context context, DialogInterface dialog) {
        // Teardown is skipped when the dismissed dialog is no longer the current one, so a late
        // callback from an earlier dialog can't reset a newer dialog's listener; receivers are
        // released in both cases.
        if (dialog == mTipsDialog) {
            dismissDialog();
        }
        unregisterReceivers(context);
    }

    private boolean isShowing() {
        return mTipsDialog != null && mTipsDialog.isShowing();
    }

    /**
     * Both receivers go on the given context; each registration is tried on its own so one failing
     * doesn't stop the other.
     */
    private void registerReceivers(Context context) {
        if (isReceiverRegistered) {
            HwLog.info(TAG, "receivers already registered");
            return;
        }

        if (context == null) {
            HwLog.error(TAG, "context null,can not unregisterReceivers");
            return;
        }

        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(sHomeReceiver, filter);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "reg home receiver failed");
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(sKeyguardReceiver, filter);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "reg keyguard receiver failed");
        }

        // Set even if a registration threw, so unregisterReceivers will still try both and swallow
        // the resulting IllegalArgumentException.
        isReceiverRegistered = true;
        HwLog.info(TAG, "registerReceivers");
    }

    /**
     * Needs the same context used for registration; unregistering a receiver that context doesn't
     * hold throws IllegalArgumentException, which is logged and ignored.
     */
    private void unregisterReceivers(Context context) {
        if (!isReceiverRegistered) {
            HwLog.info(TAG, "receivers not registered");
            return;
        }

        if (context == null) {
            HwLog.error(TAG, "context null,can not unregisterReceivers");
            return;
        }

        try {
            context.unregisterReceiver(sHomeReceiver);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "un reg home receiver failed");
        }

        try {
            context.unregisterReceiver(sKeyguardReceiver);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "un reg keyguard receiver failed");
        }

        isReceiverRegistered = false;
        HwLog.info(TAG, "unregisterReceivers");
    }

    /**
     * Dismisses the dialog on ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends for events such
     * as a home or recents press.
     */
    private static class HomeWatchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.warn(TAG, "HomeWatchReceiver intent is null");
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                HwLog.error(TAG, "HomeWatchReceiver action is null");
                return;
            }

            HwLog.debug(TAG, "HomeWatch action:", action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The reason extra is read only for the log; a BadParcelableException from
                // unparceling the extras is caught so the dismissal below still happens.
                try {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    HwLog.info(TAG, "home watch close control center reason: " + reason);
                } catch (BadParcelableException e) {
                    HwLog.error(TAG, "get reason failed");
                }
                dismiss();
            }
        }
    }

    /**
     * Closes the dialog when the screen turns off or the user unlocks the device; any other action
     * is ignored.
     */
    private static class KeyguardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.warn(TAG, "KeyguardReceiver intent is null");
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                HwLog.error(TAG, "KeyguardReceiver action is null");
                return;
            }

            HwLog.debug(TAG, "Keyguard action:", action);
            if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                HwLog.info(TAG, "keyguard close control center");
                dismiss();
            }
        }
    }
}
