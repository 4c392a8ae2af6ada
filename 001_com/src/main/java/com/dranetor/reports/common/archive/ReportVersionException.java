/*
 * Groups the version failures: FutureReportVersionException, NativeReportVersionException and
 * ReportOlderThanVersion9Exception extend it, so catching it covers all three.
 */
package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Thrown when a report file's version cannot be read by this runtime.
 */
public class ReportVersionException extends ArchiveException {

    /**
     * This is the keyed form without a cause, and each subclass supplies the factory and the key.
     */
    public ReportVersionException(String rootCauseID, String debugString, CrystalResourcesFactory resources,
        String messageKey) {
        super(rootCauseID, debugString, resources, messageKey);
    }

    public ReportVersionException(String rootCauseID, String debugString, CrystalResourcesFactory resources,
        String messageKey, Throwable innerException) {
        super(rootCauseID, debugString, resources, messageKey, innerException);
    }
}
