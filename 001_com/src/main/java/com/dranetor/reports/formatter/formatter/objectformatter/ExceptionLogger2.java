/*
 * Logs a throwable as a warning when its chain of CrystalException causes contains a
 * MissingParameterValuesException, and as an error otherwise.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.MissingParameterValuesException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class ExceptionLogger2
{
    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.formatter.formatter.objectformatter");
    
    public static void log (final Throwable exception)
    {
        if (ExceptionLogger2.hasMissingParameterCause(exception))
        {
            // an expected cause. just warning
            logger.warn(exception);
        }
        else
        {
            // an unexpected exception
            logger.error(exception);
        }
    }

    private static boolean hasMissingParameterCause (Throwable exception)
    {
        // The walk ends at the first cause that is not a CrystalException, or at null. A
        // missing-parameter exception wrapped in any other exception type is therefore logged as
        // an error.
        while (exception instanceof CrystalException)
        {
            CrystalException crystalException = (CrystalException)exception;
            if (crystalException instanceof MissingParameterValuesException) return true;
            exception = crystalException.getCause();
        }
        return false;
    }
}
