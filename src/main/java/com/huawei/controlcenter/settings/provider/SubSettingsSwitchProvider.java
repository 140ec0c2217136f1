/*
 * Serves call requests for a sub-switch entry: whether it is shown, its on/off summary, change
 * notifications and a dynamic search result for the smart recommend item. call routes each method
 * name through getResultBundle under a static lock, registering with SettingsUtil for the length
 * of the request as SearchProvider does. Switch state is read from, and change notifications sent
 * through, SwitchContentProvider. Unknown methods and change notifications both return
 * Bundle.EMPTY.
 */
package com.huawei.controlcenter.settings.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.settings.utils.SettingsUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * Content provider for ControlCenter sub switch
 */
public class SubSettingsSwitchProvider extends ContentProvider {
    private static final String DATA_KEY_REF = "data_key_reference";

    /**
     * search intent action
     */
    private static final String DYNAMIC_INTENT_ACTION = "dynamic_intent_action";

    /**
     * search intent target class
     */
    private static final String DYNAMIC_INTENT_TARGET_CLASS = "dynamic_intent_target_class";

    /**
     * search target package
     */
    private static final String DYNAMIC_INTENT_TARGET_PACKAGE = "dynamic_intent_target_package";

    /**
     * search title
     */
    private static final String DYNAMIC_TITLE = "dynamic_title";

    /**
     * The only reference value that yields search data. It is compared with the whole reference
     * value, with no "#" split.
     */
    private static final String ITEM_SMART_RECOMMEND = "smartRecommend";

    private static final String SUB_SWITCH_ACTIVITY_CLASS =
            "com.huawei.controlcenter.settings.presenter.DeviceRecommendActivity";

    private static final String TAG = "SubSettingsProvider";

    /**
     * Static, so calls reaching any instance run one at a time.
     */
    private static final Object LOCK = new Object();

    /**
     * The summary reflects the control panel switch checked via
     * isCtrlPanelSwitchOnAfterCheckAndInit(true), localized with the HiPlay context. Without that
     * context the result is an empty bundle.
     */
    private static Bundle getSummary() {
        HwLog.debug(TAG, "getSummary");
        Context context = AppContextUtil.getHiPlayContext();
        if (context == null) {
            HwLog.warn(TAG, "getSummary context is null");
            return Bundle.EMPTY;
        }
        String stateStr = SwitchContentProvider.isCtrlPanelSwitchOnAfterCheckAndInit(true)
                ? context.getResources().getString(
                        R.string.switch_state_on) : context.getResources()
                .getString(R.string.switch_state_off);
        Bundle result = new Bundle();
        result.putString("summary", stateStr);
        return result;
    }

    /**
     * the sub switch item is always shown
     */
    private static Bundle isShow() {
        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("isShow", true);
        return resultBundle;
    }

    /**
     * handle onCollaborationSwitchChange
     *
     * @param extras Bundle
     */
    private static void onCollaborationSwitchChange(Bundle extras) {
        if (extras == null) {
            HwLog.warn(TAG, "switchStateBundle is null");
            return;
        }
        try {
            // A missing key reads as false.
            boolean isSwitchOn = extras.getBoolean("isSwitchOn", false);
            HwLog.debug(TAG, "isSwitchOn:", isSwitchOn);
            boolean isSwitchOnInPrefs = SwitchContentProvider.isCollaborationOn();
            HwLog.debug(TAG, "isSwitchOnInPrefs:", isSwitchOnInPrefs);
            // Both sub switches are notified in this order whatever value arrived.
            SwitchContentProvider.notifySubSwitchChange("hiAiRecommendSwitch");
            SwitchContentProvider.notifySubSwitchChange("ctrlPanelSwitch");
        } catch (BadParcelableException exception) {
            HwLog.error(TAG, "on switch change get extra failed");
        }
    }

    /**
     * dynamic search data for the smart recommend item
     */
    private Bundle getDynamicSearchData(Bundle extras) {
        // Null extras or a failed read leave the reference empty, and an empty reference never
        // matches below.
        String dataKeyRef = "";
        if (extras != null) {
            try {
                dataKeyRef = extras.getString(DATA_KEY_REF, "");
            } catch (BadParcelableException exception) {
                HwLog.error(TAG, "get dynamic search data extra failed");
            }
        }

        Bundle result = new Bundle();
        Context context = AppContextUtil.getHiPlayContext();
        // Both the matching key and the HiPlay context are needed, since the title and package
        // come from that context.
        if (ITEM_SMART_RECOMMEND.equals(dataKeyRef) && context != null) {
            result.putString(DYNAMIC_TITLE, context
                    .getString(R.string.super_terminal_suggest_title));
            result.putString(DYNAMIC_INTENT_ACTION, "com.huawei.controlcenter.collaboration.EXTRA_SUB_SWITCHES");
            result.putString(DYNAMIC_INTENT_TARGET_CLASS, SUB_SWITCH_ACTIVITY_CLASS);
            result.putString(DYNAMIC_INTENT_TARGET_PACKAGE, context.getPackageName());
        } else {
            HwLog.debug(TAG, dataKeyRef + " not support search");
            return Bundle.EMPTY;
        }
        return result;
    }

    private Bundle getResultBundle(String method, Bundle extras) {
        switch (method) {
            case "isShow":
                return isShow();
            case "getSummary":
                return getSummary();
            case "onCollaborationSwitchChange":
                onCollaborationSwitchChange(extras);
                // Falls through to the shared Bundle.EMPTY return, so the caller gets no payload
                // for a change notification.
                break;
            case "getDynamicSearchData":
                return getDynamicSearchData(extras);
            default:
                // Unknown names also return Bundle.EMPTY, not null as in SearchProvider.
                HwLog.warn(TAG, "call with unsupported method " + method);
        }
        return Bundle.EMPTY;
    }

    @Override
    public final boolean onCreate() {
        return false;
    }

    /**
     * Table access is not served: query, getType and insert return null, and delete and update
     * report zero rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values,
                            String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Unlike SearchProvider, arg is ignored and an empty arg still gets a bundle.
        HwLog.debug(TAG, "call method:" + method);
        Bundle resultBundle;
        synchronized (LOCK) {
            // Removal in finally clears the registration even when a handler throws.
            SettingsUtil.addUsingProviderMap(TAG);
            try {
                resultBundle = getResultBundle(method, extras);
            } finally {
                SettingsUtil.removeUsingProviderMap(TAG);
            }
        }
        return resultBundle;
    }
}
