/*
 * Static helpers that send a throwable, with an optional message, to one package-named Log4j
 * logger at error or warn level.
 */
package com.jalrolor.reports.reportdefinition;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExceptionLogger
{
	private static final Logger LOGGER = LogManager.getLogger("com.jalrolor.reports.reportdefinition");

	public static void logError(Throwable e)
	{
		LOGGER.error(e);
	}
	public static void logWarning(Throwable e)
	{
		LOGGER.warn(e);
	}
	public static void logWarning(Object m, Throwable e)
	{
		LOGGER.warn(m,e);
	}
}
