/*
 * Report-definition exception built from a resource factory and message key, optionally with an
 * argument and a cause, or from an existing CrystalException. It adds no fields or behaviour, so
 * it differs from its superclass only in type, which lets callers catch it separately.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalException;

public class ReportException extends CrystalException {

    /**
     * Every constructor hands its arguments unchanged to CrystalException, which handles key
     * lookup, arguments and cause chaining.
     */
    public ReportException(CrystalResourcesFactory factory, String key)
    {
        super(factory, key);
    }

    public ReportException(CrystalResourcesFactory factory, String key, Throwable cause)
    {
        super(factory, key, cause);
    }

    public ReportException(CrystalResourcesFactory factory, String key, Object argument)
    {
        super(factory, key, argument);
    }

    public ReportException(CrystalResourcesFactory factory, String key, Object argument, Throwable cause)
    {
        super(factory, key, argument, cause);
    }

    public ReportException(CrystalException exception)
    {
        super(exception);
    }
}
