package com.dranetor.reports.common.logging;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A custom class for specifying the various program log levels.
 */
public final class LogLevel {

  /** The code value of the debug level. */
  public static final int DEBUG_CODE = 1;
  /** The code value of the info level. */
  public static final int INFO_CODE = 2;
  /** The code value of the warn level. */
  public static final int WARN_CODE = 3;
  /** The code value of the error level. */
  public static final int ERROR_CODE = 4;
  /** The code value of the fatal level. */
  public static final int FATAL_CODE = 5;

  /** The string that will be used to display unknown log levels. */
  public static final String UNKNOWN_NAME = "unknown";
  /** The string that will be used to display the debug level. */
  public static final String DEBUG_NAME = "Debug";
  /** The string that will be used to display the info level. */
  public static final String INFO_NAME = "Info";
  /** The string that will be used to display the warn level. */
  public static final String WARN_NAME = "Warning";
  /** The string that will be used to display the error level. */
  public static final String ERROR_NAME = "Error";
  /** The string that will be used to display the fatal level. */
  public static final String FATAL_NAME = "Fatal";

  /** The debug level. */
  public static final LogLevel DEBUG = new LogLevel(DEBUG_CODE);
  /** The info level. */
  public static final LogLevel INFO = new LogLevel(INFO_CODE);
  /** The warn level. */
  public static final LogLevel WARN = new LogLevel(WARN_CODE);
  /** The error level. */
  public static final LogLevel ERROR = new LogLevel(ERROR_CODE);
  /** The fatal level. */
  public static final LogLevel FATAL = new LogLevel(FATAL_CODE);
  
  /** The value of this log level. */
  private final int level;
  
  /**
   * Creates a log level.
   */
  private LogLevel(int value) {
    level = value;
  }
  
  /**
   * Returns the integer value of this log level.
   */
  public int getValue() {
    return level;
  }
  
  /**
   * Creates a LogLevel object from a integer log level value.
   */
  public final static LogLevel fromValue(int pValue) {
    LogLevel logLevel;
    switch (pValue) {
      case DEBUG_CODE:
        logLevel = LogLevel.DEBUG;
        break;
      case INFO_CODE:
        logLevel = LogLevel.INFO;
        break;
      case WARN_CODE:
        logLevel = LogLevel.WARN;
        break;
      case ERROR_CODE:
        logLevel = LogLevel.ERROR;
        break;
      case FATAL_CODE:
        logLevel = LogLevel.FATAL;
        break;
      default:
        // Unknown codes trip an assertion, but a new, non-shared level is still returned, so
        // levels must be compared by value rather than by identity.
        CrystalAssert.ASSERT(false);
        logLevel = new LogLevel(pValue);
    }
    return logLevel;
  }
  
  /**
   * Returns a printable display name for this level.
   */
  @Override
  public final String toString() {
    String displayName;
    switch (level) {
      case DEBUG_CODE:
        displayName = DEBUG_NAME;
        break;
      case INFO_CODE:
        displayName = INFO_NAME;
        break;
      case WARN_CODE:
        displayName = WARN_NAME;
        break;
      case ERROR_CODE:
        displayName = ERROR_NAME;
        break;
      case FATAL_CODE:
        displayName = FATAL_NAME;
        break;
      default:
        // Any code outside 1 to 5 is shown as "unknown".
        displayName = UNKNOWN_NAME;
    }

    return displayName;
  }
}
