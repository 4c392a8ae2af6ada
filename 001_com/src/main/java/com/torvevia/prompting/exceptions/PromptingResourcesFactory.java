package com.torvevia.prompting.exceptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class PromptingResourcesFactory
{

  private String baseName;

  private ClassLoader classLoader = null;

  /** records of resources mapping the locale to the actual string table used, which can be a fall back */
  private Map<Locale, PromptingResources> resourcesCache = Collections.synchronizedMap(new HashMap<Locale, PromptingResources>());

	private static final String fallbackLanguage = "xx";
	/**
	 * Every load tries this language first; once it is cached, it is used for every locale that
	 * has no entry of its own.
	 */
	private static final Locale fallbackLocale = new Locale(fallbackLanguage, "", "");

  public PromptingResourcesFactory(String baseName)
  {
    this.baseName = baseName;
  }

  public PromptingResourcesFactory(String baseName, ClassLoader classLoader)
  {
    this.baseName = baseName;
    this.classLoader = classLoader;
  }

  PromptingResources getInstance(Locale locale)
  {
  	// Canonicalize Chinese locales to traditional or simplified Chinese.
  	if (locale.getLanguage().equals("zh"))
  	{
  		// Only these four countries map to traditional Chinese; zh with any other country, or
  		// none, maps to simplified.
  		if (locale.getCountry().equals("TW") || locale.getCountry().equals("HK") || locale.getCountry().equals("MO") || locale.getCountry().equals("MY"))
  		{
  			locale = Locale.TRADITIONAL_CHINESE;
  		}
  		else
      {
        locale = Locale.SIMPLIFIED_CHINESE;
      }
  	}

    PromptingResources resources = this.resourcesCache.get(locale);

    // if there is no such record retrieved before, try the fallback locale
    if (resources == null)
    {
      // if the fallback resources are already cached, use them for this locale too
    	resources = this.resourcesCache.get(fallbackLocale);
    	if (resources != null)
    	{
    		// Later lookups for this locale go straight to the fallback, so a bundle for this
    		// locale is never loaded afterwards.
    		resourcesCache.put(locale, resources);
    	}
    }

    // The get and put steps are not atomic, so two threads may both load a bundle; the later put
    // wins, and either result is usable.
    if (resources == null)
    {
      // nothing cached -- load the resources
      resources = loadResources(locale);
    }

    return resources;
  }

  public String getLocalizedMessage(Locale locale, String resourceKey, Object substStrings)
  {
    String message = null;

    if (resourceKey != null)
    {
      PromptingResources resources = this.getInstance(locale);

      if (resources == null)
      {
      	message = resourceKey;
        // No string table could be loaded at all, so the key is returned without arguments.
        return message;
      }

      // Arguments are localized to the same locale before formatting, so nested
      // PromptingExceptions show in the caller's language.
      message = resources.loadMessage(resourceKey, localizeArguments(substStrings, locale));
    }

    if ((message == null) || (message.length() == 0))
    {
      // default
      message = resourceKey;
    }

    return message;
  }

  /**
   * Loads resources (and caches them). The fallback locale is tried first,
   * and if it is not available the requested locale is used.
   *
   * @param locale
   *          Locale, the locale of the resources to use.
   * @return PromptingResources, containing resources.
   */
  private PromptingResources loadResources(Locale locale)
  {
    ResourceBundle resourceBundle = null;

    try
    {
    	// using the fall back locale to check if the corresponding string table exists
	    if (this.classLoader == null)
	    {
	      resourceBundle = ResourceBundle.getBundle(this.baseName, fallbackLocale);
	    }
	    else
	    {
	      resourceBundle = ResourceBundle.getBundle(this.baseName, fallbackLocale, this.classLoader);
	    }

	    // if the fallback cannot be loaded then use the requested locale instead
	    if((resourceBundle == null)  || !resourceBundle.getLocale().equals(fallbackLocale))
	    {
	    	if (this.classLoader == null)
	      {
	        resourceBundle = ResourceBundle.getBundle(this.baseName, locale);
	      }
	      else
	      {
	        resourceBundle = ResourceBundle.getBundle(this.baseName, locale, this.classLoader);
	      }
	    }

    }
    catch (MissingResourceException ex)
    {
      // Just fail to load, return null instead
    	return null;
    }

    if (resourceBundle != null)
    {
      // Even if we fell back to fallback we indicate that we've got this one
      PromptingResources resources = null;

      Locale retrievedLocale = resourceBundle.getLocale();
    	if (resourcesCache.containsKey(retrievedLocale))
    	{
    		resources = this.resourcesCache.get(retrievedLocale);
    		// Reuses the instance already cached for the bundle's locale, so locales that resolve
    		// to one bundle share one PromptingResources.
    		resourcesCache.put(locale, resources);
    	}
    	else
    	{
    		resources = new PromptingResources(resourceBundle);
    		resourcesCache.put(locale, resources);
    		if (!retrievedLocale.equals(locale))
    		{
    			// Also caches under the bundle's actual locale, so that locale and the
    			// fallback-locale check in getInstance can hit it.
    			resourcesCache.put(retrievedLocale, resources);
    		}
    	}

      return resources;
    }

    return null;
  }

  private static Object[] localizeArguments(Object substitute, Locale locale)
  {
    if (substitute == null)
    {
      return null;
    }

    Object[] objs = null;
    if (substitute instanceof Object[])
    {
      Object[] oldObjs = (Object[]) substitute;
      // The caller's array is never changed; a new array holds the localized values.
      objs = new Object[oldObjs.length];
      for (int i = 0; i < oldObjs.length; ++i)
      {
        objs[i] = localizeArgument(oldObjs[i], locale);
      }
    }
    else
    {
      // A single non-array object becomes a one-element array for placeholder {0}.
      objs = new Object[] { localizeArgument(substitute, locale) };
    }

    return objs;
  }

  private static Object localizeArgument(Object obj, Locale locale)
  {
    if (obj instanceof PromptingException)
    {
      return ((PromptingException) obj).getLocalizedMessage(locale);
    }
    else if (obj instanceof Throwable)
    {
    	// Other throwables use their own localized message, which does not take the locale
    	// requested here.
    	return ((Throwable)obj).getLocalizedMessage();
    }

    return obj;
  }

}
