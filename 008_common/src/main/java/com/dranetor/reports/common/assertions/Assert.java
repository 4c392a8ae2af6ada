package com.dranetor.reports.common.assertions;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
* Assertion helpers. A failed assertion shows a dialog when test mode is on, fails a running
* JUnit test through testing.common.JUnitBridge if that class is present, and is logged as a warning.
*/

public class Assert {
    //Constants
    public static final boolean ENABLED = true;

    //Static Values
    private static boolean testMode = false;

    private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.common.asserts.CrystalAssert");

    /**
    * Private default constructor.  This class should simply never be instantiated.
    */
    private Assert() {
    }

    /**
    * This is helper method exists only to take a Throwable instance to return a string that consists of the
    * stackTrace.
    * @param aThrowable The throwable object that we want to get the stack trace from
    * @return A String with a stackTrace of the throwable
    */
    public static final String stackTraceToString(Throwable aThrowable) {
        /*
         * Write the summary of the Throwable passed in as a string into the buffer (as a single string). For
         * use with asserts.
         */
        java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
        // Autoflush is set on the writer, and close() below flushes whatever remains, so the byte
        // stream holds the whole trace before toString is called.
        java.io.PrintWriter printWriter = new java.io.PrintWriter(stream, true);
        aThrowable.printStackTrace(printWriter);
        printWriter.close();
        printWriter = null;

        //toString is safe, because the writer is closed
        return stream.toString();
    }

    /**
    * Shortcut for the a call to assertTrue(boolean, String).
    *
    * @see #assertTrue(boolean, String)
    * @param condition The boolean condition to test is true.
    */
    public static final void assertTrue(boolean condition) {
        assertTrue(condition, "");
    }

    /**
    * This is the primary Assert method. If the condition is not <b>true</b>, the assert
    * dialog is shown in test mode, the failure is reported to JUnit and a warning is logged.
    * @param condition The boolean condition to test is true.
    * @param message The message to show and log
    */
    public static final void assertTrue(boolean condition, String message) {
        Throwable aThrowable;

        if (!condition) {
            // The Throwable is created only to capture the caller's stack. It is never thrown.
            aThrowable = new Throwable();

            // The dialog appears only in test mode and blocks until the user closes it. Reporting
            // and logging happen after that.
            if (isTestMode()) {
                String dialogMessage = new StringBuffer().append(message).append(System.getProperty("line.separator")).append(
                    stackTraceToString(aThrowable)).toString();

                AssertDialog aAssertDialog = new AssertDialog(dialogMessage);
                aAssertDialog.setVisible(true);
            }

            // If JUnit reports the failure by throwing an Error, it propagates from here and the
            // warning below is not logged.
            reportToJUnit(message);
            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn("Assertion Failed: " + message);
                // The stack trace is written only when INFO is enabled as well as WARN.
                if (LOGGER.isInfoEnabled()) {
                    String stack = stackTraceToString(aThrowable);
                    LOGGER.info(stack);
                }
            }
        }
    }
    static Class stringClass;

    private static final void reportToJUnit(String message) {
        try {
            //if JUnit is present, the following code section will cause a JUnit test to fail
            //calls        testing.common.JUnitBridge.fail(message);
            Class.forName("testing.common.JUnitBridge").getMethod("fail", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass).invoke(null, message);
        }
        catch(java.lang.reflect.InvocationTargetException ite)
        {
            // An Error thrown by fail(), as a test failure is, is rethrown so that the test fails.
            // Exceptions thrown by fail() are dropped.
            if (ite.getCause() instanceof Error)
                throw (Error)ite.getCause();
        }
        catch (ClassNotFoundException e)
        {
            //ignore this failure, since it probably means we are not in a JUnit test
        }
        catch (NoSuchMethodException e)
        {
            //ignore this failure, since it probably means we are not in a JUnit test
        }
        catch (IllegalAccessException e)
        {
            //ignore this failure, since it probably means we are not in a JUnit test
        }
    }

    /**
    * Prints the message into the standard error stream.
    *
    * @param message The String to print into the standard error stream as a message.
    */
    public static final void printError(String message) {
        System.err.println(message);
    }

    /**
    * @return true if assertion dialogs are enabled, false if disabled
    */
    public static boolean isTestMode() {
        return testMode;
    }

    /**
    * Controls whether to enable assertion dialog boxes
    * @param newTestMode true - enable dialogs, false - disable dialogs
    */
    public static void setTestMode(boolean newTestMode) {
        testMode = newTestMode;
    }

    /**
     *  Loads a class by name, turning a missing class into a NoClassDefFoundError.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e) {
            // A missing core class is turned into an Error, so callers do not have to handle a
            // checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
