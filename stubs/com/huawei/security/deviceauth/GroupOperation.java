/*
 * Stand-in for the device trust-group framework's GroupOperation (com.huawei.security.deviceauth), which the
 * phone's ROM provides: the operation a group callback reports. The app only receives it, and this
 * stand-in starts no group operation, so it has no values.
 */
package com.huawei.security.deviceauth;

/**
 * The operation a group callback is about.
 */
public final class GroupOperation {
    private GroupOperation() {
    }
}
