package com.torvevia.visualization.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p/>
 * Utility class to convert a string to a URL.
 */
public final class ResourceResolver {
    private ResourceResolver() {
    }

    /**
     * Takes a String representing a resource and uses this string to try an find the last URL useful to get this
     * resource.
     *
     * @param filePath a string that (hopefully) can be used as an URL to find this resource.
     *
     * @return the URL corresponding to this resource.
     */
    public static URL getURL(final String filePath) {
        return getURL(filePath, null);
    }

    /**
     * Takes a String representing a resource and uses this string to try an find the last URL useful to get this
     * resource.  This version of getURL can be called under a custom ClassLoader.
     *
     * @param filePath      a string that (hopefully) can be used as an URL to find this resource.
     * @param loadingClass optional - the Class under which a ClassLoader will be taken.
     *
     * @return the URL corresponding to this resource.
     */
    public static URL getURL(final String filePath, Class loadingClass) {
        URL result = null;

        // With no class given, the VisualizationEngine class is loaded once and cached in a static
        // field; its class loader is used for the lookups.
        if (loadingClass == null) {
            if (visualizationEngineClass == null) {
                visualizationEngineClass = loadClass("com.torvevia.visualization.VisualizationEngine");
            }
            loadingClass = visualizationEngineClass;
        }

        // try with the default class loader
        result = loadingClass.getResource(filePath);

        if (result != null) {
            return result;
        }

        // An empty filePath throws StringIndexOutOfBoundsException here, and a null one
        // NullPointerException.
        if (filePath.charAt(0) != '/') {
            // try to prefix with a '/'

            result = loadingClass.getResource('/' + filePath);
        }

        if (result != null) {
            return result;
        }

        // try to see if filePath is a URL
        try {
            // Only reached when neither classpath lookup found the resource.
            result = new URL(filePath);

        } catch (MalformedURLException e) {
            // not an URL

            result = null;
        }

        if (result != null) {
            // A file URL is returned only if it names an existing regular file; otherwise the raw
            // string is tried as a plain path below.
            if (!result.getProtocol().equals("file")) {
                // non file URL

                return result;

            } else {
                // this URL contains a path part that may be wrong

                File test = new File(result.getFile());

                if (test.exists() && test.isFile()) {
                    // OK this was really a URL

                    return result;
                }
            }
        }

        // try to see if filePath is directly location in file system
        File test = new File(filePath);
        // Directories and missing paths fall through to the null result.
        if (test.exists() && test.isFile()) {
            try {
                return test.toURI().toURL();

            } catch (MalformedURLException e) {
                return null;
            }
        }

        // if not anything else works just return
        return null;
    }

    static Class visualizationEngineClass;

    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error, so callers do not see a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
