package com.dranetor.Utilities;

/**
 * A single-class interface for component logging. Logging is disabled.
 */
public class Logger
{   
    /**
     * This is the master enable flag; logging is off.
     */
    public static final boolean log = false;
    
    /**
     * Enable state for selective logging.
     */
    private static transient boolean enabled = true;
    
    /**
     * The number of log steps reported.
     */
    private static transient int stepCount;

    /**
     * Time of the previously printed message, used as the base for
     * the elapsed time of the next one.
     */
    private static transient long lastTimeMillis = System.currentTimeMillis();
    
    /**
     * Logging is disabled, so this has no effect.
     * @param enable Requested logging state
     * @return always false
     */
    public static boolean log(boolean enable)
    {
        return false;
    }

    /**
     * Marks the beginning of a tracked method. Does nothing while logging is disabled.
     * @param o A qualifier for this message, usually the calling object or the class name.
     */
    public static void begin(Object o)
    {
    }
    
    /**
     * Marks the completion of another stage of a tracked method.
     * Does nothing while logging is disabled.
     * @param o A qualifier for this message, usually the calling object or the class name.
     */
    public static void step(Object o)
    {
    }
    
    /**
     * Marks the end of a tracked method. Does nothing while logging is disabled.
     * @param o A qualifier for this message, usually the calling object or the class name.
     */
    public static void end(Object o)
    {
    }
    
    /**
     * Prints the message with the time elapsed since the previous one
     * @param s The rest of the message to display
     */
    private static void printElapsed(String s)
    {
        long now = System.currentTimeMillis();
        long elapsed = now - lastTimeMillis;
        System.err.println("+" + elapsed + " "
          + Thread.currentThread().getName() + ": "
          + s);
        lastTimeMillis = now;
    }
}
