package com.torvevia.reports.jdbinterface.common;

/**
 * Type of a field as described by a database driver.
 */
public final class FieldType
{
    public final static int _Normal = 0;

    public final static FieldType Normal = new FieldType(_Normal);

    private final int value;

    private FieldType(int value)
    {
        this.value = value;
    }

    public int value() { return value; }
}
