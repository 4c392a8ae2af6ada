package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

import java.io.IOException;

/**
 * Base exception for unsupported report versions.
 */
public class ReportVersionException
        extends ArchiveException {

    /**
     * Constructor with exception message key.
     *
     * @param messageKey exception message key.
     */
    public ReportVersionException(
        CrystalResourcesFactory resources,
        String messageKey) {
        // The factory and key come from the caller; the version subclasses fix both, each to its
        // own key.
        super(resources, messageKey);
    }

    /**
     * Constructor with exception message key and inner exception.
     *
     * @param messageKey exception message key.
     * @param innerException "chained" exception.
     */
    public ReportVersionException(
        CrystalResourcesFactory resources,
        String messageKey,
        Throwable innerException) {
        // Any Throwable can be chained here, provided a message key goes with it.
        super(resources, messageKey, innerException);
    }

    /**
     * Constructor with exception message key.
     *
     * @param messageKey exception message key.
     * @param param additional parameter in message.
     */
    public ReportVersionException(
        CrystalResourcesFactory resources,
        String messageKey,
        Object param) {
        super(resources, messageKey, param);
    }

    /**
     * Constructor with exception message key.
     *
     * @param messageKey exception message key.
     * @param param additional parameter in message.
     * @param innerException "chained" exception.
     */
    public ReportVersionException(
        CrystalResourcesFactory resources,
        String messageKey,
        Object param,
        Throwable innerException) {
        super(resources, messageKey, param, innerException);
    }

    /**
     * Constructor with "chained" exception.
     *
     * @param innerException "chained" exception.
     */
    public ReportVersionException(CrystalException innerException) {
        // One of only two ways to chain without a key; Java prefers it to the keyed Throwable
        // constructor when no key is given.
        super(innerException);
    }

    /**
     * Constructor with "chained" exception.
     *
     * @param innerException "chained" exception.
     */
    public ReportVersionException(IOException innerException) {
        // The other keyless path, for stream failures met while checking a report's version.
        super(innerException);
    }

}
