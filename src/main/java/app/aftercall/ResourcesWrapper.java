/*
 * Wraps an app's Resources so that layout, animation and xml parsers for the app's own resource
 * ids come from an XmlResourceLoader. When the loader returns null, the normal lookup is used
 * instead. wrap keeps one shared wrapper and reuses it while the given Resources share the same
 * ResourcesImpl, which is read through the hidden mResourcesImpl field. Configuration updates are
 * forwarded to the wrapped object.
 */
package app.aftercall;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.ResourcesImpl;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

/**
 * Resources wrapper that loads layout, anim and xml parsers of app resources
 * through an XmlResourceLoader.
 */
public final class ResourcesWrapper extends Resources {
    private static final Field implField;

    static {
        // If the field cannot be found or opened, class initialization fails with a
        // RuntimeException, so wrap cannot be used.
        try {
            implField = Resources.class.getDeclaredField("mResourcesImpl");
            implField.setAccessible(true);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    private Resources wrapped;

    private XmlResourceLoader loader;

    private ResourcesWrapper(Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        wrapped = resources;
        ResourcesImpl impl = getImpl(resources);
        loader = loader != null && loader.resourcesImpl == impl ?
                loader : new XmlResourceLoader(impl);
    }

    private static ResourcesImpl getImpl(Resources resources) {
        try {
            return (ResourcesImpl) implField.get(resources);

        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static ResourcesWrapper instance;

    static synchronized Resources wrap(Resources resources) {
        // An already wrapped object is returned as is, so wrapping twice has no effect. A
        // different ResourcesImpl replaces the shared instance.
        if (resources instanceof ResourcesWrapper) {
            return resources;
        }
        if (instance != null) {
            ResourcesImpl impl = instance.loader != null ? instance.loader.resourcesImpl : null;
            if (impl == getImpl(resources)) {
                return instance;
            }
        }
        instance = new ResourcesWrapper(resources);
        return instance;
    }

    @Override
    public final XmlResourceParser getAnimation(int id) throws NotFoundException {
        XmlResourceParser parser = null;
        // The top byte of a resource id is its package id. 0x7f is the app's own package, so
        // framework ids go straight to super.
        if (id >> 24 == 0x7f) {
            parser = loader.loadXml(id, "anim");
        }
        return parser != null ? parser : super.getAnimation(id);
    }

    @Override
    public final XmlResourceParser getLayout(int id) throws NotFoundException {
        XmlResourceParser parser = null;
        if (id >> 24 == 0x7f) {
            parser = loader.loadXml(id, "layout");
        }
        return parser != null ? parser : super.getLayout(id);
    }

    @Override
    public final XmlResourceParser getXml(int id) throws NotFoundException {
        XmlResourceParser parser = null;
        if (id >> 24 == 0x7f) {
            parser = loader.loadXml(id, "xml");
        }
        return parser != null ? parser : super.getXml(id);
    }

    @Override
    public final void updateConfiguration(Configuration conf, DisplayMetrics ptd) {
        wrapped.updateConfiguration(conf, ptd);
    }
}
