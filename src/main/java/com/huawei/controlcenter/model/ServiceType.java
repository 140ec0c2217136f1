package com.huawei.controlcenter.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ServiceType
 *
 */
public final class ServiceType {
    /**
     * Every entry is a compile-time String constant and is inlined, so the array is complete even
     * though most of these constants are declared further down. Not listed here are
     * FEATURE_ABILITY, both Bluetooth types, ONEHOP_PROJECTION, VIDEO_CONTINUITY,
     * SOUNDS_BOX_DISCOVERY and the empty default.
     */
    private static final String[] CONTINUITY_SERVICE_TYPES = {
            ServiceType.PC_COLLABORATION, ServiceType.PAD_COLLABORATION, ServiceType.PC_PAD_COLLABORATION,
            ServiceType.DMSDP_CONTINUITY,
            ServiceType.CAST_PLUS, ServiceType.MIRROR_CAST, ServiceType.DLNA_P2P, ServiceType.DLNA_LAN,
            ServiceType.DMSDP_PROJECTION, ServiceType.HI_CALL,
            ServiceType.SINGLE_ABILITY_CAMERA, ServiceType.SINGLE_ABILITY_CAMERA_SINK, ServiceType.HW_PRINTER,
            ServiceType.SMART_BOOK_COLLABORATION,
            ServiceType.TASK_CENTER_SYNC, ServiceType.TASK_CENTER_CONTINUE, ServiceType.DISTRIBUTED_GALLERY,
            ServiceType.DISTRIBUTED_MODEM, ServiceType.SUPER_LAUNCHER
    };
    /**
     * This is a subset of the continuity list: the two mirror types accepted by isMirrorProjection
     * plus the two DLNA types.
     */
    private static final String[] REPLACE_PROJECTION_SERVICE_TYPES = {
            ServiceType.CAST_PLUS, ServiceType.MIRROR_CAST, ServiceType.DLNA_P2P, ServiceType.DLNA_LAN
    };

    /**
     * phone distributedVirtualModem
     */
    public static final String DISTRIBUTED_MODEM = "DistributedVirtualModem";

    /**
     * Default construction
     */
    private ServiceType() {
    }

    /**
     * Default service type.
     */
    public static final String DEFAULT_SERVICE_TYPE = "";
    /**
     * FeatureAbility service type
     */
    public static final String FEATURE_ABILITY = "FeatureAbility";

    /**
     * Bluetooth service type
     */
    public static final String BLUETOOTH_SPEAKER = "BluetoothSoundBox";

    /**
     * Bluetooth headset service type
     */
    public static final String BLUETOOTH_HEADSET = "BluetoothHeadset";

    /**
     * PhonePadCollaboration service type
     */
    public static final String PAD_COLLABORATION = "PhonePadCollaboration";

    /**
     * PhonePcCollaboration service type
     */
    public static final String PC_COLLABORATION = "PhonePcCollaboration";

    /**
     * PCPadCollaboration service type
     */
    public static final String PC_PAD_COLLABORATION = "PCPadCollaboration";

    /**
     * WirelessSoundBox service type
     */
    public static final String DMSDP_CONTINUITY = "WirelessSoundBox";

    /**
     * CASTPLUS service type
     */
    public static final String CAST_PLUS = "CASTPLUS";

    /**
     * MIRACAST service type
     */
    public static final String MIRROR_CAST = "MIRACAST";

    /**
     * DLNA_OVER_LAN service type
     */
    public static final String DLNA_LAN = "DLNA_OVER_LAN";

    /**
     * Task Center continue
     */
    public static final String TASK_CENTER_CONTINUE = "TaskCenterContinue";

    /**
     * Task Center sync
     */
    public static final String TASK_CENTER_SYNC = "TaskCenterSync";

    /**
     * Super Launcher
     */
    public static final String SUPER_LAUNCHER = "SuperLauncher";

    /**
     * DLNA_OVER_P2P service type
     */
    public static final String DLNA_P2P = "DLNA_OVER_P2P";

    /**
     * DmsdpTvCollaboration service type
     */
    public static final String DMSDP_PROJECTION = "DmsdpTvCollaboration";

    /**
     * BelreRia service type
     */
    public static final String HI_CALL = "BelreRia";

    /**
     * OnehopProjection service type
     */
    public static final String ONEHOP_PROJECTION = "OnehopProjection";

    /**
     * DistributedCamera service type
     */
    public static final String SINGLE_ABILITY_CAMERA = "DistributedCamera";

    /**
     * DistributedCameraSink service type
     */
    public static final String SINGLE_ABILITY_CAMERA_SINK = "DistributedCameraSink";

    /**
     * distributed image library type
     */
    public static final String DISTRIBUTED_GALLERY = "DistributedGallery";

    /**
     * Printer service type
     */
    public static final String HW_PRINTER = "Printer";

    /**
     * SmartBook service type
     */
    public static final String SMART_BOOK_COLLABORATION = "SmartBookCollaboration";

    /**
     * VideoContinuity service type
     */
    public static final String VIDEO_CONTINUITY = "VideoContinuity";

    /**
     * Service types ignored in conflict checks
     */
    public static final Set<String> CONFLICT_IGNORE = new HashSet<>(Arrays.asList(BLUETOOTH_HEADSET,
            HW_PRINTER, ServiceType.SOUNDS_BOX_DISCOVERY));

    /**
     * SoundBox Discovery service type
     */
    public static final String SOUNDS_BOX_DISCOVERY = "SoundBoxDiscovery";

    /**
     * Get continuous service type.
     *
     * @return service type list.
     */
    public static List<String> getContinuityServiceTypes() {
        // Arrays.asList wraps the shared static array without copying it. add and remove throw
        // UnsupportedOperationException, and set() writes into the array itself, so the change
        // shows up in every later call.
        return Arrays.asList(CONTINUITY_SERVICE_TYPES);
    }

    /**
     * Get replace projection service type.
     *
     * @return service type list.
     */
    public static List<String> getReplaceProjectionTypes() {
        // This is the same fixed-size view as getContinuityServiceTypes, backed by the shared
        // REPLACE_PROJECTION_SERVICE_TYPES array.
        return Arrays.asList(REPLACE_PROJECTION_SERVICE_TYPES);
    }

    /**
     * get not work type.
     *
     * @return not work type list.
     */
    public static Set<String> getSupportNotWorkTypes() {
        // A new HashSet is built on each call, so a caller may add or remove entries without
        // affecting anyone else. It holds the three collaboration types.
        return new HashSet<>(Arrays.asList(PC_COLLABORATION, PAD_COLLABORATION, PC_PAD_COLLABORATION));
    }

    /**
     * true if bluetooth type.
     *
     * @param serviceType service type.
     * @return true or false.
     */
    public static boolean isBluetoothService(String serviceType) {
        // Null or a case variant gives false, since the constants are the receivers of equals.
        return BLUETOOTH_SPEAKER.equals(serviceType) || BLUETOOTH_HEADSET.equals(serviceType);
    }

    /**
     * Whether is mirror projection.
     *
     * @param serviceType service type.
     * @return true or false.
     */
    public static boolean isMirrorProjection(String serviceType) {
        // Only CASTPLUS and MIRACAST give true. The DLNA types also appear in the
        // replace-projection list but give false here.
        return CAST_PLUS.equals(serviceType) || MIRROR_CAST.equals(serviceType);
    }
}
