package com.dranetor.sdk.occa.report.lib.trace;

/**
 * Logger of the SDK's trace layer, handed out by {@link TraceManager}. Adds to the common
 * logger the assertion checks and the fatal level that the SDK's loggers offer.
 */
public interface ILogger extends com.torvevia.foundation.logging.ILogger
{
    /** Logs message at error level when condition is false. */
    void assertLog(boolean condition, String message);

    /** Logs at error level when var is null, naming it by varName. */
    void assertNotNull(Object var, String varName);

    /** Logs at error level when expected and actual are not equal. */
    void assertEquals(Object expected, Object actual);

    /** Logs at error level when expected and actual are not equal, ignoring case. */
    void assertEqualsIgnoreCase(String expected, String actual);

    void fatal(Object message);

    void fatal(Object message, Throwable t);

    boolean isFatalEnabled();
}
