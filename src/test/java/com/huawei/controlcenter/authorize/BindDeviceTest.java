package com.huawei.controlcenter.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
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
import com.huawei.controlcenter.continuity.service.ContinuityService;

import account.HwIdProvider;
import account.SignIn;
import nearby.NearbyDevices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J7: another app asks ControlProvider to bind a nearby device; the user picks one and types its PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceTest {
    private static final Uri CONTROL = Uri.parse("content://com.huawei.controlcenter.ControlProvider");

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        NearbyDevices.use("src/test/resources/bind-device.json");
        System.setProperty(SignIn.PROPERTY, "Alice");
        Robolectric.buildContentProvider(HwIdProvider.class).create(HwIdProvider.AUTHORITY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mApp.getSystemService(WifiManager.class).setWifiEnabled(true);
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
    }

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
    private static void step() {
        long now = System.nanoTime();
        long elapsed = Math.min(1000, Math.max(50, (now - sLastStep) / 1_000_000));
        sLastStep = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
    }

    private static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The overlay window of the given class, or null. */
    private static <T extends View> T window(Application app, Class<T> type) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class)))
                .getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** The rows of the device list: the items of its RecyclerView that name a device. */
    private static List<View> rows(View view) {
        List<View> rows = new ArrayList<>();
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.device_item_name) != null) {
                    rows.add(list.getChildAt(i));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.device_item_name)).getText().toString();
    }

    private static AlertDialog pinDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.authcode_edit) != null
                ? (AlertDialog) dialog : null;
    }

    private static void typePin(AlertDialog dialog, String pin) {
        EditText edit = dialog.findViewById(R.id.authcode_edit);
        for (char digit : pin.toCharArray()) {
            edit.append(String.valueOf(digit));
        }
        dialog.findViewById(R.id.button_confirm).performClick();
    }

    private boolean trusted(String id) {
        return NearbyDevices.find(id).optBoolean("trusted");
    }

    @Test
    public void showBindDeviceListsBothAndOnlyTheRightPinTrustsTheDevice() {
        assertTrue(mApp.getContentResolver().call(CONTROL, "showBindDevice", null, null)
                .getBoolean("isMethodCalled"));
        assertTrue(await(() -> window(mApp, DeviceListSensorDialog.class) != null
                && rows(window(mApp, DeviceListSensorDialog.class)).size() == 2));
        List<String> names = new ArrayList<>();
        rows(window(mApp, DeviceListSensorDialog.class)).forEach(row -> names.add(name(row)));
        assertTrue(names.containsAll(List.of("Guest Tablet", "Lounge TV")));

        View tv = rows(window(mApp, DeviceListSensorDialog.class)).stream()
                .filter(row -> name(row).equals("Lounge TV")).findFirst().get();
        tv.performClick();
        assertTrue(await(() -> pinDialog() != null));

        // A wrong PIN is refused: the device stays untrusted and a retry dialog offers the same session.
        typePin(pinDialog(), "111111");
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && pinDialog() == null));
        assertFalse(trusted("tv-lounge"));
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.wrong_pin_code_retry_tip),
                ((TextView) retry.findViewById(R.id.one_button_message)).getText().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> pinDialog() != null));

        typePin(pinDialog(), "987654");
        assertTrue(await(() -> trusted("tv-lounge")));
        assertFalse(trusted("pad-guest"));
    }
}
