package com.huawei.controlcenter.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Looper;

import account.HwIdProvider;
import account.SignIn;

import com.huawei.common.service.Decision;
import com.huawei.controlcenter.continuity.service.ContinuityService;

import nearby.NearbyDevices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone the settings screens run on: the nearby devices, the signed-in account, Wi-Fi,
 * Bluetooth and the network on, the app installed with its signature, and the services the screens
 * bind (the decision engine stand-in, the app's own ContinuityService) served as Android would.
 */
public final class SettingsPhone {
    private static final String ACTION_DECISION = "com.huawei.recsys.decision.action.BIND_DECISION_SERVICE";

    private SettingsPhone() {
    }

    /**
     * Sets the phone up with the given nearby-devices list, signed in with the given account.
     *
     * @param nearbyDevicesPath the nearby-devices JSON file of the run
     * @param account the display name of the signed-in account
     */
    public static void setUp(String nearbyDevicesPath, String account) {
        NearbyDevices.use(nearbyDevicesPath);
        System.setProperty(SignIn.PROPERTY, account);
        Robolectric.buildContentProvider(HwIdProvider.class).create(HwIdProvider.AUTHORITY);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        application.getSystemService(WifiManager.class).setWifiEnabled(true);
        ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // An installed app carries its signing certificate; the sub-switch check compares it.
        PackageInfo info = shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName());
        info.signatures = new Signature[] {new Signature("0102")};

        Intent decisionIntent = new Intent(ACTION_DECISION).setPackage("com.huawei.recsys")
                .setComponent(new ComponentName("com.huawei.recsys", Decision.class.getName()));
        Decision decision = Robolectric.buildService(Decision.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(decisionIntent,
                decisionIntent.getComponent(), decision.onBind(decisionIntent));
        Intent continuityIntent = new Intent().setClassName(application, ContinuityService.class.getName());
        ContinuityService continuity = Robolectric.buildService(ContinuityService.class, continuityIntent)
                .create().get();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(continuityIntent,
                continuityIntent.getComponent(), continuity.onBind(continuityIntent));
    }

    /**
     * Runs the main looper until the condition holds (the app works on its own threads too).
     *
     * @param condition what the caller waits for
     * @return whether it held within 5 s
     */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
}
