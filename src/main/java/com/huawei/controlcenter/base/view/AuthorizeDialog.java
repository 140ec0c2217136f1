/*
 * Shows a non-cancelable dialog for entering a numeric, password-style auth code, with confirm and
 * cancel buttons, and limits how long it may stay up. The constructor must build the views first,
 * because setTitle, setSubTitle and the listeners all use them. show(long) then arms a delayed
 * dismiss on the shared UI handler, wires the buttons and key handling, and notifies
 * CameraRegisterService's state listener. A broadcast receiver calls onHome, onScreenOff and
 * onUserPresent: screen-off dismisses the dialog but keeps its unused time, and user-present shows
 * it again for what remains. lifeSpan and bornTime hold that time across dismiss and show.
 */
package com.huawei.controlcenter.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.RemoteException;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.camera.KitCameraConnectUtil;
import com.huawei.controlcenter.camera.service.CameraRegisterService;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.plugincard.presenter.AuthorizeDialogBroadcastReceiver;
import com.huawei.controlcenter.util.HwLog;

/**
 * normal authorizing dialog
 */
public class AuthorizeDialog implements AuthorizeDialogBroadcastReceiver.BroadCastListener {
    private static final String TAG = AuthorizeDialog.class.getSimpleName();

    private static final String EMUI_DIALOG_ALERT = "androidhwext:style/Theme.Emui.Dialog.Alert";

    /**
     * Mask ANDed into a color to cut its alpha byte to 0x66 while keeping RGB, so an opaque 0xFF
     * alpha becomes 0x66 and gives the faded disabled text color.
     */
    private static final int FOURTH_ALPHA = 0x66ffffff;

    /**
     * Shared by every instance; both the delayed dismiss and the deferred show run through it on
     * the UI thread.
     */
    private static Handler sUiHandler = ThreadPoolManager.getInstance().getUiHandler();

    private final Context mContext;

    /**
     * Milliseconds the dialog may stay up, counted from bornTime; set by show(long) and reborn(),
     * and zeroed by dismissListener() so a later onUserPresent finds no time left.
     */
    private long lifeSpan;
    /**
     * Start of the current lifeSpan, from System.currentTimeMillis(); both fields start at 0, so
     * remainingLife() is negative before the first show.
     */
    private long bornTime;
    private AlertDialog mAlertDialog;
    private TextView mHintsView;
    private TextView mTitleView;
    private AuthCodeInputLayout mAuthCodeInputLayout;
    private TextView mPositiveButton;
    private TextView mNegativeButton;

    private View.OnClickListener mClickNegativeListenerInterface;
    private View.OnClickListener mClickKeyListenerInterface;
    private OnAuthCodeInputListener onAuthCodeInputListener;

    /**
     * A value of 0 means no color, and the setTextColor calls that read these fields are then
     * skipped.
     */
    private int mButtonColor = 0;
    private int mDisableButtonColor = 0;

    private AuthorizeDialogBroadcastReceiver mReceiver;

    /**
     * A single fixed instance, so removeCallbacks in show(long) can cancel the timer that an
     * earlier show posted.
     */
    private final Runnable mDismissRunnable = this::dismiss;

    /**
     * initAlertDialog() must run first, because setTitle, setSubTitle, setInputType and
     * setInputListener all use the views it looks up. The receiver registered here is unregistered
     * in dismiss(), and registered again after a screen-off so that onUserPresent still arrives.
     */
    public AuthorizeDialog(Context context, String title, String subTitle) {
        mContext = context;
        initAlertDialog();
        setTitle(title);
        setSubTitle(subTitle);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        initBroadcastReceiver();
        setInputListener();
    }

    /**
     * Installed only by onScreenOff(). reborn(remainingLife()) computes the rest from the old
     * bornTime before restarting the clock: show(60000) followed by screen-off 20000 ms later
     * gives lifeSpan 40000 from now, so onUserPresent 10000 ms after that shows the dialog for
     * 30000.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        HwLog.info(TAG, " ondismiss");
        CameraRegisterService.setBlock(false);
        ContinuityServiceUtil.stopDelay("com.huawei.controlcenter6", 30000);
        reborn(remainingLife());
    }

    /**
     * Acts only while the positive button is visible, and changes state only on a mismatch:
     * complete input enables it with the normal color, and incomplete input disables it with the
     * faded color. When the state already matches, a disabled button gets the faded color again.
     */
    private void updatePositiveButton(boolean isInputComplete, String authCode) {
        if (mPositiveButton.getVisibility() == View.VISIBLE) {
            if (isInputComplete && !mPositiveButton.isEnabled()) {
                if (mButtonColor != 0) {
                    mPositiveButton.setTextColor(mButtonColor);
                }
                mPositiveButton.setEnabled(true);
            } else if (!isInputComplete && mPositiveButton.isEnabled()) {
                if (mDisableButtonColor != 0) {
                    mPositiveButton.setTextColor(mDisableButtonColor);
                }
                mPositiveButton.setEnabled(false);
            } else {
                if (!mPositiveButton.isEnabled() && mDisableButtonColor != 0) {
                    mPositiveButton.setTextColor(mDisableButtonColor);
                }
                HwLog.debug(TAG, "Not expected input key board situation");
            }
        }
    }

    /**
     * Ends the dialog's life for good: lifeSpan 0 makes remainingLife() non-positive, so
     * onUserPresent will not show it again. Also undoes the setBlock(true) from show(long).
     */
    private void dismissListener() {
        HwLog.info(TAG, " dismissListener");
        lifeSpan = 0;
        ContinuityServiceUtil.stopDelay("com.huawei.controlcenter6", 30000);
        CameraRegisterService.setBlock(false);
    }

    /**
     * Lets the input layout's confirm action take the same path as tapping confirm; callOnClick
     * returns true only if a click listener is attached, and show(long) attaches one.
     */
    private boolean onInputConfirmed(View view) {
        return mPositiveButton.callOnClick();
    }

    /**
     * Default dismiss listener set by show(long); confirm, cancel, back and timeout dismissals all
     * go through it.
     */
    private void onDialogDismissedListener(DialogInterface dialog) {
        dismissListener();
    }

    private void initAlertDialog() {
        HwLog.debug(TAG, "initAlertDialog");
        mButtonColor = mContext.getColor(R.color.color_blue);
        mDisableButtonColor = (mButtonColor & FOURTH_ALPHA);
        // getIdentifier with a full package:type/name string and null type and package resolves
        // the named theme; the same id then styles both the context and the builder.
        int emuiDialogAlertStyleId = mContext.getResources()
                .getIdentifier(EMUI_DIALOG_ALERT, null, null);
        mContext.setTheme(emuiDialogAlertStyleId);
        View processView = LayoutInflater.from(mContext)
                .inflate(R.layout.authcode_process, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, emuiDialogAlertStyleId);
        // Not cancelable, so the back key and outside touches do not close the dialog on their
        // own; BackKeyListener sends back to the cancel path instead.
        builder.setView(processView).setCancelable(false);

        mPositiveButton = processView.findViewById(R.id.positive_button);
        mPositiveButton.setText(mContext.getString(R.string.recommend_dialog_confirm));
        mNegativeButton = processView.findViewById(R.id.negative_button);
        mNegativeButton.setText(mContext.getString(R.string.button_cancel));

        mTitleView = processView.findViewById(R.id.textview_title_2);
        mHintsView = processView.findViewById(R.id.textview_device_list_2);
        mAuthCodeInputLayout = processView.findViewById(R.id.authcode_layout_2);
        mTitleView.announceForAccessibility(mTitleView.getText());
        UiUtil.adjustTitleMaxTextSize(mHintsView, R.dimen.emui_text_size_body2);

        UiUtil.adjustTextSize(mTitleView, R.dimen.camera_dialog_title, 1.75F);
        UiUtil.adjustTextSize(mPositiveButton, R.dimen.emui_text_size_button1, 1.75F);
        UiUtil.adjustTextSize(mNegativeButton, R.dimen.emui_text_size_button1, 1.75F);

        // The views were looked up from processView before create(), so later setters and
        // listeners act on the dialog's own content.
        mAlertDialog = builder.create();

        Window dialogWindow = mAlertDialog.getWindow();
        if (dialogWindow != null) {
            // When isCallBySuperTerminal() is true, the window gets the literal type noted below;
            // otherwise it is an application overlay window, which needs no activity window token.
            if (KitCameraConnectUtil.isCallBySuperTerminal()) {
                // TYPE_STATUS_BAR_SUB_PANEL
                dialogWindow.setType(2017);
            } else {
                dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            dialogWindow.setFormat(PixelFormat.RGBA_8888);
            // Asks for the soft keyboard to open whenever the window gains focus, so entry can
            // start at once.
            dialogWindow.getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        }
    }

    private void initBroadcastReceiver() {
        mReceiver = new AuthorizeDialogBroadcastReceiver(this);
        mReceiver.registerBroadcastReceiver(mContext);
    }

    /**
     * Hides the soft keyboard through the focused view's window token; with no focused view or no
     * token it does nothing.
     */
    private void removeKeyBoard() {
        Object object = mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        HwLog.debug(TAG, " hide soft key board");
        if (object instanceof InputMethodManager && mAlertDialog != null) {
            View view = mAlertDialog.getCurrentFocus();
            if (null == view || null == view.getWindowToken()) {
                return;
            }
            InputMethodManager inputMethodManager = (InputMethodManager) object;
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    private void setInputListener() {
        // updatePositiveButton has the layout's listener shape, so every input change updates the
        // confirm button.
        mAuthCodeInputLayout.setAuthCodeInputListener(this::updatePositiveButton);
    }

    /**
     * clear the input AuthCode
     */
    public void clearAuthCode() {
        if (mAuthCodeInputLayout != null) {
            mAuthCodeInputLayout.clearAuthCode();
        }
    }

    /**
     * dismiss the dialog
     */
    public void dismiss() {
        // Reached by direct calls, from onHome and onScreenOff, and from the delayed runnable when
        // the life span runs out.
        HwLog.info(TAG, "dismiss dialog current object = " + this);
        removeKeyBoard();
        if (mAlertDialog == null) {
            HwLog.warn(TAG, "mAlertDialog is null, no need dismiss.");
            return;
        }
        Window window = mAlertDialog.getWindow();
        if (window != null) {
            // Removes the screenshot block that show(long) added.
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Runs whichever OnDismissListener is installed: onDialogDismissedListener after a normal
        // show, or onDialogDismissed after onScreenOff.
        mAlertDialog.dismiss();
        if (CameraRegisterService.getDialogStateChangeListener() != null) {
            try {
                // State 0 here pairs with the state 1 that show(long) sends.
                CameraRegisterService.getDialogStateChangeListener().onDialogStateChange(0);
            } catch (RemoteException e) {
                HwLog.info(TAG, "mCameraCallback is RemoteException");
            }
        }
        if (mReceiver != null) {
            // Unregistered on every dismiss; onScreenOff registers it again right after.
            mReceiver.unregisterBroadcastReceiver(mContext);
        }
    }

    public String getAuthCode() {
        return mAuthCodeInputLayout != null ? mAuthCodeInputLayout.getAuthCode() : "";
    }

    /**
     * AuthorizeDialog is showing
     *
     * @return true is showing else not showing
     */
    public boolean isShowing() {
        if (mAlertDialog != null) {
            return mAlertDialog.isShowing();
        }
        return false;
    }

    /**
     * dismiss the dialog when HOME clicked
     */
    @Override
    public void onHome() {
        HwLog.info(TAG, "onHome onDismiss");
        this.dismiss();
    }

    /**
     * dismiss the dialog when screen off, keeping the rest time for recovery
     */
    @Override
    public void onScreenOff() {
        // Outside isCallBySuperTerminal(), onDialogDismissed is swapped in before dismissing so
        // the remaining time survives; in that mode the normal listener ends the life.
        if (KitCameraConnectUtil.isCallBySuperTerminal()) {
            HwLog.info(TAG, "onScreenOff from SuperTerminal dismiss");
        } else {
            mAlertDialog.setOnDismissListener(this::onDialogDismissed);
            HwLog.info(TAG, "onScreenOff onDismiss");
        }
        this.dismiss();
        // Must come after dismiss(), which unregisters the receiver; registering again keeps
        // onUserPresent arriving so the dialog can return.
        if (!KitCameraConnectUtil.isCallBySuperTerminal() && mReceiver != null) {
            mReceiver.registerBroadcastReceiver(mContext);
        }
    }

    @Override
    public void onUserPresent() {
        if (KitCameraConnectUtil.isCallBySuperTerminal()) {
            HwLog.info(TAG, "onUserPresent from SuperTerminal");
            return;
        }
        // remainingLife() is read twice, so the span shown is a few ms shorter than the one
        // checked.
        if (remainingLife() > 0) {
            this.show(remainingLife());
        }
    }

    /**
     * start a new life of this dialog
     *
     * @param lifeSpan life span
     */
    public void reborn(long lifeSpan) {
        this.lifeSpan = lifeSpan;
        bornTime = System.currentTimeMillis();
    }

    /**
     * get the rest time
     *
     * @return the rest time;
     */
    public long remainingLife() {
        // Time left in ms; negative once the span has passed, or before any show.
        long rest = lifeSpan - (System.currentTimeMillis() - bornTime);
        HwLog.info(TAG, "remaining life:" + rest);
        return rest;
    }

    public void setInputType(int type) {
        if (mAuthCodeInputLayout != null) {
            mAuthCodeInputLayout.setInputType(type);
        }
    }

    public void setOnAuthCodeInputListener(OnAuthCodeInputListener onAuthCodeInputListener) {
        this.onAuthCodeInputListener = onAuthCodeInputListener;
    }

    public void setSubTitle(CharSequence subTitle) {
        if (subTitle != null) {
            mHintsView.setText(subTitle);
        }
    }

    public void setTitle(CharSequence title) {
        if (title != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * show the dialog
     *
     * @param delayDismissMilliSeconds the delay dismiss milliseconds
     */
    public void show(long delayDismissMilliSeconds) {
        // A second call while the dialog is showing changes nothing, including the timer.
        if (isShowing()) {
            HwLog.debug(TAG, "show dialog is showing");
            return;
        }
        HwLog.info(TAG, "show dialog. delayDismissMilliSeconds:", delayDismissMilliSeconds);
        // Set to true here and back to false in both dismiss listeners.
        CameraRegisterService.setBlock(true);
        lifeSpan = delayDismissMilliSeconds;
        bornTime = System.currentTimeMillis();

        // Cancels any earlier timer so only one dismiss is pending, then arms it for the full
        // span.
        sUiHandler.removeCallbacks(mDismissRunnable);
        sUiHandler.postDelayed(mDismissRunnable, delayDismissMilliSeconds);

        // Posted rather than called directly, so when show(long) runs on the handler's thread the
        // listeners, colors and flags set below are in place before the dialog appears.
        sUiHandler.post(() -> {
            show();
        });
        mPositiveButton.setOnClickListener(new PositiveClickListener());
        mNegativeButton.setOnClickListener(new NegativeClickListener());

        mAuthCodeInputLayout.setInputConfirmListener(this::onInputConfirmed);
        if (mButtonColor != 0) {
            mNegativeButton.setTextColor(mButtonColor);
        }
        // Each show starts with confirm disabled and faded until updatePositiveButton sees
        // complete input.
        mPositiveButton.setEnabled(false);
        if (mDisableButtonColor != 0) {
            mPositiveButton.setTextColor(mDisableButtonColor);
        }

        mAlertDialog.setOnKeyListener(new BackKeyListener());

        Window window = mAlertDialog.getWindow();
        if (window != null) {
            // FLAG_SECURE keeps the code entry out of screenshots and off non-secure displays;
            // dismiss() clears it again.
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        mAlertDialog.setOnShowListener(
                dialog -> ContinuityServiceUtil.start("CATEGORY_DEFAULT",
                        "com.huawei.controlcenter6"));
        // Restores the listener that ends the dialog's life, replacing onDialogDismissed if an
        // earlier onScreenOff installed it.
        mAlertDialog.setOnDismissListener(this::onDialogDismissedListener);
        if (CameraRegisterService.getDialogStateChangeListener() != null) {
            try {
                CameraRegisterService.getDialogStateChangeListener().onDialogStateChange(1);
            } catch (RemoteException e) {
                HwLog.info(TAG, "mCameraCallback is RemoteException");
            }
        }
    }

    private void show() {
        if (mAlertDialog == null) {
            HwLog.warn(TAG, "mAlertDialog is null, can not show.");
            return;
        }
        HwLog.info(TAG, "show dialog");
        mAlertDialog.show();
    }

    public interface OnAuthCodeInputListener {
        void authCodeInputListener(boolean isInputComplete, String authCode);
    }

    /**
     * Hides the keyboard, passes the entered code to the registered listener with isInputComplete
     * true, then dismisses, which runs the installed dismiss listener.
     */
    private class PositiveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            removeKeyBoard();
            if (onAuthCodeInputListener != null) {
                HwLog.info(TAG, "onClick authCodeInput");
                onAuthCodeInputListener.authCodeInputListener(true, getAuthCode());
            }
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }
        }
    }

    /**
     * Uses mClickNegativeListenerInterface when it is set; otherwise it only dismisses.
     */
    private class NegativeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            removeKeyBoard();
            if (mClickNegativeListenerInterface != null) {
                mClickNegativeListenerInterface.onClick(v);
            } else {
                HwLog.error(TAG, "clickNegativeListenerInterface didn't enter correctly");
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
            }
        }
    }

    /**
     * Handles and consumes only the back key, passing it to mClickKeyListenerInterface with the
     * cancel button as the view if that is set, or else running the cancel button's own click.
     * Other keys return false and get default handling.
     */
    private class BackKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            HwLog.info(TAG, "operation key input");
            if (mClickKeyListenerInterface != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mClickKeyListenerInterface.onClick(mNegativeButton);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mNegativeButton.callOnClick();
                return true;
            }
            return false;
        }
    }

}
