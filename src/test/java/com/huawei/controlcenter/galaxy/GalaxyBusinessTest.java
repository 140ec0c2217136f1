package com.huawei.controlcenter.galaxy;

import static com.huawei.controlcenter.galaxy.GalaxyHost.await;
import static com.huawei.controlcenter.galaxy.GalaxyHost.call;
import static com.huawei.controlcenter.galaxy.GalaxyHost.deviceNames;
import static com.huawei.controlcenter.galaxy.GalaxyHost.panel;
import static com.huawei.controlcenter.galaxy.GalaxyHost.texts;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RemoteViews;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.controlcenter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J6: a business app pushes its view for a device into the open galaxy panel, then removes it. A class
 * of its own, so that it runs in a process of its own: the app's singletons and the phone's
 * connection states (the stand-ins') outlive a test, and J5 must not see this run's headset.
 */
@RunWith(RobolectricTestRunner.class)
public class GalaxyBusinessTest {
    @After
    public void tearDown() {
        GalaxyHost.tearDown();
    }

    @Test
    public void j6PushedViewAppearsInThePanelAndRemoveTakesItAway() throws Exception {
        GalaxyHost.setUp("src/test/resources/galaxy-business.json");
        // The phone's Bluetooth stack reports the headset of the list connected with spatial audio.
        EmcomManagerEx.getInstance().notifyDeviceConnectState("hs-den", "BluetoothHeadset",
                "{\"deviceId\":\"hs-den\",\"brMac\":\"AA:BB:CC:DD:EE:01\",\"deviceType\":\"082\","
                + "\"devName\":\"Den Headset\",\"processState\":2,\"isSpatialAudio\":true,\"connectedDevices\":[]}");
        assertTrue(call("showGalaxy"));
        assertTrue(await(() -> panel() != null && deviceNames().contains("Den Headset")));
        RemoteViews views = new RemoteViews(RuntimeEnvironment.getApplication().getPackageName(),
                android.R.layout.simple_list_item_1);
        views.setTextViewText(android.R.id.text1, "Spatial audio: on");

        GalaxyHost.push(0, "hs-den", "082", views);
        View more = panel().findViewById(R.id.super_terminal_more_parent);
        assertTrue(await(() -> more.getVisibility() == View.VISIBLE && more.hasOnClickListeners()));
        more.performClick();
        assertTrue(await(() -> texts().contains("Spatial audio: on")));

        GalaxyHost.push(2, "hs-den", "082", views);
        assertTrue(await(() -> panel() != null && !texts().contains("Spatial audio: on")));
    }
}
