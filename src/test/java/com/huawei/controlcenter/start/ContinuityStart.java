/*
 * Walks a continuity client through the binder pool bound for the nearby-devices fixture. Slot 0
 * gives the continuity service, slot 1 the DMSDP channel and slot 2 the disconnect service. After
 * registering a recorder and enabling the category, the test waits until the recorded list holds a
 * device of type "00A", prints the list and subscribes to channel device updates. It then starts
 * continuity on the first "00A" device, and starts and stops it on the first "00C" device, each
 * time waiting for that device's last recorded state. It ends by printing the recorded tasks and
 * running connections, unregistering and releasing the pool.
 */
package com.huawei.controlcenter.start;

import com.huawei.controlcenter.continuity.IBinderPool;
import com.huawei.controlcenter.continuity.IContinuityService;
import com.huawei.controlcenter.continuity.IDisconnectContinuityService;
import com.huawei.controlcenter.continuity.IDmsdpContinuityService;
import com.huawei.controlcenter.continuity.IDeviceChangedCallback;
import com.huawei.controlcenter.continuity.service.ContinuityClient;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.List;

/**
 * The start's continuity part: a client binds ContinuityService as the manifest declares it, for the
 * start's nearby-devices list, and prints the device list, the devices of the DMSDP channel, and the task
 * states as it connects the first speaker, connects and disconnects the first PC (through the PC
 * assistant's services) and disconnects all.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContinuityStart {
    @Test
    public void start() throws Exception {
        IBinderPool pool = ContinuityClient.bind("src/test/resources/start/nearby-devices.json");
        // The pool slot selects the interface, and each queryBinder result is wrapped with the
        // matching Stub.asInterface, so slot and interface must agree.
        IContinuityService service = IContinuityService.Stub.asInterface(pool.queryBinder(0));
        ContinuityClient.Recorder recorder = new ContinuityClient.Recorder();
        // Registered before enable so any reports that enabling triggers reach the recorder.
        service.registerCallback("com.example.start", recorder);
        service.enable("CATEGORY_DEFAULT", "com.example.start");
        // the decision engine's list (with the speaker) follows the wear devices' own report
        ContinuityClient.await(() -> recorder.devices != null
                && recorder.devices.stream().anyMatch(device -> "00A".equals(device.getDeviceType())));
        // If the wait ended with no report, the list falls back to empty, and both device steps
        // below then find nothing and are skipped.
        List<Device> devices = recorder.devices == null ? List.of() : recorder.devices;
        System.out.println("START: continuity device list (" + devices.size() + "):");
        devices.forEach(device -> System.out.println("START:   " + device.getDeviceType() + " "
                + device.getDeviceName() + " [" + device.getDeviceId() + "]"));

        IDmsdpContinuityService dmsdp = IDmsdpContinuityService.Stub.asInterface(pool.queryBinder(1));
        // The callback only prints the channel's devices; received data is ignored.
        dmsdp.registerDeviceCallback("com.example.start", new IDeviceChangedCallback.Stub() {
            @Override
            public void notify(List<com.huawei.controlcenter.continuity.model.Device> list) {
                list.forEach(device -> System.out.println("START: DMSDP channel device " + device.getDevType()
                        + " " + device.getDevName()));
            }

            @Override
            public void onDataReceive(String deviceId, int dataType, byte[] data) {
            }
        }, false);

        // Only the first "00A" device is used. A RemoteException from startContinuity is printed,
        // and the wait for "CONTINUING" still runs afterwards.
        devices.stream().filter(device -> "00A".equals(device.getDeviceType())).findFirst().ifPresent(speaker -> {
            try {
                service.startContinuity(speaker, "CATEGORY_DEFAULT", 1, new HashMap<>());
            } catch (android.os.RemoteException e) {
                System.out.println("START: startContinuity failed " + e);
            }
            ContinuityClient.await(() -> recorder.isLastState(speaker.getDeviceId(), "CONTINUING"));
        });
        // the PC assistant's services connect the first PC and end the collaboration again
        devices.stream().filter(device -> "00C".equals(device.getDeviceType())).findFirst().ifPresent(pc -> {
            // The stop is issued only once the state reads "CONTINUING", and the test then waits
            // for "INTERRUPTED"; a remote failure skips the remaining steps for this device.
            try {
                service.startContinuity(pc, "CATEGORY_DEFAULT", 1, new HashMap<>());
                ContinuityClient.await(() -> recorder.isLastState(pc.getDeviceId(), "CONTINUING"));
                service.stopContinuity(pc, new HashMap<>());
                ContinuityClient.await(() -> recorder.isLastState(pc.getDeviceId(), "INTERRUPTED"));
            } catch (android.os.RemoteException e) {
                System.out.println("START: PC collaboration failed " + e);
            }
        });
        // Prints every task the recorder kept, with its target device's name and its status.
        for (ContinuityTask task : recorder.tasks) {
            System.out.println("START: task " + task.getTargetDevice().getDeviceName() + " -> " + task.getStatus());
        }
        // Slot 2 of the same pool; its callback prints the result code of a disconnect-all.
        IDisconnectContinuityService disconnect = IDisconnectContinuityService.Stub.asInterface(pool.queryBinder(2));
        disconnect.registerDisconnectDeviceCallback("com.example.start", new com.huawei.controlcenter.continuity
                .IDisconnectDeviceCallback.Stub() {
            @Override
            public void onDeviceDisconnectDone(int result) {
                System.out.println("START: disconnect-all result " + result);
            }
        });
        // Lists the connections the disconnect service still reports for the package, before its
        // callback is removed.
        disconnect.getAllDeviceContinuityState("com.example.start").forEach(state ->
                System.out.println("START: running connection " + state));
        disconnect.unregisterDisconnectDeviceCallback("com.example.start");
        // Released last, after every service taken from the pool is done.
        ContinuityClient.release(pool);
    }
}
