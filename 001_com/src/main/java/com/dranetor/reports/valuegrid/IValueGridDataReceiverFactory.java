/*
 * Data receiver factory that also hands out the value grid kept for a group path, along with its
 * report object and data source.
 */
package com.dranetor.reports.valuegrid;

import com.torvevia.reports.dpom.IDataReceiverFactory;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.ReportObject;

/**
 * Extends {@link IDataReceiverFactory} by providing access to {@link IValueGrid} objects.
 *
 */
public interface IValueGridDataReceiverFactory extends IDataReceiverFactory
{
    public IValueGrid fetchValueGrid(GroupPath groupPath);
    
    public ReportObject getReportObject();
    
    public IDataSource getDataSource();
}
