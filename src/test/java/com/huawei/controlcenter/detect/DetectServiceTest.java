/*
 * Drives DetectService through its binder interface under Robolectric. The phone is set up from a
 * JSON file with Alice signed in and the continuity service served. The service is then created
 * and bound directly, and a callback records the names in each device list it reports. The test
 * checks the refusal codes for Wi-Fi off and for a null callback, and checks that a refused
 * request binds no new service. It then checks the successful report and the stop, and the phone
 * is signed out after each test.
 */
package com.huawei.controlcenter.detect;

import static host.Phone.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.huawei.controlcenter.detect.model.DetectedDevice;

import host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J12: an SDK client binds DetectService and asks it to detect the nearby devices.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectServiceTest {
    @After
    public void signOut() {
        Phone.signOut();
    }

    @Test
    public void j12ReportsTheNearbyDevicesAndRefusesWithWifiOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp("src/test/resources/detect-service.json", "Alice");
        Phone.serveContinuity();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        Intent intent = new Intent().setComponent(new ComponentName(app, DetectService.class));
        IDetectService service = IDetectService.Stub.asInterface(
                Robolectric.buildService(DetectService.class, intent).create().get().onBind(intent));
        List<List<String>> reports = new CopyOnWriteArrayList<>();
        IDetectCallback callback = new IDetectCallback.Stub() {
            @Override
            public void onDeviceChanged(List<DetectedDevice> devices) {
                List<String> names = new ArrayList<>();
                for (DetectedDevice device : devices) {
                    names.add(device.getName());
                }
                reports.add(names);
            }
        };

        wifi.setWifiEnabled(false);
        // Wi-Fi is turned back on right after, so each later call fails only for its own reason.
        assertEquals(Constants.WIFI_NOT_OPEN, service.startDetect("sdk", callback));
        wifi.setWifiEnabled(true);
        // A refused request starts no scan: the app binds no service for it.
        int binds = shadowOf(app).getBoundServiceConnections().size();
        assertEquals(Constants.INVALID_PARAMS, service.startDetect("sdk", null));
        // The bound-connection count is taken before the null-callback call. While await runs
        // Phone::runDue, the count must never grow, so assertFalse passes only if nothing new was
        // bound.
        assertFalse(await(50, 20, Phone::runDue, () -> shadowOf(app).getBoundServiceConnections().size() > binds));
        assertEquals(Constants.OK, service.startDetect("sdk", callback));
        // The last report must list exactly these two names, in this order.
        assertTrue(await(() -> !reports.isEmpty()
                && reports.get(reports.size() - 1).equals(List.of("Desk PC", "Den TV"))));
        assertEquals(Constants.OK, service.stopDetect("sdk"));
    }
}
