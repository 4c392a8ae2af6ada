/*
 * Reports an archive failure whose message key and resource factory the caller chooses. Each
 * constructor hands its arguments unchanged to the ArchiveException constructor of the same shape.
 */
package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

/**
 * This is thrown when a schemaId is not defined to map to a schemaQualifiedName
 */
public class BadSchemaException extends ArchiveException {
    /**
     * constructor
     */

    public BadSchemaException(
        CrystalResourcesFactory factory,
        String messageKey) {
        super(factory, messageKey);
    }

    /**
     * constructor
     */

    public BadSchemaException(
        CrystalResourcesFactory factory,
        String messageKey,
        Throwable t) {
        super(factory, messageKey, t);
    }

    /**
     * constructor
     */

    public BadSchemaException(
        CrystalResourcesFactory factory,
        String messageKey,
        Object param) {
        super(factory, messageKey, param);
    }

    /**
     * constructor
     */

    public BadSchemaException(
        CrystalResourcesFactory factory,
        String messageKey,
        Object param,
        Throwable t) {
        super(factory, messageKey, param, t);
    }

    /**
     * constructor
     */

    public BadSchemaException(CrystalException t) {
        // Wraps an existing CrystalException. No IOException-only form is declared here, so an
        // IOException goes through the Throwable form together with a factory and a message key.
        super(t);
    }

}
