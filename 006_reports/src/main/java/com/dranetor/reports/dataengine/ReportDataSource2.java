/*
 * Opens a totaller node over the grid source resolved from the report's parameter view state,
 * narrowed by the data mode's filter when that filter holds any entries. Grid lookups, grid builds
 * and source access are forwarded to that grid source.
 */
package com.dranetor.reports.dataengine;
import com.jalrolor.reports.dataengine.IFetchTotallerNode;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.totaller.Totaller;

public class ReportDataSource2
    implements IFetchTotallerNode
{

    public static IFetchTotallerNode open(DataMode dataMode, IReportDefinition fc)
            throws DataEngineException
    {
        ViewState viewState;
        viewState = ((DataSourceManager)fc.getReportDocument().getDataStorage()).getParameterViewStates().createViewState(fc.getReportDocument(), true, true);
        // A null data mode, or one whose value has a count of zero, keeps the unfiltered view
        // state.
        if(dataMode != null && dataMode.getValue().getCount() > 0)
            viewState = ViewState.withFilter(viewState, dataMode.getValue());
        GridSource gridSource = viewState.resolveGroupFor();
        viewState.getSource();
        ((DataSourceManager)fc.getReportDocument().getDataStorage()).checkDataSourceChanges(gridSource);
        return new ReportDataSource2(gridSource);
    }

    private ReportDataSource2(GridSource store)
        throws DataEngineException
    {
        // A null grid source is rejected here, so the delegating methods can rely on it.
        if(store == null)
        {
            throw new NullPointerException();
        } else
        {
            dataStore = store;
            return;
        }
    }

    public Totaller findGrid(GroupPath grid)
        throws DataEngineException
    {
        return dataStore.findGrid(grid);
    }

    public Totaller buildGrid(int displayCase, int weekStart, int dateDisplay)
        throws DataEngineException
    {
        return dataStore.buildGrid(displayCase, weekStart, dateDisplay);
    }

    public ReportDataSource getSource()
    {
        return dataStore.getDataContext();
    }

    private final GridSource dataStore;
}
