package com.dranetor.reports.datalayer;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFRuntime;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.dpom.ICellSet;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.Collection;

/**
 * The data layer's contract for one data source. DataLayerFactory.createDataSource calls
 * initialize before returning it. After that it is refreshed, or opened on stored data, and then
 * answers row, table, parameter and context queries. Per their docs, parameter values are set
 * after a record provider is attached. clearCache, close and release are separate calls.
 */
public interface IDLDataSource extends ICellSet
{

    /**
     * Init
     * @param plan
     * @param runtime
     */
    public void initialize(ProcessingPlan plan, IDFRuntime runtime);

    /**
     * @throws DataLayerException
     */
    public boolean isOpen() throws DataLayerException;

    /**
     * Unlike most lookups here, this may throw any CrystalException, not only DataLayerException.
     */
    public IRow getRow(int rowIndex) throws CrystalException;

    /**
     * execute the data source
     * @param executeOptions
     * @throws DataLayerException
     * @throws LogonFailureException
     */
    public void refresh(ExecuteOptions executeOptions) throws DataLayerException, LogonFailureException;

    /**
     * Attach a record provider and Global Formula State
     * @param recProvider
     * @param globalFormulaState
     * @throws DataLayerException
     */
    public void attachRecordProvider(IRecordProvider recProvider, GlobalFormulaState.Snapshot globalFormulaState) throws DataLayerException;

    /**
     * Open stored data
     * @throws DataLayerException
     */
    public void open() throws DataLayerException;

    /**
     * @throws DataLayerException
     * @throws LogonFailureException
     */
    public Collection<String> getDatabaseNames() throws DataLayerException, LogonFailureException;

    /**
     * @throws DataLayerException
     */
    public Collection<? extends IDFTable> getTables() throws DataLayerException;

    /**
     * Get a collection of parameters instances on this session
     * @return Collection
     */
    public Collection<? extends IDFParameter> getParameters() throws DataLayerException;

    /**
     * Set param value after attaching
     * @param param
     * @param val
     * @throws DataLayerException
     */
    public void setParameterValue(IDFParameter param, CrystalValue val) throws DataLayerException;

    /**
     * getGroupPath
     * @param context
     * @return GroupPath
     * @throws DataLayerException
     */
    public GroupPath getGroupPath(Context context) throws DataLayerException;

    /**
     * getHierarchyInfo
     * @param context
     * @return IHierarchyInfo
     * @throws DataLayerException
     */
    public IHierarchyInfo getHierarchyInfo(Context context) throws DataLayerException;

    /**
     * getContextNode
     * @param context
     * @return IContextNode
     * @throws DataLayerException
     */
    public IContextNode getContextNode(Context context) throws DataLayerException;

    /**
     * getFormulaSnapshot
     * @param valueId
     * @return Snapshot
     */
    public GlobalFormulaState.Snapshot getFormulaSnapshot(int valueId);

    /**
     * @return the last known status of this object
     */
    public IDLDataStatus getStatus();

    /**
     * Clear Cache
     */
    public void clearCache();

    /**
     * Close
     */
    public void close();

    /**
     * Release DataSource
     */
    public void release();

    /**
     * Brings the data source to an inactive status, letting go of what it holds.
     */
    default void deactivate()
    {
        release();
    }

    /**
     * Check for cached data.
     */
    public boolean hasCachedData();

    /**
     * Declares no checked exception, unlike most other methods of this interface.
     */
    public int getRecordCount();

}
