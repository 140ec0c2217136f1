/*
 * Loads the control-centre card through CardHost with a nearby-devices list of a speaker and a PC,
 * then follows one session of it: the card's rows must appear in the list's order, a tap on the
 * speaker's image must put it into the continuing state and mark that device connected, and
 * closing the panel must leave the card alone until 30 s of looper time have passed. The host is
 * kept in a field so that the @After method can unload the plug-in and sign out even when an
 * assertion fails midway.
 */
package com.huawei.controlcenter.plugincard.presenter;

import static host.Phone.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.plugincard.view.ContentDeviceItemView;

import nearby.NearbyDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * J1: SystemUI loads the control-centre card (DevPlugin) with a speaker and a PC near.
 */
@RunWith(RobolectricTestRunner.class)
public class DevPluginTest {
    /**
     * The nearby-devices file that CardHost.phone hands to the phone; the names and the spk-hall
     * id checked below come from its entries.
     */
    private static final String DEVICES = "src/test/resources/dev-plugin.json";

    /**
     * Stays null if the test fails before CardHost.open returns; unload then has nothing to close.
     */
    private CardHost mHost;

    @After
    public void unload() {
        if (mHost != null) {
            mHost.close();
        }
    }

    /**
     * Reads the device_name text of the row at the index; an index past the last row gives a null
     * child and so a NullPointerException.
     */
    private static String name(ViewGroup list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.device_name)).getText().toString();
    }

    @Test
    public void cardListsBothDevicesTapConnectsOneAndClosedStopsTheService() {
        CardHost.phone(DEVICES, "Alice");
        mHost = CardHost.open();
        ViewGroup list = mHost.deviceList();
        // The card fills its row list after loading, so the count is polled while time passes
        // instead of being read once.
        assertTrue(await(() -> list.getChildCount() == 2));
        assertEquals("Hall Speaker", name(list, 0));
        assertEquals("Office PC", name(list, 1));

        ContentDeviceItemView speaker = (ContentDeviceItemView) list.getChildAt(0);
        // performClick returns true only when a click listener is set, so this also checks that
        // the image takes taps.
        assertTrue(speaker.getDeviceImage().performClick());
        assertTrue(await(() -> speaker.getDeviceStatus() == ContinuityState.CONTINUING));
        // The connection is read back from the nearby-devices data, on the entry whose id is
        // spk-hall.
        assertTrue(NearbyDevices.find("spk-hall").optBoolean("connected"));
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(speaker.findViewById(R.id.ic_continue_back_pic).getContentDescription().toString()
                .endsWith(context.getString(R.string.collaboration_device_continuity_success)));

        // The stop waits 30 s (a reopening within them keeps the service), then the card lets the
        // continuity service go: it disables the card's module and the service releases its
        // decision-engine subscription, and the card's list is cleared.
        mHost.closePanel();
        // idle runs only the work that is already due, so the delayed stop has not run yet: both
        // rows remain and no service has been unbound.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
        // Moving the clock on by the full 30 s lets the delayed stop run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(await(() -> list.getChildCount() == 0));
        // An unbound connection now shows that the card let its continuity service go.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }
}
