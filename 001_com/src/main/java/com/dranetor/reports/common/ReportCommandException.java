/*
 * Adds no state or behaviour to CrystalException. Each of the five constructors passes its
 * arguments, in the same order, to the matching superclass constructor, and the last one wraps an
 * existing CrystalException.
 */
package com.dranetor.reports.common;

/**
 * Thrown when a report command or the engine parts it drives (data engine, saved data) fail.
 */
public class ReportCommandException extends CrystalException
{
    public ReportCommandException(CrystalResourcesFactory factory, String key)
    {
        super(factory, key);
    }

    public ReportCommandException(CrystalResourcesFactory factory, String key, Throwable cause)
    {
        super(factory, key, cause);
    }

    /**
     * arguments is a single Object that is passed on untouched.
     */
    public ReportCommandException(CrystalResourcesFactory factory, String key, Object arguments)
    {
        super(factory, key, arguments);
    }

    public ReportCommandException(CrystalResourcesFactory factory, String key, Object arguments, Throwable cause)
    {
        super(factory, key, arguments, cause);
    }

    public ReportCommandException(CrystalException source)
    {
        super(source);
    }
}
