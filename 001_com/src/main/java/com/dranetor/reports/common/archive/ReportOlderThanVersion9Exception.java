package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;

/**
 * Thrown when reading a report of a version prior to 9.0.
 */
public class ReportOlderThanVersion9Exception extends ReportVersionException {

    public ReportOlderThanVersion9Exception(String componentId1, String componentId2) {
        super(componentId1, componentId2, CommonResources.getFactory(), "Pre90ReportsNotSupported");
    }

    public ReportOlderThanVersion9Exception(String componentId1, String componentId2, Throwable innerException) {
        super(componentId1, componentId2, CommonResources.getFactory(), "Pre90ReportsNotSupported",
            innerException);
    }
}
