/*
 * Ties a report parameter set (the view state) to the report processor that serves its data, and
 * keeps that link in step as the state changes. Constructors and the static factories build a
 * ReportParameterSet and hand it to setStateData, which drops the processor held for the old state
 * and looks one up for the new state through the document's DataSourceManagerImpl. loadDataSource
 * only finds an existing processor, while fetchDataSource also creates one when none exists and
 * replaces one whose parameters no longer match. applyRequest and applyDrillDown edit the state,
 * drop the cached processor when the session document's parameters change, then reload it.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.ReportAlert;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class DocumentSession
{
    private static final Logger LOGGER = LogManager.getLogger("com.jalrolor.reports.dataengine");

    /**
     * Cached processor for the current state; null until a lookup finds one, and cleared whenever
     * the parameters it was made for stop matching.
     */
    ReportProcessor dataSource = null;
    ReportParameterSet viewStateData = null;
    /**
     * Set only while a lookup runs; a nested loadDataSource or fetchDataSource call during that
     * time skips the lookup and returns the current cached value.
     */
    boolean loading = false;

    boolean refreshPending;

    DocumentSession(ReportParameterSet stateData)
        throws DataEngineException
    {
        CrystalAssert.assertTrue(stateData != null);

        setStateData(stateData);
    }

    /**
     * Gives the new session its own ReportParameterSet instance built from the other session's
     * state rather than sharing the same instance.
     */
    DocumentSession(DocumentSession viewState)
        throws DataEngineException
    {
        ReportParameterSet state = viewState.getStateData();

        CrystalAssert.assertTrue(state != null);

        setStateData(new ReportParameterSet(state));
    }

    // The new session loads its data source when it is constructed.
    static DocumentSession fromDocument(ReportDocument document ) throws DataEngineException
    {
        DataSourceManagerImpl mgr = null;
        ReportParameterSet state = ReportParameterSet.create(document);
        return new DocumentSession(state);
    }

    /**
     * Works like the copy constructor: the argument is not stored, a new set built from it is.
     */
    DocumentSession withState(ReportParameterSet stateData)
        throws DataEngineException
    {
        CrystalAssert.assertTrue(stateData != null);
        ReportParameterSet state = new ReportParameterSet(stateData);

        return new DocumentSession(state);
    }

    static DocumentSession derive(
        DocumentSession previous,
        GroupPath drillPath,
        ReportAlert alert
    )
        throws DataEngineException
    {
        CrystalAssert.assertTrue(previous != null);

        ReportDocument document = previous.getDocument();
        DataSourceManagerImpl mgr = (DataSourceManagerImpl) document.getDataSourceManager();
        // Duplicate the ViewState.
        ReportParameterSet state = new ReportParameterSet(previous.getStateData());

        // Get the default parameters for this document from the VS and update its drill path
        // and/or spotlight
        DocumentParameters params = state.findParameter(document);

        // The drill path is applied only when it has at least one element; null or empty keeps the
        // path already in the duplicated state.
        if ((drillPath != null) && (drillPath.getLength() > 0))
            params.setGroupPath(drillPath);

        if (alert != null)
        {
            // Apply the alert to the parameters of the alert's document.
            state.findParameter(
                alert.getReportDefinition().getReportDocument()).applyAlert(alert);
        }

        // Add the parameters of the data source to the ViewState.
        state.addParameter((DocumentParameters) mgr.findOrCreateDataSource(params, true).getParameters());

        // Only the duplicate was edited, so the previous session keeps its own state and
        // processor.
        return new DocumentSession(state);
    }

    @Override
    public boolean equals(Object aThat)
    {
        if ((aThat == null) || (!aThat.getClass().equals(this.getClass())))
            return false;

        DocumentSession viewState = (DocumentSession) aThat;

        if (!getDocument().equals(viewState.getDocument()))
            return false;

        if (!getStateData().equals(viewState.getStateData()))
            return false;

        // Compared by identity: both sessions must resolve to the same processor instance, or both
        // to null. The calls may also cache a processor on either session.
        try
        {
            // If there is not a dataengine equality for our fetch, then it's never going
            // to be equivalent.
            if (loadDataSource() != viewState.loadDataSource())
                return false;
        }
        catch (DataEngineException dataEngineException)
        {
            LOGGER.error("Failed to compare two ViewState objects.  "
                + "Assuming they are no equal.", dataEngineException);

            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Mixes document, state and whether a processor is present; with document hash 1 and state
        // hash 2, result is 37, then 18*37+2+37 = 705, then 18*705+37 = 12727 when a processor is
        // loaded, or stays 705 when none is.
        int result = 37 * getDocument().hashCode();

        result = result + (17 * result + getStateData().hashCode() + 37);

        ReportProcessor dataEng = null;
        try
        {
            dataEng = loadDataSource();
        }
        catch (DataEngineException dataEngineException)
        {
            LOGGER.error("Failed to find a data source for the ViewState object.  "
                + "Hashcode may be incorrect.", dataEngineException);
        }

        if (dataEng != null)
            result += 17 * result + 37;

        return result;
    }

    void setRefreshPending(boolean aRefreshPending)
    {
        refreshPending = aRefreshPending;
    }

    boolean isEnabled()
    {
        return refreshPending;
    }

    boolean isDisabled()
    {
        return !isEnabled();
    }

    ReportDocument getDocument()
    {
        return viewStateData != null ? viewStateData.getDocument() : null;
    }

    ReportParameterSet getStateData()
    {
        return viewStateData;
    }

    /**
     * Usable only with a document, no pending request on its parameters and no pending changes in
     * the state.
     */
    boolean isUsable()
    {
        return !hasPendingUpdate() && !isFinished() && getDocument() != null;
    }

    boolean hasPendingUpdate()
    {
        if (viewStateData != null)
        {
            // Looks up the parameters of the state's own document; without state this method
            // returns false.
            DocumentParameters params = viewStateData.findParameter(getDocument());
            return (params.getPendingRequest() != null);
        }

        return false;
    }

    boolean isFinished()
    {
        return ((viewStateData != null) && viewStateData.hasPendingChanges());
    }

    void resetCaches()
    {
        if (viewStateData != null)
            viewStateData.synchronize();
    }

    boolean isDataLoaded() throws DataEngineException
    {
        ReportProcessor arDataSource = loadDataSource();

        // Goes through loadDataSource, so it never creates a processor; false when none exists yet
        // for these parameters.
        return ((arDataSource != null) && arDataSource.hasData());
    }

    void setStateData(ReportParameterSet stateData) throws DataEngineException
    {
        // Passing the set already held is a no-op, so the cached processor survives.
        if (stateData == viewStateData)
            return;

        ReportDocument doc = getDocument();

        // Release previous hold on the data-source.
        if (viewStateData != null)
            setDataSource(null);

        // The new state is set after the release so loadDataSource below looks up a processor for
        // the new parameters instead of returning the old cached one.
        viewStateData = stateData;

        if (viewStateData != null)
            loadDataSource();
    }


    void setDataSource(ReportProcessor dataSource)
    {
        this.dataSource = dataSource;
    }

    ReportProcessor loadDataSource() throws DataEngineException
    {
        // Looks up only when nothing is cached; a cached processor is returned as is even if the
        // parameters changed, which is why the apply methods clear it first.
        if ((dataSource == null) && (viewStateData != null) && !loading)
        {
            loading = true;

            try
            {
            ReportDocument doc = viewStateData.getDocument();
            DocumentParameters params = viewStateData.findParameter(doc);
            CrystalAssert.assertTrue(params != null);

            DataSourceManagerImpl mgr = (DataSourceManagerImpl) doc.getDataSourceManager();
            ReportProcessor dataEngine = mgr.findDataSource(params);
            // A failed lookup leaves the cache null, so the next call tries again.
            if (dataEngine != null)
                setDataSource(dataEngine);
            }
            finally
            {
                // Cleared in finally so an exception from the lookup does not leave later lookups
                // skipped for good.
                loading = false;
            }
        }

        return dataSource;
    }

    ReportProcessor fetchDataSource() throws DataEngineException
    {
        ReportProcessor fetched = null;

        if ((viewStateData != null) && !loading)
        {
            ReportDocument doc = viewStateData.getDocument();
            DocumentParameters params = viewStateData.findParameter(doc);
            CrystalAssert.assertTrue(params != null);

            if (dataSource == null)
            {
                loading = true;

                try
                {
                    DataSourceManagerImpl mgr = (DataSourceManagerImpl) doc.getDataSourceManager();

                    // Unlike loadDataSource, this creates the processor when the manager has none
                    // for these parameters.
                    ReportProcessor dataEngine = mgr.findOrCreateDataSource(params, true);

                    setDataSource(dataEngine);
                }
                finally
                {
                    loading = false;
                }
            }
            else if (!dataSource.getParameters().equals(params))
            {
                // Clearing the cache sends the recursive call into the creation branch, so it
                // recurses once; the result is read back from the cached field.
                setDataSource(null);

                fetched = fetchDataSource();
            }
        }

        return dataSource;
    }

    void applyRequest(DocumentParameters parameters) throws DataEngineException
    {
        if (viewStateData != null)
        {
            CrystalAssert.assertTrue(parameters != null);
            // Parameters are added for any document, but only those for this session's own
            // document can invalidate the cached processor.
            viewStateData.addParameter(parameters);

            ReportDocument doc = viewStateData.getDocument();
            if (parameters.getDocument() == doc)
            {
                // Dropped only when the parameters differ from those the processor was made with,
                // so repeating the same request keeps the processor.
                if ((dataSource != null) && !dataSource.getParameters().equals(parameters))
                    setDataSource(null);
            }

            loadDataSource();
        }
    }

    void applyFilters(List filters)
    {
    }

    void applyDrillDown(ReportDocument lowerDoc, DrillDownParameters parameters)
        throws DataEngineException
    {
        if (viewStateData != null)
        {
            // Drill-down parameters go onto the lower document's entry in the state, which may be
            // this session's document or another one.
            DocumentParameters params = viewStateData.findParameter(lowerDoc);

            params.setDrillDownParameters(parameters);

            ReportDocument document = viewStateData.getDocument();

            if (document == lowerDoc)
            {
                if ((dataSource != null) && !dataSource.getParameters().equals(params))
                    setDataSource(null);
            }

            loadDataSource();
        }
    }

    void reset()
    {
        // The next loadDataSource or fetchDataSource call looks the processor up again for the
        // current state.
        setDataSource(null);
    }
}
