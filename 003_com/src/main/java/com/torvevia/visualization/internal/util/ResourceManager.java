package com.torvevia.visualization.internal.util;

import java.util.Locale;

/**
 * Loads localized resources through the handler of their format (java resource bundles or BOLOC
 * xml files).
 */
final class ResourceManager
{
    private static final ResourceManager INSTANCE = new ResourceManager();

    private ResourceManager()
    {
    }

    static ResourceManager getInstance()
    {
        return INSTANCE;
    }

    Resources getBundle(String[] baseNames, Locale locale, ResourceFormat format)
    {
        return ResourceFormatHandler.getHandler(baseNames, locale, format).getBundle();
    }
}
