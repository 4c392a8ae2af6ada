package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.LocalizableException;
import com.dranetor.reports.common.MessageCatalog;

/**
 * Localizable exception for the light model. Each constructor passes its catalog, message,
 * substitution argument and cause to LocalizableException.
 */
class FormatterException extends LocalizableException
{
    /**
     * Constructor with standard arguments.
     */
    public FormatterException(MessageCatalog catalog, String msg)
    {
        super(catalog, msg);
    }

    /**
     * Constructor with standard arguments plus nested exception
     */
    public FormatterException(MessageCatalog catalog, String msg, Throwable cause)
    {
        super(catalog, msg, cause);
    }

    /**
     * Constructor with single parameter substitution.
     */
    public FormatterException(MessageCatalog catalog, String msg, Object arg1)
    {
        super(catalog, msg, arg1);
    }

    /**
     * Constructor with single parameter substitution, and nested exception
     */
    public FormatterException(MessageCatalog catalog, String msg, Object arg1, Throwable cause)
    {
        super(catalog, msg, arg1, cause);
    }

    /**
     * Copy constructor
     */
    public FormatterException(LocalizableException other)
    {
        super(other);
    }        
}
