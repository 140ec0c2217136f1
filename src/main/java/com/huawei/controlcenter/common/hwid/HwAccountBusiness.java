/*
 * Reports whether an account is signed in by reading the hasLogin column from a content provider,
 * and caches the answer in static fields for up to 3000 ms. isLoginIn serves the cached state
 * while it is fresh. On its first call, or after unregistering, it registers the broadcast
 * receiver and queries the provider. The receiver re-queries whenever a login or remove-account
 * broadcast arrives, so the cache follows account changes between calls. silentSignIn is separate:
 * it wraps the account service's silent sign-in and reports a result through AccountCallBack,
 * passing null on failure or cancellation.
 */
package com.huawei.controlcenter.common.hwid;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import base.async.lib.tasks.Task;

import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HwAccountBusiness {
    private static final String TAG = HwAccountBusiness.class.getSimpleName();
    /**
     * Cache lifetime in milliseconds for isLoginIn. For example, with a state saved at 10000 ms, a
     * call at 12500 ms (age 2500) returns the cached value, and a call at 13000 ms (age 3000)
     * queries again.
     */
    private static final long HW_ACCOUNT_TIMEOUT = 3000;
    /**
     * Starting value of loginState in isHwIdLogin. It is kept when no row carries a Long hasLogin
     * value, which makes the result "not logged in".
     */
    private static final int DEFAULT_VALUE = 0;
    /**
     * The only hasLogin value treated as signed in; 0, 2 or any other number maps to false.
     */
    private static final int LOGIN_STATE = 1;

    /**
     * Both broadcast actions only trigger a re-query. The receiver never derives the state from
     * which action arrived.
     */
    private static final String ACTION_HWID_LOGIN_IN = "com.huawei.hwid.loginSuccess.anonymous";
    private static final String ACTION_HWID_LOGIN_OUT = "com.huawei.hwid.ACTION_REMOVE_ACCOUNT";
    private static final String COLUMN_HAS_LOGIN = "hasLogin";
    private static final String STRING_URI_PROVIDER_HAS_LOGIN = "content://com.huawei.hwid.api.provider/has_login";
    /**
     * Passed to registerReceiver so that only senders holding this permission can deliver the two
     * actions.
     */
    private static final String PERMISSION_HMS_BROADCAST = "com.huawei.hms.permission.signatureOrSystem";
    /**
     * Serialises only the provider query call; reading and closing the cursor happen outside it.
     */
    private static final Object LOCK = new Object();
    /**
     * Shared by isLoginIn, the receiver and unRegisterHwIdLoginReceiver. UNKNOWN is never answered
     * from the cache.
     */
    private static HwIdLoginState sHwIdLoginState = HwIdLoginState.UNKNOWN;
    /**
     * Wall-clock time of the last provider query, used to age the cached state.
     */
    private static long sHwIdLoginStateSaveTime = 0L;

    /**
     * Static-only helper; it is never instantiated.
     */
    private HwAccountBusiness() {
    }

    /**
     * Single receiver instance that is registered and unregistered by the methods below. On either
     * action it re-reads the provider using the delivering context.
     */
    private static BroadcastReceiver sHwIdLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.error(TAG, "mHwIdLoginReceiver intent is null");
                return;
            }
            final String action = intent.getAction();
            HwLog.debug(TAG, "mHwIdLoginReceiver onReceive:", action);
            if (ACTION_HWID_LOGIN_IN.equals(action)
                    || ACTION_HWID_LOGIN_OUT.equals(action)) {
                queryAndUpdateLoginState(context);
            } else {
                HwLog.error(TAG, "invalid action" + action);
            }
        }
    };

    /**
     * Builds fresh default auth params and a new service on every call; nothing is cached.
     */
    private static AccountAuthService getAccountAuthService(Context context) {
        AccountAuthParams authParams = new AccountAuthParamsHelper(
                AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams();
        return AccountAuthManager.getService(context, authParams);
    }

    /**
     * Copies every remaining row into a map keyed by column name. INTEGER columns become Long and
     * FLOAT columns become Float, while all other types, null included, are read with getString. A
     * null cursor or list leaves the list untouched.
     */
    private static void getDataList(Cursor cursor, List<Map<String, Object>> dataList) {
        if (cursor == null || dataList == null) {
            return;
        }
        int colCount = cursor.getColumnCount();
        // Advances from the cursor's current position, so rows already passed are not read.
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < colCount; i++) {
                Object value;
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        value = cursor.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        value = cursor.getFloat(i);
                        break;
                    default:
                        value = cursor.getString(i);
                }
                map.put(cursor.getColumnName(i), value);
            }
            dataList.add(map);
        }
    }

    /**
     * Null context answers true (signed in). A null cursor answers false. Otherwise the first row
     * whose hasLogin is a Long decides the result. An IllegalArgumentException from the query
     * falls through with the default 0, giving false, and the finally block closes the cursor on
     * every path, including the early return.
     */
    private static boolean isHwIdLogin(Context context) {
        if (context == null) {
            HwLog.error(TAG, "isHuaweiIdLogined: true. context is null");
            return true;
        }
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        Cursor cursor = null;
        int loginState = DEFAULT_VALUE;
        List<Map<String, Object>> dataList = new ArrayList<>();
        try {
            synchronized (LOCK) {
                cursor = contentResolver.query(Uri.parse(STRING_URI_PROVIDER_HAS_LOGIN)
                        , null, null, null, null);
            }
            // Runs before the null check below; getDataList itself ignores a null cursor.
            getDataList(cursor, dataList);
            if (cursor == null) {
                HwLog.error(TAG, "isHuaweiIdLogined: false. cursor is null");
                return false;
            }
            for (Map<String, Object> map : dataList) {
                if (map == null) {
                    continue;
                }
                Object hasLogin = map.get(COLUMN_HAS_LOGIN);
                // Only Long matches because getDataList boxes INTEGER columns as Long; a text
                // value such as "1" would be skipped.
                if (hasLogin instanceof Long) {
                    loginState = ((Long) hasLogin).intValue();
                    // The first matching row wins; later rows are ignored.
                    break;
                }
            }
        } catch (IllegalArgumentException e) {
            HwLog.debug(TAG, "IllegalArgumentException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // hasLogin 1 gives true; 0, a missing column or no rows gives false.
        boolean isLogin = (loginState == LOGIN_STATE);
        HwLog.info(TAG, "isHuaweiIdLogined: " + isLogin);
        return isLogin;
    }

    /**
     * 用户是否登录
     *
     * @return 是否登录|boolean
     */
    public static boolean isLoginIn() {
        // Three paths: unregistered, fresh cache, or stale cache. While registration keeps failing
        // the flag stays false, so every call takes this first path and queries the provider
        // again.
        if (!sIsRegisterHwIdLoginReceiver) {
            registerHwIdLoginReceiver();
            queryAndUpdateLoginState(AppContextUtil.getContext());
            HwLog.info(TAG, "isLoginIn:", HwIdLoginState.LOGIN_IN.equals(sHwIdLoginState),
                    sHwIdLoginState);
            return HwIdLoginState.LOGIN_IN.equals(sHwIdLoginState);
        } else if (sHwIdLoginState != HwIdLoginState.UNKNOWN && (System.currentTimeMillis()
                - sHwIdLoginStateSaveTime < HW_ACCOUNT_TIMEOUT)
                && (System.currentTimeMillis() - sHwIdLoginStateSaveTime >= 0L)) {
            HwLog.info(TAG, "cache isLoginIn:", HwIdLoginState.LOGIN_IN.equals(sHwIdLoginState),
                    sHwIdLoginState);
            return HwIdLoginState.LOGIN_IN.equals(sHwIdLoginState);
        } else {
            queryAndUpdateLoginState(AppContextUtil.getContext());
            HwLog.info(TAG, "isLoginIn:", HwIdLoginState.LOGIN_IN.equals(sHwIdLoginState),
                    sHwIdLoginState);
            return HwIdLoginState.LOGIN_IN.equals(sHwIdLoginState);
        }
    }

    /**
     * Writes the state and its timestamp together; it is used by isLoginIn and the receiver. The
     * result is only ever LOGIN_IN or LOGIN_OUT, never UNKNOWN.
     */
    private static void queryAndUpdateLoginState(Context context) {
        HwLog.debug(TAG, "update login old state:", sHwIdLoginState);
        // A null context yields LOGIN_IN, because isHwIdLogin answers true for null.
        sHwIdLoginState = isHwIdLogin(context) ? HwIdLoginState.LOGIN_IN : HwIdLoginState.LOGIN_OUT;
        sHwIdLoginStateSaveTime = System.currentTimeMillis();
        HwLog.debug(TAG, "update login state:", sHwIdLoginState);
    }

    /**
     * registerHwIdLoginReceiver
     */
    public static void registerHwIdLoginReceiver() {
        // The flag makes repeated calls harmless.
        if (sIsRegisterHwIdLoginReceiver) {
            HwLog.info(TAG, "register registerHwIdLoginReceiver receiver already, return.");
            return;
        }
        try {
            HwLog.info(TAG, "register registerHwIdLoginReceiver receiver");
            IntentFilter filter = new IntentFilter(ACTION_HWID_LOGIN_IN);
            filter.addAction(ACTION_HWID_LOGIN_OUT);
            AppContextUtil.getContext().registerReceiver(sHwIdLoginReceiver, filter,
                    PERMISSION_HMS_BROADCAST, null);
            // Set only after registerReceiver returns, so a failed registration is retried by the
            // next isLoginIn.
            sIsRegisterHwIdLoginReceiver = true;
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "register registerHwIdLoginReceiver failed");
        }
    }

    /**
     * 静默登录
     *
     * @param context 上下文 |Context|
     * @param callBack 回调 |AccountCallBack|
     */
    public static void silentSignIn(Context context, AccountCallBack callBack) {
        HwLog.info(TAG, "silentSignIn start");
        // The listeners below turn the task outcome into a single callback. Success passes the
        // account, while failure and cancellation both pass null. A null callBack only suppresses
        // the callback.
        Task<AuthAccount> task = getAccountAuthService(context).silentSignIn();
        task.addOnSuccessListener(authAccount -> {
            HwLog.debug(TAG, "silentSignIn OnSuccess");
            if (callBack == null) {
                return;
            }
            callBack.onResult(authAccount);
        });
        task.addOnFailureListener(exception -> {
            HwLog.warn(TAG, "silentSignIn onFailure");
            if (callBack == null) {
                return;
            }
            callBack.onResult(null);
        });
        task.addOnCanceledListener(() -> {
            HwLog.warn(TAG, "silentSignIn onCanceled");
            if (callBack == null) {
                return;
            }
            callBack.onResult(null);
        });
    }

    /**
     * unRegisterHwIdLoginReceiver
     */
    public static void unRegisterHwIdLoginReceiver() {
        // Does nothing unless a registration succeeded earlier.
        if (!sIsRegisterHwIdLoginReceiver) {
            HwLog.info(TAG, "do not register registerHwIdLoginReceiver, do nothing.");
            return;
        }
        try {
            HwLog.info(TAG, "unregister registerHwIdLoginReceiver receiver");
            AppContextUtil.getContext().unregisterReceiver(sHwIdLoginReceiver);
            sIsRegisterHwIdLoginReceiver = false;
            // With the receiver gone the cache no longer follows broadcasts, so the state is
            // reset. The next isLoginIn then re-registers and queries instead of returning a stale
            // value.
            sHwIdLoginState = HwIdLoginState.UNKNOWN;
            HwLog.info(TAG, "unregister registerHwIdLoginReceiver receiver success.");
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "unregister registerHwIdLoginReceiver failed");
        }
    }

    /**
     * Shared by isLoginIn, registerHwIdLoginReceiver and unRegisterHwIdLoginReceiver. Only
     * successful register and unregister calls change it.
     */
    private static boolean sIsRegisterHwIdLoginReceiver = false;
}
