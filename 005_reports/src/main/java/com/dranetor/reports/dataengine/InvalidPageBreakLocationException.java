package com.dranetor.reports.dataengine;

/**
 * Thrown when a page break is at an invalid location.
 */
public class InvalidPageBreakLocationException extends DataEngineException
{
    /** Create a new exception with the "InvalidPageBreakLocation" resource string. */
    public InvalidPageBreakLocationException()
    {
        // This exception takes no arguments; its message comes only from the resource key.
        super(DataEngineResources.getFactory(), "InvalidPageBreakLocation");
    }

    /** The same exception, tagged with the error code of the place that raised it. */
    public InvalidPageBreakLocationException(String errorCode)
    {
        super(errorCode, "", DataEngineResources.getFactory(), "InvalidPageBreakLocation");
    }
}
