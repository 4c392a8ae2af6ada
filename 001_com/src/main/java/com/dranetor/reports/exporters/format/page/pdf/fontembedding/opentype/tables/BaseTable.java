package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

/**
 * Base table. Common functionality for other tables.
 */
abstract class BaseTable
{
    /**
     * Public and starts false. Nothing in this class sets it.
     */
    public boolean loaded = false;

    public abstract int getTag();
}
