/*
 * A format identified by a display name and its index among an exporter's formats.
 */
package com.dranetor.reports.exportinterface;

public interface IFormat
{
    public abstract String getFormatName();

    public abstract int getFormatIndex();
}
