/*
 * A cancellation exception that passes an int code, a component string and an optional cause to
 * ReportSDKException, plus static helpers that throw it.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * Exception is thrown when a cancellation of an SDK method is made 
 */
@SuppressWarnings("serial")
public class ReportSDKCancelException extends ReportSDKException
{
    public ReportSDKCancelException(int rci, String component_id)
    {
        super(rci, component_id);
    }

    public ReportSDKCancelException(int rci, String component_id, Throwable cause)
    {
        super(rci, component_id, cause);
    }

    /**
     * Only throws, yet Java sees an ordinary void method, so a caller whose paths must end in a
     * return still needs one after this call.
     */
    public static void throwReportSDKCancelException(int rci, String component_id)
            throws ReportSDKCancelException
    {
        throw new ReportSDKCancelException(rci, component_id);
    }

    public static void throwReportSDKCancelException(int rci, String component_id, Throwable cause)
            throws ReportSDKCancelException
    {
        throw new ReportSDKCancelException(rci, component_id, cause);
    }

}
