/*
 * Drives SwitchProvider through the resolver as another app would, setting switches with an
 * "isSwitchOn" extra and reading them back with the check methods. Each change must notify the
 * switch's own uri under the authority; the shadow resolver keeps every notifyChange made during a
 * test, and notifiedPaths reads them as strings. Unknown methods and set calls without extras
 * answer with an empty bundle. When the foreground user is not the owner, every switch reads as
 * off, a set is not applied and no uri is notified.
 */
package com.huawei.controlcenter.settings.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * J15: another app sets and checks the switches through the provider the manifest creates.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchContentProviderTest {
    /**
     * The authority that the manifest gives SwitchProvider.
     */
    private static final String AUTHORITY = "com.huawei.controlcenter.SwitchProvider";

    private final Context mContext = RuntimeEnvironment.getApplication();

    private final ContentResolver mResolver = mContext.getContentResolver();

    private Bundle call(String method, Bundle extras) {
        return mResolver.call(AUTHORITY, method, null, extras);
    }

    /**
     * Builds the extras of a set call; a set method given no extras answers with an empty bundle
     * instead.
     */
    private static Bundle switchOn(boolean isOn) {
        Bundle extras = new Bundle();
        extras.putBoolean("isSwitchOn", isOn);
        return extras;
    }

    /**
     * Every uri notified since the test began, in order; earlier calls in the same test stay
     * listed.
     */
    private List<String> notifiedPaths() {
        List<String> paths = new ArrayList<>();
        for (ShadowContentResolver.NotifiedUri notified : shadowOf(mResolver).getNotifiedUris()) {
            paths.add(notified.uri.toString());
        }
        return paths;
    }

    @Test
    public void setThenCheckSwitchesAndNotifyTheirUris() {
        // The default true makes a missing key fail the check, so false has to come back
        // explicitly.
        assertFalse(call("setCtrlPanelSwitch", switchOn(false)).getBoolean("isSwitchOn", true));
        assertFalse(call("checkCtrlPanelSwitch", null).getBoolean("isSwitchOn"));
        // Setting the control-panel switch must have notified its own path under the authority.
        assertTrue(notifiedPaths().contains("content://" + AUTHORITY + "/ctrlPanelSwitch"));

        assertTrue(call("setCtrlPanelSwitch", switchOn(true)).getBoolean("isSwitchOn"));
        assertTrue(call("setHiAiRecommendSwitch", switchOn(true)).getBoolean("isSwitchOn"));
        assertTrue(call("checkHiAiRecommendSwitch", null).getBoolean("isSwitchOn"));
        assertTrue(notifiedPaths().contains("content://" + AUTHORITY + "/hiAiRecommendSwitch"));

        // The same set, check and notify round for the control switch, read back through the
        // method checkControlSwith.
        assertTrue(call("setControlSwitch", switchOn(true)).getBoolean("isSwitchOn"));
        assertTrue(call("checkControlSwith", null).getBoolean("isSwitchOn"));
        assertTrue(notifiedPaths().contains("content://" + AUTHORITY + "/controlSwitch"));
        // After these sets the provider reports history state 1.
        assertEquals(1, call("getHistoryState", null).getInt("historyState"));
    }

    @Test
    public void unknownMethodAndMissingExtrasGiveEmptyBundle() {
        // Not null: each unknown or incomplete call still gets a bundle, only an empty one.
        assertTrue(call("noSuchMethod", null).isEmpty());
        assertTrue(call("setControlSwitch", null).isEmpty());
        assertTrue(call("setHiAiRecommendSwitch", null).isEmpty());
    }

    @Test
    public void nonOwnerUserGetsSwitchesOff() {
        // The foreground user becomes user 10; the caller keeps the app's own uid.
        ShadowBinder.setCallingUid(mContext.getApplicationInfo().uid);
        // Adds user 10 and makes it the foreground user, which is not the owner.
        UserManager userManager = mContext.getSystemService(UserManager.class);
        shadowOf(userManager).addUser(10, "second", 0);
        shadowOf(userManager).switchUser(10);

        // The set is refused and answered as off.
        assertFalse(call("setCtrlPanelSwitch", switchOn(true)).getBoolean("isSwitchOn"));
        assertFalse(call("checkControlSwitch", null).getBoolean("isSwitchOn"));
        // The default true makes an absent key fail, so "needShowService" has to be answered
        // false.
        assertFalse(call("needShowEnhanceService", null).getBoolean("needShowService", true));
        // A refused set changes nothing, so nothing is notified.
        assertTrue(notifiedPaths().isEmpty());
    }
}
