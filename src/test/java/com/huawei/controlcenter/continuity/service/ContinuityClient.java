package com.huawei.controlcenter.continuity.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.common.service.Decision;
import com.huawei.controlcenter.continuity.IBinderPool;
import com.huawei.controlcenter.continuity.IContinuityServiceCallback;
import com.huawei.controlcenter.continuity.IDisconnectContinuityService;
import com.huawei.controlcenter.continuity.IDisconnectDeviceCallback;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;

import account.HwIdProvider;
import account.SignIn;

import nearby.NearbyDevices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays a client of ContinuityService under Robolectric: a phone signed in as Alice with Wi-Fi and
 * Bluetooth on, the decision-engine stand-in served as the phone would, the service bound from the
 * manifest.
 */
public final class ContinuityClient {
    private static final String ACTION_DECISION = "com.huawei.recsys.decision.action.BIND_DECISION_SERVICE";

    private static ServiceController<Decision> sDecision;

    private static ServiceController<ContinuityService> sService;

    private ContinuityClient() {
    }

    /**
     * Reads the nearby-devices list, signs in, turns the radios on, serves the decision stand-in and
     * binds ContinuityService.
     *
     * @param nearbyDevicesPath the nearby-devices JSON file of the run
     * @return the service's binder pool
     */
    public static IBinderPool bind(String nearbyDevicesPath) {
        NearbyDevices.use(nearbyDevicesPath);
        Application application = RuntimeEnvironment.getApplication();
        System.setProperty(SignIn.PROPERTY, "Alice");
        Robolectric.buildContentProvider(HwIdProvider.class).create(HwIdProvider.AUTHORITY);
        // the app keeps the sign-in state it last read for 3 s: let an earlier test's answer age out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        application.getSystemService(WifiManager.class).setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent decisionIntent = new Intent(ACTION_DECISION).setPackage("com.huawei.recsys")
                .setComponent(new ComponentName("com.huawei.recsys", "com.huawei.common.service.Decision"));
        sDecision = Robolectric.buildService(Decision.class).create();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(decisionIntent,
                decisionIntent.getComponent(), sDecision.get().onBind(decisionIntent));
        Intent intent = new Intent().setComponent(new ComponentName(application, ContinuityService.class));
        sService = Robolectric.buildService(ContinuityService.class, intent).create();
        return IBinderPool.Stub.asInterface(sService.get().onBind(intent));
    }

    /**
     * Ends the run's connections through the disconnect-all channel, as a client leaving would, and
     * destroys the services, so that the next run starts from no connection.
     *
     * @param pool the pool bind gave
     */
    public static void release(IBinderPool pool) throws RemoteException {
        IDisconnectContinuityService disconnect = IDisconnectContinuityService.Stub.asInterface(pool.queryBinder(2));
        List<Integer> results = new CopyOnWriteArrayList<>();
        disconnect.registerDisconnectDeviceCallback("release", new IDisconnectDeviceCallback.Stub() {
            @Override
            public void onDeviceDisconnectDone(int result) {
                results.add(result);
            }
        });
        disconnect.disconnectAllDevices("release");
        await(() -> results.stream().anyMatch(result -> result != 100));
        disconnect.release("release");
        disconnect.unregisterDisconnectDeviceCallback("release");
        // the service's 10 s wear-device query timer runs out and frees its pool thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        sService.destroy();
        sDecision.destroy();
        System.clearProperty(SignIn.PROPERTY);
    }

    /**
     * Runs the main looper until the condition holds (the service works on its own threads too).
     *
     * @param condition what the caller waits for
     * @return whether it held within 20 s
     */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /**
     * A continuity callback that keeps the last device list and task states it was told.
     */
    public static class Recorder extends IContinuityServiceCallback.Stub {
        /** Last device list told. */
        public volatile List<Device> devices;

        /** Every task state told, in order. */
        public final List<ContinuityTask> tasks = new CopyOnWriteArrayList<>();

        /** Tasks reported done for the device the client started. */
        public final List<ContinuityTask> done = new CopyOnWriteArrayList<>();

        @Override
        public void onDeviceListChange(String scene, List<Device> deviceList) throws RemoteException {
            devices = deviceList;
        }

        @Override
        public void onTaskChange(List<ContinuityTask> taskList, int type) throws RemoteException {
            tasks.addAll(taskList);
        }

        @Override
        public void onProcessDone(Device device, ContinuityTask task) throws RemoteException {
            done.add(task);
        }

        @Override
        public void showToast(int resId) throws RemoteException {
        }

        /**
         * Whether the last state told for the device is the given one.
         */
        public boolean isLastState(String deviceId, String state) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                ContinuityTask task = tasks.get(i);
                if (task.getTargetDevice() != null && deviceId.equals(task.getTargetDevice().getDeviceId())) {
                    return state.equals(String.valueOf(task.getStatus()));
                }
            }
            return false;
        }
    }
}
