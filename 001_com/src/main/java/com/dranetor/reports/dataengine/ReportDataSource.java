package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.reportdefinition.ReportAlert;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class ReportDataSource
{

     private static final Logger logger;

    private ReportDataContext dataSource;
    private ViewKey viewDefinition;

    /**
     * Boolean that is set if the ReportDataSource in in the middle of
     * resolving it's dataSource.  This boolean makes getDataSource
     * able to be called recursively without causing an infinite loop.
     */
    private boolean resolving;

    static
    {
     logger = LogManager.getLogger("com.dranetor.reports.dataengine");
    }
    
    
    /**
     * Creates a new ViewState with the given viewDefinition.
     *
     * @param viewDefinition The view definition represented by the new ViewState; must not be null.
     *
     * @throws DataEngineException if there's a problem getting the data source.
     */
    ReportDataSource(ViewKey viewDefinition) throws DataEngineException
    {
        // The fields start out cleared so that setViewDefinition sees no previous view and
        // releases no data source.
        this.dataSource = null;
        this.viewDefinition = null;
        this.resolving = false;

        assert viewDefinition != null;

        this.setViewDefinition(viewDefinition);
    }

    /**
     * Copy constructor.
     *
     * @param other the ReportDataSource to copy
     *
     * @throws DataEngineException
     */
    ReportDataSource(ReportDataSource other) throws DataEngineException
    {
        this.dataSource = null;
        this.viewDefinition = null;
        this.resolving = false;

        // The copy works on its own ViewKey instance instead of sharing the other's, and takes no
        // data source from it. Its data source is looked up again through setViewDefinition.
        ViewKey vd = other.getViewDefinition();
        assert vd != null;
        this.setViewDefinition(new ViewKey(vd));
    }

    /**
     * Factory method that creates a new ReportDataSourceFor the passed in
     * ReportDocument.
     *
     * @param reportDocument the ReportDocument to create the ReportSource for
     * @return the new ReportSource
     * @exception DataEngineException if the request fails
     */
    static ReportDataSource fromDocument(ReportDocument reportDocument) throws DataEngineException
    {

        DataSourceParameters dataPVS = null;
        ViewKey viewDef = ViewKey.create(reportDocument);
        return new ReportDataSource(viewDef);
    }

    /**
     * Factory method that creates a new ReportDataSource for the passed in
     * ReportDataSource that has the passed in group and alert.
     *
     * @param viewState  the {@link ReportDataSource ViewState object} to copy.
     * @param group the group to apply if its group level is greater than zero; may be null
     * @param alert the ReportAlert to add to the ReportDataSource; may be null
     * @return the new ReportDataSource
     * @exception DataEngineException if the request fails
     */
    static ReportDataSource forGroupAndAlert(ReportDataSource viewState, GroupPath group, ReportAlert alert)
            throws DataEngineException
    {
        assert viewState != null;

        ReportDocument rd = viewState.getReportDocument();
         
        DataSourceManager dataMgr =(DataSourceManager) rd.getDataSourceManager();

        ViewKey existingView = viewState.getViewDefinition();
        ViewKey newViewDef = new ViewKey(existingView);
        
        DataSourceParameters dataSourceInfo = newViewDef.getDataSourceFor(rd);
        // The formula snapshot is taken from the copied view before the group and alert are
        // applied.
        GlobalFormulaState.Snapshot formulaState = newViewDef.getFormulaSnapshot(rd);

        // Groups at level 0 or below are ignored, so the data source keeps its existing group
        // path.
        if (group != null && group.getGroupLevel() > 0)
        {
        	dataSourceInfo.setDataSourceGroupPath(group);
        }

        if (alert != null)
        {
            // The alert goes to the data source of its owner's document, which need not be the
            // document of this view.
            newViewDef.getDataSourceFor(alert.getReportDefinition().getReportDocument()).addReportAlert(alert);
        }

        // With true, the manager creates the data source if none matches. Its parameter value
        // source is then registered in the new view along with the snapshot.
        newViewDef.addDataSource(dataMgr.getOrCreateDataSource(dataSourceInfo, true).getParameters(), formulaState);

        return new ReportDataSource(newViewDef);
    }



    /**
     * Implementation of the <tt>Object.equals(Object)</tt> method.
     *
     * @param other
     * @return <tt>true<tt> if and only if both objects represent the same ViewDefinition
     * and the same data.
     */
    @Override
    public boolean equals(Object other)
    {
        // Classes are compared exactly, so an instance of a subclass never equals an instance of
        // this class.
        if (other == null || !(other.getClass().equals(this.getClass())))
            return false;

        ReportDataSource otherViewState = (ReportDataSource) other;

        if (!this.getReportDocument().equals(otherViewState.getReportDocument()))
            return false;

        if (!this.getViewDefinition().equals(otherViewState.getViewDefinition()))
            return false;

        try
        {
        	// Data sources are compared by identity. A lookup failure is logged and treated as not
        	// equal, so equals never throws.
        	return (this.getDataSource() == otherViewState.getDataSource());
        }
        catch (DataEngineException e)
        {
            logger.error("Failed to compare two ViewState objects.  Assuming they are no equal.", e);  //$NON-NLS-1$
            return false;
        }
    }

    /**
     * Implementation of the <tt>Object.hashCode()</tt> method.
     *
     * @return The hash code for this ViewDefinition.
     */
    @Override
    public int hashCode()
    {
        int result = 37 * this.getReportDocument().hashCode();

        // The data source adds only its presence, not its identity, to the hash. For example, a
        // document hash of 1 and a view hash of 0 give 37, then 18 * 37 + 0 + 37 = 703, and with a
        // data source 18 * 703 + 37 = 12691.
        result = result + (result * 17 + this.getViewDefinition().hashCode() + 37);
        ReportDataContext thisDS;

        try
        {
            thisDS = this.getDataSource();
        }
        catch (DataEngineException e)
        {
            thisDS = null;
            logger.error("Failed to find a data source for the ViewState object.  Hashcode may be incorrect.", e);//$NON-NLS-1$
        }

        if (thisDS!=null)
            result += result * 17 + 37;
        return result;
    }

    /**
     * Returns the report document associated with this ReportDataSource.
     *
     * @return The the report document associated with this ReportDataSource.
     */
    ReportDocument getReportDocument()
    {
        ReportDocument reportDoc = null;
        if (viewDefinition != null)
        {
            reportDoc = viewDefinition.getReportDocument();
        }

        return reportDoc;
    }

    /**
     * Returns the view definition associated with this ReportDataSource.
     *
     * @return The view definition associated with this ReportDataSource.
     */
    ViewKey getViewDefinition()
    {
        return viewDefinition;
    }

    /**
     * The context (group path and first alert) the view stands for: forGroupAndAlert keeps them
     * in the data source parameters of the view's own document.
     */
    ViewContext getViewContext()
    {
        return viewDefinition.getDataSourceFor(getReportDocument()).getViewContext();
    }

    /**
     * Returns a <code>boolean</code> indicating if this ReportDataSource references
     * a ReportObject.
     */
    boolean hasReportObject()
    {
        boolean hasRO = false;

        if (viewDefinition != null)
        {
            // Without a view definition, this returns false.
            hasRO = (viewDefinition.getDataSourceFor(getReportDocument()).getDrillDownParameters() != null);
        }

        return hasRO;
    }

    /**
     * Returns a <code>boolean</code> indicating if this ReportDataSource has been fully setup.
     */
    boolean isReady()
    {
        boolean readyState = false;

        if (viewDefinition != null)
        {
            readyState = viewDefinition.hasLinkedSource();
        }

        return readyState;
    }

    /**
     * Returns a <code>boolean</code> indicating if this ReportDataSource needs to be resolved.
     */
    boolean needsResolve()
    {
        // This is true only when a report document exists, no report object is referenced and no
        // linked source is set.
        return !(hasReportObject() || isReady() || (getReportDocument() == null));
    }

    /**
     * Sets the view definition for this ReportDataSource.  If this ReportDataSource currently has
     * a view definition, this will clear the old and set the new.
     *
     * @param viewDef
     * @exception DataEngineException if there's a problem creating a data source from
     * the specified view definition.
     */
    void setViewDefinition(ViewKey viewDef) throws DataEngineException
    {
        // Passing the current instance again returns early, so the data source is neither released
        // nor reacquired.
        if (viewDef == this.viewDefinition)
        {
            return;
        }

        if (this.viewDefinition != null)
        {
            // The old data source belonged to the previous view, so it is released before the new
            // view is set.
            setDataSource(null);
        }

        this.viewDefinition = viewDef;

        // A lookup happens only for a view in a valid state. Otherwise the data source stays null
        // until it is first requested.
        if ((this.viewDefinition != null) && (this.viewDefinition.isValidState()))
        {
            getDataSource();
        }
    }

    /**
     * Sets the data set for this view state.
     *
     * @param dataSource
     */
    void setDataSource(ReportDataContext dataSource)
    {
        // Each data source held gets one addUse, balanced by one release when it is replaced or
        // cleared. The old one is released before the new one is taken.
        if (this.dataSource != null)
        {
            this.dataSource.release();
           
        }
        
        this.dataSource = dataSource;
        if (this.dataSource != null)
        {
            this.dataSource.acquire();
          
        }
    }

    /**
     * Clears the data set for this view state.
     */
    void clearDataSource()
    {
        setDataSource(null);
    }

    /**
     * Returns the data source for this view state.
     * Returns null if the data source isn't found (and isn't getting resolved).
     *
     * @return The data source for this view state.
     * @throws DataEngineException
     */
    ReportDataContext getDataSource() throws DataEngineException
    {
        // While a resolution is running, nested calls return the current, still null, data source
        // instead of looping.
        if ((dataSource == null) && (viewDefinition != null) && !resolving)
        {
            resolving = true;
            // The finally block clears the flag even when the lookup throws, so later calls can
            // try again.
            try
            {
                ReportDocument reportDoc = this.viewDefinition.getReportDocument();
                DataSourceParameters source = this.viewDefinition.getDataSourceFor(reportDoc);
                assert source != null;

                DataSourceManager dsm = (DataSourceManager) reportDoc.getDataSourceManager();
                ReportDataContext dSource = dsm.getDataSource(source);

                // If the manager has no matching data source, the field stays null and null is
                // returned. Unlike resolveDataSource, this method creates nothing.
                if (dSource!= null)
                {
                    setDataSource(dSource);
                }
            }
            finally
            {
                resolving = false;
            }
        }

        return dataSource;
    }

    /**
     * Resolves the data source for this view state.
     * Ensures that a data source exists.
     *
     * @return The data source for this view state.
     */
    ReportDataContext resolveDataSource() throws DataEngineException
    {
        if ((viewDefinition != null) && !resolving)
        {
            ReportDocument ro = viewDefinition.getReportDocument();
            DataSourceParameters source = viewDefinition.getDataSourceFor(ro);
            assert source != null;

            if (dataSource == null)
            {
                // The finally block clears the flag even when creation throws, so later calls can
                // try again.
                resolving = true;
                try
                {
                    DataSourceManager dsm = (DataSourceManager) ro.getDataSourceManager();
                    setDataSource(dsm.getOrCreateDataSource(source, true));
                   
                }
                finally
                {
                    resolving = false;
                }
            }

            else if (!dataSource.getParameters().equals(source))
            {
                // This drops a data source that no longer matches the view's parameter value
                // source. On the nested call the field is null, so the recursion goes only one
                // level deep.
                setDataSource(null);
                return resolveDataSource();
            }
           
        }

        return dataSource;
    }

    /**
     * Rebuilds all of the data sources for this ReportDataSource.
     *
     * @throws DataEngineException when a required data source can't be found
     */
    void refresh() throws DataEngineException
    {
        // rebuild all of the data source dependencies
        if (this.viewDefinition != null)
        {
            this.viewDefinition.rebuildDataSources();
        }
    }

    /**
     * Applies a request, maintaining a reference to an existing data
     * source if updated requests map to the same data source.
     */
    void applyRequest(DataSourceParameters req, GlobalFormulaState.Snapshot fs) throws DataEngineException
    {
        if (this.viewDefinition != null)
        {
            assert req != null;
                
            // The request is recorded in the view before the comparison, so getDataSource below
            // looks up the updated request.
            this.viewDefinition.addDataSource(req, fs);
            ReportDocument base = this.viewDefinition.getReportDocument();

            // Only requests for the view's own document can invalidate the held data source.
            // Requests for other documents keep it.
            if ((req.getReportDocument()==base) && (this.dataSource != null) &&
                !this.dataSource.getParameters().equals(req))
            {
                setDataSource(null);
            }

            getDataSource();
        }
    }

    /**
     * Applies a drilldown request, maintaining a reference to an existing data
     * source if updated requests map to the same data source.
     */
    void applyDrillDown(ReportDocument ro, DrillDownParameters dd)
            throws DataEngineException
    {
        if (this.viewDefinition != null)
        {
            DataSourceParameters req = 
                this.viewDefinition.getDataSourceFor(ro);
            // This changes the view's own parameter value source in place before comparing it with
            // the held data source.
            req.setDrillDownParameters(dd);
            
            ReportDocument base = 
                this.viewDefinition.getReportDocument();
            
            if ((base == ro) && (this.dataSource != null) &&
                !this.dataSource.getParameters().equals(req))
            {
                setDataSource(null);
            }

            // If the data source was dropped, this fetches the one matching the drilldown.
            // Otherwise it returns the data source already held.
            getDataSource();
        }
    }

    /**
     * Sets a list of ReportAlerts. Currently does nothing.
     * @param alerts the list of alerts
     */
    void setAlerts(List<ReportAlert> alerts)
    {        
    }
    
}
