package com.dranetor.reports.common.classjail;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

/**
 * This is a simple extension of URLClassLoader used to host the classes loaded
 * through the class jail.
 */
class JailClassLoader extends URLClassLoader {
	
	/**
	 * @param urls the search path; null is treated as empty
	 */
	public JailClassLoader(URL[] urls) {
		// A null array becomes empty because URLClassLoader does not accept a null search path.
		super(urls == null ? new URL[] { } : urls);
	}

	/**
	 * @param urls the search path; null is treated as empty
	 * @param parent the parent class loader
	 */
	public JailClassLoader(URL[] urls, ClassLoader parent) {
		super(urls == null ? new URL[] { } : urls, parent);
	}
	
	/**
	 * Adds a URL to the search path; null URLs are ignored.
	 * @see java.net.URLClassLoader#addURL(java.net.URL)
	 */
	protected void addURL(URL url) {
		// This stays protected; ClassJail calls it through package access.
		if (url != null) super.addURL(url);
	}

	/**
	 * Also includes the loader's URLs and its parent in the description.
	 */
	public String toString() {
		return super.toString() + " (URLs: " + Arrays.asList(getURLs()) + (getParent() == null ? ")" : "; parent: " + getParent().toString() + ")");  
	}
}
