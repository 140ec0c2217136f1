/*
 * Registers the pad-coordination service type with the shared OnehopServiceClient and limits
 * matching to one device type code. The code is chosen by whether the local device is in pad mode.
 * Its event adapter ignores connect and disconnect callbacks; the rest of the behavior comes from
 * AbstractOnehopAbility.
 */
package com.huawei.controlcenter.continuity.ability;

import android.content.Context;

import com.huawei.controlcenter.util.CommonUtil;

public class PadCollaborationAbility extends AbstractOnehopAbility {
    public static final String TAG = "PadCollaboration";

    PadCollaborationAbility(OnehopServiceClient client, AbilityEventListener eventListener) {
        super(client, OnehopServiceClient.OnehopServiceType.PAD_COORDINATION, eventListener);

        // The adapter is registered under the same service type that is passed to the superclass,
        // so client events for that type reach it.
        client.addEventAdapter(OnehopServiceClient.OnehopServiceType.PAD_COORDINATION,
            new PadEventAdapter(eventListener, TAG));

        String deviceType;
        // Evaluated once at construction; a later change of pad mode does not update the match
        // list.
        if (CommonUtil.isPadMode()) {
            deviceType = "00E";
        } else {
            deviceType = "011";
        }
        addMatchDeviceType(deviceType);
    }

    @Override
    public void deInitialize(Context context) {
        // Only delegates, so tearing down behaves the same as in the superclass.
        super.deInitialize(context);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    String getTag() {
        return TAG;
    }

    class PadEventAdapter extends OnehopEventAdapter {
        PadEventAdapter(AbilityEventListener eventListener, String name) {
            super(eventListener, name);
        }

        @Override
        String getAdapterTag() {
            return "PadEventAdapt";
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
