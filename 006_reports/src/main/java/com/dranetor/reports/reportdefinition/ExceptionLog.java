/*
 * Static helpers that send throwables to a single log4j logger for this package, at error or warn
 * level, with an optional message for warnings.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.log4j.Logger;

public class ExceptionLog
{
    private static final Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition");

    public static void logError(Throwable te)
    {
        log.error(te);
    }

    public static void logWarning(Throwable te)
    {
        log.warn(te);
    }

    public static void logWarningWithMessage(Object message, Throwable te)
    {
        log.warn(message, te);
    }
}
