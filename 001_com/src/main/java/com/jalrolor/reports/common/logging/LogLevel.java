/*
 * Models log severities as five shared instances holding the ints 1 (debug) through 5 (fatal), so
 * callers compare them by identity or switch on getValue(). forValue turns a stored int back into
 * the matching shared instance, and toString gives its display name; LoggerServiceProvider
 * switches on the same ints to choose log4j levels.
 */
package com.jalrolor.reports.common.logging;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Insulates the Crystal code from a particular logging implementation. for use
 * with the LoggerService. Enforces enumeration like behaviour.
 */
public final class LogLevel
{

    /////////////////////
    ////FIELDS
    /////////////////////
    public static final int DEBUG_VALUE = 1;
    public static final int INFO_VALUE = 2;
    public static final int WARN_VALUE = 3;
    public static final int ERROR_VALUE = 4;
    public static final int FATAL_VALUE = 5;

    public static final String UNKNOWN_NAME = "unknown";
    public static final String DEBUG_NAME = "Debug";
    public static final String INFO_NAME = "Info";
    public static final String WARN_NAME = "Warning";
    public static final String ERROR_NAME = "Error";
    public static final String FATAL_NAME = "Fatal";

    /**
     * Each constant is built from its *_VALUE field, so its getValue() matches the case labels in
     * toString and in LoggerServiceProvider's switches.
     */
    public static final LogLevel DEBUG = new LogLevel(DEBUG_VALUE);
    public static final LogLevel INFO = new LogLevel(INFO_VALUE);
    public static final LogLevel WARN = new LogLevel(WARN_VALUE);
    public static final LogLevel ERROR = new LogLevel(ERROR_VALUE);
    public static final LogLevel FATAL = new LogLevel(FATAL_VALUE);

    private final int value;
    
    
    //////////////////////////
    //// METHODS
    //////////////////////////
    /////////////////////
    //// CONSTRUCTORS
    /////////////////////
    private LogLevel(final int logLevel)
    {
        this.value = logLevel;
    }
    ////////////////////////
    //// PUBLIC methods
    ////////////////////////
    public int getValue()
    {
        return this.value;
    }

    public final static LogLevel forValue(final int value)
    {
        // Values 1 to 5 return the shared constants, so forValue(3) == WARN holds.
        switch(value)
        {
            case 1:
                return DEBUG;
            case 2:
                return INFO;
            case 3:
                return WARN;
            case 4:
                return ERROR;
            case 5:
                return FATAL;
        }
        
        // Any other value, such as 0 or 6, first reaches this assertion; if execution continues, a
        // new instance is returned that matches no constant by identity. Its toString gives
        // "unknown", LoggerServiceProvider.isEnabled reports false for it, and toLog4jLevel maps
        // it to DEBUG.
        CrystalAssert.assertTrue(false);
        return new LogLevel(value);
    }
    
    ////////////////////////////
    ////// Override methods
    ////////////////////////////
    @Override
    public final String toString()
    {
        switch(this.value)
        {
            case DEBUG_VALUE:
                return DEBUG_NAME;
            case INFO_VALUE:
                return INFO_NAME;
            case WARN_VALUE:
                return WARN_NAME;
            case ERROR_VALUE:
                return ERROR_NAME;
            case FATAL_VALUE:
                return FATAL_NAME;
        }
        return UNKNOWN_NAME;
    }
}
