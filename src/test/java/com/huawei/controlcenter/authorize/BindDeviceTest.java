/*
 * Drives the bind flow through the ControlProvider's showBindDevice call and answers its dialogs
 * as a user would, using the BindDialogs helpers, then checks trust on the NearbyDevices records.
 * Each test starts from a phone set up from the bind-device JSON with overlays allowed,
 * collaboration enabled and continuity served, and signs out afterwards. The first test walks the
 * device list, a wrong PIN, the retry dialog and the right PIN. The second checks that a cancelled
 * empty list's wait does not close a list opened later. Dialogs are polled with await rather than
 * read at once.
 */
package com.huawei.controlcenter.authorize;

import static com.huawei.controlcenter.authorize.BindDialogs.name;
import static com.huawei.controlcenter.authorize.BindDialogs.rows;
import static com.huawei.controlcenter.authorize.BindDialogs.shownDialog;
import static com.huawei.controlcenter.authorize.BindDialogs.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.authorize.view.dialog.DeviceListSensorDialog;
import com.huawei.controlcenter.authorize.view.dialog.NoDeviceSensorDialog;

import host.Phone;
import nearby.NearbyDevices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J7: another app asks ControlProvider to bind a nearby device; the user picks one and types its PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceTest {
    /**
     * Every call in these tests goes through the app's own content resolver to this provider
     * authority.
     */
    private static final Uri CONTROL = Uri.parse("content://com.huawei.controlcenter.ControlProvider");

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Loads the nearby devices the assertions name (pad-guest, tv-lounge) from the JSON and
        // signs in; the Phone calls after it build on this account.
        Phone.setUp("src/test/resources/bind-device.json", "Alice");
        Phone.allowOverlays();
        Phone.canCollaborate();
        Phone.serveContinuity();
    }

    @After
    public void tearDown() {
        // Signing out after each test keeps one test's account state out of the next.
        Phone.signOut();
    }

    private static boolean await(BooleanSupplier condition) {
        // Polls for up to 300 rounds of 20 ms (about 6 s), letting the phone's clock catch up with
        // wall time between rounds; false means the condition never held.
        return Phone.await(300, 20, Phone::keepUpWithWallClock, condition);
    }

    private boolean trusted(String id) {
        // optBoolean gives false when the record has no trusted flag, so a missing flag counts as
        // untrusted.
        return NearbyDevices.find(id).optBoolean("trusted");
    }

    @Test
    public void showBindDeviceListsBothAndOnlyTheRightPinTrustsTheDevice() {
        // The provider answers at once with an isMethodCalled flag; the list dialog appears later,
        // hence the await below.
        assertTrue(mApp.getContentResolver().call(CONTROL, "showBindDevice", null, null)
                .getBoolean("isMethodCalled"));
        // Waits until both devices show as rows, since the list may first show fewer.
        assertTrue(await(() -> Phone.window(DeviceListSensorDialog.class) != null
                && rows(Phone.window(DeviceListSensorDialog.class)).size() == 2));
        List<String> names = new ArrayList<>();
        rows(Phone.window(DeviceListSensorDialog.class)).forEach(row -> names.add(name(row)));
        assertTrue(names.containsAll(List.of("Guest Tablet", "Lounge TV")));

        // The row is picked by the name it shows, not by position, as the list order is not
        // asserted.
        View tv = rows(Phone.window(DeviceListSensorDialog.class)).stream()
                .filter(row -> name(row).equals("Lounge TV")).findFirst().get();
        tv.performClick();
        assertTrue(await(() -> shownDialog(true) != null));

        // A wrong PIN is refused: the device stays untrusted and a retry dialog offers the same session.
        typePin(shownDialog(true), "111111");
        // After a wrong PIN the latest dialog must be showing and must not be the PIN dialog; that
        // dialog is the retry dialog read next.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && shownDialog(true) == null));
        assertFalse(trusted("tv-lounge"));
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.wrong_pin_code_retry_tip),
                ((TextView) retry.findViewById(R.id.one_button_message)).getText().toString());
        // Confirming the retry must bring back a PIN dialog for another attempt.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> shownDialog(true) != null));

        typePin(shownDialog(true), "987654");
        // Only the right PIN trusts the chosen TV; the other listed device stays untrusted.
        assertTrue(await(() -> trusted("tv-lounge")));
        assertFalse(trusted("pad-guest"));
        // The PIN typed is never written to the log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("987654")));
    }

    @Test
    public void aListCancelledWhileEmptyLeavesTheNextListItsOwnWait() {
        // Both devices go offline so the list opens with no rows.
        NearbyDevices.set("pad-guest", "online", false);
        NearbyDevices.set("tv-lounge", "online", false);
        mApp.getContentResolver().call(CONTROL, "showBindDevice", null, null);
        assertTrue(await(() -> Phone.window(DeviceListSensorDialog.class) != null));
        // One second passes before the cancel, so the first list's wait is already under way.
        Phone.tick(Duration.ofSeconds(1)).run();
        Phone.window(DeviceListSensorDialog.class).findViewById(R.id.cancel_button).performClick();
        assertTrue(await(() -> Phone.window(DeviceListSensorDialog.class) == null));

        // The next list opens 10.5 s after the first: the first list's 12 s wait must not close it.
        Phone.tick(Duration.ofMillis(9500)).run();
        mApp.getContentResolver().call(CONTROL, "showBindDevice", null, null);
        assertTrue(await(() -> Phone.window(DeviceListSensorDialog.class) != null));
        // Each round advances the phone clock 50 ms, so 100 rounds cover 5 s; the first list's 12
        // s wait would end 1.5 s (12 − 10.5) after the second list opened, and no no-device dialog
        // may appear in that span.
        assertFalse(Phone.await(100, 20, Phone.tick(Duration.ofMillis(50)),
                () -> Phone.window(NoDeviceSensorDialog.class) != null));
        // 300 more rounds cover another 15 s, within which the second list's own wait must run out
        // and show the no-device dialog.
        assertTrue(Phone.await(300, 20, Phone.tick(Duration.ofMillis(50)),
                () -> Phone.window(NoDeviceSensorDialog.class) != null));
        // The left button must close the no-device dialog.
        Phone.window(NoDeviceSensorDialog.class).findViewById(R.id.left_button).performClick();
        assertTrue(await(() -> Phone.window(NoDeviceSensorDialog.class) == null));
    }
}
