package com.huawei.controlcenter.start;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -Pstart test): runs the app under Robolectric, its host here. Robolectric creates the
 * Application from the manifest; the start reports it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("START: " + application.getClass().getName() + " created from the manifest");
    }
}
