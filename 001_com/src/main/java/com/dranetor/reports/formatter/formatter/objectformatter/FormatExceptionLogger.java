package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.MissingParameterValuesException;

import org.apache.log4j.Logger;

class FormatExceptionLogger
{

  /**
   * Logs an exception as a warning if it is caused by a <code>MissingParameterValuesException</code>, otherwise as an
   * error.
   * 
   * @param e the exception.
   */
  public static void logException(Throwable e)
  {
    // A missing parameter value is logged only as a warning; every other failure is logged as an
    // error.
    if (hasMissingParameterCause(e))
    {
      logger.warn(e);
    }
    else
    {
      logger.error(e);
    }
  }

  /**
   * Determines whether <code>e</code>'s error is caused by missing parameter values.
   * 
   * @param e the exception.
   * @return true if <code>e</code>'s error is caused by missing parameter values.
   *         otherwise, false.
   */
  private static boolean hasMissingParameterCause(Throwable e)
  {
    // The cause chain is followed only while each link is a CrystalException; a missing parameter
    // cause behind any other exception type is not found, and a null cause ends the loop.
    while (e instanceof CrystalException)
    {
      if (e instanceof MissingParameterValuesException)
      {
        return true;
      }
      e = e.getCause();
    }
    return false;
  }

  private static final Logger logger = Logger
      .getLogger("com.dranetor.reports.formatter.formatter.objectformatter");
}
