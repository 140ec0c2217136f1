/*
 * Stand-in for the account kit's AuthAccount (sign-in SDK, served only by the vendor's own
 * repository): the account a sign-in returns.
 */
package com.huawei.hms.support.account.result;

/**
 * A signed-in account.
 */
public class AuthAccount {
    private final String mDisplayName;

    /**
     * An account with the given display name.
     */
    public AuthAccount(String displayName) {
        mDisplayName = displayName;
    }

    /**
     * The account's display name.
     */
    public String getDisplayName() {
        return mDisplayName;
    }
}
