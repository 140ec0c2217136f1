/*
 * Builds the table that maps each device scene, a device-type code paired with an app category, to
 * the ContinuityAbility that serves it, some entries also carrying a Predicate<Device>. get()
 * creates the abilities through package-level factory methods and appends RegisterAbility entries
 * to mAbilities, reusing one instance across several scenes. Some scenes are registered twice with
 * different predicates, so whoever reads the list decides which entry applies. Each call to get()
 * appends fresh instances to the same list and returns it.
 */
package com.huawei.controlcenter.continuity.ability;

import android.os.Handler;

import com.huawei.controlcenter.continuity.DeviceScene;
import com.huawei.controlcenter.continuity.ScreenStatusPredicate;
import com.huawei.controlcenter.continuity.distribute.DistributedDeviceStateListener;
import com.huawei.controlcenter.continuity.distribute.WearableDeviceAbility;
import com.huawei.controlcenter.continuity.settings.ControlCenterSwitchObserver;
import com.huawei.controlcenter.continuity.settings.HiAiSwitchObserver;
import com.huawei.controlcenter.continuity.state.DeviceStateList;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class EmbeddedRegisterAbilityProvider implements RegisterAbilityProvider {
    /**
     * Initial capacity; get() adds 28 entries in pad mode (24 fixed, plus PC 2, smart book 1, pad
     * 1) and 30 otherwise (pad 3), so the first call never resizes the list.
     */
    private static final int INIT_ABILITY_SIZE = 16 * 2;

    private final AbilityEventListener mAbilityEventListener;

    private final DistributedDeviceStateListener mDistributedDeviceStateListener;

    private final Handler mHandler;

    private final DeviceStateList mDeviceStateList;

    /**
     * One client shared by the DvKit projection ability and the pad, PC and smart-book
     * collaboration abilities.
     */
    private final OnehopServiceClient mOnehopServiceClient = new OnehopServiceClient();

    /**
     * Used only by the DvKit projection ability.
     */
    private final OnehopProjectionClient mOnehopProjectionClient = new OnehopProjectionClient();

    private final List<RegisterAbility> mAbilities = new ArrayList<>(INIT_ABILITY_SIZE);

    public EmbeddedRegisterAbilityProvider(AbilityEventListener abilityEventListener,
        DistributedDeviceStateListener distributedDeviceStateListener, Handler handler,
        DeviceStateList deviceStateList) {
        mAbilityEventListener = abilityEventListener;
        mDistributedDeviceStateListener = distributedDeviceStateListener;
        mHandler = handler;
        mDeviceStateList = deviceStateList;
    }

    /**
     * Uses the RegisterAbility constructor without a predicate; the overload below adds one.
     */
    private void addAbility(String deviceType, String appType, ContinuityAbility ability) {
        mAbilities.add(new RegisterAbility(DeviceScene.of(deviceType, appType), ability));
    }

    /**
     * One PC instance serves two device codes, and one pad instance serves every pad scene.
     * CommonUtil.isPadMode() registers either a single 00E scene or three 011 scenes, never both.
     */
    private void addMultiScreenCollaborationAbility() {
        PcCollaborationAbility pcCollaborationAbility = createPcCollaborationAbility(mAbilityEventListener);
        addAbility("00B", "CATEGORY_DEFAULT", pcCollaborationAbility);
        addAbility("00C", "CATEGORY_DEFAULT", pcCollaborationAbility);

        addAbility("A0F", "CATEGORY_DEFAULT",
            createSmartBookCollaborationAbility(mAbilityEventListener));

        PadCollaborationAbility padCollaborationAbility = createPadCollaborationAbility(mAbilityEventListener);
        if (CommonUtil.isPadMode()) {
            addAbility("00E", "CATEGORY_DEFAULT", padCollaborationAbility);
        } else {
            addAbility("011", "CATEGORY_DEFAULT", padCollaborationAbility);
            addAbility("011", "CATEGORY_HW_VIDEO", padCollaborationAbility);
            addAbility("011", "CATEGORY_VIDEO", padCollaborationAbility);
        }
    }

    CameraSingleAbility createCameraSingleAbility() {
        return new CameraSingleAbility();
    }

    /**
     * The control-center and HiAi switch observers both call receiver.notifyDisconnect() when
     * their switch turns off and ignore turning on, so either switch going off triggers it; both
     * are built on mHandler.
     */
    DmsdpContinuityAbility createDmsdpContinuityAbility(AbilityEventListener abilityEventListener) {
        DisconnectEventReceiver receiver = new DisconnectEventReceiver();
        receiver.addSwitchObserver(new ControlCenterSwitchObserver(mHandler) {
            @Override
            public void onSwitchOn() {
                // do nothing
            }

            @Override
            public void onSwitchOff() {
                receiver.notifyDisconnect();
            }
        });

        receiver.addSwitchObserver(new HiAiSwitchObserver(mHandler) {
            @Override
            public void onSwitchOn() {
                // do nothing
            }

            @Override
            public void onSwitchOff() {
                receiver.notifyDisconnect();
            }
        });

        return new DmsdpContinuityAbility(abilityEventListener, receiver);
    }

    DvKitProjectionAbility createDvKitProjectionAbility(AbilityEventListener abilityEventListener) {
        return new DvKitProjectionAbility(mOnehopServiceClient, mOnehopProjectionClient, abilityEventListener);
    }

    BelreRiaAbility createBelreRiaAbility(AbilityEventListener abilityEventListener) {
        return new BelreRiaAbility(abilityEventListener);
    }

    PadCollaborationAbility createPadCollaborationAbility(AbilityEventListener abilityEventListener) {
        return new PadCollaborationAbility(mOnehopServiceClient, abilityEventListener);
    }

    PcCollaborationAbility createPcCollaborationAbility(AbilityEventListener abilityEventListener) {
        return new PcCollaborationAbility(mOnehopServiceClient, abilityEventListener);
    }

    PrinterAbility createPrinterDeviceAbility(AbilityEventListener abilityEventListener) {
        return new PrinterAbility(abilityEventListener, mDeviceStateList);
    }

    SmartBookCollaborationAbility createSmartBookCollaborationAbility(AbilityEventListener abilityEventListener) {
        return new SmartBookCollaborationAbility(mOnehopServiceClient, abilityEventListener);
    }

    SuperLauncherAbility createSuperLauncherAbility() {
        return new SuperLauncherAbility();
    }

    TetheringAbility createTetheringAbility() {
        return new TetheringAbility();
    }

    WearableDeviceAbility createWearableDeviceAbility(DistributedDeviceStateListener distributedDeviceStateListener) {
        return new WearableDeviceAbility(distributedDeviceStateListener);
    }

    private void addAbility(String deviceType, String appType, ContinuityAbility ability,
        Predicate<Device> predicate) {
        mAbilities.add(new RegisterAbility(DeviceScene.of(deviceType, appType), ability, predicate));
    }

    @Override
    public List<RegisterAbility> get() {
        DmsdpContinuityWrapper dmsdpContinuityWrapper;
        // The 09C video-call scene goes to the BelreRia ability; it is added first and carries no
        // predicate.
        addAbility("09C", "CATEGORY_VCALL", createBelreRiaAbility(mAbilityEventListener));

        // One DvKit instance covers five 09C categories, each paired with REQUIRE_SCREEN_ON, and
        // three A02 categories with no predicate.
        DvKitProjectionAbility dvKitProjectionAbility = createDvKitProjectionAbility(mAbilityEventListener);
        addAbility("09C", "CATEGORY_DEFAULT", dvKitProjectionAbility,
            ScreenStatusPredicate.REQUIRE_SCREEN_ON);
        addAbility("09C", "CATEGORY_HW_VIDEO", dvKitProjectionAbility,
            ScreenStatusPredicate.REQUIRE_SCREEN_ON);
        addAbility("09C", "CATEGORY_VIDEO", dvKitProjectionAbility,
            ScreenStatusPredicate.REQUIRE_SCREEN_ON);
        addAbility("09C", "CATEGORY_HW_MUSIC", dvKitProjectionAbility,
            ScreenStatusPredicate.REQUIRE_SCREEN_ON);
        addAbility("09C", "CATEGORY_MUSIC", dvKitProjectionAbility,
            ScreenStatusPredicate.REQUIRE_SCREEN_ON);
        addAbility("A02", "CATEGORY_DEFAULT", dvKitProjectionAbility);
        addAbility("A02", "CATEGORY_HW_VIDEO", dvKitProjectionAbility);
        addAbility("A02", "CATEGORY_VIDEO", dvKitProjectionAbility);

        // The Dmsdp ability is wrapped once and shared by nine entries. Its three 09C entries
        // repeat DEFAULT, HW_MUSIC and MUSIC, which are already registered for DvKit, but with
        // REQUIRE_SCREEN_OFF, so those scenes have two candidates told apart only by predicate.
        dmsdpContinuityWrapper = new DmsdpContinuityWrapper(createDmsdpContinuityAbility(mAbilityEventListener));
        addAbility("09C", "CATEGORY_HW_MUSIC", dmsdpContinuityWrapper,
            ScreenStatusPredicate.REQUIRE_SCREEN_OFF);
        addAbility("09C", "CATEGORY_MUSIC", dmsdpContinuityWrapper,
            ScreenStatusPredicate.REQUIRE_SCREEN_OFF);
        addAbility("09C", "CATEGORY_DEFAULT", dmsdpContinuityWrapper,
            ScreenStatusPredicate.REQUIRE_SCREEN_OFF);

        addAbility("00A", "CATEGORY_HW_MUSIC", dmsdpContinuityWrapper);
        addAbility("00A", "CATEGORY_MUSIC", dmsdpContinuityWrapper);
        addAbility("00A", "CATEGORY_DEFAULT", dmsdpContinuityWrapper);

        addAbility("A15", "CATEGORY_HW_MUSIC", dmsdpContinuityWrapper);
        addAbility("A15", "CATEGORY_MUSIC", dmsdpContinuityWrapper);
        addAbility("A15", "CATEGORY_DEFAULT", dmsdpContinuityWrapper);

        // One camera instance serves both 011 and 00E; the tethering instance below is shared the
        // same way.
        CameraSingleAbility cameraSingleAbility = createCameraSingleAbility();
        addAbility("011", "CATEGORY_SINGLE_CAMERA", cameraSingleAbility);
        addAbility("00E", "CATEGORY_SINGLE_CAMERA", cameraSingleAbility);

        addAbility("083", "CATEGORY_DEFAULT", createSuperLauncherAbility());
        addAbility("A09", "CATEGORY_DEFAULT",
            createPrinterDeviceAbility(mAbilityEventListener));

        TetheringAbility tetheringAbility = createTetheringAbility();
        addAbility("011", "CATEGORY_SINGLE_HW_TETHERING", tetheringAbility);
        addAbility("00E", "CATEGORY_SINGLE_HW_TETHERING", tetheringAbility);

        // The collaboration entries are appended last, after every other scene.
        addMultiScreenCollaborationAbility();
        // Returns the field itself, not a copy, so changes a caller makes to the list change this
        // provider's list.
        return mAbilities;
    }
}
