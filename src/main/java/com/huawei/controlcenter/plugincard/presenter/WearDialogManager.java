/*
 * Shows at most one full-screen dialog that hosts a PlantBusinessView for a device, anchored at a
 * given point, and tears it down again. showDialog closes any open dialog, registers a broadcast
 * receiver, then builds and shows the new window. dismissDialog dismisses the dialog, clears the
 * reference and unregisters the receiver, so the receiver lives only while a dialog is open. A
 * screen-off, close-system-dialogs or close-wear broadcast, the view's remove callback and the
 * dialog's own dismiss all funnel into dismissDialog. setWearDialog raises a shared super-terminal
 * flag, closes the dialog and schedules the flag's reset 500 ms later on the UI handler.
 */
package com.huawei.controlcenter.plugincard.presenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.galaxy.view.PlantBusinessView;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

/**
 * Dialog management for wearable devices
 */
public class WearDialogManager {
    /**
     * Eagerly created singleton, so the dialog, receiver, listener and flag are shared by every
     * caller of getInstance.
     */
    private static final WearDialogManager INSTANCE = new WearDialogManager();

    private static final String TAG = WearDialogManager.class.getSimpleName();
    private static final float DIALOG_DIM_AMOUNT = 0.2f;
    /**
     * Milliseconds that isStartSuperTerminalPage stays true after setWearDialog, unless the
     * close-wear broadcast clears it sooner.
     */
    private static final long ENTER_SUPER_TERMINAL_PROTECT_TIME = 500;

    /**
     * Replaced on each registerReceiver call, so only the most recent receiver can be
     * unregistered.
     */
    private BroadcastReceiver mScreenOffBroadcastReceiver;

    /**
     * Non-null only while a dialog is open; dismissDialog uses it as its guard, so repeated
     * dismiss calls do nothing.
     */
    private Dialog mDialog = null;

    /**
     * Set by setWearDialog and cleared by the delayed reset or by the close-wear broadcast.
     */
    private boolean isStartSuperTerminalPage = false;

    private OnDialogDismissListener mDismissListener;

    public static final String CLOSE_WEAR_DIALOG_ACTION = "com.android.systemui.action.CLOSE_WEAR_DIALOG_ACTION";

    private WearDialogManager() {
    }

    /**
     * Run from the UI handler ENTER_SUPER_TERMINAL_PROTECT_TIME after setWearDialog.
     */
    private void resetSuperTerminalFlag() {
        setIsToSuperTerminalPage(false);
    }

    private void closeDialogOnRemove(Context context) {
        HwLog.info(TAG, " control center dismiss dialog");
        dismissDialog(context);
    }

    /**
     * Called on every dismiss of a dialog, including one that was already replaced by a newer
     * dialog.
     */
    private void onDialogDismissed(DialogInterface dialogInterface) {
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }


    /**
     * get instance
     *
     * @return exemplar
     */
    public static WearDialogManager getInstance() {
        return INSTANCE;
    }

    private void registerReceiver(final Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(CLOSE_WEAR_DIALOG_ACTION);

        try {
            mScreenOffBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Broadcasts that arrive while no dialog is open are ignored.
                    if (mDialog == null) {
                        return;
                    }

                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if (TextUtils.isEmpty(action)) {
                        return;
                    }
                    switch (action) {
                        // Closing system dialogs and turning the screen off both just close the
                        // dialog and leave the flag as it is.
                        case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                            // fall through
                        case Intent.ACTION_SCREEN_OFF:
                            // close Dialog
                            dismissDialog(context);
                            break;
                        case CLOSE_WEAR_DIALOG_ACTION:
                            HwLog.info(TAG, "close wear dialog action = " + action);
                            // Clears the flag before closing, which ends the protect window early.
                            isStartSuperTerminalPage = false;
                            dismissDialog(context);
                            break;
                        default:
                            break;
                    }
                }
            };
            context.registerReceiver(mScreenOffBroadcastReceiver, intentFilter);
            HwLog.error(TAG, "registerReceiver success");
        } catch (IllegalArgumentException illegalArgumentException) {
            HwLog.error(TAG, "registerReceiver fail");
        }
    }

    private void unregisterReceiver(Context context) {
        try {
            // The field is not cleared afterwards, so a second unregister of the same receiver
            // throws IllegalArgumentException, and the catch absorbs it.
            if (context != null && mScreenOffBroadcastReceiver != null) {
                context.unregisterReceiver(mScreenOffBroadcastReceiver);
                HwLog.info(TAG, "unregisterReceiver success");
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            HwLog.error(TAG, "unregisterReceiver fail");
        }
    }

    /**
     * close window
     */
    public void dismissDialog(Context context) {
        if (mDialog != null) {
            HwLog.info(TAG, "dismiss wear Dialog");
            // The dismiss listener set in showDialog runs only if mDialog still equals its dialog,
            // so nulling the field here stops it from calling back into this method.
            mDialog.dismiss();
            mDialog = null;
            unregisterReceiver(context);
        }
    }

    /**
     * Is sending back identification,
     * true is the opening and back to the signs of super terminal,
     * false is not to super terminal back to the signs
     *
     * @return identify
     */
    public boolean isStartSuperTerminalPage() {
        return isStartSuperTerminalPage;
    }

    /**
     * Set true to set the super terminal to prevent the Dialog from popping up.
     *
     * @param isStartSuperTerminalPage is start SuperTerminal page
     */
    public void setIsToSuperTerminalPage(boolean isStartSuperTerminalPage) {
        HwLog.info(TAG, "isStartSuperTerminalPage = " + isStartSuperTerminalPage);
        this.isStartSuperTerminalPage = isStartSuperTerminalPage;
    }

    public void setOnDialogDismissListener(OnDialogDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    public interface OnDialogDismissListener {
        /**
         * Dialog is dismissed call back
         */
        void onDismiss();
    }

    /**
     * SuperTerminal Tip
     *
     * @param context context
     */
    public void setWearDialog(Context context) {
        // The flag is raised before the dismiss, so a dismiss listener that reads it sees true.
        setIsToSuperTerminalPage(true);
        dismissDialog(context);
        // Example: a call at time t leaves the flag true until t+500 ms. A second call at t+300
        // posts another reset, so the flag still drops at t+500 because of the first reset.
        ThreadPoolManager.getInstance().getUiHandler().postDelayed(()
                -> resetSuperTerminalFlag(), ENTER_SUPER_TERMINAL_PROTECT_TIME);
    }

    /**
     * show wear dialog
     *
     * @param context context
     * @param x       point x
     * @param y       point y
     * @param device  device
     */
    public void showDialog(Context context, int x, int y, Device device) {
        // Keeps a single dialog by closing the current one, which also unregisters its receiver,
        // before the new receiver is registered.
        if (mDialog != null) {
            HwLog.info(TAG, "already create dialog");
            dismissDialog(context);
        }

        registerReceiver(context);

        HwLog.info(TAG, "initView x = " + x + " y = " + y);
        // x and y are passed to the view as its left and top position.
        Pair<Integer, Integer> leftSideAndUpSidePair = new Pair<>(x, y);

        mDialog = new Dialog(context);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        // If the window is null, the dialog is still shown, but with no content view and no
        // dismiss listener.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(DIALOG_DIM_AMOUNT);
            // requestFeature has to be called before setContentView, which comes further down.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.addFlags(17040640);
            window.setType(2017);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            PlantBusinessView historyView = new PlantBusinessView(context, null, leftSideAndUpSidePair, false, device);
            // Makes the view at least as large as the screen, to match the full-screen flag.
            historyView.setMinimumHeight(ScreenUtil.getScreenHeightByDisplayMetrics(context));
            historyView.setMinimumWidth(ScreenUtil.getScreenWidthByDisplayMetrics(context));
            // Removing the view closes the dialog through the same path as a broadcast.
            historyView.setOnRemoveViewListener(() -> WearDialogManager.getInstance().closeDialogOnRemove(context));
            mDialog.setOnDismissListener(dialog -> {
                // Only a dialog that is still current is closed here; the external listener is
                // notified either way.
                if (mDialog == dialog) {
                    dismissDialog(context);
                }
                onDialogDismissed(dialog);
            });
            mDialog.setContentView(historyView);
        }
        mDialog.show();
    }
}
