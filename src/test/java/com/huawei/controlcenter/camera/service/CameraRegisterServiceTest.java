package com.huawei.controlcenter.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.camera.controller.hm.HmCameraControllerService;
import com.huawei.common.service.Decision;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.camera.ICameraDialogCallback;
import com.huawei.controlcenter.camera.ICameraRegisterService;
import com.huawei.controlcenter.continuity.service.ContinuityService;

import account.HwIdProvider;
import account.SignIn;
import nearby.NearbyDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * J11: the camera app binds CameraRegisterService, shows the camera picker and picks a nearby camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CameraRegisterServiceTest {
    @After
    public void signOut() {
        System.clearProperty(SignIn.PROPERTY);
    }

    @Test
    public void j11ListsTheNearbyCamerasAndAPickReachesTheController() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NearbyDevices.use("src/test/resources/camera-register-service.json");
        System.setProperty(SignIn.PROPERTY, "Alice");
        Robolectric.buildContentProvider(HwIdProvider.class).create(HwIdProvider.AUTHORITY);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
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
        Intent cameraIntent = new Intent().setComponent(new ComponentName("com.huawei.camera",
                "com.huawei.camera.controller.hm.HmCameraControllerService"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cameraIntent, cameraIntent.getComponent(),
                Robolectric.buildService(HmCameraControllerService.class).create().get().onBind(cameraIntent));

        Intent intent = new Intent().setComponent(new ComponentName(app, CameraRegisterService.class));
        ICameraRegisterService service = ICameraRegisterService.Stub.asInterface(
                Robolectric.buildService(CameraRegisterService.class, intent).create().get().onBind(intent));
        List<Integer> dialogStates = new CopyOnWriteArrayList<>();
        service.registerDialogStatusCallback(new ICameraDialogCallback.Stub() {
            @Override
            public void onDialogStateChange(int state) {
                dialogStates.add(state);
            }
        });
        assertTrue(service.showDeviceList(false, "back"));

        WindowManager windowManager = app.getSystemService(WindowManager.class);
        List<String> expected = List.of("This device front camera", "This device rear camera",
                "Kitchen Phone front camera", "Kitchen Phone rear camera", "Guest Tablet");
        assertTrue(await(() -> names(windowManager).equals(expected)));
        assertEquals(List.of(1), dialogStates);

        View row = find(views(windowManager).get(0), "Kitchen Phone rear camera");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(await(() -> deliverStartedCameraSelection(app)));
        assertTrue(await(() -> NearbyDevices.find("phone-kitchen").optBoolean("connected")));
    }

    private static boolean deliverStartedCameraSelection(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null || !"ACTION_SET_SELECTED_CAMERA".equals(started.getAction())) {
            return false;
        }
        Robolectric.buildService(HmCameraControllerService.class, started).create().startCommand(0, 1);
        return true;
    }

    private static List<View> views(WindowManager windowManager) {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private static List<String> names(WindowManager windowManager) {
        List<String> names = new ArrayList<>();
        for (View view : views(windowManager)) {
            collect(view, names);
        }
        return names;
    }

    private static void collect(View view, List<String> names) {
        if (view instanceof TextView && view.getId() == R.id.device_name) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    private static View find(View view, String name) {
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
