/*
 * Runs one session of DeviceListService for a client app. OverlayClient sets up the phone with
 * overlays allowed and installs the caller under its uid, and ShadowBinder makes every binder call
 * appear to come from that uid. The test registers session s1, shows the list through a type
 * filter, reads the overlay's names from host.Phone, clicks one and waits for the connect
 * callback. It then updates the status, dismisses the list and unregisters. Return codes are
 * compared directly: 0 on success, and fixed negative codes for a wrong package, an empty device
 * id or an unknown session.
 */
package com.huawei.controlcenter.devicelist.service;

import static host.Phone.await;
import static host.Phone.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.huawei.controlcenter.devicelist.IConnectCallback;
import com.huawei.controlcenter.devicelist.IDeviceListService;
import com.huawei.controlcenter.devicelist.model.BasicDevice;
import com.huawei.controlcenter.devicelist.model.DeviceFilter;
import com.huawei.controlcenter.devicelist.model.DeviceState;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J10: an app binds DeviceListService, registers, asks for its device list filtered by type and
 * trust, and picks a device; calls from another package or an unknown session are refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class DeviceListServiceTest {
    private static final String CALLER = "com.example.mirror";

    private static final int CALLER_UID = 10123;

    @Test
    public void j10ShowsTheFilteredListAndConnectsTheClickedDevice() throws Exception {
        OverlayClient.phone("src/test/resources/device-list-service.json");
        OverlayClient.install(CALLER, CALLER_UID);
        // Without this, the service would see the test's own uid, which install did not map to
        // CALLER.
        ShadowBinder.setCallingUid(CALLER_UID);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setComponent(new ComponentName(app, DeviceListService.class));
        IDeviceListService service = IDeviceListService.Stub.asInterface(
                Robolectric.buildService(DeviceListService.class, intent).create().get().onBind(intent));
        List<String> connected = new CopyOnWriteArrayList<>();
        IConnectCallback callback = new IConnectCallback.Stub() {
            @Override
            public void connect(BasicDevice device) {
                connected.add(device.getDeviceId());
            }

            @Override
            public void disconnect(BasicDevice device) {
            }
        };
        // One filter object, holding the single type "011", is reused for every show call.
        DeviceFilter filter = new DeviceFilter(new String[] {"011"});

        // Showing before register returns -1006, as do showing after unregister and updating the
        // unregistered session s2.
        assertEquals(-1006, service.showDeviceList(CALLER, "s1", filter));
        // The package named here does not match the one install mapped to the calling uid.
        assertEquals(-1001, service.register("com.example.other", "s1", callback));
        assertEquals(0, service.register(CALLER, "s1", callback));
        assertEquals(0, service.showDeviceList(CALLER, "s1", filter));

        // The trusted tablet passes; the TV (type) and the untrusted tablet (trust) do not.
        assertTrue(await(() -> names().contains("Study Tablet")));
        // Exactly one name, checked after the wait above has seen it appear.
        assertEquals(List.of("Study Tablet"), names());
        Phone.click("Study Tablet");
        // The connect callback receives the clicked tablet's device id, not its display name.
        assertTrue(await(() -> connected.contains("net-pad-study")));

        assertEquals(0, service.updateConnectStatus(CALLER, "s1", new DeviceState("net-pad-study", 1, 0, 2)));
        // An empty device id is refused even in a registered session.
        assertEquals(-1001, service.updateConnectStatus(CALLER, "s1", new DeviceState("", 1, 0, 2)));
        assertEquals(-1006, service.updateConnectStatus(CALLER, "s2", new DeviceState("net-pad-study", 1, 0, 2)));
        assertEquals(0, service.dismissDeviceList(CALLER, "s1"));
        // Dismiss returns at once; the overlay window is only awaited to disappear afterwards.
        assertTrue(await(() -> Phone.windows().isEmpty()));
        assertEquals(0, service.unregister(CALLER, "s1"));
        assertEquals(-1006, service.showDeviceList(CALLER, "s1", filter));
    }
}
