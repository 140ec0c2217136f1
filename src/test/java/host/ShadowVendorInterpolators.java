package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Stands in for the vendor framework's interpolator resources (package 0x02, "androidhwext") that the
 * code loads by number with {@code AnimationUtils.loadInterpolator} (for example 34078893 = 0x020800ad).
 * Stock Android has no package 0x02 and throws NotFoundException; under this host such an id loads
 * the framework's standard curve {@code @android:interpolator/fast_out_slow_in} instead. Every other id
 * goes to Android's own loadInterpolator. Registered in robolectric.properties ({@code shadows=}).
 */
@Implements(AnimationUtils.class)
public class ShadowVendorInterpolators {
    private static final int VENDOR_PACKAGE_ID = 0x02;

    /**
     * Loads an interpolator resource; a vendor-framework id gets the framework's standard curve.
     *
     * @param context context whose resources load the interpolator
     * @param id interpolator resource id
     * @return the interpolator
     */
    @Implementation
    protected static Interpolator loadInterpolator(Context context, int id) {
        int resId = (id >>> 24) == VENDOR_PACKAGE_ID ? android.R.interpolator.fast_out_slow_in : id;
        return reflector(AnimationUtilsReflector.class).loadInterpolator(context, resId);
    }

    /** Calls Android's own AnimationUtils. */
    @ForType(AnimationUtils.class)
    interface AnimationUtilsReflector {
        @Static
        @Direct
        Interpolator loadInterpolator(Context context, int id);
    }
}
