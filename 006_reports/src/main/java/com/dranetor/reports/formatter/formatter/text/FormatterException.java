package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportCommandException;

/**
 * Formatting error raised through ReportCommandException; every constructor passes its arguments
 * straight to the superclass.
 */
class FormatterException extends ReportCommandException
{

    public FormatterException(CrystalResourcesFactory crystalresourcesfactory, String s)
    {
        super(crystalresourcesfactory, s);
    }

    public FormatterException(CrystalResourcesFactory crystalresourcesfactory, String s, Throwable throwable)
    {
        super(crystalresourcesfactory, s, throwable);
    }

    public FormatterException(CrystalResourcesFactory crystalresourcesfactory, String s, Object obj)
    {
        super(crystalresourcesfactory, s, obj);
    }

    public FormatterException(CrystalResourcesFactory crystalresourcesfactory, String s, Object obj, Throwable throwable)
    {
        super(crystalresourcesfactory, s, obj, throwable);
    }

    public FormatterException(ReportCommandException reportcommandexception)
    {
        // Wraps an existing ReportCommandException as a FormatterException.
        super(reportcommandexception);
    }
}
