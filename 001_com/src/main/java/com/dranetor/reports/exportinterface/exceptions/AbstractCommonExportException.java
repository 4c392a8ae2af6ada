/*
 * Base for export exceptions whose message texts come from the export string resource factory.
 * Subclasses pass only an error id, plus optional substitution text and a cause, so every message
 * is resolved against the same resource bundle.
 */
package com.dranetor.reports.exportinterface.exceptions;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.exportinterface.resources.ExportStringResources;

public abstract class AbstractCommonExportException extends ExportException
{
    protected AbstractCommonExportException(String error_id)
    {
        // Looks up the factory statically on each construction. It is the one created in
        // ExportStringResources' static initializer.
        super(ExportStringResources.getFactory(), error_id);
    }

    protected AbstractCommonExportException(String error_id, Throwable cause)
    {
        super(ExportStringResources.getFactory(), error_id, cause);
    }

    protected AbstractCommonExportException(String error_id, Object sub_msg)
    {
        super(ExportStringResources.getFactory(), error_id, sub_msg);
    }

    protected AbstractCommonExportException(String error_id, Object sub_msg, Throwable cause)
    {
        super(ExportStringResources.getFactory(), error_id, sub_msg, cause);
    }

    /**
     * Wraps an existing CrystalException and skips the resource factory lookup.
     */
    protected AbstractCommonExportException(CrystalException messge)
    {
        super(messge);
    }
}
