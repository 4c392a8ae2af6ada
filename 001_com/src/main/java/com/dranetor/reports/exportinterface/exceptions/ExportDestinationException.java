/*
 * Export exception for destination failures. Unlike AbstractCommonExportException, callers supply
 * the resource factory that resolves the error id, so messages can come from any bundle. Each
 * constructor forwards unchanged to ExportException.
 */
package com.dranetor.reports.exportinterface.exceptions;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalException;

public class ExportDestinationException extends ExportException
{
    public ExportDestinationException(CrystalResourcesFactory factory_in, String error_id)
    {
        super(factory_in, error_id);
    }

    public ExportDestinationException(CrystalResourcesFactory factory_in, String error_id, Throwable cause)
    {
        super(factory_in, error_id, cause);
    }

    public ExportDestinationException(CrystalResourcesFactory factory_in, String error_id, Object sub_msg)
    {
        super(factory_in, error_id, sub_msg);
    }

    public ExportDestinationException(CrystalResourcesFactory factory_in, String error_id, Object sub_msg, Throwable cause)
    {
        super(factory_in, error_id, sub_msg, cause);
    }

    /**
     * Rewraps an already-built CrystalException, keeping its message instead of resolving a new
     * id.
     */
    public ExportDestinationException(CrystalException message)
    {
        super(message);
    }
}
