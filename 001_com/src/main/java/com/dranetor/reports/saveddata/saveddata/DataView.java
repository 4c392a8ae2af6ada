package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.datainterface.fields.ISQLExpressionField;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IGroupOptions;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.collections.DataReceiverFactoryCollection;
import com.torvevia.reports.dpom.collections.GlobalOrderedFieldValueSet;
import com.torvevia.reports.dpom.processingplan.ConstantValueField;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.FormulaFieldBase;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.processingplan.Group;
import com.torvevia.reports.dpom.processingplan.GroupOptions;
import com.torvevia.reports.dpom.processingplan.TopNGroupInfo;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChange;
import com.torvevia.reports.dpom.processingplan.changes.RecordSortInfo;
import com.torvevia.reports.dpom.processingplan.changes.RecordSortInfoBuilder;
import com.torvevia.reports.dpom.processingplan.changes.SortFieldInfo;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LocalizableMessage;
import com.dranetor.reports.common.RecyclingOriginalOrderGroupException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.SharedObject;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.Cache;
import com.dranetor.reports.common.collection.LRUSoftCache;
import com.dranetor.reports.common.collection.NullCache;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.BDPPmtFileManager;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.progress.JRCStatusKeys;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.bdpstate.ContextProcessingState;
import com.dranetor.reports.saveddata.offsetmanager.ContextFieldOffsetManager;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;
import com.dranetor.reports.totaller.FetchGroupNameHelper;
import com.dranetor.reports.totaller.IFetchGroupName;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totaller90.TotallerFactory;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CancellationException;

import org.apache.log4j.Logger;

/**
 * The DataView class represents a view of saved data. It has
 * various APIs to access the saved data.
 */
public class DataView implements IFetchGroupName
{
    private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.saveddata.saveddata.dataview");

    private static final Logger FILTER_LOGGER = Logger.getLogger("com.dranetor.reports.reportloading.saveddata");

    /**
     * Number of records sorted past the requested one on each sort index extension.
     */
    private static final int SORT_WINDOW = 20;

    /**
     * Views with fewer records than this use a NullCache.
     */
    private static final int MIN_CACHE_RECORDS = 1 << 4;

    /**
     * Temp file manager, used for creating file-backed totallers and record stores.
     */
    private final TempFileManager2 tempFileManager;

    /**
     * File manager used for saving and loading the data of this view.
     */
    private final BDPPmtFileManager fileManager;

    /**
     * The parent saved data object.
     */
    private ISavedData savedData;

    /**
     * Store of the recurring formula values of this view.
     */
    private FormulaBatch recordStore;

    /**
     * Holds the constant formula and constant field values.
     */
    private ConstantRecord constantRecord;

    /**
     * Checked by FormulaRow to decide which constant fields it serves. Null between
     * clearConstantFields and initConstantValueFields.
     */
    private Set<ConstantValueField> constantValueFields;

    private List<BatchCursor> batchViews = new ArrayList<BatchCursor>();

    /**
     * Merge queue of batch views. It is created on the first sorted lookup and cleared when
     * sorting is invalidated.
     */
    private Queue<BatchCursor> batchQueue;

    private ContextProcessingState processingState;

    /**
     * Filter for records in this view.  This may be unpopulated for
     * some views.
     */
    private RowFilter recordFilter = null;

    /**
     * Index built over the record filter.
     */
    private FilteredRecordIndex recordFilterIndex = null;

    /**
     * Will be initialized if we have sortFields for this view.
     */
    private SortIndex sortIndexHolder = null;

    /**
     * Each view maintains its own totaller.
     */
    private ITotaller totaller = null;

    /**
     * The totaller has received all selected rows and been finalized. While false, addRecord feeds
     * it rows.
     */
    private boolean totallerValid = false;

    /**
     * The record filter is complete. While false, selection formulas are evaluated and addRecord
     * adds to the filter.
     */
    private boolean filterValid = false;

    /**
     * Records have been stored
     */
    private boolean recordsPrepared = false;

    /**
     * Constant formula values are present in constantRecord, which sort info, group directions and
     * TopN values depend on.
     */
    private boolean constantsValid = false;

    /**
     * Batch views are sorted and the sort index may be used.
     */
    private boolean sortingValid = false;

    /**
     * True when the sort fields equal those of the saved data, which lets lookups skip the sort
     * index.
     */
    private boolean sortOrderUnchanged = false;

    /**
     * Combined group and record SortInfo.
     */
    private RecordSortInfo sortInfo = null;

    /**
     * Cache of recently accessed formula rows.
     */
    private Cache<Integer,IRow> recordCache;

    /**
     * Snapshot of global formula state, captured after all constant formulas are evaluated.
     */
    GlobalFormulaState.Snapshot formulaSnapshot = null;

    /**
     * <p>The index number of this data view.</p>
     */
    private final int viewIndex;

    /**
     * Created on first use by getRowFetcher.
     */
    private RowFetcher recordAccessor;

    /**
     * Distinct sorter used only for select distinct while the filter is being built. It is reset
     * in finalizeRecords and cleared in clearRecordFilter.
     */
    private RecordSorter.TreeRecordSorter sortIndexBuilder;

    /**
     * Get the context definition object for this context.
     */
    public ContextDefinition getContextDefinition()
    {
       return processingState.getContextDefinition();
    }

    /**
     * Row giving access to the recurring formulas, constant formulas and
     * constant fields of one record.
     */
    private static class FormulaRow implements IRow
    {
        /**
         * The offset manager for locating field data in the record.
         */
        private ContextFieldOffsetManager offsetManager = null;

        /**
         * The underlying record data.
         */
        private Record record = null;

        /**
         * Row providing the values of constant fields.
         */
        private IRow constantRow = null;
        
        /**
         * Used to check where on a field we can fetch values.
         */
        private final Set<? extends IField> recurringFormulas;
        private final Set<? extends IField> constantFormulas;
        private final Set<? extends IField> constantFields;
        
        /**
         * Constructor
         * 
         * @param recurringFormulas Set of recurring formulas to use for validating fetch requests
         * @param constantFormulas Set of constant formulas to use for validating fetch requests
         * @param constantFields Set of constant fields to use for validating fetch requests
         */
        public FormulaRow(Set<FormulaFieldBase> recurringFormulas, Set<FormulaFieldBase> constantFormulas, Set<ConstantValueField> constantFields)
        {
            super();
            this.recurringFormulas = recurringFormulas;
            this.constantFormulas  = constantFormulas;
            this.constantFields = constantFields;
        }
        
        /**
         * Method to determine if the field is a field that we are supposed to know about
         * 
         * @param field Field Whose existance to check
         * @return True if we know about this field, false otherwise
         */
        private boolean isKnownField(IField field)
        {
            // check our lists to see if this field is known
            if(recurringFormulas.contains(field)) return true;
            if(constantFormulas.contains(field)) return true;
            if(constantFields.contains(field)) return true;
            
            return false;
        }
        
        /**
         * Get the value of the specified field, either from the constant row or
         * from the record data.
         */
        public CrystalValue getValue(IField field) throws FieldFetchException
        {
            // make sure this is a field we know about
            if(!isKnownField(field))
            {
                // Only fields listed in one of the three sets are served, and any other field
                // fails here.
                throw new FieldFetchException("JRC00003521", null, SavedDataResources.getFactory(), "UnknownFormulaField", field.getDescription());
            }
            
            // we need to hold the result until the end
            CrystalValue result = null;
            
            // is this a constant field?
            if(field.isAggregate())
            {
                // this is a constant field.  however, is the record populated?
                if(this.constantRow == null)
                {
                    // this row has not been populated with the constants
                    throw new FieldFetchException("JRC00003522", null, SavedDataResources.getFactory(), "UnknownFormulaField", field.getDescription());
                }
                else
                {
                    // get the value from the correct location
                    result = constantRow.getValue(field);
                }
            }
            else
            {
                // resolve the field map right here
                FieldOffsetItem offsetItem = offsetManager.getFormulaFieldItem(field);
                
                try
                {
                    result = this.record.getValue(offsetItem);
                }
                catch (SavedDataException e)
                {
                    LOGGER.error("failed to find field data for " + field.getDescription() + " in the formula record");
                    
                    throw new FieldFetchException("JRC00003523",  null, e);
                }
            }
            
            return result;
        }

        /**
         * Set the map to be used for translating field accesses onto the
         * underlying record data.
         * @param offsetManager Maps from accesses to the fields onto their data.
         */
        public void setOffsetManager(ContextFieldOffsetManager offsetManager)
        {
            this.offsetManager = offsetManager;
        }

        /**
         * Return the record held by this row.
         * Will be null if we haven't been assigned one.
         * @return The record held.
         */
        public Record getRecord()
        {
            return record;
        }

        /**
         * Set the record to use for getting field data.
         * @param record The data to use for processing the field.
         */
        public void setRecord(Record record)
        {
            this.record = record;
        }

        /**
         * Set the constant row to be used for getting constants
         * for this row.
         * @param constantRow
         */
        public void setConstantRow(IRow constantRow)
        {
            this.constantRow = constantRow;
        }
    }

    /**
     * A formula row context that combines the database row and the formula
     * row of one record, evaluating the given formula field when its value
     * cannot be fetched.
     * @see #getValue(IField)
     */
    private class FormulaRowContext implements IRow, FormulaContext
    {
        final IRow databaseRow;
        final IRow formulaRow;
        final FormulaState globalState;
        final IFormulaField formulaField;
        
        FormulaRowContext(final IRow databaseRow, final IRow formulaRow,
                final FormulaState globalState, final IFormulaField formulaField)
        {
            // A database null is named as its default when the view converts them, as it is grouped.
            this.databaseRow = convertedRow(databaseRow, globalState);
            this.formulaRow = formulaRow;
            this.globalState = globalState;
            this.formulaField = formulaField;
        }
        
        public CrystalValue getValue(IField field) throws FieldFetchException
        {
            // Database and SQL expression fields always come from the database row. Every other
            // field is read from the formula row.
            if (!(field instanceof IDatabaseField) && !(field instanceof ISQLExpressionField))
            {
                if (field.equals(this.formulaField))
                {
                    // Try to get the field from the row.
                    try
                    {
                        // The target formula is read from the row when possible. If that fetch
                        // fails, it is evaluated with this context, so its own references resolve
                        // through the same two rows.
                        return this.formulaRow.getValue(this.formulaField);
                    }
                    catch (FieldFetchException e)
                    {
                        // We were unable to fetch the field, evaluate it below.
                    }
        
                    try
                    {
                        return this.formulaField.evaluate(this);
                    }
                    catch (FormulaException e)
                    {
                        throw new FieldFetchException("JRC00003524", null, e);
                    }
                }
                
                // Fetch the formula from the formula row explicitly.
                return this.formulaRow.getValue(field);
            }
            
            return this.databaseRow.getValue(field);
        }
        
        public FormulaValue getCurValue(OperandField field)
                throws FormulaClientException
        {
            if (!(field instanceof IField))
            {
                throw new FormulaClientException("JRC00003525", 
                        null, SavedDataResources.getFactory(), "OperandFieldIsNotField", field);
            }

            try
            {
                return (FormulaValue)getValue((IField)field);
            }
            catch (FieldFetchException e)
            {
                throw new FormulaClientException("JRC00003526", null, e);
            }
        }

        public boolean isCurValueNull(OperandField field)
                throws FormulaClientException
        {
            if (!(field instanceof IField))
            {
                throw new FormulaClientException("JRC00003527", 
                        null, SavedDataResources.getFactory(), "OperandFieldIsNotField", field);
            }
            
            try
            {
                // A fetch failure becomes an exception rather than being reported as null.
                return (getValue((IField)field) == null);
            }
            catch (FieldFetchException e)
            {
                throw new FormulaClientException("JRC00003528", null, e);
            }
        }

        public FormulaState getGlobalFormulaState()
        {
            return this.globalState;
        }

        public DateTimeValue getDateTime()
        {
            return DataView.this.constantRecord.getDateTime();
        }

        public Locale getLocale()
        {
            return DataView.this.processingState.getContextDefinition().getProcessingOptions().getLocale();
        }

        public StringComparisonMethod getStringComparisonMethod()
        {
            return DataView.this.processingState.getContextDefinition().getProcessingOptions().getComparisonMethod();
        }
    }


    /**
     * This is the constructor called during normal report generation.
     * 
     * @param  processingState  State for this view.
     * @param  savedDataObject  Handle to the saved data object.
     * @param  tempFileManager  File manager, where all our temp files will go.
     * @param  holdPosition     The index number of this view.
     * @param  pmtFileMgr       PMT file manager, for disk files
     */
    public DataView(ContextProcessingState processingState, ISavedData savedDataObject, TempFileManager2 tempFileManager, int holdPosition, BDPPmtFileManager pmtFileMgr) throws SavedDataException
    {
        this.processingState = processingState;
        this.savedData = savedDataObject;
        this.tempFileManager = tempFileManager;
        this.viewIndex = holdPosition;
        this.fileManager = pmtFileMgr;

        // The filter is set up before the record store and the totaller, matching the order
        // applyChange uses.
        this.refreshFilter(false);

        initRecordStore();

        rebuildConstantRecord();

        try
        {
            this.updateTotaller();
        }
        catch (TotallerException e)
        {
            throw new SavedDataException("JRC00003529", null, e);
        }
    }


    /**
     * This is the constructor that is only used when loading a data view
     * from an archive; the state is filled in by {@link #load}.
     * 
     * @param  tempFileManager  File manager, where all our temp files will go
     * @param  holdPosition     The index number of this view
     * @param  pmtFileMgr       PMT file manager, for disk files
     */
    private DataView(TempFileManager2 tempFileManager, int holdPosition, BDPPmtFileManager pmtFileMgr)
    {
        this.tempFileManager = tempFileManager;
        this.viewIndex = holdPosition;
        this.fileManager = pmtFileMgr;
    }
    
    /**
     * Create a record cache for this view.  A real cache is only used
     * when the view has enough records.
     */
    private void initRecordCache()
    {
        // MIN_CACHE_RECORDS is 16: views with fewer records get a NullCache that stores nothing,
        // and larger views keep up to 256 rows. The choice is made once from the record count at
        // first use.
        assert this.recordCache == null;
        final boolean shouldCache = this.getRecordCount() >= MIN_CACHE_RECORDS;
        this.recordCache = shouldCache ? (Cache<Integer,IRow>)new LRUSoftCache<Integer,IRow>(256, false) : NullCache.<Integer,IRow>getInstance();
    }

    /**
     * Clear our record cache.
     */
    private void clearCache()
    {
        if (null != this.recordCache)
        {
            this.recordCache.clear();
        }
    }

    /**
     * Verifies that this view can be recycled: when recycling is requested,
     * the sorting and the totaller have to be valid.
     */
    public void verifyRecyclable()
    {
        // Recycling the original order needs both the sort and the totaller to be intact, so this
        // throws when either has been invalidated.
        if (getProcessingState().isRecyclingOriginalOrder() && (!sortingValid || !totallerValid))
        {
            throw new RecyclingOriginalOrderGroupException("JRC00003530", null);
        }
    }

    /**
     * Gets the batchViews
     * @return Returns a List
     */
    List<BatchCursor> getBatchCursors()
    {
        return this.batchViews;
    }

    /**
     *
     * @return  True if any formula fields are not resolved in the context definition.
     */
    private boolean hasUnresolvedFormulas()
    {
        FormulaFieldBase selectiveFormula = getContextDefinition().getRecordSelectionFormula();
        FormulaFieldBase groupSelectionFormula = getContextDefinition().getGroupSelectionFormula();
        FormulaFieldBase performsTimeFormula = getContextDefinition().getReportFormula();

        if( ( null != selectiveFormula && ! selectiveFormula.hasNoCode() ) ||
            ( null != performsTimeFormula && ! performsTimeFormula.hasNoCode() ) ||
            ( null != groupSelectionFormula && ! groupSelectionFormula.hasNoCode() )
          )
        {
            return true;
        }

        // Select distinct counts as unresolved so that a filter is always built, since duplicate
        // rows have to be excluded record by record.
        if (this.getProcessingState().isSelectDistinct())
        {
            return true;
        }

        return false;
    }

     /**
     * Scans the context definition for a filter and creates one if needed.
     *
     * @param reset Indicates that the filter should be refreshed whether or not it was previously found to be valid.
     */
    private void refreshFilter(final boolean reset)
    {

        // STEP: Short-cut if already good to go
        if (this.filterValid && !reset)
        {
            return;
        }

        FormulaFieldBase selectiveFormula = getContextDefinition().getRecordSelectionFormula();
        FormulaFieldBase groupSelectionFormula = getContextDefinition().getGroupSelectionFormula();
        FormulaFieldBase performsTimeFormula = getContextDefinition().getReportFormula();

        if ( ! reset && (this.recordFilter != null || !this.hasUnresolvedFormulas()) )
        {
            // Validity is claimed only when every selection formula is resolved. Otherwise the
            // filter still has to be filled by addRecord.
            if( ( null == selectiveFormula || selectiveFormula.hasNoCode() ) &&
                ( null == performsTimeFormula || performsTimeFormula.hasNoCode() ) &&
                ( null == groupSelectionFormula || groupSelectionFormula.hasNoCode() )
              )
            {
                filterValid = true;
            }
        }
        else
        {
            // STEP: Start a new filter.
            this.recordFilter = new RowFilter();
            this.recordFilterIndex = null;
            filterValid = false;
        }

        // STEP: Propagate the filter to the batch views.
        for (Iterator<BatchCursor> i = this.batchViews.iterator(); i.hasNext() ; )
        {
            BatchCursor batchView = i.next();
            batchView.setFilter(this.recordFilter);
        }

    }

    /**
     * Creates list of constant value fields
     */
    private void initConstantValueFields()
    {
        List<ConstantValueField> cVList = getProcessingState().getContextDefinition().getConstantFields();
        this.constantValueFields = new GlobalOrderedFieldValueSet<ConstantValueField>(cVList.size());
        ConstantValueField cA;
        for (Iterator<ConstantValueField> i = cVList.iterator(); i.hasNext();)
        {
            cA = i.next();
            this.constantValueFields.add(cA);
        }
    }


    /**
     * Creates a new instance of ConstantRecord and stores it in the view.
     * The previous one is discarded.
     */
    private void rebuildConstantRecord()
    {
        final List<ConstantValueField> constantValueFields = this.processingState.getContextDefinition().getConstantFields();

        this.constantRecord = new ConstantRecord( this.processingState.getContextDefinition().getProcessingOptions(), constantValueFields, this.processingState.getFormulaState() );

        // STEP: Constants are only valid when there are no constant formulas left to evaluate
        if ( this.processingState.getConstantFormulas().size() > 0 )
        {
            this.constantsValid = false;
        }
        else
        {
            this.constantsValid = true;
        }
    }

    /**
     * Create the sort index holder.
     */
    private void createSortIndexHolder()
    {
        this.sortIndexHolder = new SortIndex( this.savedData.getData(), this.tempFileManager );
    }


    /**
     * Creates the totaller if there is none, otherwise upgrades it when the
     * totaller info has been switched to CC-free mode.
     *
     * @throws com.dranetor.reports.totaller.TotallerException
     */
    private void updateTotaller() throws TotallerException
    {
        if (totaller == null)
        {
            GroupPath groupPath = GroupPath.ROOT_GROUP_PATH;

            // The totaller is created with the current sortOrderUnchanged value and starts out
            // invalid, so it collects rows through addRecord until finalizeRecords.
            totaller = TotallerFactory.createOnDemand(this.processingState.getTotallerInfo(), sortOrderUnchanged, groupPath, null, this);

            totallerValid = false;
        }
        else
        {
            // Upgrading goes one way only: a totaller that is not char-free is upgraded once the
            // totaller info becomes char-free.
            if ( !( totaller.getInfo().hasNoCachedFormula() ) )
            {
                TotallerInfo totallerInfo = processingState.getTotallerInfo();
                if ( totallerInfo.hasNoCachedFormula() )
                {
                    totaller = TotallerFactory.copyWithInfo(this.totaller, totallerInfo);
                }
            }
        }
    }

    /**
     * Initialize the database record store from the context definition.
     */
    private void initRecordStore()
    {
        // A store exists only when there are recurring fields to hold. Without any,
        // recordsPrepared is true at once, since there is nothing to fill.
        if ( this.recordStore == null && this.processingState.getFieldOffsetManager().getFormulaFieldItems().size() > 0 )
        {
            assert this.recordStore == null;

            this.recordStore = new FormulaBatch( this.getContextDefinition().getContextLevel(), savedData.getData(), tempFileManager, null );
            this.recordStore.setSortOrderUnchanged( sortOrderUnchanged );

            // Configured like the database store in SavedData.initBatchManager: the same spill
            // switch and the same records per batch (SavedData.getCount()).
            this.recordStore.setUsesSpillFiles( savedData.usesSpillFiles() );
            this.recordStore.setBatchSize( savedData.getCount() );

            this.recordStore.setFieldCount( this.processingState.getFieldOffsetManager().getFormulaFieldItems().size() );
            // A record of this store holds the recurring formula columns (002 BatchManager: formula batches take
            // the formula record length as their item size).
            this.recordStore.setRecordLength( this.processingState.getFieldOffsetManager().getRecurringRecordLength() );

            recordsPrepared = false;
        }
        else
        {
            recordsPrepared = true;
        }
    }

    /**
     * @return the processing state of this view
     */
    ContextProcessingState getProcessingState()
    {
        return processingState;
    }

    /**
     * Get formula state used for evaluating formulas within this data view.
     *
     * @return formula state
     */
    public FormulaState getFormulaState()
    {
        return this.processingState.getFormulaState();
    }

    /** Clear constant fields.*/
    private void clearConstantFields()
    {
        constantValueFields = null;
        clearCache();
    }

    /**
     * Clear constant record. ConstantRecord contains constant formulas and
     * constant fields (like record number).
     */
    private void clearConstantRecord()
    {
        //clear flag and record
        this.constantsValid = false;
        if (constantRecord != null)
        {
            constantRecord.clearAll();
            constantRecord = null;
        }
        clearCache();
    }

    /**
     * Clear the saved data recordStore and recordsPrepared.
     */
    private void clearRecordStore()
    {
        if (recordStore != null)
        {
            recordsPrepared = false;
            recordStore.resetBatches();
            recordStore = null;
        }
        clearCache();
    }

    /**
     * Clear global record filter
     */
    private void clearRecordFilter()
    {
        filterValid = false;

        if ( recordFilter != null )
        {
            recordFilter.clear();
            recordFilter = null;
            recordFilterIndex = null;
        }

        // The distinct sorter tracks rows seen during the filtering pass, so it goes together with
        // the filter.
        if ( this.sortIndexBuilder != null )
        {
            this.sortIndexBuilder.reset();
            this.sortIndexBuilder = null;
        }

        for (Iterator<BatchCursor> i = batchViews.iterator(); i.hasNext() ; )
        {
            BatchCursor batchView = i.next();
            batchView.setFilter( (RowFilter)null );
        }
    }

    /**
     * Destroys valid totaller
     */
    private void invalidateTotaller()
    {
        totallerValid = false;
        if ( totaller != null )
        {
            totaller.release();
            totaller = null;
        }
    }


    /**
     *  Sort index is now invalidated.
     */
    private void invalidateSorting()
    {
        sortingValid = false;
        sortOrderUnchanged = false;

        if (batchQueue != null)
        {
            batchQueue.clear();
            batchQueue = null;
        }

        if (sortIndexHolder != null)
        {
            sortIndexHolder.resetBatches();
            sortIndexHolder = null;
        }

        for (Iterator<BatchCursor> i = batchViews.iterator(); i.hasNext() ; )
        {
            BatchCursor batchView = i.next();
            // Each batch's sort order is dropped, so createBatchViews sorts it again.
            batchView.setRowMap( (int[])null );
        }

        // Sort info may change, so make sure it is re-created.
        sortInfo = null;
    }

    /**
     * Apply a change to a view.
     * @param cinfo A container for ContextStateChange things that a context
     *              cares about when a report changes.
     * @throws com.dranetor.reports.saveddata.SavedDataException
     */
    public void applyChange( ContextStateChange cinfo ) throws SavedDataException
    {
        applyChange( cinfo, null );
    }

    /**
     * Sets <code>sortOrderUnchanged</code>: the sort order is treated as unchanged
     * only when all the sort fields are identical to those of the saved data.
     */
    private void updateSortOrderFlag()
    {
        // get new sort fields
        final List<SortFieldInfo> sortFields = getSortInfo().getSortFields();
        // get old sort fields
        final List<SortFieldInfo> oldFields = this.savedData.getSortFields();
        // see if count changed
        if( oldFields.size() == sortFields.size() )
        {
            // if the count matches then check each sort field
            for( int i = 0; i < sortFields.size(); i++ )
            {
               if( !oldFields.get(i).equals( sortFields.get(i) ) )
               {
                  // one of the sort fields does not match so sort order was changed
                  sortOrderUnchanged = false;
                  return;
               }
            }
            // all sort field info is the same. sort order was not changed
            sortOrderUnchanged = true;
        }
        else
        {
               // count mismatch so sort order was changed
               sortOrderUnchanged = false;
        }
    }

    /**
     * Apply a change to the view, optionally taking constant values from a record provider.
     * @param cinfo A container for ContextStateChange things that a context
     *              cares about when a report changes.
     */
    private void applyChange( final ContextStateChange cinfo, IRecordProvider recordProvider ) throws SavedDataException
    {
        
        if (  LOGGER.isInfoEnabled() ) 
        {
            LOGGER.info( "Data View handling report changes." );
        }
        
        // STEP: rebuild the set of Constant Value Fields if it has changed
        if ( cinfo.isConstantValueFieldsChanged() )
        {
            if (LOGGER.isInfoEnabled()) 
            {
                LOGGER.info( "Rebuilding list of Constant Value Fields" );
            }
            
            //remove existing value fields
            clearConstantFields();
            //initialize value fields
            initConstantValueFields();
            //and finally, load constant values
            if (this.constantsValid && !cinfo.isConstantFormulaFieldsChanged())
            {
                final List<ConstantValueField> cVList = this.processingState.getContextDefinition().getConstantFields();
                this.constantRecord.setConstantValues(cVList);
            }
        }
        
 
        // STEP: Handle changes to constant or recurring formulas
        if ( cinfo.isConstantFormulaFieldsChanged() || cinfo.isRecurringFormulaFieldsChanged() || !this.constantsValid || !this.recordsPrepared || this.formulaSnapshot == null )
        {
            // Clears the global formula state before constants are re-evaluated, so values left
            // over from earlier evaluation do not leak into them.
            this.processingState.getFormulaState().restore(null);
            
            if (cinfo.isConstantFormulaFieldsChanged() || !this.constantsValid)
            {
                if(LOGGER.isInfoEnabled()) 
                {
                    LOGGER.info( "Need to re-evaluate constant formulas, formulas have changed." );
                }
                
                clearConstantRecord();
                // A provider that cannot supply every constant value leaves a partial record. That
                // record is cleared, and constantsValid stays false so the constants are evaluated
                // locally below.
                if(recordProvider!=null && !this.prepareConstants(recordProvider))
                {
                    clearConstantRecord();
                }
                    
                if(!this.constantsValid)
                {
                    
                    rebuildConstantFormulas();
                }    
                
                if(recordProvider!=null) {
                    IRecordProvider.RecordProviderInfo info = recordProvider.getProviderInfo();
                    if(info.needsSort && !info.summaryEnabled)
                    {
                        ((SavedData)savedData).addSortFields(this.getSortInfo().getSortFields()); 
                    }
                }
                
            }
            else 
            {
                //we already captured a snapshot
                processingState.getFormulaState().restore( this.formulaSnapshot );
            }
            
            if (cinfo.isRecurringFormulaFieldsChanged() || !recordsPrepared)
            {
                if(LOGGER.isInfoEnabled()) 
                {
                    LOGGER.info("Need to re-evaluate constant formulas, formulas have changed.");
                }
                
                clearRecordStore();
            }    
        }    
        
        // STEP: If there are changes to filters, refilter the records.
        if ( cinfo.isRecordSelectionChanged() ||
             cinfo.isGroupingRefilterRequired() ||
             cinfo.isViewTimeRecordSelectionChanged() || 
             cinfo.isSavedDataSelectionChanged() || 
             !this.filterValid )
        {
            if(LOGGER.isInfoEnabled()) 
            {
                LOGGER.info( "Need to refilter records, record selection or view time selection is changed." );
            }
            
            // The sort index and the totaller both depend on which records are selected, so both
            // go with the filter.
            clearRecordFilter();
            invalidateSorting();
            invalidateTotaller();
            
        }
        
        // STEP: If there are changes to the set of summarized fields or to a group name formula (the
        // totaller's nodes hold the group names), invalidate the view's totaller
        if ( cinfo.isSummaryFieldsChanged() || cinfo.isGroupNameFormulaChanged() || !totallerValid )
        {
            if(LOGGER.isInfoEnabled()) 
            {
                LOGGER.info( "Invalidate totaller, there are changes in summaries or grouping." );
            }
            invalidateTotaller();
        }

        // STEP: If there are changes to the sort order, invalidate the sort order.
        if ( cinfo.isGroupingChanged() || cinfo.isSortingChanged() || !sortingValid )
        {
            if(LOGGER.isInfoEnabled()) 
            {
                LOGGER.info( "Invalidate sorting, sort order is changed." );
            }
            
            // Clearing the sort state also resets sortOrderUnchanged and sortInfo, so
            // updateSortOrderFlag below works from freshly built sort info.
            invalidateSorting();

            if(LOGGER.isInfoEnabled()) 
            {
                LOGGER.info( "Invalidate totaller, there are changes in group sort order formula." );
            }
            // Group order affects the totaller's tree, so the totaller is dropped along with the
            // sort.
            invalidateTotaller();

            updateSortOrderFlag();

            // Reads constant formula values, which requires the constants step above to have left
            // constantsValid true.
            updateGroupSortDirections();
        }

        if (cinfo.isGroupingChanged() && cinfo.isGroupingRefreshRequired())
        {
            if(LOGGER.isInfoEnabled()) 
            {
                LOGGER.info( "Need to refilter the data, some types of changes to specified value groups require us to refilter the data." );
            }
            
            // Dropping the filter forces selection to be re-evaluated on the next pass for these
            // group changes.
            this.clearRecordFilter();
        }

        if (cinfo.isGroupingChanged() || cinfo.isTopNChanged() || cinfo.isGroupSortingChanged())
        {
            if(LOGGER.isInfoEnabled()) 
            {
                LOGGER.info( "Invalidate totaller, there are changes in TopN group sort." );
            }
            invalidateTotaller();
            updateTopNValues();
        }

        DataReceiverFactoryCollection dataReceiverFactories = this.processingState.getContextDefinition().getDataReceiverFactories();
        if (dataReceiverFactories != null && dataReceiverFactories.hasFactories())
        {
            if(LOGGER.isInfoEnabled())             
            {
                LOGGER.info( "Invalidate totaller, there are data receiver factories in the plan." );
            }
            invalidateTotaller();
        }

        // Re-creates whatever the steps above discarded. updateTotaller uses the
        // sortOrderUnchanged value set above.
        refreshFilter( false );
        initRecordStore();

        try
        {
            this.updateTotaller();
        }
        catch (TotallerException e)
        {
            throw new SavedDataException("JRC00003531", null, e);
        }
    }

    /**
     * Creates one batch view per batch of the saved data, sorting each batch
     * when the sorting is not valid.
     */
    private void createBatchViews() throws SavedDataException
    {
        // Sorted batch views that already exist are reused. A saved data with no batches leaves
        // the list untouched.
        if (sortingValid && !batchViews.isEmpty())
        {
            return;
        }

        int startRecord = 0;
        final int nBatches = savedData.getBatchCount();
        if (nBatches == 0)
        {
            return;
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Create Batch Views, nBatches: " + nBatches + ", validSorting: " + sortingValid);
        }

        batchViews.clear();
        for (int batchIndex = 0; batchIndex < nBatches; batchIndex++)
        {
            final BatchCursor batchView = new BatchCursor(batchIndex, savedData.getRecordOffset(batchIndex), startRecord);
            // Start records accumulate over the batch sizes. For example, batches of 4 and 6
            // records start at 0 and 4.
            startRecord += batchView.getSize();
            if (!sortingValid)
            {
                sortBatch(batchView);
            }
            batchView.setFilter(recordFilter);
            ((List) batchViews).add(batchView);
        }
    }

    /**
     * Return the number of records in this dataview, after filtering.
     *
     * @return  The number of records the view has.
     */
    public int getRecordCount()
    {
        // A filter still being built gives an incomplete count.
        assert( this.filterValid );

        if ( this.recordFilter != null)
        {
            return this.recordFilter.getRecordCount();
        }
        else
        {
            return this.savedData.getRecordCount();
        }
    }

    /**
     * Rebuilds the constant record, evaluates the constant formulas and takes
     * a snapshot of the formula state.
     */
    private void rebuildConstantFormulas() throws SavedDataException
    {
        rebuildConstantRecord();
        evaluateConstantFormulas(processingState.getConstantFormulas(), constantRecord);
        // The snapshot lets later changes restore the global state after constants instead of
        // evaluating them again.
        formulaSnapshot = processingState.getFormulaState().snapshot(GlobalFormulaState.Snapshot.WhenUsed.usedBeforePrinting);
        constantsValid = true;
    }

    /**
     * Creates a row holding the constant fields and the evaluated constant
     * formulas of the given context definition.
     */
    public static IRow createConstantRow(ContextDefinition definition)
    {
        // Uses a fresh GlobalFormulaState, so building this row does not touch any view's formula
        // state.
        final ConstantRecord record = new ConstantRecord(definition.getProcessingOptions(), definition.getConstantFields(), new GlobalFormulaState());
        final Set<FormulaFieldBase> constantFormulas = new GlobalOrderedFieldValueSet<FormulaFieldBase>();
        for (FormulaFieldBase formula : definition.getFormulaFields())
        {
            // Every formula that is not recurring is treated as constant here.
            if (formula.getEvaluationType() != EvaluationType.RECURRING)
            {
                constantFormulas.add(formula);
            }
        }

        try
        {
            evaluateConstantFormulas(constantFormulas, record);
            return record;
        }
        catch (SavedDataException e)
        {
            // SavedDataException is wrapped because this method declares no checked exception.
            throw new GeneralException("JRC99999999", null, e);
        }
    }

    /**
     * Evaluates the constant formulas and stores their values in the record.
     */
    private static void evaluateConstantFormulas(Set<FormulaFieldBase> formulas, ConstantRecord record) throws SavedDataException
    {
        if (formulas.isEmpty())
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("No constant formulas");
            }
            return;
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Evaluating constant formulas");
        }

        for (FormulaFieldBase formula : formulas)
        {
            assert formula.isAggregate();
            try
            {
                // Values are stored as soon as each formula is evaluated, so a formula evaluated
                // later can read the values of earlier ones through the record.
                record.setFormulaValue(formula, formula.evaluate(record));
            }
            catch (FormulaException e)
            {
                throw new SavedDataException("JRC00003532", null, e);
            }
        }
    }

    /**
     * Evaluates the recurring formulas for the record and stores their values in it.
     */
    private void evaluateRecurringFormulas(WorkingRecord record) throws SavedDataException
    {
        final Set<FormulaFieldBase> formulas = processingState.getRecurringFormulas();
        if (formulas.isEmpty())
        {
            return;
        }

        for (FormulaFieldBase formula : formulas)
        {
            assert formula.isDeferred();
            try
            {
                final FormulaValue value = formula.evaluate(record);
                if (LOGGER.isDebugEnabled())
                {
                    if (value == null)
                    {
                        LOGGER.debug("The field value for " + formula.toString() + " is null.");
                    }
                    else
                    {
                        LOGGER.debug("The field value for " + formula.toString() + " is " + value.toString());
                    }
                }
                record.putFormulaValue(formula, value);
            }
            catch (FormulaException e)
            {
                LOGGER.error("Failed to evaluate recurring formulas", e);
                throw new SavedDataException("JRC00003533", null, e);
            }
        }
    }

    /**
     * @return the result of the selection formula for the record, or true if
     *         there is no formula to evaluate
     */
    private boolean evaluateSelectionFormula(FormulaFieldBase formula, WorkingRecord record) throws SavedDataException
    {
        boolean selected = true;
        // A missing formula, or one already resolved, counts as passing, so resolved formulas are
        // never evaluated here.
        if (formula != null && !formula.hasNoCode())
        {
            try
            {
                selected = formula.evaluateCondition(record);
            }
            catch (CrystalException e)
            {
                throw new SavedDataException("JRC99999999", null, e);
            }
        }
        return selected;
    }

    private boolean isSelectedByRecordFormula(WorkingRecord record) throws SavedDataException
    {
        return evaluateSelectionFormula(processingState.getContextDefinition().getRecordSelectionFormula(), record);
    }

    private boolean isSelectedByGroupFormula(WorkingRecord record) throws SavedDataException
    {
        return evaluateSelectionFormula(processingState.getContextDefinition().getGroupSelectionFormula(), record);
    }

    public boolean isSelectedByReportFormula(WorkingRecord record) throws SavedDataException
    {
        return evaluateSelectionFormula(processingState.getContextDefinition().getReportFormula(), record);
    }

    public void setProcessingState(ContextProcessingState processingState)
    {
        this.processingState = processingState;
    }

    /**
     * Fills in the constant and recurring values of the record and checks
     * whether it passes the record filter and the group conditions.
     */
    public boolean isRecordSelected(WorkingRecord record, int batchNumber, int recordNumber) throws SavedDataException
    {
        // The constant record is attached before any recurring formula is evaluated, so those
        // formulas can read constants.
        record.setConstants(constantRecord);
        // While the record store is still being filled, recurring formulas are evaluated on the
        // spot. Once it is filled, their stored values are copied in instead.
        if (!recordsPrepared)
        {
            evaluateRecurringFormulas(record);
        }
        else if (recordStore != null)
        {
            final Set<FormulaFieldBase> formulas = processingState.getRecurringFormulas();
            if (!formulas.isEmpty())
            {
                final Record storedRecord = recordStore.readRecordFromBatch(batchNumber, recordNumber, null);
                final ContextFieldOffsetManager manager = processingState.getFieldOffsetManager();
                for (FormulaFieldBase formula : formulas)
                {
                    record.putFormulaValue(formula, storedRecord.getValue(manager.getFormulaFieldItem(formula)));
                }
            }
        }

        boolean selected;
        // While the filter is being built, selection comes from the formulas, and the group
        // selection formula runs only for records that pass the record selection formula. Once
        // built, the finished filter decides, and a null filter selects every record.
        if (!filterValid)
        {
            selected = isSelectedByRecordFormula(record);
            if (selected)
            {
                selected = isSelectedByGroupFormula(record);
            }
        }
        else
        {
            selected = true;
            if (recordFilter != null)
            {
                selected = recordFilter.isBitSet(batchNumber, recordNumber);
            }
        }

        // Group options can still reject a record after the filter or the formulas have accepted
        // it.
        if (selected)
        {
            for (Iterator i = processingState.getGroups().iterator(); i.hasNext();)
            {
                if (!((Group) i.next()).getOptions().isRowIncluded(record))
                {
                    selected = false;
                    break;
                }
            }
        }
        return selected;
    }

    /**
     * Stores the recurring values of the row and adds it to the totaller and
     * the record filter when they are still being built.
     */
    public void addRecord(IRow row, boolean selected, int batchNumber, int recordNumber) throws SavedDataException
    {
        // Recurring values are stored for every record, selected or not, so store positions stay
        // aligned with saved-data positions.
        if (!recordsPrepared)
        {
            storeRecurringValues(row, batchNumber);
        }

        // With select distinct, a row that repeats an earlier one is treated as not selected. The
        // check is active only while the filter is still being built.
        if (selected && processingState.isSelectDistinct())
        {
            selected = isRowInSortOrder(batchNumber, recordNumber);
        }

        // The totaller and the filter take rows only while they are being built. Once valid, they
        // already hold their rows.
        if (!totallerValid && selected)
        {
            try
            {
                totaller.processRow(row);
            }
            catch (TotallerException e)
            {
                LOGGER.error("failed to update the totaller");
                throw new SavedDataException("JRC00003536", null, e);
            }
        }

        if (!filterValid && selected)
        {
            recordFilter.setBit(batchNumber, recordNumber);
        }
    }

    /**
     * Copies the values of the recurring formulas of the row into the record store.
     */
    private void storeRecurringValues(IRow row, int batchNumber) throws SavedDataException
    {
        // Each record starts a new slot in the store for its batch, and only recurring formula
        // fields are written into it.
        recordStore.beginRecord(batchNumber);
        final Iterator iterator = processingState.getContextDefinition().getFormulaFields().iterator();
        while (iterator.hasNext())
        {
            final IFormulaField field = (FormulaFieldBase) iterator.next();
            if (!field.isDeferred())
            {
                continue;
            }

            final FieldOffsetItem item = processingState.getFieldOffsetManager().getFormulaFieldItem(field);
            try
            {
                recordStore.setLastRecordValue(item, row.getValue(field));
            }
            catch (CrystalException e)
            {
                LOGGER.error("failed to find formula value: " + field.getDescription());
                // A SavedDataException is rethrown as is, and only other failures are wrapped.
                if (e instanceof SavedDataException)
                {
                    throw (SavedDataException) e;
                }
                throw new SavedDataException("JRC00003537", null, e);
            }
        }
    }

    /**
     * Returns the row with the formula values of the record at the given
     * position of the saved data, using the record cache.
     */
    public IRow getFormulaRow(int recordPlace) throws SavedDataException
    {
        // Stored recurring values and constants are both needed to build a complete row.
        assert recordsPrepared && constantsValid;

        if (recordCache == null)
        {
            initRecordCache();
        }

        // A cache hit returns the same row object, so callers must not keep one row and expect it
        // to stay unchanged after another lookup.
        final IRow cachedRow = recordCache.get(recordPlace);
        if (cachedRow != null)
        {
            return cachedRow;
        }

        final FormulaRow formulaRow = new FormulaRow(processingState.getRecurringFormulas(), processingState.getConstantFormulas(), constantValueFields);
        formulaRow.setConstantRow(constantRecord);
        // Without a record store (no recurring fields), the row carries only the constants.
        if (recordStore != null)
        {
            formulaRow.setOffsetManager(processingState.getFieldOffsetManager());
            formulaRow.setRecord(recordStore.readRecord(recordPlace, formulaRow.getRecord()));
        }
        recordCache.put(Integer.valueOf(recordPlace), formulaRow);
        return formulaRow;
    }

    public IRow getConstantRow()
    {
        assert constantsValid;
        return constantRecord;
    }

    private IRow getRecordRow(int batchNumber, int recordNumber) throws SavedDataException
    {
        // Converts batch coordinates into the record store's running record number before the
        // cached lookup.
        return getFormulaRow(recordStore.getRecordNumber(batchNumber, recordNumber));
    }

    /**
     * <p>Gets the group path of the given context from the totaller.</p>
     * 
     * @see FetchGroupNameHelper
     */
    public GroupPath getGroupPath(Context context) throws TotallerException 
    {
        assert( this.isReady() );
        return this.totaller.getGroupPathFor( context );
    }

    /**
     * Gets the totaller node at a give group level
     * @param groupPath The path to the desired node.
     * @return The totaller node
     * @throws TotallerException
     */
    ITotallerNode getTotallerNode(GroupPath groupPath) throws TotallerException
    {
        return this.totaller.findNodeByPath(groupPath);
    }
    
    /**
     * Returns true if the current totaller contains a node 
     * at the level specified by the passed-in Context.
     * @param context The Context we're looking for
     * @return
     */
    public boolean hasGroupNode(Context context)
    {
        boolean hasGroupNode = false;
        
        // Reports no node while the totaller is invalid or missing, even if a stale tree exists.
        if ( this.totallerValid && this.totaller != null )
        {
            GroupPath grpPath = null;
            try
            {
                grpPath = this.totaller.getGroupPathFor(context);
            }
            catch (TotallerException e)
            {
                // if we couldn't find the Context in the current totaller,
                // then obviously there is no group node.
                return false;
            }
            
            // now make sure there was a group node
            if (grpPath == null)
            {
                return false;
            }
            
            hasGroupNode = true;
        }

        return hasGroupNode;
    }
    
    /**
     * Given the record number of this view, get the group name value for that record.
     * @param recordNumber - record Number
     * @param groupOptions - Group options object
     * @param bTopComment - passed on to {@link FetchGroupNameHelper}
     * @return The value of the group at that level, for the record
     * @throws TotallerException
     */
    public FormulaValue fetchOrDefault(int recordNumber, IGroupOptions groupOptions, boolean bTopComment)
        throws TotallerException
    {
        assert( this.isReady() );

        FormulaValue returnValue = null;

        try
        {
            final IFormulaField commentFormula;
            
            // get the formula that gives the group name for the group options
            commentFormula = groupOptions.getGroupNameField().getFormulaField();
            
            // Calculate the record number into the saved data that represents the
            // particular record.
            final int recordPlace = getRecordAt(recordNumber);

            IRow dbRow = this.savedData.getRow(null, recordPlace);
            IRow formulaRow = getFormulaRow(recordPlace);
            final FormulaRowContext rowContext = new FormulaRowContext(dbRow, formulaRow, 
                    this.processingState.getFormulaState(), 
                    commentFormula);
            
            returnValue = FetchGroupNameHelper.fetchOrDefault(rowContext, groupOptions, bTopComment);
        }
        catch ( SavedDataException e)
        {
            LOGGER.error("failed to create a WorkingRecord");
            throw new TotallerException("JRC00003538", null, e);
        }

        return returnValue;
    }
    
    /**
     * Given the record number of this view, get the group name for that record.
     * @param recordNumber - record Number
     * @param groupOptions - Group options object
     * @param bTopComment - passed on to {@link FetchGroupNameHelper}
     * @return The value of the group at that level, for the record
     * @throws TotallerException
     */
    public FormulaValue fetch(int recordNumber, IGroupOptions groupOptions, boolean bTopComment)
        throws TotallerException
    {
        assert( this.isReady() );

        FormulaValue returnValue = null;

        try
        {
            final IFormulaField commentFormula;
            
            // get the formula that gives the group name for the group options
            commentFormula = groupOptions.getGroupNameField().getFormulaField();

            // Calculate the record number into the saved data that represents the
            // particular record.
            final int recordPlace = getRecordAt(recordNumber);

            IRow dbRow = this.savedData.getRow(null, recordPlace);
            IRow formulaRow = getFormulaRow(recordPlace);
            final FormulaRowContext rowContext = new FormulaRowContext(dbRow, formulaRow, 
                    this.processingState.getFormulaState(), 
                    commentFormula);
            
            returnValue = FetchGroupNameHelper.fetch(rowContext, groupOptions, bTopComment);
        }
        catch ( SavedDataException e)
        {
            LOGGER.error("failed to create a WorkingRecord");
            throw new TotallerException("JRC00003538", null, e);
        }

        return returnValue;
    }

    /**
     * @return True if ready for grouping, sorting, and summarization.
     */
    public boolean isReady()
    {
        return this.recordsPrepared &&
        this.constantsValid &&
        this.filterValid &&
        this.totallerValid &&
        this.sortingValid;
    }

    /**
     * Create the record filter index for this view
     *
     * @throws com.dranetor.reports.saveddata.SavedDataException
     */
    private void buildRecordFilterIndex() throws SavedDataException
    {
        assert( this.recordFilter.isComplete() );

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info( "Build RecordFilter Index" );
        }

        //build index
        this.recordFilterIndex = FilteredRecordIndex.create(this.recordFilter, this.batchViews);
    }

    /**
     * <p>Finishes the record store, the filter, the totaller and the sorting
     * of this view.</p>
     *
     * @throws com.dranetor.reports.saveddata.SavedDataException
     */
    public void finalizeRecords()
        throws SavedDataException
    {
        // The store is finished before the filter, the totaller and the sorting, since sorting
        // batches reads record rows.
        if ( !this.recordsPrepared )
        {
            recordStore.spillLastBatch();
            recordsPrepared = true;

            // The store must hold one batch for each batch of the saved data, otherwise
            // batch-based lookups would be misaligned.
            if ( this.recordStore.getBatchCount() != this.savedData.getBatchCount() )
            {
                throw new IllegalStateException( "InvalidFormulaData" );
            }

        }

        if ( !this.filterValid )
        {
            this.filterValid = true;

            if ( this.recordFilter != null )
            {
                this.recordFilter.markComplete();
            }

            // The distinct sorter only serves the filtering pass, so its state is released once
            // the filter is complete.
            if ( this.sortIndexBuilder != null )
            {
               this.sortIndexBuilder.reset();
            }
        }

        if ( ! this.totallerValid )
        {
            try
            {
                totaller.finish();
                WorkerProgress progress = this.processingState.getWorkerProgress();
                // Finalizing may return a different totaller object, so the field is replaced.
                totaller = TotallerFactory.spillTotaller( this.totaller, tempFileManager, progress );
                totallerValid = true;
            }
            catch( TotallerException pe )
            {
                LOGGER.error("failed to finalize the totaller");
                throw new SavedDataException("JRC00003539",  null, pe );
            }
        }

        if ( ! this.sortingValid )
        {
            // Runs last because sorting each batch needs the finished filter and valid constants
            // for the sort info.
            createBatchViews();
            sortingValid = true;
        }
    }

    /**
     *  Returns true if this data view has sort fields, group sort fields included.
     */
    private boolean hasSortFields()
    {
        // get the sort fields for this data view
        final List<SortFieldInfo> sortFields = getSortInfo().getSortFields();

        return sortFields.size() > 0 ;
    }
    
    /**
     * 
     * @return True if sorting indices are built for this data view
     */
    boolean hasSortIndex()
    {
        return this.sortIndexHolder != null;
    }

    /**
     * Using the record filter, determines the <code>recordNumber</code>-th record
     * accessible through this data view and returns its position in the saved data.
     * 
     * @param recordNumber
     *            A valid record number in this data view.
     * @return The position of the record in the saved data.
     */
    private int getRecordPositionFromIndex(int recordNumber) throws SavedDataException
    {
        // The grid index is built lazily and only over a finished filter. Until then the batches
        // are walked for every lookup.
        if( recordFilterIndex == null && recordFilter != null && recordFilter.isComplete() )
        {
            buildRecordFilterIndex();
        }
        
        if (recordFilterIndex != null)
        {
            return recordFilterIndex.getOriginalRecordNumber( recordNumber );
        }
        else
        {
            return getBatchRecordNumber(recordNumber);
        }
    }
    
    /**
     * Get the physical position for a filtered record number, walking the batches.
     * 
     * @param recordNumber
     * @return Record position
     * @throws SavedDataException
     */
    private int getBatchRecordNumber(int recordNumber) throws SavedDataException
    {
        // if there is no filter in place then the filtered position and the
        // physical position are equivalent
        if(recordFilter == null)
        {
            return recordNumber;
        }
        
        //keep track of number of filtered records up to current batch
        int numRecBatch = 0;
        //get the local record number for the total number
        int recordNumberInBatch = recordNumber;
        //number of physical records before the current batch
        int totalRecordNumber = 0;
        //index of the current batch
        int batchNumber = 0;
        final int nBatches = this.batchViews.size();
        
        // Without batch views there is nothing to walk, so the number is returned unchanged.
        if(nBatches==0)
            return recordNumber;

        // look for the batch that contains this record number
        for (; batchNumber < nBatches; batchNumber++)
        {
            final BatchCursor batch = batchViews.get(batchNumber);
            
            //if the batch includes recordNumber
            if(numRecBatch + batch.getRow() > recordNumber)
            {
                //recordNumberInBatch now is the local record number in this batch
                recordNumberInBatch -= numRecBatch;
                break;
            }
            
            numRecBatch += batch.getRow();
            totalRecordNumber += batch.getSize();
        }
        
        // Reached only when recordNumber is not below the total filtered count.
        if (batchNumber >= nBatches)
        {
            throw new SavedDataException("JRC00003540", null, 
                SavedDataResources.getFactory(), "InvalidRecordNumber", new Integer(recordNumber));
        }

        // get the physical index from the filter for batch #batchNumber and record recordNumberInBatch
        final int recordNumberInView = this.recordFilter.getNthSetBit( batchNumber, recordNumberInBatch );

        return totalRecordNumber + recordNumberInView;
    }

    /**
     * Return the saved data record that represents the specified
     * index into this data view.  May build more of the sort
     * index if not enough records have been sorted.
     *
     * @param recordIndex Index in this view.
     * @return The position of the record in the saved data.
     */
    public int getRecordAt( int recordIndex ) throws SavedDataException
    {
        assert( this.isReady() );

        if ( recordIndex < 0 )
        {
            throw new InvalidParameterException();
        }
        final int recentRecord = recordIndex;
        final int nRecords = this.getRecordCount();

        if ( recordIndex >= nRecords )
        {
            throw new SavedDataException("JRC00003541", null,
                SavedDataResources.getFactory(),
                "InvalidRecordNumber", Integer.valueOf(recordIndex) );
        }

        // When requiresSortIndex() is true (the view has no sort fields, or its sort fields equal
        // those of the saved data), the position comes straight from the filter and no sort index
        // is built. Otherwise the batches are merged lazily into sortIndexHolder.
        if (requiresSortIndex())
        {
            // No sort index needed, the batches are in order.
            return getRecordPositionFromIndex( recordIndex );
        }

        if ( sortIndexHolder == null )
        {
            initBatchQueue();
        }

        if ( recordIndex >= this.sortIndexHolder.getSize() )
        {
           buildSortIndex( recordIndex, nRecords );
        }

        final RecordPosition pos = this.sortIndexHolder.getPosition( recentRecord );

        return batchViews.get(pos.batchIndex).getOffset() + pos.recordIndex;
    }

    private void sortBatch(BatchCursor batchRecord) throws SavedDataException
    {
        RecordSorter.createIndexSorter(this, batchRecord, getSortInfo()).sort();
    }

    private void initBatchQueue() throws SavedDataException
    {
        createSortIndexHolder();
        assert( this.batchQueue == null );
        this.batchQueue = new BatchViewHeap(this.batchViews.size(), getSortInfo(), getRowFetcher());
        for (final Iterator<BatchCursor> i = batchViews.iterator(); i.hasNext() ; )
        {
            BatchCursor batchRecord = i.next();
            batchRecord.reset();
            if ( batchRecord.getRow() > 0 )
            {
                batchRecord.advance();

                ((Queue) this.batchQueue).add( batchRecord );
            }
        }
    }

    /**
     * Sorts records up to one window past the requested record, storing
     * them in the sort index.
     * @param recordN The desired record number.
     * @param nRecords The number of filtered records.
     */
    private void buildSortIndex( int recordN, int nRecords ) throws SavedDataException
    {
       if(LOGGER.isInfoEnabled() )
       {
          LOGGER.info( "Build sort index, RecordN: " + recordN + ", TotalFilteredRecords" + nRecords );
       }
       
       int lastBatchIndex = 0;
       int lastRecordIndex = 0;

       // Sorts ahead of the requested record by SORT_WINDOW, clamped to the last filtered record.
       // For example, recordN 5 with 100 records sorts through index 25, and recordN 90 sorts
       // through index 99.
       int targetTotalRecord = Math.min( recordN + SORT_WINDOW, nRecords - 1 );

       // Resumes where the previous call stopped, so each record enters the sort index once and
       // calls for already sorted records do no work.
       for (int recordIndex = this.sortIndexHolder.getSize() ; recordIndex <= targetTotalRecord ; recordIndex++)
       {
          // A finished index with fewer entries than the target means the filtered record count
          // and the batches disagree, so this fails instead of polling an empty queue.
          if (this.sortIndexHolder.isFinished())
          {
             throw new SavedDataException("JRC00002045", "",
                                          SavedDataResources.getFactory(),
                                          "SortOrderDoesNotIncludeRecordNumber",
                                          Integer.valueOf(targetTotalRecord) );
          }

          // The queue was built with the sort info, so each poll takes the batch whose current
          // record comes next. This merges the batches, each of which was sorted on its own in
          // createBatchViews.
          BatchCursor batchRecord = this.batchQueue.poll();
          lastBatchIndex = batchRecord.getOrdinal();
          lastRecordIndex = batchRecord.getCurrentRow();

          this.sortIndexHolder.addEntry( lastBatchIndex, lastRecordIndex );
          //Increase view "position"
          batchRecord.advance();
          // An exhausted batch is not re-queued. When the last batch runs out the queue empties
          // and the index is marked finished.
          if (!batchRecord.isAtEnd())
          {
             ((Queue) this.batchQueue).add( batchRecord );
          }

          // Sort Index is now finished
          if ( batchQueue.size() == 0 )
          {
             this.sortIndexHolder.finish();
          }
       }

       // The last record added must sit at the target index, which checks that the index and the
       // merge loop stay in step.
       assert( isSortPositionValid(lastBatchIndex, lastRecordIndex, targetTotalRecord) );
    }

    private boolean isSortPositionValid(int batchViewIndex, int positionInBatchView, int totalViewPosition) throws SavedDataException
    {
        final RecordPosition pos = this.sortIndexHolder.getPosition( totalViewPosition );
        return (batchViewIndex == pos.batchIndex && positionInBatchView == pos.recordIndex);
    }

    public void dispose()
    {
        if (sortIndexHolder != null)
        {
            sortIndexHolder.resetBatches();
        }

        if (recordStore != null)
        {
            recordStore.resetBatches();
        }

        if (totaller != null)
        {
            totaller.release();
        }

        if (constantRecord != null)
        {
            constantRecord.clearAll();
        }
        constantValueFields = null;

        if ( recordFilter != null )
        {
            recordFilter.dispose();
            recordFilter = null;
            recordFilterIndex = null;
        }

        // Fields and lists are nulled, so the view cannot be used after dispose.
        savedData = null;

        if (batchQueue != null)
        {
            batchQueue.clear();
            batchQueue = null;
        }

        batchViews.clear();
        batchViews = null;

        processingState = null;

        this.recordCache = null;
    }

    /**
     * Save this data view's contents to the archive.
     * @param  archive     Archive to serialize out to
     * @throws SaveLoadException
     */
    public void save(ITslvOutputRecordArchive archive) throws SaveLoadException, SavedDataException
    {
        //make sure the last record in the view has been read, so that all the groups got to the totaller
        prepareLastRecord();

        // Header record: four presence flags, then the batch count. readState reads them in the
        // same order, and the parts that follow must be written in that order too.
        archive.startRecord(3600, 3072, 4);
        final boolean hasRecordFilter = this.recordFilter != null;
        archive.storeBoolean(hasRecordFilter);

        final boolean hasSortIndexHolder = this.sortIndexHolder != null;
        archive.storeBoolean(hasSortIndexHolder);

        final boolean hasRecordStore = this.recordStore != null;
        archive.storeBoolean(hasRecordStore);

        final boolean hasConstantRecord = this.constantRecord != null;
        archive.storeBoolean(hasConstantRecord);

        archive.storeInt32(this.batchViews.size());

        archive.endRecord();

        try
        {
            final WorkerProgress progress = this.processingState.getWorkerProgress();

            final BDPPmtFileHolder totallerFileHolder = fileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.Totaller);
            // The totaller is always written, and saving may return a replacement object, so the
            // field is reassigned.
            this.totaller = TotallerFactory.saveTotaller(this.totaller, this.tempFileManager, totallerFileHolder, archive, progress);

            if (hasRecordFilter)
            {
                final BDPPmtFileHolder recordFilterFileHolder = fileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.RecordFilter);
                this.recordFilter.save(recordFilterFileHolder, archive);
            }

            if (hasSortIndexHolder)
            {
                this.sortIndexHolder.save(fileManager, archive);
            }

            if (hasRecordStore)
            {
                this.recordStore.save(fileManager, archive);
            }

            if (hasConstantRecord)
            {
                final BDPPmtFileHolder constantFormulaFileHolder = fileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.ConstantFormulaRecords);
                this.constantRecord.save(constantFormulaFileHolder, archive, this.getContextDefinition());

                // STEP: Serialize the snapshot
                this.formulaSnapshot.save(archive);
            }
        }
        catch (IOException err)
        {
            throw new SaveLoadException("JRC00003542", null, err);
        }
        catch (CrystalException err)
        {
            if (err instanceof SaveLoadException)
            {
                throw (SaveLoadException) err;
            }
            throw new SaveLoadException("JRC00003543", null, err);
        }

        for (Iterator<BatchCursor> i = this.batchViews.iterator(); i.hasNext();)
        {
            BatchCursor batchView = i.next();
            batchView.save(archive);
        }

        // An empty trailer record closes the view's data, and readState expects it.
        archive.startRecord(3601, 3072, 0);
        archive.endRecord();
    }

    /**
     * Load a data view from an archive.
     *
     * @param  processingState  Corresponding processing state
     * @param  savedDataObject  Parent saved data object
     * @param  tempFileManager  File manager, where our temp files will go
     * @param  holdPosition     The index number of this view
     * @param  pmtFileMgr       PMT file manager, for disk files
     * @param  archive          Archive to be read in from
     * @return  The loaded data view
     */
    public static DataView load(ContextProcessingState processingState, ISavedData savedDataObject, TempFileManager2 tempFileManager, int holdPosition, BDPPmtFileManager pmtFileMgr, ITslvInputRecordArchive archive) throws SaveLoadException
    {
        final DataView result = new DataView(tempFileManager, holdPosition, pmtFileMgr);
        // The private constructor leaves these null, and readState needs both.
        result.processingState = processingState;
        result.savedData = savedDataObject;
        result.readState(archive);


        return result;
    }

    /**
     * Read in our state from the archive.
     *
     * @param  archive
     */
    private void readState(ITslvInputRecordArchive archive) throws SaveLoadException
    {
        archive.loadNextRecord(3600, 3072, 3601);
        final boolean hasRecordFilter = archive.loadBoolean();
        final boolean hasSortIndexHolder = archive.loadBoolean();
        final boolean hasRecordStore = archive.loadBoolean();
        final boolean hasConstantRecord = archive.loadBoolean();
        final int numberOfViews = archive.loadInt32();
        archive.skipRestOfRecord();

        try
        {
            final WorkerProgress progress = this.processingState.getWorkerProgress();

            final BDPPmtFileHolder totalrFileHolder = fileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.Totaller);
            this.totaller = TotallerFactory.loadTotaller(this.processingState.getTotallerInfo(), this, GroupPath.ROOT_GROUP_PATH, this.tempFileManager, totalrFileHolder, archive, progress);
            // Each part counts as valid after loading whether or not it was present. An absent
            // filter selects every record, and an absent store means there were no recurring
            // fields.
            this.totallerValid = true;

            if (hasRecordFilter)
            {
                this.recordFilter = RowFilter.load(this.fileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.RecordFilter), archive);
            }
            this.filterValid = true;

            if (hasSortIndexHolder)
            {
                this.createSortIndexHolder();
                this.sortIndexHolder.load(this.fileManager, archive, progress);
            }
            this.sortingValid = true;

            if (hasRecordStore)
            {
                // initRecordStore creates the store only when the field offset manager reports
                // fields.
                this.initRecordStore();
                this.recordStore.load(this.fileManager, archive, progress);
            }
            this.recordsPrepared = true;

            if (hasConstantRecord)
            {
                final BDPPmtFileHolder constantFormulaFileHolder = fileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.ConstantFormulaRecords);
                // A fresh constant record is created to receive the archived formula values.
                // Constant value fields come from the context definition, not from the archive.
                this.rebuildConstantRecord();
                this.constantRecord.load(constantFormulaFileHolder, archive, this.getContextDefinition());
                // Load the constant value fields into our new constant record.
                this.constantRecord.setConstantValues(this.processingState.getContextDefinition().getConstantFields());
                this.formulaSnapshot = GlobalFormulaState.Snapshot.load(archive);
            }
            this.constantsValid = true;
        }
        catch (CrystalException err)
        {
            if (err instanceof SaveLoadException)
            {
                throw (SaveLoadException) err;
            }
            throw new SaveLoadException("JRC00003544", null, err);
        }
        for (int i = 0; i < numberOfViews; i++)
        {
            final BatchCursor batchView = BatchCursor.load(archive);
            ((List) this.batchViews).add(batchView);
        }
        // The constant value field set is rebuilt from the context definition rather than read
        // from the archive.
        this.initConstantValueFields();

        archive.loadNextRecord(3601, 3072, 3601);
        archive.skipRestOfRecord();
    }



    /**
     * Get the context node from the totaller for the given context.
     *
     * @param  ctx         The processing context
     * @return The context node, or null if there is no group path for the context.
     * @throws SavedDataException on error getting the node.
     */
    public IContextNode getContextNode(Context ctx) throws SavedDataException
    {
        try
        {
            GroupPath path = this.getGroupPath(ctx);
            ITotallerNode context = null;

            if (path != null)
            {
                context = this.totaller.findNodeByPath(path);
            }

            return context;
        }
        catch (CrystalException e)
        {
            throw new SavedDataException("JRC00003545", null, e);
        }
    }

    /**
     * Get the IHierarchyInfo from the totaller for the given context.
     *
     * @param  ctx         The processing context
     * @return The hierarchy info, or null if there is no node for the context.
     * @throws SavedDataException on error getting the node.
     */
    public IHierarchyInfo getHierarchyInfo(Context ctx) throws SavedDataException
    {
        try
        {
            GroupPath path = this.getGroupPath(ctx);
            ITotallerNode context = null;

            if (path != null)
            {
                context = this.totaller.findNodeByPath(path);
            }

            if (context == null)
            {
                return null;
            }
            else
            {
                return context.getHierarchyInfo();
            }
        }
        catch (CrystalException e)
        {
            if (e instanceof SavedDataException)
            {
                throw (SavedDataException) e;
            }
            else
            {
                throw new SavedDataException("JRC00003546", null, e);
            }
        }
    }

    /**
     * Update the sort directions (if any) for each group from the
     * conditional sort formulas.
     */
    private void updateGroupSortDirections() throws SavedDataException
    {

        // Arrays list of groups.
        final List<Group> groups = this.processingState.getContextDefinition().getGroups();
        final List<SortDirection> groupDirs = new ArrayList<SortDirection>();

        // Loop over groups.
        for (Group g : groups)
        {
            final GroupOptions grpOpt = g.getOptions();
            if (grpOpt.getLastFormula() == null)
            {
                // A null entry keeps this list aligned with the group list for groups without an
                // order formula.
                groupDirs.add((SortDirection)null);
                continue;
            }

            // Retrieve the group value.
            final FormulaFieldBase gFormula = grpOpt.getLastFormula();
            // Group order formulas are constant, so their values come from the constant row, which
            // must be valid.
            final CrystalValue gVal = getConstantRow().getValue(gFormula);

            if (gVal == null)
            {
                final String text = "";
                throw new SavedDataException("JRC00003547", text,
                    SavedDataResources.getFactory(),
                    "IncorrectConditionalSort");
            }

            CrystalAssert.ASSERT(gVal instanceof NumberValue);
            // Only whole numbers 0, 1 and 2 are accepted as sort directions. The range check uses
            // the long form, and the second check rejects a value whose double form differs from
            // it, such as a fractional value.
            final int iValue = (int) ((NumberValue) gVal).getLong();
            if (iValue >= 3 || iValue < 0)
            {
                throw new SavedDataException("JRC00003548", "", SavedDataResources.getFactory(), "IncorrectConditionalSort");
            }

            // The value has to be an integer
            if ( ((NumberValue)gVal).getDouble() != (double)iValue )
            {
                throw new SavedDataException("JRC00003549", "", SavedDataResources.getFactory(), "IncorrectConditionalSort");
            }

            groupDirs.add(SortDirection.fromInt(iValue));
        }

        // Update direction for each group (if any defined by user).
        this.processingState.setGroupSortDirections(groupDirs);
    }

    /**
     * Updates TopN info from specified sort values.
     */
    private void updateTopNValues() throws SavedDataException
    {

        // Ordered list of groups.
        final List<Group> groups = this.processingState.getContextDefinition().getGroups();
        final List<NumberValue> sortValues = new ArrayList<NumberValue>();

        // Loop over groups.
        for (Group g : groups)
        {
            final TopNGroupInfo topN = g.getOptions().getTopNInfo();
            if (topN == null || topN.getFormulaField() == null)
            {
                // A null entry keeps the list aligned by group index.
                sortValues.add((NumberValue)null);
                continue;
            }

            // Retrieve the group value.
            final FormulaFieldBase nFormula = topN.getFormulaField();
            final CrystalValue nVal = getConstantRow().getValue(nFormula);
            if (nVal == null)
            {
                final String text = "";
                throw new SavedDataException("JRC00003550", text,
                    SavedDataResources.getFactory(),
                    "InvalidTopN/TopPercentageValue");
            }

            CrystalAssert.ASSERT(nVal instanceof NumberValue);
            // Percentages may be anywhere from 0 to 100 inclusive. Counts must be whole values
            // from 1 to 32767 inclusive, after conversion through getLong.
            if (topN.isPercent() == true)
            {
                // must be between 0 and 100, abort otherwise...
                final double dTopValue = ((NumberValue) nVal).getDouble();
                if (dTopValue < 0 || dTopValue > 100)
                {
                    throw new SavedDataException("JRC00003551", "",
                        SavedDataResources.getFactory(), "InvalidTopN/TopPercentageValue");
                }
            }

            else
            {
                // must be between 1 and 32767, abort otherwise...
                final int iTopValue = (int) ((NumberValue) nVal).getLong();
                if (iTopValue < 1 || iTopValue > 32767)
                {
                    throw new SavedDataException("JRC00003552", "",
                        SavedDataResources.getFactory(), "InvalidTopN/TopPercentageValue");
                }
            }

            sortValues.add((NumberValue)nVal);
        }

        // Update sort values for each group (if any defined by user).
        this.processingState.setTopNValues(sortValues);
    }

    /**
     * Creates the totaller from a totaller node provider, if the totaller is not valid.
     * 
     * @param nodeProvider Totaller provider.
     * @return true if the totaller is valid or was created, or there are no records; false otherwise
     */
    private boolean initTotallerFromProvider(IRecordProvider.ITotallerNodeProvider nodeProvider )
    {
        // STEP: Make sure the totaller doesn't already exist
        if(!this.totallerValid)
        {
            try
            {
                if(nodeProvider!=null)
                {
                    this.invalidateTotaller();
                    // The created totaller is not marked valid here, so finalizeRecords still
                    // finishes and finalizes it.
                    this.totaller = TotallerFactory.buildTotaller(this.processingState.getTotallerInfo(), this, this.tempFileManager, nodeProvider,
                                                      this.processingState.getWorkerProgress());    
                    return true;
                }
                else
                {
                    // Without a node provider, only an empty view counts as done. A view with
                    // records returns false so the caller rebuilds the totaller from rows.
                    return getRecordCount()<=0;
                }
            }
            catch (TotallerException e)
            {
                // A failed creation returns false, which makes the caller rebuild the totaller
                // from the provider's rows.
                return false;
            }
        }
        return true;
    }

    /*
     * Builds the record filter from the data filter provider of the record provider.
     */
    private void buildFilter(SharedObject<IRecordProvider> rd) throws CrystalException
    {
        if (DataView.FILTER_LOGGER.isInfoEnabled())
        {
            DataView.FILTER_LOGGER.info("Start Building Filter");
        }
        int nRecords = 0;
        int nRecordsInFilter = 0;
        
        if (!rd.get().getProviderInfo().filtered)
        {
            // Resetting discards any old filter and starts an empty one, so only the provider's
            // selections end up in it.
            this.refreshFilter(true);

            if ( this.recordFilter != null )
            {
                final IRecordProvider.IDataFilterProvider ivS = rd.get().getDataFilterProvider();

                // Both counters start at -1 so the first record triggers the batch switch below
                // and lands in batch 0 at index 0.
                int batchN = -1;
                int batchRecordN = -1;
                int currentBatchRecordCount = -1;

                while (ivS.moveNext())
                {
                    // Provider records arrive in saved-data order and are split into batches by
                    // each batch's record count. For example, batches of 3 and 2 records map
                    // records 0 to 4 onto (0,0), (0,1), (0,2), (1,0), (1,1).
                    if(batchRecordN>=currentBatchRecordCount)
                    {
                        ++batchN;
                        batchRecordN=0;
                        //new batch
                        currentBatchRecordCount = this.savedData.getRecordOffset(batchN);
                    }

                    if ( ivS.isSelected() )
                    {
                        this.recordFilter.setBit( batchN, batchRecordN );
                        if(DataView.FILTER_LOGGER.isDebugEnabled())
                        {
                            DataView.FILTER_LOGGER.debug("Batch Physical Record Number: "+nRecords + ", Filtered Record Number: "+nRecordsInFilter+ ", BatchNum: "+batchN+ ", BatchRecNum: "+batchRecordN);        
                        }
                        nRecordsInFilter++;
                    }
                    
                    batchRecordN++;
                    nRecords++;
                }
                this.recordFilter.markComplete();
            }    
        }
        else //already filtered by the provider
        {
            // A provider that has already filtered passes only selected records, so no filter is
            // kept and every record counts as selected.
            this.recordFilter = null;
        }
        // The filter is treated as complete here, which lets buildSortIndexFromProvider's
        // assertion and getRecordCount rely on it.
        this.filterValid = true;
        if (DataView.FILTER_LOGGER.isInfoEnabled())
        {
            DataView.FILTER_LOGGER.info("Finish Building Filter, nRecords: " + nRecords+", nRecordsInFilter: "+nRecordsInFilter);
        }

    }
  
    private final class SortIndexRowSet implements IRARowSet
    {
        private final IRecordProvider.ISortIndexProvider sortIndexProvider;

        private final int indexCount;

        /**
         * Starts before the first entry, so the first moveNext lands on index 0.
         */
        private int currentIndex = -1;

        private SortIndexRowSet(
                final IRecordProvider.ISortIndexProvider sortIndexProvider)

        {
            this.sortIndexProvider = sortIndexProvider;
            this.indexCount = this.sortIndexProvider.getIndexCount();
        }

        public void setPosition(final int firstRow)
        {
            assert 0 <= firstRow && firstRow < this.indexCount;
            this.currentIndex = firstRow;
        }

        public void close()
        {
        }

        public int getRowCount()
        {
            return this.indexCount;
        }

        private final IRow currentRow = new IRow()
        {
            // The field is ignored. Each row reports only the batch and record position of the
            // current sort index entry, which matches the single field item passed in
            // buildSortIndexFromProvider.
            public CrystalValue getValue(final IField field)
            {
                assert field == null;
                final int realIndex = SortIndexRowSet.this.sortIndexProvider
                        .getIndex(SortIndexRowSet.this.currentIndex);
                final RecordPosition rp = DataView.this.savedData.getRecordPosition(realIndex);
                return new SortEntry(rp.batchIndex, rp.recordIndex);
            }
        };

        public IRow getCurrentRow()
        {
            return this.currentRow;
        }

        public IRow fetchRow(final IRow iRow)
        {
            return this.currentRow;
        }

        public int getPosition()
        {
            return this.currentIndex;
        }

        public boolean moveFirst()
        {
            throw new UnsupportedOperationException();
        }

        public boolean movePrevious()
        {
            throw new UnsupportedOperationException();
        }

        public boolean moveLast()
        {
            throw new UnsupportedOperationException();
        }

        public boolean moveBeforeFirst()
        {
            throw new UnsupportedOperationException();
        }

        public boolean moveNext()
        {
            // Stops incrementing at indexCount, so repeated calls past the end keep returning
            // false without moving further.
            if (this.currentIndex < this.indexCount)
            {
                ++this.currentIndex;
            }
            return this.currentIndex < this.indexCount;
        }

        public void dispose()
        {
            this.sortIndexProvider.reset();
        }

        // IRARowSet/IRowSet, from the cursor state above.
        public void moveToRow(final int index)
        {
            setPosition(index);
        }

        public boolean isAtEnd()
        {
            return this.currentIndex >= this.indexCount;
        }

        public boolean isBeforeStart()
        {
            return this.currentIndex < 0;
        }

        public boolean hasPrevious()
        {
            // IRowSet's forward step (as SavedDataRowset and RowsetBase have it): moveNext.
            return moveNext();
        }

        public IRow moveTo(final IRow row)
        {
            // Every position is served through the one currentRow object.
            return row == this.currentRow ? this.currentRow : null;
        }

        public int getRowIndex()
        {
            return this.currentIndex;
        }

        public boolean isClosed()
        {
            // close() keeps no state, so this row set is never closed.
            return false;
        }

        public boolean hasRows()
        {
            return this.indexCount > 0;
        }

        public void reset()
        {
            this.currentIndex = -1;
        }
    }

    /*
     * Builds the sort index from the sort index provider of the record provider,
     * then creates the batch views.
     */
    private void buildSortIndexFromProvider(SharedObject<IRecordProvider> rd) throws SavedDataException
    {
        // A provider that still needs sorting supplies no usable sort index. Either way the
        // sorting is marked valid and the batch views are created next.
        if (!this.sortingValid && rd.get().getProviderInfo().needsSort == false )
        {
            final IRecordProvider.ISortIndexProvider ivS = rd.get().getSortIndexProvider();
            if(FILTER_LOGGER.isInfoEnabled())
            {
                FILTER_LOGGER.info("Building Sort Index, Build Filter: false, nRecords: " + ivS.getIndexCount());
                if(FILTER_LOGGER.isDebugEnabled())
                {
                    int idx;
                    for(int i=0,count=ivS.getIndexCount(); i<count; ++i)
                    {
                        idx = ivS.getIndex(i);
                        RecordPosition recPos = savedData.getRecordPosition(idx);
                        FILTER_LOGGER.debug("Batch Absolute Record Number: "+idx+", BatchNum: "+recPos.batchIndex+", BatchRecNum: "+recPos.recordIndex);                        
                    }
                }
            }
            final SortIndexRowSet rowSet = new SortIndexRowSet(ivS);

            createSortIndexHolder();
            final IRecordProvider.RecordProviderInfo info = new IRecordProvider.RecordProviderInfo();
            info.sortEnabled = false;
            info.batches = null;
            final WorkerProgress progress = this.processingState.getWorkerProgress();

            // One field item at offset 0 matches the single-value rows of SortIndexRowSet.
            this.sortIndexHolder
                    .populate(info, new SharedObject<IRARowSet>(rowSet), Collections.singleton(new FieldOffsetItem( null, 0, 0 )), progress);
        }
        this.sortingValid = true;
        // Requires buildFilter to have run first, since creating batch views attaches the record
        // filter.
        assert (this.sortingValid && this.filterValid);
        this.createBatchViews();
    }

    /**
     * Apply the report changes on the data view, then set the formula snapshot
     * on the processing state.
     *
     * @param   cinfo The summary of changes to be applied to the view
     * @param   recordProvider
     * @param   formulaSnapshot
     * @throws  SavedDataException
     */
    public void applyChange(final ContextStateChange cinfo, IRecordProvider recordProvider, final GlobalFormulaState.Snapshot formulaSnapshot)
        throws SavedDataException
    {
       // The snapshot is set afterwards, because applyChange may take a new snapshot of its own.
       applyChange(cinfo, recordProvider);

       // The snapshot is set after applyChange, since applyChange might take a new one.
       this.processingState.setFormulaSnapshot( formulaSnapshot );
    }

    /**
     * Takes the constant formula values from the record provider.
     *
     * @return false if a constant field could not be fetched
     */
    private boolean prepareConstants(IRecordProvider recordProvider) throws SavedDataException
    {
        rebuildConstantRecord();
        try
        {
            convertConstantFormulas(recordProvider);
        }
        catch (FieldFetchException e)
        {
            if (FILTER_LOGGER.isInfoEnabled())
            {
                FILTER_LOGGER.info("Failed to fetch constand field. Exception:" + e.toString());
            }
            return false;
        }
        // Taken only after every constant value has been stored, just as rebuildConstantFormulas
        // does.
        formulaSnapshot = processingState.getFormulaState().snapshot(GlobalFormulaState.Snapshot.WhenUsed.usedBeforePrinting);
        constantsValid = true;
        return true;
    }

    /**
     * Stores the constant formula values into the constant record, evaluating
     * local formulas and reading the others from the provider's row.
     */
    private void convertConstantFormulas(IRecordProvider recordProvider) throws SavedDataException
    {
        final Set<FormulaFieldBase> formulas = processingState.getConstantFormulas();
        if (FILTER_LOGGER.isInfoEnabled())
        {
            FILTER_LOGGER.info(formulas.size() + " Constant Formulas");
        }

        if (formulas.isEmpty())
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("No constant formulas");
            }
            return;
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Converting constant formulas");
        }

        try
        {
            final IRow row = recordProvider.getCurrentRow();
            for (FormulaFieldBase formula : formulas)
            {
                assert formula.isAggregate();
                CrystalValue value;
                // Local formulas are evaluated against the constant record. All others take their
                // value from the provider's current row.
                if (formula.getFormulaType() == FormulaType.Local)
                {
                    value = formula.evaluate(constantRecord);
                }
                else
                {
                    value = row.getValue(formula);
                }
                constantRecord.setFormulaValue(formula, value);
                if (FILTER_LOGGER.isDebugEnabled())
                {
                    FILTER_LOGGER.debug("Field: " + formula.getFormulaForm() + ", Value:"
                            + (value != null ? value.toString() : "<null>"));
                }
            }
        }
        catch (FormulaException e)
        {
            throw new SavedDataException("JRC00003553", null, e);
        }
    }

    /**
     * Passes the worker progress on to the record store and the sort index.
     */
    public void updateWorkerProgress() throws SavedDataException
    {
        final WorkerProgress progress = processingState.getWorkerProgress();
        // Cancellation is checked before the progress is passed on, so a cancelled job throws
        // here.
        progress.checkCancelled();
        if (recordStore != null)
        {
            recordStore.setWorkerProgress(progress);
        }
        if (sortIndexHolder != null)
        {
            sortIndexHolder.setWorkerProgress(progress);
        }
    }

    /**
     * Creates the batch views from the batch info of the record provider.
     */
    private void loadBatchViews(SharedObject<IRecordProvider> recordProvider)
    {
        final List batches = recordProvider.get().getProviderInfo().batches;
        if (batches == null)
        {
            return;
        }

        final int size = batches.size();
        // The batch list is replaced only when the provider supplies batch info. Otherwise the
        // existing views are kept.
        batchViews = new ArrayList<BatchCursor>(size);
        for (int i = 0; i < size; i++)
        {
            final IRecordProvider.BatchInfo info = (IRecordProvider.BatchInfo) batches.get(i);
            final BatchCursor batchView = new BatchCursor(i, info.count, info.startIndex);
            if (info.indexes != null)
            {
                batchView.setRowMap(info.indexes);
            }
            ((List) batchViews).add(batchView);
        }
    }
    
    /**
     * Load the data of this view from the record provider and finish the view.
     * @return Whether it was able to load the record provider.
     */
    public boolean loadRecordProvider(SharedObject<IRecordProvider> recordProvider) throws SavedDataException
    {
        // Returns false without touching the view when the provider carries summaries or provider
        // loading is disabled, so the caller falls back to its own processing.
        if ((recordProvider.get().getProviderInfo().summaryEnabled == false) 
          && (this.getContextDefinition().getProcessingOptions().isAnyEnabled() == false))
        {
            if(recordStore!=null)
            {    
                final Collection<FieldOffsetItem> recurringFieldItems = this.processingState.getFieldOffsetManager().getFormulaFieldItems();
                final WorkerProgress progress = this.processingState.getWorkerProgress();
                recordStore.populate(recordProvider.get().getProviderInfo(), recordProvider, recurringFieldItems, progress);
            }
            
            try
            {
                // Order matters here. Batch views must exist before the filter and the sort index
                // are built, and the totaller is settled before finalizeRecords finishes
                // everything.
                loadBatchViews(recordProvider);
                
                this.buildFilter(recordProvider);
                this.buildSortIndexFromProvider(recordProvider);
                
                final IRecordProvider provider = recordProvider.get();
                final DataReceiverFactoryCollection collection = this.processingState.getContextDefinition().getDataReceiverFactories();
                
                // Rebuild the totaller from the provider's rows when there are data receiver
                // factories or the totaller cannot be taken from the provider
                if ((collection != null && collection.hasFactories())
                      || !this.initTotallerFromProvider(provider.getTotallerNodeProvider()))
                { 
                    // Rebuilding drops the sort index and the totaller, which a view that recycles
                    // the original order cannot do, so that case fails first.
                    this.verifyRecyclable();
                    // Sorting is invalidated so that finalizeRecords sorts each batch again for
                    // the rebuilt totaller.
                    invalidateSorting();
                    this.invalidateTotaller();
                    this.updateTotaller();

                    WorkerProgress workerProgress = this.processingState.getWorkerProgress();
                    workerProgress.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(SavedDataResources.getFactory(),"RebuildingTotaller", new Object[] {}));
                    IRowSet rowSet = provider.getRowSet(); 
                    
                    try
                    {
                        int count = 0;
                        IRow row = null;
                        
                        while (rowSet.hasPrevious())
                        {
                            row = rowSet.moveTo(row);
                            this.totaller.processRow(row);
                            workerProgress.checkCancelled();
                            count++;
                            // Reports progress every 256 rows: count & 255 is 0 at 256, 512, and
                            // so on.
                            if ((count & 255) == 0) {
                                workerProgress.setStatusVariable(JRCStatusKeys.PROCESSED_RECORDS, count);
                            }
                        }
                    }
                    catch (CancellationException t)
                    {
                        // A cancelled rebuild leaves a partial totaller, which is dropped so it
                        // cannot be finalized or used.
                        this.invalidateTotaller();
                        throw t;
                    }
                    finally
                    {
                        // The row set is closed and the activity status cleared on every exit,
                        // including failures and cancellation.
                        rowSet.dispose();
                        workerProgress.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, null);
                    }
                }
                
                this.finalizeRecords();
            }
            catch (SaveLoadException t)
            {
                throw new SavedDataException("JRC00003554", null, t);
            }
            catch (TotallerException t)
            {
                throw new SavedDataException("JRC00003555", null, t);
            }
            catch (CrystalException e)
            {
                throw new SavedDataException("JRC00003556", null, e);
            }
            
            
            return true;
        }
        return false;
    }
    
    private  RecordSortInfo getSortInfo()
    {
        // Sort info is built from constant formula values, so constants must be valid. It is
        // cached until invalidateSorting clears it.
        assert(this.constantsValid);
        if(sortInfo==null)
        {
           sortInfo = RecordSortInfoBuilder.buildSortInfo(this.processingState.getContextDefinition(), this.constantRecord);
        }
        return sortInfo;
    }

    public int getIndex()
    {
        return this.viewIndex;
    }

    /**
     * Test whether a particular record at position {@code recordIndex} is in
     * the filter for this view.
     * 
     * @param recordIndex
     * @return {@code true} iff the record at {@code recordIndex} is selected
     *         by the filter for this view
     * @throws SavedDataException
     */
    boolean isRecordInFilter(int recordIndex) throws SavedDataException
    {
        if (this.recordFilter != null)
        {
            final RecordPosition spo = this.savedData.getRecordPosition(recordIndex);
            return this.recordFilter.isBitSet(spo.batchIndex, spo.recordIndex);
        }
        return true;
    }

    boolean requiresSortIndex()
    {
        // True when the view has no sort fields or its sort order equals that of the saved data,
        // which is when getRecordAt skips the sort index.
        return !this.hasSortFields() || sortOrderUnchanged;
    }
    
    /**
     * Accessor for the rows of the records of this dataview
     */
    interface RowFetcher 
    {
        public IRow getDataRow(int batchNumber, int recordNumber) throws SavedDataException;
        
        public IRow getFormulaRow(int batchNumber, int recordNumber) throws SavedDataException;
    }
    
    /**
     * A saved row as the view reads its database values: through a WorkingRecord, which gives a
     * database null as its type's default, when the view converts them (the rows are grouped and
     * totalled so); else the row itself.
     */
    private IRow convertedRow(IRow row, FormulaState state)
    {
        final ContextProcessingOptions options = getContextDefinition().getProcessingOptions();
        return options.isIgnoreCase() ? new WorkingRecord(row, options, state) : row;
    }

    RowFetcher getRowFetcher()
    {
        if(this.recordAccessor==null)
        {
            this.recordAccessor = new RowFetcher(){

                public IRow getDataRow(int batchNumber, int recordNumber) throws SavedDataException
                {
                    // Sorted as read: a database null as its default when the view converts them.
                    return convertedRow(DataView.this.savedData.getRow(null, batchNumber, recordNumber), getFormulaState());
                }

                public IRow getFormulaRow(int batchNumber, int recordNumber) throws SavedDataException
                {
                    return DataView.this.getRecordRow(batchNumber, recordNumber);
                }};
        }
        return this.recordAccessor;
    }

    private RecordSorter.TreeRecordSorter getSortIndexBuilder()
    {
        if(this.sortIndexBuilder==null)
        {
            final List refedFields = new ArrayList();
            refedFields.addAll(getProcessingState().getReferencedFields());
            refedFields.addAll(getProcessingState().getReferencedFormulaFields());
            this.sortIndexBuilder = RecordSorter.createRecordSorter(this, refedFields);
        }
        return this.sortIndexBuilder;
    }

    private boolean isRowInSortOrder(int originalRecordNum, int tempRecordNum)
    {
        // Distinct checking applies only while the filter is being built. Afterwards the filter
        // already holds the result.
        if(!this.filterValid && getProcessingState().isSelectDistinct())
        {
            return this.getSortIndexBuilder().addPosition(originalRecordNum, tempRecordNum);
        }
        return true;
    }

    /**
     * Makes sure the last record of the view has been sorted.
     */
    public void prepareLastRecord() throws SavedDataException
    {
        // The filter's per-batch counts can only be taken once the filter is finished.
        if(this.recordFilter!=null && this.recordFilter.isComplete())
        {
            // let each batch view count its filtered records
            for (Iterator<BatchCursor> i = batchViews.iterator(); i.hasNext() ; )
            {
                BatchCursor batchView = i.next();
                batchView.getRow();
            }
        }
        
        // Asking for the last record forces the sort index through the end of the view. An empty
        // view needs nothing.
        int nRecords = this.getRecordCount();
        
        if(nRecords>0)
        {
            this.getRecordAt(nRecords-1);
        }
    }

}
