package com.jalrolor.reports.common.logging;

import java.io.OutputStream;

/**
 * This interface defined all of the logging functionality we require.
 * We are free to write alternate loggers by implementing this interface.
 */
public interface ILoggerService
{
    /**
     * Sets the logger object itself. The object must be a logger
     * of the underlying logging library.
     */
    public void setLogger(final Object newLogger) throws ClassCastException;
    /**
     * The logger can be specified by a Class or by a String representing
     * the name of the class.  The class defines a namespace.
     */
    public void setLogger(final String newLogger);
    /**
     * Set the logger by the name of the given class.
     * See {@link #setLogger(String)}
     */
    public void setLogger(final Class newLogger);
    /**
     * @return the registered logger.
     */
    public Object getLogger();

    /**
     * Sets an object written in front of each logged message.
     */
    public void setLogPrefix(Object theClass);

    /**
     * Sets a stream that receives the messages when no logger is set.
     */
    public void setAlternateToLogger(final OutputStream os);

    /**
     * Returns the stream given to setAlternateToLogger. An implementation may wrap that stream, so
     * the returned object need not be the one passed in; null means nothing is written when no
     * logger is set.
     */
    public OutputStream getAlternateToLogger();
    /**
     * The following methods log a message at the level their name tells.
     */
    public void logInfo(Object myLogMessage);
    public void logWarning(Object myLogMessage);
    public void logError(Object myLogMessage);
    public void logFatal(Object myLogMessage);
    /**
     * Logs at debug level like the methods above. Where building the message is costly, check
     * isEnabled(LogLevel.DEBUG) first, as shown for getSharedStringBuffer.
     */
    public void logDebugMessage(Object myLogMessage);
    /**
     * <B>
     * Note 1: Do not wrap your exceptions inside another exception.
     * Only the root exception contains the proper stack trace.
     * Lower level stack traces do not contain the information
     * we need.</B>
     * <BR></BR>
     * <B>Note:2: This method should be used sparingly. Exceptions
     * (throwables) are for conditions which are not normal/routine
     * program conditions.</B>
     */
    public void logThrowable(Object myLogMessage,
        Throwable t);
    

    /**
     * <code>isEnabled</code> returns <code>true</code> if
     * the specified logging level is enabled.
     * @param loggingLevel if this logging level is enabled, then
     * this method returns <code>true</code>, otherwise it returns
     * <code>false
     * </code>
     * @return <code>true</code> if this category is enabled for the
     * specified level. 
     */
    public boolean isEnabled(final LogLevel loggingLevel);
    
    /**
     * Write the specified message to the log based on the specified
     * loggingLevel.
     * @param loggingLevel
     * @param msg
     */
    public void log(final LogLevel loggingLevel,
        final Object msg);

    /**
     * Write the specified message to the log based on the specified
     * loggingLevel. Include any additional information associated
     * with the specified exception.
     * @param loggingLevel
     *      The logging level to use when writing a message to the log.
     * @param msg
     *      The message to write to the log.
     * @param exception
     *      The exception to write with the message.
     */
    public void log(final LogLevel loggingLevel,
        final Object msg,
        final Throwable exception
        );

    /** 
     * Return a shared buffer which can be used by the client.
     * Use care. In a typical logging scheme, the code will look like this:
     * 
     * if(this.loggingService.isEnabled(LogLevel.DEBUG))
     * {
     *    StringBuilder xyz = this.loggingService.getSharedStringBuffer().
     *        clearBuffer();
     *    xyz.append("this is my data1: ").append(dt1).append(", data2: ").append(dt2);
     *    this.loggingService.log(LogLevel.DEBUG, xyz);
     * }     
     */
    public ISharedStringBuffer getSharedStringBuffer();

    /**
     * Logs the current memory usage at info level.
     */
    public void logCurrentMemoryInfo();

    /**
     * Logs the given description followed by the current memory usage
     * at info level.
     */
    public void logCurrentMemoryInfo(final String msg);
}
