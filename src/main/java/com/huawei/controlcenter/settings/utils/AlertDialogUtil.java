/*
 * Keeps one shared AlertDialog in static state. Each init overload builds a dialog and replaces
 * sAlertDialog, and show and dismiss act on the most recently built dialog. The left (negative)
 * button forwards to whichever DialogClickListener is registered, while the right (neutral) button
 * has no listener and only closes the dialog. Because the dialog and the listener are global, a
 * later init or setDialogClickListener affects every caller, and init must run before show does
 * anything.
 */
package com.huawei.controlcenter.settings.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.Optional;

/**
 * 弹窗util
 *
 */
public final class AlertDialogUtil {
    private static final String TAG = "ST:AlertDialogUtil";

    /**
     * Null until an init succeeds. A later init replaces the reference without dismissing the old
     * dialog.
     */
    private static AlertDialog sAlertDialog;

    /**
     * Read at click time, not at build time, so a listener set after init still receives clicks. A
     * null listener makes clicks do nothing beyond closing the dialog.
     */
    private static DialogClickListener sDialogClickListener;

    /**
     * Shared by every dialog built here as the negative button listener.
     */
    private static DialogInterface.OnClickListener sClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (sDialogClickListener != null) {
                sDialogClickListener.onClick();
            }
        }
    };

    private AlertDialogUtil() {
    }

    /**
     * Returns a builder with the negative button wired to sClickListener and the neutral button
     * given a null listener, so it only closes the dialog. The numeric argument is passed through
     * as the builder's theme resource id. The result is empty when activity is null or a resource
     * lookup throws.
     */
    private static Optional<AlertDialog.Builder> create(Activity activity, int leftBtnTextRes, int rightBtnTextRes) {
        if (activity == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(new AlertDialog.Builder(activity, 33947691).setNegativeButton(
                            leftBtnTextRes, sClickListener)
                    .setNeutralButton(rightBtnTextRes, null));
        } catch (Resources.NotFoundException e) {
            HwLog.error(TAG, "res not found");
            return Optional.empty();
        }
    }

    /**
     * 关闭弹窗
     */
    public static void dismiss() {
        if (sAlertDialog == null) {
            return;
        }
        if (!sAlertDialog.isShowing()) {
            return;
        }
        sAlertDialog.dismiss();
    }

    /**
     * Inflates the shared content layout without a parent and fills its text view from contentRes.
     * It returns empty only when activity is null.
     */
    private static Optional<View> getDialogContentLayout(Activity activity, int contentRes) {
        if (activity == null) {
            return Optional.empty();
        }
        View contentLayout = activity.getLayoutInflater().inflate(R.layout.layout_setting_dialog_content, null);
        TextView textView = contentLayout.findViewById(R.id.dialog_content);
        textView.setText(activity.getString(contentRes));
        return Optional.of(contentLayout);
    }

    /**
     * Inflates the custom title layout and sets its text from titleRes. It then sizes the text
     * with the headline dimension through UiUtil's font-scale helper.
     */
    private static Optional<View> getDialogTitleLayout(Activity activity, int titleRes) {
        if (activity == null) {
            return Optional.empty();
        }
        View titleView = activity.getLayoutInflater().inflate(R.layout.layout_setting_dialog_title, null);
        TextView title = titleView.findViewById(R.id.dialog_title);
        title.setText(activity.getString(titleRes));
        UiUtil.setTextSizeWhenSystemFontScaleChanged(activity, title, R.dimen.emui_text_size_headline8);
        return Optional.of(titleView);
    }

    /**
     * 初始化无标题弹窗
     *
     * @param activity          activity指针
     * @param contentRes        内容资源id
     * @param leftBtnTextRes    左按钮文字资源id
     * @param rightBtnTextRes   右按钮文字资源id
     */
    public static void init(Activity activity, int contentRes, int leftBtnTextRes, int rightBtnTextRes) {
        // If create yields nothing, sAlertDialog keeps its previous value, so a later show may
        // display an older dialog.
        create(activity, leftBtnTextRes, rightBtnTextRes).ifPresent(builder -> {
            View contentLayout = getDialogContentLayout(activity, contentRes).orElse(null);
            if (contentLayout == null) {
                builder.setMessage(contentRes);
            } else {
                builder.setView(contentLayout);
            }
            // Built but not shown; show must be called separately.
            sAlertDialog = builder.create();
        });
    }

    /**
     * 初始化弹窗
     *
     * @param activity          activity指针
     * @param titleRes          标题资源id
     * @param contentRes        内容资源id
     * @param leftBtnTextRes    左按钮文字资源id
     * @param rightBtnTextRes   右按钮文字资源id
     */
    public static void init(Activity activity, int titleRes, int contentRes, int leftBtnTextRes, int rightBtnTextRes) {
        // Like the untitled init, with a custom title view in place of a plain title whenever the
        // layout inflates.
        create(activity, leftBtnTextRes, rightBtnTextRes).ifPresent(builder -> {
            View titleLayout = getDialogTitleLayout(activity, titleRes).orElse(null);
            View contentLayout = getDialogContentLayout(activity, contentRes).orElse(null);
            if (titleLayout == null) {
                builder.setTitle(titleRes);
            } else {
                builder.setCustomTitle(titleLayout);
            }
            if (contentLayout == null) {
                builder.setMessage(contentRes);
            } else {
                builder.setView(contentLayout);
            }
            sAlertDialog = builder.create();
        });
    }

    /**
     * 注册对话框点击监听
     *
     * @param dialogClickListener 对话框点击监听接口
     */
    public static void setDialogClickListener(DialogClickListener dialogClickListener) {
        // Static, so the listener stays in place across dialogs until replaced. Passing null turns
        // off the callback.
        AlertDialogUtil.sDialogClickListener = dialogClickListener;
    }

    /**
     * 显示弹窗
     */
    public static void show() {
        // No-op when no dialog has been built or it is already on screen, so repeated calls show
        // it only once.
        if (sAlertDialog == null) {
            return;
        }
        if (sAlertDialog.isShowing()) {
            return;
        }
        sAlertDialog.show();
    }

    /**
     * 弹窗按钮点击监听接口
     */
    public interface DialogClickListener {
        /**
         * 点击回调
         */
        void onClick();
    }

    /**
     * 初始化弹窗，内容为字符串
     *
     * @param activity          activity指针
     * @param titleRes          标题资源id
     * @param content           内容文字
     * @param leftBtnTextRes    左按钮文字资源id
     * @param rightBtnTextRes   右按钮文字资源id
     */
    public static void init(Activity activity, int titleRes, String content, int leftBtnTextRes,
            int rightBtnTextRes) {
        // Same flow as the resource-id overload, but the body text is given directly. Java picks
        // the String overload of getDialogContentLayout by the argument type.
        create(activity, leftBtnTextRes, rightBtnTextRes).ifPresent(builder -> {
            View titleLayout = getDialogTitleLayout(activity, titleRes).orElse(null);
            View contentLayout = getDialogContentLayout(activity, content).orElse(null);
            if (titleLayout == null) {
                builder.setTitle(titleRes);
            } else {
                builder.setCustomTitle(titleLayout);
            }
            if (contentLayout == null) {
                builder.setMessage(content);
            } else {
                builder.setView(contentLayout);
            }
            sAlertDialog = builder.create();
        });
    }

    /**
     * Differs from the resource overload only in setting the given text directly instead of
     * resolving a string resource.
     */
    private static Optional<View> getDialogContentLayout(Activity activity, String tips) {
        if (activity == null) {
            return Optional.empty();
        }
        View contentLayout = activity.getLayoutInflater().inflate(R.layout.layout_setting_dialog_content, null);
        TextView textView = contentLayout.findViewById(R.id.dialog_content);
        textView.setText(tips);
        return Optional.of(contentLayout);
    }
}
