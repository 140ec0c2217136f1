package com.huawei.controlcenter;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric, its host here (mvn -Pstart test). Robolectric creates the
 * Application from the manifest; the start reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("START: " + application.getClass().getName() + " created from the manifest");
    }
}
