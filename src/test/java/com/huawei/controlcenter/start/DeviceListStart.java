/*
 * Exercises two device-list entry points as separate client apps. Each app is installed with its
 * own uid, and ShadowBinder's calling uid is set to that uid before its service is built and
 * called. The first path authorises the FA app, registers it with device-type extras to get a
 * token, shows the list, waits for at least three names and pictures it. It then unregisters,
 * dismisses the window and waits until no window remains. The second path registers the list app
 * under the tag "start", shows a list filtered by five device types and pictures it the same way.
 * Both services are built by Robolectric and reached directly through onBind rather than
 * bindService.
 */
package com.huawei.controlcenter.start;

import static host.Phone.await;
import static host.Phone.names;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import com.huawei.controlcenter.devicelist.IAuthCallback;
import com.huawei.controlcenter.devicelist.IDeviceListService;
import com.huawei.controlcenter.devicelist.model.BasicDevice;
import com.huawei.controlcenter.devicelist.model.DeviceFilter;
import com.huawei.controlcenter.devicelist.service.DeviceListService;
import com.huawei.controlcenter.devicelist.service.OverlayClient;
import com.huawei.controlcenter.fatransfer.service.FeatureAbilityRegisterService;
import com.huawei.controlcenter.featureability.sdk.IConnectCallback;
import com.huawei.controlcenter.featureability.sdk.IRemoteRegisterService;
import com.huawei.controlcenter.featureability.sdk.model.ExtraParams;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBinder;

import java.time.Duration;

/**
 * The start of J9 and J10: two client apps bind the device-list services as an app would, with the
 * start's nearby devices, and ask for their lists; each list is written to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class DeviceListStart {
    /**
     * Package of the first client app; it is paired with FA_UID at install, and FA_UID also keys
     * the permission system property.
     */
    private static final String FA_APP = "com.example.notes";

    private static final int FA_UID = 10201;

    private static final String LIST_APP = "com.example.mirror";

    private static final int LIST_UID = 10202;

    @Test
    public void start() throws Exception {
        OverlayClient.phone("src/test/resources/start/nearby-devices.json");
        Application app = RuntimeEnvironment.getApplication();

        // J9: an FA app with the collaboration permission, in the foreground.
        System.setProperty("access.permissions." + FA_UID, "com.huawei.systemserver.ars.collaboration");
        // Installs the app and brings one of its activities to the foreground before any service
        // call is made for it.
        OverlayClient.install(FA_APP, FA_UID);
        OverlayClient.foreground(FA_APP, FA_APP + ".EditActivity");
        // Set before the service is built, so calls through the returned interface carry this uid;
        // the second path later replaces it with LIST_UID in the same way.
        ShadowBinder.setCallingUid(FA_UID);
        Intent faIntent = new Intent().setComponent(new ComponentName(app, FeatureAbilityRegisterService.class));
        IRemoteRegisterService fa = IRemoteRegisterService.Stub.asInterface(Robolectric
                .buildService(FeatureAbilityRegisterService.class, faIntent).create().get().onBind(faIntent));
        // One-element array so that the anonymous callback can write the result that the await
        // below reads.
        boolean[] authorised = new boolean[1];
        fa.authReq(FA_APP, new IAuthCallback.Stub() {
            @Override
            public void onAuthResult(boolean result) {
                authorised[0] = result;
            }
        });
        // Registration waits for a true authorisation; a false result never satisfies this wait.
        await(() -> authorised[0]);
        ExtraParams extras = new ExtraParams(new String[] {"00E", "011", "09C"}, null, "Notes", null);
        // The same extras object is passed to register and to showDeviceList; the connect
        // callbacks do nothing, because the test only reads the list.
        int token = fa.register(FA_APP, new Binder(), extras, new IConnectCallback.Stub() {
            @Override
            public void connect(String deviceId, String deviceType, String deviceName) {
            }

            @Override
            public void disconnect(String deviceId) {
            }
        });
        System.out.println("START: J9 register " + FA_APP + " -> token " + token);
        System.out.println("START: J9 showDeviceList -> " + fa.showDeviceList(token, extras));
        // At least three names must appear before the list is printed and pictured; the second
        // path uses the same threshold.
        await(() -> names().size() >= 3);
        System.out.println("START: J9 FA device list shows " + names());
        settle();
        Screens.shot(Phone.windows().get(0), "fa-device-list", 400, 800);
        fa.unregister(token);
        com.huawei.controlcenter.fatransfer.presenter.FloatDeviceViewManager.dismissInUiThread();
        // Waits until the dismissal removes the window, so Phone.windows().get(0) in the second
        // path finds the new list rather than this one.
        await(() -> Phone.windows().isEmpty());

        // J10: a device-list app asking for the PCs, phones, tablets, TVs and watches it trusts.
        OverlayClient.install(LIST_APP, LIST_UID);
        // Switches the calling uid to the second app before its service is created.
        ShadowBinder.setCallingUid(LIST_UID);
        Intent listIntent = new Intent().setComponent(new ComponentName(app, DeviceListService.class));
        IDeviceListService list = IDeviceListService.Stub.asInterface(Robolectric
                .buildService(DeviceListService.class, listIntent).create().get().onBind(listIntent));
        System.out.println("START: J10 register -> " + list.register(LIST_APP, "start",
                new com.huawei.controlcenter.devicelist.IConnectCallback.Stub() {
                    @Override
                    public void connect(BasicDevice device) {
                    }

                    @Override
                    public void disconnect(BasicDevice device) {
                    }
                }));
        // Both the register result and the show result are printed, not asserted.
        System.out.println("START: J10 showDeviceList -> " + list.showDeviceList(LIST_APP, "start",
                new DeviceFilter(new String[] {"00C", "00E", "011", "09C", "06D"})));
        await(() -> names().size() >= 3);
        System.out.println("START: J10 device list shows " + names());
        settle();
        Screens.shot(Phone.windows().get(0), "device-list", 400, 800);
    }

    /** Lets the list's entry animations finish. */
    private static void settle() {
        // Advances the main looper's clock by one second, running what was queued up to that time,
        // such as animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
