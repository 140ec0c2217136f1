package com.huawei.controlcenter.galaxy;

import static com.huawei.controlcenter.galaxy.GalaxyHost.SPATIAL_AUDIO;
import static com.huawei.controlcenter.galaxy.GalaxyHost.await;
import static com.huawei.controlcenter.galaxy.GalaxyHost.call;
import static com.huawei.controlcenter.galaxy.GalaxyHost.deviceNames;
import static com.huawei.controlcenter.galaxy.GalaxyHost.panel;
import static com.huawei.controlcenter.galaxy.GalaxyHost.texts;
import static org.junit.Assert.assertTrue;

import android.widget.RemoteViews;

import host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J6: a business app pushes its view for a device into the open galaxy panel, then removes it. A class
 * of its own, so that it runs in a process of its own: the app's singletons and the phone's
 * connection states (the stand-ins') outlive a test, and J5 must not see this run's headset.
 */
@RunWith(RobolectricTestRunner.class)
public class GalaxyBusinessTest {
    @After
    public void tearDown() {
        Phone.signOut();
    }

    @Test
    public void j6PushedViewAppearsInThePanelAndRemoveTakesItAway() throws Exception {
        GalaxyHost.setUp("src/test/resources/galaxy-business.json");
        GalaxyHost.connectHeadset("hs-den", "AA:BB:CC:DD:EE:01", "Den Headset");
        assertTrue(call("showGalaxy"));
        assertTrue(await(() -> panel() != null && deviceNames().contains("Den Headset")));
        RemoteViews views = GalaxyHost.spatialAudio();

        GalaxyHost.push(0, "hs-den", "082", views);
        assertTrue(GalaxyHost.openMore(SPATIAL_AUDIO));

        GalaxyHost.push(2, "hs-den", "082", views);
        assertTrue(await(() -> panel() != null && !texts().contains(SPATIAL_AUDIO)));
    }
}
