/*
 * Subclass of ReportSDKServerException with an error code, a message and an optional cause, so it
 * can be caught apart from other server exceptions.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKEnterpriseLogonException extends ReportSDKServerException
{
    public ReportSDKEnterpriseLogonException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    public ReportSDKEnterpriseLogonException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }

    /**
     * Always throws, so a caller can raise it in one statement; the throws clause names this
     * subclass for precise catching.
     */
    public static void throwReportSDKEnterpriseLogonException(int errorCode, String message) throws ReportSDKEnterpriseLogonException
    {
        throw new ReportSDKEnterpriseLogonException(errorCode, message);
    }

    public static void throwReportSDKEnterpriseLogonException(int errorCode, String message, Throwable cause) throws ReportSDKEnterpriseLogonException
    {
        throw new ReportSDKEnterpriseLogonException(errorCode, message, cause);
    }
}
