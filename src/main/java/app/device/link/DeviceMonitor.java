/*
 * Thin facade over a KitManager built from the context, package name and SHA-256 signature string.
 * Each public method forwards to one KitManager call with its arguments unchanged, and the two
 * nested interfaces define the callbacks passed through to it.
 */
package app.device.link;

import android.content.Context;
import android.support.annotation.NonNull;

import app.kit.manager.KitManager;

public class DeviceMonitor {
    private KitManager core;

    public DeviceMonitor(@NonNull Context context, String packageName, String signatureSHA256) {
        core = new KitManager(context, packageName, signatureSHA256);
    }

    public boolean hasPermission(int appUid, String permission) {
        return core.isCompatible(appUid, permission);
    }

    /**
     * The listener is not stored here; it is passed straight to KitManager.reconnect.
     */
    public void setStateListener(StateListener listener) {
        core.reconnect(listener);
    }

    public boolean isSupported(int appUid) {
        return core.isSupported(appUid);
    }

    public void writeValue(String appId, int appUid) {
        core.onAppBind(appId,appUid);
    }

    public void reset() {
        core.release();
    }

    public void setProgressCallback(ProgressCallback callback) {
        core.setResultListener(callback);
    }

    public interface StateListener {
        void onResult(int result);
        void onError(int errorType);
    }

    public interface ProgressCallback {
        void onValueChanged(int appUid, int resultCode);
    }

}
