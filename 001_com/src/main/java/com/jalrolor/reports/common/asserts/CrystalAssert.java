package com.jalrolor.reports.common.asserts;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static assertion helper. On failure it may show a dialog, reports to a JUnit bridge, and logs;
 * only the bridge or the Java assert statement can make it throw.
 */
public class CrystalAssert {

    public static final boolean ENABLED = true;
    
    /** See isDialogEnabled()
      * Allows logging an error without popping up an interactive dialog.
      */
    private static boolean dialogEnabled = false;

    private static final Logger logger
    = LogManager.getLogger("com.jalrolor.reports.common.asserts.CrystalAssert");
    
    private CrystalAssert() {
    }
    
    /**
     * t must not be null. The bytes are turned into text with the platform default charset.
     */
    public static final String stackTraceToString( Throwable t ) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(bos, true);

        t.printStackTrace(writer);

        writer.close();
        writer = null;

        String s = bos.toString();
        bos = null;

        return s;
    }

    public static final void assertTrue(boolean b) {
        assertWithMessage(b, "");
    }

    // Callers use these other names for the same two assertions.
    public static final void assertTrue(boolean b, String message) { assertWithMessage(b, message); }
    public static final void assertTrueWithMessage(boolean b, String message) { assertWithMessage(b, message); }
    public static final void a(boolean b) { assertWithMessage(b, ""); }
    public static final void a(boolean b, String message) { assertWithMessage(b, message); }
    public static final void ASSERT(boolean b) { assertWithMessage(b, ""); }
    public static final void ASSERT(boolean b, String message) { assertWithMessage(b, message); }
    public static final void check(boolean b) { assertWithMessage(b, ""); }
    public static final void check(boolean b, String message) { assertWithMessage(b, message); }
    public static final void checkWithMessage(boolean b, String message) { assertWithMessage(b, message); }
    
    public static final void assertWithMessage(boolean b, String message) {
        if (!b) {

			// Created only to capture the caller's stack; it is never thrown.
			Throwable ex = new Throwable();

            if(isDialogEnabled())
            {
    			//add line sep before the assertMessage
    			String dialogTxt = message + System.getProperty("line.separator") + stackTraceToString(ex) ;
    			AssertionDialog ad = new AssertionDialog(dialogTxt);

    			// The dialog is modal, so the failing thread waits here until the user closes it.
    			ad.setVisible(true);
            }
            
			// deliver the aserttion failure to JUnit if running as a test
			failJUnit( message );
			
			// The message is logged at WARN and the stack trace at INFO; because the INFO check is
			// nested, the trace is logged only when WARN is also enabled.
			if( logger.isEnabled((org.apache.logging.log4j.Level.WARN)) ) {
				logger.warn("Assertion Failed: " + message);
				// don't compute the stack trace unless it will actually be logged!
				if( logger.isInfoEnabled() ) {
					String stackTraceText = stackTraceToString(ex);
	        		logger.info( stackTraceText );
				}
			}

        }

        // With JVM assertions enabled, a false b throws AssertionError here, after all reporting;
        // otherwise execution continues.
        assert(b);
    }
    
	/**
	 * Uses reflection to report the failure to JUnit without depending on it.
	 */
	private static final void failJUnit( final String message ) {
		// A RuntimeException thrown by fail arrives wrapped and is dropped; only an Error cause is
		// rethrown.
		try {
			final Class clazz = Class.forName("testing.common.JUnitBridge");
			final Method method = clazz.getMethod("fail", new Class [] {String.class});
			method.invoke(null, new Object[] { message });
		} catch (InvocationTargetException ite ) {
			// the bridge threw an Error, so rethrow it
			if (ite.getCause() instanceof java.lang.Error) {
				throw (java.lang.Error)ite.getCause();	
			}
		} catch (ClassNotFoundException cnfe ) {
			// ignore - if JUnit isn't on the classpath then we're not running
			// a JUnit test, so nothing more is required
		} catch (NoSuchMethodException nsme ) {
			// ignore - the bridge has no matching fail method
		} catch (IllegalAccessException iae ) {
			// ignore - couldn't make the call
		}
    }
    
    public static final void printErr(String text) {
        System.err.println(text);
    }
    
    /** The application may decide whether to pop up an interactive dialog when 
     * an assertion occurs.
     * @return true if an interactive dialog will be shown. The default condition is false -- no
     * dialog is shown.
     */
    public static boolean isDialogEnabled()
    {
        return dialogEnabled;
    }
    
    public static void setDialogEnabled(boolean b)
    {
        // Static flag that applies to every thread and every later assertion.
        dialogEnabled = b;
    }
    
}
