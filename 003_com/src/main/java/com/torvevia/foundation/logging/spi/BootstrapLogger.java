package com.torvevia.foundation.logging.spi;

/**
 * A very small logging mechanism for bootstrapping other logging mechanisms --
 * that may fail for some reason. This logger just uses
 * {@link System#out System.out} and {@link System#err System.err}, and thus is
 * safe to use as a backup for failed logging attempts.
 */
public class BootstrapLogger
{

    // Constants

    public static final String ENABLE_KEY = "bobj.logging.debug";

    private static final String CLASS_NAME =
        "com.torvevia.foundation.logging.spi.BootstrapLogger";

    /**
     * Every line carries the full class name and level, so bootstrap output can be told apart from
     * output of the real logging implementation.
     */
    private static final String ERROR_PREFIX = CLASS_NAME + ":ERROR ";

    private static final String WARN_PREFIX = CLASS_NAME + ":WARN ";

    private static final String DEBUG_PREFIX = CLASS_NAME + ":DEBUG ";

    /**
     * Output is off by default; only starting the JVM with -Dbobj.logging.debug=true enables it.
     * The property is read once at class load, so changing it afterwards has no effect; use
     * setQuietMode instead.
     */
    private static boolean s_silenced = !Boolean.getBoolean(ENABLE_KEY);

    /**
     * Sets whether messages will be logged to the output streams.
     * 
     * @param quiet
     *            true if messages should be suppressed, false to print to
     *            the streams.
     */
    public static void setQuietMode(boolean quiet)
    {
        // The flag is not volatile or synchronized, so another thread may keep seeing the old
        // value for a while.
        s_silenced = quiet;
    }

    /**
     * Logs a message at DEBUG level to {@link System#out}.
     * 
     * @param message
     *            the message to be logged.
     */
    public static void debug(final String message)
    {
        if (!s_silenced)
        {
            // Debug output goes to System.out while warnings and errors go to System.err, so
            // redirecting one stream does not hide the other.
            System.out.println(DEBUG_PREFIX + message);
        }
    }

    /**
     * Logs a message at DEBUG level to {@link System#out}, followed by a stack
     * trace.
     * 
     * @param message
     *            the message to be logged.
     * @param throwable
     *            the throwable to print a stack trace for, which may be null.
     */
    public static void debug(final String message, final Throwable throwable)
    {
        if (!s_silenced)
        {
            System.out.println(DEBUG_PREFIX + message);
            // A null throwable prints only the message line; the message itself is concatenated as
            // is, so a null message prints as "null".
            if (throwable != null)
            {
                throwable.printStackTrace(System.out);
            }
        }
    }

    /**
     * Logs a message at WARN level to {@link System#err}.
     * 
     * @param message
     *            the message to be logged.
     */
    public static void warn(final String message)
    {
        if (!s_silenced)
        {
            System.err.println(WARN_PREFIX + message);
        }
    }

    /**
     * Logs a message at WARN level to {@link System#err}, followed by a stack
     * trace.
     * 
     * @param message
     *            the message to be logged.
     * @param throwable
     *            the throwable to print a stack trace for, which may be null.
     */
    public static void warn(final String message, final Throwable throwable)
    {
        if (!s_silenced)
        {
            System.err.println(WARN_PREFIX + message);
            if (throwable != null)
            {
                throwable.printStackTrace(System.err);
            }
        }
    }

    /**
     * Logs a message at ERROR level to {@link System#err}.
     * 
     * @param message
     *            the message to be logged.
     */
    public static void error(final String message)
    {
        if (!s_silenced)
        {
            System.err.println(ERROR_PREFIX + message);
        }
    }

    /**
     * Logs a message at ERROR level to {@link System#err}, followed by a stack
     * trace.
     * 
     * @param message
     *            the message to be logged.
     * @param throwable
     *            the throwable to print a stack trace for, which may be null.
     */
    public static void error(final String message, final Throwable throwable)
    {
        if (!s_silenced)
        {
            System.err.println(ERROR_PREFIX + message);
            if (throwable != null)
            {
                throwable.printStackTrace(System.err);
            }
        }
    }
}
