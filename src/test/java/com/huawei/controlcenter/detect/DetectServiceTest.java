package com.huawei.controlcenter.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.huawei.common.service.Decision;
import com.huawei.controlcenter.continuity.service.ContinuityService;
import com.huawei.controlcenter.detect.model.DetectedDevice;

import account.HwIdProvider;
import account.SignIn;
import nearby.NearbyDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * J12: an SDK client binds DetectService and asks it to detect the nearby devices.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectServiceTest {
    @After
    public void signOut() {
        System.clearProperty(SignIn.PROPERTY);
    }

    @Test
    public void j12ReportsTheNearbyDevicesAndRefusesWithWifiOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty(SignIn.PROPERTY, "Alice");
        Robolectric.buildContentProvider(HwIdProvider.class).create(HwIdProvider.AUTHORITY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        NearbyDevices.use("src/test/resources/detect-service.json");
        Intent decisionIntent = new Intent("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE")
                .setPackage("com.huawei.recsys")
                .setComponent(new ComponentName("com.huawei.recsys", "com.huawei.common.service.Decision"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(decisionIntent,
                decisionIntent.getComponent(),
                Robolectric.buildService(Decision.class).create().get().onBind(decisionIntent));
        Intent continuityIntent = new Intent().setComponent(new ComponentName(app, ContinuityService.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(continuityIntent,
                continuityIntent.getComponent(),
                Robolectric.buildService(ContinuityService.class, continuityIntent).create().get()
                        .onBind(continuityIntent));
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
        assertEquals(Constants.WIFI_NOT_OPEN, service.startDetect("sdk", callback));
        wifi.setWifiEnabled(true);
        assertEquals(Constants.OK, service.startDetect("sdk", callback));
        assertTrue(await(() -> !reports.isEmpty()
                && reports.get(reports.size() - 1).equals(List.of("Desk PC", "Den TV"))));
        assertEquals(Constants.OK, service.stopDetect("sdk"));
    }

    private static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
