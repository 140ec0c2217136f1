package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.camera.controller.hm.HmCameraControllerService;
import com.huawei.common.service.Decision;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.common.hwid.HwAccountBusiness;
import com.huawei.controlcenter.continuity.service.ContinuityService;
import com.huawei.pcassistant.collaboration.devicecollaboration.service.ProjectionService;
import com.huawei.pcassistant.service.CloseRangeListenerService;

import account.HwIdProvider;
import account.SignIn;
import nearby.NearbyDevices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone the app runs on under Robolectric, for the job tests and the start: the run's
 * nearby-devices list, the account it signs in with, Wi-Fi and Bluetooth, the overlay permission, the
 * phone's services the app binds (the decision-engine stand-in, the app's own ContinuityService) served
 * as Android would, and the overlay windows the app adds. {@link #await} runs the main looper until
 * what a test waits for holds.
 */
public final class Phone {
    private static final String ACTION_DECISION = "com.huawei.recsys.decision.action.BIND_DECISION_SERVICE";

    private static final String ACTION_SIGNED_IN = "com.huawei.hwid.loginSuccess.anonymous";

    private static final String ACTION_SIGNED_OUT = "com.huawei.hwid.ACTION_REMOVE_ACCOUNT";

    private static final String PERMISSION_ACCOUNT = "com.huawei.hms.permission.signatureOrSystem";

    /** Milliseconds between two rounds of {@link #await(BooleanSupplier)}. */
    private static final long ROUND_MILLIS = 20;

    private static long sLastStep = System.nanoTime();

    private Phone() {
    }

    /**
     * Sets the phone up: reads the nearby-devices list, signs in with the given account, turns Wi-Fi
     * and Bluetooth on and serves the decision-engine stand-in to the app's binds.
     *
     * @param nearbyDevicesPath the nearby-devices JSON file of the run
     * @param account the display name of the signed-in account; null: signed out
     * @return the decision stand-in, for a run that destroys it
     */
    public static ServiceController<Decision> setUp(String nearbyDevicesPath, String account) {
        NearbyDevices.use(nearbyDevicesPath);
        Robolectric.buildContentProvider(HwIdProvider.class).create(HwIdProvider.AUTHORITY);
        signIn(account);
        radios(true);
        return serveDecision();
    }

    /**
     * Signs in with the account, as the account app's provider then answers, and tells the app as the
     * account app does: by its login (or, signing out, remove-account) broadcast, which only holders of
     * its permission hear.
     *
     * @param account the account's display name; null signs out
     */
    public static void signIn(String account) {
        if (account == null) {
            System.clearProperty(SignIn.PROPERTY);
        } else {
            System.setProperty(SignIn.PROPERTY, account);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(account == null ? ACTION_SIGNED_OUT : ACTION_SIGNED_IN), PERMISSION_ACCOUNT);
        runDue();
    }

    /**
     * Signs out at the end of a run, as the run found the phone. The app's process ends with the run,
     * so the app first lets go of the account state it read, as its own clean-up before it ends its
     * process does; the next run's app then reads the account afresh.
     */
    public static void signOut() {
        signIn(null);
        HwAccountBusiness.unRegisterHwIdLoginReceiver();
    }

    /**
     * Turns Wi-Fi and Bluetooth on or off.
     */
    public static void radios(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).setWifiEnabled(on);
    }

    /**
     * Grants the app the permission to draw over other apps.
     */
    public static void allowOverlays() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Makes the phone one that can collaborate with pads (PC assistant installed, cast mode) and TVs
     * (AirSharing installed).
     */
    public static void canCollaborate() {
        Application app = RuntimeEnvironment.getApplication();
        for (String pkg : List.of("com.huawei.pcassistant", "com.huawei.android.airsharing")) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ShadowSystemProperties.override("ro.config.hw_emui_cast_mode", "true");
    }

    /**
     * Creates the decision-engine stand-in and lets the app's binds (its action, package and
     * component) reach it.
     *
     * @return the created service
     */
    public static ServiceController<Decision> serveDecision() {
        Intent intent = new Intent(ACTION_DECISION).setPackage("com.huawei.recsys")
                .setComponent(new ComponentName("com.huawei.recsys", Decision.class.getName()));
        ServiceController<Decision> decision = Robolectric.buildService(Decision.class).create();
        serve(intent, decision.get());
        return decision;
    }

    /**
     * Creates the app's ContinuityService as the manifest declares it and lets the app's binds by
     * its class name reach it.
     *
     * @return the created service
     */
    public static ServiceController<ContinuityService> serveContinuity() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setComponent(new ComponentName(app, ContinuityService.class));
        ServiceController<ContinuityService> continuity =
                Robolectric.buildService(ContinuityService.class, intent).create();
        serve(intent, continuity.get());
        return continuity;
    }

    /**
     * Creates the camera app's controller service stand-in and lets the app's binds to it reach it.
     */
    public static void serveCameraController() {
        Intent intent = new Intent().setComponent(
                new ComponentName("com.huawei.camera", HmCameraControllerService.class.getName()));
        serve(intent, Robolectric.buildService(HmCameraControllerService.class).create().get());
    }

    /**
     * Creates the PC assistant's collaboration and projection service stand-ins and lets the app's
     * binds to them (OnehopServiceClient, OnehopProjectionClient) reach them.
     */
    public static void servePcAssistant() {
        for (Class<? extends Service> type : List.of(CloseRangeListenerService.class, ProjectionService.class)) {
            Intent intent = new Intent().setComponent(new ComponentName("com.huawei.pcassistant", type.getName()));
            serve(intent, Robolectric.buildService(type).create().get());
        }
    }

    /**
     * Lets bindService with the intent reach the given service, as the phone would.
     */
    public static void serve(Intent intent, Service service) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                intent.getComponent(), service.onBind(intent));
    }

    /**
     * Runs the main looper until the condition holds (the app works on its own threads too): each
     * round runs what is due, then waits 20 ms.
     *
     * @param condition what the caller waits for
     * @return whether it held within 250 rounds (5 s)
     */
    public static boolean await(BooleanSupplier condition) {
        return await(250, ROUND_MILLIS, Phone::runDue, condition);
    }

    /**
     * Runs the main looper until the condition holds: each round moves the looper with the given
     * step, then waits the given time.
     *
     * @param rounds how many rounds at most
     * @param sleepMillis real time between rounds
     * @param step how a round moves the main looper: {@link #runDue}, {@link #tick} or
     *         {@link #keepUpWithWallClock}
     * @param condition what the caller waits for
     * @return whether it held within the rounds
     */
    public static boolean await(int rounds, long sleepMillis, Runnable step, BooleanSupplier condition) {
        for (int i = 0; i < rounds; i++) {
            step.run();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * A step of {@link #await}: runs what is due on the main looper, leaving its clock.
     */
    public static void runDue() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A step of {@link #await}: moves the main looper's clock on by the given time.
     */
    public static Runnable tick(Duration time) {
        return () -> shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * A step of {@link #await}: moves the main looper's clock on with the wall clock, as on a phone (by
     * at least 50 ms and at most 1 s a step). Untrusted devices are stamped with the wall clock and
     * kept fresh by looper-clock timers (6 s and 5 s).
     */
    public static void keepUpWithWallClock() {
        long now = System.nanoTime();
        long elapsed = Math.min(1000, Math.max(50, (now - sLastStep) / 1_000_000));
        sLastStep = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
    }

    /**
     * The views shown in windows (the overlays the app adds), in the order they were added.
     */
    public static List<View> windows() {
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /**
     * The first window of the given class that is attached, or null.
     */
    public static <T extends View> T window(Class<T> type) {
        for (View view : windows()) {
            if (type.isInstance(view) && view.isAttachedToWindow()) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * The device names the windows show (R.id.device_name), in order.
     */
    public static List<String> names() {
        List<String> names = new ArrayList<>();
        for (View view : windows()) {
            collect(view, names);
        }
        return names;
    }

    /**
     * Clicks the row of the named device in the first window.
     */
    public static void click(String deviceName) {
        View row = find(windows().get(0), deviceName);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static void collect(View view, List<String> names) {
        if (view instanceof TextView && view.getId() == R.id.device_name && view.isShown()) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    private static View find(View view, String name) {
        if (view instanceof TextView && view.getId() == R.id.device_name
                && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
