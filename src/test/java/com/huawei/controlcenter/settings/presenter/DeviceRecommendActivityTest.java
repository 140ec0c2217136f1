/*
 * Checks the smart-recommendation sub-setting from both sides: the summary that
 * SubSettingsSwitchProvider gives the settings screen, and DeviceRecommendActivity opened with the
 * sub-switch action. An observer on the recommendation switch's SwitchProvider uri records each
 * change notice; one click on the switch must turn the summary from on to off and cause exactly
 * one notice for that uri.
 */
package com.huawei.controlcenter.settings.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;
import android.widget.Switch;

import com.huawei.controlcenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J14: the smart-recommendation sub-setting, opened by its sub-switch action, and the provider the
 * settings screen asks about it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRecommendActivityTest {
    /**
     * The provider the settings screen asks for the sub-setting's summary.
     */
    private static final Uri SUB_SWITCH_PROVIDER = Uri.parse("content://com.huawei.controlcenter.SubSettingsSwitchProvider");

    /**
     * The uri that is notified when the recommendation switch changes.
     */
    private static final Uri RECOMMEND_SWITCH = Uri.parse("content://com.huawei.controlcenter.SwitchProvider/hiAiRecommendSwitch");

    /**
     * The provider's "getSummary" answer; a null bundle from it would end the test with a
     * NullPointerException.
     */
    private static String summary(ContentResolver resolver) {
        return resolver.call(SUB_SWITCH_PROVIDER, "getSummary", null, null).getString("summary");
    }

    @Test
    public void togglingTheSwitchChangesTheSummaryAndNotifiesItsUri() {
        Application application = RuntimeEnvironment.getApplication();
        ContentResolver resolver = application.getContentResolver();
        // The settings screen asks first: an unset switch starts on.
        assertEquals(application.getString(R.string.switch_state_on), summary(resolver));
        // The observer is built with a null handler, so onChange may come on the notifying thread;
        // a copy-on-write list keeps the records readable from the test thread.
        List<Uri> notified = new CopyOnWriteArrayList<>();
        // notifyForDescendants is false: only a notice for this exact uri is recorded.
        resolver.registerContentObserver(RECOMMEND_SWITCH, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                notified.add(uri);
            }
        });
        Intent intent = new Intent("com.huawei.controlcenter.collaboration.EXTRA_SUB_SWITCHES")
                .setClass(application, DeviceRecommendActivity.class);
        DeviceRecommendActivity activity = Robolectric.buildActivity(DeviceRecommendActivity.class, intent)
                .setup().get();
        // Starts checked because the switch was never set.
        Switch recommendSwitch = activity.findViewById(R.id.recommend_switch);
        assertTrue(recommendSwitch.isChecked());

        recommendSwitch.performClick();
        // Runs the work the click posted on the main looper, so the new state is stored and the
        // notice sent before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(application.getString(R.string.switch_state_off), summary(resolver));
        // List.of equality demands exactly one notice, for this uri and no other.
        assertEquals(List.of(RECOMMEND_SWITCH), notified);
    }
}
