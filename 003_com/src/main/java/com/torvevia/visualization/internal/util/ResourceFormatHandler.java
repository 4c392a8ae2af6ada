package com.torvevia.visualization.internal.util;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A package-protected handler that handles specific resource formats
 */
abstract class ResourceFormatHandler
{
    private static final ILogger LOG = LoggerManager
            .getLogger(ResourceFormatHandler.class.getName());

    /**
     * list of format extensions (e.g. "xml" or "")
     */
    private static final String[] BOLOC_RESOURCE_FORMATS =
    {
            "", "xml" };

    /**
     * Stored as given, not copied, so later changes to the caller's array are seen by getBundle.
     */
    private String[] baseNames_;
    private Locale locale_;

    protected ResourceFormatHandler(String[] baseNames, Locale locale)
    {
        baseNames_ = baseNames;
        locale_ = locale;
    }

    public static class DefaultResourceFormatHandler extends
            ResourceFormatHandler
    {
        protected DefaultResourceFormatHandler(String[] baseNames, Locale locale)
        {
            super(baseNames, locale);
        }

        /**
         * this method provides a separate handling of ResourceBundle by
         * encapsulating the private calls to getBundle
         */
        public Resources getBundle()
        {
            String[] baseNames = getBaseNames();

            ResourceBundle bundle = null;
            int iNameCount = baseNames.length;
            // Base names are tried in order and the first one that yields a bundle wins; an empty
            // array returns null.
            for (int iNameIndex = 0; iNameIndex < iNameCount; iNameIndex++)
            {
                try
                {
                    bundle = ResourceBundle.getBundle(baseNames[iNameIndex],
                            getLocale());
                }
                catch (MissingResourceException objMissingResourceException)
                {
                    if (LOG.isWarnEnabled())
                    {
                        LOG.warn(Strings.concatenate(new String[]
                        {
                                "Cannot find resource ",
                                baseNames[iNameIndex],
                                " - MissingResourceException: ",
                                objMissingResourceException.getMessage() }));
                    }
                }
                // The check sits outside the try because bundle stays null when getBundle throws.
                if (bundle != null)
                {
                    return new Resources.DefaultResources(baseNames[iNameIndex],
                            getLocale(), bundle);
                }
            }
            // No base name produced a bundle.
            return null;
        }
    }

    public static class BolocResourceFormatHandler extends
            ResourceFormatHandler
    {
        protected BolocResourceFormatHandler(String[] baseNames, Locale locale)
        {
            super(baseNames, locale);
        }

        /**
         * this method provides a separate handling for supported
         * resources by encapsulating the private calls to getBundle
         */
        public Resources getBundle()
        {
            String[] baseNames = getBaseNames();

            int iNameCount = baseNames.length;
            // Each base name is tried in turn; the first one that loads and parses to a non-null
            // map wins.
            for (int iNameIndex = 0; iNameIndex < iNameCount; iNameIndex++)
            {
                InputStream stream = null;
                try
                {
                    stream = loadResource(baseNames[iNameIndex],
                            BOLOC_RESOURCE_FORMATS, false);
                }
                catch (IOException objIOException)
                {
                    if (LOG.isWarnEnabled())
                    {
                        LOG.warn(Strings.concatenate(new String[]
                        {
                                "Cannot find resource ",
                                baseNames[iNameIndex],
                                " - IOException: ",
                                objIOException.getMessage() }));
                    }
                }

                if (stream != null)
                {
                    try
                    {
                        BolocXppParser parser = new BolocXppParser();
                        Map map = parser.parse(getLocale(), stream);

                        // A null map counts as unusable, so the next base name is tried.
                        if (map == null)
                        {
                            continue;
                        }

                        return new Resources.BolocResources(baseNames[iNameIndex],
                                getLocale(), map);
                    }
                    catch (IOException objIOException)
                    {
                        if (LOG.isWarnEnabled())
                        {
                            LOG.warn(Strings.concatenate(new String[]
                            {
                                    "Cannot read resource ",
                                    baseNames[iNameIndex],
                                    " - IOException: ",
                                    objIOException.getMessage() }));
                        }
                    }
                    finally
                    {
                        try
                        {
                            stream.close();
                        }
                        catch (IOException objCloseException)
                        {
                            // nothing more can be done with a stream that fails to close
                        }
                    }
                }
            }
            // No base name gave a parsed map.
            return null;
        }
    }

    abstract Resources getBundle();

    /**
     * @return the locale used to load this resource
     */
    protected Locale getLocale()
    {
        return locale_;
    }

    /**
     * @return the array of baseNames used to load this resource
     */
    protected String[] getBaseNames()
    {
        return baseNames_;
    }

    /**
     * Loads the resource even if it is contained in a folder
     * 
     * @param baseName :
     *            resource baseName
     * @param formats :
     *            format extensions for the resource
     * @param reload :
     *            indicates if the resource needs to be reloaded
     * @return InputStream : the resource stream
     * @exception IOException
     */
    protected InputStream loadResource(String baseName, String[] formats,
            boolean reload) throws IOException
    {
        int iFormatCount = formats.length;
        // Formats are tried in array order and the first one found on the class path wins, so with
        // "" before "xml" the bare base name is looked up first.
        for (int iFormatIndex = 0; iFormatIndex < iFormatCount; iFormatIndex++)
        {
            // format was already added if it's an empty format, because it is
            // derived from a basename already containing the format
            String resourceName = formats[iFormatIndex].equals("") ? baseName
                    : toResourceName(baseName, formats[iFormatIndex]);

            // Looked up through the class loader of BolocXppParser, so only resources visible to
            // that loader are found.
            URL url = BolocXppParser.class.getClassLoader().getResource(
                    resourceName);
            if (url != null)
            {
                URLConnection connection = url.openConnection();
                if (connection != null)
                {
                    // Turning off caches makes the connection read the resource again instead of a
                    // cached copy.
                    if (reload)
                    {
                        connection.setUseCaches(false);
                    }

                    InputStream stream = connection.getInputStream();
                    if (stream != null)
                    {
                        return new BufferedInputStream(stream);
                    }
                }
            }
        }
        // Null means no format produced a readable resource; a failing connection throws
        // IOException instead.
        return null;
    }

    /**
     * Returns the resourceName for the specified baseName and format
     * 
     * @param bundleName
     * @param format
     * @return resourceName, e.g. "foo.xml" for bundleName="foo", format="xml"
     */
    private String toResourceName(String bundleName, String format)
    {
        // Capacity is exact: "foo" and "xml" give 3 + 1 + 3 = 7 characters.
        StringBuffer sb = new StringBuffer(bundleName.length() + 1
                + format.length());
        // Dots become path separators, so "a.b.msgs" with "xml" gives "a/b/msgs.xml".
        sb.append(bundleName.replace('.', '/')).append('.').append(format);
        return sb.toString();
    }

    /**
     * depending on the format that is requested, returns a package-protected
     * handler for loading resources
     */
    static ResourceFormatHandler getHandler(String[] baseNames, Locale locale,
            ResourceFormat format)
    {
        ResourceFormatHandler objHandler = null;

        // Any format other than DEFAULT or BOLOC yields a null handler.
        if (format == ResourceFormat.DEFAULT)
        {
            objHandler = new DefaultResourceFormatHandler(baseNames, locale);
        }
        else if (format == ResourceFormat.BOLOC)
        {
            objHandler = new BolocResourceFormatHandler(baseNames, locale);
        }
        return objHandler;
    }
}
