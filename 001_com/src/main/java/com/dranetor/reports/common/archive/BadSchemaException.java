package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Thrown when a record's schema version is above the one this reader understands.
 */
public class BadSchemaException extends ArchiveException {

    public BadSchemaException(String componentId1, String componentId2, CrystalResourcesFactory resources,
        String messageKey) {
        super(componentId1, componentId2, resources, messageKey);
    }
}
