/*
 * Builds and shows dialogs from the application context and keeps the latest one in the shared
 * static sAlertDialog. The public methods fill in a title, a message and button labels from string
 * resources. They then call a few private builders, which inflate a dialog layout, set a raw
 * window type so no activity is needed, and call show. The custom-layout builders first dismiss
 * whatever sAlertDialog holds. showCommonSystemDialog instead returns early while a dialog is
 * showing. The entry points that post to MAIN_HANDLER can be called from any thread; the others
 * build views on the calling thread.
 */
package com.huawei.controlcenter.base.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.fatransfer.utils.AppMarketUtil;
import com.huawei.controlcenter.plugincard.presenter.AuthorizeDialogBroadcastReceiver;
import com.huawei.controlcenter.util.HwLog;

/**
 * Dialog compatibility utility class
 */
public final class DialogAppCompatUtil {
    /**
     * Passed, with the tip layout's params, to UiUtil.setBottomNavigation in the two-button
     * builder; that method decides its unit.
     */
    private static final int VIEW_BOTTOM_MARGIN = 12;

    private static final String TAG = "DialogAppCompatUtil";

    private static final String EMUI_DIALOG_ALERT = "androidhwext:style/Theme.Emui.Dialog.Alert";

    /**
     * Every builder overwrites this field. dismissDialog, isShowing, the back-key handlers and the
     * broadcast close callback act on whatever dialog it holds when they run.
     */
    private static AlertDialog sAlertDialog;

    /**
     * Bound to the main looper, so the dialogs built by posted entry points are always created and
     * shown on the UI thread, whatever thread called them.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private DialogAppCompatUtil() {
    }

    /**
     * dismiss Dialog.
     */
    public static void dismissDialog() {
        // Does nothing when no dialog was ever built or the last one is already hidden, so
        // builders can call it unconditionally before replacing sAlertDialog.
        if (sAlertDialog != null && sAlertDialog.isShowing()) {
            sAlertDialog.dismiss();
        }
    }

    /**
     * check dialog is showing
     *
     * @return true is showing
     */
    private static boolean isShowing() {
        return sAlertDialog != null && sAlertDialog.isShowing();
    }

    /**
     * show tips Dialog
     *
     * @param context context
     * @param message message
     * @param listener negative button listener
     * @param posListener positive button listener
     */
    public static void showCommonSystemDialog(Context context, DialogMessage message,
            DialogInterface.OnClickListener listener, DialogInterface.OnClickListener posListener) {
        // A second request while a dialog is up is dropped, not swapped in; only a log line
        // records it.
        if (isShowing()) {
            HwLog.info(TAG, "showTipsDialog is already showing");
            return;
        }
        if (context == null || message == null) {
            HwLog.error(TAG, "showTipsDialog mContext or content is null");
            return;
        }
        // getIdentifier resolves the theme from its full resource name and returns 0 when the name
        // is not found; that value goes to both setTheme and the builder.
        int dialogTheme = context.getResources()
                .getIdentifier(EMUI_DIALOG_ALERT, null, null);
        context.setTheme(dialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, dialogTheme);
        // The dialog is made cancelable only when a title is present; with no title the builder's
        // default applies.
        if (!TextUtils.isEmpty(message.getTitle())) {
            builder.setTitle(message.getTitle())
                    .setCancelable(true);
        }
        if (!TextUtils.isEmpty(message.getMessage())) {
            builder.setMessage(message.getMessage());
        }
        // A button is added only when both its label and its listener are non-empty/non-null; for
        // example, a negative label with a null listener gives no negative button.
        if (!TextUtils.isEmpty(message.getNegativeMessage()) && listener != null) {
            builder.setNegativeButton(message.getNegativeMessage(), listener);
        }
        if (!TextUtils.isEmpty(message.getPositiveMessage()) && posListener != null) {
            builder.setPositiveButton(message.getPositiveMessage(), posListener);
        }
        // Replaces the shared reference, so dismissDialog and isShowing now act on this dialog.
        sAlertDialog = builder.create();
        Window window = sAlertDialog.getWindow();
        if (window != null) {
            // Same raw window type value the posted one-button and two-button dialogs use;
            // RGBA_8888 gives the surface an alpha channel.
            window.setType(2017);
            window.setFormat(PixelFormat.RGBA_8888);
        }
        sAlertDialog.setOnDismissListener((dialog) -> dismissDialog());
        sAlertDialog.show();
    }

    /**
     * show a one-button system dialog with the given message
     *
     * @param title dialog title
     */
    public static void showDialog(String title) {
        // Posting lets callers on any thread use this method; passing true selects the raw type
        // 2017 instead of TYPE_SYSTEM_ALERT in the common builder.
        MAIN_HANDLER.post(() -> {
            showOneButtonMessage(title,
                    HiPlayApplication.getContext().getString(R.string.device_list_got_it), true);
        });
    }

    /**
     * Dialog box Display When the primary device free payment installation is supported
     */
    public static void showInstallFree(String deviceName, String otherName) {
        // otherName fills the first placeholder and deviceName the second; runs on the calling
        // thread, not through MAIN_HANDLER.
        showOneButtonMessage(HiPlayApplication.getContext().getString(
                R.string.device_list_update_app_in_store, otherName, deviceName),
                HiPlayApplication.getContext().getString(R.string.device_list_got_it));
    }

    /**
     * Dialog box Display is not support free payment installation boot
     */
    public static void showNotInstallFree(String deviceName, String otherName) {
        showOneButtonMessage(HiPlayApplication.getContext().getString(
                R.string.device_list_update_not_free_install_app, otherName,
                deviceName), HiPlayApplication.getContext().getString(R.string.device_list_got_it));
    }

    /**
     * Dialog box Display.
     *
     * @param title Dialog box Title
     */
    private static void showOneButtonMessage(String title, String positiveButtonTxt) {
        // false selects TYPE_SYSTEM_ALERT as the window type, and no button listener is attached.
        showOneButtonMessage(title, positiveButtonTxt, false);
    }

    /**
     * Dialog box Display.
     *
     * @param otherName Dialog box Title
     * @param packageName package opened in the app market
     */
    public static void showThisDeviceUpdateAppOnGallery(String otherName,
            String packageName, String deviceName) {
        // The same store string as showInstallFree, but with the arguments swapped: deviceName
        // first, otherName second.
        showTwoButtonMessage(HiPlayApplication.getContext().getString(
                R.string.device_list_update_app_in_store, deviceName, otherName),
                packageName,
                HiPlayApplication.getContext().getString(R.string.device_list_go_to_update));
    }

    /**
     * Display a Dialog box with two buttons.
     *
     * @param message Content Displayed
     * @param listener Events Monitoring
     */
    public static void showTitleTwoButtonMessage(String message, String postiveButtonTxt,
            DialogInterface.OnClickListener listener, String negativeButtonTxt, DialogInterface.OnClickListener negativeListener) {
        // Hides the dialog still held in sAlertDialog before the reference is overwritten below.
        dismissDialog();
        View view = View.inflate(HiPlayApplication.getContext(),
                R.layout.device_list_dialog, null);
        View errorOneButtonLayout = view.findViewById(R.id.error_one_button_layout);
        LinearLayout tipLayout = view.findViewById(R.id.tipLayout);
        ViewGroup.LayoutParams tipLayoutParams = tipLayout.getLayoutParams();
        UiUtil.setBottomNavigation(HiPlayApplication.getContext(), tipLayoutParams, VIEW_BOTTOM_MARGIN);
        // Only the one-button section of the shared layout is made visible; both buttons come from
        // the AlertDialog builder, not from the layout.
        if (errorOneButtonLayout != null) {
            errorOneButtonLayout.setVisibility(View.VISIBLE);
        }

        TextView textView = view.findViewById(R.id.one_button_message);
        if (textView != null) {
            textView.setText(message);
        }

        // Theme is a raw resource id, the same one every custom-layout builder here passes.
        sAlertDialog = new AlertDialog.Builder(HiPlayApplication.getContext(),
                33947691).setView(view).setPositiveButton(
                postiveButtonTxt, listener).setNegativeButton(negativeButtonTxt, negativeListener).create();
        final AuthorizeDialogBroadcastReceiver receiver;
        receiver = new AuthorizeDialogBroadcastReceiver();
        // While the dialog is shown, the continuity service is started with these two strings; on
        // dismiss, stopDelay is asked to stop it after 30000 ms (30 s).
        sAlertDialog.setOnShowListener(dialog -> {
            ContinuityServiceUtil.start("CATEGORY_DEFAULT",
                    "com.huawei.controlcenter7");
        });
        sAlertDialog.setOnDismissListener(dialog -> {
            ContinuityServiceUtil.stopDelay("com.huawei.controlcenter7", 30000L);
            receiver.unregisterBroadcastReceiver(HiPlayApplication.getContext());
        });
        // A back-key release also runs the negative listener with BUTTON_NEGATIVE; returning false
        // lets the dialog's own back handling run afterward.
        sAlertDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                    event.getAction() == KeyEvent.ACTION_UP && negativeListener != null) {
                negativeListener.onClick(sAlertDialog, DialogInterface.BUTTON_NEGATIVE);
            }
            return false;
        });
        // System window type so the dialog can be shown outside an activity
        sAlertDialog.getWindow().setType(2017);

        // A new receiver is registered for every dialog shown here. It is unregistered when
        // the dialog is dismissed.
        receiver.setListener(new AuthorizeDialogBroadcastReceiver.BroadCastListener() {
            @Override
            public void onCloseDialog() {
                // Dismisses whatever dialog sAlertDialog holds when the broadcast arrives.
                sAlertDialog.dismiss();
            }
        });
        receiver.registerBroadcastReceiver(HiPlayApplication.getContext());
        sAlertDialog.show();

        // getButton only returns buttons after show has built the dialog views, so resizing must
        // follow show; the dimension is already in pixels, hence COMPLEX_UNIT_PX.
        int buttonTextSize = HiPlayApplication.getContext().getResources().getDimensionPixelSize(
                R.dimen.emui_text_size_button1);
        sAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        sAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
    }

    /**
     * Posted to the main thread; the private overload adds the localized Cancel label and a null
     * negative listener.
     */
    public static void showTwoButtonDialog(String message, String postiveButtonTxt, DialogInterface.OnClickListener listener) {
        MAIN_HANDLER.post(() -> {
            showTitleTwoButtonMessage(message, postiveButtonTxt, listener);
        });

    }

    /**
     * Dialog box Display with an update button that opens the app market.
     *
     * @param title Dialog box Title
     */
    private static void showTwoButtonMessage(String title, final String packageName,
            String postiveButtonTxt) {
        dismissDialog();
        View view = View.inflate(HiPlayApplication.getContext(),
                R.layout.device_list_dialog, null);
        // Shows the two-button section of the layout with a fixed update title and puts the
        // caller's text into the message view.
        View twoButtonLayout = view.findViewById(R.id.error_two_button_layout);
        if (twoButtonLayout != null) {
            twoButtonLayout.setVisibility(View.VISIBLE);
        }
        TextView topTitleTextView = view.findViewById(R.id.two_button_title);
        if (topTitleTextView != null) {
            topTitleTextView.setText(R.string.device_list_update_app);
        }
        TextView textView = view.findViewById(R.id.two_button_message);
        if (textView != null) {
            textView.setText(title);
        }
        // The positive button opens the app market detail page for packageName; Cancel has a null
        // listener, so it only closes the dialog.
        sAlertDialog = new AlertDialog.Builder(HiPlayApplication.getContext(),
                33947691).setView(view).setPositiveButton(postiveButtonTxt,
                (dialog, which) -> AppMarketUtil.callAppDetail(HiPlayApplication.getContext(),
                        packageName))
                .setNegativeButton(R.string.button_cancel, null).create();
        // Unlike the other custom-layout builders, no show or dismiss listener is set here, so no
        // continuity service is started or stopped.
        sAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        sAlertDialog.show();
    }

    /**
     *A Dialog box was displayed to upgrade the system.
     *
     * @param deviceName app name
     */
    public static void showUpdateSystem(String deviceName) {
        showOneButtonMessage(HiPlayApplication.getContext().getString(
                R.string.device_list_update_system, deviceName),
                HiPlayApplication.getContext().getString(R.string.device_list_got_it));
    }

    /**
     * show a one-button system dialog with the given message and button listener
     *
     * @param title dialog title
     */
    public static void showDialog(String title, DialogInterface.OnClickListener listener) {
        // Like showDialog(String), except that the listener runs both on the button and on a
        // back-key release.
        MAIN_HANDLER.post(() -> {
            showOneButtonMessage(title,
                    HiPlayApplication.getContext().getString(R.string.device_list_got_it),
                    listener, true);
        });
    }

    /**
     * Dialog box Display Common Create.
     */
    private static void showOneButtonMessage(String title, String positiveButtonTxt,
            boolean isSystemDialog) {
        // With a null listener the button only closes the dialog, and the back-key handler calls
        // nothing.
        showOneButtonMessage(title, positiveButtonTxt, null, isSystemDialog);
    }

    /**
     * Dialog box Display Common Create.
     */
    private static void showOneButtonMessage(String title, String positiveButtonTxt,
            DialogInterface.OnClickListener listener, boolean isSystemDialog) {
        dismissDialog();
        // Inflates layout_device_list_dialog, a different layout from the device_list_dialog the
        // two-button builders use.
        View view = View.inflate(HiPlayApplication.getContext(),
                R.layout.layout_device_list_dialog, null);
        View errorOneButtonLayout = view.findViewById(R.id.error_one_button_layout);
        if (errorOneButtonLayout != null) {
            errorOneButtonLayout.setVisibility(View.VISIBLE);
        }

        TextView textView = view.findViewById(R.id.one_button_message);
        if (textView != null) {
            textView.setText(title);
        }
        sAlertDialog = new AlertDialog.Builder(HiPlayApplication.getContext(),
                33947691).setView(view).setPositiveButton(
                positiveButtonTxt, listener).create();
        sAlertDialog.setOnShowListener(dialog -> {
            ContinuityServiceUtil.start("CATEGORY_DEFAULT",
                    "com.huawei.controlcenter7");
        });
        sAlertDialog.setOnDismissListener(dialog -> {
            ContinuityServiceUtil.stopDelay("com.huawei.controlcenter7", 30000L);
        });
        // A back-key release reports BUTTON_POSITIVE, so backing out counts as pressing the single
        // button.
        sAlertDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
                listener.onClick(sAlertDialog, DialogInterface.BUTTON_POSITIVE);
            }
            return false;
        });
        // System window type so the dialog can be shown outside an activity
        sAlertDialog.getWindow().setType(isSystemDialog
                ? 2017
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        sAlertDialog.show();

        // Only the positive button exists here, so only it is resized, after show has created it.
        int buttonTextSize = HiPlayApplication.getContext().getResources().getDimensionPixelSize(
                R.dimen.emui_text_size_button1);
        sAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
    }

    /**
     * TitleDisplay a Dialog box with two buttons.
     *
     * @param message Content Displayed
     * @param listener Events Monitoring
     */
    private static void showTitleTwoButtonMessage(String message, String postiveButtonTxt,
            DialogInterface.OnClickListener listener) {
        // With a null negative listener, both Cancel and the back key only close the dialog.
        String cancel = HiPlayApplication.getContext().getString(R.string.button_cancel);
        showTitleTwoButtonMessage(message, postiveButtonTxt, listener, cancel, null);
    }

    /**
     * Mutable holder for the four texts read by showCommonSystemDialog; a null or empty field
     * makes that builder skip the matching title, message or button.
     */
    public static class DialogMessage {
        /**
         * Content Displayed.
         */
        String message;

        /**
         * Cancel Button Content.
         */
        String negativeMessage;

        /**
         * Confirmation Button Content.
         */
        String positiveMessage;

        /**
         * Title Content.
         */
        String title;

        /**
         * Argument order is message, negative, positive, title.
         */
        public DialogMessage(String message, String negativeMessage, String positiveMessage, String title) {
            this.message = message;
            this.negativeMessage = negativeMessage;
            this.positiveMessage = positiveMessage;
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public String getNegativeMessage() {
            return negativeMessage;
        }

        public String getPositiveMessage() {
            return positiveMessage;
        }

        public String getTitle() {
            return title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setNegativeMessage(String negativeMessage) {
            this.negativeMessage = negativeMessage;
        }

        public void setPositiveMessage(String positiveMessage) {
            this.positiveMessage = positiveMessage;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
