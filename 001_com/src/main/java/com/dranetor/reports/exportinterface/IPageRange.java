package com.dranetor.reports.exportinterface;

/**
 * A range of pages to export, given by its first and last page.
 */
public interface IPageRange
{
    public abstract int getStartValue();

    public abstract int getEndValue();
}
