/*
 * Static helpers that send a throwable, optionally with a message, to a log4j logger named after
 * this package, at error or warn level.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExceptionLogger {
	private static final Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition");

	  public static void logError(Throwable th) {
	    logger.error(th);
	  }

	  public static void logWarning(Throwable th) {
	    logger.warn(th);
	  }

	  public static void logWarning(Object message, Throwable th) {
	    logger.warn(message, th);
	  }

}
