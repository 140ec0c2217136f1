package com.huawei.controlcenter.reporter;

/**
 * Event id class.
 */
public final class EventId {
    /**
     * These are the event ids sent with each report. ID_DELETE_RELATION lives in
     * DeviceListReporterUtil, so check it when adding ids.
     */
    protected static final int PLAY_VIDEO = 991985040;
    protected static final int CLICK_LOCAL_DEVICE = 991985041;
    protected static final int TO_SWITCHES = 991985042;
    protected static final int TO_THIRD_APPS = 991985043;
    protected static final int CLEAR_NOTIFICATION = 991985052;
    // The event id of jump from the system UI to galaxy
    protected static final int TO_GALAXY_FROM_SYS_UI = 990227700;


    protected static final int TO_DEVICE_LIST = 991985038;
    protected static final int TO_GALAXY = 991985037;
}
