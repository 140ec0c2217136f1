/*
 * Wraps an AlertDialog around a PIN entry layout. The constructor inflates the content, builds the
 * window, fills in the title and summary, and wires the buttons and the PinCodeInputView. Nothing
 * appears until showDialog posts showDialogInternal to the UI handler, which clears the previous
 * code, dims the confirm button and sets FLAG_SECURE. Typing re-enables confirm through the input
 * view's callback. Cancel, confirm, the input view's back-up callback and a keyguard broadcast all
 * post a click that dismisses the dialog and then calls the caller's listener. That listener can
 * still read getAuthCode, because the code is cleared only on the next show.
 */
package com.huawei.controlcenter.base.view.pincode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.broadcast.KeyguardBroadcastManager;
import com.huawei.controlcenter.broadcast.model.NotifiedMsg;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.util.HwLog;

/**
 * Dialog for entering a PIN code to authorize.
 */
public class PinCodeAuthorizeDialog {
    /**
     * Mask that keeps a color's RGB bytes and ANDs its alpha byte with 0x66, giving the dimmed
     * text of a disabled confirm button; an opaque 0xFF0A59F7 becomes 0x660A59F7.
     */
    private static final int FOURTH_ALPHA = 0x66ffffff;

    private static final String TAG = "PinCodeAuthorizeDialog";

    private Button mConfirmButton;

    private AlertDialog mCodeAuthAlertDialog;

    private final Context mContext;

    private final View mContentView;

    private View.OnClickListener mOnCancelClickListener;

    private View.OnClickListener mOnConfirmClickListener;
    private PinCodeInputView mPinCodeInputView;

    /**
     * PinCodeAuthorizeDialog
     *
     * @param context        context
     * @param title          title
     * @param summary        summary
     * @param isForceDialog is force to show dialog
     */
    public PinCodeAuthorizeDialog(Context context, String title, String summary, boolean isForceDialog) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.layout_authcode_process, null);
        // mContext must be assigned before initCodeAuthAlertDialog, which reads it for resources
        // and for the builder. initTitle and initButton look up views in mContentView, so
        // inflation comes first.
        mContext = context;
        initCodeAuthAlertDialog(isForceDialog);
        initTitle(title, summary);
        initButton();
    }

    private void onCancelButtonClick(View view) {
        HwLog.info(TAG, "do click cancel button.");
        // The dialog is closed before the caller's listener runs; with no listener set, cancel is
        // just a dismiss.
        dismissDialog();
        if (mOnCancelClickListener != null) {
            mOnCancelClickListener.onClick(view);
        }
    }

    private void disableConfirmButton() {
        if (mConfirmButton == null) {
            HwLog.error(TAG, "disableConfirmButton failed. mConfirmButton is null.");
            return;
        }

        int blueColor = mContext.getColor(R.color.color_blue);
        int alphaColor = blueColor & FOURTH_ALPHA;
        // Always applies the dimmed color, unlike updateConfirmButtonState, which skips a zero
        // result.
        mConfirmButton.setTextColor(alphaColor);
        mConfirmButton.setEnabled(false);
    }

    private void doClickCancelButton(View view) {
        // Posting defers the cancel to a later turn of the UI thread, so it runs after the current
        // click or broadcast handling returns, and callers on any thread end up dismissing the
        // dialog on the UI thread.
        ThreadPoolManager.getInstance().getUiHandler().post(() -> onCancelButtonClick(view));
    }

    private void doClickConfirmButton(View view) {
        ThreadPoolManager.getInstance().getUiHandler().post(() -> onConfirmButtonClick(view));
    }

    private void onConfirmButtonClick(View view) {
        HwLog.info(TAG, "do click confirm button.");
        dismissDialog();
        if (mOnConfirmClickListener != null) {
            mOnConfirmClickListener.onClick(view);
        }
    }

    private boolean onInputConfirm(View view) {
        // Confirming from the input view goes through the same click listener as a tap, so it is
        // posted too and dismisses the dialog; the result is callOnClick's, true when a listener
        // is attached.
        return mConfirmButton.callOnClick();
    }

    private void updateConfirmButtonState(boolean isEnabled) {
        if (mConfirmButton == null) {
            HwLog.error(TAG, "authCodeInput confirmButton is null");
            return;
        }

        mConfirmButton.setEnabled(isEnabled);
        int blueColor = mContext.getColor(R.color.color_blue);
        int alphaColor = blueColor & FOURTH_ALPHA;
        // The zero checks keep the button's current color if the resource resolves to 0: a zero
        // blue leaves the enabled color unchanged, and because 0 & mask is 0 the disabled color is
        // skipped as well.
        if (isEnabled) {
            if (blueColor != 0) {
                mConfirmButton.setTextColor(blueColor);
            }
        } else {
            if (alphaColor != 0) {
                mConfirmButton.setTextColor(alphaColor);
            }
        }
    }

    private void initButton() {
        Button cancelButton = mContentView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this::doClickCancelButton);

        mConfirmButton = mContentView.findViewById(R.id.button_confirm);
        mConfirmButton.setOnClickListener(this::doClickConfirmButton);

        mPinCodeInputView = mContentView.findViewById(R.id.auth_code_layout_input);
        // Back-up from the input view is handled exactly like the cancel button, including the
        // posting and the cancel listener.
        mPinCodeInputView.setOnBackUpCallBack(this::doClickCancelButton);
        mPinCodeInputView.setInputConfirmListener(this::onInputConfirm);
        // The boolean from the input view sets both the confirm button's enabled state and its
        // color.
        mPinCodeInputView.setCodeInputListener(this::updateConfirmButtonState);

        UiUtil.adjustTitleMaxTextSize(mConfirmButton, R.dimen.emui_text_size_button1);
        UiUtil.adjustTitleMaxTextSize(cancelButton, R.dimen.emui_text_size_button1);
    }

    private void initCodeAuthAlertDialog(boolean isForceDialog) {
        // Looks up the EMUI alert theme by name at runtime; if the name is not found,
        // getIdentifier returns 0 and the builder falls back to its default alert theme.
        int alertDialogStyle = mContext.getResources()
                .getIdentifier("androidhwext:style/Theme.Emui.Dialog.Alert", null, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, alertDialogStyle);

        builder.setView(mContentView)
                .setCancelable(false);
        // create and set window params
        mCodeAuthAlertDialog = builder.create();
        final Window window = mCodeAuthAlertDialog.getWindow();
        if (window != null) {
            // A forced dialog gets a different window type from the application overlay used
            // otherwise.
            if (isForceDialog) {
                window.setType(2017);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }

            window.setFormat(PixelFormat.RGBA_8888);
            // Keeps the soft keyboard visible when the dialog window gains focus, so the PIN can
            // be typed at once.
            window.getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        }

        // Each show registers a keyguard callback under TAG and each dismiss removes it, so the
        // callback exists only while the dialog is up.
        mCodeAuthAlertDialog.setOnShowListener(this::onDialogShown);
        mCodeAuthAlertDialog.setOnDismissListener(dialog -> {
            KeyguardBroadcastManager.getInstance().removeCallback(TAG);
        });
    }

    private void initTitle(String title, String summary) {
        TextView titleView = mContentView.findViewById(R.id.auth_code_title);
        titleView.setText(title);
        titleView.announceForAccessibility(title);
        UiUtil.fillTextViewColor(mContext, titleView, android.R.attr.textColorPrimary);
        UiUtil.adjustTitleMaxTextSize(titleView, R.dimen.text_size_dialog_title);

        TextView summaryView = mContentView.findViewById(R.id.auth_code_subtitle);
        summaryView.setText(summary);
        summaryView.announceForAccessibility(summary);
        UiUtil.fillTextViewColor(mContext, summaryView, android.R.attr.textColorSecondary);
        UiUtil.adjustTitleMaxTextSize(summaryView, R.dimen.emui_text_size_body2);
    }

    private void onKeyguardCancel(Button cancelButton, NotifiedMsg msg) {
        // The message content is not inspected; any keyguard notification cancels PIN entry as if
        // the user had tapped cancel.
        doClickCancelButton(cancelButton);
    }

    private void onDialogShown(DialogInterface dialog) {
        Button cancelButton = mContentView.findViewById(R.id.button_cancel);
        KeyguardBroadcastManager.getInstance().addCallback(TAG, msg -> onKeyguardCancel(cancelButton, msg));
    }

    private void showDialogInternal() {
        if (mCodeAuthAlertDialog == null) {
            HwLog.warn(TAG, "no need show dialog.mCodeAuthAlertDialog is not null.");
            return;
        }
        final Window window = mCodeAuthAlertDialog.getWindow();
        if (window != null) {
            // FLAG_SECURE keeps the PIN window out of screenshots and non-secure displays while it
            // shows; dismissDialog clears the flag again.
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        HwLog.info(TAG, "showDialog.");
        // The same dialog instance is reused, so the code and button state left from a previous
        // use are reset before it is shown.
        clearAuthCode();
        disableConfirmButton();
        mCodeAuthAlertDialog.show();
    }

    /**
     * clear the entered auth code
     */
    public void clearAuthCode() {
        if (mPinCodeInputView != null) {
            mPinCodeInputView.clearAuthCode();
        }
    }

    /**
     * dismiss dialog
     */
    public void dismissDialog() {
        if (mCodeAuthAlertDialog == null) {
            HwLog.warn(TAG, "no need dismiss dialog.mCodeAuthAlertDialog is null.");
            return;
        }

        final Window window = mCodeAuthAlertDialog.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        HwLog.info(TAG, "dismissPinDialog.");
        mCodeAuthAlertDialog.dismiss();
    }

    public String getAuthCode() {
        String result = "";
        if (mPinCodeInputView != null) {
            result = mPinCodeInputView.getAuthCode();
        }
        return result;
    }

    /**
     * hide keyboard
     */
    public void hideKeyboard() {
        if (mPinCodeInputView == null) {
            HwLog.error(TAG, "hideKeyboard mPinCodeInputView is null.");
            return;
        }
        mPinCodeInputView.hideKeyBoard();
    }

    /**
     * return true if PinCodeAuthorizeDialog is showing
     *
     * @return result
     */
    public boolean isShowing() {
        return mCodeAuthAlertDialog != null && mCodeAuthAlertDialog.isShowing();
    }

    /**
     * setOnCancelClickListener
     *
     * @param onCancelClickListener onCancelClickListener
     */
    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        mOnCancelClickListener = onCancelClickListener;
    }

    /**
     * setOnConfirmClickListener
     *
     * @param onConfirmClickListener onConfirmClickListener
     */
    public void setOnConfirmClickListener(View.OnClickListener onConfirmClickListener) {
        mOnConfirmClickListener = onConfirmClickListener;
    }

    /**
     * show the dialog on the UI thread
     */
    public void showDialog() {
        // Showing is posted to the UI handler, so it happens after this call returns, and
        // isShowing can still be false right after it.
        ThreadPoolManager.getInstance().getUiHandler().post(this::showDialogInternal);
    }
}
