/*
 * Declares native environment-variable lookups that return a String or fill a StringBuilder; the
 * static block loads the SystemInfo native library.
 */
package com.jalrolor.reports.queryengine.util;

public class SystemInfo
{
    public static native String getenv(String envVariable);
    
    public static native void getenv(String envVariable, StringBuilder buffer);    

    static
    {
        try
        {
            System.loadLibrary("SystemInfo");
        }
        catch (UnsatisfiedLinkError ule)
        {
            System.out.println(ule);
        }
    }
}
