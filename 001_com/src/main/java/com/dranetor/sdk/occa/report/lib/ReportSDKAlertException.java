/*
 * An alert exception that holds an int code and a component string, with an optional cause, plus
 * static helpers that create and throw it.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * Report SDK alert exception.
 */
@SuppressWarnings("serial")
public class ReportSDKAlertException extends ReportSDKException
{
    public ReportSDKAlertException(int rci, String component_id)
    {
        super(rci, component_id);
    }

    public ReportSDKAlertException(int rci, String component_id, Throwable cause)
    {
        super(rci, component_id, cause);
    }

    /**
     * Always throws, but its return type is void, so code after a call still needs its own return
     * or throw to compile.
     */
    public static void throwReportSDKAlertException(int rci, String component_id)
            throws ReportSDKAlertException
    {
        throw new ReportSDKAlertException(rci, component_id);
    }

    public static void throwReportSDKAlertException(int rci, String component_id, Throwable cause)
            throws ReportSDKAlertException
    {
        throw new ReportSDKAlertException(rci, component_id, cause);
    }

}
