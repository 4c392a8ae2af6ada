package com.dranetor.reports.basicdataengine;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.dpom.ICellSet;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.torvevia.reports.dpom.processingplan.changes.SortFieldInfo;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.SaveLoadException;

import java.io.InputStream;
import java.util.List;

/**
 * Extends ICellSet, so a data source can also be used as a cell set.
 */
public interface IBDPDataSource extends ICellSet
{
    /**
     * Takes the document row set and summary sort infos along with the plan that it is built for.
     */
    public void initialize(
        ProcessingPlan processingPlan,
        IRowSet documentRowSet,
        List<SortFieldInfo> documentSummaryInfos)
        throws BDPException;
    
    public void open(ProcessingPlan processingPlan) throws BDPException; 
    
    /**
     * Returns true if the given processing plan needs the records read again: it uses fields this data source
     * did not read, or there are no saved records to recycle (BDPDataSourceImpl.canProcess; QEDataSource's
     * refresh check).
     * @param processingPlan
     * @throws BDPException
     */
    public boolean canProcess(ProcessingPlan processingPlan) throws BDPException;

    public IRow getRow(int rowNum);
    
    /**
     * Gets the plan that was used to initialize or prepare this processor.
     */
    public ProcessingPlan getProcessingPlan();
    
    /**
     * Gets the status for this DataProcessor.
     */
    public BDPDataStatus getStatus();

    /**
     * Get the number of rows that are currently loaded and ready to be processed.
     */
    public int getRowCount();
    
    /**
     * Get the saved stream 
     */
    public InputStream getSavedStream() throws SaveLoadException;

    /**
     * These three lookups each take a Context from the processing plan.
     */
    public GroupPath getGroupPath(Context context) throws BDPException;
    public IHierarchyInfo getHierarchyInfo(Context context) throws BDPException;
    public IContextNode getContextNode(Context context) throws BDPException;
    
    /**
     * Pairs with restore: a snapshot taken for row number rn is later passed back together with a
     * plan and a record provider.
     */
    public GlobalFormulaState.Snapshot getSnapshot(int rn);
    public void restore(ProcessingPlan processingPlan, IRecordProvider rowProvider,
        GlobalFormulaState.Snapshot snapshot) throws BDPException;
    public void close() throws BDPException;
}
