package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;

/**
 * Thrown when reading a report saved in a native format newer than the one this runtime reads.
 */
public class NativeReportVersionException extends ReportVersionException {

    public NativeReportVersionException(String rootCauseID, String debugString) {
        super(rootCauseID, debugString, CommonResources.getFactory(), "NativeReportVersionNotSupported");
    }
}
