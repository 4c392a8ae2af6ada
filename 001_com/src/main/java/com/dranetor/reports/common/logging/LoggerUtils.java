/*
 * Logs a throwable's message and then its full stack trace as two separate error entries on the
 * given Log4j logger.
 */
package com.dranetor.reports.common.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.logging.log4j.Logger;

public class LoggerUtils {
    
    private LoggerUtils() {}
    
    public static void logException(Logger logger, Throwable ex) {
        logger.error(ex.getMessage());
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        logger.error(sw.getBuffer());
    }

}
