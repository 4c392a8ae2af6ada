package com.dranetor.reports.common.classjail;

import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.config.ConfigurationObserver;
import com.dranetor.reports.common.engine.config.ObservableConfiguration;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class is responsible for managing uses of Java class loading.
 * It provides a hosting class loader built from the configured classpath, and
 * a cache of pre-loaded classes that is consulted before that loader.
 * Also, it takes care of reloading the class loader when the classpath changes.
 * 
 */
public class ClassJail implements ConfigurationObserver {
	
	/**
	 * The singleton instance.
	 */
	private static ClassJail instance;
	
	/**
	 * This is the actual hosting class loader
	 */
	private JailClassLoader loader;
	
	/**
	 * A cache of pre-loaded classes, keyed by class name.
	 * Notice the cache could be null if no classes are cached.
	 */
	private Map preloadedClasses;
	
	/**
	 * This keeps the current classpath being used to build the loader. It's here to avoid
	 * reloading the loader when there was no actual change in the effective classpath
	 */
	private String currentClassPath;
	
	/**
	 * Logger.
	 */
	private static final Logger log = Logger.getLogger("com.dranetor.reports.common.classjail");

	/**
	 * Constructs the class jail. Used to explicitely prevent the creation of instances of this class.
	 */
	private ClassJail() {
	}
	
	/**
	 * Retrieves an instance of ClassJail that represents the current configuration's default class jailer.
	 * The first time this is called, it will also create an instance of the jailer.
	 * @return a new jailer, or an existing one, depending on the use situation.
	 */
	public static synchronized ClassJail getDefault() {
		// The first call registers the new jail as a configuration observer, so later classpath
		// changes reach configurationChanged.
		if (instance == null) { 
			instance = new ClassJail();
			Engine.getDefault().getConfigurationManager().addObserver(instance);
			log.debug("New ClassJail instanciated and registered with ConfigurationManager"); 
		}
		
		return instance;
	}
	
	/**
	 * Returns the configuration key that we hook.
	 */
	public String getKeyPrefix() {
		// Only configuration keys under this prefix are observed; it is the same key
		// reloadClassLoader reads.
		return "classpath";
	}
	
	/**
	 * Builds a new class loader from the given configured classpath,
	 * unless that classpath is the same one the current loader was built from.
	 * Callers read the classpath before taking this jail's lock, so the lock is never held while
	 * waiting for the configuration's.
	 */
	private synchronized void reloadClassLoader(String classpath) {
		log.debug("Creating a new Class Loader based on current configuration");
		
		// An unset classpath is treated as empty, which builds a loader with no URLs and lets the
		// comparison below match it.
		if (classpath == null)
			classpath = "";
		if (log.isDebugEnabled()) log.debug("classpath: " + classpath); 
		
		// checking if we alredy have a loader built up for this exact same classpath
		if (currentClassPath != null && currentClassPath.equals(classpath)) {
			log.debug("Same classpath; reusing the old loader");
			return;
		}
		
		// converting the classpath string into an array of URLs (invalid entries are left null)
		StringTokenizer	stTokens = new StringTokenizer(classpath, File.pathSeparator);
		// StringTokenizer skips empty tokens, so on Unix "a.jar::b.jar" gives a two-slot array.
		URL[] classPathElements = new URL[stTokens.countTokens()];
		int count = 0;
		while (stTokens.hasMoreTokens()) {
			String location = stTokens.nextToken();
			try {
				classPathElements[count] = new File(location).toURL();
			} catch (MalformedURLException ex) {
				log.warn("Invalid classpath entry in the configuration: \"" + location + "\"", ex);
				classPathElements[count] = null;
			}
			count++;
		}
		
		// building up a class loader whose parent is this class' loader
		loader = new JailClassLoader(classPathElements, getParentLoader());
		
		// Storing it for later recheck!
		currentClassPath = classpath;
	}

	/**
	 * The real reloading of the loader is done in reloadClassLoader that reuses it if appropriate
	 */
	public void configurationChanged(ObservableConfiguration subject) {
		log.debug("Configuration change detected; parsing new classpath");
		
		// Configuration changes that leave the classpath text the same keep the current loader.
		reloadClassLoader(subject.getString("classpath"));
	}
	
	/**
	 * Returns the parent loader that will be used by class jails:
	 * the loader of this class.
	 */
	private ClassLoader getParentLoader() {
		return this.getClass().getClassLoader();
	}

	/**
	 * Ensures the loader has been properly initialized (and synchronizes over its initialization)
	 * @return the class loader of this jail
	 */
	private JailClassLoader ensureLoader() {
		synchronized (this) {
			if (loader != null) return loader;
		}
		// The first caller builds the loader from the engine's configuration, read outside this
		// jail's lock. Under the lock, concurrent first callers build only one loader, and a
		// loader a configuration change built meanwhile is kept.
		String classpath = Engine.getDefault().getConfigurationManager().getString("classpath");
		synchronized (this) {
			if (loader == null) reloadClassLoader(classpath);
			return loader;
		}
	}
	
	/**
	 * Gets the class loader managed by this instance of ClassJail.
	 * The class loader is initialized properly if needed (this includes reading the
	 * configuration if needed.)
	 * @return the class loader governed by this jail.
	 */
	public ClassLoader getClassLoader() {
		return ensureLoader();
	}

	/**
	 * Adds a location to the classpath.
	 * The remembered classpath is cleared so the next configuration change rebuilds the loader.
	 * @param url the location to add
	 */
	public void addToClassPath(URL url) {
		// The URL goes into the current loader, so a later rebuild from configuration will not
		// contain it. A null URL is ignored by the loader, but the remembered classpath is still
		// cleared.
		ensureLoader();
		synchronized (this) {
			loader.addURL(url);
			currentClassPath = null;
		}
	}
	
	/**
	 * Retrieves the URLs used by the class loader of this jail.
	 */
	public URL[] getClassPath() {
		return ensureLoader().getURLs();
	}
	
	/**
	 * This is the replacement to loadClass from JailClassLoader
	 * This can use a faster alternate source for pre-loaded classes 
	 */
	public Class loadClass(String className) throws ClassNotFoundException {
		Class ret;
		
		// The cache is checked first, so a registered class shadows any class of the same name on
		// the classpath.
		if (preloadedClasses != null) {
			ret = (Class)preloadedClasses.get(className);
			if (ret != null) return ret;
		}
		
		return ensureLoader().loadClass(className);
	}
	
	/**
	 * Register a new class in the pre-loaded cache for the jail
	 * @param theClass the class to pre-load, can be null in which case nothing will be done.
	 */
	public void registerPreloadedClass(Class theClass){
		if (theClass == null) return;
		// The cache is created on first use; registering a second class with the same name
		// replaces the first.
		if (preloadedClasses == null) preloadedClasses = new HashMap();
		preloadedClasses.put(theClass.getName(), theClass);
	}
}
