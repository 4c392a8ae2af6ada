/*
 * Exception for failed input or output whose constructors pass a resource factory, a message key,
 * an optional argument and an optional cause to the superclass. An IOException can also be
 * converted directly, keeping it as the cause.
 */
package com.dranetor.reports.common;

import java.io.IOException;

/**
 * Exception for I/O errors; a wrapped IOException is reported with the "IOError" message.
 */
public class ReportIOException extends CrystalException
{
    public ReportIOException(CrystalResourcesFactory factory, String key)
    {
        super(factory, key);
    }

    public ReportIOException(CrystalResourcesFactory factory, String key, Throwable throwable)
    {
        super(factory, key, throwable);
    }

    public ReportIOException(CrystalResourcesFactory factory, String key, Object obj)
    {
        super(factory, key, obj);
    }

    public ReportIOException(CrystalResourcesFactory factory, String key, Object obj, Throwable throwable)
    {
        super(factory, key, obj, throwable);
    }

    public ReportIOException(CrystalException ex)
    {
        super(ex);
    }

    /**
     * The message argument is the IOException's own message, or its class name when that message
     * is null or empty; for example, new IOException() gives "java.io.IOException".
     */
    public ReportIOException(IOException ex)
    {
        super(CommonResources.getFactory(), "IOError",
              ex.getMessage() != null && ex.getMessage().length() != 0 ? ex.getMessage() : ex.getClass().getName(), ex);
    }

}
