package com.huawei.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.controlcenter.fatransfer.utils.Utils;
import com.huawei.controlcenter.featureability.sdk.model.DeviceConnectState;
import com.huawei.controlcenter.model.DeviceItem;
import com.huawei.controlcenter.model.ItemType;
import com.huawei.controlcenter.util.HashIdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the classes the first commit lacked that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MissingClassesRulesTest {
    @Test
    public void anItemIsTheSameDeviceByIdAndTypeWhateverItsName() {
        // OtherDeviceService and BaseNotifyService take an equal item with another name for a rename
        DeviceItem item = new DeviceItem("id-1", "Old name", ItemType.OTHER_DEVICE, "00C");
        DeviceItem renamed = new DeviceItem("id-1", "New name", ItemType.OTHER_DEVICE, "00C");
        assertEquals(item, renamed);
        assertEquals(item.hashCode(), renamed.hashCode());
        assertNotEquals(item, new DeviceItem("id-2", "Old name", ItemType.OTHER_DEVICE, "00C"));
        assertNotEquals(item, new DeviceItem("id-1", "Old name", ItemType.MY_DEVICE, "00C"));
    }

    @Test
    public void faShortIdIsTheAppsHashIdAndUnknownStatesAreFailures() {
        // the FA lists match online devices by this id against the hash ids of the device models
        assertEquals(HashIdUtil.transToHashId("udid-1"), Utils.byte2Hex(Utils.getShortDeviceIdBytes("udid-1")));
        assertEquals("", Utils.byte2Hex(Utils.getShortDeviceIdBytes("")));

        assertEquals(DeviceConnectState.CONNECTED,
                DeviceConnectState.getConnectState(DeviceConnectState.CONNECTED.getState()));
        assertEquals(DeviceConnectState.FAILURE, DeviceConnectState.getConnectState(99));
        // FaDeviceStateManager reports every state from PEER_DEVICE_BUSY on as an error
        assertTrue(DeviceConnectState.PEER_DEVICE_BUSY.getState() > DeviceConnectState.FAILURE.getState());
    }
}
