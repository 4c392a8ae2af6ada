package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Thrown when a record's schema version is above the one this reader understands.
 */
public class BadSchemaException extends ArchiveException {

    public BadSchemaException(String rootCauseID, String debugString, CrystalResourcesFactory resources,
        String messageKey) {
        super(rootCauseID, debugString, resources, messageKey);
    }
}
