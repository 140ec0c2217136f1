/*
 * Stand-in for SystemUI's plug-in annotation Requires, which ships inside the phone's SystemUI and is
 * served by no registry. DevPlugin states with it which version of the host interface it implements.
 */
package com.android.systemui.plugins.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The host interface a plug-in implements, and its version.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Requires {
    /**
     * The host interface.
     */
    Class<?> target();

    /**
     * The version of that interface.
     */
    int version();
}
