package com.huawei.controlcenter.ui;

import static com.huawei.controlcenter.ui.SettingsPhone.find;
import static com.huawei.controlcenter.ui.SettingsPhone.texts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.settings.view.MyDevicesLayout;
import com.huawei.controlcenter.settings.view.OtherDevicesLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * J13: the settings screen, opened from the launcher, lists the phone's known devices that the
 * continuity engine reports, and under "Other devices" those that only the profile service knows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class SettingsActivityTest {
    @Test
    public void listsKnownDevicesAndThoseOnlyTheProfileServiceKnows() {
        SettingsPhone.setUp("src/test/resources/settings-activity.json", "Alice");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        View myDevices = find(activity.getWindow().getDecorView(), MyDevicesLayout.class);
        assertTrue(SettingsPhone.await(() -> myDevices.getVisibility() == View.VISIBLE
                && texts(myDevices).containsAll(List.of("Office PC", "Den Speaker"))));
        // Each row's icon is a drawable looked up by name (ic_device_matebook, ic_device_soundx).
        assertIconsDrawn(myDevices);
        // The offline car is known only to the profile service, which connects after the screen asks.
        View otherDevices = find(activity.getWindow().getDecorView(), OtherDevicesLayout.class);
        assertTrue(SettingsPhone.await(() -> texts(otherDevices).contains("Family Car")));
    }

    private static void assertIconsDrawn(View view) {
        if (view.getId() == R.id.icon) {
            assertNotNull(((ImageView) view).getDrawable());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertIconsDrawn(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
