package com.jalrolor.reports.common;

import java.util.Locale;

/**
 * Base of the checked exceptions of the com.jalrolor tree. The message is not stored as text: it
 * is rebuilt from the resource key and arguments on every call, in the locale asked for.
 */
public abstract class CrystalException extends Exception
{
    private CrystalException rootException = null;
    protected final CrystalResourcesFactory resourcesFactory;
    protected final String resourceKey;
    protected final Object messageArguments;
    /**
     * The error code (for example "JRC12000891") and the debug text given by the component-scoped
     * constructors; the wrapping constructor copies them from the source, and the others leave them
     * null.
     */
    protected final String rootCauseID;
    protected final String debugString;

    public CrystalException(CrystalResourcesFactory factory, String key)
    {
        this(null, null, factory, key, null, null);
    }

    public CrystalException(CrystalResourcesFactory factory, String key, Throwable cause)
    {
        this(null, null, factory, key, null, cause);
    }

    public CrystalException(CrystalResourcesFactory factory, String key, Object arguments)
    {
        this(null, null, factory, key, arguments, null);
    }

    public CrystalException(CrystalResourcesFactory factory, String key, Object arguments, Throwable cause)
    {
        this(null, null, factory, key, arguments, cause);
    }

    /**
     * Wrapping constructor: the source becomes the cause, and every layer reports the message of the
     * innermost wrapped exception.
     */
    public CrystalException(CrystalException source)
    {
        this(source.rootCauseID, source.debugString, source);
    }

    public CrystalException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String key)
    {
        this(rootCauseID, debugString, factory, key, null, null);
    }

    public CrystalException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String key, Throwable cause)
    {
        this(rootCauseID, debugString, factory, key, null, cause);
    }

    public CrystalException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String key, Object arguments)
    {
        this(rootCauseID, debugString, factory, key, arguments, null);
    }

    public CrystalException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String key, Object arguments, Throwable cause)
    {
        super();
        this.rootCauseID = rootCauseID;
        this.debugString = debugString;
        this.resourcesFactory = factory;
        this.resourceKey = key;
        this.messageArguments = arguments;
        if (cause != null)
            initCause(cause);
    }

    public CrystalException(String rootCauseID, String debugString, CrystalException source)
    {
        this(rootCauseID, debugString, source.resourcesFactory, source.resourceKey, source.messageArguments, source);
        this.rootException = source.rootException == null ? source : source.rootException;
    }

    public String getResourceKey()
    {
        return this.resourceKey;
    }

    @Override
    public String getMessage()
    {
        return getLocalizedMessage(Locale.getDefault());
    }

    public String getLocalizedMessage(Locale locale)
    {
        if (this.rootException != null)
            return this.rootException.getLocalizedMessage(locale);
        return formatMessage(locale, this.resourcesFactory, this.resourceKey, this.messageArguments);
    }

    /**
     * Returns the key itself when the factory or the resources for the locale are missing, or when
     * the loaded message is empty.
     */
    protected static String formatMessage(Locale locale, CrystalResourcesFactory factory, String key, Object arguments)
    {
        String message = null;
        if (factory != null && key != null)
        {
            CrystalResources resources = factory.getInstance(locale);
            if (resources == null)
                return key;
            message = resources.loadMessage(key, localizeArguments(arguments, locale));
        }
        if (message == null || message.length() == 0)
            message = key;
        return message;
    }

    private static Object[] localizeArguments(Object arguments, Locale locale)
    {
        if (arguments == null)
            return null;
        if (arguments instanceof Object[])
        {
            Object[] source = (Object[]) arguments;
            Object[] localized = new Object[source.length];
            for (int i = 0; i < source.length; ++i)
                localized[i] = localizeArgument(source[i], locale);
            return localized;
        }
        return new Object[] { localizeArgument(arguments, locale) };
    }

    private static Object localizeArgument(Object argument, Locale locale)
    {
        if (argument instanceof CrystalException)
            return ((CrystalException) argument).getLocalizedMessage(locale);
        if (argument instanceof Throwable)
            return ((Throwable) argument).getLocalizedMessage();
        return argument;
    }
}
