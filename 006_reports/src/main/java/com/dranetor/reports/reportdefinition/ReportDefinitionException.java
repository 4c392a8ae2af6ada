/*
 * The exception type for report definition errors. Every constructor hands its arguments unchanged
 * to DefinitionException: a resource factory and message key, optionally with one parameter and/or
 * a cause.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportCommandException;

public class ReportDefinitionException extends DefinitionException {
    public ReportDefinitionException(CrystalResourcesFactory factory, String key) {
        super(factory, key);
    }

    public ReportDefinitionException(CrystalResourcesFactory factory, String key, Throwable causeException) {
        super(factory, key, causeException);
    }

    public ReportDefinitionException(CrystalResourcesFactory factory, String key, Object param0) {
        super(factory, key, param0);
    }

    public ReportDefinitionException(CrystalResourcesFactory factory, String key, Object param0, Throwable causeException) {
        super(factory, key, param0, causeException);
    }

    /**
     * Wraps an existing ReportCommandException through the matching super constructor.
     */
    public ReportDefinitionException(ReportCommandException rce) {
        super(rce);
    }
}
