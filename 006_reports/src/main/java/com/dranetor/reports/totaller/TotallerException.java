/*
 * Signals failures in totals processing as a ReportCommandException. Each constructor passes its
 * arguments unchanged to the matching superclass constructor. The arguments are either a resource
 * factory with a message, optionally with a target object and an underlying cause, or an existing
 * ReportCommandException to wrap.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportCommandException;

public class TotallerException
        extends ReportCommandException
{
    public TotallerException(CrystalResourcesFactory resourceFactory, String message)
    {
        super(resourceFactory, message);
    }

    public TotallerException(CrystalResourcesFactory resourceFactory, String message, Throwable initialException)
    {
        super(resourceFactory, message, initialException);
    }

    public TotallerException(CrystalResourcesFactory resourceFactory, String message, Object targetObject)
    {
        super(resourceFactory, message, targetObject);
    }

    public TotallerException(CrystalResourcesFactory resourceFactory, String message, Object targetObject, Throwable initialException)
    {
        super(resourceFactory, message, targetObject, initialException);
    }

    public TotallerException(ReportCommandException rbc)
    {
        super(rbc);
    }
}
