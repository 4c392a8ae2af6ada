package com.dranetor.reports.common.records;

import com.dranetor.reports.common.LocalizedBundle;
import com.dranetor.reports.common.LocalizedException;

/**
 * Forwards each constructor to BaseRecordException unchanged. The message is looked up by key in
 * the given bundle.
 */
public class RecordException extends BaseRecordException
{
    public RecordException(LocalizedBundle bundle, String key)
    {
        super(bundle, key);
    }

    public RecordException(LocalizedBundle bundle, String key, Throwable cause)
    {
        super(bundle, key, cause);
    }

    /**
     * args is passed on as one Object. Any formatting of it is left to the base class.
     */
    public RecordException(LocalizedBundle bundle, String key, Object args)
    {
        super(bundle, key, args);
    }

    public RecordException(
        LocalizedBundle bundle,
        String key,
        Object args,
        Throwable cause)
    {
        super(bundle, key, args, cause);
    }

    public RecordException(LocalizedException ex)
    {
        super(ex);
    }

}
