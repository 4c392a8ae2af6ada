/*
 * Checks that LoggerServiceProvider writes warnings and memory reports to an alternate output
 * stream, each prefixed with "export: ", the memory line including FreeMem. It also checks that
 * each LogLevel maps to the Log4j 2 level of the same name, with WARNING mapped to WARN, and that
 * isEnabled follows the logger chosen by class.
 */
package com.dranetor.reports.common.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;

class LoggerServiceProviderTest
{
    @Test
    void writesPrefixedMessagesAndMemoryInfoToTheAlternateStream()
    {
        LoggerServiceProvider service = new LoggerServiceProvider();
        // Before any logger or stream is set, INFO reports as disabled.
        assertFalse(service.isEnabled(LogLevel.INFO));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // From here on messages go to this byte stream, which is later turned into text with the
        // platform charset.
        service.setAlternateToLogger(out);
        service.setLogPrefix("export");
        service.logWarning("page 3 skipped");
        service.logCurrentMemoryInfo("after page 3");

        String text = out.toString();
        assertTrue(text.startsWith("export: page 3 skipped"), text);
        assertTrue(text.contains("export: after page 3"), text);
        assertTrue(text.contains("FreeMem = "), text);
    }

    @Test
    void mapsEachLogLevelToItsLog4jLevel()
    {
        LoggerServiceProvider service = new LoggerServiceProvider();
        assertEquals(Level.DEBUG, service.toLog4jLevel(LogLevel.DEBUG));
        assertEquals(Level.INFO, service.toLog4jLevel(LogLevel.INFO));
        assertEquals(Level.WARN, service.toLog4jLevel(LogLevel.WARNING));
        assertEquals(Level.ERROR, service.toLog4jLevel(LogLevel.ERROR));
        assertEquals(Level.FATAL, service.toLog4jLevel(LogLevel.FATAL));

        service.setLogger(LoggerServiceProviderTest.class);
        assertTrue(service.isEnabled(LogLevel.FATAL));
        // Whether ERROR is on depends on the Log4j 2 configuration for this class's logger, so it
        // is compared with that logger rather than with a constant.
        assertEquals(service.isEnabled(LogLevel.ERROR), ((org.apache.logging.log4j.Logger) service.getLogger()).isErrorEnabled());
    }
}
