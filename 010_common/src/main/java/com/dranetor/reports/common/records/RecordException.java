/*
 * Subtype of BaseRecordException offering the same constructors except the IOException one; each
 * forwards its arguments unchanged, so callers can catch it more narrowly.
 */
package com.dranetor.reports.common.records;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalException;

public class RecordException extends BaseRecordException
{
    public RecordException(CrystalResourcesFactory bundle, String key)
    {
        super(bundle, key);
    }

    public RecordException(CrystalResourcesFactory bundle, String key, Throwable cause)
    {
        super(bundle, key, cause);
    }

    public RecordException(CrystalResourcesFactory bundle, String key, Object args)
    {
        super(bundle, key, args);
    }

    public RecordException(
        CrystalResourcesFactory bundle,
        String key,
        Object args,
        Throwable cause)
    {
        super(bundle, key, args, cause);
    }

    /**
     * Wraps an existing CrystalException rather than building a message from a key.
     */
    public RecordException(CrystalException ex)
    {
        super(ex);
    }

}
