/*
 * Checks the permission gate and the device list of FeatureAbilityRegisterService for two
 * installed apps. CALLER is granted the collaboration permission through a system property, while
 * OTHER gets only an authorized signature. The test switches ShadowBinder's calling uid between
 * the two apps before each call, so the service's checks see which app is calling. A successful
 * register returns a positive token that showDeviceList accepts only from the registering uid. The
 * resulting overlay lists trusted then untrusted tablets, and clicking one fires the connect
 * callback with its device id.
 */
package com.huawei.controlcenter.fatransfer.service;

import static host.Phone.await;
import static host.Phone.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.huawei.controlcenter.devicelist.IAuthCallback;
import com.huawei.controlcenter.devicelist.service.OverlayClient;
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
import org.robolectric.shadows.ShadowBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J9: an app granted the collaboration permission binds FeatureAbilityRegisterService, registers
 * its activity, asks for the device list (trusted and untrusted tablets) and picks a device; an
 * app without the permission (even with an authorized signature), or one naming another package,
 * is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class FeatureAbilityRegisterServiceTest {
    private static final String CALLER = "com.example.notes";

    private static final int CALLER_UID = 10124;

    private static final String OTHER = "com.example.other";

    private static final int OTHER_UID = 10125;

    @Test
    public void j9ShowsTrustedAndUntrustedDevicesAndConnectsTheClickedOne() throws Exception {
        OverlayClient.phone("src/test/resources/fa-register-service.json");
        // The property key carries the uid, so only CALLER_UID receives the permission.
        System.setProperty("access.permissions." + CALLER_UID, "com.huawei.systemserver.ars.collaboration");
        // An authorized signature alone does not grant the permission.
        System.setProperty("access.signatures", String.valueOf(OTHER_UID));
        OverlayClient.install(CALLER, CALLER_UID);
        OverlayClient.install(OTHER, OTHER_UID);
        // CALLER's EditActivity is made the visible top task before the service is bound.
        OverlayClient.foreground(CALLER, CALLER + ".EditActivity");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setComponent(new ComponentName(app, FeatureAbilityRegisterService.class));
        IRemoteRegisterService service = IRemoteRegisterService.Stub.asInterface(
                Robolectric.buildService(FeatureAbilityRegisterService.class, intent).create().get().onBind(intent));
        List<String> connected = new CopyOnWriteArrayList<>();
        IConnectCallback callback = new IConnectCallback.Stub() {
            @Override
            public void connect(String deviceId, String deviceType, String deviceName) {
                connected.add(deviceId);
            }

            @Override
            public void disconnect(String deviceId) {
            }
        };
        List<Boolean> auth = new CopyOnWriteArrayList<>();
        IAuthCallback authCallback = new IAuthCallback.Stub() {
            @Override
            public void onAuthResult(boolean result) {
                auth.add(result);
            }
        };
        // The same token is passed to both the refused and the accepted register calls.
        IBinder activityToken = new Binder();
        // Filters on type "011" and names the app Notes; the two null fields are left unset.
        ExtraParams extras = new ExtraParams(new String[] {"011"}, null, "Notes", null);

        ShadowBinder.setCallingUid(OTHER_UID);
        // Calling as OTHER_UID while naming CALLER's package yields -1001.
        assertEquals(-1001, service.register(CALLER, activityToken, extras, callback));
        assertTrue(service.authReq(OTHER, authCallback));
        // authReq returns true at once; the result arrives later through the callback.
        assertTrue(await(() -> auth.contains(true)));
        // Even after a successful auth, OTHER's own register is refused with -2002.
        assertEquals(-2002, service.register(OTHER, new Binder(), extras, callback));

        ShadowBinder.setCallingUid(CALLER_UID);
        int token = service.register(CALLER, activityToken, extras, callback);
        // Any positive value counts as a valid token.
        assertTrue(token > 0);
        ShadowBinder.setCallingUid(OTHER_UID);
        // A valid token used from another uid is refused, so the token is tied to the uid that
        // registered it.
        assertFalse(service.showDeviceList(token, extras));
        ShadowBinder.setCallingUid(CALLER_UID);
        assertTrue(service.showDeviceList(token, extras));

        // My devices: the trusted tablet; more devices: the untrusted one found nearby; no TV.
        assertTrue(await(() -> names().size() == 2));
        // The trusted tablet comes first, then the untrusted one; the TV does not appear.
        assertEquals(List.of("Study Tablet", "Guest Tablet"), names());
        Phone.click("Study Tablet");
        assertTrue(await(() -> connected.contains("net-pad-study")));
    }
}
