package com.dranetor.reports.common;

/**
 * Raised when a report file cannot be read as a valid report (the com.jalrolor
 * InvalidReportFileException on this tree's SaveLoadException); V12SaveLoader rethrows the
 * version 12 one as this.
 */
public class InvalidReportFileException extends SaveLoadException
{
    public InvalidReportFileException(String rootCauseID, String debugString, CrystalResourcesFactory resources, String bundleKey, Throwable wrapException)
    {
        super(rootCauseID, debugString, resources, bundleKey, wrapException);
    }
}
