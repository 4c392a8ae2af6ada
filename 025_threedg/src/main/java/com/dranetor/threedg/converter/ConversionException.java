package com.dranetor.threedg.converter;

import com.dranetor.reports.common.LocalizedException;
import com.dranetor.reports.common.ResourceManager;

/**
 * Localized exception whose message is resolved from pKey in the given bundle. The optional
 * argument fills the message and the optional cause is chained.
 */
public class ConversionException extends LocalizedException
{

    public ConversionException(ResourceManager pBundle, String pKey)
    {
        super(pBundle, pKey);
    }

    public ConversionException(ResourceManager pBundle, String pKey, Throwable pCause)
    {
        super(pBundle, pKey, pCause);
    }

    public ConversionException(ResourceManager pBundle, String pKey, Object pArg)
    {
        super(pBundle, pKey, pArg);
    }

    public ConversionException(ResourceManager pBundle, String pKey, Object pArg, Throwable pCause)
    {
        super(pBundle, pKey, pArg, pCause);
    }

    /**
     * Wraps an existing localized exception.
     */
    public ConversionException(LocalizedException pOther)
    {
        super(pOther);
    }
}
