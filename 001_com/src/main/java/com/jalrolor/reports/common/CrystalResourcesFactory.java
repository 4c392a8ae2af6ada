package com.jalrolor.reports.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * A factory class for CrystalResources objects.
 * Instantiate a factory with the base name of a bundle and, optionally,
 * the class loader to load it with.

 * To obtain a CrystalResources object, call the getInstance method.

 * CrystalResources objects are cached per locale so that a bundle
 * file won't be loaded twice.
 */

public final class CrystalResourcesFactory
{
	private String bundleName;      // The base name of the bundle w/o any locale identifiers.
	private ClassLoader classLoader = null; // Class loader used to load the bundle, if set.

	/**
	 * Synchronized so the cache can be shared across threads, but the check-then-create in
	 * getInstance is not atomic, so two threads may each build resources for the same locale.
	 */
	private Map cache = Collections.synchronizedMap(new HashMap()); // CrystalResources objects indexed by Locale
	// This locale holds only keys and hence should be used
	// only as a fall back when other locales fail.
	private static final String PSEUDO_LANGUAGE = "xx";
	private static final Locale PSEUDO_LOCALE = new Locale(PSEUDO_LANGUAGE, "","");

	
   /**
    * Constructs a Crystal Resources Factory.
    * @param bundleName is the name of the base bundle.
    */
   public
   CrystalResourcesFactory(String bundleName)
   {
      this.bundleName = bundleName;
   }
   
   
   public
   CrystalResourcesFactory(String bundleName, ClassLoader classloader)
   {
      this.bundleName = bundleName;
      this.classLoader = classloader;
   }


   /**
    * Returns an appropriate CrystalResources object given a locale.
    * @param locale is the locale to use for the bundle.
    */
   public CrystalResources
   getInstance(Locale locale)
   {
	   // All Chinese locales collapse to one of two keys, so e.g. zh_HK and zh_TW share one cache
	   // entry.
	   if(locale.getLanguage().equals("zh")) { // must be in Chinese
	   		if (locale.getCountry().equals("TW") ||
				locale.getCountry().equals("HK") ||
				locale.getCountry().equals("MO") ||
				locale.getCountry().equals("MY")) {					
				// Taiwan, Hong Kong, Macau and Malaysia are mapped to
				// traditional Chinese characters.
				locale = Locale.TRADITIONAL_CHINESE;				
		   } else { // other countries use simplified Chinese characters.
			   locale = Locale.SIMPLIFIED_CHINESE;		   
		   }
	   }

	   // A hit on the pseudo locale is reused for every later locale, so once the pseudo bundle is
	   // loaded real locales are never looked up.
	   CrystalResources resources = (CrystalResources)this.cache.get(locale);

	   // If we did not find it the first time...
	   if (resources == null)
	   {
			// first try our PseudoLocale. This should cause a fallback
			// to the default locale.
		   resources = (CrystalResources)this.cache.get(PSEUDO_LOCALE);
		   if ( resources != null)
			   this.cache.put(locale, resources);		   
	   }
	   
	   if  (resources == null)
	   {
		   // Can return null if no bundle is found, and a null result is not cached, so the load
		   // is retried on every call.
		   resources = this.createResources(locale);
	   }
	   return resources;
   }
   

   
   private CrystalResources
   createResources(Locale locale)
   {
	   ResourceBundle resBundle = null;
	   try
	   {
		       if (this.classLoader == null)
		          resBundle = ResourceBundle.getBundle(this.bundleName, PSEUDO_LOCALE);
		       else
		          resBundle = ResourceBundle.getBundle(this.bundleName, PSEUDO_LOCALE, this.classLoader);
 			
			// ResourceBundle falls back to the default locale or base bundle when the pseudo
			// bundle is absent; the locale check catches that and loads the requested locale
			// instead.
			if(resBundle == null || !resBundle.getLocale().equals(PSEUDO_LOCALE)) {
			       if (this.classLoader == null)
			          resBundle = ResourceBundle.getBundle(this.bundleName, locale);
			       else
			          resBundle = ResourceBundle.getBundle(this.bundleName, locale, this.classLoader);
			}
		   
	   }
	   catch (MissingResourceException e)
	   {
		   StringBuilder logStr = new StringBuilder( 256 );
		   logStr.append( "Unable to locate the resource bundle " );//$NON-NLS-1$
		   logStr.append(this.bundleName);
		   logStr.append( "." );//$NON-NLS-1$
		   Logger.getLogger("com.jalrolor.reports.common").error( logStr.toString(), e );//$NON-NLS-1$		   
	   }
	   
	   if (resBundle != null)
	   {
		   Locale bundleLocale = resBundle.getLocale();
		   // Different requested locales that resolve to the same bundle file share one
		   // CrystalResources object.
		   if (this.cache.containsKey(bundleLocale)) {
				CrystalResources r = (CrystalResources)this.cache.get(bundleLocale);
				// memoize the requested locale
				this.cache.put(locale, r);				
				return r;
			}

			CrystalResources resources = new CrystalResources(resBundle);
			// Memoize both the requested locale and the locale of the loaded bundle
			this.cache.put(locale, resources);
			if (!bundleLocale.equals(locale))
				this.cache.put(bundleLocale, resources) ;

			return resources;
	   }
	   else return null;	   
   }



};
