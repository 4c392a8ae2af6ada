package com.dranetor.reports.formatter.formatter.objectformatter;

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
}
