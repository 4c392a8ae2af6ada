/*
 * Carries report definition errors as a CrystalException. Each constructor passes its resource
 * factory, message key, optional parameter and optional root cause straight to the matching
 * superclass constructor, and the last builds one from an existing CrystalException.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

/**
 * Reporting Exception
 */
public class ReportDefinitionException extends CrystalException {
    public ReportDefinitionException(CrystalResourcesFactory factory, String key) {
        super(factory, key);
    }
    public ReportDefinitionException(CrystalResourcesFactory factory, String key, Throwable rootCause) {
        super(factory, key, rootCause);
    }
    public ReportDefinitionException(CrystalResourcesFactory factory, String key, Object parameterOne) {
        super(factory, key, parameterOne);
    }
    public ReportDefinitionException(CrystalResourcesFactory factory, String key, Object parameterOne, Throwable rootCause) {
        super(factory, key, parameterOne, rootCause);
    }
    public ReportDefinitionException(CrystalException e) {
        super(e);
    }

}
