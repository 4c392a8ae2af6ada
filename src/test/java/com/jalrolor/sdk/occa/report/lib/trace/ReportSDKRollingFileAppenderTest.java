/*
 * Checks that the live log keeps every written line when a rollover fails. A folder with an entry
 * inside sits on the backup name. A 10-byte limit is below the size of one formatted line, so the
 * limit is exceeded as soon as the first event is written. The test then reads the live file back.
 */
package com.jalrolor.sdk.occa.report.lib.trace;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportSDKRollingFileAppenderTest
{
    @Test
    void failedRenameKeepsTheLoggedLines(@TempDir Path dir) throws Exception
    {
        // A non-empty folder on the backup name makes the rename of the live file fail.
        File backup = dir.resolve("app.1.log").toFile();
        backup.mkdir();
        new File(backup, "keep").createNewFile();

        ReportSDKRollingFileAppender appender = new ReportSDKRollingFileAppender();
        appender.setLayout(new SimpleLayout());
        appender.setFile(dir.resolve("app.log").toString());
        // With one backup index, only the first backup name is in play.
        appender.setMaxBackupIndex(1);
        // Ten bytes is smaller than "INFO - first line" alone, so the second event is written
        // after the limit was passed.
        appender.setMaximumFileSize(10);
        appender.activateOptions();
        Logger logger = Logger.getLogger("ReportSDKRollingFileAppenderTest");
        appender.doAppend(new LoggingEvent("x", logger, Level.INFO, "first line", null));
        appender.doAppend(new LoggingEvent("x", logger, Level.INFO, "second line", null));
        // Closing before reading makes any buffered output reach the file.
        appender.close();

        String text = Files.readString(dir.resolve("app.log"));
        // The file text is the failure message, so a failure shows what was kept.
        assertTrue(text.contains("first line") && text.contains("second line"), text);
    }
}
