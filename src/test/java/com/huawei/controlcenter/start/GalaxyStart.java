package com.huawei.controlcenter.start;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RemoteViews;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.galaxy.GalaxyHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of J5/J6: another app opens the galaxy panel through ControlProvider with the start's
 * nearby devices, then a business app pushes one RemoteViews for the connected headset.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class GalaxyStart {
    @After
    public void tearDown() {
        GalaxyHost.tearDown();
    }

    @Test
    public void start() throws Exception {
        GalaxyHost.setUp("src/test/resources/start/nearby-devices.json");
        // The phone's Bluetooth stack reports the list's headset connected with spatial audio.
        EmcomManagerEx.getInstance().notifyDeviceConnectState("hs-buds", "BluetoothHeadset",
                "{\"deviceId\":\"hs-buds\",\"brMac\":\"AA:BB:CC:DD:EE:02\",\"deviceType\":\"082\","
                + "\"devName\":\"Travel Buds\",\"processState\":2,\"isSpatialAudio\":true,\"connectedDevices\":[]}");
        assertTrue(GalaxyHost.call("showGalaxy"));
        GalaxyHost.await(() -> GalaxyHost.panel() != null && GalaxyHost.deviceNames().size() >= 3);
        // Lets the planets finish flying in before the picture.
        GalaxyHost.await(() -> false);
        System.out.println("START: galaxy panel shows " + GalaxyHost.deviceNames());
        Screens.shot(GalaxyHost.panel(), "galaxy", 720, 1560);

        RemoteViews views = new RemoteViews(RuntimeEnvironment.getApplication().getPackageName(),
                android.R.layout.simple_list_item_1);
        views.setTextViewText(android.R.id.text1, "Spatial audio: on");
        GalaxyHost.push(0, "hs-buds", "082", views);
        View more = GalaxyHost.panel().findViewById(R.id.super_terminal_more_parent);
        if (GalaxyHost.await(() -> more.getVisibility() == View.VISIBLE && more.hasOnClickListeners())) {
            more.performClick();
            GalaxyHost.await(() -> GalaxyHost.texts().contains("Spatial audio: on"));
            // Lets the card finish its entry animation before the picture.
            GalaxyHost.await(() -> false);
        }
        System.out.println("START: business view shown: " + GalaxyHost.texts().contains("Spatial audio: on"));
        Screens.shot(GalaxyHost.panel(), "galaxy-business", 720, 1560);
    }
}
