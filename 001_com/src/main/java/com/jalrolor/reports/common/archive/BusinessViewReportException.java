/*
 * Reports an archive failure under the fixed message key below, looked up through the shared
 * CommonResources factory, so callers pass at most a message parameter and a cause.
 */
package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.CommonResources;
import com.jalrolor.reports.common.CrystalException;

public class BusinessViewReportException extends ArchiveException {

    /**
     * Resource key used by the four key-based constructors; the CrystalException constructor does
     * not pass it on.
     */
    private static final String NOT_SUPPORTED_KEY = "BusinessViewsNotSupported";

    public BusinessViewReportException() {
        super(CommonResources.getFactory(), NOT_SUPPORTED_KEY);
    }

    public BusinessViewReportException(Throwable innerException) {
        super(CommonResources.getFactory(), NOT_SUPPORTED_KEY, innerException);
    }

    public BusinessViewReportException(Object param) {
        super(CommonResources.getFactory(), NOT_SUPPORTED_KEY, param);
    }

    public BusinessViewReportException(
        Object param,
        Throwable innerException) {
        super(CommonResources.getFactory(), NOT_SUPPORTED_KEY, param,
                innerException);
    }

    public BusinessViewReportException(CrystalException innerException) {
        super(innerException);
    }

}
