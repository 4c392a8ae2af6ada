/*
 * Type-safe log level: five shared instances stand for the values 1 to 5, fromValue maps an int
 * back to its instance, and toString maps the value to a display name. The constructor is private,
 * so new instances appear only through the constants or the default branch of fromValue.
 */
package com.dranetor.reports.common.logging;

import com.dranetor.reports.common.assertions.Assert;

/**
 * LogLevel provides a type-safe way of expression log levels
 */
public final class LogLevel {

	public static final int DEBUG_VALUE   = 1;
	public static final int INFO_VALUE    = 2;
	public static final int WARNING_VALUE = 3;
	public static final int ERROR_VALUE   = 4;
	public static final int FATAL_VALUE   = 5;

	public static final String UNKNOWN_NAME = "unknown";
	public static final String DEBUG_NAME   = "Debug";
	public static final String INFO_NAME    = "Info";
	public static final String WARNING_NAME = "Warning";
	public static final String ERROR_NAME   = "Error";
	public static final String FATAL_NAME   = "Fatal";

	public static final LogLevel DEBUG   = new LogLevel(DEBUG_VALUE);
	public static final LogLevel INFO    = new LogLevel(INFO_VALUE);
	public static final LogLevel WARNING = new LogLevel(WARNING_VALUE);
	public static final LogLevel ERROR   = new LogLevel(ERROR_VALUE);
	public static final LogLevel FATAL   = new LogLevel(FATAL_VALUE);

	private final int value;

	private LogLevel(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Known values return the shared constant, so identity comparison with DEBUG and the others
	 * holds for them.
	 */
	public static final LogLevel fromValue(int value)
	{
		switch (value)
		{
			case DEBUG_VALUE:   return DEBUG;
			case INFO_VALUE:    return INFO;
			case WARNING_VALUE: return WARNING;
			case ERROR_VALUE:   return ERROR;
			case FATAL_VALUE:   return FATAL;

			default:
				// An unknown value first fails an assertion and then still yields a new level; for
				// example, fromValue(9) returns an instance whose getValue is 9, whose toString is
				// "unknown" and which is not == to any constant.
				Assert.assertTrue(false);  // Invalid value
				return new LogLevel(value);
		}
	}

	public final String toString()
	{
		// Any value outside 1 to 5 falls to the default and gives UNKNOWN_NAME.
		switch (value)
		{
			case DEBUG_VALUE:   return DEBUG_NAME;
			case INFO_VALUE:    return INFO_NAME;
			case WARNING_VALUE: return WARNING_NAME;
			case ERROR_VALUE:   return ERROR_NAME;
			case FATAL_VALUE:   return FATAL_NAME;

			default:
				return UNKNOWN_NAME;
		}
	}

}
