package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

/**
 * Thrown when a field value cannot be fetched: the value has the wrong type for the typed fetch
 * asked for, or the lookup behind it failed (the failure is kept as the cause).
 */
public class FieldFetchException extends CrystalException
{
    public FieldFetchException(CrystalResourcesFactory factory, String key)
    {
        super(factory, key);
    }

    public FieldFetchException(CrystalResourcesFactory factory, String key, Throwable cause)
    {
        super(factory, key, cause);
    }

    public FieldFetchException(CrystalResourcesFactory factory, String key, Object arguments)
    {
        super(factory, key, arguments);
    }

    public FieldFetchException(CrystalException source)
    {
        super(source);
    }
}
