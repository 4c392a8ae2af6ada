/*
 * Specialises ReportVersionException with one resource key shared by both constructors; callers
 * give a root-cause id, debug text and, optionally, the exception that showed the old version.
 */
package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;

/**
 * Thrown when reading a report of a version prior to 9.0.
 */
public class ReportOlderThanVersion9Exception extends ReportVersionException {

    public ReportOlderThanVersion9Exception(String rootCauseID, String debugString) {
        super(rootCauseID, debugString, CommonResources.getFactory(), "Pre90ReportsNotSupported");
    }

    public ReportOlderThanVersion9Exception(String rootCauseID, String debugString, Throwable innerException) {
        super(rootCauseID, debugString, CommonResources.getFactory(), "Pre90ReportsNotSupported",
            innerException);
    }
}
