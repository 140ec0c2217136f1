/*
 * Stand-in for the account kit's AccountAuthParamsHelper (sign-in SDK, served only by the vendor's own
 * repository).
 */
package com.huawei.hms.support.account.request;

/**
 * Builds sign-in parameters from a base set.
 */
public class AccountAuthParamsHelper {
    private final AccountAuthParams mParams;

    /**
     * Starts from the given parameters.
     */
    public AccountAuthParamsHelper(AccountAuthParams params) {
        mParams = params;
    }

    /**
     * The parameters built.
     */
    public AccountAuthParams createParams() {
        return mParams;
    }
}
