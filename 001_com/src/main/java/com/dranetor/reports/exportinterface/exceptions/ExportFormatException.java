/*
 * Export exception for format-level failures. The caller-chosen resource factory resolves the
 * error id, and the constructors mirror ExportException one for one.
 */
package com.dranetor.reports.exportinterface.exceptions;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalException;

public class ExportFormatException extends ExportException
{
    public ExportFormatException(CrystalResourcesFactory factory_in, String error_id)
    {
        super(factory_in, error_id);
    }

    public ExportFormatException(CrystalResourcesFactory factory_in, String error_id, Throwable cause)
    {
        super(factory_in, error_id, cause);
    }

    public ExportFormatException(CrystalResourcesFactory factory_in, String error_id, Object sub_msg)
    {
        super(factory_in, error_id, sub_msg);
    }

    public ExportFormatException(CrystalResourcesFactory factory_in, String error_id, Object sub_msg, Throwable cause)
    {
        super(factory_in, error_id, sub_msg, cause);
    }

    /**
     * Wraps an existing CrystalException without resolving a new error id.
     */
    public ExportFormatException(CrystalException message)
    {
        super(message);
    }
}
