/*
 * Logs a throwable as a warning when its chain of ReportCommandException causes holds a
 * MissingParameterValuesException, and as an error otherwise.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.dataengine.MissingParameterValuesException;

import org.apache.log4j.Logger;

class ExceptionLogger {
   private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter");

   public static void log(Throwable e) {
      if (hasDataEngineCause(e)) {
         logger.warn(e);
      } else {
         logger.error(e);
      }

   }

   /**
    * Follows getCause while each link is a ReportCommandException, and stops at null or at any
    * other exception type.
    */
   private static boolean hasDataEngineCause(Throwable e) {
      while(e instanceof ReportCommandException) {
         if (e instanceof MissingParameterValuesException) {
            return true;
         }

         e = e.getCause();
      }

      return false;
   }
}
