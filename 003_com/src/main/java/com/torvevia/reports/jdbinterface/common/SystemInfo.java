package com.torvevia.reports.jdbinterface.common;

/**
 * This class exposes environment lookup functions implemented in the native
 * library SystemInfo.
 * 
 */
public class SystemInfo
{
	/**
     * Get the value of the specified environment variable.
     * 
     * @param key
     *            The name of the environment variable.
     * @return The value of the environment variable.
     */
	native static public String getenv(String key);


	/**
	 * Get the value of the specified environment variable into the given buffer.
	 * 
	 * @param key
	 * @param value
	 */
	native static public void getenv(String key, StringBuffer value);

	
    static {   
		// Try to load the native library.
		try {
			// A load failure is only printed, so the class still initializes. In that case the
			// native getenv methods throw UnsatisfiedLinkError when called.
			System.loadLibrary("SystemInfo");
		} catch (UnsatisfiedLinkError ule) {
		    String msg = ule.toString();
		    System.out.println(msg);
		}   
    }
}
