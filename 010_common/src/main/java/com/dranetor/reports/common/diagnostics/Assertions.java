package com.dranetor.reports.common.diagnostics;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Reporting assertions that never throw: a failure is shown, logged and printed, and then the
 * caller carries on.
 */
public class Assertions
{
	/** Compile-time constant */
	public static final boolean ENABLED= true;

	private static boolean enabled= true;
	
	private static final Logger LOGGER =
		Logger.getLogger("com.dranetor.reports.common.asserts.CrystalAssert");
 
	private Assertions()
	{
	}
 
	/**
	 * Stuff the stack trace into a String so we can log it or what have you
	 *
	 * @param t the throwable whose stack trace is rendered
	 * @returns String containing the stack trace
	 */
	public static final String stackTraceOf( Throwable t )
	{
		ByteArrayOutputStream bos =
			new ByteArrayOutputStream();

		PrintWriter pw = new PrintWriter( bos, true );

		t.printStackTrace( pw );
		pw.close();
		pw = null;

		return bos.toString();
	}
	 
/**
 * Reports a failed assertion when the given value is false.
 */
	public static final void check( boolean b )
	{
		if ( !b )
		{
			// The empty message here means logs show only "Assertion Failed: " followed by the
			// trace.
			checkWithMessage( b , "");
		}
	}

	/**
	 * Check with a message
	 *
	 * @param b Truth value. If false, a failed "assertion" has occurred and is reported
	 * @param message This message is shown, logged and printed to stderr
	 */
	public static final void checkWithMessage( boolean b, String message )
	{
		if ( !b )
		{
			//need a throwable, to get stack trace
			Throwable t = new Throwable();

			//if the dialog is enabled
			if (isEnabled()){
				String text = message + System.getProperty("line.separator") + stackTraceOf( t );
				new AssertDialog(text).show();
			}

			//log a warning
    			if (LOGGER.isEnabledFor(Level.WARN) ) {
    				LOGGER.warn("Assertion Failed: "+message);
    				// The full trace goes to INFO, so it is logged only when INFO is on as well as
    				// WARN.
    				if(LOGGER.isInfoEnabled()) {
    					String tmp= stackTraceOf(t);
    					LOGGER.info(tmp);
    				  }
    			}
    			//just in case, dump to stderr also
    			System.err.println("Assertion Failed: " + message);
    			
    			t.printStackTrace(System.err);

		}
	}
 
	/**
	 * Convenience: print a message to stderr
	 */
	public static final void printMessage( String message )
	{
		System.err.println( message );
	}

	/**
	 * @return whether Assertions is enabled or not
	 */
	public static boolean isEnabled(){return enabled;}
	
	/**
	 * @param bol whether Assertions is enabled
	 */
	
	public static void setEnabled(boolean bol){
		enabled= bol;
	}
}
