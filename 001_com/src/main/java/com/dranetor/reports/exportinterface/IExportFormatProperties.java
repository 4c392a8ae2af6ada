/*
 * A set of export format properties that can be looked up by name or by index, with indices
 * bounded by the reported count.
 */
package com.dranetor.reports.exportinterface;

public interface IExportFormatProperties
{
    public abstract IExportFormatProperty getFormatProperty(String name);

    public abstract int getFormatPropertyCount();

    public abstract IExportFormatProperty getNthFormatProperty(int n);

    public abstract void setFormatProperty(String name, IExportFormatProperty value);
}
