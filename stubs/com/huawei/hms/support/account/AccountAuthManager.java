/*
 * Stand-in for the account kit's AccountAuthManager (sign-in SDK, served only by the vendor's own
 * repository).
 */
package com.huawei.hms.support.account;

import android.content.Context;

import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.service.AccountAuthService;

/**
 * Entry point of the account kit.
 */
public final class AccountAuthManager {
    private AccountAuthManager() {
    }

    /**
     * A sign-in service for the given parameters.
     */
    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        return new AccountAuthService();
    }
}
