/*
 * Signals a failed report modification by handing every constructor's arguments to
 * ReportDefinitionException. The no-argument form uses the definition resources factory with
 * "ReportModificationException" as its message key.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

public class ReportModificationException extends ReportDefinitionException {
    public ReportModificationException(CrystalResourcesFactory factory, String key) {
        super(factory, key);
    }

    public ReportModificationException(CrystalResourcesFactory factory, String key, Throwable cause) {
        super(factory, key, cause);
    }

    public ReportModificationException(CrystalResourcesFactory factory, String key, Object argument) {
        super(factory, key, argument);
    }

    public ReportModificationException(CrystalResourcesFactory factory, String key, Object argument, Throwable cause) {
        super(factory, key, argument, cause);
    }

    public ReportModificationException(CrystalException cause) {
        super(cause);
    }

    public ReportModificationException() {
        super(ReportDefinitionResources.getFactory(), "ReportModificationException");
    }
}
