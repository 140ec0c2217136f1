package com.huawei.controlcenter.start;

import static org.junit.Assert.assertTrue;

import com.huawei.controlcenter.galaxy.GalaxyHost;

import host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        Phone.signOut();
    }

    @Test
    public void start() throws Exception {
        GalaxyHost.setUp("src/test/resources/start/nearby-devices.json");
        GalaxyHost.connectHeadset("hs-buds", "AA:BB:CC:DD:EE:02", "Travel Buds");
        assertTrue(GalaxyHost.call("showGalaxy"));
        GalaxyHost.await(() -> GalaxyHost.panel() != null && GalaxyHost.deviceNames().size() >= 3);
        // Lets the planets finish flying in before the picture.
        GalaxyHost.await(() -> false);
        System.out.println("START: galaxy panel shows " + GalaxyHost.deviceNames());
        Screens.shot(GalaxyHost.panel(), "galaxy", 720, 1560);

        GalaxyHost.push(0, "hs-buds", "082", GalaxyHost.spatialAudio());
        if (GalaxyHost.openMore(GalaxyHost.SPATIAL_AUDIO)) {
            // Lets the card finish its entry animation before the picture.
            GalaxyHost.await(() -> false);
        }
        System.out.println("START: business view shown: " + GalaxyHost.texts().contains(GalaxyHost.SPATIAL_AUDIO));
        Screens.shot(GalaxyHost.panel(), "galaxy-business", 720, 1560);
    }
}
