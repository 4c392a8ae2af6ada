/*
 * A data source bound to one RDPQuery that holds the DPOM collection and processing options its
 * context plan is built from. Option setters, clearAndReset and setDisabled set a dirty flag.
 * GeneralDataSourceManager.updateSource compares a dirty source with its plan, builds the plan,
 * then calls updatePlan, which clears the flag, records whether the plan has several contexts and
 * acquires the source. Record counts and parameter values come from the coordinator's first data
 * source.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.torvevia.reports.dpom.processingplan.ProcessingOptions;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.DPOMCollection;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.ParameterException;

import java.util.List;

/**
 * A data source bound to an <code>RDPQuery</code>; it holds the DPOMCollection
 * and the processing options of its context.
 */
public abstract class GeneralDataSource extends AbstractDataSource
{
    private GeneralDataSourceManager manager;
    private RDPQuery query;
    private ProcessingOptions processingOptions;
    private ContextProcessingOptions contextProcessingOptions;
    /**
     * Starts empty; the manager compares it with the current context definition to decide whether
     * a dirty source must be reset.
     */
    private DPOMCollection dpomCollection = new DPOMCollection();
    
    /** set when the options or the dpomCollection change; cleared by updatePlan */
    private boolean dirty = true;
    
    /** true if the plan holds more than one context definition; set by updatePlan */
    private boolean hasMultiplePlans = false;
    
    /** whether this data source is disabled */
    private boolean disabled = false;

    /**
     * Constructor.
     * @param query The declarative query for which this is a datasource.
     */
    protected GeneralDataSource(RDPQuery query)
    {
        this.query = query;
    }

    /**
     * @return the coordinator of the manager
     */
    @Override
    DataSourceManagerCoordinator getCoordinator()
    {
        return this.manager.getCoordinator();
    }

    /**
     * Returns the datasets and DPOMs that compose this datasource.
     */
    public DPOMCollection getDpomCollection()
    {
        return dpomCollection;
    }

    /**
     * Clears the dpomCollection, sets the dirty flag and resets.
     */
    protected void clearAndReset()
    {
        dpomCollection.clear();
        this.dirty = true;
        reset ();
    }

    @Override
    RDPQuery getQuery()
    {
        return query;
    }

    ProcessingOptions getProcessingOptions()
    {
        return processingOptions;
    }
    
    public ContextProcessingOptions getContextProcessingOptions()
    {
        return contextProcessingOptions;
    }
    
    void setManager(GeneralDataSourceManager sourceManager)
    {
        this.manager = sourceManager;
    }

    public GeneralDataSourceManager getManager()
    {
        return manager;
    }

    

    public void setProcessingOptions(ProcessingOptions options)
    {
        // An equal value returns early without touching the dirty flag.
        if (EqualsUtil.areEqual(this.processingOptions, options))
            return;
        
        this.processingOptions = options;
        this.dirty = true;
    }
    
    public void setContextProcessingOptions(ContextProcessingOptions contextOptions)
    {
        if (EqualsUtil.areEqual(this.contextProcessingOptions, contextOptions))
            return;
            
        this.contextProcessingOptions = contextOptions;
        this.dirty = true;
    }

    boolean isDirty()
    {
        return dirty;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.dataengine.AbstractDataSource#release()
     */
    @Override
    void release()
    {
        super.release();
        hasMultiplePlans = false;
        dataSource = null;
        // Only a source no longer in use leaves the manager's set; unregister also sets its
        // manager to null, so getCoordinator needs a new register first.
        if (!isInUse())
            manager.unregister(this);
    }
    
    void updatePlan()
    {
        this.dirty = false; // always mark as clean
        // Looked up by this source's case id, which the manager may have just assigned; the plan
        // must exist and hold at least one context.
        ProcessingPlan plan = query.getPlanById(getCaseId());
        assert plan != null;
        
        int planCount = plan.getContexts().size();
        assert planCount >= 1;
        
        boolean newHasMultiplePlans = (planCount > 1);
        // A change between one context and several, in either direction, releases the held data
        // context and acquires again.
        if (hasMultiplePlans != newHasMultiplePlans)
        {   
            this.clearCachedPlan();
        }
        
        hasMultiplePlans = newHasMultiplePlans;
        // Acquires only when not already in use, so repeated updates leave the use state as it is.
        if (!isInUse())
            acquire ();
    }

    public boolean hasMultiplePlansFlag()
    {
        return hasMultiplePlans;
    }  
 
    /**
     *
     * @return the saved record count of the first data source.
    */
    public int getRecordCount()
    {
        DataSourceManager dscManager = manager.getCoordinator().getDataSourceManager();
        // Throws GeneralException with the NoSavedData key when the coordinator's manager has no
        // data sources; otherwise the count is the row count of its first data source, cast to
        // ReportDataContext.
        if (!dscManager.hasDataSources())
        {
            throw new GeneralException("JRC99999999", null, DataEngineResources.getFactory(), "NoSavedData");
        }
  
        ReportDataContext ds = (ReportDataContext) dscManager.getFirstDataSource();
        //It's a bug if we reach this part
        if (ds == null)
        {   
            assert false: "Datasource does not exist even though engine has saved data.";
        }
        return ds.getRowCount();
    }
    
    /**
     * set the isDisabled state
     *
     */
    public void setDisabled(boolean disable)
    {
        // Every call marks the source dirty. A change of mode resets before storing the new value;
        // the same value again invalidates only when disabled, so setDisabled(true) twice from
        // enabled resets first, then invalidates.
        this.dirty = true;
        // if switching modes, then always recalc
        if (this.disabled != disable)
        {
            this.reset();
            this.disabled = disable;
        }
        else
        {
            if (this.disabled)
            {
                assert !hasMultiplePlans;
                invalidate();
            }
        }
    }

    boolean isDisabled()
    {
        return disabled;
    }
    
    public boolean needsRefresh()
    {
        // A disabled source, or one without a context definition, never needs a refresh; otherwise
        // it needs one exactly when it has no records, and a DataEngineException from that check
        // becomes a GeneralException.
        if (disabled)
            return false;
          if (this.getContextDefinition() == null)
            return false;
        
        try
        {
            return hasRecords() ? false : true;
        }
        catch (DataEngineException e)
        {
            throw new GeneralException("JRC99999999", null, e);
        }
    }   
    
    public boolean isFetchable()
    {
        // True only when the last updatePlan saw more than one context and needsRefresh holds.
        return (hasMultiplePlansFlag() && needsRefresh());
    }
    
    /* (non-Javadoc)
     * @see com.dranetor.reports.dataengine.AbstractDataSource#getParameterValues(java.lang.String)
     */
    @Override
    protected List<CrystalValue> getParameterValues( String name ) throws ParameterException
    {
        // Values come from the coordinator's first data source, not this one; if it is absent or
        // not a ReportDataContext, ParameterException with the NoParameterValuesProvided key is
        // thrown, and getDefaultParameterValues does the same.
        IDataSource datasource = getCoordinator().getDataSourceManager().getFirstDataSource();
        if (datasource != null && datasource instanceof ReportDataContext)
        {
            ReportDataContext contextDS = (ReportDataContext) datasource;
            return contextDS.getParameterValues(name);
        }
        throw new ParameterException("JRC99999999", "", DataEngineResources.getFactory(), "NoParameterValuesProvided");
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.dataengine.AbstractDataSource#getDefaultParameterValues(java.lang.String)
     */
    @Override
    protected List<CrystalValue> getDefaultParameterValues(String name) throws ParameterException
    {
        IDataSource datasource = getCoordinator().getDataSourceManager().getFirstDataSource();
        if (datasource != null && datasource instanceof ReportDataContext)
        {
            ReportDataContext contextDS = (ReportDataContext) datasource;
            return contextDS.getDefaultParameterValues(name);
        }
        throw new ParameterException("JRC99999999", "", DataEngineResources.getFactory(), "NoParameterValuesProvided"); 
    }

    /**
     * Release the data context, if any, and acquire again.
     */
    private void clearCachedPlan()
    {
        // Does nothing when no data context is held; otherwise the base release runs and the field
        // is cleared before acquire, so acquire starts without the old context.
        if (dataSource != null)
        {
            super.release();
            dataSource = null;
            acquire ();
        }
    }

}
