package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.dataengine.MissingParameterValuesException;

import org.apache.log4j.Logger;

class ExceptionLogger 
	{
    private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter");

    /**
     * Logs at error level under the package logger; callers still decide whether to rethrow.
     */
    public static void logError(Throwable t) 
	{
        LOGGER.error(t);
    }

    /**
     * Logs under the package logger: a missing-parameter failure reached through a run of
     * ReportCommandException causes is a warning, anything else an error.
     */
    public static void log(Throwable e)
	{
        if (hasDataEngineCause(e))
        {
            LOGGER.warn(e);
        }
        else
        {
            LOGGER.error(e);
        }
    }

    /**
     * Walks causes only while each one is a ReportCommandException. A missing-parameter exception
     * anywhere in that run is logged as a warning instead of an error.
     */
    private static boolean hasDataEngineCause(Throwable e)
	{
        while (e instanceof ReportCommandException)
        {
            if (e instanceof MissingParameterValuesException)
            {
                return true;
            }
            e = e.getCause();
        }
        return false;
    }
}
