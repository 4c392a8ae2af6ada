package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;

/**
 * Thrown when reading a report of a newer, unsupported version.
 */
public class FutureReportVersionException extends ReportVersionException {

    public FutureReportVersionException(String componentId1, String componentId2) {
        super(componentId1, componentId2, CommonResources.getFactory(), "FutureReportsNotSupported");
    }

    public FutureReportVersionException(String componentId1, String componentId2, Throwable innerException) {
        super(componentId1, componentId2, CommonResources.getFactory(), "FutureReportsNotSupported",
            innerException);
    }
}
