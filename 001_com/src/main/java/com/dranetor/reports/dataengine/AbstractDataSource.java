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
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for the record source specific behavior
 * 
 */

abstract class AbstractDataSource extends CDObjectWithDependencies
{
    /** logger for query execution */
    private static final Logger logger18 = LogManager.getLogger("com.dranetor.reports.dataengine.datasource");
    
    /**
     * Stays -1 until setCaseId or loadState runs. This id selects the processing plan and the
     * context definition from the query.
     */
    private int caseId = -1;
    
    /** The data layer data source */
    protected IDLDataSource dataSource;
    
    /** This attribute indicates that the contained record set is current. */
    private  boolean upToDate =  false;
    
    /** 
     * Number of acquisitions made while the data source was not yet initialized
     */
    private int pendingDeferrals = 0;
    
    /** The number of data sources that have been allocated from this query */
    private int useCount = 0;

    int getCaseId() 
    {
        return caseId;
    }

    void setCaseId (int theId) 
    {
        caseId = theId;
    }

    /**
     * Returns the requested context definition.  
     * It is the Query Context definition identified by this data source's case id.
     * 
     * @return ContextDefinition  definition  identified by the case id
     */
    public ContextDefinition getContextDefinition()
    {
        RDPQuery query = getQuery();
        if (query != null)
        {
            return query.getDefinition(caseId);
        }
        return null;
    }

    /** 
     * Returns the most granular context node for this query
     * @return the most granular context node for this query
     */
    protected Context getDefaultContext()
    {
        ContextDefinition definition = getContextDefinition();
        if (definition != null)
        {
            return definition.getMostGranularContext();
        }
        return null;
    }

    /**
     * Returns the least granular context node for this query
     * @return the least granular context node for this query      
     */
    protected Context getBaseContext()
    {
        return getDefaultContext().getRootContext();
    }
    
    /**
     * Return the context for a specific group path
     * @param theGroupPath
     * @return the context, or null if there is no context definition
     */
    protected Context getContextForGroup(GroupPath theGroupPath)
    {
        ContextDefinition definition = getContextDefinition();
        if (definition != null)
        {
            return definition.getContext(theGroupPath);
        }
        return null;
    }

    /**
     * Returns true if the data source supports "theContext".
     * @param theContext
     * @return true if the data source supports "theContext"; otherwise false.
     * @throws DataEngineException
     */
    boolean supportsContext(Context theContext) throws DataEngineException
    {
        // The context's level count is expected to equal this source's case id.
        assert(theContext.getLevelCount() == getCaseId());
        
        IDLDataSource source;
        try {
            source = getDataSource();
        } catch (LogonFailureException lfe) {
            throw new DataEngineException("JRC00003194", null, lfe);
        }
        return source.matches(theContext);
    }
    
    
    /**
     * Returns the row set of the data source for theContext.
     * 
     * @param theContext
     * @return the row set
     * @throws CrystalException
     */
    public IRARowSet getRowSet(Context theContext) throws CrystalException
    {
        assert(theContext.getLevelCount() == caseId);
        
        return getDataSource().getRowSet(theContext);
    }
    
    GroupPath getGroupPath(Context theContext) throws DataEngineException, LogonFailureException{
        IDLDataSource source = getDataSource();
        GroupPath answer = null;
        try {
            answer = source.getGroupPath(theContext);
        } catch (DataLayerException dle) {
            throw new DataEngineException("JRC00003196",  "",  dle);
        }
        
        return answer;
    }
    
    abstract DataSourceManagerCoordinator getCoordinator();
    
    /**
     * Returns the Query this object exists for.
     * 
     * @return theQuery
     */
    abstract RDPQuery getQuery();
    
    /**
     * @return true if the record set is up to date and can be used without further processing.
     */
    boolean isUpToDate()
    {
        return upToDate;
    }

    /**
     * Sets the UpToDate boolean of the data source. 
     */
    void setUpToDate(boolean isUpToDate)
    {
        upToDate = isUpToDate;
    }

    
    /**
     * Gets the values of the named parameter.
     * 
     * @return parameter value
     * @throws ParameterException 
     */
    protected abstract List<CrystalValue> getParameterValues(String parameterName) throws ParameterException;

    /**
     * Gets the default values of the named parameter.
     * 
     * @return parameter value
     * @throws ParameterException 
     */
    protected abstract List<CrystalValue> getDefaultParameterValues(String parameterName) throws ParameterException;

    /**
     * Creates or reuses the IDLDataSource obtained from query plan
     * 
     * If no prepared data source is found for the plan, a new instance is created;
     * otherwise the existing instance is initialized with the new plan.
     * The data source is then put into the data source manager's pool.
     */
    void initializeDataSource() throws DataEngineException
    {
        // The order below matters: look for a pooled source under the new plan, then under the old
        // one. Reuse it or create one, replay the deferred acquisitions, pool the source under the
        // new plan, move the use counts, and finally swap the plans.
        if (logger18.isInfoEnabled())
            logger18.info("Initializing data source");

        
        RDPQuery query = getQuery();
        ProcessingPlan plan = query.getPlanById(caseId);
        if (plan == null) {
            throw new DataEngineException("JRC00003183",  "",  DataEngineResources.getFactory(),"FailedToBuildProcessingPlans");
        }

        
        try {
            ProcessingPlan oldPlan = query.findPlan(caseId);
        
            // Retrieve a candidate data source. This may fail to find a suitably prepared data source.
            IDFRuntime runtime;
            IDLDataSource oldDataSource = dataSource; // Remember old data source, if any
            QueryDataSourceManager manager = getCoordinator().getQueryDataSourceManager(); 
            // A source pooled under the old plan is still accepted. It is re-initialized with the
            // new plan and moved in the pool.
            if ((dataSource = manager.getDataSource(query, plan)) == null) {
                dataSource = manager.getDataSource(query, oldPlan);
            }
            runtime = query.getRuntime();
            if (dataSource == null) {
    	        // Didn't find a prepared data source  
                // Create a data source instance.
                
                dataSource = DataLayerDataSourceFactory.createDataSource(plan, runtime, getCoordinator().getTempFileManager(), getCoordinator().getReportDocument().getWorkerProgress());
            } else {
                // Re-prepare the existing data source for the new plan
                dataSource.initialize(plan, runtime);
                // Removed under the old plan so that the pool holds this source only under the new
                // plan, which is added below.
                manager.removeDataSource(query, oldPlan);
            }
            
            // Apply the acquisitions made before the data source existed.
            for (int dc = pendingDeferrals; dc > 0; --dc) {
                // Each acquire made while no source existed is replayed here as one close call,
                // the same call acquire makes on an existing source.
                dataSource.close();
            }
            pendingDeferrals = 0;
            
            // Now put the data source into the pool.
            manager.putDataSource(query, plan, dataSource);

            // Copy use count information from old to new data source
            adoptSource(oldDataSource);
            
            // new plan is now the current one, old one is now spare
            query.swapActivePlan(oldPlan, plan);
            
        } catch (DataLayerException dle) {
            throw new DataEngineException("JRC00003179",  "",  dle);
        }
        
    }

    /**
     * Returns a flag indicating whether the datasource holds any records.
     * Initializes the data source for the current processing plan when needed.
     * @return
     *     false if the data source is already up to date,
     *     true if there is no context definition,
     *     otherwise whether the data source is open.
     * @throws DataEngineException
     */
    boolean hasRecords() throws DataEngineException
    {
        // An up-to-date source reports false without initializing anything.
        if (isUpToDate())
            return false;

        // now do the usual validation
        if (getContextDefinition() == null)
            return true;

        // Ensure that data source is correct for the current processing plan. 
        initializeDataSource();
        assert dataSource != null;
       
        try {
            return dataSource.isOpen();
        } catch (DataLayerException dle) {
            throw new DataEngineException("JRC99999999",  "",  dle);
        }
    }
    
    
    /**
     * Refreshes or recycles the data source and marks it up to date.
     * @throws LogonFailureException 
     * @throws DataEngineException 
     */
    void refreshInBackground () throws DataEngineException, LogonFailureException
    {
        if (logger18.isInfoEnabled())
            logger18.info("Start background processing.");
        
        try {

            initializeDataSource();

            // An open source is refreshed with connectivity checked and parameters applied. A
            // closed source is recycled without either.
            if (dataSource.isOpen()) {
    
                // now refresh the the data source and set refreshed state
                if (logger18.isInfoEnabled())
                    logger18.info("Refreshing data source.");

                checkConnectivity();
                applyParameters();
        		dataSource.refresh(ExecuteOptions.ForceRefresh);

            } else {
    
                if (logger18.isInfoEnabled())
                    logger18.info("Recycling data source.");

                dataSource.refresh(ExecuteOptions.ForceRecycle); 
                
            }
            // Set only after the refresh or recycle succeeds. A failure leaves the source not up
            // to date.
            setUpToDate(true);
            
        } catch (LogonFailureException lfe) {
            // Caught ahead of CrystalException so that a logon failure reaches the caller as it
            // is, not wrapped in a DataEngineException.
            throw lfe;
        } catch (CrystalException ce) {

            throw new DataEngineException("JRC00003183",  "",  ce);
        }
    }

    private void applyParameters() throws DataLayerException, ParameterException {
       
        for (IDFParameter dataLayerParameter : dataSource.getParameters()) {

            List<CrystalValue> parameterValues = getParameterValues(dataLayerParameter.getName());
            // A null or empty value list falls back to the defaults. If those are also null or
            // empty, the parameter cannot be applied and an exception is thrown.
            if ((parameterValues == null) || (parameterValues.size() == 0)) {
                
                parameterValues = getDefaultParameterValues(dataLayerParameter.getName());
                if ((parameterValues == null) || (parameterValues.size() == 0))
                {
                    ParameterException thrown = new ParameterException("", "", null, "The value of parameter-" + dataLayerParameter.getName() + " is empty", null);
                    thrown.printStackTrace();
                    throw thrown;
                }
            }

            // More than one value is passed as a single ArrayValue. Exactly one value is passed as
            // it is.
            if (parameterValues.size() > 1)
            {
                // multi-valued parameter, must be converted from List<CrystalValue> to ArrayValue
                ArrayValue arrayValue = ArrayValue.fromList((List)parameterValues);
                dataSource.setParameterValue(dataLayerParameter, arrayValue);
            }
            else
            {
                dataSource.setParameterValue(dataLayerParameter, parameterValues.get(0));
            }        
        }        
    }


    /**
     * resets the up to date property to false & clears cache data.
     */
    void invalidate()
    {
        if (logger18.isInfoEnabled())
            logger18.info("Invalidate data source.");

        if (dataSource != null) {
            dataSource.clearCache();
        }
        setUpToDate(false);
    }
    
    
    /**
    * Fetches the instance of IDLDataSource. This method ensures the datasource is initialized and up to date,
    * refreshing as necessary.
    * 
    * @return the data source
    * @throws LogonFailureException 
    * @throws DataEngineException 
    */
   protected IDLDataSource getDataSource() throws DataEngineException, LogonFailureException 
   {

       // Refreshes only when not up to date, so later calls reuse the same source.
       if (!isUpToDate()){
           
           WorkerProgress progress = getCoordinator().getReportDocument().getWorkerProgress();
           
	       // The hold is released in finally, even if refresh throws.
	       progress.acquireHold();
	       try {
	            refreshInBackground ();
	       } finally {
	            progress.releaseHold();
	       }
	       
	       // Cancellation is checked only after the hold has been released.
	       progress.checkCancelled();
       }

       assert dataSource != null && isUpToDate();
       
       return dataSource;
   }


    

   /**
     * Saves the case id and the up to date flag to the archive.
     */
    void saveState(final ITslvOutputRecordArchive theArchive) throws SaveLoadException
    {

        theArchive.startRecord(
            6303,
            3072,
            4);
        // Writes the case id, then the up-to-date flag. loadState reads them back in that order.
        theArchive.storeInt32(caseId);
        theArchive.storeBoolean(upToDate);
        theArchive.endRecord();
    }    
    
    /**
     * Loads the case id and the up to date flag from the archive.
     */
    void loadState(final ITslvInputRecordArchive theArchive) throws SaveLoadException
    {
        // load data members
        theArchive.loadNextRecord(
            6303,
            3072,
            6001);
        caseId = theArchive.loadInt32(); // ref id
        upToDate  = theArchive.loadBoolean();
        theArchive.skipRestOfRecord();
    }
      
    
    /**
     * Allocate the data source.
     * <p>
     * Obtains a usage count on the data source.
     */
    void acquire()
    {
        // An existing source takes the acquisition as a close call. Without a source, the call is
        // deferred until initializeDataSource replays it.
        if (dataSource != null) {
            dataSource.close();
        } else {
            // Data source not initialized yet.
            // Note the new pending deferral.
            ++pendingDeferrals;
        }
        ++useCount;
    }

    /**
     * Release the data source.
     * <p>
     * Release the usage count on the data source.  
     * If there are no inuse record sources the data source is dropped.
     */
    void release()
    {
        if (dataSource != null) {
            releaseSource(dataSource);
        } else if (pendingDeferrals > 0) {
            // Data source not initialized yet.
            // Hence reduce the pending deferral count.
            --pendingDeferrals;
        }
        // When the count reaches zero or below, the source reference is dropped and the state is
        // marked not up to date, so the next use initializes again.
        --useCount;
        if (useCount <= 0) {
            dataSource = null;
            setUpToDate(false);
        }
    }
    
    /**
     * Determine if record source is currently inuse.
     * @return true if in use.
     */
    boolean isInUse()
    {
        return useCount > 0;
    }
    
    /**
     * Get usage count.
     * @return data source usage count
     */
    int getUseCount()
    {
        return useCount;
    }

    /**
     * Reset the data source.
     * <p>
     * Hands the active and spare processing plans to the data source manager.
     * Forces the data source to be initialized next time its needed.
     */
    void reset()
    {
        RDPQuery query = getQuery();
        if (query != null) {    
            try {
               // Only when a plan exists for this case id are the active plan and the spare taken
               // from the query handed to the manager.
               ProcessingPlan plan = query.getPlanById(caseId);
               if (plan != null) {    
                   ProcessingPlan spare = query.takePlan(getCaseId());
                   getCoordinator().getQueryDataSourceManager().replacePlan(query, plan, spare);
               }
            } catch (DataProcessingException dpe) {
                throw new GeneralException("JRC99999999",  null,  dpe);
            }    
        }
        setUpToDate(false);
    }
    
    
    /**
     * Adopts the new data source.
     * <p>
     * Moves the use counts from the old data source to the current one.
     * @param oldDataSource old data source.
     */
    private void adoptSource(IDLDataSource oldDataSource)
    {
        if (oldDataSource == null)
            return;
        assert dataSource != null;
        assert pendingDeferrals == 0;
        
        if (oldDataSource != dataSource) {
            // Copy the use count from old source to the currently active one.
            for (int oc = useCount; oc > 0; --oc) {
                releaseSource(oldDataSource);
                dataSource.close();
            }
        }
    }    
    
    /**
     * Releases a use count on a data source.
     * <p>
     * When no longer in use the data source is removed from the manager's pool.
     * @param aDataSource to be released.
     */
    private void releaseSource(IDLDataSource aDataSource)
    {
        assert aDataSource != null && aDataSource.hasCachedData();    
        aDataSource.release();
        // Once the source holds no cached data (the last release has reset it), it is removed from
        // the pool under every plan that maps to this very instance: not only the current and the
        // spare plan, but also a plan the query has replaced without the pool being told (a plan
        // committed with no old plan named), which a later equal plan would find, reset, again.
        if (! aDataSource.hasCachedData()) {
            // data source is no longer in use
            // -- so remove from the pool
            Map<ProcessingPlan, IDLDataSource> pooled = getCoordinator().getQueryDataSourceManager().get(getQuery());
            if (pooled != null) {
                pooled.values().removeIf(source -> source == aDataSource);
            }
        }
    }
    
    
    /** Throws if connections to the database server are disallowed and the plan needs them.   
     * @throws DBConnectivityUnsupportedException
     */
    protected void checkConnectivity() 
    {
        ProcessingPlan plan = this.getQuery().getPlanById(caseId);
        if (plan != null) {
            // True when the plan has any queries or sub-plans.
            boolean isSubNotEmpty = ! plan.isEmpty();
            // The configuration flag defaults to false, so connections are blocked only when it is
            // set and the plan needs them.
            if (Engine.getDefault().getConfigurationManager().getBoolean("DisallowConnectionsToDBServer", false) && isSubNotEmpty) 
            {
                throw new DBConnectivityUnsupportedException("JRC00003008", null);
            }            
        }
     }

}
