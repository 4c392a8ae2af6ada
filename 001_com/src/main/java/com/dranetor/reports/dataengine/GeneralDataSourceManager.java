package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.torvevia.reports.dpom.processingplan.ProcessingOptions;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.reportdefinition.DPOMCollection;
import com.dranetor.reports.reportdefinition.ReportOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Manages the general data sources and builds the processing plans for their contexts.
 */
public class GeneralDataSourceManager
{
    private final DataSourceManagerCoordinator coordinator;
    
    /**
     * A set, so registering the same source twice keeps one entry.
     */
    private Set<GeneralDataSource> dataSources = new HashSet<GeneralDataSource>();
    private ProcessingPlanBuilder planBuilder = new ProcessingPlanBuilder();

    /**
     * ProcessingPlanBuilder - A class to build ProcessingPlan and process plans against DataProcessingQuery
     *
     */
    private class ProcessingPlanBuilder extends ContextDefinitionFactory
    {
        /**
         * Set by beginBuild for each build, since one builder instance serves every source.
         */
        private RDPQuery query;   // prevent have to pass around
        private final ArrayList<ContextDefinition> contextDefinitions = new ArrayList<ContextDefinition>();
        private ProcessingPlan plan;

        /**
         * Find the preprocessed plan.  Or rebuild a plan, if we have to.
         */
        void buildPlan(GeneralDataSource ds)
        {
            // A source that already has a context definition is left unchanged.
            if (ds.getContextDefinition() != null)
                return;

            beginBuild(ds);
            // When reuse is possible, buildNewPlan combines the source's definition with the
            // definitions of the plan for a newly allocated id. Otherwise the new plan holds only
            // the source's own definition.
            if (canReuseSavedPlan(ds))
            {
                buildNewPlan(ds);
            }
            else
            {
                addContextDefinition(ds);
            }
            finishBuild(ds);
        }

        /* see if a saved plan is available.  */
        private boolean canReuseSavedPlan(GeneralDataSource sourceDS)
        {
            if (sourceDS.isDisabled())
                return false;
            
            DataSourceManager dscManager = GeneralDataSourceManager.this.coordinator.getDataSourceManager();
            try
            {
                // Reuse requires existing data sources, the same query object (a reference
                // comparison), and unset or default processing options. The cache must then
                // contain the collection or hold a matching one.
                if (!dscManager.hasAnyDataSource()
                    || sourceDS.getQuery() != dscManager.getQuery()
                    || !hasSameOptions(sourceDS))
                    return false;
                
                ContextPlanner cache = dscManager.getStateChangeHandler();
                if (cache.canReuseFields(sourceDS.getDpomCollection()))
                    return true;
                
                if (cache.filterFields(sourceDS.getDpomCollection()) == null)
                    return false;
                
                return true;
            }
            catch (DataProcessingException e)
            {
                throw new GeneralException("JRC99999999", null, e);
            }
        }

        /**
         * True if the options are unset or equal the default options.
         */
        private boolean hasSameOptions(GeneralDataSource sourceDS)
        {
        	ProcessingOptions po = sourceDS.getProcessingOptions ();
        	if (po == null)
        		return true;
        	// Non-null options that differ from the report defaults always block reuse.
        	if (po.equals(getDefaultProcessingOptions()))
            	return true;
            return false;
        }
        
        /**
         * Adds the data source's context definition and those of the saved plan
         * for a newly allocated id.
         */
        private void buildNewPlan(GeneralDataSource sourceDS)
        {
            addContextDefinition(sourceDS);

            DataSourceManager dscManager = GeneralDataSourceManager.this.coordinator.getDataSourceManager();
            assert sourceDS.getQuery() == dscManager.getQuery();

            try
            {
                // If the query holds a plan for the new id, its definitions are appended after the
                // source's. An old data context for that id with a record provider is refreshed in
                // the background.
                int caseId = dscManager.getStateChangeHandler().executeReport();
                plan  = query.getPlanById(caseId);
                if (plan != null)
                {
                    contextDefinitions.addAll(plan.getContexts());
                    ReportDataContext oldDataSource = dscManager.findDataSourceById(caseId);
                    if (oldDataSource != null && oldDataSource.hasRecordProvider())
                        oldDataSource.refreshInBackground();
                }
            }
            catch (CrystalException e)
            {
                throw new GeneralException("JRC99999999", null, e);
            }
        }

        /**
         * Adds the query's context definition for the data source, creating it if the query has none.
         *
         */
        private void addContextDefinition(GeneralDataSource ds)
        {
            DPOMCollection dpomCollection = ds.getDpomCollection();
            RDPQuery query = ds.getQuery();
            int caseId = ds.getCaseId();

            // An existing definition for the case id is reused. One is created only when the query
            // has none.
            ContextDefinition def = query.getDefinition(caseId);
            if (def == null)
            {
                ContextProcessingOptions contextOptions = ds.getContextProcessingOptions();

                if (contextOptions == null)
                {
                    contextOptions = GeneralDataSourceManager.this.getDefaultContextOptions();
                }

                try
                {
                    def = createContextDefinition(caseId, dpomCollection, coordinator.getReportDocument().getFormulaService(), contextOptions, null, null, query);
                }
                catch (DataProcessingException e)
                {
                    throw new GeneralException("JRC99999999", null, e);
                }
                // A case id of -1 gets the query's next level (createContextDefinition), which the
                // source keeps as its case id, as ContextPlanner stores a built level back.
                ds.setCaseId(def.getContextLevel());
                // Writes the created definition's options back to the source. This marks the
                // source dirty only if they differ.
                ds.setContextProcessingOptions(def.getProcessingOptions());
            }
            contextDefinitions.add(def);
        }
        
        /**
         * clean out collections
         *
         */
        private void beginBuild(GeneralDataSource sourceDS)
        {
            query = sourceDS.getQuery();
            plan = null;
            contextDefinitions.clear();
        }

        /**
     * Check if we have context definitions.
     * If we do then build a new plan from them, with the options of the
     * saved plan, of the data source or the defaults.
     *
     */
        private void finishBuild(GeneralDataSource sourceDS)
        {
            // With no definitions collected, the query's plans are left unchanged.
            if (! contextDefinitions.isEmpty())
            {
                // Options are taken in this order: the saved plan's, then the source's, then the
                // report defaults.
                ProcessingOptions options = null;
                if (plan != null)
                    options = plan.getOptions();

                if (options == null)
                    options = sourceDS.getProcessingOptions();
                if (options == null)
                    options = GeneralDataSourceManager.this.getDefaultProcessingOptions();

                ProcessingPlan newPlan;
                try
                {
                    newPlan = new ProcessingPlan(contextDefinitions, options);
                }
                catch (DataProcessingException e)
                {
                    throw new GeneralException("JRC99999999", null, e);
                }
                // plan is null when no saved plan was found, so null is passed as the old plan
                // here and to recordPlan.
                query.replacePlan(plan, newPlan);
                GeneralDataSourceManager.this.coordinator.getQueryDataSourceManager().
                    replacePlan(query, plan, newPlan);
            }
            // Cleared after every build so no state carries into the next one.
            plan = null;
            contextDefinitions.clear();
        }
    }

   /**
    * Constructor.
    * No publicity.
    */
    GeneralDataSourceManager(final DataSourceManagerCoordinator coord)
    {
        coordinator  = coord;
    }

    /**
     * Registers a general datasource with this manager.
     * @param source
     */
    public void register(GeneralDataSource source)
    {
      // The back reference is set before the source joins the set.
      source.setManager(this);
        dataSources.add(source);
    }

    void unregister(GeneralDataSource ds)
    {
      ds.setManager((GeneralDataSourceManager)null);
      dataSources.remove(ds);
    }

    DataSourceManagerCoordinator getCoordinator()
    {
        return coordinator;
    }

    /**
     * Get the default processing options from the report.
     * @return the default processing options
     */
    public ProcessingOptions getDefaultProcessingOptions()
    {
        ReportOptions reportOptions = coordinator.getReportDocument().getReportDefinition().getReportOptions();
        try
        {
            return reportOptions.toProcessingOptions();
        }
        catch (DataProcessingException e)
        {
            throw new GeneralException("JRC99999999", null, e);
        }
    }

    public ContextProcessingOptions getDefaultContextOptions()
    {
        ReportOptions reportOptions = coordinator.getReportDocument().getReportDefinition().getReportOptions();
        try
        {
            return reportOptions.toContextProcessingOptions();
        }
        catch (DataProcessingException e)
        {
            throw new GeneralException("JRC99999999", null, e);
        }
    }

    /**
	 * Update the plan - if the options or the dpomCollection of a dirty data source
	 * have been modified, the data source is reset; then the plan is reused or rebuilt.
	 * 
	 */
    public void updateSource(GeneralDataSource sourceDS)
    {
    	// Only a source with a current definition and pending changes is compared against its
    	// plan. It is reset when its options or DPOM collection differ.
    	if (sourceDS.getContextDefinition() != null && sourceDS.isDirty())
		{
			try
			{
				// Reset if the options or the collection have changed
				if (areOptionsChanged(sourceDS) || isCollectionChanged(sourceDS))
				{
					sourceDS.reset();
				}
			}
			catch (DataProcessingException e)
			{
				throw new GeneralException("JRC99999999", null, e);
			}
		}
        // buildPlan runs first, because updatePlan looks the plan up by case id and asserts it
        // exists.
        planBuilder.buildPlan(sourceDS);
        sourceDS.updatePlan();
    }


    /**
     * Check if the collection differs from the one of the current context definition.
     * @param sourceDS
     * @return true if the collection has been changed
     * @throws DataProcessingException
     */
    private boolean isCollectionChanged(GeneralDataSource sourceDS) throws DataProcessingException
    {
        DPOMCollection newCollection = sourceDS.getDpomCollection();
        // The comparison is against a collection rebuilt from the current context definition.
        return !newCollection.equals(new DPOMCollection(sourceDS.getContextDefinition()));
    }

    /**
     * @return true if either ProcessingOptions or ContextProcessingOptions are changed.
     */
    private boolean areOptionsChanged(GeneralDataSource sourceDS)
    {
        int caseId = sourceDS.getCaseId();
        RDPQuery query = sourceDS.getQuery();        
    
        // Check if Processing Options have been changed.
        ProcessingPlan currentPlan = query.getPlanById(caseId);
        // The query must already hold a plan and a definition for the case id. updateSource calls
        // this only for sources with a context definition.
        ProcessingOptions currentPlanOptions = currentPlan.getOptions();
        ProcessingOptions newProcessingOptions = sourceDS.getProcessingOptions();
        
        // Unset options on the source compare as the report defaults, so null and default-equal
        // options count as unchanged.
        if (newProcessingOptions == null)
            newProcessingOptions = getDefaultProcessingOptions();
        if (!(EqualsUtil.areEqual(currentPlanOptions, newProcessingOptions)))
            return true;
            
        // Check if Context Processing Options have been changed.            
        ContextDefinition currentDefinition = query.getDefinition(caseId);
        ContextProcessingOptions currentDefinitionOptions = currentDefinition.getProcessingOptions();
        ContextProcessingOptions newDefinitionOptions = sourceDS.getContextProcessingOptions();
            
        if (newDefinitionOptions == null)
            newDefinitionOptions = getDefaultContextOptions();          
        if (!(EqualsUtil.areEqual(currentDefinitionOptions, newDefinitionOptions)))                        
            return true;                            

        return false;            
    }

    public void clear()
    {
        // Iterates over a copy, because release can unregister a source and remove it from
        // dataSources during the loop. The set ends empty only if every released source is out of
        // use.
        Set<GeneralDataSource> sources = (Set<GeneralDataSource>)((HashSet<GeneralDataSource>)dataSources).clone();
        for (GeneralDataSource ds: sources)
        {
            ds.release();
        }
        assert dataSources.isEmpty();
    }

    /**
     * Reads the dirty flag of each data source; the results are not used.
     *
     */
    void refreshDirtySources()
    {
        for (GeneralDataSource ds: dataSources)
            ds.isDirty();
    }
}
