/*
 * Stand-in for the camera kit's connect-state callback: an ICameraCallback the app registers with
 * the camera controller.
 */
package camera.kit.service.connect.callback;

import camera.remote.controller.service.aidl.ICameraCallback;

/**
 * Hears the connect state of the camera devices.
 */
public interface CameraConnectStateCallback extends ICameraCallback {
    /**
     * Base class of the app's callbacks: a binder that hears connect states, and the camera's
     * events, offline and device notices.
     */
    abstract class DefaultCallback extends ICameraCallback.Stub implements CameraConnectStateCallback {
        /**
         * An event (error code) of the camera connection of a device.
         */
        public abstract void onEventCallback(String deviceId, String facingType, int eventCode);

        /**
         * A camera device went offline.
         */
        public abstract void onDeviceOffline(String deviceId);

        /**
         * An event of a camera device.
         */
        public abstract void onDeviceEvent(String deviceId, int eventCode);
    }
}
