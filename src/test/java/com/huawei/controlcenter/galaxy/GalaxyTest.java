package com.huawei.controlcenter.galaxy;

import static com.huawei.controlcenter.galaxy.GalaxyHost.await;
import static com.huawei.controlcenter.galaxy.GalaxyHost.call;
import static com.huawei.controlcenter.galaxy.GalaxyHost.deviceNames;
import static com.huawei.controlcenter.galaxy.GalaxyHost.panel;
import static org.junit.Assert.assertTrue;

import host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J5: another app opens the galaxy panel through ControlProvider and closes it again.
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

        assertTrue(call("hideGalaxy"));
        assertTrue(await(() -> panel() == null));
    }
}
