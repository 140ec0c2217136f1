package com.huawei.controlcenter.continuity.service;

import static com.huawei.controlcenter.continuity.service.ContinuityClient.await;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.controlcenter.continuity.IBinderPool;
import com.huawei.controlcenter.continuity.IContinuityService;
import com.huawei.controlcenter.model.Device;
import com.huawei.iconnect.ConnectService;

import host.Phone;

import nearby.NearbyDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * J2 with a dual-connect headset on the phone and a PC: stopping the PC's collaboration moves the
 * headset off the PC (NearbyDeviceAbility through the accessory connection service the phone serves).
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuityHeadsetTest {
    private static final String HEADSET = "hs-study";

    private static final String PC = "pc-study";

    private IBinderPool mPool;

    @After
    public void release() throws Exception {
        ContinuityClient.release(mPool);
    }

    private static String brMac(String deviceId) {
        return NearbyDevices.find(deviceId).optJSONObject("profile").optString("brMac");
    }

    /** Reports a connection state as the phone's service of that connection type does. */
    private static void report(String deviceId, String type, String deviceType, int state, String extra) {
        EmcomManagerEx.getInstance().notifyDeviceConnectState(deviceId, type, "{\"deviceId\":\"" + deviceId
                + "\",\"brMac\":\"" + brMac(deviceId) + "\",\"deviceType\":\"" + deviceType + "\",\"devName\":\""
                + NearbyDevices.find(deviceId).optString("deviceName") + "\",\"processState\":" + state + extra + "}");
    }

    @Test
    public void j2StoppingThePcMovesTheHeadsetOffIt() throws Exception {
        mPool = ContinuityClient.bind("src/test/resources/continuity-headset.json");
        Intent intent = new Intent("common_interface").setType(RuntimeEnvironment.getApplication().getPackageName())
                .setComponent(new ComponentName("com.huawei.iconnect", ConnectService.class.getName()));
        Phone.serve(intent, Robolectric.buildService(ConnectService.class).create().get());
        IContinuityService service = IContinuityService.Stub.asInterface(mPool.queryBinder(0));
        ContinuityClient.Recorder recorder = new ContinuityClient.Recorder();
        service.registerCallback("com.example.client", recorder);
        service.enable("CATEGORY_DEFAULT", "com.example.client");
        assertTrue(await(() -> recorder.devices != null
                && recorder.devices.stream().anyMatch(device -> PC.equals(device.getDeviceId()))));
        Device pc = recorder.devices.stream().filter(device -> PC.equals(device.getDeviceId())).findFirst().get();

        // the PC assistant connects the PC; the Bluetooth stack reports the headset on the phone and the PC
        service.startContinuity(pc, "CATEGORY_DEFAULT", 1, new HashMap<>());
        assertTrue(await(() -> recorder.isLastState(PC, "CONTINUING")));
        report(HEADSET, "BluetoothHeadset", "082", 2, ",\"isDualConnect\":true,\"connectedDevices\":[\""
                + BluetoothAdapter.getDefaultAdapter().getAddress() + "\",\"" + brMac(PC) + "\"]");

        service.stopContinuity(pc, new HashMap<>());
        assertTrue(await(() -> !NearbyDevices.find(HEADSET).optBoolean("connected")));
        // the headset goes, so no later run sees it
        report(HEADSET, "BluetoothHeadset", "082", 4, ",\"connectedDevices\":[]");
    }
}
