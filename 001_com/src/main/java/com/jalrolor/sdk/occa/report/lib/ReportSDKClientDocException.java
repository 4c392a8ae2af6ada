/*
 * Report SDK exception for client document failures; it can turn its stored code back into a
 * ReportSDKClientDocError.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKClientDocException extends ReportSDKException
{
    public ReportSDKClientDocException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    public ReportSDKClientDocException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }

    /**
     * Resolves the stored code through ReportSDKClientDocError.from_int, so 0x80041804 gives
     * fileNotOpened. A code outside that table throws IndexOutOfBoundsException, so call this only
     * on exceptions built with a client document code.
     */
    public ReportSDKClientDocError getClientDocError()
    {
        return ReportSDKClientDocError.from_int(this.errorCode());
    }

    public static void throwReportSDKClientDocException(int errorCode, String message) throws ReportSDKClientDocException
    {
        throw new ReportSDKClientDocException(errorCode, message);
    }

    public static void throwReportSDKClientDocException(int errorCode, String message, Throwable cause) throws ReportSDKClientDocException
    {
        throw new ReportSDKClientDocException(errorCode, message, cause);
    }
}
