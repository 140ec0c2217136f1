/*
 * Stand-in for the phone framework's ResLoaderUtil (huawei.android.widget.loader), which looks up the
 * framework's resources by name; part of the vendor's system image and not served by any registry.
 * Looks the name up among the context's own string resources.
 */
package huawei.android.widget.loader;

import android.content.Context;

/**
 * Resource lookup by name: only the member the app calls.
 */
public final class ResLoaderUtil {
    private ResLoaderUtil() {
    }

    /**
     * Returns the string resource of the given name in the context's package, or null when there is
     * no such resource.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
