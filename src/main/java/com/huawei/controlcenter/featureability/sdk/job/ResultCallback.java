/*
 * Callback interface that reports a class name together with an integer result code.
 */
package com.huawei.controlcenter.featureability.sdk.job;

public interface ResultCallback {
    void onResult(String className, int resultCode);
}
