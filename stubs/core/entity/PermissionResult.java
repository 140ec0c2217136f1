/*
 * Stand-in for the kit service's permission-list result.
 */
package core.entity;

import app.hms.data.entity.AccessResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions granted to an app.
 */
public class PermissionResult extends AccessResult {
    private final int mAppUid;

    private final List<String> mPermissionList;

    /**
     * The permissions of the app with the given uid.
     */
    public PermissionResult(int appUid, List<String> permissionList) {
        mAppUid = appUid;
        mPermissionList = new ArrayList<>(permissionList);
    }

    /**
     * The app's uid.
     */
    public int getAppUid() {
        return mAppUid;
    }

    /**
     * The permissions granted to the app.
     */
    public List<String> getPermissionList() {
        return mPermissionList;
    }
}
