package com.dranetor.reports.common.logging;

import java.io.OutputStream;

/**
 * Logging facade whose calls go to a Log4j logger when one is set, and otherwise to an alternate
 * stream.
 */
public interface ILoggerService {

	/**
	 * Sets the Log4j logger to which subsequent logging requests will be
	 * delegated.
	 */
	void setLogger(Object pLogger) throws ClassCastException;

	/**
	 * Sets the Log4j logger to which subsequent logging requests will be
	 * delegated.
	 */
	void setLogger(String pLoggerName);

	/**
	 * Sets the Log4j logger, named after the given class, to which subsequent
	 * logging requests will be delegated.
	 */
	void setLogger(Class pLoggerClass);

	/**
	 * Returns the logger object underlying the logger delegate.
	 * 
	 * @return Object Object representing the logger delegate.
	 */
	Object getLogger();

	/**
	 * Sets an alternate stream to which logged data will be written if there is
	 * no logger delegate.
	 */
	void setAlternateToLogger(OutputStream pAlternateStream);

	/**
	 * @return Stream The alternate stream to which logged data will be written if
	 * there is no logger delegate.
	 */
	OutputStream getAlternateToLogger();

	/**
	 * Provide a message to log as an info level.
	 */
	void logInfo(Object pMessage);

	/**
	 * Provide a message to log as an warn level.
	 */
	void logWarning(Object pMessage);

	/**
	 * Provide a message to log as an error level.
	 */
	void logError(Object pMessage);

	/**
	 * Provide a message to log as an fatal level.
	 */
	void logFatal(Object pMessage);

	/**
	 * Provide a message to log as an debug level.
	 */
	void logDebugMessage(Object pMessage);

	/**
	 * Prints the exception and stack trace to the log
	 * 
	 * @param pMessage
	 *            Some information about the exception
	 * @param pThrowable
	 *            The exception to be logged
	 */
	void logThrowable(Object pMessage, Throwable pThrowable);

	/**
	 * Verify if the specified level of logging is currently enabled for this
	 * logger.
	 */
	boolean isEnabled(LogLevel pLogLevel);

	/**
	 * Log the specified message at the specified program log level.
	 */
	void log(LogLevel pLogLevel, Object pMessage);

	/**
	 * Log an exception (throwable) at the specified program log level with
	 * associated custom message and stack trace.
	 */
	void log(LogLevel pLogLevel, Object pMessage, Throwable pException);

	/**
	 * Returns the logging buffer
	 */
	public ISharedStringBuffer getSharedStringBuffer();

	/**
	 * Log about the current memory info
	 */
	public void logCurrentMemoryInfo();

	/**
	 * Log about the current memory info
	 */
	public void logCurrentMemoryInfo(String pCustomMessage);

	/**
	 * Sets a prefix for all log messages. The prefix is separated from the
	 * message by ": ". Setting this to null disables prefixing.
	 */
	public void setLogPrefix(Object pLogPrefix);

}
