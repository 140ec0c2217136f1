package com.huawei.controlcenter.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import host.Phone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone the settings screens run on: the phone of host.Phone (the nearby devices, the
 * signed-in account, Wi-Fi and Bluetooth on, the decision engine stand-in and the app's own
 * ContinuityService served as Android would), with the network on and the app installed with its
 * signature.
 */
public final class SettingsPhone {
    private SettingsPhone() {
    }

    /**
     * Sets the phone up with the given nearby-devices list, signed in with the given account.
     *
     * @param nearbyDevicesPath the nearby-devices JSON file of the run
     * @param account the display name of the signed-in account
     */
    public static void setUp(String nearbyDevicesPath, String account) {
        Phone.setUp(nearbyDevicesPath, account);
        Application application = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // An installed app carries its signing certificate; the sub-switch check compares it.
        PackageInfo info = shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName());
        info.signatures = new Signature[] {new Signature("0102")};
        Phone.serveContinuity();
    }

    /**
     * Runs the main looper until the condition holds (the app works on its own threads too); the
     * screens' timers need its clock to move, 20 ms a round.
     *
     * @param condition what the caller waits for
     * @return whether it held within 250 rounds (5 s)
     */
    public static boolean await(BooleanSupplier condition) {
        return Phone.await(250, 20, Phone.tick(Duration.ofMillis(20)), condition);
    }

    /**
     * The first view of the given class in the view's tree, or null.
     */
    public static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts the view's tree shows (empty ones left out), in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
