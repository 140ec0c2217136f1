package app.access;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储每个客户端应用的权限和签名数据的类
 */
public class AppInfo {

    private String appId;
    private boolean authorizedSignature = false;
    private List<String> permissions = new ArrayList<String>();

    // 800 until a result arrives, 0 on success
    private int permissionCode = 800;
    private int signatureCode = 800;

    private boolean permissionNotified = false;
    private boolean signatureNotified = false;

    public AppInfo(String appId) {
        this.appId = appId;
        // With no appId, the permission result counts as valid at once with an empty list. No
        // permission pull is made, and hasPermission is false for every name.
        if (TextUtils.isEmpty(appId)) {
            permissionCode = 0;
        }
    }

    //get app id
    public String getAppId() {
        return appId;
    }

    //set permission list by the result of asynchronous request
    public void setPermissionResult(int code, List<String> permissions) {
        // On a failed code the previous list is kept, but the code marks the result invalid.
        // Callers check validity before calling hasPermission.
        if (code == 0) {
            this.permissions.clear();
            if (permissions != null) {
                this.permissions.addAll(permissions);
            }
        }
        permissionCode = code;
    }

    //set signature result by the result of asynchronous request
    public void setSignatureResult(int code, boolean authorizedSignature) {
        if (code == 0) {
            this.authorizedSignature = authorizedSignature;
        }
        signatureCode = code;
    }

    //mark permission and signature results as notified
    public void setNotifyFlags(boolean permissionFlag, boolean signatureFlag) {
        // OR keeps a flag true once set, and passing false never clears it. Flags reset only when
        // a new AppInfo replaces this one.
        permissionNotified |= permissionFlag;
        signatureNotified |= signatureFlag;
    }

    //check whether an application has a specific permission
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    //check whether app bind notify can be sent to clients
    public boolean canNotifyInit() {
        return permissionNotified && signatureNotified;
    }

    // check whether get signature successfully
    public boolean isSignatureResultValid() {
        return signatureCode == 0;
    }

    // check whether get permission list successfully
    public boolean isPermissionResultValid() {
        return permissionCode == 0;
    }

    public boolean isSignatureAuthorized() {
        return authorizedSignature;
    }

    public int getPermissionResultCode() {
        return permissionCode;
    }

    public int getSignatureResultCode() {
        return signatureCode;
    }

}
