package com.huawei.controlcenter.continuity.ability;

import android.content.Context;

import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * ControlCenter comes with service/functions known as ability.
 * This interface defines the methods that all ability must implement.
 *
 */
public interface ContinuityAbility {
    /**
     * Start the continuity using the flexible service type.
     * This parameter is specific to the ability type
     *
     * @param device The remote device currently associated with this ability
     * @param serviceType Arbitrary string indicating what service type (eg. DMSDP, dlna to use)
     * @return result of operation
     */
    boolean startContinuity(Device device, String serviceType);

    /**
     * Stop continuity
     *
     * @param device The remote device currently associated with this ability
     * @return result of operation
     */
    boolean stopContinuity(Device device);

    /**
     * Get the name associated with this ability
     *
     * @return the name
     */
    String getName();

    /**
     * Initialize the ability with context object
     *
     * @param context context is needed for any operation by service
     */
    void initialize(Context context);

    /**
     * Denitialize the ability with context object
     *
     * @param context context is needed for any operation by service
     */
    void deInitialize(Context context);

    /**
     * Check if the ability is initialized
     *
     * @return is initialized
     */
    boolean isInitialized();

    /**
     * Additional params associated with an ability
     *
     * It is responsibility of ability implementation to know how to handle
     * the parameter with it on a specific device
     * The scope of the parameter is only visible within the service ability
     *
     * @param device The remote device to which the parameters is associated
     * @param params additional parameters that can be used by the device as required by the implementation
     */
    default void setContinuityParams(Device device, Map<String, Object> params) {
    }

    /**
     * get additional params associated with an ability
     *
     * @param device The remote device to which the parameters is associated
     * @return the parameter that was associated with the device
     */
    default Map<String, Object> getContinuityParams(Device device) {
        // The default returns a new empty map on every call, so edits to it are not kept, and the
        // default setContinuityParams drops its argument. An ability that keeps params must
        // override both methods together. An override may return null: CameraSingleAbility does so
        // before any params are set. Callers should check the result when the implementation is
        // not known.
        return new HashMap<>();
    }

    /**
     * Request a refresh of devices discovered by the ability
     * if a ability has predetermined set of devices that it
     * handles then it should start a new discovery for these devices
     */
    default void refreshDevices() {
    }

    /**
     * Caller can notify the state of the device to the service ability
     * This is useful in case the state of the device is not directly
     * determined by the ability
     *
     * @param state The state being notified
     * @param errCode The error code from last action
     */
    default void notifyDeviceState(ContinuityState state, int errCode) {
    }

    /**
     * Switch sound channel
     *
     * @param soundChannelType sound channel type
     */
    default void switchSoundChannel(int soundChannelType) {
    }
}
