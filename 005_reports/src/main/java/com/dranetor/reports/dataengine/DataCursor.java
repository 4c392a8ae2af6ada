package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.totaller.CellFormat;

/**
 * The data cursor implementation
 *
 */
public class DataCursor implements TotalSource
{
    /**
     * The engine to cursor
     */
    private final DataSource engine;

    /**
     * Static method to create the cursor
     *
     * @param vd the view data
     * @param rd the report definition
     * @return the cursor
     */
    public static TotalSource open (DataEngineContext vd, ReportDefinition rd)
    throws DataEngineException
{
// Get the view state of the report
DefaultReportDefinition drd = (DefaultReportDefinition) rd.getLinks().getOwner ();
// A null context or one with an empty path keeps the root view state. Otherwise the state is
// narrowed to the context path.
ViewState2 vs = drd.getViewStateSet ().getViewState (rd.getLinks(), true, true);
if (vd != null &&
    vd.getPath ().getDepth () > 0)
{
    vs = ViewState2.forPath (vs, vd.getPath ());
}

// Create the engine suitable for the report
DataSource engine = vs.fetchDataSource ();
vs.getViewData();

DefaultReportDefinition links = (DefaultReportDefinition)rd.getLinks().getOwner();
// Data source changes are checked only after the engine has been fetched for the view.
links.checkDataSourceChanges (null, null);
// Create the cursor
return new DataCursor (engine);
}

    /**
     * Constructor
     *
     * @param engine the engine to cursor
     */
    private DataCursor (DataSource engine)
    throws DataEngineException
{
// Save the engine
if (engine == null) throw new NullPointerException();
// A null engine fails here, so every cursor method can call the engine directly.
this.engine = engine;

}

    /**
     * Gets the data totaller for a specific group path
     *
     * @param r the group path
     */
    public CellFormat getTotaller (IntPath r)
    throws DataEngineException
{
    return engine.getTotallerFor (r);
}

    /**
     * Gets the parameter fields that were used with this data source.
     *
     * @return the parameter fields that were used with this data source.
     */
    public RowSource getParameterSet ()
    {
    return engine.getState ();
}
}
