package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.CommonResources;
import com.jalrolor.reports.common.CrystalException;

/**
 * Archive exception for the "UniverseNotSupported" message.
 */
public class UniverseReportException extends ArchiveException
{
    /**
     * The key used for lookups of (i18n) translations of this type of message. 
     */
    private static final String MESSAGE_KEY = "UniverseNotSupported";

    /**
     * Every constructor except the last one passes MESSAGE_KEY, so they all share one translated
     * message.
     */
    public UniverseReportException()
    {
        super(CommonResources.getFactory(), MESSAGE_KEY);
    }

    /**
     * Wraps another exception.
     *
     * @param wrapped The cause.
     */
    public UniverseReportException(Throwable wrapped)
    {
        super(CommonResources.getFactory(), MESSAGE_KEY, wrapped);
    }

    /**
     * Constructs an exception instance for this type of error.
     *
     * @param details The detailed message which takes the place of the "{0}" parameter in the exception
     * message template.
     */
    public UniverseReportException(Object details)
    {
        super(CommonResources.getFactory(), MESSAGE_KEY, details);
    }

    /**
     * Constructs an exception instance for this type of error.
     *
     * @param details The detailed message which takes the place of the "{0}" parameter in the exception
     * message template.
     */
    public UniverseReportException(Object details, Throwable wrapped)
    {
        super(CommonResources.getFactory(), MESSAGE_KEY, details, wrapped);
    }

    /**
     * Wraps a CrystalException as an ArchiveException, for APIs that throw the latter.
     */
    public UniverseReportException(CrystalException ex)
    {
        // This constructor does not pass MESSAGE_KEY.
        super(ex);
    }
}
