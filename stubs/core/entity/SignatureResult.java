/*
 * Stand-in for the kit service's signature result.
 */
package core.entity;

import app.hms.data.entity.AccessResult;

/**
 * Whether an app's signature is authorized.
 */
public class SignatureResult extends AccessResult {
    private final int mAppUid;

    private final boolean mIsAuthorized;

    /**
     * The signature verdict for the app with the given uid.
     */
    public SignatureResult(int appUid, boolean isAuthorized) {
        mAppUid = appUid;
        mIsAuthorized = isAuthorized;
    }

    /**
     * The app's uid.
     */
    public int getAppUid() {
        return mAppUid;
    }

    /**
     * Whether the app's signature is authorized.
     */
    public boolean isAuthorizedSignature() {
        return mIsAuthorized;
    }
}
