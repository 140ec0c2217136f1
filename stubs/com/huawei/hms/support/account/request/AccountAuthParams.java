/*
 * Stand-in for the account kit's AccountAuthParams (sign-in SDK, served only by the vendor's own
 * repository). The app uses only the default parameters; they carry nothing here.
 */
package com.huawei.hms.support.account.request;

/**
 * Parameters of a sign-in request.
 */
public class AccountAuthParams {
    /** The default parameters. */
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams();
}
