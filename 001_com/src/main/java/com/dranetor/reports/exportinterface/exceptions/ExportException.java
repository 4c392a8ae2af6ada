package com.dranetor.reports.exportinterface.exceptions;

import com.dranetor.reports.common.az;
import com.dranetor.reports.common.ba;

/**
 * Root of the export exceptions; each constructor passes a factory and a message id, with an
 * optional sub message and cause.
 */
public class ExportException extends ba
{
    public ExportException(az factory_in, String error_id)
    {
        super(factory_in, error_id);
    }

    public ExportException(az factory_in, String error_id, Throwable cause)
    {
        super(factory_in, error_id, cause);
    }

    public ExportException(az factory_in, String error_id, Object sub_msg)
    {
        super(factory_in, error_id, sub_msg);
    }

    public ExportException(az factory_in, String error_id, Object sub_msg, Throwable cause)
    {
        super(factory_in, error_id, sub_msg, cause);
    }

    /**
     * Wraps an existing message object as it is, without any resource lookup.
     */
    public ExportException(ba message)
    {
        super(message);
    }
}
