package com.torvevia.visualization.graphic;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.internal.classloader.ClassLoaderHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * This represents the callback associated to a region. It is represented in
 * XML as: "com.companyname.packagename"
 */
public class VisuCallback {

    /**
     * The logger
     */
    private static final ILogger LOG = LoggerManager
            .getLogger((VisuCallback.visuCallbackClass == null ? (VisuCallback.visuCallbackClass = classForName("com.torvevia.visualization.graphic.VisuCallback"))
                    : VisuCallback.visuCallbackClass).getName());

    /**
     * The name of a class'
     */
    private final String className_;

    /**
     * The settings callback instantiated from the class name when this VisuCallback is created.
     */
    private final ISettingsCallback callback_;

    /**
     * The table of cached constructor for loading the classes
     */
    private static HashMap callbackCache = new HashMap();

    /**
     * This creates a VisuCallback out of a preset value.
     * 
     * @param className The classname associated to this VisuCallback.
     */
    public VisuCallback(String className) {
        // The callback is instantiated eagerly; if loading fails the error is logged and a
        // FallbackSettingsCallback is used, so callback_ is never null.
        className_ = className;

        ISettingsCallback cb = null;

        try {
            cb = getCallback(className_);
        } catch (VisualizationInternalException vie) {
            LOG.error("Problem when instantiating callback:" + className, vie);
            cb = new FallbackSettingsCallback();
        }

        callback_ = cb;
    }

    /**
     * This returns the {@link ISettingsCallback} callback class associated to this node.
     * 
     * @return The {@link ISettingsCallback} callback class associated to this node.
     */
    public ISettingsCallback getSettingsCallback() {
        return callback_;
    }

    /**
     * This returns the name of the class this VisuCallback is associated to.
     * 
     * @return The name of the class this VisuCallback is associated to.
     */
    public String getClassName() {
        return className_;
    }

    /**
     * Generate a description which could help us debug.
     * 
     * @return A description which could help us debug.
     */
    public String toString() {
        return "VisuCallback:" + getClassName();
    }

    /**
     * Instantiates the named class through its no-argument constructor,
     * which is cached per class name.
     * 
     * @param sClassToLoad The class to load
     * @return An instance of this class.
     */
    public static ISettingsCallback getCallback(final String sClassToLoad) {
        ISettingsCallback returnedGraphicEngine = null;

        Constructor constructor = null;
        // The lookup and the insert are done under one lock, so each class name is reflected at
        // most once; instantiation runs outside the lock.
        synchronized (callbackCache) {
            constructor = (Constructor) callbackCache.get(sClassToLoad);

            if (constructor == null) {
                // The null check runs only after a cache miss, because HashMap accepts a null key.
                if (sClassToLoad == null) {
                    throw new VisualizationInternalException("Could not find loaderClass name for provider");
                }

                Class loaderClass = null;
                try {
                    loaderClass = ClassLoaderHelper.loadClass(sClassToLoad);
                } catch (ClassNotFoundException e) {
                    throw new VisualizationInternalException("Exception while trying to find loader Class:" + sClassToLoad, e);
                }

                // This check covers a loader helper that returns null instead of throwing.
                if (loaderClass == null) {
                    throw new VisualizationInternalException("Could not find loader Class:" + sClassToLoad);
                }

                try {
                    Class[] params = new Class[0];
                    // Only a public no-argument constructor is accepted; any lookup failure is
                    // wrapped in VisualizationInternalException.
                    constructor = loaderClass.getConstructor(params);
                } catch (Exception e) {
                    throw new VisualizationInternalException("Exception while trying to find loader Class with params:" + sClassToLoad, e);
                }

                callbackCache.put(sClassToLoad, constructor);
            }
        }
        Object[] args = new Object[0];
        try {
            // Every call creates a new instance; only the constructor is cached, not the object.
            returnedGraphicEngine = (ISettingsCallback) constructor.newInstance(args);
        } catch (Exception e) {
            throw new VisualizationInternalException("Exception while trying to instantiate loader Class:" + sClassToLoad, e);
        }

        if (returnedGraphicEngine == null) {
            throw new VisualizationInternalException("Could not instantiate loader:" + sClassToLoad);
        }

        return returnedGraphicEngine;

    }

    static Class visuCallbackClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
        	throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
