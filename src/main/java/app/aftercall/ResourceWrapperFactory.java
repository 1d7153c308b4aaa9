/*
 * Picks a Resources wrapper by the running API level: one for 31 and up, another for 24 to 30, and
 * a legacy one below 24.
 */
package app.aftercall;

import android.content.res.Resources;
import android.os.Build;

public final class ResourceWrapperFactory {

    public static Resources wrap(Resources resources) {
        if (Build.VERSION.SDK_INT >= 31) {
            return ResourcesWrapper.wrap(resources);
        }
        if (Build.VERSION.SDK_INT >= 24) {
            return ResourcesApi24.wrap(resources);
        }
        return ResourcesLegacy.wrap(resources);
    }
}
