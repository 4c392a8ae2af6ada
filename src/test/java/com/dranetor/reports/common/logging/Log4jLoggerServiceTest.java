/*
 * Checks that Log4jLoggerService answers isEnabled from the threshold of the Log4j 1 logger it
 * wraps. At ERROR only ERROR and FATAL are on. After the logger itself is lowered to INFO, INFO
 * and WARNING turn on without being set again on the service.
 */
package com.dranetor.reports.common.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

class Log4jLoggerServiceTest
{
    @Test
    void levelsFollowTheLog4jLoggerThreshold()
    {
        // The logger name is used only by this test, so setting its level leaves other loggers
        // alone.
        Logger logger = Logger.getLogger("Log4jLoggerServiceTest.threshold");
        logger.setLevel(Level.ERROR);
        Log4jLoggerService service = new Log4jLoggerService();
        service.setLogger(logger);

        assertFalse(service.isEnabled(LogLevel.DEBUG));
        assertFalse(service.isEnabled(LogLevel.WARNING));
        assertTrue(service.isEnabled(LogLevel.ERROR));
        assertTrue(service.isEnabled(LogLevel.FATAL));

        logger.setLevel(Level.INFO);
        assertTrue(service.isEnabled(LogLevel.INFO));
        assertTrue(service.isEnabled(LogLevel.WARNING));
    }
}
