/*
 * Speaks short status texts to accessibility services by sending TYPE_ANNOUNCEMENT events. A
 * continuity state maps to a string resource, the id is resolved to text with the given context,
 * and the text is sent through the AccessibilityManager. Nothing is sent unless UiUtil reports
 * accessibility as enabled. A null context or empty text is logged and dropped.
 */
package com.huawei.controlcenter.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.util.HwLog;

/**
 * Accessibility announcement helpers.
 */
public class FaAccessibilityUtil {

    private static final String TAG = "FaAccessibilityUtil";

    private FaAccessibilityUtil() {
    }

    /**
     * populate a String to be announced in AccessibilityEvent based on ContinuityState
     *
     * @param state continuity state
     */
    public static void populateAnnounceByContinuityState(ContinuityState state) {
        // Several states share one message: DEFAULT and INTERRUPTED say disconnected, CONNECTING
        // and PREPARING say hopping, and CONNECT_FAILED and ERROR say hop failed. Unlisted states
        // only log. A null state makes the switch throw NullPointerException.
        switch (state) {
            case DEFAULT:
            case INTERRUPTED:
                populateForAnnounce(HiPlayApplication.getContext(), R.string.device_list_status_disconnected);
                break;
            case INTERRUPTING:
                populateForAnnounce(HiPlayApplication.getContext(), R.string.device_list_status_disconnecting);
                break;
            case CONNECTING:
            case PREPARING:
                populateForAnnounce(HiPlayApplication.getContext(), R.string.device_list_status_hopping);
                break;
            case CONTINUING:
                populateForAnnounce(HiPlayApplication.getContext(), R.string.device_list_status_hopped);
                break;
            case INTERRUPT_FAILED:
                populateForAnnounce(HiPlayApplication.getContext(), R.string.device_list_disconnect_failed);
                break;
            case CONNECT_FAILED:
            case ERROR:
                populateForAnnounce(HiPlayApplication.getContext(), R.string.device_list_status_hop_failed);
                break;
            default:
                HwLog.error(TAG, "populateAnnounceByState unsupported state:", state);
                break;
        }
    }

    /**
     * announce by TYPE_ANNOUNCEMENT
     *
     * @param context        context
     * @param announcement announcement
     */
    public static void populateForAnnounce(Context context, String announcement) {
        // Cheap argument checks run first; the instanceof test below also rejects a null result
        // from getSystemService.
        if (context == null || TextUtils.isEmpty(announcement)) {
            HwLog.error(TAG, "populateForAnnounce context or announce is null");
            return;
        }
        Object service = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (!(service instanceof AccessibilityManager)) {
            HwLog.error(TAG, "populateForAnnounce error:service type error");
            return;
        }

        // When accessibility is off the method returns without logging, so callers can announce
        // unconditionally.
        if (!UiUtil.isAccessibilityEnabled(context)) {
            return;
        }

        AccessibilityEvent event = AccessibilityEvent.obtain();
        event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        // The sender is described by the context's runtime class name and its package.
        event.setClassName(context.getClass().getName());
        event.setPackageName(context.getPackageName());
        event.getText().add(announcement);
        ((AccessibilityManager) service).sendAccessibilityEvent(event);
        HwLog.debug(TAG, "populateForAnnounce:", announcement);
    }

    /**
     * announce by type: TYPE_ANNOUNCEMENT
     *
     * @param context          context
     * @param announcementResId announcement resource id
     */
    public static void populateForAnnounce(Context context, int announcementResId) {
        if (context == null) {
            HwLog.error(TAG, "populateForAnnounce context is null");
            return;
        }

        // getString throws Resources.NotFoundException for an unknown id; an empty resolved string
        // is then rejected by the String overload.
        String announcementStr = context.getResources().getString(announcementResId);
        populateForAnnounce(context, announcementStr);
    }
}
