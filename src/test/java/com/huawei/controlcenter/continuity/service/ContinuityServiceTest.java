/*
 * Exercises ContinuityService from the client side through a binder pool that ContinuityClient
 * builds from a JSON description before each test and releases after it. Index 0 of the pool is
 * used as the continuity channel, index 1 as the DMSDP channel and index 2 as the disconnect
 * channel. Tests on channel 0 first enable discovery through a shared helper that registers a
 * Recorder and waits for both nearby devices. They then drive start and stop calls and check both
 * the states the Recorder saw and the connected flag NearbyDevices keeps for each device. Methods
 * run in ascending name order, so the j2 tests precede j3 and j4.
 */
package com.huawei.controlcenter.continuity.service;

import static com.huawei.controlcenter.continuity.service.ContinuityClient.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.controlcenter.continuity.IBinderPool;
import com.huawei.controlcenter.continuity.IContinuityService;
import com.huawei.controlcenter.continuity.IDeviceChangedCallback;
import com.huawei.controlcenter.continuity.IDisconnectContinuityService;
import com.huawei.controlcenter.continuity.IDisconnectDeviceCallback;
import com.huawei.controlcenter.continuity.IDmsdpContinuityService;
import com.huawei.controlcenter.continuity.model.DeviceContinuityState;
import com.huawei.controlcenter.model.Device;

import host.Phone;

import nearby.NearbyDevices;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J2-J4: a client binds ContinuityService as the manifest declares it and uses its three channels with a
 * speaker and a PC near.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinuityServiceTest {
    /**
     * Device ids the tests expect both the service and NearbyDevices to report.
     */
    private static final String SPEAKER = "spk-kitchen";

    private static final String PC = "pc-desk";

    /**
     * The pool is bound in bind before each test and released in release after it, so no test
     * reuses another test's binders.
     */
    private IBinderPool mPool;

    @Before
    public void bind() {
        mPool = ContinuityClient.bind("src/test/resources/continuity-service.json");
    }

    @After
    public void release() throws Exception {
        ContinuityClient.release(mPool);
    }

    /**
     * Keeps the ids in list order, so a comparison against List.of also checks the order in which
     * the service reported the devices.
     */
    private static List<String> ids(List<Device> devices) {
        List<String> ids = new ArrayList<>();
        devices.forEach(device -> ids.add(device.getDeviceId()));
        return ids;
    }

    private static Device find(List<Device> devices, String deviceId) {
        // Returns the first device whose id equals deviceId. Optional.get throws
        // NoSuchElementException when none matches, which fails the test instead of passing null
        // on.
        return devices.stream().filter(device -> deviceId.equals(device.getDeviceId())).findFirst().get();
    }

    /**
     * Registers the recorder before enabling, then waits until its latest device list holds
     * exactly two devices. If await gives up, assertTrue fails the calling test.
     */
    private ContinuityClient.Recorder enable(IContinuityService service) throws Exception {
        ContinuityClient.Recorder recorder = new ContinuityClient.Recorder();
        service.registerCallback("com.example.client", recorder);
        service.enable("CATEGORY_DEFAULT", "com.example.client");
        assertTrue(await(() -> recorder.devices != null && recorder.devices.size() == 2));
        return recorder;
    }

    @Test
    public void j2SeesBothDevicesConnectsTheSpeakerAndStopsIt() throws Exception {
        IContinuityService service = IContinuityService.Stub.asInterface(mPool.queryBinder(0));
        ContinuityClient.Recorder recorder = enable(service);
        // Speaker first, then PC: assertEquals checks the order as well as the contents.
        assertEquals(List.of(SPEAKER, PC), ids(recorder.devices));

        service.startContinuity(find(recorder.devices, SPEAKER), "CATEGORY_DEFAULT", 1, new HashMap<>());

        // Checks the speaker's most recent recorded state, not any earlier one.
        assertTrue(await(() -> recorder.isLastState(SPEAKER, "CONTINUING")));
        assertTrue(await(() -> !recorder.done.isEmpty()));
        // The connected flag in NearbyDevices is the side effect checked alongside the reported
        // state.
        assertTrue(NearbyDevices.find(SPEAKER).optBoolean("connected"));

        // media goes back to the phone; the cast service ends the unchosen cast after the 60 s the app set
        service.stopContinuity(find(recorder.devices, SPEAKER), new HashMap<>());
        // NOT_WORK is expected before the clock moves; INTERRUPTED and the dropped connection are
        // expected only after the tick.
        assertTrue(await(() -> recorder.isLastState(SPEAKER, "NOT_WORK")));
        Phone.tick(Duration.ofSeconds(60)).run();
        assertTrue(await(() -> recorder.isLastState(SPEAKER, "INTERRUPTED")));
        assertFalse(NearbyDevices.find(SPEAKER).optBoolean("connected"));
    }

    @Test
    public void j2ConnectsThePcThroughThePcAssistantStopsItAndAnOfflinePcFails() throws Exception {
        IContinuityService service = IContinuityService.Stub.asInterface(mPool.queryBinder(0));
        ContinuityClient.Recorder recorder = enable(service);
        // The same Device object is reused for all three calls, including the one made after the
        // PC goes offline.
        Device pc = find(recorder.devices, PC);

        service.startContinuity(pc, "CATEGORY_DEFAULT", 1, new HashMap<>());
        assertTrue(await(() -> recorder.isLastState(PC, "CONTINUING")));
        assertTrue(NearbyDevices.find(PC).optBoolean("connected"));

        service.stopContinuity(pc, new HashMap<>());
        // Unlike the speaker, stopping the PC is expected to reach INTERRUPTED without any clock
        // advance.
        assertTrue(await(() -> recorder.isLastState(PC, "INTERRUPTED")));
        assertFalse(NearbyDevices.find(PC).optBoolean("connected"));

        // the PC goes out of reach before the next tap reaches the PC assistant
        NearbyDevices.set(PC, "online", false);
        // The start call itself raises nothing; the failure shows only as a CONNECT_FAILED state
        // and the connected flag staying false.
        service.startContinuity(pc, "CATEGORY_DEFAULT", 1, new HashMap<>());
        assertTrue(await(() -> recorder.isLastState(PC, "CONNECT_FAILED")));
        assertFalse(NearbyDevices.find(PC).optBoolean("connected"));
    }

    @Test
    public void j3NotifiesTheSpeakerAndCastsToIt() throws Exception {
        IDmsdpContinuityService dmsdp = IDmsdpContinuityService.Stub.asInterface(mPool.queryBinder(1));
        // A copy-on-write list, because the callback can run on another thread while await polls
        // the list.
        List<List<com.huawei.controlcenter.continuity.model.Device>> notified = new CopyOnWriteArrayList<>();
        dmsdp.registerDeviceCallback("com.example.audio", new IDeviceChangedCallback.Stub() {
            @Override
            public void notify(List<com.huawei.controlcenter.continuity.model.Device> devices) {
                notified.add(devices);
            }

            @Override
            public void onDataReceive(String deviceId, int dataType, byte[] data) {
            }
        }, false);
        // Waits on the latest notification being non-empty, since earlier notifications may carry
        // an empty list.
        assertTrue(await(() -> !notified.isEmpty() && !notified.get(notified.size() - 1).isEmpty()));
        List<com.huawei.controlcenter.continuity.model.Device> last = notified.get(notified.size() - 1);
        // Only the speaker is reported on this channel; the PC that channel 0 lists is absent.
        assertEquals(1, last.size());
        assertEquals(SPEAKER, last.get(0).getDevId());

        // The call returns true at once; the connection itself is awaited through NearbyDevices.
        assertTrue(dmsdp.startContinuity(SPEAKER, "{}"));
        assertTrue(await(() -> NearbyDevices.find(SPEAKER).optBoolean("connected")));
        // An id absent from the nearby list is refused synchronously with false.
        assertFalse(dmsdp.startContinuity("not-near", "{}"));
    }

    @Test
    public void j4ShowsTheRunningConnectionAndDisconnectsAll() throws Exception {
        IContinuityService service = IContinuityService.Stub.asInterface(mPool.queryBinder(0));
        ContinuityClient.Recorder recorder = enable(service);
        service.startContinuity(find(recorder.devices, SPEAKER), "CATEGORY_DEFAULT", 1, new HashMap<>());
        assertTrue(await(() -> recorder.isLastState(SPEAKER, "CONTINUING")));

        IDisconnectContinuityService disconnect =
                IDisconnectContinuityService.Stub.asInterface(mPool.queryBinder(2));
        List<Integer> results = new CopyOnWriteArrayList<>();
        // Registration must return 0. The results list collects every code the callback receives,
        // in arrival order.
        assertEquals(0, disconnect.registerDisconnectDeviceCallback("settings", new IDisconnectDeviceCallback.Stub() {
            @Override
            public void onDeviceDisconnectDone(int result) {
                results.add(result);
            }
        }));
        // Only the speaker, started earlier in this test, is listed.
        List<DeviceContinuityState> states = disconnect.getAllDeviceContinuityState("settings");
        assertEquals(1, states.size());
        assertEquals(SPEAKER, states.get(0).getDeviceID());

        assertEquals(0, disconnect.disconnectAllDevices("settings"));
        // Waits for 101, then requires the first code received to be 100, so 100 must arrive
        // before 101.
        assertTrue(await(() -> results.contains(101)));
        assertEquals(Integer.valueOf(100), results.get(0));
        // Either final state is accepted for the speaker after the disconnect.
        assertTrue(await(() -> recorder.isLastState(SPEAKER, "INTERRUPTED")
                || recorder.isLastState(SPEAKER, "DEFAULT")));
        // No device state remains once all devices are disconnected.
        assertTrue(disconnect.getAllDeviceContinuityState("settings").isEmpty());
        disconnect.release("settings");
    }
}
