/*
 * Narrows ReportVersionException to one fixed resource key, so callers pass only a root-cause id,
 * debug text and an optional cause.
 */
package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;

/**
 * Thrown when reading a report of a newer, unsupported version.
 */
public class FutureReportVersionException extends ReportVersionException {

    public FutureReportVersionException(String rootCauseID, String debugString) {
        // The key is written inline in both constructors, so a change to it must be made in both.
        super(rootCauseID, debugString, CommonResources.getFactory(), "FutureReportsNotSupported");
    }

    public FutureReportVersionException(String rootCauseID, String debugString, Throwable innerException) {
        super(rootCauseID, debugString, CommonResources.getFactory(), "FutureReportsNotSupported",
            innerException);
    }
}
