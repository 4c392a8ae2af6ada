package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.valuegrid.IValueGrid;

/**
 * An outside source of value grids (for example the grids of a converted older report), which the
 * value grid manager asks after the grids saved with the document.
 */
public interface IValueGridProvider
{
    /** True if the provider holds a value grid of the report object for the data source. */
    boolean hasValueGrid(IDataSource dataSource, ReportObject reportObject);

    /** The value grid for the key, or null if the provider has none. */
    IValueGrid getValueGrid(ValueGridKey key);

    /** Lets go of what the provider holds; called when the manager drops or replaces it. */
    void release();
}
