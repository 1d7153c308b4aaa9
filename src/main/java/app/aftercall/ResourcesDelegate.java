/*
 * Abstract base that extends the platform's ResourcesImpl, keeps a second ResourcesImpl in impl
 * and makes subclasses supply XML loading by resource id and type.
 */
package app.aftercall;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.ResourcesImpl;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.view.DisplayAdjustments;

public abstract class ResourcesDelegate extends ResourcesImpl {

    /**
     * Package-private and left null by the constructor, so it must be set before a subclass uses
     * it.
     */
    ResourcesImpl impl;

    public ResourcesDelegate(AssetManager assets, DisplayMetrics metrics, Configuration config,
                             DisplayAdjustments displayAdjustments) {
        // Hands the same assets, metrics, configuration and adjustments up to ResourcesImpl.
        super(assets, metrics, config, displayAdjustments);
    }

    abstract XmlResourceParser loadXml(int id, String type) throws Resources.NotFoundException;
}
