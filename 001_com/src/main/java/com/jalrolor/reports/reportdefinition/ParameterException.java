/*
 * Exception for parameter errors in a report definition. Every constructor passes its arguments
 * unchanged to the matching ReportDefinitionException constructor: a resource factory with a
 * string, optionally an extra object and a cause, or an existing CrystalException to wrap.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

public class ParameterException extends ReportDefinitionException
{

    public ParameterException(CrystalResourcesFactory factory, String s)
    {
        super(factory, s);
    }

    public ParameterException(CrystalResourcesFactory factory, String s, Throwable throwable)
    {
        super(factory, s, throwable);
    }

    public ParameterException(CrystalResourcesFactory factory, String s, Object obj)
    {
        super(factory, s, obj);
    }

    public ParameterException(CrystalResourcesFactory factory, String s, Object obj, Throwable throwable)
    {
        super(factory, s, obj, throwable);
    }

    public ParameterException(CrystalException exception)
    {
        super(exception);
    }
}
