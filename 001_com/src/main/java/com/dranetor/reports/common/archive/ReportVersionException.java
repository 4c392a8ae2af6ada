package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Thrown when a report file's version cannot be read by this runtime.
 */
public class ReportVersionException extends ArchiveException {

    public ReportVersionException(String componentId1, String componentId2, CrystalResourcesFactory resources,
        String messageKey) {
        super(componentId1, componentId2, resources, messageKey);
    }

    public ReportVersionException(String componentId1, String componentId2, CrystalResourcesFactory resources,
        String messageKey, Throwable innerException) {
        super(componentId1, componentId2, resources, messageKey, innerException);
    }
}
