package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.CommonResources;
import com.jalrolor.reports.common.CrystalException;

import java.io.IOException;

/**
 * Exception thrown when reading a report of a newer, unsupported version.
 */
public class FutureReportVersionException
        extends ReportVersionException {

    /**
     * Default constructor.
     */
    public FutureReportVersionException() {
        // All keyed constructors use this same fixed key from CommonResources; param and the cause
        // are passed along with it.
        super(CommonResources.getFactory(), "FutureReportsNotSupported");
    }

    /**
     * Constructor with inner exception.
     *
     * @param innerException "chained" exception.
     */
    public FutureReportVersionException(Throwable innerException) {
        super(CommonResources.getFactory(), "FutureReportsNotSupported",
                innerException);
    }

    /**
     * Constructor with message parameter.
     *
     * @param param additional parameter in message.
     */
    public FutureReportVersionException(Object param) {
        super(CommonResources.getFactory(), "FutureReportsNotSupported",
                param);
    }

    /**
     * Constructor with message parameter and inner exception.
     *
     * @param param additional parameter in message.
     * @param innerException "chained" exception.
     */
    public FutureReportVersionException(
        Object param,
        Throwable innerException) {
        super(CommonResources.getFactory(), "FutureReportsNotSupported",
                param, innerException);
    }

    /**
     * Constructor with "chained" exception.
     *
     * @param innerException "chained" exception.
     */
    public FutureReportVersionException(CrystalException innerException) {
        // Chains the cause with no key; for a CrystalException argument Java chooses this over the
        // Throwable overload.
        super(innerException);
    }

    /**
     * Constructor with "chained" exception.
     *
     * @param innerException "chained" exception.
     */
    public FutureReportVersionException(IOException innerException) {
        // The same for IOException, so a failed read can be rethrown as a version error without a
        // message key.
        super(innerException);
    }

}
