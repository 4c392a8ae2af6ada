package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.CommonResources;
import com.jalrolor.reports.common.CrystalException;

import java.io.IOException;

/**
 * Exception thrown when reading a report of version prior to 9.0.
 */
public class ReportOlderThanVersion9Exception
        extends ReportVersionException {

    /**
     * Default constructor.
     */
    public ReportOlderThanVersion9Exception() {
        // All keyed constructors share this fixed key from CommonResources; param and the cause
        // travel with it.
        super(CommonResources.getFactory(), "Pre90ReportsNotSupported");
    }

    /**
     * Constructor with inner exception.
     *
     * @param innerException "chained" exception.
     */
    public ReportOlderThanVersion9Exception(Throwable innerException) {
        // Any Throwable other than CrystalException or IOException lands here and gets the fixed
        // key.
        super(
                CommonResources.getFactory(),
                "Pre90ReportsNotSupported",
                innerException);
    }

    /**
     * Constructor with message parameter.
     *
     * @param param additional parameter in message.
     */
    public ReportOlderThanVersion9Exception(Object param) {
        super(CommonResources.getFactory(), "Pre90ReportsNotSupported", param);
    }

    /**
     * Constructor with message parameter and inner exception.
     *
     * @param param additional parameter in message.
     * @param innerException "chained" exception.
     */
    public ReportOlderThanVersion9Exception(
        Object param,
        Throwable innerException) {
        super(
                CommonResources.getFactory(),
                "Pre90ReportsNotSupported",
                param,
                innerException);
    }

    /**
     * Constructor with "chained" exception.
     *
     * @param innerException "chained" exception.
     */
    public ReportOlderThanVersion9Exception(CrystalException innerException) {
        // Java picks this overload over the Throwable one for a CrystalException, so the cause is
        // chained with no key.
        super(innerException);
    }

    /**
     * Constructor with "chained" exception.
     *
     * @param innerException "chained" exception.
     */
    public ReportOlderThanVersion9Exception(IOException innerException) {
        // Likewise for IOException, which is chained without the fixed key.
        super(innerException);
    }

}
