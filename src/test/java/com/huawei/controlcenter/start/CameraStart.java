package com.huawei.controlcenter.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.camera.controller.hm.HmCameraControllerService;
import com.huawei.common.service.Decision;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.camera.ICameraRegisterService;
import com.huawei.controlcenter.camera.service.CameraRegisterService;
import com.huawei.controlcenter.continuity.service.ContinuityService;
import com.huawei.controlcenter.detect.DetectService;
import com.huawei.controlcenter.detect.IDetectCallback;
import com.huawei.controlcenter.detect.IDetectService;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * J11 and J12 in the start: plays the camera app, which binds CameraRegisterService and opens the camera
 * picker over the start's nearby devices (target/camera-picker.png), and an SDK client, which binds
 * DetectService and prints the devices it detects.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class CameraStart {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        System.clearProperty(SignIn.PROPERTY);
    }

    @Test
    public void start() throws Exception {
        NearbyDevices.use("src/test/resources/start/nearby-devices.json");
        System.setProperty(SignIn.PROPERTY, "Alice");
        Robolectric.buildContentProvider(HwIdProvider.class).create(HwIdProvider.AUTHORITY);
        mApp.getSystemService(WifiManager.class).setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
        serve(new Intent("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE").setPackage("com.huawei.recsys")
                .setComponent(new ComponentName("com.huawei.recsys", "com.huawei.common.service.Decision")),
                Robolectric.buildService(Decision.class).create().get());
        serve(new Intent().setComponent(new ComponentName(mApp, ContinuityService.class)),
                Robolectric.buildService(ContinuityService.class).create().get());
        serve(new Intent().setComponent(new ComponentName("com.huawei.camera",
                "com.huawei.camera.controller.hm.HmCameraControllerService")),
                Robolectric.buildService(HmCameraControllerService.class).create().get());
        serve(new Intent().setComponent(new ComponentName(mApp, CameraRegisterService.class)),
                Robolectric.buildService(CameraRegisterService.class).create().get());
        serve(new Intent().setComponent(new ComponentName(mApp, DetectService.class)),
                Robolectric.buildService(DetectService.class).create().get());

        ICameraRegisterService camera = ICameraRegisterService.Stub.asInterface(
                bind(new ComponentName(mApp, CameraRegisterService.class)));
        System.out.println("START: camera app: showDeviceList(false, \"back\") -> "
                + camera.showDeviceList(false, "back"));
        await(() -> names().stream().anyMatch(name -> name.startsWith("Kitchen Phone")));
        await(() -> names().contains("Guest Tablet"));
        System.out.println("START: camera picker lists " + names());
        List<View> windows = windows();
        if (!windows.isEmpty()) {
            Screens.shot(windows.get(0), "camera-picker", 1080, 2340);
        }
        camera.dismissDeviceList();

        IDetectService detect = IDetectService.Stub.asInterface(bind(new ComponentName(mApp, DetectService.class)));
        AtomicReference<List<String>> detected = new AtomicReference<>();
        int code = detect.startDetect("start", new IDetectCallback.Stub() {
            @Override
            public void onDeviceChanged(List<DetectedDevice> devices) {
                List<String> names = new ArrayList<>();
                for (DetectedDevice device : devices) {
                    names.add(device.getName() + " (" + device.getType() + ")");
                }
                detected.set(names);
            }
        });
        System.out.println("START: SDK client: startDetect(\"start\") -> " + code);
        await(() -> detected.get() != null && !detected.get().isEmpty());
        System.out.println("START: detected devices " + detected.get());
        System.out.println("START: SDK client: stopDetect(\"start\") -> " + detect.stopDetect("start"));
    }

    /** Lets bindService on the intent's component reach the given service, as the phone would. */
    private void serve(Intent intent, android.app.Service service) {
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.onBind(intent));
    }

    /** Binds the component as its client does and hands back the binder once connected. */
    private IBinder bind(ComponentName component) {
        AtomicReference<IBinder> binder = new AtomicReference<>();
        mApp.bindService(new Intent().setComponent(component), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder.set(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                binder.set(null);
            }
        }, Context.BIND_AUTO_CREATE);
        await(() -> binder.get() != null);
        return binder.get();
    }

    private List<View> windows() {
        WindowManager windowManager = mApp.getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View view : windows()) {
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

    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
