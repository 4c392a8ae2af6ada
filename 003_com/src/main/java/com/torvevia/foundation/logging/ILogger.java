package com.torvevia.foundation.logging;

/**
 * A named logger: messages at debug, info, warn and error level, with an optional throwable, and
 * whether each level is enabled. Loggers are obtained from LoggerManager.
 */
public interface ILogger
{
    void debug(Object message);

    void debug(Object message, Throwable t);

    void info(Object message);

    void info(Object message, Throwable t);

    void warn(Object message);

    void warn(Object message, Throwable t);

    void error(Object message);

    void error(Object message, Throwable t);

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    boolean isErrorEnabled();
}
