/*
 * Represents a logging level as one of five shared instances built from integer codes; fromValue
 * maps a code back to its instance and toString gives each a display name.
 */
package com.dranetor.reports.common.logging;

/**
 * A type-safe enumeration class and instance of a "logging level".
 */
public final class LogLevel
{
    /**
     * Codes 1 to 5, used both as constructor arguments and as the switch cases below.
     */
    public static final int DEBUG = 1;
    public static final int INFO  = 2;
    public static final int WARN  = 3;
    public static final int ERROR = 4;
    public static final int FATAL = 5;
    
    public static final String UNKNOWN_NAME = "unknown";
    public static final String DEBUG_NAME  = "Debug";
    public static final String INFO_NAME  = "Info";
    public static final String WARN_NAME  = "Warning";
    public static final String ERROR_NAME = "Error";
    public static final String FATAL_NAME = "Fatal";

    /**
     * These are the only instances ever created, since the constructor is private and called only
     * here; fromValue returns these, so levels can be compared by reference.
     */
    public static final LogLevel DEBUG_LEVEL = new LogLevel(DEBUG);
    public static final LogLevel INFO_LEVEL  = new LogLevel(INFO);
    public static final LogLevel WARN_LEVEL  = new LogLevel(WARN);
    public static final LogLevel ERROR_LEVEL = new LogLevel(ERROR);
    public static final LogLevel FATAL_LEVEL = new LogLevel(FATAL);

    private final int value;

    // prevent explicit instantiations, use fromValue() instead    
    private LogLevel(int value) { this.value = value; }
        
    public int getValue() { return value; }

    /**
     * Any code outside 1..5, such as 0 or 6, throws IndexOutOfBoundsException rather than
     * returning null.
     */
    public static final LogLevel fromValue(int value)
    {
        switch (value) {
            case DEBUG: return DEBUG_LEVEL;
            case INFO:  return INFO_LEVEL;
            case WARN:  return WARN_LEVEL;
            case ERROR: return ERROR_LEVEL;
            case FATAL: return FATAL_LEVEL;
            default: throw new IndexOutOfBoundsException("invalid enum index");
        }
    }
    
    public final String toString()
    {
        // For example, WARN_LEVEL prints as 'Warning', not 'WARN'.
        switch (value) { // friendly level names - cached Strings
            case DEBUG: return DEBUG_NAME;
            case INFO:  return INFO_NAME;
            case WARN:  return WARN_NAME;
            case ERROR: return ERROR_NAME;
            case FATAL: return FATAL_NAME;
          default: return UNKNOWN_NAME;
        }
    }
}
