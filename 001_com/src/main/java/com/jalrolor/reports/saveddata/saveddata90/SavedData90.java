package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.PmtFileHolder;
import com.jalrolor.reports.common.filemanagement.PmtFileManager;
import com.jalrolor.reports.common.filemanagement.PmtStreamInfo;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.common.value.ConditionCrystalValueComparator;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IRecordProvider;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.jalrolor.reports.reportdefinition.SortDirection;
import com.jalrolor.reports.reportdefinition.SpecialDatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.Utils;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.offsetmanager.FieldItem;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/** Holds the saved records of a report in batches and stores them in PMT streams. */
public class SavedData90
{
    /** Logger for loading and saving the saved data. */
    private static final Logger log
            = Logger.getLogger( "com.jalrolor.reports.saveddata.saveddata90" );
    /** Batch size limit. */
    private static final int MAX_BATCH_SIZE = 1000;
    /** Number of records per batch passed to the batch managers. */
    private static final int MAX_RECORDS_PER_BATCH = 1000;
    /** Name of stream holding saved records. */
    private static final String SAVED_RECORDS_STREAM = "SavedRecordsStream";
    /** Name of stream holding memo values. */
    private static final String MEMO_VALUES_STREAM = "MemoValuesStream";
    /** Name of stream holding formula results. */
    private static final String FORMULA_RECORDS_STREAM = "FormulaRecordsStream";
    /** Name of stream holding the index record. */
    private static final String INDEX_STREAM = "IndexStream";
    /** Name of stream holding database spilled fields. */
    private static final String DATABASE_SPILLED_FIELDS_STREAM = "DatabaseSpilledFields";
    /** Name of stream holding formula spilled fields. */
    private static final String FORMULA_SPILLED_FIELDS_STREAM = "FormulaSpilledFields";
    /** Archive version values. */
    private static final int VERSION_1792_A = 1792;
    private static final int VERSION_2048_A = 2048;
    private static final int VERSION_2304_A = 2304;
    private static final int VERSION_1792_B = 1792;
    private static final int VERSION_2048_B = 2048;
    private static final int VERSION_2304_B = 2304;
    private static final int VERSION_1792_C = 1792;
    private static final int VERSION_2048_C = 2048;
    private static final int VERSION_2304_C = 2304;
    private static final int VERSION_1792_D = 1792;
    private static final int VERSION_2048_D = 2048;
    private static final int VERSION_2304_D = 2304;
    private static final int VERSION_2048_E = 2048;
    private static final int VERSION_2048_F = 2048;

    /** Manages the batches with formula data. */
    private BatchWithSpill   formulaBatchManager;
    /** Managers the batches with database data. */
    private BatchWithSpill   databaseBatchManager;
    /** Manages the memo values. */
    private FixedSizeBatchStore recurringBatchManager;
    /** Number of records in all batch stores. */
    private int            recordCount;
    /** Flags for SavedData options. */
    private int            savedDataFlags;
    /** Manages the offsets of the various fields in the record data. */
    private final FieldOffsetManager fieldOffsetManager;
    /** Manages any temp files that might be referenced by the saved data record. */
    private final TempFileManager    tempFileManager;
    /** Record sorting information. */
    private RecordSortInfo           sortInfo        = new RecordSortInfo();
    /** Whether the records are sorted ascending. */
    private boolean                  ascending       = true;
    /** Pending changes flag, stored with the saved data. */
    private boolean                  hasPendingChanges;
    /** Save enabled flag, stored with the saved data. */
    private boolean                  saveEnabled     = true;
    /** Is a sort pending. */
    private boolean                  sortPending;
    /** Are the formula values invalid. */
    private boolean                  formulaInvalid;
    /** Index stream flag, stored with the stream info. */
    private boolean                  indexStreamFlag;
    /** Batch headers for database fields. */
    private List                     databaseBatchHeaders = new ArrayList( 0 );
    /** Batch headers for formula fields. */
    private List                     formulaBatchHeaders = new ArrayList( 0 );
    /** Index Batch headers. */
    private List                     indexBatchHeaders = new ArrayList( 0 );
    /** Batch headers for memo values. */
    private List                     memoBatchHeaders = new ArrayList( 0 );
    /** The saved records stream. */
    private PmtStreamInfo            savedRecordsStreamInfo = new PmtStreamInfo();
    /** The memo values stream. */
    private PmtStreamInfo            memoValuesStreamInfo = new PmtStreamInfo();
    /** The formula records stream. */
    private PmtStreamInfo            formulaRecordsStreamInfo = new PmtStreamInfo();
    /** The index stream. */
    private PmtStreamInfo            indexStreamInfo = new PmtStreamInfo();
    /** The database spilled fields stream. */
    private PmtStreamInfo            databaseSpilledFieldsStreamInfo = new PmtStreamInfo();
    /** The formula spilled fields stream. */
    private PmtStreamInfo            formulaSpilledFieldsStreamInfo = new PmtStreamInfo();
    /** The storage holding the streams. */
    private DirectoryEntry              storage = null;
    /** The number of database memos. */
    private int                      databaseMemoCount;
    /** The number of formula memos. */
    private int                      formulaMemoCount;
    /** Used to encrypt and decrypt the saved data. */
    private EncryptionInfo           encryptionInfo;
    /** Should compression be used? */
    private boolean                  useCompression = false;
    /** Should encryption be used? */
    private boolean                  useEncryption = false;
    /** Used when FetchFieldValues is needed. */
    private IFetchFieldValues        databaseValuesFetcher = null;
    /** Used when FetchFieldValues is needed. */
    private IFetchFieldValues        comparisonValuesFetcher = null;
    /** Used when FetchFieldValues is needed. */
    private IFetchFieldValues        currentValuesFetcher = null;

    /**
     * The Constructor.
     *
     * @param encryptionInfo Used to encrypt and decrypt the saved data.
     * @param fieldOffsetManager Used to store the field offsets in the group data.
     * @param tempFileManager Manages any temp files that might be referenced by the saved data.
     * @param useCompression Should compression be used.
     * @param useEncryption Should encryption be used.
     * @param storage The storage holding the streams.
     */
    public SavedData90( EncryptionInfo encryptionInfo,
            FieldOffsetManager fieldOffsetManager, TempFileManager tempFileManager, 
            boolean useCompression, boolean useEncryption, DirectoryEntry storage)
    {
        this.encryptionInfo = encryptionInfo;
        this.fieldOffsetManager = fieldOffsetManager;
        this.tempFileManager = tempFileManager;
        this.useCompression = useCompression;
        this.useEncryption = useEncryption;
        this.storage = storage;
        // Only stream names and versions are set here. Numbers, offsets and lengths come from
        // loading or saving.
        initStreams();
    }

    /**
     * Initialize PMT streams.
     */
    private void initStreams()
    {
        // The four main streams use version 2304 and the spilled streams 2048, the versions
        // writeStreamInfo and readStreamInfo check.
        savedRecordsStreamInfo.setVersion( 2304 );
        savedRecordsStreamInfo.setName( SAVED_RECORDS_STREAM );
        
        memoValuesStreamInfo.setVersion( 2304 );
        memoValuesStreamInfo.setName( MEMO_VALUES_STREAM );
        
        formulaRecordsStreamInfo.setVersion( 2304 );
        formulaRecordsStreamInfo.setName( FORMULA_RECORDS_STREAM );
        
        indexStreamInfo.setVersion( 2304 );
        indexStreamInfo.setName( INDEX_STREAM );

        databaseSpilledFieldsStreamInfo.setVersion( 2048 );
        databaseSpilledFieldsStreamInfo.setName(DATABASE_SPILLED_FIELDS_STREAM );
        
        formulaSpilledFieldsStreamInfo.setVersion( 2048 );
        formulaSpilledFieldsStreamInfo.setName( FORMULA_SPILLED_FIELDS_STREAM );
    }
    
    /**
     * Gets the number of records in this group.
     * @return The number of records in this group.
     */
    public int getRecordCount()
    {
        return recordCount;
    }

    /**
     * Gets a count of the batches of database records.
     * 
     * @return a count of the batches of database records.
     */
    protected int getDatabaseBatchCount() 
    {
        // Falls back to the formula batches when there is no database manager, and returns 0 when
        // neither exists.
        if ( databaseBatchManager != null )
        {
            return databaseBatchManager.getBatchCount();
        }
        if ( formulaBatchManager != null )
        {
            return formulaBatchManager.getBatchCount();
        }
        return 0;
    }
    
    /**
     * Gets the record count for a database batch.
     * @param batchIndex Index of batch
     * @return Number of records for a database batch.
     */
    protected int getBatchRecordLength(int batchIndex ) 
    {
        // Returns a record count, not a byte length, using the same fallback as
        // getDatabaseBatchCount.
        if ( databaseBatchManager != null )
        {
            return databaseBatchManager.getBatchRecordCount(batchIndex );
        }
        if ( formulaBatchManager != null )
        {
            return formulaBatchManager.getBatchRecordCount(batchIndex );
        }
        return 0;
    }

    /**
     * Gets the offset item for a field.
     * @param fieldDefinition Field to get the offset item for. 
     * @return the offset item of the field.
     * @throws SavedDataException if the field definition is invalid.
     */
    private FieldOffsetItem getFieldOffsetItem( final FieldDefinition fieldDefinition )
            throws SavedDataException
    {
        FieldOffsetItem fieldOffsetItem;

        if ( fieldDefinition instanceof DatabaseFieldDefinition )
        {
            fieldOffsetItem = fieldOffsetManager.getOffsetItem( fieldDefinition );
        }
        else if ( fieldDefinition instanceof FormulaFieldDefinition )
        {
            // Formula fields are looked up among the recurring formulas only.
            fieldOffsetItem = fieldOffsetManager.getRecurringFormulaItem(fieldDefinition );
        }
        else if ( fieldDefinition instanceof SQLExpressionFieldDefinition )
        {
            fieldOffsetItem = fieldOffsetManager.getSqlExpressionItem( fieldDefinition );
        }
        else
        {
            throw new SavedDataException( SavedDataResources.getFactory(),
                    "InvalidFieldDefinitionType" );
        }
        CrystalAssert.assertTrue( fieldOffsetItem != null, "The offset item is null." );
        return( fieldOffsetItem );
    }

    /**
     * Gets a batch manager for a field.
     * 
     * @param fieldDefinition
     *            Field to get the batch manager for.
     * @return the batch manager that stores the field.
     * @throws SavedDataException
     *             if the field definition type is invalid.
     */
    private RecordBatchManager getBatchManager(
            final FieldDefinition fieldDefinition ) throws SavedDataException
    {
        RecordBatchManager batchManager;
        
        if ( ( fieldDefinition instanceof DatabaseFieldDefinition )
                || ( fieldDefinition instanceof SQLExpressionFieldDefinition ) )
        {
            // Database and SQL expression fields of memo or blob type go to
            // recurringBatchManager, the rest to the database manager. This routing must agree
            // with addBatchElements and getFieldOffsetItem.
            if( fieldDefinition.isMemoField() || fieldDefinition.isBlobField() )
            {
                // These fields are stored by the memo batch manager.
                batchManager = recurringBatchManager;
            }
            else
            {
                batchManager = databaseBatchManager;
            }
        }
        else if( fieldDefinition instanceof FormulaFieldDefinition )
        {
            batchManager = formulaBatchManager;
        }
        else
        {
            throw new SavedDataException( SavedDataResources.getFactory(),
                    "InvalidFieldDefinitionType" );
        }
        return( batchManager );
    }

    /**
     * Gets the IFetchFieldValues for a specific record, possibly reusing an existing interface.
     *
     * @param fetchFieldValues the values to fetch.
     * @param recordIndex the record index.
     *
     * @throws SavedDataException if an error occurs.
     *
     * @return The fetch values context for a specific record.
     */
    public IFetchFieldValues getFetchFieldValues( final IFetchFieldValues fetchFieldValues,
            final int recordIndex ) throws SavedDataException
    {
        IFetchFieldValues retval;

        // An existing RecordFieldValues is repositioned and returned, so anything else holding
        // that object now sees the new record.
        if ( fetchFieldValues instanceof RecordFieldValues )
        {
            ((RecordFieldValues) fetchFieldValues).setRecordIndex( recordIndex );
            retval = fetchFieldValues;
        }
        else
        {
            // Any other fetcher, including null, is replaced by a new RecordFieldValues built on
            // the current batch managers and flags.
            retval = new RecordFieldValues( recordIndex, fieldOffsetManager,
                    this.useCompression, this.useEncryption, databaseBatchManager, formulaBatchManager, recurringBatchManager );
        }
        return( retval );
    }

    /**
     * Gets the IFetchFieldValues for a specific record.
     * 
     * @param fetchFieldValues
     *            null or the previous value returned for the same record.
     * @param batchIndex
     *            The batch to work on.
     * @param indexInBatch
     *            The record within the batch to work on.
     * @throws SavedDataException
     *             if an error occurs.
     * @return The fetch values context for a specific record.
     */
    private IFetchFieldValues getFetchFieldValuesForRange( 
            final IFetchFieldValues fetchFieldValues,
            final int batchIndex, final int indexInBatch )
            throws SavedDataException
    {
        int recordIndex;

        // The database manager decides the overall record index when present, and the formula
        // manager otherwise.
        if( this.databaseBatchManager != null)
        {
            recordIndex = this.databaseBatchManager.getRecordNumber(batchIndex, indexInBatch);
        }
        else if( this.formulaBatchManager != null)
        {
            recordIndex = this.formulaBatchManager.getRecordNumber(batchIndex, indexInBatch);
        }
        else
        {
            throw new SavedDataException( SavedDataResources.getFactory(), "No database or formula batch managers" );
        }
        return( getFetchFieldValues(  fetchFieldValues, recordIndex ) );
    }

    /**
     * Gets the overall index of the first record in a batch.
     *
     * @param batchIndex the batch index.
     * @return the overall index of the first record in the batch.
     */
    int getBatchCountForRecord( final int batchIndex )
    {
        int result;

        // Index 0 within the batch yields the overall index of the batch's first record.
        final int indexInBatch = 0;

        // prefer database batch manager
        if (databaseBatchManager != null)
        {
            result = databaseBatchManager.getRecordNumber(batchIndex, indexInBatch);
        }
        else if (formulaBatchManager != null)  // otherwise use formula batch manager
        {
            result = formulaBatchManager.getRecordNumber(batchIndex, indexInBatch);
        }
        else
        {
            throw new IllegalStateException("Database batch manager or formula batch manager should exist.");
        }

        return result;
    }

    /**
     * Gets a list of the field definitions.
     * @param fieldOffsets The field items to read.
     * @param fieldDefinitions Receives the field definitions.
     */
    private static void collectFieldDefinitions( final Collection fieldOffsets, final List fieldDefinitions )
    {
        final Iterator offsets = fieldOffsets.iterator();
        while( offsets.hasNext() )
        {
            final FieldItem item = (FieldItem)offsets.next();
            final FieldDefinition fieldDefinition = item.getDefinition();
            if( fieldDefinition != null )
            {
                fieldDefinitions.add( fieldDefinition );
            }
        }
    }

    /**
     * Fills the SavedDataInfo object.
     * @param info Object to fill.
     */
    void fillSavedDataInfo( final ISavedData.SavedDataInfo info )
    {
        info.totalCount = getRecordCount();
        info.batchSize = getDatabaseBatchCount();
        info.grouped = this.formulaInvalid;
        info.summarized = this.ascending;
        
        // Definitions are appended in this order, data fields first and summary fields last. Items
        // with no definition are skipped.
        collectFieldDefinitions( this.fieldOffsetManager.getDataFieldOffsetItems(), info.fields );
        collectFieldDefinitions( this.fieldOffsetManager.getRecurringFormulaItems(), info.fields );
        collectFieldDefinitions( this.fieldOffsetManager.getOnceFormulaItems(), info.fields );
        collectFieldDefinitions( this.fieldOffsetManager.getOtherFormulaItems(), info.fields );
        collectFieldDefinitions( this.fieldOffsetManager.getSqlExpressionItems(), info.fields );
        collectFieldDefinitions( this.fieldOffsetManager.getSummaryFieldItems(), info.fields );
    }

    /**
     * Gets the specified record's batch and index within that batch.
     * @param recordIndex Overall index of record desired.
     * @return A RecordPosition pointing to the specified record.
     */
    public RecordPosition getRecordPosition( final int recordIndex )
    {
        // The memo manager is the last resort. With no manager at all the call fails.
        if ( databaseBatchManager != null )
        {
            return( databaseBatchManager.getRecordPosition( recordIndex ) );
        }
        else if ( formulaBatchManager != null )
        {
            return( formulaBatchManager.getRecordPosition( recordIndex ) );
        }
        else if ( recurringBatchManager != null )
        {
            return( recurringBatchManager.getRecordPosition( recordIndex ) );
        }
        throw new IllegalStateException(
                "Can not get the record position when there are no recurring batches" );
    }

    /**
     * Gets a record's data.
     * @param recordIndex Overall index of record desired.
     * @param fieldsRequired List of FieldDefinition pointers representing the fields to get.
     * @param fieldValues Receives the record data for fieldsRequired.
     * @throws SavedDataException if a field value cannot be fetched.
     */
    public void fetchRecordValues( final int recordIndex, final List fieldsRequired,
            final List fieldValues ) throws SavedDataException
    {
        int i;
        final int fieldsRequiredCount = fieldsRequired.size();

        // clear the output list
        fieldValues.clear();
        // The output is cleared first. On a fetch failure it keeps the values fetched before the
        // failing field.
        if ( fieldValues instanceof ArrayList )
        {
            ((ArrayList)fieldValues).ensureCapacity( fieldsRequiredCount );
        }

        try
        {
            final IFetchFieldValues fetchFieldValues = this.getFetchFieldValues( this.currentValuesFetcher,
                    recordIndex );

            for (i = 0; i < fieldsRequiredCount; i++)
            {
                fieldValues.add( fetchFieldValues.fetchFieldValue( (FieldDefinition)fieldsRequired.get( i
                        ) ) );
            }
        }
        catch (FieldFetchException ex)
        {
            log.error( "Failed to fetch field values." );
            throw new SavedDataException( ex );
        }
    }

    /**
     * Sets the sort information for the records.
     * @param fieldOffsets Ignored.
     * @param ascending The new value of the ascending flag.
     * @param sortInfo Contains the fields to sort by and their sort directions.
     * @throws SavedDataException
     */
    public void setSortInfo( final List fieldOffsets, final boolean ascending,
            final RecordSortInfo sortInfo ) throws SavedDataException
    {
        // New sort info clears the pending sort flag, and sortInfo is kept by reference.
        this.sortPending = false;
        this.ascending = ascending;
        this.sortInfo = sortInfo;
    }

    /**
     * Applies the information from the record provider to the saved data.
     * @param recordProviderInfo The information to apply.
     */
    void applyRecordProviderInfo( final IRecordProvider.RecordProviderInfo recordProviderInfo )
    {
        // ascending and formulaInvalid are set before createEmptyBatches, which passes them to the
        // new managers that replace any existing ones.
        this.ascending = recordProviderInfo.hasDetail;
        this.formulaInvalid = recordProviderInfo.hasNew;
        createEmptyBatches();

        if ( this.databaseBatchManager != null )
        {
            this.databaseBatchManager.setBatchInfos( recordProviderInfo.batches );
        }

        if ( this.formulaBatchManager != null )
        {
            this.formulaBatchManager.setBatchInfos( recordProviderInfo.batches );
        }
    }

    /**
     * Adds a record to the group.
     * @param fields List of FieldDefinitions for the values.
     * @param values List of Values making up the record.
     * @param keepSorted If true then sort when adding the record, if false then just add to end of records. 
     * @param countRecord If true then increment the record count. 
     * @throws SavedDataException If an error occurs.
     */
    public void addRecord( final List fields, final List values,
        final boolean keepSorted, final boolean countRecord )
        throws SavedDataException
    {
        if( this.databaseBatchManager == null )
        {
            // First record in group, so lets create the batches.
            createEmptyBatches();
        }
        // fields and values are parallel: values.get(i) is written for fields.get(i).
        CrystalAssert.assertTrue( fields.size() == values.size(), "The number of fields != the number of values." );
        
        // Each manager gets one addRecord call per record, on the first field it stores. Later
        // fields of the same record are appended with writeLastField.
        boolean dbStarted = false, frmlStarted = false, formula2Started = false;

        for ( int i = 0, fieldCount = fields.size(); i < fieldCount; i++ )
        {
            final FieldDefinition fieldDefinition = (FieldDefinition)fields.get( i );
            // A null field definition is skipped along with its value.
            if ( fieldDefinition != null )
            {
                final RecordBatchManager batch = getBatchManager( fieldDefinition );
                final FieldOffsetItem offsetItem = getFieldOffsetItem( fieldDefinition );
                if( batch == this.databaseBatchManager && dbStarted == false ) 
                {
                    this.databaseBatchManager.addRecord();
                    dbStarted = true;
                }
                else if( batch == this.formulaBatchManager && frmlStarted == false ) 
                {
                    this.formulaBatchManager.addRecord();
                    frmlStarted = true;
                }
                else if( batch == this.recurringBatchManager && formula2Started == false ) 
                {
                    batch.addRecord();
                    formula2Started = true;
                }
                batch.writeLastField( offsetItem, (CrystalValue)values.get( i ));
            }
        }
        
        // With countRecord false the values are stored but recordCount is not raised.
        if( countRecord == true ) { this.recordCount++; }
        
        // Sorted insertion is done only when keepSorted is set and ascending is false. Otherwise
        // the record stays where the managers appended it, at the end of the last batch.
        if ( keepSorted && ( false == ascending ) )
        {
            // The new record is the last one of the last batch.
            final int batchIndex = this.databaseBatchManager.getBatchCount() - 1;
            // Only the last batch is searched, so the record can move within that batch but never
            // into an earlier one.
            final int batchRecordCount = this.databaseBatchManager.getBatchRecordCount( batchIndex );
            final int newRecord = batchRecordCount - 1;
            
            // A batch holding only the new record has nothing to compare against.
            if( batchRecordCount == 1 )
            {
                return;
            }

            // check if record needs to be inserted in retained sort order
            if ( compareRecordPositions( batchIndex, newRecord, batchIndex, newRecord - 1, 0 ) >= 0 )
            {
                // The new record sorts at or after its predecessor, so it stays last.
                return;
            }

            // Binary search for the insert position, starting each comparison at the
            // sort level the neighbouring records are known to share.
            int low = 0;
            // The upper bound is newRecord - 1 because the check above showed the new record sorts
            // before that record. With six records in the batch, newRecord is 5 and positions 0 to
            // 4 are searched, starting with middle at 2.
            int high = newRecord - 1;
            int middle = ( low + high ) / 2;
            // lowerLevel is the first sort field at which the new record differs from the current
            // high bound, and upperLevel the same for the low bound. Both start at 0, meaning no
            // shared fields are known yet.
            int lowerLevel = 0;
            int upperLevel = 0;
            int level = 0;
            while ( low < high )
            {
                // The comparison starts at the shared level, so sort fields already known to match
                // every record still in range are not compared again.
                final int order = compareRecordPositions( batchIndex, newRecord, batchIndex, middle, level );
                // An equal record is passed over, so the new record goes after existing records
                // with the same sort values.
                if ( order == 0 )
                {
                    low = middle + 1;
                    middle = ( low + high ) / 2;
                }
                else if ( order < 0 )
                {
                    high = middle;
                    middle = ( low + high ) / 2;
                    // A result of -3 means the records first differ at sort field 2, so fields 0
                    // and 1 match the new high bound and lowerLevel becomes 2.
                    lowerLevel = -order - 1;
                }
                else
                {
                    low = middle + 1;
                    middle = ( low + high ) / 2;
                    // A result of 3 likewise sets upperLevel to 2 for the new low bound.
                    upperLevel = order - 1;
                }
                // Records between the two bounds lie between them in sort order, so they share at
                // least the smaller of the two matching prefixes with the new record.
                level = Math.min( lowerLevel, upperLevel );
            }
            // When low meets high, middle equals both and is the insert position. The formula
            // records are moved to the same position so database and formula records keep the same
            // index.
            this.databaseBatchManager.setBatchRecords( batchIndex, middle );
            if ( this.formulaBatchManager != null )
            {
                this.formulaBatchManager.setBatchRecords( batchIndex, middle );
            }
        }
    }

    /**
     * @return true if a sort is pending, else return false.
     */
    public boolean isSortPending()
    {
        return sortPending;
    }

    /**
     * Marks sort as pending in this object and in the batch managers.
     */
    public void markSortPending()
    {
        // Every existing manager is marked too, so they share the same pending state.
        sortPending = true;

        // if a batch manager exists, mark it sort pending.
        if ( this.databaseBatchManager != null )
        {
            databaseBatchManager.closeLastBatch();
        }
        if ( this.formulaBatchManager != null )
        {
            formulaBatchManager.closeLastBatch();
        }
        if ( this.recurringBatchManager != null )
        {
            recurringBatchManager.closeLastBatch();
        }
    }

    /** 
     * @return Returns the records sort direction.
     */
    boolean isAscending()
    {
        return ascending;
    }

    /**
     * Saves the data using a Tslv archive.
     * @param oar Archive to save the group into.
     * @param report Contains the streams and file managers. 
     * @throws SaveLoadException If a save error occurs.
     */
    public void saveTo( final ITslvOutputRecordArchive oar, final ReportDocument report )
            throws SaveLoadException
    {
        writeArchive( oar, report );
    }

    /**
     * @param ia The Tslv archive to load from.
     * @param fieldManager Used to resolve sorting fields.
     * @param report Used to access file managers and streams.
     * @throws SaveLoadException If an error occurs.
     */
    public void loadFrom( final ITslvInputRecordArchive ia, final IFieldManager fieldManager, 
            final ReportDocument report ) throws SaveLoadException
    {
        readArchive( ia, fieldManager, report );
    }

    /**
     * @param oar The output record archive to write to.
     * @param report Contains the streams and file managers.
     * @throws SaveLoadException If an error occurs.
     */
    private void writeArchive( final ITslvOutputRecordArchive oar, final ReportDocument report )
            throws SaveLoadException
    {
        report.getPmtFileManager();
        // Writes record 44 with the sort field count, record 45 with lengths, flags and stream
        // info, then the sort fields, then an empty record 46. readArchive reads them in the same
        // order, so a change here needs the same change there.
        final IReportDefinition reportDef = report.getReportDefinition();

        oar.startRecord( 44, 1793, 1 );

        // The count goes first because the reader needs it to know how many sort fields follow
        // record 45.
        int sortInfoCount = this.sortInfo.getFieldCount();
        oar.storeInt16( sortInfoCount );
        oar.endRecord(); 

        final int dataRecordLength = this.fieldOffsetManager.getDataRecordLength();
        final int recurringFormulaLength = this.fieldOffsetManager.getRecurringFormulaLength();
        final int lobCount = this.fieldOffsetManager.getLobFieldCount();
        // Up to a data and a recurring formula record length of 0xFFFF the lengths are stored as
        // int16 under version 1793, otherwise as int32 under version 1794. readArchive picks the
        // widths from the version it reads back.
        boolean fits32 = ( dataRecordLength <= 0xFFFF && recurringFormulaLength <= 0xFFFF );
        if ( fits32 )
        {
            oar.startRecord( 45, 1793, 2 );
        }
        else
        {
            oar.startRecord( 45, 1794, 2 );
        }

        if ( fits32 )
        {
            oar.storeInt16( dataRecordLength );
        }
        else
        {
            oar.storeInt32( dataRecordLength );
        }
        // The LOB count is int16 in both layouts.
        oar.storeInt16( lobCount );
        if ( fits32 )
        {
            oar.storeInt16( recurringFormulaLength );
        }
        else
        {
            oar.storeInt32( recurringFormulaLength );
        }

        // readArchive loads these values back in exactly this order.
        oar.storeInt32( this.recordCount );
        oar.storeBoolean( this.ascending );
        oar.storeBoolean( this.hasPendingChanges );
        oar.storeBoolean( this.saveEnabled );
        oar.storeBoolean( this.sortPending );
        oar.storeBoolean( this.formulaInvalid );
        oar.storeInt16( this.savedDataFlags );
        try
        {
            // saveStreams writes the stream info into record 45, so it must run before that record
            // is ended. IO and saved data errors surface as SaveLoadException.
            saveStreams( report, oar );
        }
        catch ( IOException e )
        {
            throw new SaveLoadException( e );
        }
        catch ( SavedDataException e )
        {
            throw new SaveLoadException( e );
        }

        oar.endRecord();

        // Each sort field is stored through the field manager so the reader can resolve it with
        // its own field manager.
        for ( int i = 0; i < sortInfoCount; i++ )
        {
            this.sortInfo.getField( i ).save( oar, reportDef.getFieldManager() );
        }

        oar.startRecord( 46, 1793, 0 );
        oar.endRecord();

        // After a normal save this object reads from the report's new storage. A copy save leaves
        // it on the old one.
        if ( report.doingSaveCopyAs() == false )
        {
            CrystalAssert.assertTrue( this.storage != report.getStorage() );
            this.storage = report.getStorage();
        }
    }
 
    /**
     * Loads the saved data from a Tslv archive.
     * @param ia The archive to load from.
     * @param fieldManager Used to resolve sorting fields.
     * @param report Used to access file managers and streams.
     * @throws SaveLoadException If an error occurs.
     */
    private void readArchive( final ITslvInputRecordArchive ia, final IFieldManager fieldManager,
            final ReportDocument report )
            throws SaveLoadException
    {
        if( log.isInfoEnabled() )
        {
            log.info( "Loading saved records." );
        }

        int recordLength;
        int recurringLength;
        int lobCount;

        // Reads in the order writeArchive stores. The length check rejects saved data whose record
        // layout differs from the current field offsets before any of it is used.
        RecordInfo recordInfo = ia.startRecord( 44, 1793, 2 );

        if( log.isDebugEnabled() )
        {
            log.debug( "Saved data schema: " + recordInfo.size );
        }

        // Only version 1793 of record 44 is accepted.
        if( recordInfo.size != 1793 )
        {
            throw new SaveLoadException( SavedDataResources.getFactory(), "InvalidSavedDataVersion" );
        }

        int sortInfoCount = ia.loadInt16();

        // Anything after the count in record 44 is ignored.
        ia.endRecord();

        // We try this for either schema
        recordInfo = ia.startRecord( 45, 1794, 2 );
        // Version 1793 means unsigned int16 lengths and any other version means int32, matching
        // writeArchive.
        if ( recordInfo.size == 1793 )
        {
            recordLength = ia.loadUInt16();
        }
        else
        {
            recordLength = ia.loadInt32();
        }
        lobCount = ia.loadInt16();

        
        if ( recordInfo.size == 1793 )
        {
            recurringLength = ia.loadUInt16();
        }
        else
        {
            recurringLength = ia.loadInt32();
        }
        
        // Fails when any of the three values differs from fieldOffsetManager, so batches are never
        // built on a mismatching layout.
        checkRecordLengths( recordLength, recurringLength, lobCount );
        
        this.recordCount = ia.loadInt32();
        this.ascending = ia.loadBoolean();
        this.hasPendingChanges = ia.loadBoolean();
        this.saveEnabled = ia.loadBoolean();
        this.sortPending = ia.loadBoolean();
        this.formulaInvalid = ia.loadBoolean();
        this.savedDataFlags = ia.loadInt16();

        // Stream info follows the flags inside record 45.
        readStreamInfo( ia, report );
 
        ia.endRecord();

        // Managers are created only after the flags are read, since ascending and formulaInvalid
        // are passed to them.
        createBatches();
        
        // Sort fields are appended to the existing sortInfo.
        for( int i = 0; i < sortInfoCount; i++ )
        {
            SortFieldInfo info = new SortFieldInfo();
            info.load( ia, fieldManager );
            this.sortInfo.addField( info );
        }

        ia.startRecord( 46, 1794, 2 );
        ia.endRecord();

        // The storage is set before flushBatches, which hands it to the batch managers.
        this.storage = report.getStorage();
        flushBatches( this.storage );
    }

    /**
     * Checks that the Offsets and sizes in the fieldOffsetManager and in the Group match.
     * @param recordLength The record length.
     * @param recurringLength The recurring formula length.
     * @param lobCount The number of LOB fields.
     * @throws SaveLoadException if they don't match.
     */
    private void checkRecordLengths( final int recordLength, final int recurringLength,
            final int lobCount ) throws SaveLoadException
    {
        final int fieldsRecordLength = this.fieldOffsetManager.getDataRecordLength();
        final int fieldsLobCount = this.fieldOffsetManager.getLobFieldCount();
        final int fieldsRecurringLength = this.fieldOffsetManager.getRecurringFormulaLength();
        
        // All three values must match. The message names each one that differs before the saved
        // data is rejected.
        if( fieldsRecordLength != recordLength || fieldsRecurringLength != recurringLength || fieldsLobCount != lobCount )
        {
            final StringBuilder sb = new StringBuilder();
            sb.append( "The report state has values that are out of sync with equivalent values in the saved data." );
            if( fieldsRecordLength != recordLength )
            {
                sb.append( " The report state's database record length (" ).append( Integer.toString( fieldsRecordLength ) );
                sb.append( ") != the saved data's database record length (" ).append( Integer.toString( recordLength ) ).append( ")." );
            }
            if( fieldsRecurringLength != recurringLength )
            {
                sb.append( " The report state's recurring formula record length (" ).append( Integer.toString( fieldsRecurringLength ) );
                sb.append( ") != the saved data's recurring formula record length (" ).append( Integer.toString( recurringLength ) ).append( ")." );
            }
            if( fieldsLobCount != lobCount )
            {
                sb.append( " The report state's number of database memos (" ).append( Integer.toString( fieldsLobCount ) );
                sb.append( ") != the saved data's number of database memos (" ).append( Integer.toString( lobCount ) ).append( ")." );
            }
            sb.append( " Throwing the saved data out." );
            
            log.error( sb );
            throw new SaveLoadException( SavedDataResources.getFactory(), "ReportStateInconsistentWithSavedData" );
        }
    }
    
    /**
     * Writes the stream info and the batch headers.
     * @param oar The output record archive to write to.
     * 
     */
    private void writeStreamInfo( final ITslvOutputRecordArchive oar ) throws SaveLoadException
    {
        // The order here must match readStreamInfo: four stream numbers with versions, the flag,
        // and offsets and lengths in the order records, formula, index, memo. These are followed
        // by the memo counts, four header counts, the headers, and then the two spilled streams.
        int streamNumber, version, offset, length;

        if( log.isInfoEnabled() )
        {
            log.info( "Storing saved records stream info." );
        }

        // Store the stream numbers and versions.
        streamNumber = savedRecordsStreamInfo.getKind();
        version = savedRecordsStreamInfo.getVersion();
        // The saved records stream must have exactly version 2304, and readStreamInfo rejects
        // anything else. The other streams only must not exceed it.
        CrystalAssert.assertTrue( version == VERSION_2304_A );
        oar.storeInt32( streamNumber );
        oar.storeInt16( version );
        
        streamNumber = memoValuesStreamInfo.getKind();
        version = memoValuesStreamInfo.getVersion();
        CrystalAssert.assertTrue( version <= VERSION_2304_B );
        oar.storeInt32( streamNumber );
        oar.storeInt16( version );
        
        streamNumber = formulaRecordsStreamInfo.getKind();
        version = formulaRecordsStreamInfo.getVersion();
        CrystalAssert.assertTrue( version <= VERSION_2304_C );
        oar.storeInt32( streamNumber );
        oar.storeInt16( version );
        
        streamNumber = indexStreamInfo.getKind();
        version = indexStreamInfo.getVersion();
        CrystalAssert.assertTrue( version <= VERSION_2304_D );
        oar.storeInt32( streamNumber );
        oar.storeInt16( version );
        
        oar.storeBoolean( indexStreamFlag );
        
        // stream positions.
        offset = savedRecordsStreamInfo.getOffset();
        length = savedRecordsStreamInfo.getLength();
        oar.storeInt32(offset );
        oar.storeInt32(length );

        offset = formulaRecordsStreamInfo.getOffset();
        length = formulaRecordsStreamInfo.getLength();
        oar.storeInt32(offset );
        oar.storeInt32(length );

        offset = indexStreamInfo.getOffset();
        length = indexStreamInfo.getLength();
        oar.storeInt32(offset );
        oar.storeInt32(length );
        
        offset = memoValuesStreamInfo.getOffset();
        length = memoValuesStreamInfo.getLength();
        oar.storeInt32(offset );
        oar.storeInt32(length );

        oar.storeInt32( this.databaseMemoCount );
        oar.storeInt32( this.formulaMemoCount );

        // Store the number of batch headers.
        int dbBatchCount = databaseBatchHeaders.size();
        int formulaBatchCount = formulaBatchHeaders.size();
        int indexBatchCount = indexBatchHeaders.size();
        int memoBatchCount = memoBatchHeaders.size();
        // All four counts are written before any header so the reader knows how many to load for
        // each list.
        oar.storeInt16( dbBatchCount );
        oar.storeInt16( formulaBatchCount );
        oar.storeInt16( indexBatchCount );
        oar.storeInt16( memoBatchCount );
        
        // Write the db, formula, index and memo batch headers.
        for( int i=0; i<dbBatchCount; i++ )
        {
            ((BatchHeader)databaseBatchHeaders.get( i )).save( oar );
        }
        for( int i=0; i<formulaBatchCount; i++ )
        {
            ((BatchHeader)formulaBatchHeaders.get( i )).save( oar );
        }
        for( int i=0; i<indexBatchCount; i++ )
        {
            ((BatchHeader)indexBatchHeaders.get( i )).save( oar );
        }
        for( int i=0; i<memoBatchCount; i++ )
        {
            ((BatchHeader)memoBatchHeaders.get( i )).save( oar );
        }
        
        streamNumber = databaseSpilledFieldsStreamInfo.getKind();
        version = databaseSpilledFieldsStreamInfo.getVersion();
        offset = databaseSpilledFieldsStreamInfo.getOffset();
        length = databaseSpilledFieldsStreamInfo.getLength();
        oar.storeInt32( streamNumber );
        oar.storeInt16( version );
        oar.storeInt32(offset );
        oar.storeInt32(length );

        streamNumber = formulaSpilledFieldsStreamInfo.getKind();
        version = formulaSpilledFieldsStreamInfo.getVersion();
        offset = formulaSpilledFieldsStreamInfo.getOffset();
        length = formulaSpilledFieldsStreamInfo.getLength();
        oar.storeInt32( streamNumber );
        oar.storeInt16( version );
        oar.storeInt32(offset );
        oar.storeInt32(length );
        
    }

    /**
     * Reads the stream info and the batch headers.
     * @param ia The archive to load from.
     * @param report The report document. 
     * @throws SaveLoadException
     */
    private void readStreamInfo( final ITslvInputRecordArchive ia, final ReportDocument report )
            throws SaveLoadException
    {
        int fileNumber;
        int offset, length, version;

        if( log.isInfoEnabled() )
        {
            log.info( "Loading saved records stream info." );
        }

        // Reads in the order writeStreamInfo stores. Each stream number is registered with the
        // report as soon as it is read.
        fileNumber = ia.loadInt32();
        version = ia.loadInt16();
        savedRecordsStreamInfo.setKind( fileNumber );
        savedRecordsStreamInfo.setVersion( version );
        
        report.markStreamIndexUsed( fileNumber );
        
        // The saved records stream must have exactly this version. The other three only must not
        // exceed it.
        if( version != VERSION_2304_A )
        {
            throw new SaveLoadException( SavedDataResources.getFactory(), "InvalidSavedDataStreamVersion" );
        }

        fileNumber = ia.loadInt32(); 
        version = ia.loadInt16();
        memoValuesStreamInfo.setKind( fileNumber );
        memoValuesStreamInfo.setVersion( version );
        
        report.markStreamIndexUsed( fileNumber );

        if( version > VERSION_2304_B )
        {
            throw new SaveLoadException( SavedDataResources.getFactory(), "InvalidMemoStreamVersion" );
        }
        
        fileNumber = ia.loadInt32(); 
        version = ia.loadInt16();
        formulaRecordsStreamInfo.setKind( fileNumber );
        formulaRecordsStreamInfo.setVersion( version );
        
        report.markStreamIndexUsed( fileNumber );
        
        if( version > VERSION_2304_C )
        {
            throw new SaveLoadException( SavedDataResources.getFactory(), "InvalidFormulaStreamVersion" );
        }
  
        fileNumber = ia.loadInt32(); 
        version = ia.loadInt16();
        indexStreamInfo.setKind( fileNumber );
        indexStreamInfo.setVersion( version );
        
        report.markStreamIndexUsed( fileNumber );

        if( version > VERSION_2304_D )
        {
            throw new SaveLoadException( SavedDataResources.getFactory(), "InvalidIndexStreamVersion" );
        }

        indexStreamFlag = ia.loadBoolean();
       
        // Stream positions.
        if (ia.getRemainingRecordLength() > 0)
        {
            // Each later block is read only when bytes remain in the record, so shorter records
            // still load. Values not read keep what they held before.
            offset = ia.loadInt32();
            length = ia.loadInt32();
            savedRecordsStreamInfo.setOffset( offset );
            savedRecordsStreamInfo.setLength( length );

            offset = ia.loadInt32();
            length = ia.loadInt32();
            formulaRecordsStreamInfo.setOffset( offset );
            formulaRecordsStreamInfo.setLength( length );

            offset = ia.loadInt32();
            length = ia.loadInt32();
            indexStreamInfo.setOffset( offset );
            indexStreamInfo.setLength( length );

            offset = ia.loadInt32();
            length = ia.loadInt32();
            memoValuesStreamInfo.setOffset( offset );
            memoValuesStreamInfo.setLength( length );
        }

        if( ia.getRemainingRecordLength() > 0 )
        {
            this.databaseMemoCount = ia.loadInt32();
        }
        
        if( ia.getRemainingRecordLength() > 0 )
        {
            this.formulaMemoCount = ia.loadInt32();
        }
        
        if ( ia.getRemainingRecordLength() > 0)
        {
            int dbCount = 0;
            int formulaCount = 0;
            int memoCount = 0;
            int indexCount = 0;
            
            // Headers from an earlier load are dropped before the new ones are added.
            databaseBatchHeaders.clear();
            formulaBatchHeaders.clear();
            indexBatchHeaders.clear();
            memoBatchHeaders.clear();
            
            dbCount = ia.loadInt16();
            formulaCount = ia.loadInt16();
            indexCount = ia.loadInt16();
            memoCount = ia.loadInt16();

            for( int i=0; i<dbCount; i++ )
            {
                BatchHeader header = new BatchHeader();
                header.load(ia);
                databaseBatchHeaders.add( header );
            }
            for( int i=0; i<formulaCount; i++ )
            {
                BatchHeader header = new BatchHeader();
                header.load(ia);
                formulaBatchHeaders.add( header );
            }
            for( int i=0; i<indexCount; i++ )
            {
                BatchHeader header = new BatchHeader();
                header.load(ia);
                indexBatchHeaders.add( header );
            }
            for( int i=0; i<memoCount; i++ )
            {
                BatchHeader header = new BatchHeader();
                header.load(ia);
                memoBatchHeaders.add( header );
            }
            
            // Load spilled fields streams now.
            if( ia.getRemainingRecordLength() > 0 )
            {
                // The spilled stream block is read only when the batch header block was present.
                fileNumber = ia.loadInt32();
                version = ia.loadInt16();
                offset = ia.loadInt32();
                length = ia.loadInt32();
                report.markStreamIndexUsed( fileNumber );
                databaseSpilledFieldsStreamInfo.setKind( fileNumber );
                databaseSpilledFieldsStreamInfo.setVersion( version );
                databaseSpilledFieldsStreamInfo.setOffset( offset );
                databaseSpilledFieldsStreamInfo.setLength( length );
                
                fileNumber = ia.loadInt32();
                version = ia.loadInt16();
                offset = ia.loadInt32();
                length = ia.loadInt32();
                report.markStreamIndexUsed( fileNumber );
                formulaSpilledFieldsStreamInfo.setKind( fileNumber );
                formulaSpilledFieldsStreamInfo.setVersion( version );
                formulaSpilledFieldsStreamInfo.setOffset( offset );
                formulaSpilledFieldsStreamInfo.setLength( length );
            }
        }
        
        // A stream number of 0 means there is no stream, so nothing is registered for it.
        final PmtFileManager pmtFileManager = report.getPmtFileManager();
        if (this.savedRecordsStreamInfo.getKind() != 0)
        {
            pmtFileManager.acquireHolder(this.savedRecordsStreamInfo, getStorage());
        }
        if (this.formulaRecordsStreamInfo.getKind() != 0)
        {
            pmtFileManager.acquireHolder(this.formulaRecordsStreamInfo, getStorage());
        }
        if (this.memoValuesStreamInfo.getKind() != 0)
        {
            pmtFileManager.acquireHolder(this.memoValuesStreamInfo, getStorage());
        }
        if (this.indexStreamInfo.getKind() != 0)
        {
            pmtFileManager.acquireHolder(this.indexStreamInfo, getStorage());
        }
        if (this.databaseSpilledFieldsStreamInfo.getKind() != 0)
        {
            pmtFileManager.acquireHolder(this.databaseSpilledFieldsStreamInfo, getStorage());
        }
        if (this.formulaSpilledFieldsStreamInfo.getKind() != 0)
        {
            pmtFileManager.acquireHolder(this.formulaSpilledFieldsStreamInfo, getStorage());
        }
    }

    /**
     * Add field offsets to specified list
     * @param fieldOffsets field offsets to add
     * @param sortedElements receives list elements 
     */
    private static void addBatchElements( final Collection fieldOffsets, final SortedSet<Batch.BatchElementInfo> sortedElements )
    {
        for( Iterator offsets = fieldOffsets.iterator(); offsets.hasNext(); )
        {
            final FieldOffsetItem fieldOffsetItem = (FieldOffsetItem)offsets.next();
            int elementSize;

            final FieldDefinition fieldDefinition = fieldOffsetItem.getDefinition();

            elementSize = fieldDefinition.getSize();
            
            // Adjust size for fields serialized differently than their logical size
            if( fieldDefinition.isMemoField() || fieldDefinition.isBlobField() )
            {
                // Memo and blob fields take the size of an int32u value here instead of their
                // own size.
                elementSize = Utils.getValueSize( ValueType.int32uType );
            }
            // Elements larger than 512 bytes are capped at 512. Only string fields are expected to
            // be that large.
            if ( elementSize > 512 )
            {
                assert fieldDefinition.getValueType() == ValueType.stringType;
                elementSize = 512;
            }
            
            final Batch.BatchElementInfo element = new Batch.BatchElementInfo( fieldDefinition.getValueType(),
                    fieldOffsetItem.getOffset(), elementSize );
            // The set orders elements by BatchElementInfo's comparison, and an element that
            // compares equal to one already present is not added.
            sortedElements.add( element );
        }
    }    
    
    /**
     * Gets a sorted list of database batch elements.
     * @return a sorted list of database batch elements.
     */
    private SortedSet<Batch.BatchElementInfo> getDatabaseBatchElements()
    {
        // SQL expression fields share the database batches, matching getBatchManager.
        final Collection nonSummaryOffsets = this.fieldOffsetManager.getDataFieldOffsetItems();
        final Collection nonSummarySqlOffsets = this.fieldOffsetManager.getSqlExpressionItems();

        final SortedSet<Batch.BatchElementInfo> sortedElements = new TreeSet<>();
        addBatchElements( nonSummaryOffsets, sortedElements );
        addBatchElements( nonSummarySqlOffsets, sortedElements );
        
        return sortedElements;
    }

    /**
     * Gets a sorted list of formula batch elements.
     * @return a list of formula batch elements.
     */
    private SortedSet<Batch.BatchElementInfo> getFormulaBatchElements()
    {
        final Collection formulaOffsets = this.fieldOffsetManager.getRecurringFormulaItems();
        final SortedSet<Batch.BatchElementInfo> sortedElements = new TreeSet<>();
        addBatchElements( formulaOffsets, sortedElements );
        
        return sortedElements;
    }

    /**
     * Creates the batch managers on the loaded streams.
     *
     */
    private void createBatches()
    {
        // Managers are created on the stream names but hold no batches. flushBatches loads the
        // batches afterwards.
        CrystalAssert.assertTrue( this.fieldOffsetManager.getDataRecordLength() >= 4, "The database record length < 4." );

        // setup database batch store 
        if( this.fieldOffsetManager.getDataRecordLength() != 0)
        {
            this.databaseBatchManager = new StringBatchFile(
                    this.databaseSpilledFieldsStreamInfo.toKey(),
                    this.encryptionInfo, this.tempFileManager, getDatabaseBatchElements() );
            // The sort direction is taken from ascending, which must already be set.
            this.databaseBatchManager.setLongOffsets( this.isAscending() );
        }
        
        if( this.fieldOffsetManager.getRecurringFormulaLength() != 0 )
        {
            this.formulaBatchManager = new BinaryBatchFile(
                    this.formulaSpilledFieldsStreamInfo.toKey(),
                    this.encryptionInfo, this.tempFileManager, getFormulaBatchElements());
            this.formulaBatchManager.setLongOffsets( this.isAscending() );
        }

        if( this.fieldOffsetManager.getLobFieldCount() > 0)
        {
            this.recurringBatchManager = new FixedSizeBatchStore(
                    this.fieldOffsetManager.getLobFieldCount(), this.memoValuesStreamInfo.toKey(), 
                            this.encryptionInfo, this.tempFileManager);
            this.recurringBatchManager.setLongOffsets( this.isAscending() );
        }

        if ( this.formulaBatchManager != null )
        {
            // formulaInvalid is handed to each manager when it is configured.
            this.formulaBatchManager.setBatchLayout( MAX_RECORDS_PER_BATCH, this.formulaInvalid );
            this.formulaBatchManager.setStartNumber(this.fieldOffsetManager.getRecurringFormulaLength());
        }

        this.databaseBatchManager.setBatchLayout( MAX_RECORDS_PER_BATCH, this.formulaInvalid );
        this.databaseBatchManager.setStartNumber(this.fieldOffsetManager.getDataRecordLength());
    }

    /**
     * Creates the batch managers without backing streams.
     */
    private void createEmptyBatches()
    {
        // Same as createBatches but with no stream names. The batches get a stream only when a
        // normal save calls setStream.
        CrystalAssert.assertTrue( this.fieldOffsetManager.getDataRecordLength() >= 4, "The database record length < 4." );

        // setup
        if( this.fieldOffsetManager.getDataRecordLength() != 0 )
        {
            this.databaseBatchManager = new StringBatchFile(
                    null, this.encryptionInfo, this.tempFileManager, getDatabaseBatchElements() );
            this.databaseBatchManager.setLongOffsets( this.isAscending() );
        }
        
        if( this.fieldOffsetManager.getRecurringFormulaLength() != 0 )
        {
            this.formulaBatchManager = new BinaryBatchFile(
                    null, this.encryptionInfo, this.tempFileManager, getFormulaBatchElements());
            this.formulaBatchManager.setLongOffsets( this.isAscending() );
        }

        if( this.fieldOffsetManager.getLobFieldCount() > 0)
        {
            this.recurringBatchManager = new FixedSizeBatchStore(
                    this.fieldOffsetManager.getLobFieldCount(), 
                    null,
                    this.encryptionInfo, this.tempFileManager);
            this.recurringBatchManager.setLongOffsets( this.isAscending() );
        }

        if ( this.formulaBatchManager != null )
        {
            this.formulaBatchManager.setBatchLayout( MAX_RECORDS_PER_BATCH, this.formulaInvalid );
            this.formulaBatchManager.setStartNumber(this.fieldOffsetManager.getRecurringFormulaLength());
        }

        this.databaseBatchManager.setBatchLayout( MAX_RECORDS_PER_BATCH, this.formulaInvalid );
        this.databaseBatchManager.setStartNumber(this.fieldOffsetManager.getDataRecordLength());
    }

    /**
     * Saves the streams.
     * @param report Contains the storage and the file manager.
     * 
     * @param oar The output archive to write to.
     * @throws IOException If an error occurs writing to the streams.
     * @throws SavedDataException If an error occurs saving the data.
     * @throws SaveLoadException If a save error occurs.
     */
    private void saveStreams( final ReportDocument report, final ITslvOutputRecordArchive oar ) throws IOException, SavedDataException, SaveLoadException
    {
        // Each stream is saved from a copy of its field's PmtStreamInfo. saveBatchStream moves the
        // field to the new stream, while the copy keeps the old stream number, offset and length.
        final DirectoryEntry newDirectory = report.getStorage();
        
        // Writing into the storage the streams are read from would copy a stream onto itself.
        CrystalAssert.assertTrue( newDirectory != this.storage );
        
        PmtStreamInfo savedRecordsStream = null;
        PmtStreamInfo databaseSpilledStream = null;
        PmtStreamInfo formulaRecordsStream = null;
        PmtStreamInfo formulaSpilledStream = null;
        PmtStreamInfo memoValuesStream = null;

        // With no records nothing is copied or written, but writeStreamInfo below still stores the
        // current stream info and headers.
        if( getRecordCount() > 0 )
        {
            boolean recordInProgress = false;

            // saveBatchStream clears this list on return, so a manager is added again before each
            // call that needs it.
            final List recurringBatchManagers = new ArrayList();
        
            if( this.databaseBatchManager != null )
            {
                recurringBatchManagers.add( this.databaseBatchManager );
                // The memo manager follows the database manager in the same list and writes
                // against databaseBatchHeaders. flushBatches treats the trailing headers, as many
                // as memoBatchHeaders holds, as the memo manager's.
                if( this.recurringBatchManager != null )
                {
                    recurringBatchManagers.add( this.recurringBatchManager );
                }
                // Save database batches
                savedRecordsStream = new PmtStreamInfo( this.savedRecordsStreamInfo );
                saveBatchStream( report, savedRecordsStream, this.storage, newDirectory,
                    this.savedRecordsStreamInfo, recurringBatchManagers, this.databaseBatchHeaders, recordInProgress );
                
                // Save spilled database fields
                if( this.databaseBatchManager.getContainsLongBatches() )
                {
                    // The flag is passed as useLargeHeaders. This pass therefore writes spilled
                    // fields and shifts spilled offsets in the same headers instead of clearing
                    // them.
                    recordInProgress = true;
                    recurringBatchManagers.add( this.databaseBatchManager );
                    databaseSpilledStream = new PmtStreamInfo( this.databaseSpilledFieldsStreamInfo );
                    saveBatchStream( report, databaseSpilledStream, this.storage, newDirectory,
                            this.databaseSpilledFieldsStreamInfo, recurringBatchManagers, this.databaseBatchHeaders, recordInProgress );
                    // Reset so the formula record pass below writes ordinary batches.
                    recordInProgress = false;
                }
            }

            if( this.formulaBatchManager != null )
            {
                // The list is empty at this point, so only the formula manager writes the formula
                // records stream.
                recurringBatchManagers.add( this.formulaBatchManager );

                // Save formula batches
                formulaRecordsStream = new PmtStreamInfo( this.formulaRecordsStreamInfo );
                saveBatchStream( report, formulaRecordsStream, this.storage, newDirectory,
                        this.formulaRecordsStreamInfo, recurringBatchManagers, this.formulaBatchHeaders, recordInProgress );

                // Save spilled recurring formula fields
                if( this.formulaBatchManager.getContainsLongBatches() )
                {
                    recordInProgress = true;
                    recurringBatchManagers.add( this.formulaBatchManager );
                    formulaSpilledStream = new PmtStreamInfo( this.formulaSpilledFieldsStreamInfo );
                    saveBatchStream( report, formulaSpilledStream, this.storage, newDirectory,
                            this.formulaSpilledFieldsStreamInfo, recurringBatchManagers, this.formulaBatchHeaders, recordInProgress );
                    recordInProgress = false;
                }
            }

            if( this.recurringBatchManager != null )
            {
                // Save memo batches
                memoValuesStream = new PmtStreamInfo( this.memoValuesStreamInfo );
                // Memo values go through saveMemoStream, which works on memoBatchHeaders instead
                // of a manager list.
                saveMemoStream( report, memoValuesStream, this.storage, newDirectory,
                    this.memoValuesStreamInfo );
            }
        }

        // Stream info is written after all streams are saved, so the archive gets the new numbers,
        // offsets and headers. It is written before the copy branch below reverts them.
        writeStreamInfo( oar );
        
        if( getRecordCount() > 0 )
        {
            // On a normal save the batch managers switch to the streams in the new storage. The
            // fields already describe those streams.
            if ( report.doingSaveCopyAs() == false )
            {
                // Tell the Batches what their stream and file are.
                if( this.databaseBatchManager != null )
                {
                    this.databaseBatchManager.setBatchFile( this.savedRecordsStreamInfo.toKey(), newDirectory );
                    
                    if( this.databaseBatchManager.getContainsLongBatches() )
                    {
                        this.databaseBatchManager.setName(
                                this.databaseSpilledFieldsStreamInfo.toKey() );
                    }
                }
                if( this.formulaBatchManager != null )
                {
                    this.formulaBatchManager.setBatchFile( this.formulaRecordsStreamInfo.toKey(), newDirectory );
                    if( this.formulaBatchManager.getContainsLongBatches() )
                    {
                        this.formulaBatchManager.setName(
                                this.formulaSpilledFieldsStreamInfo.toKey() );
                    }
                }   
                
                if( this.recurringBatchManager != null )
                {
                    // The memo manager reads its batches from the saved records stream and its
                    // values from the memo stream.
                    this.recurringBatchManager.setBatchFile( this.savedRecordsStreamInfo.toKey(), newDirectory );
                    this.recurringBatchManager.setName( this.memoValuesStreamInfo.toKey() );
                }
            }
            else // Doing copy as, so we may have new streams.
            {
                // Shuffle the batch headers according to the stream offsets.

                if ( savedRecordsStream != null )
                {
                    // For a copy save this object keeps using the original streams. The copy taken
                    // before the save is restored, and the headers are shifted by old offset minus
                    // new offset, undoing the shift saveBatchStream applied. Old offset 100 and
                    // new offset 612 shift every header by -512.
                    if ( savedRecordsStream.getKind() == 0 )
                    {

                        // An old stream number of 0 means there was no stream before, so the
                        // headers built for the copy are dropped.
                        this.databaseBatchHeaders.clear();
                    }
                    else if ( this.savedRecordsStreamInfo.getOffset() != savedRecordsStream.getOffset() )
                    {
                        shiftBatchOffsets(
                                this.databaseBatchHeaders,
                                savedRecordsStream.getOffset() - this.savedRecordsStreamInfo.getOffset(),
                                false );
                    }
                    this.savedRecordsStreamInfo = savedRecordsStream;
                }

                if ( databaseSpilledStream != null )
                {
                    // Spilled offsets are shifted with longBatches true, on the same
                    // databaseBatchHeaders list as the record offsets.
                    if ( this.databaseSpilledFieldsStreamInfo.getOffset() != databaseSpilledStream.getOffset() )
                    {
                        shiftBatchOffsets(
                                this.databaseBatchHeaders,
                                databaseSpilledStream.getOffset() - this.databaseSpilledFieldsStreamInfo.getOffset(), 
                                true );
                    }
                    this.databaseSpilledFieldsStreamInfo = databaseSpilledStream;
                }

                if ( formulaRecordsStream != null )
                {
                    if ( formulaRecordsStream.getKind() == 0 )
                    {
                        this.formulaBatchHeaders.clear();
                    }
                    else if ( this.formulaRecordsStreamInfo.getOffset() != formulaRecordsStream.getOffset() )
                    {
                        shiftBatchOffsets(
                                this.formulaBatchHeaders,
                                formulaRecordsStream.getOffset() - this.formulaRecordsStreamInfo.getOffset(),
                                false );
                    }
                    this.formulaRecordsStreamInfo = formulaRecordsStream;
                }

                if ( formulaSpilledStream != null )
                {
                    if ( this.formulaSpilledFieldsStreamInfo.getOffset() != formulaSpilledStream.getOffset() )
                    {
                        // Same undo for the spilled formula offsets held in formulaBatchHeaders.
                        shiftBatchOffsets( this.formulaBatchHeaders,
                                formulaSpilledStream.getOffset() - this.formulaSpilledFieldsStreamInfo.getOffset(), 
                                true );
                    }
                    this.formulaSpilledFieldsStreamInfo = formulaSpilledStream;
                }
                
                if ( memoValuesStream != null )
                {
                    if ( memoValuesStream.getKind() == 0 )
                    {
                        this.memoBatchHeaders.clear();
                    }
                    else if ( this.memoValuesStreamInfo.getOffset() != memoValuesStream.getOffset() )
                    {
                        shiftBatchOffsets( this.memoBatchHeaders,
                                memoValuesStream.getOffset() - this.memoValuesStreamInfo.getOffset(),
                                false );
                    }
                    this.memoValuesStreamInfo = memoValuesStream;
                }
            } // end deal with copy as
        } // end we have data to deal with.
    }
          
    /**
     * Saves a batch stream to another stream.
     * 
     * @param report Contains the file manager.
     * @param oldStreamInfo Copy of the stream info before the save.
     * @param oldDirectory The storage the old stream is in.
     * @param newDirectory The storage to write to.
     * @param newStreamInfo The stream info to update for the new stream.
     * @param batches The batch managers to write; cleared on return.
     * @param batchHeaders
     *            The old headers for the batches, on return these are updated
     * @param useLargeHeaders true when writing the spilled fields.
     * 
     * @throws IOException
     *             If an error occurs writing to the stream.
     * @throws SavedDataException
     *             If an unexpected error occurs.
     */
    static void saveBatchStream( ReportDocument report, 
            PmtStreamInfo oldStreamInfo, DirectoryEntry oldDirectory, DirectoryEntry newDirectory,
            PmtStreamInfo newStreamInfo, List batches, 
            List batchHeaders, boolean useLargeHeaders )
            throws IOException, SavedDataException
    {
        if( log.isInfoEnabled() )
        {
            log.info( "Saving saved records to stream" );
        }
        // batches is cleared on every path except the self-copy return below.
        final PmtFileManager pfm = report.getPmtFileManager();

        // Establishes the stream we will be writing to
        final int newStreamNumber = pfm.assignStreamNumber(oldStreamInfo, oldDirectory);        
        // The field passed as newStreamInfo is updated in place. This is how saveStreams sees the
        // new stream number, offset and length.
        newStreamInfo.setKind( newStreamNumber );
        pfm.acquireHolder( newStreamInfo, newDirectory );
        
        // Create a PmtFileHolder that the following will be working on.
        final PmtFileHolder newFileHolder = pfm.openHolder( newStreamInfo, newDirectory );
        
        final int oldStreamNumber = oldStreamInfo.getKind();
        
        // The same stream in the same storage would mean copying a stream onto itself, so the
        // method asserts and writes nothing.
        if ( oldStreamNumber == newStreamNumber && oldDirectory == newDirectory )
        {
            CrystalAssert.assertTrue( false );
            return;
        }
        
        // A nonzero old stream number means the data already sits in a stream. Its bytes are
        // copied unchanged and only the header offsets move.
        if( oldStreamNumber != 0 )
        {
            // Copy the old stream to the new one.
            StreamBuilder.copyStream( oldStreamInfo, oldDirectory, 
                    newStreamInfo, newFileHolder.getFile() );
        
            // The headers follow the stream to its new offset. Old offset 100 and new offset 612
            // add 512 to each.
            int deltaOffset = newStreamInfo.getOffset() - oldStreamInfo.getOffset();
            if ( deltaOffset != 0 )
            {
                shiftBatchOffsets(batchHeaders, deltaOffset, useLargeHeaders);
            }

            // Release the old stream.
            if( report.doingSaveCopyAs() == false )
            {
                // On a copy save the old stream is kept, since this object goes on reading from
                // it.
                pfm.releaseHolder( oldStreamInfo, oldDirectory );
            }
        }
        else
        {
            // A new stream starts at the current end of the file, so its offset is the file
            // length, narrowed to int.
            newStreamInfo.setOffset( (int)newFileHolder.getFile().length() );
            if( useLargeHeaders == false )
            {
                // Only the record pass starts with an empty header list. The spilled pass works on
                // the headers left by the record pass.
                batchHeaders.clear();
            }
            // The stream length is the sum of the byte counts each manager returns.
            int length = 0;

            for( int _i = 0, batchCount = batches.size(); _i < batchCount; _i++ )
            {
            	final RecordBatchManager batchManager = (RecordBatchManager)batches.get( _i );
                CrystalAssert.assertTrue( batchManager != null );
    
                if( useLargeHeaders )
                {
                    length += batchManager.saveLongBatches( newFileHolder );
                }
                else
                {
                    length += batchManager.saveBatches( newFileHolder, batchHeaders );                
                }
            }
            newStreamInfo.setLength( length );
        }
        // Callers rely on the list being empty afterwards and refill it before the next call.
        batches.clear();        
    }

    /*
     *  saveMemoStream
     *
     *  Saves the memo values to a stream.
     *
     *  parameters:
     *      report ([in], ReportDocument)
     *          The report that contains the pmt file that we need.
     *          
     *      strmInfo ([in] PmtStreamInfo)
     *          Copy of the memo stream info before the save.
     *
     *      oldDirectory ([in] DirectoryEntry)
     *          The storage the old stream is in.
     *      
     *      newDirectory ([in] DirectoryEntry)
     *          The storage to write to.
     *
     *      newMemoStreamInfo ([in, out] PmtStreamInfo)
     *          The memo stream info, updated for the new stream.
     *  Throws:
     *      IOException
     *          if there is a problem writing to the file 
     *
     */
    void saveMemoStream( ReportDocument report, 
                  PmtStreamInfo strmInfo,    
                  DirectoryEntry oldDirectory, DirectoryEntry newDirectory,
                  PmtStreamInfo newMemoStreamInfo )
       throws IOException, SavedDataException    
    {
        if( log.isInfoEnabled() )
        {
            log.info( "Saving memo values to stream" );
        }
        // Follows the same steps as saveBatchStream for the memo stream and memoBatchHeaders.
        // recurringBatchManager must be non-null when the old stream number is 0.
        final PmtFileManager pfm = report.getPmtFileManager();

        // Establishes the stream we will be writing to
        final int newStreamNumber = pfm.assignStreamNumber(strmInfo, oldDirectory);        
        newMemoStreamInfo.setKind( newStreamNumber );
        pfm.acquireHolder( newMemoStreamInfo, newDirectory );

        // Create a PmtFileHolder that the following will be working on.
        final PmtFileHolder newFileHolder = pfm.openHolder(newMemoStreamInfo, newDirectory);

        final int oldStreamNumber = strmInfo.getKind();

        // Copying a stream onto itself is refused, as in saveBatchStream.
        if ( oldStreamNumber == newStreamNumber && oldDirectory == newDirectory )
        {
            CrystalAssert.assertTrue( false );
            return;
        }

        if( oldStreamNumber != 0 )
        {
            // Copy the old stream to the new one.
            StreamBuilder.copyStream( strmInfo, oldDirectory, newMemoStreamInfo, newFileHolder.getFile() );
        
            final int deltaOffset = newMemoStreamInfo.getOffset() - strmInfo.getOffset();
            // The headers are shifted even when the delta is 0, which leaves them unchanged.
            shiftBatchOffsets( memoBatchHeaders, deltaOffset, false );

            // Release the old stream.
            if( report.doingSaveCopyAs() == false )
            {
                // Kept on a copy save, for the same reason as in saveBatchStream.
                pfm.releaseHolder( strmInfo, oldDirectory );
            }
        }
        else
        {
            newMemoStreamInfo.setOffset( (int)newFileHolder.getFile().length() );
            // The returned byte count becomes the stream length, and the stream starts at the old
            // end of the file.
            newMemoStreamInfo.setLength( this.recurringBatchManager.writeFixedBatches( newFileHolder, memoBatchHeaders ) );
        }     
    }

    /**
     * Adds an offset to all of the headers.
     * 
     * @param headers
     *            The headers to be updated.
     * @param absOffsetDelta
     *            offset to be added to all batch headers.
     * @param longBatches
     *            If true then the spilled field offsets are updated, else the record offsets.
     */
    static void shiftBatchOffsets( List headers, int absOffsetDelta, boolean longBatches)
    {
        // Update headers to new stream position.
        if( longBatches )
        {
            // Spilled offsets and record offsets are separate fields of a BatchHeader, and only
            // the selected one moves. A delta of -512 turns 612 into 100.
            for( int _i = 0, headerCount = headers.size(); _i < headerCount; _i++ )
            {
                BatchHeader batchHeader = (BatchHeader)headers.get( _i );
                batchHeader.setPostCount(batchHeader.getPostCount() + absOffsetDelta );
            }
        }
        else
        {
            for( int _i = 0, headerCount = headers.size(); _i < headerCount; _i++ )
            {
                BatchHeader batchHeader = (BatchHeader)headers.get( _i );
                batchHeader.setTotalBytes(batchHeader.getTotalBytes() + absOffsetDelta );
            }
        }       
    }

    /**
     * Hands the loaded batch headers to the batch managers.
     * @param destStorage The storage holding the streams.
     * @return true if the formula values have to be invalidated.
     */
    private boolean flushBatches( DirectoryEntry destStorage )
    {
        // Headers are handed to the managers with positions counted from the records stream's
        // offset, where saveBatchStream put them (several sources can share one stream). Each
        // position adds the sizes of the headers before it, so sizes 4000 and 3000 at offset 0
        // give positions 0 and 4000.
        String streamName = null;
        String memoStreamName = null;
        String formulaStreamName = null;
        int startLoc = 0;
        boolean invalidateFormulas = false;
        final List headers = new ArrayList();

        // If there are no records saved in this group then skip it
        if ( this.recordCount == 0 )
        {
            // Nothing was saved, so no batches are loaded and formulas stay valid.
            return( invalidateFormulas );
        }    
        
        if ( this.databaseBatchManager != null )
        {
            streamName = this.savedRecordsStreamInfo.toKey();
            startLoc = this.savedRecordsStreamInfo.getOffset();
            int headersSize = databaseBatchHeaders.size();
            int memoBatchHeadersSize = this.memoBatchHeaders.size();
            // The trailing entries of databaseBatchHeaders, as many as memoBatchHeaders holds,
            // belong to the memo manager and the rest to the database manager. With 5 headers and
            // 2 memo headers, entries 0 to 2 are database batches and entries 3 and 4 are memo
            // batches.
            final int databaseBatchHeadersSize = headersSize - memoBatchHeadersSize;
            BatchHeader batchHeader;

            // Store headers for database fields (i.e. records)
            for( int _i = 0, size = databaseBatchHeadersSize;
                    _i < size;
                    _i++ )
            {
                batchHeader = ((BatchHeader)this.databaseBatchHeaders.get( _i ));
                batchHeader.setTotalBytes( startLoc );
                headers.add( batchHeader );
                // Advance the location for the next header.
                startLoc += batchHeader.getHeaderFlags();                
            }

            this.databaseBatchManager.load( streamName, destStorage, headers );
            // The list is reused for the memo headers below.
            headers.clear();

            if( this.fieldOffsetManager.getLobFieldCount() > 0) 
            {
                if( this.memoValuesStreamInfo.getKind() != 0)
                {
                    // Memo batches are read from the saved records stream, where they were written
                    // after the database batches.
                    memoStreamName = this.savedRecordsStreamInfo.toKey();
                    // Store the remaining headers for the memo manager
                    for( int _i = databaseBatchHeadersSize;
                         _i < headersSize;
                         _i++ )
                    {
                        batchHeader = ((BatchHeader)this.databaseBatchHeaders.get( _i ));
                        batchHeader.setTotalBytes( startLoc );
                        headers.add( batchHeader );
                        // Advance the location for the next header.
                        startLoc += batchHeader.getHeaderFlags();                
                    }
                    this.recurringBatchManager.setBatchHeaders( memoBatchHeaders );
                    this.recurringBatchManager.load( memoStreamName, destStorage, headers );
                    headers.clear();                    
                }
            }
        }

        if( this.fieldOffsetManager.getRecurringFormulaLength() > 0)
        {
            if( this.formulaRecordsStreamInfo.getKind() != 0 )
            {
                formulaStreamName = this.formulaRecordsStreamInfo.toKey();
                final int headersSize = this.formulaBatchHeaders.size();
                startLoc = this.formulaRecordsStreamInfo.getOffset();
                BatchHeader batchHeader;

                // Store headers for recurring formulas
                for( int _i = 0, size = headersSize;
                    _i < size;
                    _i++ )
                {
                    batchHeader = ((BatchHeader)this.formulaBatchHeaders.get( _i ));
                    batchHeader.setTotalBytes( startLoc );
                    headers.add( batchHeader );
                    // Advance the location for the next header.
                    startLoc += batchHeader.getHeaderFlags();                
                }

                this.formulaBatchManager.load( formulaStreamName, destStorage, this.formulaBatchHeaders );
            
                // A record or batch count that differs from the database data means the formula
                // values no longer line up with the records. The caller is told to invalidate
                // them.
                if ( this.formulaBatchManager.getRecordCount() != this.recordCount )
                {                
                    log.error( "Formula record count does not match total record count.  Formulas will be invalidated." );
                    invalidateFormulas = true;
                }
                if ( (this.formulaBatchManager != null) && (this.formulaBatchManager.getBatchCount() != this.databaseBatchManager.getBatchCount()) )
                {
                    log.error( "Formula batch count does not match database batch count.  Formulas will be invalidated." );
                    invalidateFormulas = true;
                }
            }
        }
        return( invalidateFormulas );
    }

    /**
     * @return the encryptionInfo
     */
    EncryptionInfo getEncryptionInfo()
    {
        return this.encryptionInfo;
    }
    
    /**
     * @return the encryptionKey
     */
    byte[] getEncryptionKey()
    {
        return this.encryptionInfo.key;
    }

    /**
     * @return the encryptionSalt
     */
    byte[] getEncryptionSalt()
    {
        return this.encryptionInfo.key;
    }

    /**
     * Compares two records using the sort order for the save data.
     *
     * @param batch1 The first record to be compared.
     * @param batch2 The second record to be compared.
     *
     * @throws SavedDataException if an error occurs.
     *
     * @return a negative value if the first record sorts before the second, 0 if they are the same
     *         or a positive value if it sorts after the second.
     */
    public int compareRecords( RecordCursor batch1, RecordCursor batch2 ) throws SavedDataException
    {
        return compareRecordPositions( 
                batch1.getBatchIndex(), batch1.getCurrentIndex(),
                batch2.getBatchIndex(),  batch2.getCurrentIndex(), 0);
    }

    /**
     * Compares two records using the sort order for the save data starting at a
     * specific level for the sort fields.
     *
     * @param batchIndex1 The batch that the first record is in.
     * @param recordIndex1 The index of the first record in the batch index.
     * @param batchIndex2 The batch that the second record is in.
     * @param recordIndex2 The index of the second record in the batch.
     * @param level The level in the sort fields to start comparing at.
     * 
     * @throws SavedDataException if an error occurs.
     *
     * @return the result of compareRecordValues for the two records.
     */
    public int compareRecordPositions(
            int batchIndex1, int recordIndex1,
            int batchIndex2, int recordIndex2, 
            int level)  throws SavedDataException
    {
        
        // Both fetchers are kept in fields and passed back into getFetchFieldValuesForRange.
        // Repeated comparisons therefore reuse the same RecordFieldValues objects and only move
        // their record index.
        CrystalAssert.assertTrue( this.sortInfo != null, "The record sort info is null." );
        
        // get record values
        this.databaseValuesFetcher
                = getFetchFieldValuesForRange(this.databaseValuesFetcher, batchIndex1, recordIndex1);
        // A separate fetcher is needed for each side. Reusing one object would point both sides at
        // the second record.
        this.comparisonValuesFetcher
                = getFetchFieldValuesForRange(this.comparisonValuesFetcher,batchIndex2, recordIndex2);
        
        return compareRecordValues(
                this.databaseValuesFetcher, 
                this.comparisonValuesFetcher, level );
    }

    /**
     * Compares records using the sort order for the save data starting at a specific 
     * level for the sort fields.
     *
     * @param databaseValuesFetcher   The IFetchFieldValues for one of the records to be compared.
     * @param ComparisonValuesFetcher The IFetchFieldValues for the other record to be compared.
     * @param level   The level in the sort fields to start comparing at.
     * 
     * @throws SavedDataException if an error occurs.
     *
     * @return a negative value representing -(the sort field index + 1) of the field that the records are not the same at.
     *         0 means that the records are the same.
     *         a positive value representing the sort field index + 1 of the field that the records are not the same at.
     */
    public int compareRecordValues( 
            final IFetchFieldValues databaseValuesFetcher,
            final IFetchFieldValues ComparisonValuesFetcher,
            final int level )
            throws SavedDataException
    {
        // The result encodes both order and depth: sort field index i yields -(i + 1) or i + 1, so
        // a caller can restart a later comparison at the first field that differed. With two sort
        // fields plus the appended row number, records that differ only in row number give -3 or
        // 3.
        int retval, i, order;

        CrystalAssert.assertTrue( this.sortInfo != null, "The record sort info is null." );

        // getSortFields appends the row number field last, so two records compare as 0 only when
        // their row numbers are also equal.
        List sortFields = getSortFields();
        final int sortFieldCount = sortFields.size();

        // At what level and below to do a complete comparison of the sort fields.
        int iLevelGTE = level;

        // A group order field just above the start level is compared as well.
        if( level > 0 )
        {    
            // An equal group order value can cause the field after it to be skipped. When the
            // start level follows a group order field, the comparison starts one field earlier so
            // that rule is applied again.
            if( this.sortInfo.getField( level - 1 ).isExtended() )
            {
                --iLevelGTE;
            }
        }

        for( i = iLevelGTE; i < sortFieldCount; i++ )
        {
            final SortFieldInfo fieldInfo = (SortFieldInfo)sortFields.get( i );
            final FieldDefinition fieldDefinition = fieldInfo.getFieldDefinition();
            try
            {
                // Fields that are not sorted are excluded from the comparison
                if( fieldInfo.getDirection() == SortDirection.originalOrder  ||
                    fieldDefinition.getEvaluationType() == EvaluationType.PRINT_TIME )
                {
                    // Skipped fields never decide the order. When every sort field is skipped, the
                    // row number alone decides.
                    continue;
                }

                // get the field values
                final CrystalValue v1 = databaseValuesFetcher.fetchFieldValue( fieldDefinition );
                final CrystalValue v2 = ComparisonValuesFetcher.fetchFieldValue( fieldDefinition );
                CrystalValue value1, value2;

                // Swapping the operands reverses the order for a descending field while the
                // returned index stays the same.
                if ( fieldInfo.getDirection() == SortDirection.descending )
                {
                    value1 = v2;
                    value2 = v1;
                }
                else
                {
                    value1 = v1;
                    value2 = v2;
                }

                // A null value sorts before any non-null value in ascending order. After the
                // descending swap it sorts after.
                if( value1 == null && value2 == null )
                {
                    order = 0;  // We handle null values here
                }
                else if( value1 == null )
                {
                    order = - ( i + 1 );
                }
                else if( value2 == null )
                {
                    order = i + 1;
                }
                else
                {
                    CrystalAssert.assertTrue( value1.getClass() == value2.getClass() );
                    // A new comparator is built for each field because its compare flags come from
                    // that field's sort info.
                    final ConditionCrystalValueComparator comparator = 
                        new ConditionCrystalValueComparator( this.sortInfo.getComparator(), fieldInfo.getSortIndex() );
                    order = comparator.compare( value1, value2 );
                    // Equal group order values other than 2 skip the next sort field.
                    if( fieldInfo.isExtended() && order == 0 )
                    {
                        CrystalAssert.assertTrue( ((FormulaFieldDefinition)fieldDefinition).isGroupOrder() );
                        // When the group order values are equal and differ from 2, the next sort
                        // field is skipped. i is advanced here and again by the loop header.
                        if( comparator.compare(
                             value1,
                             NumberValue.fromLong( 2L ) ) != 0 )
                        {
                            i++;
                        }
                    }
                }
            }
            catch( FieldFetchException ex )
            {
                log.warn(
                    "Failed to fetch a value for field " + fieldDefinition.getName() + " when comparing records.",
                    ex );
                // Fetch failures are logged with the field name and rethrown, so no partial order
                // is returned.
                throw new SavedDataException( ex );
            }

            if( order < 0 )
            {
                return - ( i + 1 );
            }
            if( order > 0 )
            {
                return i + 1;
            }
        }
        // Every sort field compared equal, including the row number.
        retval = 0;
        return( retval );
    }

    /**
     * Gets the sort fields, will be the list of ones set using setSortInfo, but will also 
     * have the special row number field as the last field in the list.
     * @return the sort fields, will be the list of ones set using setSortInfo, but will also 
     * have the special row number field as the last field in the list.
     */
    private List getSortFields()
    {
        // The row number acts as the final ascending tie breaker after the configured sort fields.
        final FieldDefinition fieldDefinition = SpecialDatabaseFieldDefinition.physicalRecordNumber;
        final FieldOffsetItem fieldOffsetItem = this.fieldOffsetManager.getOffsetItem( fieldDefinition );
        final SortFieldInfo rowNumField =
            new SortFieldInfo(
                fieldDefinition.getValueType(),
                fieldDefinition.getFieldDefinitionType(),
                fieldDefinition.getSize(),
                fieldOffsetItem.getOffset(),
                fieldOffsetItem.getIndex(),
                SortDirection.ascending, 0, fieldDefinition );
        
        // Combine any other sort fields with the hidden row number sort field. 
        final List sortFields = new ArrayList( this.sortInfo.getSortFields() );
        // The sort field list is copied first, so appending the row number leaves sortInfo
        // unchanged.
        sortFields.add( rowNumField );
        
        return( sortFields );
    }
    
    /** Set the used flags. */
    public void setFlags( boolean useCompression, boolean useEncryption )
    {
        // RecordFieldValues objects created before this call keep the flags they were built with.
        this.useCompression = useCompression;
        this.useEncryption = useEncryption;
    }

    /**
     * @return the storage
     */
    public DirectoryEntry getStorage()
    {
        return this.storage;
    }

    /**
     * @param storage
     *            the storage to set
     */
    public void setStorage( DirectoryEntry storage )
    {
        this.storage = storage;
    }

    /** Flushes the data held in the streams. */
    public void flushStreams( final ReportDocument report )
    {
        flushStream( this.savedRecordsStreamInfo, report );
        flushStream( this.memoValuesStreamInfo, report );
        flushStream( this.formulaRecordsStreamInfo, report );
        flushStream( this.indexStreamInfo, report );
        flushStream( this.databaseSpilledFieldsStreamInfo, report );
        flushStream( this.formulaSpilledFieldsStreamInfo, report );
    }
    
    /** 
     * Flush the specified stream. 
     * @param streamInfo The view on the stream.
     * @param report Contains the file manager.
     */
    private void flushStream( final PmtStreamInfo streamInfo, ReportDocument report )
    {
        // Stream number 0 means no stream is held.
        if( streamInfo.getKind() == 0)
        {
            return;
        }

        boolean flush = true;
        // The stream is released in both cases. The number is reset to 0 only when the document is
        // not closing.
        if ( report.documentIsClosing() == true )
        {
            flush = false;
        }

        final PmtFileManager pmtFileManager = report.getPmtFileManager();
        pmtFileManager.releaseHolder(streamInfo, getStorage());
        
        if( flush == true )
        {
            streamInfo.setKind( 0 );
        }
    }

    /**
     * Finish batch stores.
     *
     */
    void finishBatches()
    {
        if( this.databaseBatchManager != null )
        {
            this.databaseBatchManager.finishBatches();
        }
        
        if( this.formulaBatchManager != null)
        {
            this.formulaBatchManager.finishBatches();
        }
        
        if( this.recurringBatchManager != null)
        {
            this.recurringBatchManager.finishBatches();
        }
    }
}
