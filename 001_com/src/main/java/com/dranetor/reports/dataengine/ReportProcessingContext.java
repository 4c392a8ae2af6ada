package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.reportdefinition.ReportAlert;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class manages the processing state of a ViewState object: its report
 * parameters and the report data source that belongs to them.
 */
class ReportProcessingContext
{
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.dataengine");

    /**
     * Reference counted: setDataEngine releases the old source and adds a reference to the new
     * one.
     */
    private ReportDataSource dataEngine;
    private ViewKey viewStateContext;
    /**
     * Set while a lookup is in progress, so nested calls return the held value instead of starting
     * another lookup.
     */
    private boolean loadingDataEngine;

    /**
     * Constructs a new ReportProcessingContext for a given ViewState Parameter.
     * 
     * @param viewStateContext
     *            ViewState parameters for processing
     */
    ReportProcessingContext(ViewKey viewStateContext) throws DataEngineException
    {
        // Fields are cleared first, so setViewStateContext sees no previous context and releases
        // nothing.
        this.dataEngine = null;
        this.viewStateContext = null;
        this.loadingDataEngine = false;

        assert viewStateContext != null;
        setViewStateContext(viewStateContext);
    }

    /**
     * Constructs a new ReportProcessingContext as a copy of another
     * ReportProcessingContext.
     * 
     * @param other
     *            Processing context to copy
     */
    ReportProcessingContext(final ReportProcessingContext other) throws DataEngineException
    {
        this.dataEngine = null;
        this.viewStateContext = null;
        this.loadingDataEngine = false;

        final ViewKey viewStateContext = other.getViewStateContext();
        assert viewStateContext != null;
        // Wrapped in a new ViewKey rather than shared with the other context. The data
        // source is looked up again.
        setViewStateContext(new ViewKey(viewStateContext));
    }

    /**
     * Creates a new processing context for a given report document.
     * 
     * @param reportDocument
     *            Report document to use for creation
     */
    static ReportProcessingContext create(final ReportDocument reportDocument) throws DataEngineException
    {
        ViewKey newViewState = null;
        newViewState = ViewKey.create(reportDocument);
        final ReportProcessingContext ctx = new ReportProcessingContext(newViewState);
        return ctx;
    }

    /**
     * Constructs a new ReportProcessingContext for a given ViewState Parameter
     * and group tree path.
     * 
     * @param priorContext
     *            processing context to start from
     * @param groupPath
     *            path to append
     * @param reportAlert
     *            report alert to append to the context
     * @throws DataEngineException
     *             If it cannot acquire Parameters
     */
    static ReportProcessingContext withGroupPath(
            final ReportProcessingContext priorContext,
            final GroupPath groupPath, ReportAlert reportAlert)
        throws DataEngineException
    {
        assert priorContext != null;

        final ReportDocument reportDocument = priorContext.getReportDocument();
        final DataSourceManager dataSourceManager =
                (DataSourceManager) reportDocument.getDataSourceManager();
        final ViewKey newViewStateParameter =
                new ViewKey(priorContext.getViewStateContext());
        final DataSourceParameters newDataSourceParameter =
                newViewStateParameter.getDataSourceFor(reportDocument);
        // Get the current global state.
        final GlobalFormulaState.Snapshot globalState = newViewStateParameter.getFormulaSnapshot(reportDocument);

        // A null group path or one at level 0 leaves the existing group path unchanged.
        if (groupPath != null && groupPath.getGroupLevel() > 0) {
            newDataSourceParameter.setGroupPath(groupPath);
        }

        if (reportAlert != null) {
            // The alert is added to the parameters of the alert's own report document, which need
            // not be this one.
            final ReportDocument aChildReportDefinition =
                    reportAlert.getReportDefinition().getReportDocument();
            newViewStateParameter.getDataSourceFor(aChildReportDefinition).addReportAlert(reportAlert);
        }

        final DataSourceParameters newParameters =
                dataSourceManager.getDataSource(newDataSourceParameter, true).getParameters();
        // The global state snapshot was taken before the group path and the alert were applied.
        newViewStateParameter.addDataSource(newParameters, globalState);
        return new ReportProcessingContext(newViewStateParameter);
    }

    public boolean equals(Object other)
    {
        // Check the ViewState Context, then the Report Definition
        if ((other == null) || (! other.getClass().equals(this.getClass())))
            return false;
        final ReportProcessingContext otherContext = (ReportProcessingContext) other;
        if (! this.getReportDocument().equals(otherContext.getReportDocument()))
            return false;
        if (! this.getViewStateContext().equals(otherContext.getViewStateContext()))
            return false;
        try {
            // Data sources are compared by identity. A failed lookup counts as not equal.
            return this.getDataEngine() == otherContext.getDataEngine();
        }
        catch (final DataEngineException ex) {
            logger.error("Failed to compare two ViewState objects.  Assuming they are no equal.", ex);
            return false;
        }
    }

    public int hashCode()
    {
        // Only whether a data source exists enters the hash, not which one, so contexts that
        // equals accepts hash alike.
        int hashCode = 37 * this.getReportDocument().hashCode();
        hashCode += 17 * hashCode + this.getViewStateContext().hashCode() + 37;
        ReportDataSource ds = null;
        try {
            ds = this.getDataEngine();
        }
        catch (final DataEngineException ex) {
            // don't let this prevent generation of a valid result.  Just log the error.
            logger.error("Failed to find a data source for the ViewState object.  Hashcode may be incorrect.", ex);
        }
        if (ds != null)
            hashCode += 17 * hashCode + 37;
        return hashCode;
    }

    /**
     * Gets the report document being processed
     */
    ReportDocument getReportDocument()
    {
        if (this.viewStateContext != null)
            return this.viewStateContext.getReportDocument();
        else
            return null;
    }

    ViewKey getViewStateContext()
    {
        return this.viewStateContext;
    }

    boolean hasData()
    {
        if (this.viewStateContext != null)
            return this.viewStateContext.getDataSourceFor(getReportDocument()).getSavedData() != null;
        else
            return false;
    }

    boolean hasPendingChanges()
    {
        if (this.viewStateContext != null)
            return this.viewStateContext.hasLinkedSource();
        else
            return false;
    }

    boolean isDetached()
    {
        // Detached: a document is present, but it has neither saved data nor pending updates.
        return ! hasData() && ! hasPendingChanges() && getReportDocument() != null;
    }

    void setViewStateContext(ViewKey viewStateContext) throws DataEngineException
    {
        // The same object keeps the held data source. Nothing is released.
        if (viewStateContext == this.viewStateContext)
            return;
        if (this.viewStateContext != null)
            setDataEngine((ReportDataSource) null);
        this.viewStateContext = viewStateContext;
        // A data source is only looked up for consistent parameters.
        if (this.viewStateContext != null && this.viewStateContext.isValidState())
            getDataEngine();
    }

    void setDataEngine(final ReportDataSource newDataEngine)
    {
        if (this.dataEngine != null)
            this.dataEngine.releaseReference();
        this.dataEngine = newDataEngine;
        if (this.dataEngine != null)
            this.dataEngine.addReference();
    }

    void clearDataEngine()
    {
        setDataEngine((ReportDataSource) null);
    }

    /**
     * Accesses the current report data, loading from the DataSourceManager
     * instance on first access.
     */
    ReportDataSource getDataEngine() throws DataEngineException
    {
        // Lookup only; this does not create a data source. A null result leaves the field null, so
        // the next call tries again.
        if (this.dataEngine == null && this.viewStateContext != null && !this.loadingDataEngine) {
            this.loadingDataEngine = true;
            try {
                final ReportDocument reportDocument = this.viewStateContext.getReportDocument();
                final DataSourceParameters parameters = this.viewStateContext.getDataSourceFor(reportDocument);
                assert parameters != null;
                final ReportDataSource dataSource =
                        ((DataSourceManager) reportDocument.getDataSourceManager()).findDataSource(parameters);
                if (dataSource != null) {
                    setDataEngine(dataSource);
                }
            }
            finally {
                this.loadingDataEngine = false;
            }
        }
        return this.dataEngine;
    }

    /**
     * Returns the data source for the current parameters. A held data source
     * whose parameters no longer match is replaced.
     *
     * @throws DataEngineException
     */
    ReportDataSource getCurrentDataEngine() throws DataEngineException
    {
        // During a lookup in progress, the held value is returned to avoid recursing.
        if (this.viewStateContext == null || this.loadingDataEngine)
           return this.dataEngine;

        ReportDocument reportDocument = this.viewStateContext.getReportDocument();
        DataSourceParameters parameters = this.viewStateContext.getDataSourceFor(reportDocument);
        assert parameters != null;

        if (this.dataEngine == null) {
            // The finally block clears the flag even when getDataSource throws.
            this.loadingDataEngine = true;
            try {
                final ReportDataSource dataSource = ((DataSourceManager) reportDocument.getDataSourceManager()).getDataSource(parameters, true);
                setDataEngine(dataSource);
            }
            finally {
                this.loadingDataEngine = false;
            }
        } else if (!this.dataEngine.getParameters().equals(parameters)) {
            // A source whose parameters no longer match is released. The repeat call then takes
            // the creation branch.
            setDataEngine((ReportDataSource) null);
            return getCurrentDataEngine();
        }
        return this.dataEngine;
    }

    /**
     * Synchronizes the report parameters of this context.
     */
    void refresh() throws DataEngineException
    {
        if (this.viewStateContext != null) {
            this.viewStateContext.rebuildDataSources();
        }
    }

    /**
     * Adds a new set of data source parameters for use in processing.
     *
     * @param parameters data source parameters
     * @param state global state associated with the parameters
     * @throws DataEngineException if the parameters cannot be added
     */
    void addParameters(final DataSourceParameters parameters, GlobalFormulaState.Snapshot state) throws DataEngineException
    {
        if (this.viewStateContext != null) {
            assert parameters != null;
            this.viewStateContext.addDataSource(parameters, state);
            final ReportDocument reportDocument = this.viewStateContext.getReportDocument();
            // Only parameters for this context's own document can invalidate the held source.
            // Subreport parameters leave it in place.
            if (parameters.getReportDocument() == reportDocument) {
                if ((this.dataEngine != null) && (!this.dataEngine.getParameters().equals(parameters))) {
                    setDataEngine((ReportDataSource) null);
                }
            }
            // Reloads the data source if the held one was dropped above.
            getDataEngine();
        }
    }

    /**
     * Drills down on a subreport.
     *
     * @param subReport The subreport to drill down on.
     * @param parameters The subreport parameters
     */
    void drillDown(final ReportDocument subReport, final DrillDownParameters parameters) throws DataEngineException
    {
        if (this.viewStateContext != null) {
            final DataSourceParameters subParameters = this.viewStateContext.getDataSourceFor(subReport);
            subParameters.setDrillDownParameters(parameters);
            final ReportDocument reportDocument = this.viewStateContext.getReportDocument();
            // Only a drill-down on this context's own document can invalidate the held source.
            if (reportDocument == subReport) {
                if ((this.dataEngine != null) && (!this.dataEngine.getParameters().equals(subParameters))) {
                    setDataEngine((ReportDataSource) null);
                }
            }
            getDataEngine();
        }
    }

    /**
     * Alerts passed here are ignored.
     */
    void setAlerts(List<ReportAlert> alerts)
    {
        // Nothing to do.
    }
}
