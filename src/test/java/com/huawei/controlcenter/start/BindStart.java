package com.huawei.controlcenter.start;

import static com.huawei.controlcenter.authorize.BindDialogs.name;
import static com.huawei.controlcenter.authorize.BindDialogs.rows;
import static com.huawei.controlcenter.authorize.BindDialogs.shownDialog;
import static com.huawei.controlcenter.authorize.BindDialogs.typePin;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.authorize.view.dialog.DeviceListSensorDialog;
import com.huawei.controlcenter.authorize.view.dialog.NoDeviceSensorDialog;
import com.huawei.controlcenter.base.view.dialog.AccountLoginSensorDialog;
import com.huawei.controlcenter.base.view.dialog.WifiBluetoothSensorDialog;

import host.Phone;
import nearby.NearbyDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * J7 start: plays another app that calls ControlProvider "showBindDevice" with the start's nearby-devices
 * list, and the user who answers each dialog it opens. Writes target/bind-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindStart {
    private static final Uri CONTROL = Uri.parse("content://com.huawei.controlcenter.ControlProvider");

    private Application mApp;

    @After
    public void tearDown() {
        Phone.signOut();
    }

    /** Runs the main looper on with the wall clock until something (not false) is found, and gives it. */
    private <T> T await(Supplier<T> found) {
        return await(Phone::keepUpWithWallClock, found);
    }

    /** Runs the main looper on by the given step until something (not false) is found, and gives it. */
    private <T> T await(Runnable step, Supplier<T> found) {
        AtomicReference<T> value = new AtomicReference<>();
        if (!Phone.await(400, 10, step, () -> {
            value.set(found.get());
            return value.get() != null && !Boolean.FALSE.equals(value.get());
        })) {
            throw new AssertionError("START: nothing came");
        }
        return value.get();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void shot(View view, String name) throws IOException {
        shot(view, name, 1000);
    }

    private void shot(View view, String name, long settleMillis) throws IOException {
        // Lets the enter animation (fade and scale in) finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(settleMillis));
        Screens.shot(view, name, 1080, 2340);
    }

    private void showBindDevice() {
        // The app drops a call made within a second (wall clock) of the last one it took.
        long end = System.nanoTime() + 1_100_000_000L;
        while (System.nanoTime() < end) {
            Phone.keepUpWithWallClock();
            sleep();
        }
        boolean called = mApp.getContentResolver().call(CONTROL, "showBindDevice", null, null)
                .getBoolean("isMethodCalled");
        System.out.println("START: showBindDevice -> isMethodCalled " + called);
    }

    private void enterPin(String pin) {
        typePin(await(() -> shownDialog(true)), pin);
    }

    private void bind(String deviceName, String pin, String shotPrefix) throws IOException {
        showBindDevice();
        DeviceListSensorDialog list = await(() -> {
            DeviceListSensorDialog found = Phone.window(DeviceListSensorDialog.class);
            return found != null && rows(found).stream().anyMatch(row -> name(row).equals(deviceName)) ? found : null;
        });
        List<String> names = new ArrayList<>();
        rows(list).forEach(row -> names.add(name(row)));
        System.out.println("START: device list shows " + names);
        shot(list, shotPrefix + "-list");
        rows(list).stream().filter(row -> name(row).equals(deviceName)).findFirst().get().performClick();
        AlertDialog pinDialog = await(() -> shownDialog(true));
        System.out.println("START: PIN dialog: "
                + ((TextView) pinDialog.findViewById(R.id.auth_code_title)).getText());
        shot(pinDialog.getWindow().getDecorView(), shotPrefix + "-pin");
        enterPin(pin);
    }

    @Test
    public void start() throws IOException {
        mApp = RuntimeEnvironment.getApplication();
        Phone.setUp("src/test/resources/start/nearby-devices.json", null);
        Phone.allowOverlays();
        Phone.canCollaborate();
        Phone.serveContinuity();

        // Signed out: the sign-in dialog.
        Phone.radios(false);
        showBindDevice();
        AccountLoginSensorDialog login = await(() -> Phone.window(AccountLoginSensorDialog.class));
        System.out.println("START: sign-in dialog: " + ((TextView) login.findViewById(R.id.tip_dialog_title)).getText());
        shot(login, "bind-sign-in");
        login.findViewById(R.id.left_button).performClick();
        await(() -> Phone.window(AccountLoginSensorDialog.class) == null);

        // Signed in, radios off: the Wi-Fi/Bluetooth dialog; "open" turns them on and lists the devices.
        Phone.signIn("Alice");
        showBindDevice();
        WifiBluetoothSensorDialog radios = await(() -> Phone.window(WifiBluetoothSensorDialog.class));
        System.out.println("START: radios dialog: " + ((TextView) radios.findViewById(R.id.tip_dialog_title)).getText());
        shot(radios, "bind-radios");
        radios.findViewById(R.id.right_button).performClick();
        System.out.println("START: Bluetooth on " + BluetoothAdapter.getDefaultAdapter().isEnabled() + ", Wi-Fi on "
                + mApp.getSystemService(WifiManager.class).isWifiEnabled());
        DeviceListSensorDialog opened = await(() -> Phone.window(DeviceListSensorDialog.class));
        opened.findViewById(R.id.cancel_button).performClick();
        await(() -> Phone.window(DeviceListSensorDialog.class) == null);

        // Bind the TV: a wrong PIN first, then its own.
        bind("Lounge TV", "111111", "bind-tv");
        AlertDialog retry = await(() -> shownDialog(false));
        System.out.println("START: wrong PIN: " + ((TextView) retry.findViewById(R.id.one_button_message)).getText()
                + "; Lounge TV trusted " + NearbyDevices.find("tv-lounge").optBoolean("trusted"));
        shot(retry.getWindow().getDecorView(), "bind-tv-wrong-pin");
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        enterPin("987654");
        // The list fades back in (300 ms) and closes 1 s after the right PIN: the looper moves in small steps
        // here, so that a slow round can't carry it past the list.
        Runnable frame = Phone.tick(Duration.ofMillis(20));
        await(frame, () -> NearbyDevices.find("tv-lounge").optBoolean("trusted"));
        System.out.println("START: right PIN: Lounge TV trusted " + NearbyDevices.find("tv-lounge").optBoolean("trusted"));
        shot(await(frame, () -> {
            DeviceListSensorDialog shown = Phone.window(DeviceListSensorDialog.class);
            return shown != null && shown.getAlpha() == 1f ? shown : null;
        }), "bind-tv-bound", 0);
        await(() -> Phone.window(DeviceListSensorDialog.class) == null);

        // Bind the tablet; then no untrusted device is left and the list gives way to the no-device dialog.
        bind("Guest Tablet", "112233", "bind-pad");
        await(() -> NearbyDevices.find("pad-guest").optBoolean("trusted"));
        System.out.println("START: Guest Tablet trusted " + NearbyDevices.find("pad-guest").optBoolean("trusted"));
        await(() -> Phone.window(DeviceListSensorDialog.class) == null);
        showBindDevice();
        NoDeviceSensorDialog none = await(() -> Phone.window(NoDeviceSensorDialog.class));
        System.out.println("START: no-device dialog: " + ((TextView) none.findViewById(R.id.tip_dialog_title)).getText());
        shot(none, "bind-no-device");
    }
}
