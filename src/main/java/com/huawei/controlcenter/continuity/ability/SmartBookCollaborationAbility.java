/*
 * Onehop ability bound to the smart book coordination service type that accepts devices of one
 * type only; its name and its log tag are the same string.
 */
package com.huawei.controlcenter.continuity.ability;

/**
 * smart book ability
 *
 */
public class SmartBookCollaborationAbility extends AbstractOnehopAbility {
    public static final String TAG = "SmartBookCollaboration";

    private static final String DEVICE_TYPE = "A0F";

    /**
     * constructor
     */
    SmartBookCollaborationAbility(OnehopServiceClient onehopServiceClient, AbilityEventListener abilityEventListener) {
        super(onehopServiceClient, OnehopServiceClient.OnehopServiceType.SMART_BOOK_COORDINATION,
            abilityEventListener);
        // Without this entry the match list would be empty and every start or stop would be
        // refused.
        addMatchDeviceType(DEVICE_TYPE);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    String getTag() {
        return TAG;
    }
}
