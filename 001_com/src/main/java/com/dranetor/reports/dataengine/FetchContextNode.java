package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.reportdefinition.IReportDefinition;

/**
 * Rowset node over the data context of a report.
 */
public class FetchContextNode implements IFetchContextNode
{

    /** Reference to the underlying rowset */
    private final ReportDataContext dataSource;

    /** Get an instance.
     * @param psdp Describes where within the hierarchy to start.
     * @param reportDefinition
     * @return The new instance.
     * @throws DataEngineException
     */
    public static IFetchContextNode create(ViewContext psdp, IReportDefinition reportDefinition) throws DataEngineException
    {

        // Starts from the document view of the saved data collection.
        ReportDataSource datasource = ( (DataSourceManager)reportDefinition.getReportDocument().
                getDataSourceManager() ).getViewManager().
            getOrCreateDocumentView( reportDefinition.getReportDocument(), true, true);

        // The view is narrowed only when the context is below the root group or carries an alert.
        // A null context, or the root without an alert, uses the whole document view.
        if ( psdp != null && (psdp.getGroupPath().getGroupLevel() > 0 || psdp.getAlert() != null) )
        {
            datasource = ReportDataSource.forGroupAndAlert(datasource, psdp.getGroupPath(), psdp.getAlert());
        }

        ReportDataContext dataContext = datasource.resolveDataSource();
        ViewKey viewKey = datasource.getViewDefinition();
        /* check to make sure we're ok */
        ( (DataSourceManager)reportDefinition.getReportDocument().getDataSourceManager()).checkDataSource(
            dataContext, viewKey);

        return new FetchContextNode(dataContext);

    }

    /**
     * @param dataSource the underlying rowset, must not be null
     * @throws DataEngineException
     */
    private FetchContextNode( ReportDataContext dataSource ) throws DataEngineException
    {
      // A missing rowset fails when the node is created rather than on the first navigation call.
      if ( dataSource == null )
      {
          throw new NullPointerException();
      }
      this.dataSource = dataSource;
    }

    /**
     * @param groupPath
     * @return the context node for the group path
    * @throws DataEngineException
     */
    @Override
    public IReportContextNode getGroupNode( GroupPath groupPath ) throws DataEngineException
    {
        return this.dataSource.getContextNode(groupPath);
    }

    @Override
    public IReportContextNode getContextNode( GroupPath groupPath ) throws DataEngineException
    {
        return this.dataSource.getContextNode(groupPath);
    }

    /** {@inheritDoc}
    */
    public IReportContextNode findNode( int sectionIndex, int rowIndex, int levelRows) throws DataEngineException
    {
        try
        {
            return dataSource.getContextNodeAt(sectionIndex, rowIndex,  levelRows);
        }
        catch (LogonFailureException e)
        {
            // Logon failures are rethrown as DataEngineException, so callers handle only the
            // declared type.
            throw new DataEngineException("JRC00003150", null, e);
        }
    }

    /** {@inheritDoc}
     */
    @Override
    public IReportViewInfo getViewInfo()
    {
        return this.dataSource.getParameters();
    }

}
