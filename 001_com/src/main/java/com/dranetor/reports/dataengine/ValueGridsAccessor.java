/*
 * Gives outside code access to the value grids that a DataSourceManager's grid handler has been
 * asked for, and resolves each grid from its key.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.valuegrid.IValueGrid;

import java.util.Set;

public class ValueGridsAccessor
{
    final ValueGridManager gridProvider;
    
    public ValueGridsAccessor(final IDataSourceManager dataSourceManager) {
        // Any other IDataSourceManager implementation is refused with IllegalArgumentException.
        if (dataSourceManager instanceof DataSourceManager) {
            this.gridProvider = ((DataSourceManager)dataSourceManager).getValueGridHandler();
            return;
        }
        throw new IllegalArgumentException("Programming error, invalid argument");
    }
    
    public Set<ValueGridKey> getGridKeys() {
        return this.gridProvider.getRequestedKeys();
    }
    
    public IValueGrid getValueGrid(final ValueGridKey valueGridKey) throws DataEngineException, LogonFailureException {
        final ReportObject reportObject = valueGridKey.getReportObject();
        final int localIndex = valueGridKey.getLocalIndex();
        // The grid is resolved with the key's local index rather than its report-wide one, and
        // with null for the last two arguments.
        return this.gridProvider.resolveValueGrid(valueGridKey, localIndex, reportObject, null, null);
    }
}
