package com.dranetor.reports.common;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * This class provides the interface to retreive a localized message,
 * from a pre-defined resource bundle.
 */
public final class CrystalResourcesFactory
{
    private String baseName;
    private ClassLoader classLoader = null;
    /**
     * Cache shared by all callers. A locale maps either to its own resources or to the fallback
     * resources, and one CrystalResources can sit under several keys.
     */
    private Map<Locale, CrystalResources> resourcesByLocale;
    private static final String fallbackLanguage = "xx";
    /**
     * The "xx" language marks the default bundle. A bundle whose getLocale() equals this key is
     * the base file for every locale that has no file of its own.
     */
    private static final Locale fallbackLocale = new Locale(fallbackLanguage, "", "");

    public CrystalResourcesFactory(String baseName)
    {
        this.resourcesByLocale = new ConcurrentHashMap<Locale, CrystalResources>();
        this.baseName = baseName;
    }

    public CrystalResourcesFactory(String baseName,
            ClassLoader classLoader)
    {
        this.resourcesByLocale = new ConcurrentHashMap<Locale, CrystalResources>();
        this.baseName = baseName;
        this.classLoader = classLoader;
    }

    public CrystalResources getInstance()
    {
        return getInstance(ThreadLocaleInformation.GetProductLocale());
    }

    /**
     * Returns the cached or newly loaded resources for the locale, or null when no bundle can be
     * found for baseName at all.
     */
    public CrystalResources getInstance(Locale locale)
    {
        // We treat every Chinese locale as zh_CN, except the traditional
        // Chinese countries, which use zh_TW.

        if (locale.getLanguage().equals("zh"))
        {
            // TW, HK, MO and MY fold into zh_TW and every other zh country folds into zh_CN. Two
            // cache entries then cover all Chinese locales, and lookups use those two bundle
            // names.
            if (locale.getCountry().equals("TW") || locale.getCountry().equals("HK") || locale.getCountry().equals("MO")
                || locale.getCountry().equals("MY"))
            {
                locale = Locale.TRADITIONAL_CHINESE;
            }
            else
            {
                locale = Locale.SIMPLIFIED_CHINESE;
            }
        }

        // look to see if we have already have a bundle set up for this locale
        CrystalResources crystalResources = resourcesByLocale.get(locale);
        // When the exact locale misses, reuse whatever was loaded for the fallback locale. It is
        // copied under the requested key so the next lookup hits directly.
        if (crystalResources == null)
        {
            // Most locales never have a resource file for them so the
            // resourcesByLocale map is constantly missing for those locales.
            // we use here the fall back locale or xx_ as the default locale
            // so we only do this missing operation once whether we have
            // a million locals or not.
            crystalResources = resourcesByLocale.get(fallbackLocale);
            if (crystalResources != null)
            {
                // it was in the resourcesByLocale map under the fallbackLocale
                // key so add it under this keys.
                resourcesByLocale.put(locale, crystalResources);
            }
        }

        // Only reached when neither the locale nor the fallback is cached, so normally once per
        // distinct locale, or once in total after the fallback is cached.
        if (crystalResources == null)
        {
            // it was not in the resourcesByLocale map, so we have to use
            // the ResourceBundle to attempt to retrieve the locale specific
            // resource bundle. (if we found the locale in the resourcesByLocale
            // map, then we should have set crystalResources not null).
            crystalResources = loadResources(locale);
        }
        return crystalResources;
    }

    /**
     * Loads a bundle for the locale and caches it under both the requested locale and the locale
     * the bundle reports. Returns null if no bundle exists.
     */
    private CrystalResources loadResources(Locale locale)
    {
        CrystalResources crystalResources;

        // instantiate a new ResourceBundle object for this locale
        ResourceBundle resourceBundle = null;

        // get a default resource bundle here so if we don't find the
        // user's locale here, we will use this default (xx_).
        // This is used to avoid multiple missing operations per
        // missing locale. See getInstance().
        try
        {
            if (classLoader == null)
            {
                resourceBundle = ResourceBundle.getBundle(baseName, fallbackLocale);
            }
            else
            {
                resourceBundle = ResourceBundle.getBundle(baseName, fallbackLocale, classLoader);
            }
            // If the fallback lookup really returned the "xx" bundle, it is used as is, even when
            // the requested locale has its own file. Only when it resolved to some other locale is
            // a second lookup made with the requested locale.
            if (resourceBundle == null || !resourceBundle.getLocale().equals(fallbackLocale))
            {
                if (classLoader == null)
                {
                    resourceBundle = ResourceBundle.getBundle(baseName, locale);
                }
                else
                {
                    resourceBundle = ResourceBundle.getBundle(baseName, locale, classLoader);
                }
            }
        }
        catch (MissingResourceException e)
        {
            // there is no resource that can be found for this locale;
            // log an error and return null
            String message = "Unable to locate the resource bundle " + baseName + ".";
            Logger logger = Logger.getLogger("com.dranetor.reports.common");
            logger.error(message, e);
        }

        if (resourceBundle != null)
        {
            // We will now put this ResourceBundle into the resourcesByLocale map by both
            // the locale that the user requested and the return value from getLocale(),
            // which is what the ResourceBundle tells us that it contains.

            Locale resourceLocale = resourceBundle.getLocale();

            // Two requested locales can resolve to the same file, for example through the
            // default-locale search. Sharing the cached entry keeps one CrystalResources per
            // bundle locale.
            if (resourcesByLocale.containsKey(resourceLocale))
            {
                // there is a resourceBundle for this locale already.
                // put this userLocale in the resourcesByLocale map and
                // use the resourceBundle already found.
                CrystalResources previous = resourcesByLocale.get(resourceLocale);
                resourcesByLocale.put(locale, previous);
                crystalResources = previous;
            }
            else
            {
                // this is the new resourceBundle for this locale, put into
                // the resourcesByLocale map.
                CrystalResources current = new CrystalResources(resourceBundle);
                resourcesByLocale.put(locale, current); // by the requested locale
                // The bundle's own locale is also stored as a key. When it is the fallback locale,
                // getInstance() later finds it without touching ResourceBundle again.
                if (!resourceLocale.equals(locale))
                {
                    resourcesByLocale.put(resourceLocale, current); // by the bundle's locale
                }
                crystalResources = current;
            }
        }
        else
        {
            crystalResources = null;
        }
        return crystalResources;
    }

    /**
     * Returns a localized message, to be used by callers.
     * @param userLocale The requested locale.
     * @param resourceId The ID of the resource to be retrieved from the resources bundle.
     * @param arguments An object containing all the arguments, that has to be replaced in the message.
     * @return The localized and formated message. If the message cannot be found, the resource ID is returned.
     */
    public String getLocalizedMessage(Locale userLocale, String resourceId, Object arguments)
    {
        String localizedMessage = null;
        if (resourceId != null)
        {
            CrystalResources crystalResources = getInstance(userLocale);
            if (crystalResources == null)
            {
                return resourceId;
            }
            // Arguments are localized with the caller's locale, not the folded Chinese locale used
            // to pick the bundle.
            Object[] localizedArguments = localizeArguments(arguments, userLocale);

            localizedMessage = crystalResources.loadMessage(resourceId, localizedArguments);
        }
        if (localizedMessage == null || localizedMessage.length() == 0)
        {
            localizedMessage = resourceId;
        }
        return localizedMessage;
    }

    /**
     * A null argument gives null. An Object[] is converted element by element into a new array,
     * and any other single object is wrapped in a one-element array.
     */
    private static Object[] localizeArguments(Object arguments, Locale userLocale)
    {
        Object[] result;
        if (arguments == null)
        {
            result = null;
        }
        else if ((arguments instanceof Object[]))
        {
            Object[] argumentsArray = (Object[])arguments;
            result = new Object[argumentsArray.length];
            for (int i = 0; i < argumentsArray.length; i++)
            {
                result[i] = localizeArgument(argumentsArray[i], userLocale);
            }
        }
        else
        {
            result = new Object[1];
            result[0] = localizeArgument(arguments, userLocale);
        }
        return result;
    }

    private static Object localizeArgument(Object o, Locale userLocale)
    {
        // CrystalException is checked before Throwable so that it gets the requested locale rather
        // than the JVM default behaviour of getLocalizedMessage().
        if ((o instanceof CrystalException))
        {
            return ((CrystalException)o).getLocalizedMessage(userLocale);
        }
        else if ((o instanceof Throwable))
        {
            return ((Throwable)o).getLocalizedMessage();
        }
        else
        {
            return o;
        }
    }

}
