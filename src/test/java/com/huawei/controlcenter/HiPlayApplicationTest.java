package com.huawei.controlcenter;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host creates the Application that the manifest names, and it serves its context to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HiPlayApplicationTest {
    @Test
    public void manifestApplicationServesItsContext() {
        Context application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof HiPlayApplication);
        assertSame(application, HiPlayApplication.getContext());
    }
}
