/*
 * Installs View.AccessibilityDelegate objects that change what screen readers announce for a view
 * and which actions they offer. Each installer sets a new delegate and replaces any earlier one,
 * so only the last installer applied to a view takes effect. isAccessibilityEnable reads the
 * system AccessibilityManager and gates addLongClickAnnounce and performAccessibilityAction.
 */
package com.huawei.controlcenter.settings.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.galaxy.view.OnAccessibilityDeleteListener;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * Accessibility related utilities
 */
public final class AccessibilityUtil {
    /**
     * AccessibilityAction id for accessibility action
     */
    public static final String ACCESSIBILITY_ACTION = "com.huawei.controlcenter.accessibility.action";

    private static final String TAG = "ST:AccessibilityUtil";

    /**
     * 设置无障碍焦点前的延迟时间
     */
    private static final int ACCESSIBILITY_DELAY_MILLIS = 100;

    private AccessibilityUtil() {
    }

    /**
     * Reports the view as clickable with a click action, even if the view itself is not clickable.
     * A null view is ignored.
     */
    public static void addClickAnnounce(View view) {
        if (view == null) {
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, accessibilityNodeInfo);
                accessibilityNodeInfo.setClickable(true);
                accessibilityNodeInfo.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        });
    }

    /**
     * 给view填充一个long click播报
     *
     * @param view        长按控件
     * @param description 控件描述文字
     */
    public static void addLongClickAnnounce(View view, String description) {
        if (view == null) {
            return;
        }
        // The delegate is installed only if accessibility is on at call time. If a reader is
        // enabled later, it sees the view's default info.
        if (!isAccessibilityEnable()) {
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Drops the click action so the node offers only long click, labelled with
                // description. It also reports plain View as the class name in place of the host's
                // own class.
                info.setClickable(false);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                        AccessibilityNodeInfo.ACTION_LONG_CLICK, description));
                info.setClassName(View.class.getName());
            }
        });
    }

    /**
     * 无障碍服务是否启用
     *
     * @return 无障碍服务启用返回true，未启用或异常返回false
     */
    public static boolean isAccessibilityEnable() {
        Context context = AppContextUtil.getHiPlayContext();
        if (context == null) {
            HwLog.info(TAG, "context is null");
            return false;
        }
        // instanceof also handles a null service result, which falls through to false.
        Object manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager instanceof AccessibilityManager) {
            return ((AccessibilityManager) manager).isEnabled();
        }
        return false;
    }

    /**
     * 通过无障碍获取焦点
     *
     * @param focusView 需要获取焦点得View
     */
    public static void performAccessibilityAction(View focusView) {
        if (!isAccessibilityEnable()) {
            HwLog.error(TAG, "accessibility is disable");
            return;
        }
        if (focusView == null) {
            HwLog.error(TAG, "focusView is null");
            return;
        }
        // Focus is requested 100 ms later through the view's message queue rather than at once.
        // The null Bundle passes no action arguments.
        focusView.postDelayed(() -> focusView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null),
                ACCESSIBILITY_DELAY_MILLIS);
    }

    /**
     * 设置无障碍customized action,如 删除、新增等
     *
     * @param view          需要设置无障碍customized action的view
     * @param actionId      action id
     * @param deleteListener customized action触发监听器
     */
    public static void setAccessibility(View view, int actionId, OnAccessibilityDeleteListener deleteListener) {
        // view must be non-null here, unlike the other installers, which return early on null.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Without an app context the node keeps only its default info and gets neither
                // added action.
                Context context = HiPlayApplication.getContext();
                if (context == null) {
                    return;
                }
                Resources res = context.getResources();
                if (info == null) {
                    return;
                }
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                // actionId is both the action id and the string resource for its label, so it must
                // name a valid string resource. A missing one throws from getText.
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(actionId, res.getText(actionId)));
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // Only the custom action id goes to deleteListener and reports handled. All other
                // actions, including click, get default handling.
                if (action == actionId) {
                    deleteListener.onDelete(host);
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
    }

    /**
     * Makes readers announce the view with the given class name instead of its own. A null view is
     * ignored.
     */
    public static void weightTypeAnnounce(View view, CharSequence className) {
        if (view == null) {
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(className);
            }
        });
    }
}
