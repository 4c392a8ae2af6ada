/*
 * Parameter field exception subtype with an error code, a message and an optional cause; it can
 * also be caught as ReportSDKParameterFieldException.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKInvalidParameterFieldCurrentValueException extends ReportSDKParameterFieldException
{
    public ReportSDKInvalidParameterFieldCurrentValueException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    public ReportSDKInvalidParameterFieldCurrentValueException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }

    /**
     * Unlike the sibling classes, these helper names drop the ReportSDK prefix. The helper always
     * throws, so a caller raises the exception in one statement and the throws clause names this
     * subclass.
     */
    public static void throwInvalidParameterFieldCurrentValueException(int errorCode, String message) throws ReportSDKInvalidParameterFieldCurrentValueException
    {
        throw new ReportSDKInvalidParameterFieldCurrentValueException(errorCode, message);
    }

    public static void throwInvalidParameterFieldCurrentValueException(int errorCode, String message, Throwable cause) throws ReportSDKInvalidParameterFieldCurrentValueException
    {
        throw new ReportSDKInvalidParameterFieldCurrentValueException(errorCode, message, cause);
    }
}
