/*
 * Defines a logging facade. A caller picks the underlying logger by object, class name or class,
 * and may give an output stream to use when no logger is set. It then logs messages at fixed
 * levels, optionally with a throwable, checks whether a level is enabled, and can log JVM memory
 * figures.
 */
package com.dranetor.reports.common.logging;

import java.io.OutputStream;

public interface ILoggerService
{
    void setLogger(Object logger) throws ClassCastException;
    void setLogger(String className);
    void setLogger(Class theClass);
    Object getLogger();

    void setAlternateToLogger(OutputStream out);
    OutputStream getAlternateToLogger();
    
    void logInfo(Object oMessage);
    void logWarning(Object oMessage);
    void logError(Object oMessage);
    void logFatal(Object oMessage);
    void logDebugMessage(Object oMessage);
    void logThrowable(Object oMessage, Throwable throwable);

    boolean isEnabled(LogLevel level);
    void log(LogLevel level, Object oMessage);
    void log(LogLevel level, Object oMessage, Throwable throwable);

    ScratchBufferProvider getSharedStringBuffer();
    void logCurrentMemoryInfo();
    void logCurrentMemoryInfo(String sTitle); 
    
    /**
     * When set, any log messages will be prefixed with this object's <tt>toString()</tt>.
     */
    void setLogPrefix(Object oLogPrefix);
}
