package com.huawei.controlcenter.galaxy;

import static com.huawei.controlcenter.galaxy.GalaxyHost.await;
import static com.huawei.controlcenter.galaxy.GalaxyHost.call;
import static com.huawei.controlcenter.galaxy.GalaxyHost.deviceNames;
import static com.huawei.controlcenter.galaxy.GalaxyHost.panel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.huawei.controlcenter.R;

import host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * J5: another app opens the galaxy panel through ControlProvider and closes it again; its
 * animation stops with it.
 */
@RunWith(RobolectricTestRunner.class)
public class GalaxyTest {
    @After
    public void tearDown() {
        Phone.signOut();
    }

    @Test
    public void j5ShowGalaxyShowsBothDevicesAndHideClosesIt() {
        GalaxyHost.setUp("src/test/resources/galaxy.json");
        assertTrue(call("showGalaxy"));
        assertTrue(await(() -> panel() != null && deviceNames().size() == 2));
        assertTrue(deviceNames().containsAll(List.of("Den Speaker", "Office PC")));

        // Long enough for the point light's entry to end and its swing loop to begin.
        View light = panel().findViewById(R.id.super_terminal_light_point);
        for (int second = 0; second < 5; second++) {
            Phone.tick(Duration.ofSeconds(1)).run();
        }
        assertTrue(call("hideGalaxy"));
        assertTrue(await(() -> panel() == null));
        // Once the panel is gone, the point light ends its swing and stops.
        Phone.tick(Duration.ofSeconds(8)).run();
        float rotation = light.getRotation();
        for (int second = 0; second < 8; second++) {
            Phone.tick(Duration.ofSeconds(1)).run();
            assertEquals(rotation, light.getRotation(), 0f);
        }
    }
}
