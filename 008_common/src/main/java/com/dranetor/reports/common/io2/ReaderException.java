/*
 * Exception thrown by the record readers, carrying a resource factory, a message key, an optional
 * argument and an optional cause through to the common superclass. It also wraps an existing
 * exception of that family or a raw IOException.
 */
package com.dranetor.reports.common.io2;

import com.dranetor.reports.common.CommonException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.io.IOException;

/**
 * Exception thrown by the record readers when reading fails.
 */
public class ReaderException extends CommonException
{
    public ReaderException(CrystalResourcesFactory factory, String key)
    {
        super(factory, key);
    }

    public ReaderException(CrystalResourcesFactory factory, String key, Throwable throwable)
    {
        super(factory, key, throwable);
    }

    public ReaderException(CrystalResourcesFactory factory, String key, Object obj)
    {
        super(factory, key, obj);
    }

    public ReaderException(CrystalResourcesFactory factory, String key, Object obj, Throwable throwable)
    {
        super(factory, key, obj, throwable);
    }

    public ReaderException(CrystalException ex)
    {
        super(ex);
    }

    /**
     * Used by both readers to turn every IOException from the stream or parser into this checked
     * type.
     */
    public ReaderException(IOException ex)
    {
        super(ex);
    }
}
