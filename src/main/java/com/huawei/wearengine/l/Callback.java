/*
 * Declares two callbacks, onStart and onStop, that take nothing and return nothing.
 */
package com.huawei.wearengine.l;

public interface Callback {

    void onStart();

    void onStop();
}
