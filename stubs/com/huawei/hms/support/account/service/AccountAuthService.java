/*
 * Stand-in for the account kit's AccountAuthService (sign-in SDK, served only by the vendor's own
 * repository). Signed out unless the run signed in with an account it names (account.SignIn).
 */
package com.huawei.hms.support.account.service;

import account.SignIn;

import base.async.lib.tasks.Task;
import base.async.lib.tasks.Tasks;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.result.AuthAccount;

/**
 * Signs the app in to the phone's account.
 */
public class AccountAuthService {
    /**
     * Status of a sign-in without a signed-in account: HwAccountManager.NOT_LOGIN_CODE_2001.
     */
    private static final int NOT_LOGIN_CODE = 2001;

    /**
     * Made by AccountAuthManager.getService.
     */
    public AccountAuthService() {
    }

    /**
     * Signs in without asking the user: succeeds with the account the run signed in with, else
     * fails with an ApiException whose status is NOT_LOGIN_CODE.
     */
    public Task<AuthAccount> silentSignIn() {
        return Tasks.call(() -> {
            String name = SignIn.accountName();
            if (name == null) {
                throw new ApiException(NOT_LOGIN_CODE);
            }
            return new AuthAccount(name);
        });
    }
}
