/*
 * Gets the signed-in account's display name without showing a sign-in screen. doSilentSignIn
 * builds an AccountAuthService from the default auth parameters, starts silentSignIn and attaches
 * listeners to the returned Task. On success the account display name goes to
 * AccountCallBack.onSuccess, and on an ApiException its status code goes to onFailure. Callers can
 * compare that code with the public constants.
 */
package com.huawei.controlcenter.settings.account;

import android.content.Context;

import base.async.lib.tasks.OnSuccessListener;
import base.async.lib.tasks.Task;

import com.huawei.controlcenter.settings.utils.HwLog;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

/**
 * SignIn class.
 *
 */

public class HwAccountManager {
    /**
     * Status codes a caller can compare with the value given to onFailure; this class does not
     * check them itself.
     */
    public static final int CANCEL_SIGN_CODE_2012 = 2012;
    public static final int CANCEL_SIGN_CODE_7004 = 7004;
    public static final int NOT_LOGIN_CODE_7013 = 7013;
    public static final int NOT_LOGIN_CODE_2002 = 2002;
    public static final int NOT_LOGIN_CODE_2001 = 2001;
    public static final int NO_NETWORK_CODE = 7002;
    private static final String TAG = "ST:HwAccountManager";

    private HwAccountManager() {
    }

    /**
     * Silent sign in.
     *
     * @param context  if context is null, return
     * @param callback the callback of request data
     */
    public static void doSilentSignIn(final Context context, final AccountCallBack callback) {
        // Both checks come before any service is created, so a null argument starts no sign-in and
        // calls no callback.
        if (context == null || callback == null) {
            HwLog.warn(TAG, "context or callBack == null");
            return;
        }

        HwLog.info(TAG, "doSilentSignIn");
        AccountAuthService service = getAccountAuthService(context);
        Task task = service.silentSignIn();
        // doSilentSignIn returns as soon as the listeners are attached, and the callback runs only
        // when the Task completes.
        task.addOnSuccessListener((OnSuccessListener<AuthAccount>) authAccount -> {
            HwLog.info(TAG, "silentSignIn OnSuccess");
            callback.onSuccess(authAccount.getDisplayName());
        });
        task.addOnFailureListener(error -> {
            HwLog.info(TAG, "silentSignIn onFailure");
            // Only an ApiException carries a status code, so only this type of error is passed to
            // onFailure.
            if (error instanceof ApiException) {
                callback.onFailure(((ApiException) error).getStatusCode());
            }
        });
    }

    private static AccountAuthService getAccountAuthService(Context context) {
        // A new service is built on each call from DEFAULT_AUTH_REQUEST_PARAM, with nothing added
        // to the helper before createParams.
        AccountAuthParamsHelper helper = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
        AccountAuthParams authParams = helper.createParams();
        return AccountAuthManager.getService(context, authParams);
    }
}
