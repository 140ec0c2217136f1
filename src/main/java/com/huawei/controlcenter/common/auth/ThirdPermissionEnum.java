/*
 * Holds the permission strings that HwKitAssistantMgr passes to the monitor's hasPermission check;
 * ACCESS_PERMISSION is the only constant.
 */
package com.huawei.controlcenter.common.auth;

public enum ThirdPermissionEnum {
    /**
     * assistant service needed permission
     */
    ACCESS_PERMISSION("com.huawei.systemserver.ars.collaboration");

    private String mPermissionValue;

    ThirdPermissionEnum(String permissionValue) {
        this.mPermissionValue = permissionValue;
    }

    public String getValue() {
        return mPermissionValue;
    }
}
