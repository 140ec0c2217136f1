/*
 * Turns device-state reports pushed by EmcomManagerEx into ability, distributed-device and
 * feature-ability notifications. Each report is first passed unchanged to the observers registered
 * through registerCallback. It is then queued with the listener's execute and dispatched under the
 * static LOCK. In dispatch, each JSON state is parsed and its service type is mapped to an ability
 * name through ABILITY_TRANSFERS. Its numeric state value is converted to a ContinuityState, and
 * the result goes to the ability registry, the status listener, error reporting and toasts.
 * Headset reports go to the distributed-device listener instead, and FeatureAbility entries are
 * batched to FaDeviceStateManager; the callback registration repeats on a fixed cycle.
 */
package com.huawei.controlcenter.continuity.state;

import android.emcom.IStateNotifyCallback;
import android.text.TextUtils;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.controlcenter.continuity.ContinuityAbilityRegistry;
import com.huawei.controlcenter.continuity.ContinuityManager;
import com.huawei.controlcenter.continuity.DecisionDeviceList;
import com.huawei.controlcenter.continuity.DeviceIdentifier;
import com.huawei.controlcenter.continuity.ability.AbilityEvent;
import com.huawei.controlcenter.continuity.ability.AbilityEventListener;
import com.huawei.controlcenter.continuity.ability.ContinuityAbility;
import com.huawei.controlcenter.continuity.distribute.DistributedDeviceState;
import com.huawei.controlcenter.continuity.distribute.DistributedDeviceStateListener;
import com.huawei.controlcenter.fatransfer.business.FaDeviceStateManager;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HiTraceUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.huawei.controlcenter.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceStateManager {
    private static final String TAG = "DeviceStateManager";

    /**
     * Static monitor shared by report dispatch, listener registration and isExistMirrorProjection,
     * so the static mirror-projection map is read and written under one lock across all instances.
     */
    private static final Object LOCK = new Object();

    /**
     * Filled by initAbilityTransfers; getAbilityName does a reverse lookup through it, and
     * disconnectDevicesFirstNotify walks its keys to disconnect abilities that a first report does
     * not mention.
     */
    private static final Map<String, List<String>> ABILITY_TRANSFERS = new HashMap<>();

    /**
     * Error codes in this list make notifyDeviceState skip the status event, the error report and
     * the toast, though the ability still receives the state and code.
     */
    private static final List<Integer> NOT_NOTIFY_LIST =
        new ArrayList<>(Arrays.asList(7304, 7310, 7501));

    /**
     * After a first report, a report carrying one of these error codes is dropped in
     * handleContinuityDeviceState before any ability is notified, though it has already been
     * cached in the device-state list.
     */
    private static final List<Integer> NOT_CARE_LIST = new ArrayList<>(Arrays.asList(7311, 7312, 7313));

    /**
     * Keyed by device identifier string, it holds the latest non-idle Projection StateInfo per
     * device; entries are removed on state 0 or DLNA reports, and stale ones are pruned by
     * isExistMirrorProjection.
     */
    private static final Map<String, StateInfo> MIRROR_PROJECTION_MAP = new HashMap<>();

    /**
     * 5 * 60 * 1000 = 300000, the value handed to execute on each pass of the registration cycle.
     */
    private static final long POLLING_CYCLE_TIME = 5 * 60 * 1000;

    private final AbilityEventListener mDeviceStateListener;

    private final DistributedDeviceStateListener mDistributedDeviceStateListener;

    private final ContinuityAbilityRegistry mContinuityAbilityRegistry;

    private final DeviceStateList mDeviceStateList;

    private final DecisionDeviceList mDecisionDeviceList;

    /**
     * Extra observers keyed by caller id; each raw report reaches all of them before local
     * processing, and the concurrent map lets registration change while a report is being
     * iterated.
     */
    private Map<String, IStateNotifyCallback> mStateNotifyCallbackLists = new ConcurrentHashMap<String,
            IStateNotifyCallback>();

    /**
     * Registered with EmcomManagerEx; it calls the observers on the calling thread, then queues
     * the parsing work with execute rather than doing it there.
     */
    private IStateNotifyCallback stateNotifyCallback = new IStateNotifyCallback.Stub() {
        @Override
        public void notifyDeviceState(List<String> discoveryTypes, List<String> stateInfos, boolean isFirst) {
            for (IStateNotifyCallback callback : mStateNotifyCallbackLists.values()) {
                callback.notifyDeviceState(discoveryTypes, stateInfos, isFirst);
            }
            mDeviceStateListener.execute(() -> dispatchDeviceStates(discoveryTypes, stateInfos, isFirst));
        }

        private void dispatchDeviceStates(List discoveryTypes, List stateInfos, boolean isFirst) {
            // The two lists are parallel by index; a null stateInfos is accepted and gives every
            // type a null state, which the continuity and headset paths treat as a disconnect.
            if (discoveryTypes == null || stateInfos != null && stateInfos.size() != discoveryTypes.size()) {
                HwLog.error(TAG, "notifyDeviceState input error");
                return;
            }
            synchronized (LOCK) {
                // A first report is a full snapshot: abilities absent from it are disconnected and
                // the cached device-state list is cleared before its entries are applied.
                if (isFirst) {
                    disconnectDevicesFirstNotify(discoveryTypes);
                    HwLog.info(TAG, "disConnectDevicesFirstNotify");
                }
                List<String> faInfos = new ArrayList<>();
                for (int i = 0; i < discoveryTypes.size(); i++) {
                    String stateInfo = null;
                    if (stateInfos != null) {
                        stateInfo = (String) stateInfos.get(i);
                    }
                    // FeatureAbility entries are collected and handed to FaDeviceStateManager once
                    // after the loop, even when none were found; every other type is handled one
                    // entry at a time.
                    if ("FeatureAbility".equals(discoveryTypes.get(i))) {
                        faInfos.add(stateInfo);
                    } else {
                        handleDeviceState((String) discoveryTypes.get(i), stateInfo, isFirst);
                    }
                }
                FaDeviceStateManager.getInstance().handleDevicesState(faInfos, isFirst);
            }
        }
    };

    public DeviceStateManager(AbilityEventListener stateListener, ContinuityAbilityRegistry registry,
                              DistributedDeviceStateListener distributedStateListener,
                              DecisionDeviceList decisionList, DeviceStateList deviceStateList) {
        mDeviceStateListener = stateListener;
        mContinuityAbilityRegistry = registry;
        mDistributedDeviceStateListener = distributedStateListener;
        initAbilityTransfers();
        // Starts the registration cycle: processRegisterDeviceState registers the callback and
        // re-submits itself with the same 300000 value, so registration is repeated on each pass.
        stateListener.execute(this::processRegisterDeviceState, POLLING_CYCLE_TIME);
        mDecisionDeviceList = decisionList;
        mDeviceStateList = deviceStateList;
    }

    /**
     * Step through which processRegisterDeviceState queues its next pass, which calls back into
     * it.
     */
    private void rescheduleRegisterDeviceState() {
        processRegisterDeviceState();
    }

    /**
     * A DLNA report ends mirror projection whatever its state value: an INTERRUPTED Projection
     * event is sent for that device with an empty service type.
     */
    private void disConnectProjectionWhenDlna(DeviceIdentifier deviceIdentifier) {
        if (deviceIdentifier == null) {
            HwLog.warn(TAG, "disConnectProjectionWhenDlna identifier is null");
            return;
        }
        HwLog.info(TAG, "Dlna projection state report, disconnect mirror project");
        notifyStatusChanged("",
            new AbilityEvent("Projection", deviceIdentifier, ContinuityState.INTERRUPTED, false, ""));
    }

    /**
     * An empty name, produced for an unknown service type, does nothing; DistributedAbility is
     * dropped through the distributed listener, and any other ability gets onDisconnected plus a
     * DEFAULT state with error 0.
     */
    private void disconnectDevices(String abilityName) {
        if (StringUtils.isEmpty(abilityName)) {
            return;
        }
        if ("DistributedAbility".equals(abilityName)) {
            mDistributedDeviceStateListener.disconnectDevices(abilityName);
        } else {
            mDeviceStateListener.onDisconnected(abilityName);
            notifyAbilityDeviceState(abilityName, ContinuityState.DEFAULT, 0);
            if ("Projection".equals(abilityName)) {
                MIRROR_PROJECTION_MAP.clear();
            }
        }
        HwLog.info(TAG, "disconnectDevices " + abilityName);
    }

    private void disconnectDevicesFirstNotify(List<String> discoveryTypes) {
        if (discoveryTypes == null) {
            return;
        }
        // DLNA types are skipped, so a first report holding only DLNA entries still disconnects
        // Projection; e.g. a report of CASTPLUS and Printer keeps Projection and PrinterAbility
        // and disconnects the other ten abilities.
        Set<String> discoveryAbility = new HashSet<>();
        for (String discoveryType : discoveryTypes) {
            if (isDlnaProjection(discoveryType)) {
                continue;
            }
            String abilityName = getAbilityName(discoveryType);
            if (!StringUtils.isEmpty(abilityName)) {
                discoveryAbility.add(abilityName);
            }
        }
        for (String abilityName : ABILITY_TRANSFERS.keySet()) {
            if (discoveryAbility.contains(abilityName)) {
                continue;
            }
            disconnectDevices(abilityName);
        }
        // Cleared after the disconnects, so the snapshot's entries repopulate the list from empty
        // as they are handled.
        mDeviceStateList.removeAllDeviceStateInfo();
    }

    private void doFirstNotifyAction(String abilityName, DeviceIdentifier deviceIdentifier, StateInfo stateInfo) {
        if (deviceIdentifier == null || stateInfo == null) {
            HwLog.error(TAG, "notifyDeviceState deviceIdentifier or stateInfo is null");
            return;
        }
        // Resets the ability to DEFAULT without any status event when the state value is 0, or
        // when it is 2 for an app transfer; e.g. state 2 with isAppTransfer true returns here,
        // while state 2 with false goes on to CONTINUING.
        if (!(stateInfo.getStateValue() != 0 && (!stateInfo.isAppTransfer() || stateInfo.getStateValue() != 2))) {
            HwLog.info(TAG, abilityName + " first notify is transfer task:" + stateInfo.getStateValue());
            notifyAbilityDeviceState(abilityName, ContinuityState.DEFAULT, 0);
            return;
        }
        int stateValueForTransfer = stateInfo.getStateValue();
        if ("CameraSingleAbility".equals(abilityName)) {
            stateValueForTransfer = stateInfo.getDisplayStateValue();
        }
        // Error 0 is passed, so no failure state can come out; an unknown value yields ERROR and
        // the entry is skipped without notifying the ability.
        ContinuityState continuityState = transToContinuityState(stateValueForTransfer, 0);
        if (continuityState == ContinuityState.ERROR) {
            return;
        }
        // A snapshot can carry a transfer started long ago: CONNECTING older than 60 s or
        // INTERRUPTING older than 6 s is shown as DEFAULT instead.
        if (isTransferringTimeout(continuityState, stateInfo.getEventTime())) {
            HwLog.warn(TAG, deviceIdentifier.toString() + " the transferring state is timeout");
            continuityState = ContinuityState.DEFAULT;
            handleMirrorProjection(abilityName, deviceIdentifier.getIdentifier(), stateInfo);
        }
        AbilityEvent stateChangeEvent =
            new AbilityEvent(abilityName, deviceIdentifier, continuityState, stateInfo.isAppTransfer(),
                stateInfo.getAppPackageName());
        stateChangeEvent.setErrorCode(stateInfo.getErrorCode());
        notifyStatusChanged(stateInfo.getServiceType(), stateChangeEvent);
        notifyAbilityDeviceState(abilityName, continuityState, 0);
        HwLog.info(TAG, "doFirstNotifyAction " + abilityName + " " + continuityState);
    }

    /**
     * Closes the SuperTerminal trace for the device only when the state is CONTINUING,
     * CONNECT_FAILED, INTERRUPTED or INTERRUPT_FAILED; other states leave it open.
     */
    private void endTrace(StateInfo stateInfo) {
        ContinuityState state = stateInfo.getContinuityState();
        if (state == ContinuityState.CONTINUING || state == ContinuityState.CONNECT_FAILED
            || state == ContinuityState.INTERRUPTED || state == ContinuityState.INTERRUPT_FAILED) {
            HiTraceUtil.endTrace(stateInfo.getDeviceId(), "SuperTerminal");
        }
    }

    /**
     * Each service type appears in exactly one list, so the map's iteration order does not change
     * the result; a miss returns an empty string rather than null, and callers test it with
     * isEmpty.
     */
    private String getAbilityName(String discoveryType) {
        for (Map.Entry<String, List<String>> item : ABILITY_TRANSFERS.entrySet()) {
            if (item.getValue().contains(discoveryType)) {
                return item.getKey();
            }
        }
        HwLog.error(TAG, "Error Service Type: " + discoveryType);
        return new String();
    }

    /**
     * Error 8017 forces DEFAULT whatever the state value; any other code falls through to the
     * shared mapping.
     */
    private ContinuityState getCameraState(int stateValue, int errorCode) {
        if (errorCode == 8017) {
            return ContinuityState.DEFAULT;
        }
        return transToContinuityState(stateValue, errorCode);
    }

    /**
     * Camera uses its display state value; OnehopProjection with a nonzero error ignores the state
     * value entirely. For example, error 7101 there gives INTERRUPT_FAILED and any other nonzero
     * error gives CONNECT_FAILED.
     */
    private ContinuityState getContinuityState(String abilityName, StateInfo stateInfo) {
        ContinuityState continuityState;
        if ("CameraSingleAbility".equals(abilityName)) {
            continuityState = getCameraState(stateInfo.getDisplayStateValue(), stateInfo.getErrorCode());
        } else if ("OnehopProjection".equals(stateInfo.getServiceType()) && stateInfo.getErrorCode() != 0) {
            continuityState = getOnehopProjectionState(stateInfo.getErrorCode());
        } else {
            continuityState = transToContinuityState(stateInfo.getStateValue(), stateInfo.getErrorCode());
        }
        return continuityState;
    }

    /**
     * Priority is deviceId, then MAC address, then hashId; the first non-empty one decides the
     * identifier kind.
     */
    private Optional<DeviceIdentifier> getDeviceIdentifier(String deviceId, String macAddress, String hashId) {
        if (!TextUtils.isEmpty(deviceId)) {
            return Optional.of(DeviceIdentifier.ofDeviceId(deviceId));
        } else if (!TextUtils.isEmpty(macAddress)) {
            return Optional.of(DeviceIdentifier.ofMacAddress(macAddress));
        } else if (!TextUtils.isEmpty(hashId)) {
            return Optional.of(DeviceIdentifier.ofHashId(hashId));
        }
        HwLog.error(TAG, "deviceId and macAddress is empty");
        return Optional.empty();
    }

    private ContinuityState getOnehopProjectionState(int errorCode) {
        ContinuityState continuityState = ContinuityState.CONNECT_FAILED;
        if (errorCode == 7101) {
            continuityState = ContinuityState.INTERRUPT_FAILED;
        }
        return continuityState;
    }

    /**
     * Order matters: a null state disconnects, the timeout rewrite happens before the identifier
     * lookup, and caching happens even for unknown abilities. DLNA and first reports leave before
     * the NOT_CARE filter and error-code handling.
     */
    private void handleContinuityDeviceState(String discoveryType, String stateInfo, boolean isFirst) {
        HwLog.info(TAG, "handleDeviceState", discoveryType, isFirst, System.currentTimeMillis());
        String abilityName = getAbilityName(discoveryType);
        if (stateInfo == null) {
            disconnectDevices(abilityName);
            mDeviceStateList.removeDeviceStateInfo(discoveryType);
            return;
        }
        StateInfo info = StateInfo.fromJsonString(stateInfo);
        endTrace(info);
        info.setServiceType(discoveryType);
        HwLog.info(TAG, abilityName, "State Changed:", info.toString());
        // A CONNECTING report older than 60 s is rewritten to state 0; with its error zeroed
        // later, it maps to INTERRUPTED instead of staying CONNECTING.
        if (isConnectingStateTimeOut(info)) {
            info.setStateValue(0);
            HwLog.warn(TAG, abilityName, "connecting state timeout. new State Changed:", info.toString());
        }
        Optional<DeviceIdentifier> identifier = getDeviceIdentifier(info.getDeviceId(), info.getMacAddress(),
            info.getHashId());
        if (!identifier.isPresent()) {
            return;
        }
        mDeviceStateList.addDeviceStateInfo(info, false);
        if ("DistributedCamera".equals(info.getServiceType())) {
            // DistributedCamera reports are cached a second time with the flag set to true, in
            // addition to the normal entry.
            mDeviceStateList.addDeviceStateInfo(info, true);
        }
        if (TextUtils.isEmpty(abilityName)) {
            return;
        }
        handleMirrorProjection(abilityName, identifier.get().getIdentifier(), info);
        if (isDlnaProjection(discoveryType)) {
            disConnectProjectionWhenDlna(identifier.get());
            return;
        }
        if (isFirst) {
            doFirstNotifyAction(abilityName, identifier.get(), info);
            return;
        }
        if (NOT_CARE_LIST.contains(info.getErrorCode())) {
            HwLog.info(TAG, "stateInfo not care, skip");
            return;
        }
        // Only Projection, PrinterAbility, TetheringAbility and HiPlay-sourced reports keep their
        // error code. Zeroing it elsewhere makes state 0 map to INTERRUPTED rather than
        // CONNECT_FAILED and suppresses the error report and toast.
        info.setErrorCode(isDisposalErrorCodeAbility(abilityName, info) ? info.getErrorCode() : 0);
        notifyDeviceState(abilityName, identifier.get(), info);

    }

    private void handleDeviceState(String discoveryType, String stateInfo, boolean isFirst) {
        if ("BluetoothHeadset".equals(discoveryType)) {
            handleHeadsetState(stateInfo, isFirst);
        } else {
            handleContinuityDeviceState(discoveryType, stateInfo, isFirst);
        }
    }

    /**
     * An empty state disconnects the whole DistributedAbility, and a first report forces error 0.
     * Any state value other than 4 is forwarded as connected; 4 itself maps to ERROR and is sent
     * as disconnected.
     */
    private void handleHeadsetState(String stateInfo, boolean isFirst) {
        if (StringUtils.isEmpty(stateInfo)) {
            disconnectDevices("DistributedAbility");
            return;
        }
        StateInfo info = StateInfo.fromJsonString(stateInfo);
        info.setServiceType("BluetoothHeadset");
        HwLog.info(TAG, "BluetoothHeadset", "State Changed:", info.toString());
        if (isConnectingStateTimeOut(info)) {
            info.setStateValue(0);
            HwLog.warn(TAG, "BluetoothHeadset", "connecting state timeout. new State Changed:",
                info.toString());
        }

        endTrace(info);
        int errorCode = isFirst ? 0 : info.getErrorCode();
        info.setErrorCode(errorCode);
        ContinuityState continuityState = transToContinuityState(info.getStateValue(), info.getErrorCode());
        DistributedDeviceState deviceState =
            new DistributedDeviceState(info.getDeviceId(), info.getMacAddress(), info.getDeviceType(),
                info.getDeviceName(), continuityState);
        deviceState.addConnectedDeviceList(info.getConnectedDevices());
        deviceState.setIconType(info.getDeviceIconType());
        deviceState.setSupportDualConnect(info.isSupportDualConnect());
        deviceState.setSpatialAudioState(info.getSpatialAudioState());
        boolean isConnected = info.getStateValue() != 4;
        mDistributedDeviceStateListener.onStateChanged(deviceState, isConnected);
    }

    /**
     * Only the Projection ability touches the map; state 0 or a DLNA service type removes the
     * device, and any other state stores this StateInfo, replacing the previous one.
     */
    private void handleMirrorProjection(String abilityName, String deviceIdentifier, StateInfo stateInfo) {
        if (!"Projection".equals(abilityName) || stateInfo == null) {
            return;
        }
        if (stateInfo.getStateValue() == 0 || isDlnaProjection(stateInfo.getServiceType())) {
            MIRROR_PROJECTION_MAP.remove(deviceIdentifier);
        } else {
            MIRROR_PROJECTION_MAP.put(deviceIdentifier, stateInfo);
        }
        HwLog.info(TAG, "handleMirrorProjection device:" + StringUtils.mask(deviceIdentifier) + " state:"
            + stateInfo.getStateValue() + " size:" + MIRROR_PROJECTION_MAP.size());
    }

    // Maps each ability name to the service types reported for it.
    private void initAbilityTransfers() {
        // These puts run on each construction and overwrite the same keys; each service type sits
        // under exactly one ability, which keeps getAbilityName's reverse lookup unambiguous.
        ABILITY_TRANSFERS.put("PcCollaboration",
            Arrays.asList("PhonePcCollaboration", "PCPadCollaboration"));
        ABILITY_TRANSFERS.put("PadCollaboration",
            Arrays.asList("PhonePadCollaboration", "VideoContinuity"));
        ABILITY_TRANSFERS.put("SmartBookCollaboration",
            Arrays.asList("SmartBookCollaboration"));
        ABILITY_TRANSFERS.put("Dmsdp",
            Arrays.asList("WirelessSoundBox"));
        ABILITY_TRANSFERS.put("Projection",
            Arrays.asList("CASTPLUS", "MIRACAST",
                "OnehopProjection", "DLNA_OVER_P2P", "DLNA_OVER_LAN",
                "DmsdpTvCollaboration"));
        ABILITY_TRANSFERS.put("BelreRia", Arrays.asList("BelreRia"));
        ABILITY_TRANSFERS.put("SoundBoxDiscoveryAbility",
            Arrays.asList("SoundBoxDiscovery"));
        ABILITY_TRANSFERS.put("DistributedAbility",
            Arrays.asList("BluetoothHeadset"));
        ABILITY_TRANSFERS.put("CameraSingleAbility",
            Arrays.asList("DistributedCamera"));
        ABILITY_TRANSFERS.put("PrinterAbility",
            Arrays.asList("Printer"));
        ABILITY_TRANSFERS.put("SuperLauncherAbility",
            Arrays.asList("SuperLauncher"));
        ABILITY_TRANSFERS.put("TetheringAbility",
            Arrays.asList("DistributedVirtualModem"));
    }

    /**
     * Uses the StateInfo's own continuity state, with 60000 ms as the limit, matching the
     * CONNECTING threshold of isTransferringTimeout; a null argument gives false.
     */
    private boolean isConnectingStateTimeOut(StateInfo stateInfo) {
        return stateInfo != null && ContinuityState.CONNECTING.equals(stateInfo.getContinuityState()) &&
            (System.currentTimeMillis() - stateInfo.getEventTime()) > 60000L;
    }

    /**
     * A HiPlay connect source keeps its error code whatever the ability, besides the three ability
     * names checked here.
     */
    private boolean isDisposalErrorCodeAbility(String abilityName, StateInfo stateInfo) {
        boolean isPrinter = "PrinterAbility".equals(abilityName);
        boolean isTethering = "TetheringAbility".equals(abilityName);
        boolean isHiPlay = "HiPlay".equals(stateInfo.getConnectSource());
        return "Projection".equals(abilityName) || isPrinter || isTethering || isHiPlay;
    }

    private boolean isDlnaProjection(String discoveryType) {
        return "DLNA_OVER_LAN".equals(discoveryType) || "DLNA_OVER_P2P".equals(
            discoveryType);
    }

    /**
     * Prunes entries whose stored state is 1 and older than 60 s, or 3 and older than 6 s, then
     * reports whether any remain; e.g. one entry in state 3 stored 7 s ago is removed and the
     * result is false.
     */
    public static boolean isExistMirrorProjection() {
        synchronized (LOCK) {
            MIRROR_PROJECTION_MAP.entrySet().removeIf(entry -> isTimeoutState(entry.getValue().getStateValue(),
                entry.getValue().getEventTime()));
            return !MIRROR_PROJECTION_MAP.isEmpty();
        }
    }

    /**
     * DmsdpTvCollaboration connect failures are dropped unless the error is 7002, so the ability
     * receives no state for them either.
     */
    private boolean isNeedIgnoreState(String serviceType, ContinuityState continuityState, int errorCode) {
        if ("DmsdpTvCollaboration".equals(serviceType) && continuityState == ContinuityState
            .CONNECT_FAILED && errorCode != 7002) {
            HwLog.info(TAG, "ignore dmsdp projection failed");
            return true;
        }
        return false;
    }

    /**
     * True means suppress: error 0 is suppressed, camera and tethering with a nonzero error are
     * shown, and other abilities are shown only for CONNECT_FAILED or INTERRUPT_FAILED.
     */
    private boolean isNeedIgnoreToastInfo(String abilityName, ContinuityState continuityState, int errorCode) {
        if (errorCode == 0) {
            return true;
        }

        if ("CameraSingleAbility".equals(abilityName)) {
            return false;
        }

        if ("TetheringAbility".equals(abilityName)) {
            return false;
        }

        return continuityState != ContinuityState.CONNECT_FAILED && continuityState != ContinuityState.INTERRUPT_FAILED;
    }

    /**
     * State 1 times out after 60 s and state 3 after 6 s, while any other state never does;
     * Math.abs makes an event time far enough in the future time out too. Example: state 3 with an
     * event 7000 ms old gives true.
     */
    public static boolean isTimeoutState(int stateValue, long eventTime) {
        if (stateValue != 1 && stateValue != 3) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long timeoutThreshold = stateValue == 1 ? 60L : 6L;
        return Math.abs(currentTime - eventTime) > timeoutThreshold * 1000L;
    }

    /**
     * Same thresholds as isTimeoutState, keyed on the converted state instead of the raw value.
     */
    public static boolean isTransferringTimeout(ContinuityState continuityState, long eventTime) {
        if (continuityState != ContinuityState.CONNECTING && continuityState != ContinuityState.INTERRUPTING) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long timeoutThreshold = continuityState == ContinuityState.CONNECTING ? 60L : 6L;
        return Math.abs(currentTime - eventTime) > timeoutThreshold * 1000L;
    }

    /**
     * An ability missing from the registry is only logged, so the state is lost for it.
     */
    private void notifyAbilityDeviceState(String abilityName, ContinuityState state, int errorCode) {
        Optional<ContinuityAbility> stateAbility = mContinuityAbilityRegistry.getAbilityByName(abilityName);
        if (!stateAbility.isPresent()) {
            HwLog.warn(TAG, "get ability error " + abilityName);
            return;
        }
        stateAbility.get().notifyDeviceState(state, errorCode);
    }

    /**
     * ERROR or ignored states stop everything. An error in NOT_NOTIFY_LIST skips the event, report
     * and toast, but the ability still gets the state and error code.
     */
    private void notifyDeviceState(String abilityName, DeviceIdentifier deviceIdentifier, StateInfo stateInfo) {
        if (deviceIdentifier == null || stateInfo == null) {
            HwLog.error(TAG, "notifyDeviceState deviceIdentifier or stateInfo is null");
            return;
        }
        HwLog.debug(TAG, "notifyDeviceState abilityName:", abilityName, "stateInfo", stateInfo);
        ContinuityState continuityState = getContinuityState(abilityName, stateInfo);
        HwLog.debug(TAG, "notifyDeviceState state:", continuityState);
        if (continuityState == ContinuityState.ERROR) {
            return;
        }
        if (isNeedIgnoreState(stateInfo.getServiceType(), continuityState, stateInfo.getErrorCode())) {
            return;
        }
        if (isNeedNotifyUx(stateInfo.getErrorCode())) {
            boolean isAppTransfer = stateInfo.isAppTransfer();
            String appPackageName = stateInfo.getAppPackageName();
            AbilityEvent stateChangeEvent =
                new AbilityEvent(abilityName, deviceIdentifier, continuityState, isAppTransfer, appPackageName);
            stateChangeEvent.setErrorCode(stateInfo.getErrorCode());
            notifyStatusChanged(stateInfo.getServiceType(), stateChangeEvent);
            reportErrorCode(abilityName, deviceIdentifier, continuityState, stateInfo.getErrorCode());
            toastErrorMessage(abilityName, deviceIdentifier, continuityState, stateInfo.getErrorCode());
        }
        notifyAbilityDeviceState(abilityName, continuityState, stateInfo.getErrorCode());
    }

    private void notifyStatusChanged(String serviceType, AbilityEvent stateChangeEvent) {
        if (mDeviceStateListener == null || stateChangeEvent == null) {
            HwLog.error(TAG, "mDeviceStateListener or event is null, notify fail");
            return;
        }
        // Overwrites any service type the event already carries, which is how the DLNA path sends
        // an empty one.
        stateChangeEvent.setServiceType(serviceType);
        mDeviceStateListener.onStatusChanged(stateChangeEvent);
        HwLog.info(TAG, stateChangeEvent.toString());
    }

    private void processRegisterDeviceState() {
        HwLog.info(TAG, "processRegisterDeviceState");
        // Each pass re-registers the same callback object and then queues the next pass.
        registerDeviceStateListener();
        mDeviceStateListener.execute(this::rescheduleRegisterDeviceState, POLLING_CYCLE_TIME);
    }

    private void reportErrorCode(String abilityName, DeviceIdentifier deviceIdentifier,
                                 ContinuityState continuityState, int errorCode) {
        if (isNeedIgnoreToastInfo(abilityName, continuityState, errorCode)) {
            return;
        }
        // Only devices present in the decision list are reported, keyed by that device's own id
        // rather than the raw identifier.
        Optional<Device> device = mDecisionDeviceList.findDeviceByIdentifier(deviceIdentifier);
        if (!device.isPresent()) {
            HwLog.info(TAG, "the toast device not in the decision device list");
            return;
        }
        ReporterUtil.setDeviceErrorCode(device.get().getDeviceId(), errorCode);
        HwLog.info(TAG, "Report Error Code: " + errorCode);
    }

    private void toastErrorMessage(String abilityName, DeviceIdentifier deviceIdentifier,
                                   ContinuityState continuityState, int errorCode) {
        if (isNeedIgnoreToastInfo(abilityName, continuityState, errorCode)) {
            return;
        }
        Optional<Device> device = mDecisionDeviceList.findDeviceByIdentifier(deviceIdentifier);
        if (!device.isPresent()) {
            HwLog.info(TAG, "the toast device not in the decision device list");
            return;
        }

        // Camera and tethering toast for any listed device; other abilities toast only when
        // ReporterUtil says the device's operation started from the control center.
        if (!"CameraSingleAbility".equals(abilityName) && !"TetheringAbility".equals(abilityName)
            && !ReporterUtil.isOperationByControlCenter(device.get().getDeviceId())) {
            HwLog.info(TAG, "the toast device not operation list");
            return;
        }
        ContinuityManager.showToast(errorCode);
        HwLog.info(TAG, "toast Error Code: " + errorCode);
    }

    private ContinuityState transToContinuityState(int stateValue, int errorCode) {
        ContinuityState continuityState;
        // State 0 gives CONNECT_FAILED for a nonzero error outside belongToInterrupt, else
        // INTERRUPTED. State 2 gives INTERRUPT_FAILED on 7101, else CONTINUING. State 4 and
        // unlisted values give ERROR; e.g. (0, 7309) gives INTERRUPTED.
        switch (stateValue) {
            case 0:
                if (errorCode != 0 && !belongToInterrupt(errorCode)) {
                    continuityState = ContinuityState.CONNECT_FAILED;
                } else {
                    continuityState = ContinuityState.INTERRUPTED;
                }
                break;
            case 1:
                continuityState = ContinuityState.CONNECTING;
                break;
            case 2:
                if (errorCode == 7101) {
                    continuityState = ContinuityState.INTERRUPT_FAILED;
                } else {
                    continuityState = ContinuityState.CONTINUING;
                }
                break;
            case 3:
                continuityState = ContinuityState.INTERRUPTING;
                break;
            case 5:
                continuityState = ContinuityState.NOT_READY;
                break;
            case 6:
                continuityState = ContinuityState.NOT_WORK;
                break;
            default:
                continuityState = ContinuityState.ERROR;
                HwLog.error(TAG, "error device state:" + stateValue);
                break;
        }
        return continuityState;
    }

    boolean isNeedNotifyUx(int errorCode) {
        // True unless the code is in NOT_NOTIFY_LIST; package-private, so classes in the same
        // package can call it.
        return !NOT_NOTIFY_LIST.contains(errorCode);
    }

    /**
     * Public path into the same distributed listener the headset reports use; a null state is
     * logged and dropped.
     */
    public void notifyDistributedDeviceStateChanged(DistributedDeviceState deviceState, boolean isConnected) {
        HwLog.info(TAG, "notifyDistributedDeviceStateChanged, isAdd:", isConnected);
        if (deviceState == null) {
            HwLog.error(TAG, "notifyDistributedDeviceStateChanged, deviceState is null");
            return;
        }
        mDistributedDeviceStateListener.onStateChanged(deviceState, isConnected);
    }

    public void registerCallback(String id,IStateNotifyCallback callback) {
        // A second registration under the same id replaces the earlier callback.
        mStateNotifyCallbackLists.put(id,callback);
    }

    public void registerDeviceStateListener() {
        synchronized (LOCK) {
            EmcomManagerEx manager = EmcomManagerEx.getInstance();
            if (manager == null) {
                HwLog.error(TAG, "register connectManager is null");
                return;
            }
            try {
                // Both missing-method and missing-class errors are caught, so a platform without
                // this API only logs; the call repeats on each registration pass.
                int ret = manager.registerDeviceStateSubscriberCb(stateNotifyCallback);
                HwLog.info(TAG, "registerDeviceStateListener result " + ret);
            } catch (NoSuchMethodError | NoClassDefFoundError error) {
                HwLog.error(TAG, "registerDeviceStateSubscriberCb is not exist " + error.getMessage());
            }
        }
    }

    public void unRegisterCallback(String id) {
        mStateNotifyCallbackLists.remove(id);
    }

    public void unregisterDeviceStateListener() {
        synchronized (LOCK) {
            EmcomManagerEx manager = EmcomManagerEx.getInstance();
            if (manager == null) {
                HwLog.error(TAG, "unregister connectManager is null");
                return;
            }
            try {
                // The mirror map is cleared only when unregistering returns 0, and here only
                // NoSuchMethodError is caught.
                int ret = manager.unRegisterDeviceStateSubscriberCb();
                HwLog.info(TAG, "unregisterDeviceStateListener result " + ret);
                if (ret == 0) {
                    MIRROR_PROJECTION_MAP.clear();
                }
            } catch (NoSuchMethodError error) {
                HwLog.error(TAG, "unRegisterDeviceStateSubscriberCb is not exist " + error.getMessage());
            }
        }
    }

    private boolean belongToInterrupt(int errorCode) {
        // These two codes make state 0 read as INTERRUPTED rather than CONNECT_FAILED.
        return errorCode == 7309
            || errorCode == 7101;
    }
}
