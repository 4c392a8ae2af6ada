/*
 * Chooses one loading strategy once, when the class is initialized, from the java.version system
 * property, and sends all three public static methods through it. If the version string does not
 * start with "1.1", class loading tries the current thread's context class loader before
 * Class.forName, and resource lookup tries the context loader, then the loader of the anonymous
 * implementation, then the system loader. Otherwise only Class.forName and the anonymous class's
 * own resource lookup, backed by the system loader, are used. The choice never changes afterwards,
 * so callers need no setup or call order.
 */
package com.torvevia.visualization.internal.classloader;

import java.io.InputStream;
import java.net.URL;

/**
 * Class ClassLoaderHelper allows to manipulate class loading facilities
 * without having to wonder which classloader to use.
 * 
 */
public class ClassLoaderHelper
{
    /**
     * internal class loader version
     */
    private static IClassLoader s_classLoader = null;

    /**
     * ClassLoaderHelper Static Constructor
     */
    static
    {
        // A missing property (null) selects the second, Class.forName-only strategy in the else
        // branch.
        String sVersionVM = System.getProperty("java.version");
        if (sVersionVM != null && !sVersionVM.startsWith("1.1"))
        {
            s_classLoader = new IClassLoader()
            {
                public Class loadClass (String className) throws ClassNotFoundException
                {
                    Class returnedClass = null;
                    try
                    {
                    	// A null context loader makes this call throw NullPointerException, and a
                    	// class the context loader cannot see throws ClassNotFoundException; both
                    	// are caught so the lookup falls back to Class.forName.
                    	returnedClass = Thread.currentThread().getContextClassLoader().loadClass(className);                     
                    }
                    catch(Exception e)
                    {
                    	// Only this fallback can pass a ClassNotFoundException on to callers of
                    	// loadClass.
                    	returnedClass = Class.forName(className);
                    }
                    return returnedClass;
                }

                public InputStream getResourceAsStream (String resourceName)
                {
                    InputStream result = null;

                    ClassLoader cl = Thread.currentThread().getContextClassLoader();
                    // The context loader can be null, so it is skipped rather than dereferenced.
                    if(cl !=null)
                    {                    	
                    	result = cl.getResourceAsStream (resourceName);
                    }
                    if(result == null)
                    {
                    	// getClass() here is the anonymous class, which is defined by the same
                    	// loader as ClassLoaderHelper, so this reaches the library's own
                    	// classpath.
                    	result = getClass().getClassLoader().getResourceAsStream(resourceName);
                    	if(result == null)
                    	{
                    		// Last resort; null is returned when no loader finds the resource.
                    		result = ClassLoader.getSystemResourceAsStream(resourceName);
                    	}
                    }                    
                    return result;
                }

                // Same three-step order as getResourceAsStream, returning a URL instead of an open
                // stream.
                public java.net.URL getResource (String resource)
                {
                    ClassLoader cl = Thread.currentThread().getContextClassLoader ();
                    java.net.URL result = null; 
                    if(cl != null)
                    {                    
                        result = cl.getResource(resource);
                    }
                    if(result == null)
                    {
                    	result = getClass().getClassLoader().getResource(resource);
                    	if(result == null)
                    	{
                        	result = ClassLoader.getSystemResource(resource);	
                    	}
                    }
                    return result;
                }
            };
        }
        else
        {
            s_classLoader = new IClassLoader()
            {
                public Class loadClass(String className) throws ClassNotFoundException
                {
                    return Class.forName (className);
                }

                public InputStream getResourceAsStream(String resourceName)
                {
                	// Class.getResourceAsStream resolves a name without a leading '/' relative to
                	// this class's package, whereas the other branch passes names to ClassLoader
                	// methods, which take absolute names without a leading '/'.
                	InputStream stream = getClass().getResourceAsStream(resourceName);
                	if (stream == null)
                	{
                		stream = ClassLoader.getSystemResourceAsStream(resourceName);
                	}
                    return stream;
                }

                public java.net.URL getResource(String resource)
                {
                	java.net.URL url = getClass().getResource(resource);
                	
                	if (url == null)
                	{
                		// The system loader expects a name without a leading '/'.
                		url = ClassLoader.getSystemResource(resource);
                	}
                    return url;
                }
            };
        }
    }

    /**
     * Loads a class given its name
     *
     * @param className the name of the class
     * @return the requested class
     * @throws java.lang.ClassNotFoundException
     */
    public static Class loadClass(final String className) throws java.lang.ClassNotFoundException
    {
        return s_classLoader.loadClass(className);
    }

    /**
     * Gets an InputStream given a resource name
     *
     * @param resourceName the name of the resource (path/resourcename)
     * @return the stream
     */
    public static InputStream getResourceAsStream(final String resourceName)
    {
        return s_classLoader.getResourceAsStream(resourceName);
    }

    /**
     * Gets a URL for a given resource name
     *
     * @param resource the resource name
     * @return the URL
     */
    public static java.net.URL getResource(final String resource)
    {
        return s_classLoader.getResource(resource);
    }

    /**
     * Abstraction of an internal class loader:
     * allows to use the same interface for JDK1.1 or JDKx.x
     */
    private static interface IClassLoader
    {
        Class loadClass(String className) throws java.lang.ClassNotFoundException;

        InputStream getResourceAsStream(String resourceName);

        java.net.URL getResource(String resourceName);
    }
}
