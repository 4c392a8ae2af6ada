package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportCommandException;

public class ReportException extends ReportCommandException {

    /**
     * Every constructor hands its arguments unchanged to ReportCommandException, which handles key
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

    public ReportException(ReportCommandException exception)
    {
        super(exception);
    }
}
