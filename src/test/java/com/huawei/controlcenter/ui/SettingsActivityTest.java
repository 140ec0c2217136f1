package com.huawei.controlcenter.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.controlcenter.settings.view.MyDevicesLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * J13: the settings screen, opened from the launcher, lists the phone's known devices that the
 * continuity engine reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class SettingsActivityTest {
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    @Test
    public void showsBothKnownDevicesInItsDeviceList() {
        SettingsPhone.setUp("src/test/resources/settings-activity.json", "Alice");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        View myDevices = find(activity.getWindow().getDecorView(), MyDevicesLayout.class);
        assertTrue(SettingsPhone.await(() -> myDevices.getVisibility() == View.VISIBLE
                && texts(myDevices, new ArrayList<>()).containsAll(List.of("Office PC", "Den Speaker"))));
    }
}
