/*
 * Binds CameraRegisterService from a manifest intent, registers a dialog-state callback, asks for
 * the camera list and picks a nearby camera by its shown name. The phone is set up from the camera
 * JSON with overlays allowed and the continuity and camera-controller services served. The pick is
 * checked in two steps. First, the started intent carrying ACTION_SET_SELECTED_CAMERA is handed to
 * HmCameraControllerService by hand, since Robolectric only records started services. Then the
 * kitchen phone must show as connected.
 */
package com.huawei.controlcenter.camera.service;

import static host.Phone.await;
import static host.Phone.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.huawei.camera.controller.hm.HmCameraControllerService;
import com.huawei.controlcenter.camera.ICameraDialogCallback;
import com.huawei.controlcenter.camera.ICameraRegisterService;

import host.Phone;
import nearby.NearbyDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J11: the camera app binds CameraRegisterService, shows the camera picker and picks a nearby camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CameraRegisterServiceTest {
    @After
    public void signOut() {
        // Signing out after the test keeps its account state out of later runs.
        Phone.signOut();
    }

    @Test
    public void j11ListsTheNearbyCamerasAndAPickReachesTheController() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp("src/test/resources/camera-register-service.json", "Alice");
        Phone.allowOverlays();
        Phone.serveContinuity();
        Phone.serveCameraController();

        Intent intent = new Intent().setComponent(new ComponentName(app, CameraRegisterService.class));
        // The service is created and its binder taken straight from onBind, with no
        // ServiceConnection.
        ICameraRegisterService service = ICameraRegisterService.Stub.asInterface(
                Robolectric.buildService(CameraRegisterService.class, intent).create().get().onBind(intent));
        // States are kept in the order reported, in a thread-safe list, because await reads it
        // while the service reports.
        List<Integer> dialogStates = new CopyOnWriteArrayList<>();
        service.registerDialogStatusCallback(new ICameraDialogCallback.Stub() {
            @Override
            public void onDialogStateChange(int state) {
                dialogStates.add(state);
            }
        });
        // The request must be accepted at once; the rows fill in later.
        assertTrue(service.showDeviceList(false, "back"));

        List<String> expected = List.of("This device front camera", "This device rear camera",
                "Kitchen Phone front camera", "Kitchen Phone rear camera", "Guest Tablet");
        // The names must equal this list exactly, order included: local cameras first, then the
        // kitchen phone's two, then the tablet as one entry.
        assertTrue(await(() -> names().equals(expected)));
        // Exactly one state, 1, has been reported by the time the list shows.
        assertEquals(List.of(1), dialogStates);

        Phone.click("Kitchen Phone rear camera");
        // Each poll takes the next started intent off Robolectric's queue, so intents with another
        // action are passed over until the selection arrives.
        assertTrue(await(() -> deliverStartedCameraSelection(app)));
        assertTrue(await(() -> NearbyDevices.find("phone-kitchen").optBoolean("connected")));
    }

    /**
     * True only once a selection intent has been found and delivered to the controller service.
     */
    private static boolean deliverStartedCameraSelection(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null || !"ACTION_SET_SELECTED_CAMERA".equals(started.getAction())) {
            return false;
        }
        // Flags 0 and start id 1 are passed to the controller as a single start.
        Robolectric.buildService(HmCameraControllerService.class, started).create().startCommand(0, 1);
        return true;
    }
}
