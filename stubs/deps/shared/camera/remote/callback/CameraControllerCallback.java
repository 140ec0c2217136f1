/*
 * Stand-in for the camera controller's event callback: an ICameraCallback the app registers with
 * the camera controller.
 */
package deps.shared.camera.remote.callback;

import camera.remote.controller.service.aidl.ICameraCallback;

/**
 * Hears the camera controller's data, states and events.
 */
public interface CameraControllerCallback extends ICameraCallback {
    /**
     * Base class of the app's event callbacks. A connect-state change arrives as onDataCallback
     * (device id, state, facing type, message).
     */
    abstract class EventCallback extends ICameraCallback.Stub implements CameraControllerCallback {
        @Override
        public void onSimpleConnectStateChange(String deviceId, int state, String facingType, String msg) {
            onDataCallback(deviceId, state, facingType, msg);
        }

        /**
         * Data of a camera device: its id, connect state, facing type and a message.
         */
        public abstract void onDataCallback(String deviceId, int state, String facingType, String msg);

        /**
         * A state of a camera device.
         */
        public abstract void onStateCallback(String deviceId, int state);

        /**
         * An event (error code) of the camera connection of a device.
         */
        public abstract void onEventCallback(String deviceId, String reason, int eventCode);

        /**
         * A notice about a camera device.
         */
        public abstract void onDeviceNotify(String deviceId);
    }
}
