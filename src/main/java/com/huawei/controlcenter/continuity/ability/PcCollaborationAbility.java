/*
 * Registers the PC-coordination service type with the shared client and attaches an event adapter
 * that ignores connect and disconnect callbacks. It matches two device type codes; all other
 * behavior comes from AbstractOnehopAbility.
 */
package com.huawei.controlcenter.continuity.ability;

public class PcCollaborationAbility extends AbstractOnehopAbility {
    public static final String TAG = "PcCollaboration";

    PcCollaborationAbility(OnehopServiceClient client, AbilityEventListener eventListener) {
        super(client, OnehopServiceClient.OnehopServiceType.PC_COORDINATION, eventListener);

        client.addEventAdapter(OnehopServiceClient.OnehopServiceType.PC_COORDINATION,
            new PcEventAdapter(eventListener, TAG));

        // Both codes are added, so a device of either type matches this ability.
        addMatchDeviceType("00B");
        addMatchDeviceType("00C");
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    String getTag() {
        return TAG;
    }

    /**
     * Static nested, so the adapter keeps no reference to the ability; its state is only what the
     * superclass constructor stores from eventListener and name.
     */
    static class PcEventAdapter extends OnehopEventAdapter {
        PcEventAdapter(AbilityEventListener eventListener, String name) {
            super(eventListener, name);
        }

        @Override
        String getAdapterTag() {
            return "PcEventAdapter";
        }

        @Override
        void onConnected(String deviceId) {
            // no action needed
        }

        @Override
        void onDisconnected(String deviceId) {
            // no action needed
        }
    }
}
