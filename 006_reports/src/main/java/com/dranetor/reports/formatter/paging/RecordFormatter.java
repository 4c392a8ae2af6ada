package com.dranetor.reports.formatter.paging;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.dataengine.ReportDataSource;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.Section;

/**
 * Shared contract for formatters that page through the records of a section.
 */
public interface RecordFormatter
{

    /**
     * Advance to the next page of content to format.
     *
     * @return Returns false if there is no content to format.
     */
    public boolean advance() throws CrystalException;

    /**
     * Returns an adapter around the state of this record builder.
     *
     * @return A <code>FormatterState</code> instance.
     */
    public FormatterState getState();

    /**
     * Return the data source for this record formatter
     */
    public ReportDataSource getDataSource();

    /**
     * Returns the section for this record formatter.
     */
    public IReportDefinition getSection();

    /**
     * Creates a group Formatter for a section, starting at the given position if any.
     * @throws CrystalException
     */
    public RecordFormatter createGroupFormatter(Section section, DataContext context, DataMode mode) throws CrystalException;

    /**
     * Creates a formatter for the same section over the range of the given data mode.
     *
     * @throws CrystalException
     */
    public RecordFormatter createChildFormatter(DataMode mode) throws CrystalException;

    /**
     * Returns true if this record formatter is closed
     * and unavailable for use.
     *
     * @return true if this record formatter is closed.
     */
    public boolean isClosed();

}
