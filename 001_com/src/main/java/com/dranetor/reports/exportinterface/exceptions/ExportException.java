/*
 * Root of the export exception hierarchy, extending CrystalException. Every constructor forwards
 * the resource factory, error id, optional substitution object and optional cause unchanged to
 * CrystalException.
 */
package com.dranetor.reports.exportinterface.exceptions;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalException;

public class ExportException extends CrystalException
{
    public ExportException(CrystalResourcesFactory factory_in, String error_id)
    {
        super(factory_in, error_id);
    }

    public ExportException(CrystalResourcesFactory factory_in, String error_id, Throwable cause)
    {
        super(factory_in, error_id, cause);
    }

    public ExportException(CrystalResourcesFactory factory_in, String error_id, Object sub_msg)
    {
        super(factory_in, error_id, sub_msg);
    }

    public ExportException(CrystalResourcesFactory factory_in, String error_id, Object sub_msg, Throwable cause)
    {
        super(factory_in, error_id, sub_msg, cause);
    }

    /**
     * Builds the export exception from an existing CrystalException, with no new message lookup.
     */
    public ExportException(CrystalException message)
    {
        super(message);
    }
}
