/*
 * Serves on/off switches to other processes through ContentProvider.call and keeps them as
 * booleans in the default SharedPreferences of the HiPlay context. Query, insert, update, delete
 * and getType are not served. Each call holds one static lock and is registered with SettingsUtil
 * while it runs. It forces "collaborationSwitch" to true, then getResultBundle dispatches on the
 * method name. Reads combine the main state with the "ctrlPanelSwitch" and "hiAiRecommendSwitch"
 * sub-switches, and only the owner user gets true or may write. Writes commit synchronously,
 * notify observers on SettingsConstant URIs and report through ReporterUtil.
 */
package com.huawei.controlcenter.settings.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.huawei.controlcenter.settings.utils.SettingsConstant;
import com.huawei.controlcenter.settings.utils.SettingsUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

/**
 * 开关设置界面ContentProvider
 *
 * 0 不开启
 * 1 开启
 * -1 未曾设置过开关状态
 */
public class SwitchContentProvider extends ContentProvider {
    /**
     * 默认的开关状态值，表示未曾设置过
     */
    private static final int DEFAULT_STATE = -1;

    /**
     * 同意的开关状态值
     */
    private static final int AGREE_STATE = 1;

    /**
     * 已经不同意的开关状态值
     */
    private static final int DISAGREE_STATE = 0;

    private static final String TAG = "SwitchProvider";
    /**
     * Method name for the history query; its answer is an int under EXTRA_KEY_HISTORY_STATE, using
     * the -1/0/1 values above.
     */
    private static final String CALL_GET_HISTORY_STATE = "getHistoryState";
    private static final String EXTRA_KEY_HISTORY_STATE = "historyState";
    /**
     * Key shared by requests and replies: set methods read the wanted state from it and every
     * check or set reply carries the resulting state under it.
     */
    private static final String EXTRA_KEY_IS_SWITCH_ON = "isSwitchOn";

    private static final String CALL_NEED_SHOW_ENHANCE_SERVICE = "needShowEnhanceService";
    private static final String EXTRA_KEY_NEED_SHOW_ENHANCE_SERVICE = "needShowService";
    private static final String CALL_GET_CONTROL_CENTER_STATE = "getControlCenterState";
    private static final String EXTRA_KEY_IS_CONTROL_CENTER_ENABLE = "isControlCenterEnable";

    /**
     * Static, so calls on every provider instance in this process run one at a time and a
     * read-then-commit sequence on the preferences is not interleaved with another call.
     */
    private static final Object LOCK = new Object();

    /**
     * Returned as the row count from delete and update.
     */
    private static final int ACTION_NOT_SUPPORT = -1;

    @Override
    public boolean onCreate() {
        // Nothing is set up here; preferences are fetched again inside each call.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Logged before taking the lock, so a call waiting on the lock is already logged.
        HwLog.info(TAG, "swtch call start " + method + " by " + getCallingPackage());
        synchronized (LOCK) {
            // Paired with the removal in finally, so the TAG entry is dropped even when dispatch
            // throws.
            SettingsUtil.addUsingProviderMap(TAG);
            try {
                // make sure the main collaboration switch is on before handling the call
                isCollaborationOn();
                return getResultBundle(method, extras);
            } finally {
                SettingsUtil.removeUsingProviderMap(TAG);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        HwLog.error(TAG, "query not supported");
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        HwLog.error(TAG, "insert not supported");
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        HwLog.error(TAG, "delete not supported");
        return ACTION_NOT_SUPPORT;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        HwLog.error(TAG, "update not supported");
        return ACTION_NOT_SUPPORT;
    }

    /**
     * A String switch on a null method throws NullPointerException. Unknown names get
     * Bundle.EMPTY, which holds no keys, so a caller reading isSwitchOn gets its own default.
     */
    private Bundle getResultBundle(String method, Bundle bundle) {
        Bundle result = new Bundle();
        switch (method) {
            // Both spellings are handled the same way, as are the two set spellings below.
            case "checkControlSwith":
            case "checkControlSwitch":
                result.putBoolean(
                        EXTRA_KEY_IS_SWITCH_ON, getSwitchState());
                return result;
            case "setControlSwitch":
            case "setControlSwith":
                return setSwitchState(bundle);
            case CALL_GET_HISTORY_STATE:
                return getHistoryState();
            case CALL_GET_CONTROL_CENTER_STATE:
                return getControlCenterState();
            case CALL_NEED_SHOW_ENHANCE_SERVICE:
                return needShowEnhanceService();
            case "checkCtrlPanelSwitch":
                result.putBoolean(
                        EXTRA_KEY_IS_SWITCH_ON, getSubSwitchState());
                return result;
            case "setCtrlPanelSwitch":
                return setSwitch(bundle, "ctrlPanelSwitch");
            case "checkHiAiRecommendSwitch":
                Bundle checkResult = new Bundle();
                checkResult.putBoolean(EXTRA_KEY_IS_SWITCH_ON, getSmartRecommendSwitchState());
                return checkResult;
            case "setHiAiRecommendSwitch":
                return setSwitch(bundle, "hiAiRecommendSwitch");
            default:
                HwLog.warn(TAG, "call with unsupported method " + method);
                return Bundle.EMPTY;
        }
    }

    /**
     * Result is true only for the owner. If "hiAiRecommendSwitch" was never stored, the main state
     * is used. Example: ctrlPanelSwitch stored false and hiAiRecommendSwitch stored true gives
     * false; with hiAiRecommendSwitch absent it gives true.
     */
    private boolean getSmartRecommendSwitchState() {
        if (!AppContextUtil.isUserOwner()) {
            HwLog.info(TAG, "getSmartRecommendSwitchState only owner support switch");
            return false;
        }
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(AppContextUtil.getHiPlayContext());
        boolean enabled = getSubSwitchState()
                && pref.getBoolean("hiAiRecommendSwitch", false);
        // if not set, return main switch state
        if (!pref.contains("hiAiRecommendSwitch")) {
            enabled = getSwitchState();
        }
        HwLog.info(TAG, "get smart recommend switch " + enabled + " with " + getCallingPackage());
        return enabled;
    }

    /**
     * For the owner getSwitchState is true, so the result equals the stored "ctrlPanelSwitch" when
     * present and true when absent.
     */
    private boolean getSubSwitchState() {
        if (!AppContextUtil.isUserOwner()) {
            HwLog.info(TAG, "getSubSwitchState only owner support switch");
            return false;
        }
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(AppContextUtil.getHiPlayContext());
        boolean enabled = getSwitchState();
        // if not set, return main switch state
        if (pref.contains("ctrlPanelSwitch")) {
            enabled = enabled && pref.getBoolean("ctrlPanelSwitch", false);
        }
        HwLog.info(TAG, "get sub switch " + enabled + " with " + getCallingPackage());
        return enabled;
    }

    /**
     * Goes through isCollaborationOn, so even a read stores "collaborationSwitch" as true.
     */
    private boolean getSwitchState() {
        if (!AppContextUtil.isUserOwner()) {
            HwLog.info(TAG, "getSwitchState only owner support switch");
            return false;
        }
        boolean state = isCollaborationOn();
        HwLog.info(TAG, "get switch " + state + " by " + getCallingPackage());
        return state;
    }

    /**
     * Package-private and static so other code in the package can use it without an instance.
     * Every path returns true. Because call() runs this first, a false stored by setControlSwitch
     * is set back to true on the next call.
     */
    static boolean isCollaborationOn() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppContextUtil.getHiPlayContext());
        try {
            // The default false makes an absent key take the write branch too.
            if (!preferences.getBoolean("collaborationSwitch", false)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("collaborationSwitch", true);
                editor.commit();
                HwLog.info(TAG, "switch set to collaborationSwitch true.");
            }
        } catch (android.os.BadParcelableException ex) {
            HwLog.error(TAG, "set main switch get extra failed");
        }
        // always on
        return true;
    }

    /**
     * One-time step keyed by the "forceTurnOnCtrlPanelSwitch" marker. Once the marker exists it
     * returns false and stages nothing. Otherwise it stages ctrlPanelSwitch true if it is false,
     * stages the marker, and reports whether it turned the switch on. Edits are only staged on the
     * caller's editor, so the caller must commit.
     */
    private static boolean isCtrlPanelForceTurnOn(
            SharedPreferences preferences, SharedPreferences.Editor editor) {
        if (preferences.contains("forceTurnOnCtrlPanelSwitch")) {
            HwLog.info(TAG, "force turn on ctrl panel pref already exists");
            return false;
        }
        // first check: when this value is false, turn it on
        HwLog.info(TAG, "check force turn on ctrl panel switch");
        // Reads committed data; staged edits on the editor are not visible here.
        boolean currentState = preferences.getBoolean("ctrlPanelSwitch", false);
        boolean forceTurnedOn = false;
        if (!currentState) {
            HwLog.info(TAG, "force turn on ctrl panel switch");
            editor.putBoolean("ctrlPanelSwitch", true);
            forceTurnedOn = true;
        }
        editor.putInt("forceTurnOnCtrlPanelSwitch", 1);
        return forceTurnedOn;
    }

    /**
     * 返回当前卡片子开关状态
     *
     * @return true 开启子开关 false 未开启
     */
    public static boolean isCtrlPanelSwitchOn() {
        // Does not read the preferences directly. It asks the provider at
        // SettingsConstant.BASE_URI with "checkCtrlPanelSwitch", so the answer follows that
        // provider's owner and sub-switch rules.
        HwLog.verbose(TAG, "check status");
        boolean result = false;
        Bundle resultBundle = null;
        try {
            HwLog.debug(TAG, "isCtrlPanelSwitchOn getContext " + AppContextUtil.getContext() + " " + AppContextUtil.getPluginContext());
            resultBundle = AppContextUtil.getHiPlayContext().getContentResolver().call(
                    SettingsConstant.BASE_URI,
                    "checkCtrlPanelSwitch", null, null);
            // A null bundle, or one without the key, counts as off.
            result = resultBundle != null && resultBundle.getBoolean(
                    EXTRA_KEY_IS_SWITCH_ON, false);
            HwLog.debug(TAG, "switch on?", result, "bundle null?", resultBundle == null);
            return result;
        } catch (IllegalArgumentException | IllegalStateException | SecurityException ex) {
            HwLog.warn(TAG, "checkCtrlPanelSwitch not ready result is null? "
                    + (resultBundle == null));
            return false;
        }
    }

    /**
     * 内部调用，初始化卡片开关和智能推荐开关
     *
     * @param isNeedNotifyChange 是否通知开关变化
     * @return 智能推荐开关状态
     */
    static boolean isCtrlPanelSwitchOnAfterCheckAndInit(boolean isNeedNotifyChange) {
        // Example: on a fresh install neither key exists. Both are staged true with the marker,
        // and the method returns true. With isNeedNotifyChange true, both sub-switch URIs are
        // notified and both changes reported. A stored false ctrlPanelSwitch without the marker is
        // also turned on once.
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(AppContextUtil.getHiPlayContext());
        boolean ctrlPanelSwitchState;
        boolean hiAiSwitchState;
        SharedPreferences.Editor editor = pref.edit();
        boolean forceTurnOnChanged;
        if (pref.contains("ctrlPanelSwitch")) {
            // first check: when this value is false, turn it on
            forceTurnOnChanged = isCtrlPanelForceTurnOn(pref, editor);
            // The preference still holds the old value until commit, so a staged force-on must be
            // taken from forceTurnOnChanged.
            ctrlPanelSwitchState = forceTurnOnChanged || pref.getBoolean("ctrlPanelSwitch", false);
        } else {
            HwLog.info(TAG, "turn on ctrl panel switch when value not exists");
            editor.putBoolean("ctrlPanelSwitch", true);
            editor.putInt("forceTurnOnCtrlPanelSwitch", 1);
            ctrlPanelSwitchState = true;
            forceTurnOnChanged = true;
        }
        if (forceTurnOnChanged && isNeedNotifyChange) {
            notifySubSwitchChange("ctrlPanelSwitch");
            ReporterUtil.reportSwitchStatusChange("ctrlPanelSwitch",
                    ctrlPanelSwitchState);
        }
        if (!pref.contains("hiAiRecommendSwitch")) {
            // default turns on, if smart recommend has not been set, turn on automatically
            HwLog.info(TAG, "turn on smart recommend switch when value not exists");
            editor.putBoolean("hiAiRecommendSwitch", true);
            hiAiSwitchState = true;
            if (isNeedNotifyChange) {
                notifySubSwitchChange("hiAiRecommendSwitch");
                ReporterUtil.reportSwitchStatusChange("hiAiRecommendSwitch", true);
            }
        } else {
            hiAiSwitchState = pref.getBoolean("hiAiRecommendSwitch", false);
        }
        // One commit writes every edit staged above, including the marker from
        // isCtrlPanelForceTurnOn.
        editor.commit();
        return hiAiSwitchState;
    }

    /**
     * True exactly for the owner user; no preference is consulted.
     */
    private Bundle needShowEnhanceService() {
        Bundle bundle = new Bundle();
        if (!AppContextUtil.isUserOwner()) {
            HwLog.info(TAG, "skip show enhance service when not owner user");
            bundle.putBoolean(EXTRA_KEY_NEED_SHOW_ENHANCE_SERVICE, false);
            return bundle;
        }
        bundle.putBoolean(EXTRA_KEY_NEED_SHOW_ENHANCE_SERVICE, true);
        HwLog.info(TAG, "need show enhance service");
        return bundle;
    }

    /**
     * Example: key absent gives -1, stored true gives 1, stored false gives 0. Because call()
     * stores true first, a call made through call() reports 1 unless that write failed.
     */
    private Bundle getHistoryState() {
        Bundle bundle = new Bundle();
        int state = DEFAULT_STATE;
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(AppContextUtil.getHiPlayContext());
        if (pref.contains("collaborationSwitch")) {
            state = pref.getBoolean("collaborationSwitch", false) ? 1 : 0;
        }
        bundle.putInt(EXTRA_KEY_HISTORY_STATE, state);
        HwLog.info(TAG, "history state " + state);
        return bundle;
    }

    /**
     * Fixed answer; no stored state is read.
     */
    private Bundle getControlCenterState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_KEY_IS_CONTROL_CENTER_ENABLE, true);
        HwLog.info(TAG, "get switch state enable");
        return bundle;
    }

    /**
     * 子开关状态改变时, 触发改变通知changeUri, 通知对应的Observer
     *
     * @param key 子开关键值
     */
    public static void notifySubSwitchChange(String key) {
        HwLog.info(TAG, "notify changed " + key);
        // Any key other than "ctrlPanelSwitch", including null, goes to the smart recommend URI.
        Uri changeUri = "ctrlPanelSwitch".equals(key)
                ? SettingsConstant.SUB_SWITCH_URI
                : SettingsConstant.SMART_RECOMMEND_PATH_SWITCH_URI;
        AppContextUtil.getHiPlayContext().getContentResolver().notifyChange(changeUri, null);
    }

    /**
     * 开关状态改变时, 通知其他进程开关状态已经改变
     *
     * @param context 上下文
     */
    public static void notifySwitchChange(Context context) {
        HwLog.info(TAG, "notify changed");
        HwLog.debug(TAG, "notify changed APPContextUtil.getContext():" + AppContextUtil.getContext());
        HwLog.debug(TAG, "notify changed context:" + context + " app context:" + context.getApplicationContext());
        // The application context's resolver is used, so any Context works; a null context throws
        // NullPointerException.
        context.getApplicationContext().getContentResolver().notifyChange(
                SettingsConstant.SWITCH_URI, null);
    }

    /**
     * Generic setter for one sub-switch key. Null extras give Bundle.EMPTY and a non-owner gets
     * false with nothing written. The stored value is re-read for the reply, so it reflects what
     * is saved even if reading the extras failed.
     */
    private Bundle setSwitch(Bundle bundle, String switchKey) {
        if (bundle == null) {
            HwLog.error(TAG, "skip extras is null");
            return Bundle.EMPTY;
        }
        Bundle res = new Bundle();
        if (!AppContextUtil.isUserOwner()) {
            HwLog.info(TAG, "setSwitchState only owner support switch");
            res.putBoolean(EXTRA_KEY_IS_SWITCH_ON, false);
            return res;
        }
        boolean oldState;
        boolean newState;
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(AppContextUtil.getHiPlayContext());
        try {
            // A request without isSwitchOn reads as false and turns the switch off. Unparcelling
            // the extras here is what can raise BadParcelableException.
            newState = bundle.getBoolean(EXTRA_KEY_IS_SWITCH_ON);
            oldState = pref.getBoolean(switchKey, false);
            // An absent key is written even when the request is false, so the first set always
            // stores a value, notifies and reports.
            if (!pref.contains(switchKey) || oldState != newState) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(switchKey, newState);
                editor.commit();
                notifySubSwitchChange(switchKey);
                ReporterUtil.reportSwitchStatusChange(switchKey, newState);
                HwLog.info(TAG, "switch " + switchKey + " set to " + newState);
            }
        } catch (android.os.BadParcelableException ex) {
            HwLog.error(TAG, "get extra failed");
        }
        res.putBoolean(EXTRA_KEY_IS_SWITCH_ON,
                pref.getBoolean(switchKey, false));
        return res;
    }

    /**
     * Sets the main switch. Unlike setSwitch, all three states are reported and all three URIs
     * notified on every owner request, whether or not anything changed.
     */
    private Bundle setSwitchState(Bundle bundle) {
        if (bundle == null) {
            HwLog.error(TAG, "set switch bundle null");
            return Bundle.EMPTY;
        }
        Bundle res = new Bundle();
        if (!AppContextUtil.isUserOwner()) {
            HwLog.info(TAG, "setSwitchState only owner support");
            res.putBoolean(EXTRA_KEY_IS_SWITCH_ON, false);
            return res;
        }
        boolean oldState;
        boolean newState;
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(AppContextUtil.getHiPlayContext());
        try {
            newState = bundle.getBoolean(EXTRA_KEY_IS_SWITCH_ON);
            oldState = pref.getBoolean("collaborationSwitch", false);
            // initialize the sub switches before updating the main switch
            isCtrlPanelSwitchOnAfterCheckAndInit(false);
            if (!pref.contains("collaborationSwitch") || oldState != newState) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("collaborationSwitch", newState);
                editor.commit();
                HwLog.info(TAG, "switch set to " + newState);
            }
        } catch (android.os.BadParcelableException ex) {
            HwLog.error(TAG, "set main switch get extra failed");
        }
        // Re-read after the commit so the reply and report show the stored value, including when
        // the extras could not be read.
        boolean changedNewState = pref.getBoolean("collaborationSwitch", false);

        ReporterUtil.reportSwitchStatusChange(changedNewState);
        ReporterUtil.reportSwitchStatusChange("ctrlPanelSwitch",
                pref.getBoolean("ctrlPanelSwitch", false));
        ReporterUtil.reportSwitchStatusChange("hiAiRecommendSwitch",
                pref.getBoolean("hiAiRecommendSwitch", false));
        notifySwitchChange(AppContextUtil.getHiPlayContext());
        notifySubSwitchChange("ctrlPanelSwitch");
        notifySubSwitchChange("hiAiRecommendSwitch");
        res.putBoolean(EXTRA_KEY_IS_SWITCH_ON, changedNewState);
        return res;
    }
}
