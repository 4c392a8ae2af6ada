/*
 * Gives callers one way to read localized messages and keys, whatever the storage behind them. The
 * subclasses supply only getMessageImpl and getKeysImpl: one reads from a ResourceBundle, the
 * other from a Map. The public methods wrap those calls so that a failure is logged and turned
 * into "???" or null instead of being thrown. The static getResources overloads check their
 * arguments, then hand the lookup to ResourceManager.getInstance().getBundle.
 */
package com.torvevia.visualization.internal.util;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;

public abstract class Resources
{
    private static final ILogger LOGGER = LoggerManager
            .getLogger(Resources.class.getName());

    public static final String UNKNOWN = "???";

    private static final String DEFAULT_ERROR_CODE = "";

    private final String baseName_;
    private final Locale locale_;

    /**
     * Each instance needs a base name and a locale, so a null for either fails at once with a
     * runtime exception. The exception carries the code string that getErrorCode can split.
     */
    protected Resources(String baseName, Locale locale)
    {
        if (baseName == null)
        {
            throw new VisualizationRuntimeException(
                    "VIZ_00006_ERR_BASENAME____NULL");
        }
        if (locale == null)
        {
            throw new VisualizationRuntimeException(
                    "VIZ_00007_ERR_LOCALE____NULL");
        }

        baseName_ = baseName;
        locale_ = locale;
    }

    /**
     * Logs the failure, then gives callers the placeholder text in place of an exception.
     */
    private String error(String key, Throwable t)
    {
        if (LOGGER.isErrorEnabled())
        {
            LOGGER.error("Could not get message for key \"" + key + '"', t);
        }
        return UNKNOWN;
    }

    public String getBaseName()
    {
        return baseName_;
    }

    public Locale getLocale()
    {
        return locale_;
    }

    /**
     * Any Throwable from the subclass lookup is caught here. For example, a ResourceBundle raises
     * MissingResourceException for an unknown key; that ends up as "???".
     */
    public String getMessage(String key)
    {
        try
        {
            return getMessageImpl(key);
        }
        catch (Throwable t)
        {
            return error(key, t);
        }
    }

    /**
     * A null message is replaced by "???" before formatting. The pattern is formatted with this
     * instance's locale, so "Total {0}" with params {"5"} gives "Total 5". A malformed pattern
     * raises IllegalArgumentException, which is caught and logged, and the method returns "???".
     */
    public String getMessage(String key, Object[] params)
    {
        try
        {
            String msg = getMessage(key);
            if (msg == null)
            {
                msg = UNKNOWN;
            }

            MessageFormat mf = new MessageFormat(msg, locale_);
            StringBuffer buffer = new StringBuffer();
            mf.format(params, buffer, null);
            return buffer.toString();
        }
        catch (IllegalArgumentException e)
        {
            return error(key, e);
        }
    }

    protected abstract String getMessageImpl(String key);

    /**
     * Returns null rather than throwing when the key lookup fails, so callers must check the
     * result for null.
     */
    public Enumeration getKeys()
    {
        try
        {
            return getKeysImpl();
        }
        catch (Throwable t)
        {
            LOGGER.error("Could not get keys ", t);
            return null;
        }
    }

    protected abstract Enumeration getKeysImpl();

    /**
     * Takes the prefix before the last "_ERR_" marker. For example,
     * "VIZ_00006_ERR_BASENAME____NULL" gives "VIZ_00006". A null id, or one with no marker, gives
     * the empty default code.
     */
    public static String getErrorCode(String id)
    {
        if (id == null)
        {
            return DEFAULT_ERROR_CODE;
        }
        int iIndex = id.lastIndexOf("_ERR_");
        if (iIndex == -1)
        {
            return DEFAULT_ERROR_CODE;
        }
        return id.substring(0, iIndex);
    }

    /**
     * @param baseNames Full qualified names to be used to retrieve resources
     * @return Resources defined with basenames and corresponding to the default
     * Locale
     */
    // $JL-FOUNDATION-EXCEPTIONS$
    public static Resources getResources(String[] baseNames)
    {
        // Uses the JVM default locale and the BOLOC format.
        return getResources(baseNames, Locale.getDefault(), ResourceFormat.BOLOC);
    }

    /**
     * @param baseNames Full qualified names to be used to retrieve resources
     * @param locale The locale to be used with the resources
     * @return Resources defined by parameters
     */
    // $JL-FOUNDATION-EXCEPTIONS$
    public static Resources getResources(String[] baseNames, Locale locale)
    {
        return getResources(baseNames, locale, ResourceFormat.BOLOC);
    }

    /**
     * @param baseNames Full qualified names to be used to retrieve resources
     * @return Resources defined with basenames and corresponding to the default
     * Locale and the specified format
     */
    // $JL-FOUNDATION-EXCEPTIONS$
    public static Resources getResources(String[] baseNames,
            ResourceFormat format)
    {
        return getResources(baseNames, Locale.getDefault(), format);
    }

    /**
     * @param baseNames Full qualified names to be used to retrieve resources
     * @param locale The locale to be used with the resources
     * @return Resources defined by parameters
     */
    // $JL-FOUNDATION-EXCEPTIONS$
    public static Resources getResources(String[] baseNames, Locale locale,
            ResourceFormat format)
    {
        // The null checks run before the lookup, so bad arguments raise an exception instead of
        // returning null. If the lookup throws, the error is logged with the first base name and
        // the method returns null. An empty array returns null without logging.
        if (baseNames == null)
        {
            throw new VisualizationRuntimeException(
                    "VIZ_00006_ERR_BASENAME____NULL");
        }
        if (locale == null)
        {
            throw new VisualizationRuntimeException(
                    "VIZ_00007_ERR_LOCALE____NULL");
        }

        try
        {
            return ResourceManager.getInstance()
                    .getBundle(baseNames, locale, format);
        }
        catch (Throwable t)
        {
            if ((baseNames == null) || (baseNames.length == 0))
            {
                return null;
            }
            LOGGER.error("Could not get resources for baseNames \""
                    + baseNames[0] + "\" and locale \""
                    + ((locale != null) ? locale.toString() : "") + "\""
                    + " and format \"" + format.toString() + "\"", t);
            return null;
        }
    }

    /**
     * Backed by a ResourceBundle. An unknown key throws from getString, and the public getMessage
     * turns that into "???".
     */
    public static class DefaultResources extends Resources
    {
        private ResourceBundle bundle_;

        protected DefaultResources(String baseName, Locale locale,
                ResourceBundle bundle)
        {
            super(baseName, locale);
            this.bundle_ = bundle;
        }

        public String getMessageImpl(String key)
        {
            return bundle_.getString(key);
        }

        public Enumeration getKeysImpl()
        {
            return bundle_.getKeys();
        }
    }

    /**
     * Backed by a Map. An unknown key gives a null from get, so getMessage(key) can return null.
     * The version with parameters falls back to "???" in that case.
     */
    public static class BolocResources extends Resources
    {
        private Map map_;

        protected BolocResources(String baseName, Locale locale, Map map)
        {
            super(baseName, locale);
            this.map_ = map;
        }

        public String getMessageImpl(String key)
        {
            return (String) map_.get(key);
        }

        public Enumeration getKeysImpl()
        {
            // Adapts the key-set iterator to an Enumeration by reading one key ahead into next_. A
            // null value stands for the end, so a null key in the map would stop the enumeration
            // early. hasMoreElements can be called any number of times without using up a key.
            return new Enumeration()
            {
                private Iterator iterator_ = getKeyIterator();
                private Object next_;

                public boolean hasMoreElements()
                {
                    if ((next_ == null) && iterator_.hasNext())
                    {
                        next_ = iterator_.next();
                    }
                    return next_ != null;
                }

                // Clears next_ after handing out the key, so the next call reads a fresh key from
                // the iterator.
                public Object nextElement()
                {
                    if (hasMoreElements())
                    {
                        Object result = next_;
                        next_ = null;
                        return result;
                    }
                    throw new NoSuchElementException();
                }
            };
        }

        private Iterator getKeyIterator()
        {
            return map_.keySet().iterator();
        }

    }

}
