/*
 * Plays two clients against the fixture's nearby devices. The phone is set up, overlays are
 * allowed, and the continuity and camera-controller back ends are served. CameraRegisterService
 * and DetectService are created by Robolectric and paired with their component intents through
 * Phone.serve; the bind helper later binds those same components. The camera client asks for the
 * device list, waits until the picker shows the expected names, pictures the first window and
 * dismisses the list. The detect client then starts detection with a callback, waits for a
 * non-empty report and stops detection under the same tag.
 */
package com.huawei.controlcenter.start;

import static host.Phone.await;
import static host.Phone.names;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.huawei.controlcenter.camera.ICameraRegisterService;
import com.huawei.controlcenter.camera.service.CameraRegisterService;
import com.huawei.controlcenter.detect.DetectService;
import com.huawei.controlcenter.detect.IDetectCallback;
import com.huawei.controlcenter.detect.IDetectService;
import com.huawei.controlcenter.detect.model.DetectedDevice;

import host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J11 and J12 in the start: plays the camera app, which binds CameraRegisterService and opens the camera
 * picker over the start's nearby devices (target/camera-picker.png), and an SDK client, which binds
 * DetectService and prints the devices it detects.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class CameraStart {
    /**
     * The Robolectric application, used both to build the component names and as the context that
     * binds them.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        Phone.signOut();
    }

    @Test
    public void start() throws Exception {
        Phone.setUp("src/test/resources/start/nearby-devices.json", "Alice");
        Phone.allowOverlays();
        Phone.serveContinuity();
        Phone.serveCameraController();
        // Pairs each explicit component intent with a service instance created by Robolectric; the
        // bind calls below ask for exactly these components.
        Phone.serve(new Intent().setComponent(new ComponentName(mApp, CameraRegisterService.class)),
                Robolectric.buildService(CameraRegisterService.class).create().get());
        Phone.serve(new Intent().setComponent(new ComponentName(mApp, DetectService.class)),
                Robolectric.buildService(DetectService.class).create().get());

        ICameraRegisterService camera = ICameraRegisterService.Stub.asInterface(
                bind(new ComponentName(mApp, CameraRegisterService.class)));
        System.out.println("START: camera app: showDeviceList(false, \"back\") -> "
                + camera.showDeviceList(false, "back"));
        // Matches the phone by prefix, since its row text may carry more after the name, and the
        // tablet by its exact name.
        await(() -> names().stream().anyMatch(name -> name.startsWith("Kitchen Phone")));
        await(() -> names().contains("Guest Tablet"));
        System.out.println("START: camera picker lists " + names());
        List<View> windows = Phone.windows();
        // If the picker opened no window, no picture is taken, rather than failing on get(0).
        if (!windows.isEmpty()) {
            Screens.shot(windows.get(0), "camera-picker", 1080, 2340);
        }
        camera.dismissDeviceList();

        IDetectService detect = IDetectService.Stub.asInterface(bind(new ComponentName(mApp, DetectService.class)));
        AtomicReference<List<String>> detected = new AtomicReference<>();
        // The callback turns each reported device into "name (type)" and keeps only the latest
        // report; the AtomicReference carries it from whichever thread delivers the callback to
        // the waiting test.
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
        // Stops detection under the same tag that was given to startDetect.
        System.out.println("START: SDK client: stopDetect(\"start\") -> " + detect.stopDetect("start"));
    }

    /** Binds the component as its client does and hands back the binder once connected. */
    private IBinder bind(ComponentName component) {
        // Holds the binder across the callback. onServiceConnected stores it and
        // onServiceDisconnected clears it back to null.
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
        // Blocks until the connection has delivered a binder, so callers can wrap the result with
        // asInterface at once.
        await(() -> binder.get() != null);
        return binder.get();
    }
}
