package com.huawei.controlcenter.continuity.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.common.service.Decision;
import com.huawei.controlcenter.continuity.IBinderPool;
import com.huawei.controlcenter.continuity.IContinuityServiceCallback;
import com.huawei.controlcenter.continuity.IDisconnectContinuityService;
import com.huawei.controlcenter.continuity.IDisconnectDeviceCallback;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;

import host.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays a client of ContinuityService under Robolectric: a phone signed in as Alice with Wi-Fi and
 * Bluetooth on, the decision-engine and PC assistant stand-ins served as the phone would, the service
 * bound from the manifest.
 */
public final class ContinuityClient {
    private static ServiceController<Decision> sDecision;

    private static ServiceController<ContinuityService> sService;

    private ContinuityClient() {
    }

    /**
     * Reads the nearby-devices list, signs in, turns the radios on, serves the decision and PC assistant
     * stand-ins and binds ContinuityService.
     *
     * @param nearbyDevicesPath the nearby-devices JSON file of the run
     * @return the service's binder pool
     */
    public static IBinderPool bind(String nearbyDevicesPath) {
        sDecision = Phone.setUp(nearbyDevicesPath, "Alice");
        Phone.servePcAssistant();
        Intent intent = new Intent().setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), ContinuityService.class));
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
        Phone.signOut();
    }

    /**
     * Runs the main looper until the condition holds (the service works on its own threads too).
     *
     * @param condition what the caller waits for
     * @return whether it held within 1000 rounds (20 s)
     */
    public static boolean await(BooleanSupplier condition) {
        return Phone.await(1000, 20, Phone::runDue, condition);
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
