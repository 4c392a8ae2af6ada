package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Localizable exception for the light model. Each constructor passes its catalog, message,
 * substitution argument and cause to CrystalException.
 */
class FormatterException extends CrystalException
{
    /**
     * Constructor with standard arguments.
     */
    public FormatterException(CrystalResourcesFactory catalog, String msg)
    {
        super(catalog, msg);
    }

    /**
     * Constructor with standard arguments plus nested exception
     */
    public FormatterException(CrystalResourcesFactory catalog, String msg, Throwable cause)
    {
        super(catalog, msg, cause);
    }

    /**
     * Constructor with single parameter substitution.
     */
    public FormatterException(CrystalResourcesFactory catalog, String msg, Object arguments)
    {
        super(catalog, msg, arguments);
    }

    /**
     * Constructor with single parameter substitution, and nested exception
     */
    public FormatterException(CrystalResourcesFactory catalog, String msg, Object arguments, Throwable cause)
    {
        super(catalog, msg, arguments, cause);
    }

    /**
     * Copy constructor
     */
    public FormatterException(CrystalException other)
    {
        super(other);
    }        
}
