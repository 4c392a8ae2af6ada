/*
 * Resolves class names, resource streams and resource URLs through one resolver chosen once when
 * the class loads. When java.version is present and does not start with "1.1", lookups try the
 * current thread's context class loader first, then the loader of this helper code, then the
 * system loader. Otherwise they use Class.forName and class-relative lookups with a system-loader
 * fallback. The static methods only forward to that shared resolver, so its choice holds for the
 * whole run.
 */
package com.jalrolor.sdk.occa.report.lib.trace;

import java.io.InputStream;
import java.net.URL;

public class ClassLoaderHelper {
    /**
     * Set once in the static initializer below; every public method delegates to it.
     */
    private static ClassResolver resolver;

    public static Class findClass(String name) throws ClassNotFoundException {
        return resolver.findClass(name);
    }

    public static InputStream getResourceStream(String resource) {
        return resolver.getResourceStream(resource);
    }

    public static URL getResourceUrl(String resource) {
        return resolver.getResourceUrl(resource);
    }

    static {
        // Example: "1.8.0_292" or "17.0.2" take the first branch; "1.1.8" or a missing property
        // takes the second.
        String javaVersion = System.getProperty("java.version");
        if (javaVersion != null && !javaVersion.startsWith("1.1")) {
            resolver = new ClassResolver (){

                public Class findClass(String className) throws ClassNotFoundException {
                    try {
                        // A null context loader makes this throw NullPointerException, which the
                        // catch turns into a Class.forName retry, as it does for a
                        // ClassNotFoundException.
                        return Thread.currentThread().getContextClassLoader().loadClass(className);
                    }
                    catch (Exception ex) {
                        return Class.forName(className);
                    }
                }

                public InputStream getResourceStream(String resource) {
                    InputStream is = null;
                    ClassLoader loader = Thread.currentThread().getContextClassLoader();
                    // Each later step runs only when the earlier ones found nothing, so the first
                    // non-null stream wins; null comes back when no loader has the resource.
                    if (loader != null) {
                        is = loader.getResourceAsStream(resource);
                    }
                    if (is == null) {
                        is = this.getClass().getClassLoader().getResourceAsStream(resource);
                        if (is == null) {
                            is = ClassLoader.getSystemResourceAsStream(resource);
                        }
                    }
                    return is;
                }

                public URL getResourceUrl(String resource) {
                    ClassLoader loader = Thread.currentThread().getContextClassLoader();
                    URL url = null;
                    if (loader != null) {
                        url = loader.getResource(resource);
                    }
                    if (url == null) {
                        url = this.getClass().getClassLoader().getResource(resource);
                        if (url == null) {
                            url = ClassLoader.getSystemResource(resource);
                        }
                    }
                    return url;
                }
            };
        } else {
            resolver = new ClassResolver (){

                public Class findClass(String className) throws ClassNotFoundException {
                    return Class.forName(className);
                }

                public InputStream getResourceStream(String resource) {
                    // Class.getResourceAsStream resolves a name without a leading slash against
                    // this package's folder, so such names behave differently from the
                    // loader-absolute lookups in the first branch.
                    InputStream result = this.getClass().getResourceAsStream(resource);
                    if (result == null) {
                        result = ClassLoader.getSystemResourceAsStream(resource);
                    }
                    return result;
                }

                public URL getResourceUrl(String resource) {
                    URL ret = this.getClass().getResource(resource);
                    if (ret == null) {
                        ret = ClassLoader.getSystemResource(resource);
                    }
                    return ret;
                }
            };
        }
    }

    private static interface ClassResolver {
        public Class findClass(String className) throws ClassNotFoundException;

        public InputStream getResourceStream(String resource);

        public URL getResourceUrl(String resource);
    }

}
