/*
 * Routes log messages either to a Log4j logger or, when no logger is set, to an alternate print
 * stream, optionally putting a prefix in front of each message. The setLogger overloads choose the
 * Logger. While it is null, every log method falls back to alternateStream, and when both are null
 * the message is dropped without notice. Each logging call passes its message through applyPrefix,
 * which reuses one builder held in a field. isEnabled and toLog4jLevel map the program's LogLevel
 * codes onto Log4j levels.
 */
package com.dranetor.reports.common.logging;

import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoggerServiceProvider implements ILoggerService {

    /**
     * Held as a PrintStream so println and printStackTrace can be called directly;
     * setAlternateToLogger wraps other stream types.
     */
    private PrintStream alternateStream = null;
    private Logger logger = null;
    /**
     * Null means messages are passed through without a prefix.
     */
    private Object logPrefix = null;
    private final static String PREFIX_SEPARATOR = ": ";
    /**
     * Reused by every prefixed call; the object handed to the logger is this builder itself, so
     * its text is replaced on the next prefixed call.
     */
    private final StringBuilder prefixBuffer = new StringBuilder();

    // This will not check for existence of a logger with this class name
    @Override
    public void setLogger(Class pLoggerClass) {
        // Delegates by fully qualified class name, so a class com.x.Foo selects the logger named
        // "com.x.Foo".
        setLogger(pLoggerClass.getName());
    }

    @Override
    public void setLogger(String pLoggerName) {
        // Replaces any logger set earlier.
        logger = LogManager.getLogger(pLoggerName);
    }

    @Override
    public void setLogger(Object pLogger) throws ClassCastException {
        // Null also fails this test, since instanceof is false for null, so setLogger(null) throws
        // ClassCastException rather than clearing the logger.
        if (!(pLogger instanceof Logger)) {
            throw new ClassCastException(
                    "An object of type other than org.apache.log4j.Logger was passed to setLogger()");
        }
        logger = (Logger) pLogger;
    }

    @Override
    public Object getLogger() {
        return logger;
    }

    @Override
    public void setAlternateToLogger(OutputStream pAlternateStream) {
        // Null clears the fallback; a PrintStream is kept as given, and any other stream is
        // wrapped in a new PrintStream.
        if (null != pAlternateStream) {
            if (pAlternateStream instanceof PrintStream) {
                alternateStream = (PrintStream) pAlternateStream;
            } else {
                alternateStream = new PrintStream(pAlternateStream);
            }
        } else {
            alternateStream = null;
        }
    }

    @Override
    public OutputStream getAlternateToLogger() {
        return alternateStream;
    }

    @Override
    public void logInfo(Object pMessage) {
        // The logger takes precedence; the fallback stream gets only the text, with no level
        // marker, so every level prints the same way there.
        if (null != logger) {
            logger.log(Level.INFO, applyPrefix(pMessage));
        } else if (null != alternateStream) {
            alternateStream.println(applyPrefix(pMessage));
        }
    }

    @Override
    public void logWarning(Object pMessage) {
        if (null != logger) {
            logger.log(Level.WARN, applyPrefix(pMessage));
        } else if (null != alternateStream) {
            alternateStream.println(applyPrefix(pMessage));
        }
    }

    @Override
    public void logError(Object pMessage) {
        if (null != logger) {
            logger.log(Level.ERROR, applyPrefix(pMessage));
        } else if (null != alternateStream) {
            alternateStream.println(applyPrefix(pMessage));
        }
    }

    @Override
    public void logFatal(Object pMessage) {
        if (null != logger) {
            logger.log(Level.FATAL, applyPrefix(pMessage));
        } else if (null != alternateStream) {
            alternateStream.println(applyPrefix(pMessage));
        }
    }

    @Override
    public void logDebugMessage(Object pMessage) {
        if (null != logger) {
            logger.log(Level.DEBUG, applyPrefix(pMessage));
        } else if (null != alternateStream) {
            alternateStream.println(applyPrefix(pMessage));
        }
    }

    @Override
    public void logThrowable(Object pMessage, Throwable pThrowable) {
        if (null != logger) {
            logger.log(Level.ERROR, applyPrefix(pMessage), pThrowable);
        } else if (null != alternateStream) {
            // In the fallback, the message line is printed first and the stack trace follows it on
            // the same stream.
            alternateStream.println(applyPrefix(pMessage));
            pThrowable.printStackTrace(alternateStream);
        }
    }

    @Override
    public boolean isEnabled(LogLevel pLogLevel) {
        boolean returnValue = false;
        // Without a logger, every level counts as enabled whenever a fallback stream exists.
        if (null == logger) {
            returnValue = (null != alternateStream);
        } else {
            switch (pLogLevel.getValue()) {
                case LogLevel.DEBUG_VALUE:
                    returnValue = logger.isDebugEnabled();
                    break;
                case LogLevel.INFO_VALUE:
                    returnValue = logger.isInfoEnabled();
                    break;
                case LogLevel.WARNING_VALUE:
                    returnValue = logger.isEnabled(Level.WARN);
                    break;
                case LogLevel.ERROR_VALUE:
                    returnValue = logger.isEnabled(Level.ERROR);
                    break;
                case LogLevel.FATAL_VALUE:
                    returnValue = logger.isEnabled(Level.FATAL);
                    break;
                // Unrecognised codes report disabled here.
                default:
                    returnValue = false;
            }
        }
        return returnValue;
    }

    @Override
    public void log(LogLevel pLogLevel, Object pMessage) {
        if (null != logger) {
            logger.log(toLog4jLevel(pLogLevel), applyPrefix(pMessage));
        } else if (null != alternateStream) {
            alternateStream.println(applyPrefix(pMessage));
        }
    }

    @Override
    public void log(LogLevel pLogLevel, Object pMessage, Throwable pException) {
        if (null != logger) {
            logger.log(toLog4jLevel(pLogLevel), applyPrefix(pMessage), pException);
        } else if (null != alternateStream) {
            alternateStream.println(applyPrefix(pMessage));
            pException.printStackTrace(alternateStream);
        }

    }

    protected Level toLog4jLevel(LogLevel pLogLevel) {

        switch (pLogLevel.getValue()) {
            case LogLevel.DEBUG_VALUE:
                return Level.DEBUG;

            case LogLevel.INFO_VALUE:
                return Level.INFO;

            case LogLevel.WARNING_VALUE:
                return Level.WARN;

            case LogLevel.ERROR_VALUE:
                return Level.ERROR;

            case LogLevel.FATAL_VALUE:
                return Level.FATAL;

            // Unlike isEnabled, unknown codes map to DEBUG here, so log() still emits them at
            // debug level.
            default:
                return Level.DEBUG;
        }
    }

    private final SharedStringBuffer sharedBuffer = new SharedStringBuffer(1024);

    @Override
    public ScratchBufferProvider getSharedStringBuffer() {
        return sharedBuffer;
    }

    @Override
    public void logCurrentMemoryInfo() {
        logCurrentMemoryInfo(null);
    }

    @Override
    public void logCurrentMemoryInfo(String pCustomMessage) {
        // Values are in bytes and are also shown divided by 1024 as a float, e.g. 2048 bytes
        // prints as "2048(2.0K)".
        if (isEnabled(LogLevel.INFO)) {
            if (null != pCustomMessage && pCustomMessage.length() > 0) {
                logInfo(pCustomMessage);
            } else {
                logInfo("Memory Info ==============");
            }
            Runtime runtime = Runtime.getRuntime();
            long freeMem = runtime.freeMemory();
            long maxMem = runtime.maxMemory();
            long totalMem = runtime.totalMemory();
            StringBuffer sb = sharedBuffer.getClearedBuffer();
            sb.append("  FreeMem = ").append(freeMem).append("(").append(freeMem / 1024f).append("K)");
            sb.append("  MaxMem = ").append(maxMem).append("(").append(maxMem / 1024f).append("K)");
            sb.append("  TotalMem = ").append(totalMem).append("(").append(totalMem / 1024f).append("K)");
            logInfo(sb);
        }
    }

    @Override
    public void setLogPrefix(Object pLogPrefix) {
        this.logPrefix = pLogPrefix;
    }

    private Object applyPrefix(Object pMessage) {
        Object msg = pMessage;
        // With prefix "Job7" and message "done" the result is "Job7: done"; a null message is
        // appended as the text "null".
        if (null != logPrefix) {
            prefixBuffer.delete(0, prefixBuffer.length());

            prefixBuffer.append(logPrefix);
            prefixBuffer.append(PREFIX_SEPARATOR);
            prefixBuffer.append(pMessage);
            msg = prefixBuffer;
        }
        return msg;
    }
}
