/*
 * Checks the rules of ContinuityService's channels, reached through the binder pool: index 0 is
 * the continuity service, 1 the DMSDP channel and 2 the disconnect channel. Each test binds a
 * fresh pool from the continuity-rules JSON and releases it afterwards, which ends the connections
 * and destroys the services. One test reaches the service through parcel round trips and connects
 * a speaker. Another checks list order, each channel's device filter and the DMSDP calls that are
 * refused. The last checks that disconnect-all answers only registered callers and that one caller
 * holds the channel at a time.
 */
package com.huawei.controlcenter.continuity.service;

import static com.huawei.controlcenter.continuity.service.ContinuityClient.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.controlcenter.continuity.IBinderPool;
import com.huawei.controlcenter.continuity.IContinuityService;
import com.huawei.controlcenter.continuity.IContinuityServiceCallback;
import com.huawei.controlcenter.continuity.IDeviceChangedCallback;
import com.huawei.controlcenter.continuity.IDisconnectContinuityService;
import com.huawei.controlcenter.continuity.IDisconnectDeviceCallback;
import com.huawei.controlcenter.continuity.IDmsdpContinuityService;
import com.huawei.controlcenter.continuity.model.Device;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rules the continuity channels rest on: which devices each channel reports, and the answers to
 * calls that can't be served.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuityRulesTest {
    private IBinderPool mPool;

    @Before
    public void bind() {
        // Each test gets its own pool, so no connection or registration carries over.
        mPool = ContinuityClient.bind("src/test/resources/continuity-rules.json");
    }

    @After
    public void release() throws Exception {
        // Release waits for the disconnect-all result before destroying the services, leaving the
        // next bind with no connection.
        ContinuityClient.release(mPool);
    }

    /**
     * Results are added in arrival order, so a test can assert the exact sequence.
     */
    private static IDisconnectDeviceCallback recordInto(List<Integer> results) {
        return new IDisconnectDeviceCallback.Stub() {
            @Override
            public void onDeviceDisconnectDone(int result) {
                results.add(result);
            }
        };
    }

    /**
     * The binder as another process sees it: each call crosses as the Proxy writes it into a Parcel and
     * the Stub reads it back.
     */
    private static IBinder remote(IBinder local) {
        // No interface is attached to this Binder, so queryLocalInterface finds nothing and
        // asInterface builds a Proxy; each call is then written into a Parcel and read back by the
        // real Stub.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void aClientInAnotherProcessSeesTheListAndConnects() throws Exception {
        IBinderPool pool = IBinderPool.Stub.asInterface(remote(mPool.asBinder()));
        // The binder that queryBinder returns is wrapped as well, so channel calls cross parcels,
        // not just the pool lookup.
        IContinuityService service = IContinuityService.Stub.asInterface(remote(pool.queryBinder(0)));
        ContinuityClient.Recorder recorder = new ContinuityClient.Recorder();
        // The recorder is wrapped too, so the service's callbacks reach it through parcels.
        service.registerCallback("com.example.remote", IContinuityServiceCallback.Stub.asInterface(remote(recorder)));
        service.enable("CATEGORY_DEFAULT", "com.example.remote");
        // Both devices must come back through parcels; the second, at index 1, is the speaker.
        assertTrue(await(() -> recorder.devices != null && recorder.devices.size() == 2));
        // Fully qualified because the imported Device is the continuity model type the DMSDP
        // callback uses.
        com.huawei.controlcenter.model.Device speaker = recorder.devices.get(1);
        assertEquals("spk-kitchen", speaker.getDeviceId());

        // The device passed here is the one read back from a parcel, so a connect works with it as
        // another process would send it.
        service.startContinuity(speaker, "CATEGORY_DEFAULT", 1, new HashMap<>());
        assertTrue(await(() -> recorder.isLastState("spk-kitchen", "CONTINUING")));
    }

    @Test
    public void listKeepsDecisionOrderAndEachChannelFiltersItsTypes() throws Exception {
        IContinuityService service = IContinuityService.Stub.asInterface(mPool.queryBinder(0));
        ContinuityClient.Recorder recorder = new ContinuityClient.Recorder();
        service.registerCallback("com.example.client", recorder);
        service.enable("CATEGORY_DEFAULT", "com.example.client");
        // the speaker host's type is not shown, nor a PC without rules
        assertTrue(await(() -> recorder.devices != null && !recorder.devices.isEmpty()));
        List<String> shown = new ArrayList<>();
        recorder.devices.forEach(device -> shown.add(device.getDeviceId()));
        // The order must be exactly the decision order; the hall host and any PC without rules are
        // left out.
        assertEquals(List.of("pc-desk", "spk-kitchen"), shown);

        // the DMSDP channel gets the audio types, the host included, and no PC
        IDmsdpContinuityService dmsdp = IDmsdpContinuityService.Stub.asInterface(mPool.queryBinder(1));
        List<String> notified = new CopyOnWriteArrayList<>();
        dmsdp.registerDeviceCallback("com.example.audio", new IDeviceChangedCallback.Stub() {
            @Override
            public void notify(List<Device> devices) {
                // Each notify replaces the list, so only the latest device set is compared.
                notified.clear();
                devices.forEach(device -> notified.add(device.getDevId()));
            }

            @Override
            public void onDataReceive(String deviceId, int dataType, byte[] data) {
            }
        }, false);
        assertTrue(await(() -> !notified.isEmpty()));
        // The DMSDP channel lists the hall host, which the continuity list left out, and omits the
        // PC.
        assertEquals(List.of("host-hall", "spk-kitchen"), notified);
        // Empty and unknown device ids are refused to start, and an unknown id is refused to stop.
        assertFalse(dmsdp.startContinuity("", "{}"));
        assertFalse(dmsdp.startContinuity("not-near", "{}"));
        assertFalse(dmsdp.stopContinuity("not-near"));
    }

    @Test
    public void disconnectAllAnswersOnlyRegisteredCallersOneAtATime() throws Exception {
        IDisconnectContinuityService disconnect =
                IDisconnectContinuityService.Stub.asInterface(mPool.queryBinder(2));
        // Registering with a null callback answers 1.
        assertEquals(1, disconnect.registerDisconnectDeviceCallback("a", null));
        // A caller that never registered gets 1 for disconnect-all and unregister, and an empty
        // state list.
        assertEquals(1, disconnect.disconnectAllDevices("stranger"));
        assertTrue(disconnect.getAllDeviceContinuityState("stranger").isEmpty());
        assertEquals(1, disconnect.unregisterDisconnectDeviceCallback("stranger"));

        List<Integer> first = new CopyOnWriteArrayList<>();
        List<Integer> second = new CopyOnWriteArrayList<>();
        // Two registered callers each get 0.
        assertEquals(0, disconnect.registerDisconnectDeviceCallback("a", recordInto(first)));
        assertEquals(0, disconnect.registerDisconnectDeviceCallback("b", recordInto(second)));
        // "a" holds the channel until it releases it
        assertEquals(0, disconnect.disconnectAllDevices("a"));
        // Waits until a's callback has been told 101.
        assertTrue(await(() -> first.contains(101)));
        // b's call is accepted with 0 while a holds the channel, but its callback is told only
        // 104.
        assertEquals(0, disconnect.disconnectAllDevices("b"));
        assertTrue(await(() -> second.equals(List.of(104))));
        disconnect.release("a");
        // Once a releases, b's call goes through and its callback gets 101 after the earlier 104.
        assertEquals(0, disconnect.disconnectAllDevices("b"));
        assertTrue(await(() -> second.equals(List.of(104, 101))));
        disconnect.release("b");
        // a is still registered after b's turn, so its unregister answers 0.
        assertEquals(0, disconnect.unregisterDisconnectDeviceCallback("a"));
    }
}
