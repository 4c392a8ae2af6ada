package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.SaveLoadException;

import java.io.IOException;

/**
 * Thrown when an exception occurs while trying to save or load a report.
 */
public class ArchiveException extends SaveLoadException {

    /**
     * Constructor with exception message key.
     *
     * @param messageKey exception message key.
     */
    public ArchiveException(
        CrystalResourcesFactory resources,
        String messageKey) {
        // The factory and key are passed unchanged to SaveLoadException; the subclasses in this
        // package fix both for their own message.
        super(resources, messageKey);
    }

    /**
     * Constructor with exception message key and inner exception.
     *
     * @param messageKey exception message key.
     * @param innerException "chained" exception.
     */
    public ArchiveException(
        CrystalResourcesFactory resources,
        String messageKey,
        Throwable innerException) {
        super(resources, messageKey, innerException);
    }

    /**
     * Constructor with exception message key.
     *
     * @param messageKey exception message key.
     * @param param additional parameter in message.
     */
    public ArchiveException(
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
    public ArchiveException(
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
    public ArchiveException(CrystalException innerException) {
        // Only CrystalException and IOException can be chained without a message key; any other
        // Throwable needs one of the keyed constructors above.
        super(innerException);
    }

    /**
     * Constructor with "chained" exception.
     *
     * @param innerException "chained" exception.
     */
    public ArchiveException(IOException innerException) {
        // Lets stream failures surface as ArchiveException, as
        // ReportFileTslvOutputRecordArchive.reset does when compressing fails.
        super(innerException);
    }


    public ArchiveException(String rootCauseID, CrystalException innerException) {
        super(rootCauseID, innerException);
    }

    public ArchiveException(String rootCauseID, String debugString, CrystalException innerException) {
        super(rootCauseID, debugString, innerException);
    }

    public ArchiveException(String rootCauseID, String debugString, IOException innerException) {
        super(rootCauseID, debugString, innerException);
    }

    public ArchiveException(String rootCauseID, String debugString, CrystalResourcesFactory resources,
        String messageKey) {
        super(rootCauseID, debugString, resources, messageKey);
    }

    public ArchiveException(String rootCauseID, String debugString, CrystalResourcesFactory resources,
        String messageKey, Throwable innerException) {
        super(rootCauseID, debugString, resources, messageKey, innerException);
    }

    public ArchiveException(String rootCauseID, String debugString, CrystalResourcesFactory resources,
        String messageKey, Object param) {
        super(rootCauseID, debugString, resources, messageKey, param);
    }

    public ArchiveException(String rootCauseID, String debugString, CrystalResourcesFactory resources,
        String messageKey, Object param, Throwable innerException) {
        super(rootCauseID, debugString, resources, messageKey, param, innerException);
    }

}
