/*
 * Common report SDK exception that resolves its int code to a ReportSDKError and adds that error's
 * name to its text.
 */
package com.jalrolor.sdk.occa.report.lib;

public class ReportSDKException extends ReportSDKExceptionBase
{
    public ReportSDKException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    public ReportSDKException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }

    /**
     * Maps the stored code through ReportSDKError.from_int.
     */
    public ReportSDKError getSDKError()
    {
        return ReportSDKError.from_int(this.errorCode());
    }

    public static void throwReportSDKException(int errorCode, String message) throws ReportSDKException
    {
        throw new ReportSDKException(errorCode, message);
    }

    public static void throwReportSDKException(int errorCode, String message, Throwable cause) throws ReportSDKException
    {
        throw new ReportSDKException(errorCode, message, cause);
    }

    @Override
    public String toString()
    {
        // Appends the resolved error name after the base text, so toString depends on getSDKError
        // accepting this exception's code.
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append(" Error code name:");
        builder.append(this.getSDKError().toString());
        return builder.toString();
    }
}
