/*
 * Finds classes and resources by name through one of two lookup strategies, chosen once when the
 * class is initialized from the java.version system property. The three public static methods
 * forward to the chosen ResourceLoader in a shared static field, so every caller in the process
 * gets the same lookup order. One strategy uses Class.forName and this helper's own class. The
 * other tries the current thread's context class loader first, then falls back to the defining
 * loader and the system loader.
 */
package com.dranetor.sdk.occa.report.lib.trace;

import java.io.InputStream;
import java.net.URL;

public class ClassLoaderHelper {

	/**
	 * Assigned once in the static block below and never reassigned, so the branch picked at
	 * startup holds for the life of the class.
	 */
	private static ResourceLoader resolver;

	static {

		String version = System.getProperty("java.version");
		// A plain prefix test: a missing property, or any version string starting with those three
		// characters, takes the simple branch.
		if (version == null || version.startsWith("1.1")) {
			resolver = new ResourceLoader() {

				@Override
				public Class findClass(String className)
					throws ClassNotFoundException {

					return Class.forName(className);

				}

				@Override
				public InputStream getResourceStream(String resourceName) {

					// Here getClass() is the anonymous class, so Class.getResource rules apply: a
					// name without a leading slash resolves relative to that class's package.
					InputStream resourceAsStream = getClass().getResourceAsStream(resourceName);
					if (resourceAsStream == null) {
						resourceAsStream = ClassLoader.getSystemResourceAsStream(resourceName);
					}

					return resourceAsStream;

				}

				@Override
				public URL getResourceUrl(String resourceName) {

					URL resource = getClass().getResource(resourceName);

					if (resource == null) {
						resource = ClassLoader.getSystemResource(resourceName);
					}

					return resource;

				}

			};
		}
		else {
			resolver = new ResourceLoader() {

				@Override
				public Class findClass(String className)
					throws ClassNotFoundException {

					// Any exception falls back to Class.forName, which may still throw
					// ClassNotFoundException. This includes a NullPointerException when the thread
					// has no context loader, or a ClassNotFoundException from that loader.
					try {
						ClassLoader contextCL = Thread.currentThread().getContextClassLoader();
						return contextCL.loadClass(className);
					}
					catch (Exception e) {
						return Class.forName(className);
					}

				}

				@Override
				public InputStream getResourceStream(String resourceName) {

					InputStream resourceAsStream = null;

					ClassLoader contextClassLoader =
						Thread.currentThread().getContextClassLoader();
					if (contextClassLoader != null) {
						resourceAsStream = contextClassLoader.getResourceAsStream(resourceName);
					}

					// ClassLoader lookups take absolute names with no leading slash, unlike the
					// Class-based lookups in the other branch.
					if (resourceAsStream == null) {
						resourceAsStream =
							getClass().getClassLoader().getResourceAsStream(resourceName);
						if (resourceAsStream == null) {
							resourceAsStream = ClassLoader.getSystemResourceAsStream(resourceName);
						}
					}

					return resourceAsStream;

				}

				@Override
				public URL getResourceUrl(String resourceName) {

					ClassLoader contextClassLoader =
						Thread.currentThread().getContextClassLoader();

					URL resource = null;
					if (contextClassLoader != null) {
						// Same three-step order as getResourceStream, so a resource name
						// resolves the same way as a URL and as a stream.
						resource = contextClassLoader.getResource(resourceName);
					}

					if (resource == null) {

						resource = getClass().getClassLoader().getResource(resourceName);

						if (resource == null) {
							resource = ClassLoader.getSystemResource(resourceName);
						}

					}

					return resource;

				}

			};
		}

	}

	/**
	 * Throws ClassNotFoundException when the chosen strategy cannot find the name.
	 */
	public static Class loadClass2(String className) throws ClassNotFoundException {

		return resolver.findClass(className);

	}

	public static InputStream getResourceAsStream2(String resourceName) {

		return resolver.getResourceStream(resourceName);

	}

	public static URL getResource2(String resourceName) {

		return resolver.getResourceUrl(resourceName);

	}

	/**
	 * Holds the three operations the static block supplies two versions of; only the static
	 * wrappers above reach it.
	 */
	private interface ResourceLoader {

		// jdk1.2 compatible version of getResourceAsStream
		InputStream getResourceStream(String name);

		// jdk1.2 version of Class.forName()
		Class findClass(String name) throws ClassNotFoundException;

		// jdk1.2 compatible version of getResource
		URL getResourceUrl(String resourceName);

	}

}
