/*
 * Opens the settings screen as the launcher would, with the phone set up from the nearby-devices
 * fixture. It waits until the my-devices and switches sections are visible, prints the texts of
 * those sections and the other-devices section, and pictures the whole window. It then starts the
 * recommendation activity with the sub-switches action and pictures that screen too.
 */
package com.huawei.controlcenter.start;

import static com.huawei.controlcenter.ui.SettingsPhone.find;
import static com.huawei.controlcenter.ui.SettingsPhone.texts;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.huawei.controlcenter.settings.presenter.DeviceRecommendActivity;
import com.huawei.controlcenter.settings.view.MyDevicesLayout;
import com.huawei.controlcenter.settings.view.OtherDevicesLayout;
import com.huawei.controlcenter.settings.view.SettingSwitchLayoutFlow;
import com.huawei.controlcenter.ui.SettingsActivity;
import com.huawei.controlcenter.ui.SettingsPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J13/J14 start: the launcher opens the settings screen on a phone with the start's nearby devices,
 * signed in as Alice; then the settings item opens the smart-recommendation sub-setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class SettingsStart {
    @Test
    public void start() throws Exception {
        SettingsPhone.setUp("src/test/resources/start/nearby-devices.json", "Alice");
        Application application = RuntimeEnvironment.getApplication();
        // The phone's Settings asked the sub-switch provider before (its search does). Under Robolectric
        // this also loads the classes of that path, which the screen gives 500 ms per sub-switch.
        application.getContentResolver().call(
                Uri.parse("content://com.huawei.controlcenter.SubSettingsSwitchProvider"), "isShow", null, null);

        // setup() takes the activity through create, start, resume and visible, so its window has
        // a decor view that the finds below can search.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        View decor = settings.getWindow().getDecorView();
        // The section views are looked up once, and the await below then polls their visibility.
        View myDevices = find(decor, MyDevicesLayout.class);
        View switches = find(decor, SettingSwitchLayoutFlow.class);
        SettingsPhone.await(() -> myDevices.getVisibility() == View.VISIBLE
                && switches.getVisibility() == View.VISIBLE);
        // The condition never holds, so this waits out the full time and lets late content and
        // animations settle before the texts are read.
        SettingsPhone.await(() -> false);
        System.out.println("START: settings screen, my devices: " + texts(myDevices));
        System.out.println("START: settings screen, other devices: "
                + texts(find(decor, OtherDevicesLayout.class)));
        System.out.println("START: settings screen, switches: " + texts(switches));
        // Passes the decor view's own size, so Screens measures and lays it out again only if that
        // size is still zero.
        Screens.shot(decor, "settings", decor.getWidth(), decor.getHeight());

        // A custom action string combined with an explicit class, so the intent goes straight to
        // the recommendation activity.
        Intent subSwitch = new Intent("com.huawei.controlcenter.collaboration.EXTRA_SUB_SWITCHES")
                .setClass(application, DeviceRecommendActivity.class);
        DeviceRecommendActivity recommend = Robolectric.buildActivity(DeviceRecommendActivity.class, subSwitch)
                .setup().get();
        View recommendDecor = recommend.getWindow().getDecorView();
        // The same full wait, this time for the sub-setting screen before it is read and pictured.
        SettingsPhone.await(() -> false);
        System.out.println("START: smart-recommendation screen: " + texts(recommendDecor));
        Screens.shot(recommendDecor, "device-recommend", recommendDecor.getWidth(), recommendDecor.getHeight());
    }
}
