/*
 * Keeps one AppInfo per appUid in a concurrent map and forwards reads and writes to it. Every
 * accessor except addApp and getResultCode first checks for an entry. When none exists, it logs
 * and either skips the write or returns a fallback (false, null or 803), so results for an
 * unregistered appUid are discarded.
 */
package app.access;

import app.kit.task.util.HwLogger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 存储所有客户端应用的数据
 */
public class AccessAppData {
    private Map<Integer, AppInfo> apps = new ConcurrentHashMap<>();

    /**
     * Called from the agent's response handler. A result for an appUid that was never added is
     * dropped here.
     */
    public void setPermissionList(int appUid, int resultCode, List<String> permissions) {
        if (apps.get(appUid) == null) {
            HwLogger.logWarn("AccessAppData", "setPermissionList: appUid ", appUid, " Err, No appInfo");
            return;
        }

        // A null list is still passed on. On code 0, AppInfo then clears its list and adds
        // nothing, leaving it empty.
        if (permissions != null) {
            HwLogger.logInfo("AccessAppData", "setPermissionList, appUid ", appUid, ", PermissionList: ",
                    permissions.toString());
        }
        apps.get(appUid).setPermissionResult(resultCode, permissions);
    }

    public void setSignatureAuthorized(int appUid, int resultCode, boolean isAuthorizedSignature) {
        if (apps.get(appUid) == null) {
            HwLogger.logWarn("AccessAppData", "setAuthorizedSignature: appUid ", appUid, " Err, No appInfo");
            return;
        }

        HwLogger.logInfo("AccessAppData", "setAuthorizedSignature, appUid ", appUid,
                ", isAuthorizedSignature: ", isAuthorizedSignature);
        apps.get(appUid).setSignatureResult(resultCode, isAuthorizedSignature);
    }

    /**
     * Replaces any existing entry, which resets its codes and notify flags. An empty appId yields
     * an entry whose permission result is already valid, with an empty list.
     */
    public void addApp(int appUid, String appId) {
        final AppInfo appInfo = new AppInfo(appId);
        apps.put(appUid, appInfo);
    }

    /**
     * Flags only ever turn on: a false argument leaves the stored flag unchanged.
     */
    public void setNotifyFlags(int appUid, boolean permissionFlag, boolean signatureFlag) {
        if (apps.get(appUid) == null) {
            HwLogger.logWarn("AccessAppData", "setNotifyInitFlag: appUid ", appUid, " Err, No appInfo");
            return;
        }
        apps.get(appUid).setNotifyFlags(permissionFlag, signatureFlag);
    }

    public boolean isSignatureAuthorized(int appUid) {
        if (apps.get(appUid) == null) {
            HwLogger.logWarn("AccessAppData", "checkSignature: appUid ", appUid, " Err, No appInfo");
            return false;
        }
        return apps.get(appUid).isSignatureAuthorized();
    }

    public boolean isSignatureResultValid(int appUid) {
        if (apps.get(appUid) == null) {
            HwLogger.logWarn("AccessAppData", "isSignatureResultValid: appUid ", appUid, " Err, No appInfo");
            return false;
        }
        return apps.get(appUid).isSignatureResultValid();
    }

    public boolean hasPermission(int appUid, String permission) {
        if (apps.get(appUid) == null) {
            HwLogger.logWarn("AccessAppData", "checkPermission: appUid ", appUid, " Err, No appInfo");
            return false;
        }
        return apps.get(appUid).hasPermission(permission);
    }

    public boolean isPermissionResultValid(int appUid) {
        if (apps.get(appUid) == null) {
            HwLogger.logWarn("AccessAppData", "isPermissionResultValid: appUid ", appUid, " Err, No appInfo");
            return false;
        }
        return apps.get(appUid).isPermissionResultValid();
    }

    public int getPermissionResultCode(int appUid) {
        if (apps.get(appUid) == null) {
            HwLogger.logWarn("AccessAppData", "getPermissionResultCode: appUid ", appUid, " Err, No appInfo");
            // 803 is the fallback when no entry exists, distinct from the 800 that AppInfo holds
            // for a registered app still waiting.
            return 803;
        }
        return apps.get(appUid).getPermissionResultCode();
    }

    public int getSignatureResultCode(int appUid) {
        if (apps.get(appUid) == null) {
            HwLogger.logWarn("AccessAppData", "getSignatureResultCode: appUid ", appUid, " Err, No appInfo");
            return 803;
        }
        return apps.get(appUid).getSignatureResultCode();
    }

    public boolean canNotifyInit(int appUid) {
        if (apps.get(appUid) == null) {
            HwLogger.logWarn("AccessAppData", "canNotifyInitResult: appUid ", appUid, " Err, No appInfo");
            return false;
        }
        return apps.get(appUid).canNotifyInit();
    }

    /**
     * A nonzero signature code wins, and the permission code decides only when the signature code
     * is 0. For example, signature 0 with permission 800 gives 800, signature 800 gives 800
     * whatever the permission code is, and both 0 gives 0.
     */
    public int getResultCode(int appUid) {
        return getSignatureResultCode(appUid) == 0 ?
                getPermissionResultCode(appUid) : getSignatureResultCode(appUid);
    }

    /**
     * A null return here makes requestPermission complete its callback without fetching.
     */
    public String getAppId(int appUid) {
        if (apps.get(appUid) == null) {
            HwLogger.logWarn("AccessAppData", "getAppId: appUid ", appUid, " Err, No appInfo");
            return null;
        }
        return apps.get(appUid).getAppId();
    }

}
