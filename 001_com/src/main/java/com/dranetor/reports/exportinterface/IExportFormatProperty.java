/*
 * A single named export property, whose value is an untyped Object tagged with an
 * ExportPropertyType.
 */
package com.dranetor.reports.exportinterface;

public interface IExportFormatProperty
{
    public abstract ExportPropertyType getType();

    public abstract Object getValue();

    public abstract String getName();

    public abstract void setValue(Object value_in);
}
