/*
 * Supplies named View property constants for translation, scale, rotation, alpha and vertical
 * scroll. Each one is an anonymous subclass because ViewProperty is abstract.
 */
package app.animation;

import android.view.View;

import java.math.BigDecimal;

public abstract class AnimationBase<T extends AnimationBase<T>> {
    public static final ViewProperty TRANSLATION_X = new ViewProperty("translationX") {};
    public static final ViewProperty TRANSLATION_Y = new ViewProperty("translationY") {};
    public static final ViewProperty SCALE_X = new ViewProperty("scaleX") {};
    public static final ViewProperty SCALE_Y = new ViewProperty("scaleY") {};
    public static final ViewProperty ROTATION = new ViewProperty("rotation") {};
    public static final ViewProperty ROTATION_X = new ViewProperty("rotationX") {};
    public static final ViewProperty ROTATION_Y = new ViewProperty("rotationY") {};
    public static final ViewProperty ALPHA = new ViewProperty("alpha") {};
    public static final ViewProperty SCROLL_Y = new ViewProperty("scrollY") {};

    // The results of these divisions are discarded.
    static {
        // Each of these quotients terminates, so BigDecimal.divide without a rounding context
        // returns a value instead of throwing ArithmeticException while the class loads.
        new BigDecimal(1.0d).divide(new BigDecimal("10")).floatValue();
        new BigDecimal(1.0d).divide(new BigDecimal("256")).floatValue();
        new BigDecimal(1.0d).divide(new BigDecimal("500")).floatValue();
    }

    public abstract static class ViewProperty extends FloatProperty<View> {
        /**
         * Private, so only code inside AnimationBase can create ViewProperty subclasses.
         */
        private ViewProperty(String name) {
            super(name);
        }
    }
}
