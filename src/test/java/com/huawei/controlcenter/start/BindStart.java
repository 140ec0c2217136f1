package com.huawei.controlcenter.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.common.service.Decision;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.authorize.view.dialog.DeviceListSensorDialog;
import com.huawei.controlcenter.authorize.view.dialog.NoDeviceSensorDialog;
import com.huawei.controlcenter.base.view.dialog.AccountLoginSensorDialog;
import com.huawei.controlcenter.base.view.dialog.WifiBluetoothSensorDialog;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
        System.clearProperty(SignIn.PROPERTY);
    }

    private static long sLastStep = System.nanoTime();

    /**
     * Runs the main looper on. Untrusted devices are stamped with the wall clock and kept fresh by
     * looper-clock timers (6 s and 5 s), so the looper clock keeps up with the wall clock as on a phone
     * (by at most 1 s a step).
     */
    static void step() {
        long now = System.nanoTime();
        long elapsed = Math.min(1000, Math.max(50, (now - sLastStep) / 1_000_000));
        sLastStep = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
    }

    private <T> T await(Supplier<T> found) {
        for (int i = 0; i < 400; i++) {
            step();
            T value = found.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            sleep();
        }
        throw new AssertionError("START: nothing came");
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private <T extends View> T window(Class<T> type) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(mApp.getSystemService(WindowManager.class)))
                .getViews()) {
            if (type.isInstance(view) && view.isAttachedToWindow()) {
                return type.cast(view);
            }
        }
        return null;
    }

    private static List<View> rows(View view) {
        List<View> rows = new ArrayList<>();
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                rows.add(((RecyclerView) view).getChildAt(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }

    private static String name(View row) {
        TextView name = row.findViewById(R.id.device_item_name);
        return name == null ? "" : name.getText().toString();
    }

    private static AlertDialog shownDialog(boolean isPin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || (dialog.findViewById(R.id.authcode_edit) != null) != isPin) {
            return null;
        }
        return (AlertDialog) dialog;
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
            step();
            sleep();
        }
        boolean called = mApp.getContentResolver().call(CONTROL, "showBindDevice", null, null)
                .getBoolean("isMethodCalled");
        System.out.println("START: showBindDevice -> isMethodCalled " + called);
    }

    private void enterPin(String pin) {
        AlertDialog dialog = await(() -> shownDialog(true));
        EditText edit = dialog.findViewById(R.id.authcode_edit);
        for (char digit : pin.toCharArray()) {
            edit.append(String.valueOf(digit));
        }
        dialog.findViewById(R.id.button_confirm).performClick();
    }

    private void bind(String deviceName, String pin, String shotPrefix) throws IOException {
        showBindDevice();
        DeviceListSensorDialog list = await(() -> {
            DeviceListSensorDialog found = window(DeviceListSensorDialog.class);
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
        NearbyDevices.use("src/test/resources/start/nearby-devices.json");
        Robolectric.buildContentProvider(HwIdProvider.class).create(HwIdProvider.AUTHORITY);
        ShadowSettings.setCanDrawOverlays(true);
        // A phone that can collaborate with pads (PC assistant, cast mode) and TVs (AirSharing).
        for (String pkg : List.of("com.huawei.pcassistant", "com.huawei.android.airsharing")) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(mApp.getPackageManager()).installPackage(info);
        }
        ShadowSystemProperties.override("ro.config.hw_emui_cast_mode", "true");
        Intent decisionIntent = new Intent("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE")
                .setPackage("com.huawei.recsys")
                .setComponent(new ComponentName("com.huawei.recsys", "com.huawei.common.service.Decision"));
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(decisionIntent,
                decisionIntent.getComponent(),
                Robolectric.buildService(Decision.class).create().get().onBind(decisionIntent));
        Intent continuity = new Intent().setClassName(mApp, ContinuityService.class.getName());
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(continuity, continuity.getComponent(),
                Robolectric.buildService(ContinuityService.class, continuity).create().get().onBind(continuity));

        // Signed out: the sign-in dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        mApp.getSystemService(WifiManager.class).setWifiEnabled(false);
        showBindDevice();
        AccountLoginSensorDialog login = await(() -> window(AccountLoginSensorDialog.class));
        System.out.println("START: sign-in dialog: " + ((TextView) login.findViewById(R.id.tip_dialog_title)).getText());
        shot(login, "bind-sign-in");
        login.findViewById(R.id.left_button).performClick();
        await(() -> window(AccountLoginSensorDialog.class) == null);

        // Signed in, radios off: the Wi-Fi/Bluetooth dialog; "open" turns them on and lists the devices.
        System.setProperty(SignIn.PROPERTY, "Alice");
        showBindDevice();
        WifiBluetoothSensorDialog radios = await(() -> window(WifiBluetoothSensorDialog.class));
        System.out.println("START: radios dialog: " + ((TextView) radios.findViewById(R.id.tip_dialog_title)).getText());
        shot(radios, "bind-radios");
        radios.findViewById(R.id.right_button).performClick();
        System.out.println("START: Bluetooth on " + BluetoothAdapter.getDefaultAdapter().isEnabled() + ", Wi-Fi on "
                + mApp.getSystemService(WifiManager.class).isWifiEnabled());
        DeviceListSensorDialog opened = await(() -> window(DeviceListSensorDialog.class));
        opened.findViewById(R.id.cancel_button).performClick();
        await(() -> window(DeviceListSensorDialog.class) == null);

        // Bind the TV: a wrong PIN first, then its own.
        bind("Lounge TV", "111111", "bind-tv");
        AlertDialog retry = await(() -> shownDialog(false));
        System.out.println("START: wrong PIN: " + ((TextView) retry.findViewById(R.id.one_button_message)).getText()
                + "; Lounge TV trusted " + NearbyDevices.find("tv-lounge").optBoolean("trusted"));
        shot(retry.getWindow().getDecorView(), "bind-tv-wrong-pin");
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        enterPin("987654");
        await(() -> NearbyDevices.find("tv-lounge").optBoolean("trusted"));
        System.out.println("START: right PIN: Lounge TV trusted " + NearbyDevices.find("tv-lounge").optBoolean("trusted"));
        // The list fades back in (300 ms) and closes 1 s after the right PIN.
        shot(await(() -> {
            DeviceListSensorDialog shown = window(DeviceListSensorDialog.class);
            return shown != null && shown.getAlpha() == 1f ? shown : null;
        }), "bind-tv-bound", 0);
        await(() -> window(DeviceListSensorDialog.class) == null);

        // Bind the tablet; then no untrusted device is left and the list gives way to the no-device dialog.
        bind("Guest Tablet", "112233", "bind-pad");
        await(() -> NearbyDevices.find("pad-guest").optBoolean("trusted"));
        System.out.println("START: Guest Tablet trusted " + NearbyDevices.find("pad-guest").optBoolean("trusted"));
        await(() -> window(DeviceListSensorDialog.class) == null);
        showBindDevice();
        NoDeviceSensorDialog none = await(() -> window(NoDeviceSensorDialog.class));
        System.out.println("START: no-device dialog: " + ((TextView) none.findViewById(R.id.tip_dialog_title)).getText());
        shot(none, "bind-no-device");
    }
}
