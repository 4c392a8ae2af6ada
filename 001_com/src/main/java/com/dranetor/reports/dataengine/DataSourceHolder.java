package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFRuntime;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.DBConnectivityUnsupportedException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.datalayer.DataLayerDataSourceFactory;
import com.dranetor.reports.datalayer.DataLayerException;
import com.dranetor.reports.datalayer.ExecuteOptions;
import com.dranetor.reports.datalayer.IDLDataSource;
import com.dranetor.reports.reportdefinition.ParameterException;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base class for data source holders.
 * Encapsulates functionality around handling a data source
 */
abstract class DataSourceHolder extends CDObjectWithDependencies
{
    private int caseNumber = -1;
    protected IDLDataSource dataSource;
    private boolean initialized = false;
    /**
     * Counts references requested through acquire before any data source existed; they are applied
     * to the data source once initializeDataSource sets one.
     */
    private int pendingCount = 0;
    /**
     * Number of outstanding acquire calls not yet matched by release; when it reaches zero the
     * data source is dropped.
     */
    private int useCount = 0;

    private static final Logger log = Logger.getLogger("com.dranetor.reports.dataengine.datasource");

    int getCaseNumber()
    {
        return caseNumber;
    }

    void setCaseNumber(final int caseNumber)
    {
        this.caseNumber = caseNumber;
    }

    /**
     * @return the ContextDefinition, based on the case number of the source being used,
     * or null if there is no query.
     */
    public ContextDefinition getContextDefinition()
    {
        RDPQuery query = getQuery();
        if (query != null)
        {
            return query.getContextDefinition(caseNumber);
        }
        return null;
    }

    /**
     * @return the Context, based on the case number of the source being used.
     */
    protected Context getContext()
    {
        final ContextDefinition cd = getContextDefinition();
        if (cd != null)
        {
            return cd.getDefaultContext();
        }
        return null;
    }

    /**
     * @return the root Context, based on the case number of the source being used.
     */
    protected Context getRootContext()
    {
        return getContext().getRootContext();
    }

    /**
     * @param groupPath the group path.
     * @return the Context that has the matching group path, based on the case number
     * of the source being used.
     */
    protected Context createContextForGroup(GroupPath groupPath)
    {
        final ContextDefinition cd = getContextDefinition();
        return cd != null ? cd.findContext(groupPath) : null;
    }

    /**
     * @param context
     * @return true IF there are more records in the data source
     *         false IF no more records.
     * @throws DataEngineException
     */
    boolean fetchRows(final Context context) throws DataEngineException
    {
        assert context.getCaseNumber() == getCaseNumber();

        try
        {
            return getDataSource().fetchRows(context);
        }
        catch (LogonFailureException ex)
        {
            throw new DataEngineException(
                    "JRC00003194",
                    null,
                    ex);

        }
    }

    /**
     * @param context Context for which to retrieve the row set
     * @return the row set being processed.
     * @throws CrystalException if anything goes wrong.
     */
    public IRARowSet getRowSet(final Context context) throws CrystalException
    {
        assert context.getCaseNumber() == caseNumber;
        return getDataSource().getRowSet(context);
    }

    /**
     * Call out to the data source to resolve a group path, given the current context.
     *
     * @param context
     * @return the resolved GroupPath
     * @throws DataEngineException if anything goes wrong
     */
    GroupPath resolveGroupPath(final Context context) throws
                                                          DataEngineException,
                                                          LogonFailureException
    {
        final IDLDataSource dataSource = getDataSource();

        try
        {
            return dataSource.resolveGroupPath(context);
        }
        catch (DataLayerException e)
        {
            throw new DataEngineException(
                    "JRC00003196",
                    "",
                    e);
        }
    }

    abstract DataSourceManagerCoordinator getCoordinator();

    /**
     * @return the query used to define the data set
     */
    abstract RDPQuery getQuery();


    /**
     * @param parameterName name of the parameter being checked
     * @return the value objects of this parameter.
     */
    protected abstract List<CrystalValue> getParameterValues(final String parameterName) throws ParameterException;

    /**
     * @return whether the current data source has been successfully prepared.
     */
    boolean isInitialized()
    {
        return initialized;
    }

    void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }
    // data source handling

    /**
     * Obtain a data source for the current processing plan, reusing a cached one if possible,
     * otherwise creating a new one.
     *
     * Sets the dataSource protected member variable.
     *
     * @throws DataEngineException if necessary.
     */
    void initializeDataSource()
                           throws DataEngineException
    {
        if (log.isInfoEnabled())
        {
            log.info("Initializing data source");
        }

        final RDPQuery query = getQuery();
        final ProcessingPlan plan = query.getProcessingPlan(caseNumber);
        if (plan == null)
        {
            throw new DataEngineException(
                    "JRC00003183",
                    "",
                    DataEngineResources.getFactory(),
                    "FailedToBuildProcessingPlans");
        }

        try
        {
            // get details processing plan
            final ProcessingPlan detailsProcessingPlan = query.getDetailsProcessingPlan(caseNumber);

            // Kept so its references can be moved to the new data source after the new one is
            // ready, and released only then.
            final IDLDataSource oldDataSource = this.dataSource;

            // Try to get a data source that matches the plan, then one that matches
            // the details plan
            QueryDataSourceManager sourceManager = getCoordinator().getQueryDataSourceManager();

            // A cached source for the main plan is tried first, then one built for the details
            // plan, before a new one is created.
            dataSource = sourceManager.findDataSource(query, plan);
            if (dataSource == null)
            {

                dataSource = sourceManager.findDataSource(query, detailsProcessingPlan);
            }

            IDFRuntime runtime = query.getRuntime();

            if (dataSource == null)
            {
                // create a data source
                dataSource = DataLayerDataSourceFactory.createDataSource(plan,
                                                                 runtime,
                                                                 getCoordinator().getDataLayerContext(),
                                                                 getCoordinator().getProcessingContext().getWorkerProgress());
            }
            else
            {
                // update the existing data source for the plan
                dataSource.updatePlan(plan,  runtime);
                // the data source is no longer available for the details plan
                sourceManager.removeDataSource(query, detailsProcessingPlan);
            }

            // apply the references acquired while no data source was set
            while (pendingCount > 0)
            {
                dataSource.addReference();
                --pendingCount;
            }

            // remember this data source for future use
            sourceManager.addDataSource(query, plan, dataSource);

            // release old, once the new data source is ready
            releaseDataSource(oldDataSource);

            // remember which plans were used
            query.setUsedPlans(detailsProcessingPlan, plan);
        }
        catch (DataLayerException ex)
        {
            throw new DataEngineException(
                    "JRC00003179",
                    "",
                    ex
            );
        }
    }

    /**
     * @return whether the data source still needs to be refreshed
     * @throws DataEngineException in case of difficulty
     */
    boolean hasRecords()
                throws DataEngineException
    {
        // Once initialized this reports false; if there is no context definition it reports true
        // without touching any data source.
        if (initialized == true)
        {
            return false;
        }
        else
        {
            if (getContextDefinition() == null)
            {
                // There is no context definition for this query.
                return true;
            }
        }

        initializeDataSource();

        assert dataSource != null;

        try
        {
            return dataSource.needsRefresh();
        }
        catch (DataLayerException ex)
        {
            throw new DataEngineException(
                    "JRC99999999",
                    "",
                    ex);
        }
    }

    /**
     * Go through the steps necessary to prepare the data source for use.
     * @throws DataEngineException if anything goes wrong
     * @throws LogonFailureException if something goes wrong trying to connect
     */
    void refreshInBackground() throws DataEngineException, LogonFailureException
    {
        if (log.isInfoEnabled())
        {
            log.info("Start background processing.");
        }
        try
        {
            initializeDataSource();
            // A stale source binds parameters and is executed with ForceRefresh; otherwise the
            // existing results are reused through ForceRecycle.
            if (dataSource.needsRefresh())
            {
                // refresh the datasource
                if (log.isInfoEnabled())
                {
                    log.info("Refreshing data source.");
                }
                // Checked before parameters are bound or the query runs, so a forbidden connection
                // fails without doing any work.
                checkConnectivity();

                applyParameters();
                dataSource.execute(ExecuteOptions.ForceRefresh);
            }
            else
            {
                if (log.isInfoEnabled())
                {
                    log.info("Recycling data source.");
                }
                dataSource.execute(ExecuteOptions.ForceRecycle);
            }
            // Set only after execute succeeds, so a failed attempt is run again on the next
            // getDataSource call.
            setInitialized(true);
        }
        catch(LogonFailureException ex)
        {
            // Rethrown as is, so the logon failure is not wrapped as the DataEngineException in
            // the next catch block.
            throw ex;
        }
        catch (CrystalException ex)
        {
            throw new DataEngineException(
                                         "JRC00003183",
                                         "",
                                         ex
                                         );
        }
    }


    /**
     * Bind parameters used by the underlying data source.
     *
     * @throws DataLayerException
     */
    private void applyParameters() throws DataLayerException, ParameterException
    {
        for (final IDFParameter parameter : dataSource.getParameters())
        {
            List<CrystalValue> parameterValues  = getParameterValues(parameter.getName());

            final CrystalValue parameterValue;
            // Several values are passed as one array value; a single value is passed as it is; an
            // empty list makes get(0) throw.
            if (parameterValues.size() > 1)
            {
                parameterValue = ArrayValue.fromList(parameterValues);
            }
            else
            {
                parameterValue = parameterValues.get(0);
            }

            // Binds the new parameter value to data source
            dataSource.setParameterValue(parameter, parameterValue);
        }
    }

    /**
     * Invalidates the data source.
     */
    void invalidate()
    {
        if (log.isInfoEnabled())
        {
            log.info("Invalidate data source.");
        }
        if (dataSource != null)
        {
            dataSource.invalidate();
        }
        setInitialized(false);
    }

    /**
     * Get the data source we've been associated with, ensuring that it has been initialized.
     *
     * @return the initialized data source.
     * @throws DataEngineException if there is a problem initializing
     * @throws LogonFailureException if there is a logon problem
     */
    protected IDLDataSource getDataSource() throws DataEngineException,
                                                     LogonFailureException
    {
        if (!isInitialized())
        {
            final WorkerProgress workerProgress = getCoordinator().getProcessingContext().getWorkerProgress();
            workerProgress.startWork();
            try
            {
                // startWork and stopWork always run in pairs; workCompleted is reached only when
                // the refresh succeeds.
                refreshInBackground();
            }
            finally
            {
                workerProgress.stopWork();
            }
            workerProgress.workCompleted();
        }

        assert dataSource != null && isInitialized();
        return dataSource;
    }

    /**
     * Save the state information stored by this data source holder.
     * Does not save the dependency information stored by CDObjectWithDependencies.
     *
     * Saved state is the case number of the current data source and whether
     * the data source has been initialized.
     *
     * @param archive the archive to write to.
     * @throws SaveLoadException
     */
    void saveState(
            ITslvOutputRecordArchive archive) throws SaveLoadException
    {
        // The save and load methods use the same record identifiers and write the fields in the
        // same order: case number, then the initialized flag.
        archive.startRecord(
                            6303,
                            3072,
                            4);
        archive.storeInt32(caseNumber);
        archive.storeBoolean(initialized);
        archive.endRecord();
    }

    /**
     * Load the state information stored by this data source holder.
     * Does not load the dependency information stored by CDObjectWithDependencies.
     *
     * Loaded state is the case number of the current data source and whether
     * the data source has been initialized.
     *
     * @param archive the archive to read from
     * @throws SaveLoadException
     */
    void loadState(
            ITslvInputRecordArchive archive) throws SaveLoadException
    {
        archive.loadNextRecord(
                6303,
                3072,
                6001);
        caseNumber = archive.loadInt32();
        initialized = archive.loadBoolean();
        // Skips any extra fields after the two this method reads.
        archive.skipRestOfRecord();
    }

    /**
     * Reserve access to this data source holder.
     * If there is no data source yet, the reservation is applied once one is set.
     */
    void acquire()
    {
        if (dataSource != null)
        {
            dataSource.addReference();
        }
        else
        {
            // No source exists yet, so the reference is held back and applied by
            // initializeDataSource.
            ++pendingCount;
        }
        ++useCount;
    }


    /**
     * Indicate that we are done with this data source holder.
     * Once it is no longer in use, the data source is dropped.
     */
    void release()
    {
        if (dataSource != null)
        {
            // Drops one reference; when the source is no longer referenced, detachDataSource also
            // removes it from the manager's cache.
            detachDataSource(dataSource);
        }
        else if (pendingCount > 0)
        {
            --pendingCount;
        }

        --useCount;
        // At zero uses the holder forgets the source, and a later use runs initializeDataSource
        // again.
        if (useCount <= 0)
        {
            dataSource = null;
            setInitialized(false);
        }
    }

    boolean isInUse()
    {
        return useCount > 0;
    }


    int getUseCount()
    {
        return useCount;
    }

    /**
     * Suppress existing plans
     */
    void clearPlans()
    {
        final RDPQuery query = getQuery();
        if (query != null)
        {
            try
            {
                final ProcessingPlan processingPlan2 = query.getProcessingPlan(caseNumber);
                if (processingPlan2 != null)
                {
                    // Both the current plan and the previous plan for this case number are given
                    // to the manager.
                    ProcessingPlan processingPlan1 = query.getPreviousPlan(getCaseNumber());

                    getCoordinator().getQueryDataSourceManager().suppressPlans(
                                                                          query,
                                                                   processingPlan2,
                                                                   processingPlan1
                                    );
                }
            }
            catch (DataProcessingException e)
            {
                throw new GeneralException("JRC99999999", null, e);
            }
        }
        // Always reset, even when there is no query, so the next access prepares the source again.
        setInitialized(false);
    }

    private void releaseDataSource(IDLDataSource value)
    {
        if (value == null)
        {
            return;
        }

        assert dataSource != null;
        assert pendingCount == 0;
        // Nothing is moved when the same source was found again, because its references already
        // cover this holder.
        if (value != dataSource)
        {
            // move each reference from the old data source to the current one
            for (int i = useCount; i > 0; --i)
            {
                detachDataSource(value);
                dataSource.addReference();
            }
        }
    }

    private void detachDataSource(IDLDataSource value)
    {
        assert value != null && value.isReferenced();

        value.removeReference();
        // Once the last reference is gone, the source is removed from the cache under the main
        // plan and the details plan, but only where that entry is this same source.
        if (value.isReferenced() == false)
        {
            final RDPQuery query = getQuery();
            QueryDataSourceManager sourceManager = getCoordinator().getQueryDataSourceManager();
            final ProcessingPlan processingPlan2 = query.getProcessingPlan(caseNumber);
            if (processingPlan2 != null && value == sourceManager.findDataSource(query, processingPlan2))
            {
                sourceManager.removeDataSource(query, processingPlan2);
            }
            final ProcessingPlan processingPlan1 = query.getDetailsProcessingPlan(caseNumber);
            if (processingPlan1 != null && value == sourceManager.findDataSource(query, processingPlan1))
            {
                sourceManager.removeDataSource(query, processingPlan1);
            }
        }
    }

    /**
     * Throws if the plan requires connections while connections to the database
     * server are disallowed.
     */
    protected void checkConnectivity()
    {
        final RDPQuery query = getQuery();
        ProcessingPlan plan = query.getProcessingPlan(caseNumber);
        if (plan != null)
        {
            // A connection is needed if the plan has any table source or command source.
            final boolean connectionsRequired = !plan.getTableSources().isEmpty()
                                              || !plan.getCommandSources().isEmpty();
            // The setting defaults to false, so connections are allowed unless it is configured.
            if (Engine.getDefault().getConfigurationManager().getBoolean("DisallowConnectionsToDBServer",false))
            {
                if (connectionsRequired)
                {
                    throw new DBConnectivityUnsupportedException("JRC00003008",  null);
                }
            }
        }
    }
}
