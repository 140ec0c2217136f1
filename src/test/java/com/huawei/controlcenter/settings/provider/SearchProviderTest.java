/*
 * Calls SearchProvider by its manifest authority as Settings' search does, asking
 * "getDynamicSearchData" with a data-key reference both as the argument and in the extras. A full
 * key must give an action, target package and class that resolve to SettingsActivity, plus the
 * title; an empty argument or an unknown method gives null, and a key without its package part
 * gives an empty bundle.
 */
package com.huawei.controlcenter.settings.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.huawei.controlcenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J16: Settings' search asks the provider the manifest creates for the app's dynamic search data.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchProviderTest {
    private static final String AUTHORITY = "com.huawei.controlcenter.SearchProvider";

    private final Context mContext = RuntimeEnvironment.getApplication();

    private final ContentResolver mResolver = mContext.getContentResolver();

    /**
     * The key goes both as the call's argument and as the data_key_reference extra, the two places
     * the provider may read it from.
     */
    private Bundle searchData(String dataKeyRef) {
        Bundle extras = new Bundle();
        extras.putString("data_key_reference", dataKeyRef);
        return mResolver.call(AUTHORITY, "getDynamicSearchData", dataKeyRef, extras);
    }

    @Test
    public void superTerminalGivesSettingsActivityIntent() {
        Bundle data = searchData("com.huawei.controlcenter#superTerminal");

        // Builds the intent from the three returned keys; resolveActivity checks it against the
        // manifest, and a null result would fail with a NullPointerException on the next line.
        Intent intent = new Intent(data.getString("dynamic_intent_action")).setClassName(
                data.getString("dynamic_intent_target_package"), data.getString("dynamic_intent_target_class"));
        ResolveInfo target = mContext.getPackageManager().resolveActivity(intent, 0);
        assertEquals("com.huawei.controlcenter.ui.SettingsActivity", target.activityInfo.name);
        assertEquals(mContext.getString(R.string.control_center_super_terminal), data.getString("dynamic_title"));
    }

    @Test
    public void emptyArgUnknownMethodAndBadKeyAreRejected() {
        // An empty argument gives null, not an empty bundle.
        assertNull(mResolver.call(AUTHORITY, "getDynamicSearchData", "", new Bundle()));
        assertNull(mResolver.call(AUTHORITY, "noSuchMethod", "superTerminal", null));
        // Without its package prefix and "#", the same key is answered with an empty bundle.
        assertTrue(searchData("superTerminal").isEmpty());
    }
}
