/*
 * Hands callers a value grid for a section type and report object, read only from a data source
 * that is a ReportDataContext.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.valuegrid.IValueGrid;

public class FirstPassValueGridAccesser
{
    /** Reference to the underlying rowset, or null if the data source is not one */
    final ReportDataContext dataSource;

    public FirstPassValueGridAccesser( IDataSource dataSource)
    {
        this.dataSource = (dataSource instanceof ReportDataContext) ? (ReportDataContext)dataSource : null;
    }

    public IValueGrid getValueGrid(int sectionType, final ReportObject inputObject) throws FieldFetchException
    {
        // Stays null, and is returned as null, when the constructor got any other kind of data
        // source or null.
        IValueGrid valueGrid  = null;
        if(this.dataSource != null)
        {  
            valueGrid =   this.dataSource.getValueGrid(sectionType, inputObject, null, null);
        }
        return valueGrid;
    }
}
