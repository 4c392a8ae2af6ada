package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Formula exception whose message is fetched from resources by a message key.
 */
public class FormulaMessageException extends com.dranetor.reports.common.CrystalException
{
    /**
     * Creates the exception from a message key.
     */
    public FormulaMessageException(CrystalResourcesFactory resources, String key)
    {
        super(resources, key);
    }

    /**
     * Creates the exception from a message key and an additional message part.
     */
    public FormulaMessageException(CrystalResourcesFactory resources,
                                   String key,
                                   Object a)
    {
        super(resources, key, a);
    }

    /**
     * Wraps the cause exception.
     */
    public FormulaMessageException(CrystalResourcesFactory resources,
                                   String key,
                                   Throwable cause)
    {
        super(resources, key, cause);
    }

    /**
     * Creates the exception from a message key, an additional message part and a cause.
     */
    public FormulaMessageException(CrystalResourcesFactory resources,
                                   String key,
                                   Object a,
                                   Throwable cause)
    {
        super(resources, key, a, cause);
    }

    /**
     * Creates the exception from another CrystalException.
     */
    public FormulaMessageException(CrystalException cause)
    {
        // Takes on the message and details of the given exception.
        super(cause);
    }
}
