package com.dranetor.reports.common;

/**
 * Raised when a report file cannot be read as a valid report (the com.jalrolor
 * InvalidReportFileException on this tree's SaveLoadException); V12SaveLoader rethrows the
 * version 12 one as this.
 */
public class InvalidReportFileException extends SaveLoadException
{
    public InvalidReportFileException(String componentId1, String componentId2, CrystalResourcesFactory resources, String bundleKey, Throwable wrapException)
    {
        super(componentId1, componentId2, resources, bundleKey, wrapException);
    }
}
