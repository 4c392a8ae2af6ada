/*
 * Keeps a report's saved records in batch managers, one for database values, one for recurring
 * formula values and one indexed set for memo and blob values, and serializes them into a record
 * archive plus separate storage streams. Records enter through appendRecord, which creates
 * detached managers on first use and, when the set is unordered, binary-searches each new record
 * into place within its batch using compareRecordsAt and compareCursors over the sort
 * specification. writeData and readData mirror each other: a header section, a main section with
 * record-layout sizes, flags and stream descriptors, the sort fields, then an empty closing
 * section. The StreamInfo descriptors and record-header lists are shared state: saving rewrites
 * their slot, offset and length, and reading refills them before createBatchManagers and
 * loadBatches use them. The record layout in the field record collection decides which managers
 * exist, and on load it must match the sizes stored in the archive.
 */
package com.dranetor.reports.saveddata.batch;
import com.jalrolor.reports.saveddata.saveddata90.SortFieldInfo;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ValueType;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.SectionHeader;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.storage.StreamCache;
import com.dranetor.reports.common.storage.StreamCopier;
import com.dranetor.reports.common.storage.StreamInfo;
import com.dranetor.reports.common.storage.StreamSource;
import com.dranetor.reports.common.storage.StreamTarget;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueComparator;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.DataTable;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FormContext;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SortOrder;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.records.FieldRecordCollection;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Manages the batches of saved records (database, formula and memo values) and the
 * cursors used to read and compare those records.
 */
public class SavedDataManager
{



    /**
     * Shared logger for load, save and comparison messages, registered under a fixed category
     * string.
     */
    private static final Logger LOG = Logger.getLogger("com.dranetor.reports.saveddata.saveddata90");
    
    
    /**
     * Batch size handed to each manager's configure call, both when managers are rebuilt from a
     * loaded archive and when they are created detached for appending.
     */
    private static final int DEFAULT_BATCH_SIZE = 1000;
    private static final int BATCH_SIZE_LIMIT = 1000;
    
    /**
     * The name of the main saved data stream.
     */
    private static final String SAVED_RECORDS_STREAM_NAME = "SavedRecordsStream";

    /**
     * The name of the saved memo value stream. */
    private static final String MEMO_VALUES_STREAM_NAME = "MemoValuesStream";

    /**
     * The name of the formula data stream. */
    private static final String FORMULA_RECORDS_STREAM_NAME = "FormulaRecordsStream";
    
    /**
     * The name of the index stream. */
    private static final String INDEX_STREAM_NAME = "IndexStream";
    
    
    /**
     * Stream names for spilled batches; createBatchManagers names the loaded database and formula
     * managers after these, and writeStreams saves spilled data under them.
     */
    private static final String DATABASE_SPILLED_FIELDS_NAME = "DatabaseSpilledFields";
    
    private static final String FORMULA_SPILLED_FIELDS_NAME = "FormulaSpilledFields";




    /**
     * Version constants keep a major number in the high byte: 7 << 8 is 1792, 8 << 8 is 2048 and 9
     * << 8 is 2304, so (7 << 8) + 1 in the section headers is 1793.
     */
    private static final int SCHEMA_VERSION_MIN_RECORDS = 7 << 8;
    private static final int STREAM_VERSION_RECORDS      = 8 << 8;
    /**
     * The version of the saved records stream. */
    private static final int STREAM_VERSION_MAX_RECORDS  = 9 << 8;

    private static final int SCHEMA_VERSION_MIN_MEMO = 7 << 8;
    private static final int STREAM_VERSION_MEMO     = 8 << 8;
    /**
     * The maximum allowed version of the memo value stream. */
    private static final int STREAM_VERSION_MAX_MEMO = 9 << 8;

    private static final int SCHEMA_VERSION_MIN_FORMULA = 7 << 8;
    private static final int STREAM_VERSION_FORMULA     = 8 << 8;
    /**
     * The maximum allowed version of the formula value stream. */
    private static final int STREAM_VERSION_MAX_FORMULA = 9 << 8;

    private static final int SCHEMA_VERSION_MIN_INDEX = 7 << 8;
    private static final int STREAM_VERSION_INDEX = 8 << 8;
    /**
     * The maximum allowed version of the index stream. */
    private static final int STREAM_VERSION_MAX_INDEX = 9 << 8;
    
    /**
     * Spilled streams are stamped with the lower version; readStreamInfo loads their versions
     * without any range check.
     */
    private static final int STREAM_VERSION_SPILLED_DATABASE = 8 << 8;
    
    private static final int STREAM_VERSION_SPILLED_FORMULA = 8 << 8;




    /**
     * The batch manager for formula records. */
    private AbstractBatch formulaBatchManager;

    /**
     * The batch manager for the database records. */
    private AbstractBatch databaseBatchManager;

    /**
     * The batch manager where the memo field records are saved. */
    private BatchIndexSet recurringBatchManager;

    /**
     * The number of records that have been appended or loaded. */
    private int recordCount;


    /**
     * Revision number carried through the main section as a 16-bit archive value; this class only
     * loads and stores it.
     */
    private int reportRevision;

    /**
     * Source of the record layout: field handles used when setting values, plus the data offset,
     * recurring formula length and blob count that decide which batch managers exist and that a
     * loaded archive must match.
     */
    private final FieldRecordCollection recordStore;
    
    /**
     * Passed unchanged to every batch manager created here.
     */
    private final StreamSource streamSource;

    /**
     * How the saved records are sorted. */
    private SortSpecification sortInfo = new SortSpecification();

    /**
     * When false, appendRecord sorts each new record into place within the last batch. Managers
     * get this value through setOrdered when they are created, and loadBatches forces it to true
     * when exactly one database batch header is loaded.
     */
    private boolean ordered = true;

    /**
     * These flags travel through the main section in the order ordered, grouping, summary, closed,
     * spill; writeRecords and readRecords must keep that order.
     */
    private boolean groupingEnabled;

    private boolean summaryEnabled;

    private boolean closed;

    /**
     * Passed with the batch size to each manager's configure call; in this class it changes only
     * when the main section is read.
     */
    private boolean spillEnabled;
    
    /**
     * Stored as a boolean right after the four stream slot/version pairs.
     */
    private boolean indexRequired;

    /**
     * Per-batch record headers saved with the stream info. After a load, the database list holds
     * the database headers followed by the recurring ones, which loadBatches splits using the size
     * of recurringRecordInfos.
     */
    private List databaseRecordInfos = new ArrayList(0);
    /**
     * Headers for the formula stream: writeStreams passes this list when saving formula batches,
     * and loadBatches loads the formula manager from it.
     */
    private List memoRecordInfos = new ArrayList(0);
    private List formulaRecordInfos = new ArrayList(0);
    /**
     * Headers for the memo stream; saveMemoStream writes or shifts them, and loadBatches hands
     * them to the recurring manager.
     */
    private List recurringRecordInfos = new ArrayList(0);

    /**
     * Descriptors for the six streams: name and version come from initStreams, while the document
     * slot, offset and length are set by saving and loading. A slot of 0 marks a stream with no
     * stored copy.
     */
    private StreamInfo recordsStreamInfo = new StreamInfo();
    private StreamInfo memoStreamInfo = new StreamInfo();
    private StreamInfo formulaStreamInfo = new StreamInfo();
    private StreamInfo indexStreamInfo = new StreamInfo();
    private StreamInfo databaseSpilledStreamInfo = new StreamInfo();
    private StreamInfo formulaSpilledStreamInfo = new StreamInfo();
    /**
     * Directory where the stored streams currently live; writeStreams copies from it, and
     * commitStream and stream registration use it. readRecords sets it to the document's
     * directory, and writeRecords moves it to a non-main document's directory.
     */
    private DirectoryEntry storageDirectory = null;
    
    /**
     * Spill counts stored with the stream info; apart from reading the archive, nothing here
     * changes them.
     */
    private int spilledDatabaseCount;
    private int spilledFormulaCount;
    
    /**
     * Handed to each batch manager; getEncryptionKey and getSalt read its key and salt fields.
     */
    private EncryptionInfo encryption;

    /**
     * Passed to each new SavedRecordCursor; setFlags changes them only for cursors created
     * afterward.
     */
    private boolean readOnly = false;
    private boolean compressed = false;

    /**
     * The first of the two cursors kept for comparing records. */
    private ChangeContext firstRecordCursor = null;

    /**
     * The second of the two cursors kept for comparing records. */
    private ChangeContext secondRecordCursor = null;

    /**
     * A cursor for obtaining individual values of records. */
    private ChangeContext valueCursor = null;


/*- public methods --------------------------------------------------------------------------------*/



    /**
     * Construct a new, initially empty set of records.
     */

    public SavedDataManager( EncryptionInfo encryption, FieldRecordCollection recordStore,
      StreamSource streamSource
    , boolean readOnly, boolean compressed, DirectoryEntry storageDirectory )
    {
      this.encryption = encryption;
      this.recordStore = recordStore;
      this.streamSource = streamSource;
      this.readOnly = readOnly;
      this.compressed = compressed;
      this.storageDirectory = storageDirectory;

      // Stream names and versions are set here, before any batch manager exists, because
      // createBatchManagers and writeStreams read the names from these descriptors.
      initStreams();
    }

    /**
     * Names each descriptor and stamps it with the highest version of its kind; the records
     * version set here is the only one writeStreamInfo accepts and the only one readStreamInfo
     * allows.
     */
    private void initStreams()
    {
      recordsStreamInfo.setVersion( STREAM_VERSION_MAX_RECORDS );
      recordsStreamInfo.setStreamName( SAVED_RECORDS_STREAM_NAME );

      memoStreamInfo.setVersion( STREAM_VERSION_MAX_MEMO );
      memoStreamInfo.setStreamName( MEMO_VALUES_STREAM_NAME );

      formulaStreamInfo.setVersion( STREAM_VERSION_MAX_FORMULA );
      formulaStreamInfo.setStreamName( FORMULA_RECORDS_STREAM_NAME  );

      indexStreamInfo.setVersion( STREAM_VERSION_MAX_INDEX );
      indexStreamInfo.setStreamName( INDEX_STREAM_NAME );
      
      databaseSpilledStreamInfo.setVersion( STREAM_VERSION_SPILLED_DATABASE );
      databaseSpilledStreamInfo.setStreamName( DATABASE_SPILLED_FIELDS_NAME );
      
      formulaSpilledStreamInfo.setVersion( STREAM_VERSION_SPILLED_FORMULA );
      formulaSpilledStreamInfo.setStreamName( FORMULA_SPILLED_FIELDS_NAME );
    }

    /**
     * Return the number of saved records. */
    public int getRecordCount()
    {
      return recordCount;
    }


    /**
     * The batch layout comes from the database manager when it exists, otherwise from the formula
     * manager; with neither there are no batches and the result is 0.
     */
    protected int getBatchCount()
    {
      if( databaseBatchManager != null )
        return databaseBatchManager.getBatchCount();
      if( formulaBatchManager != null )
        return formulaBatchManager.getBatchCount();
      return 0;
    }

    /**
     * Uses the same precedence as getBatchCount; id is a batch number, and with no managers the
     * result is 0.
     */
    protected int getRecordCountInBatch( int id )
    {
      if( databaseBatchManager != null )
        return databaseBatchManager.getRecordCountInBatch( id );
      if( formulaBatchManager != null )
        return formulaBatchManager.getRecordCountInBatch( id );
      return 0;
    }
    
    /**
     * Database table and SQL expression fields share the database manager unless they are memo or
     * blob fields, which go to the recurring set; formula fields go to the formula manager. The
     * manager is returned as it currently stands and is null if it was never created.
     */
    private BatchLayout selectBatchManager( FieldDefinition2 field )
      throws SavedDataException
    {
      if( field instanceof DataTable || field instanceof SQLExpressionFieldDefinition )
      {
        if( field.isMemo() || field.isBlob() )
          return recurringBatchManager;

        return databaseBatchManager;
      }
      else if( field instanceof FormulaFieldDefinition )
        return formulaBatchManager;
      else
        throw new SavedDataException( SavedDataResources.getFactory(),
          "InvalidFieldDefinitionType" );
    }

    /**
     * Picks the handle lookup by field kind; SQL expressions use the object handle even though
     * selectBatchManager groups them with database fields. Any other kind throws, and a null
     * handle fails the assertion.
     */
    private FieldOffsetItem getFieldHandle( FieldDefinition2 field )
      throws SavedDataException
    {
      FieldOffsetItem handle;
      if( field instanceof DataTable )
        handle = recordStore.getDatabaseFieldHandle( field );
      else if( field instanceof FormulaFieldDefinition )
        handle = recordStore.getFormulaFieldHandle( field );
      else if( field instanceof SQLExpressionFieldDefinition )
        handle = recordStore.getObjectFieldHandle( field );
      else
        throw new SavedDataException( SavedDataResources.getFactory()
          , "InvalidFieldDefinitionType" );

      CrystalAssert.check( handle != null,
        "The offset item is null." );

      return handle;
    }

    /**
     * Positions a cursor on the given record, reusing the hint if it is already a
     * saved record cursor. */
    public ChangeContext positionCursor( ChangeContext hint, int record )
      throws SavedDataException
    {
      // A SavedRecordCursor hint is repositioned and returned as it is, keeping the readOnly and
      // compressed flags it was built with. Any other hint, including null, yields a new cursor
      // bound to the current managers.
      if( hint instanceof SavedRecordCursor )
      {
        ((SavedRecordCursor) hint).setRecord( record );
        return hint;
      }
      else
      {
        return new SavedRecordCursor( record
        , recordStore, readOnly, compressed
        , databaseBatchManager, formulaBatchManager
        , recurringBatchManager );
      }
    }
    
    /**
     * Turns a batch number and an index within that batch into a record index, using the database
     * manager first and the formula manager otherwise, then positions the cursor. It throws when
     * neither manager exists, for example before any record was appended.
     */
    private ChangeContext positionCursorByBatch( ChangeContext hint, int batchNumber, int indexInBatch )
      throws SavedDataException
    {
        int record;
        if( databaseBatchManager != null )
            record = databaseBatchManager.getRecordIndex( batchNumber, indexInBatch );
        else if ( formulaBatchManager != null )
            record = formulaBatchManager.getRecordIndex( batchNumber, indexInBatch );
        else
            throw new SavedDataException( SavedDataResources.getFactory(), 
                "No database or formula batch managers" );
        return positionCursor( hint, record );
    }
    
    
    /**
     * Finds the position of a record within the batches.
     *
     * @param recordIndex the record index
     */
    public IntSpan getRecordPosition( int recordIndex )
    {
      // Tries the database, formula and recurring managers in that order; the first one that
      // exists maps the record index to its batch position.
      if( databaseBatchManager != null )
        return databaseBatchManager.locate( recordIndex );

      if ( formulaBatchManager != null )
        return formulaBatchManager.locate( recordIndex );

      if ( recurringBatchManager != null )
        return recurringBatchManager.locate( recordIndex );

        throw new IllegalStateException("Can not get the record position when there are no recurring batches");
    }

    /**
     * Retrieves the values of the given fields for a record.
     */
    public void fetchFieldValues(int record, List fields, List values)
      throws SavedDataException
    {
      // values is emptied first, so the result matches fields one to one: for fields [a, b] it
      // ends as [value of a, value of b]. An empty field list leaves values empty but still
      // positions a cursor.
      int count = fields.size();
      values.clear();
      if( values instanceof ArrayList )
        ((ArrayList) values).ensureCapacity( count );

      try
      {
        // valueCursor serves as the hint; the positioned cursor is used only within this call.
        ChangeContext cursor = positionCursor( valueCursor, record );
        for( int i = 0; i < count; ++i )
          values.add( cursor.getFieldValue( ((FieldDefinition2) fields.get( i ))) );
      }
      catch( ChangeException e )
      {
        // A failed value read is logged and rethrown wrapped in a SavedDataException.
        LOG.error( "Failed to fetch field values." );
        throw new SavedDataException( e );
      }
    }

    /**
     * Set information about how the records are to be sorted after they're saved. */
    public void setSortInfo( List order, boolean ordered, SortSpecification sortInfo )
      throws SavedDataException
    {
      // Reopens the set, so isClosed reports false until close runs again. The new specification
      // replaces the previous one outright and drives every later comparison.
      this.closed = false;
      this.ordered = ordered;
      this.sortInfo = sortInfo;
    }

    /**
     * Append a record to the set of saved records. When the records are not ordered,
     * the new record is moved to its sorted place within its batch.
     *
     * @param recordList the fields of the record
     * @param values the values of those fields
     */
    public void appendRecord( List recordList, List values )
      throws SavedDataException
    {
        
      // Managers are created on the first append without stored streams; later appends reuse them.
      if ( databaseBatchManager == null )
      {
        createDetachedBatchManagers();
      }

      // Each present manager opens a write for this record, but only the database manager's
      // endWrite below completes it, passing the new record's zero-based index.
      databaseBatchManager.beginWrite();
      if( formulaBatchManager != null )
          formulaBatchManager.beginWrite();
      if( recurringBatchManager != null )
          recurringBatchManager.beginWrite();

      // Fields and values are paired by position; a null field entry skips its value.
      CrystalAssert.check( recordList.size() == values.size(),
        "The number of fields != the number of values." );

      int fieldCount = recordList.size();
      for( int i = 0; i < fieldCount; ++i )
      {  
        FieldDefinition2 field =  (FieldDefinition2)recordList.get( i );
        if ( field != null )
        {
            BatchLayout batchManager = selectBatchManager( field );
            Value value = (Value)values.get( i );
            // Each value goes to the manager chosen by field kind, at the offset given by the
            // field's handle.
            batchManager.setValue( getFieldHandle( field ), value );
        }
      }

      // getRecordCount() still returns the old count here, which is the new record's index: the
      // first append passes 0, and recordCount then becomes 1.
      databaseBatchManager.endWrite( getRecordCount() );
      recordCount++;

      // Unordered sets keep each batch sorted. The code takes the new record to be the last one in
      // the last batch and compares it only with earlier records of that batch.
      if( !ordered )
      {
        int batch = databaseBatchManager.getBatchCount() - 1;
        int count = databaseBatchManager.getRecordCountInBatch( batch );
        int index = count - 1;

        // This is the new record.
        if( count == 1 )
          return;

        // Already in place after the old tail record.
        if( compareRecordsAt( batch, index, batch, index - 1, 0 ) >= 0 )
          return;

        // Binary search for the place of the new record within its batch.
        int lower = 0;
        // The tail check showed that the record at index - 1 sorts after the new one, so index - 1
        // is a valid highest answer, and the search narrows [lower, upper] until the two meet.
        int upper = index - 1;
        int test = (lower + upper) / 2;

        // limit and start hold the sort position that last decided a comparison against the upper
        // and the lower bound. start0, the smaller of the two, is where the next comparison
        // begins, because keys before it compared equal against both bounds. All three start at 0.
        int limit = 0;
        int start = 0;
        int start0 = 0;
        while( true )
        {
          if( lower >= upper )
            break;

          // Worked case with six records (index 5): the search covers 0..4 and starts at test 2.
          // If cmp is -1 there, upper becomes 2, test 1 and limit 0. If cmp at 1 is then +2, lower
          // becomes 2, start 1 and test stays 2, so the loop ends and the record goes to position
          // 2.
          int cmp = compareRecordsAt( batch, index, batch, test, start0 );
          // A tie moves the lower bound past the tested record.
          if( cmp == 0 )
          {
            lower = test + 1;
            test = (lower + upper) / 2;
          }
          else if( cmp < 0 )
          {
            upper = test;
            test = (lower + upper) / 2;
            // A result of -(p+1) means the new record sorts first, decided at sort position p; for
            // example, -3 gives limit 2.
            limit = -cmp - 1;
          }
          else // cmp > 0
          {
            lower = test + 1;
            test = (lower + upper) / 2;
            // A result of p+1 records the deciding position for the lower bound; for example, +1
            // gives start 0.
            start = cmp - 1;
          }

          start0 = Math.min( limit, start );
        }
        // test equals lower and upper here, and each manager moves the new record to that index
        // within the batch. Only the database and formula managers are repositioned.
        databaseBatchManager.seekBatch( batch, test );
        if( formulaBatchManager != null )
          formulaBatchManager.seekBatch( batch, test );
      }
    }

    /**
     * Return whether the {@link #close} method has been called. */
    public boolean isClosed()
    {
      return closed;
    }

    /**
     * Marks the records as complete and flushes the batch managers.
     */
    public void close()
    {
      // Flushes each manager that exists and skips absent ones, so closing before any append only
      // sets the flag.
      closed = true;
      if ( databaseBatchManager != null )
        databaseBatchManager.flush();
      if ( formulaBatchManager != null )
        formulaBatchManager.flush();
      if ( recurringBatchManager != null )
        recurringBatchManager.flush();
    }


    /**
     * Package-level read of the ordering flag that new managers receive through setOrdered.
     */
    boolean isOrdered()
    {
      return ordered;
    }


    /**
     * Writes the three sections and the stored streams; along the way writeRecords rewrites the
     * stream descriptors and, for a non-main document, the storage directory.
     */
    public void writeData( ITslvOutputRecordArchive strWriter, ReportDocument document )
      throws ReportException
    {
      writeRecords( strWriter, document );
    }

    /**
     * Reads back what writeData produced, then rebuilds and loads the batch managers; the current
     * record layout must already match the saved sizes.
     */
    public void readData( ITslvInputRecordArchive strReader, FormContext formCtx
                        , ReportDocument document )
      throws ReportException
    {
      readRecords( strReader, formCtx, document );
    }




/*- private methods -------------------------------------------------------------------------------*/


    private void writeRecords( ITslvOutputRecordArchive strWriter, ReportDocument document )
      throws ReportException
    {
      document.getCacheFlags();

      // The definition supplies the field manager used to write each sort field after the main
      // section.
      IReportDefinition definition = document.getReportDefinition();

      // Header
      strWriter.startRecord( 44, (7 << 8) + 1, 1 );

      // Section 44 holds only the number of sort fields, as a 16-bit value; readRecords reads the
      // same count to learn how many sort fields follow the main section.
      int count = sortInfo.size();
      strWriter.storeInt16s( count );
      strWriter.endRecord();

      // Main Saved Data
      int dataLength = recordStore.getDataOffset();
      // These three sizes come from the current record layout; readRecords compares them with the
      // layout present at load time.
      int recurLength = recordStore.getRecurringFormulaLength();
      int memoCount = recordStore.getBlobFieldCount();
      
      // Short fields are used while dataLength and recurLength ≤ 0xFFFF (65535). For example, 70000
      // switches the section to version (7 << 8) + 2 with int fields. memoCount is always a short.
      boolean useShort = true;
      if( (dataLength > 0x0000FFFF) || (recurLength > 0x0000FFFF) )
      {
        useShort = false;
      }
      
      // The section version tells readRecords which widths follow: (7 << 8) + 1, which is 1793,
      // means 16-bit lengths, and (7 << 8) + 2, which is 1794, means 32-bit lengths.
      if( useShort )
      {
        strWriter.startRecord( 45, (7 << 8) + 1, 2 );
      }
      else
      {
        strWriter.startRecord( 45, (7 << 8) + 2, 2 );
      }


      if( useShort )
      {
        strWriter.storeInt16s( dataLength );
      }
      else
      {
        strWriter.storeInt32( dataLength );
      }

      // The memo count sits between the two lengths in both layouts.
      strWriter.storeInt16s( memoCount );
      
      if( useShort )
      {
        strWriter.storeInt16s( recurLength );
      }
      else
      {
        strWriter.storeInt32( recurLength );
      }

      // The order from here to the revision must match readRecords exactly: record count, five
      // flags, then revision.
      strWriter.storeInt32( recordCount );
      
      strWriter.storeBoolean( ordered );
      strWriter.storeBoolean( groupingEnabled );
      strWriter.storeBoolean( summaryEnabled );
      strWriter.storeBoolean( closed );
      strWriter.storeBoolean( spillEnabled );
      
      strWriter.storeInt16s( reportRevision );

      // Saving the streams also writes the stream descriptors into this same section, so it must
      // finish before the section ends; IO and saved-data failures surface as ReportException.
      try
      {
        writeStreams( strWriter, document );
      }
      catch( IOException e )
      {
        throw new ReportException( e );
      }
      catch( SavedDataException e )
      {
        throw new ReportException( e );
      }
      strWriter.endRecord();

      // Sort fields follow the main section as their own records, written through the definition's
      // field manager.
      for( int i = 0; i < count; ++i )
        sortInfo.get( i ).writeTo( strWriter, definition.getFieldManager() );

      // Empty closing section, which readRecords reads and skips.
      strWriter.startRecord( 46, (7 << 8) + 1, 0 );
      strWriter.endRecord();
      
      // For a non-main document, the storage directory becomes the document's directory, which
      // writeStreams has already asserted differs from the old one.
      if( !document.isMainDocumentFlag() )
      {
        CrystalAssert.check( storageDirectory != document.getDirectory() );
        storageDirectory = document.getDirectory();
      }
    }

/*- non-public method ----------------------------------------------------------------------------*/

    private void readRecords( ITslvInputRecordArchive strReader, FormContext formCtx
                            , ReportDocument document )
      throws ReportException
    {
      if( LOG.isInfoEnabled() )
        LOG.info( "Loading saved records." );

      // Header
      SectionHeader section = strReader.readSection( 44
                                                             , (7 << 8) + 1
                                                             , 2
                                                             );
      if( LOG.isInfoEnabled() )
        LOG.info( new StringBuffer().append( "Saved data schema: "
                                           ).append( section.version ).toString() );

      // Only header version (7 << 8) + 1 is accepted; any other version rejects the saved data
      // before any field of this object is changed.
      if( section.version != (7 << 8) + 1 )
        throw new ReportException( SavedDataResources.getFactory()
                                 , "InvalidSavedDataVersion" );

      // The sort-field count is held until the main section and stream info have been read,
      // because the sort fields follow them.
      int count = strReader.loadInt16s();
      strReader.skipRestOfRecord();


      // Main Saved Data

        boolean useShort = false;
      int recurLength;
      int memoCount;
      int dataLength;

      // Section version (7 << 8) + 1 selects the 16-bit layout that writeRecords uses for small
      // sizes, and any other version reads 32-bit lengths; memoCount is 16-bit either way.
      section = strReader.readSection( 45
                                                           , (7 << 8) + 2
                                                           , 2
                                                           );
      if( section.version == (7 << 8) + 1 )
        useShort = true;

      if( !useShort )
      {
        dataLength = strReader.loadInt32();
        memoCount = strReader.loadInt16s();
        recurLength = strReader.loadInt32();
      }
      else
      {
        dataLength = strReader.loadInt16s();
        memoCount = strReader.loadInt16s();
        recurLength = strReader.loadInt16s();
      }

      // A mismatch with the current record layout throws before recordCount, the flags or the
      // descriptors are overwritten.
      checkStateConsistency( dataLength, recurLength, memoCount );

      recordCount = strReader.loadInt32();
      
      ordered = strReader.loadBoolean();
      groupingEnabled = strReader.loadBoolean();
      summaryEnabled = strReader.loadBoolean();
      closed = strReader.loadBoolean();
      spillEnabled = strReader.loadBoolean();
      reportRevision = strReader.loadInt16s();
      
      // Fills the stream descriptors and header lists from inside the main section; any bytes left
      // after them in the record are skipped.
      readStreamInfo( strReader, document );
      strReader.skipRestOfRecord();

      // Create batch managers
      createBatchManagers();

      // Sort fields are appended to the existing specification, so any entries it already held
      // remain in front of them.
      for( int i = 0; i < count; ++i )
      {
        SortFieldInfo record = new SortFieldInfo();
        record.readHeader( strReader, formCtx );
        sortInfo.add( record );
      }

      // Closing section; its content is skipped.
      strReader.readSection( 46, (7 << 8) + 2, 2 );
      strReader.skipRestOfRecord();

      // The document's directory becomes the storage directory before loadBatches reads the
      // streams from it; readStreamInfo has already registered the streams against the previous
      // directory.
      storageDirectory = document.getDirectory();
      loadBatches( storageDirectory );
    }


    /**
     * Compares the saved sizes with the current record layout, and any difference throws, so saved
     * data with a different layout is rejected rather than loaded.
     */
    private void checkStateConsistency( int dataLength, int recurLength, int memoCount )
      throws ReportException
    {
      int reportStateDataLength = recordStore.getDataOffset();
      int reportStateRecurLength = recordStore.getRecurringFormulaLength();
      int reportStateMemoCount = recordStore.getBlobFieldCount();
      
      if(    reportStateDataLength != dataLength 
          || reportStateRecurLength != recurLength
          || reportStateMemoCount != memoCount )
      {
        // The message names each size that differs. For example, a layout length of 120 against a
        // saved 96 adds: The report state's database record length (120) != the saved data's
        // database record length (96).
        StringBuffer msg = new StringBuffer();
        msg.append( "The report state has values that are out of sync with equivalent values in" );
        msg.append( " the saved data." );

        if( reportStateDataLength != dataLength )
        {
          msg.append( " The report state's database record length (" );
          msg.append( Integer.toString( reportStateDataLength ) );
          msg.append( ") != the saved data's database record length (" );
          msg.append( Integer.toString( dataLength ) );
          msg.append( ")." );
        }

        if( reportStateRecurLength != recurLength )
        {
          msg.append( " The report state's recurring formula record length (" );
          msg.append( Integer.toString( reportStateRecurLength ) );
          msg.append( ") != the saved data's recurring formula record length (" );
          msg.append( Integer.toString( recurLength ) );
          msg.append( ")." );
        }

        if( reportStateMemoCount != memoCount )
        {
          msg.append( " The report state's number of database memos (" );
          msg.append( Integer.toString( reportStateMemoCount ) );
          msg.append( ") != the saved data's number of database memos (" );
          msg.append( Integer.toString( memoCount ) );
          msg.append( ")." );
        }

        msg.append( " Throwing the saved data out." );
        
        // The detailed message goes only to the log; the thrown exception carries just the
        // resource key.
        LOG.error( msg );
        throw new ReportException( SavedDataResources.getFactory(),
            "ReportStateInconsistentWithSavedData" );
      }
    }
    
    // Write current stream info to file
    private void writeStreamInfo( ITslvOutputRecordArchive strWriter )
      throws ReportException
    {
      // Writes the layout that readStreamInfo expects: four slot/version pairs, the index flag,
      // four offset/length pairs, the spill counts, four header counts followed by their headers,
      // then the two spilled-stream descriptors.
      if( LOG.isInfoEnabled() )
        LOG.info( "Storing saved records stream info." );
      
      int value;

      value = recordsStreamInfo.getDocumentSlot();
      int engineVersion = recordsStreamInfo.getVersion();

      // The records stream must be at exactly the highest records version, while the memo, formula
      // and index versions are each asserted against the memo maximum.
      CrystalAssert.check( engineVersion == STREAM_VERSION_MAX_RECORDS );

      strWriter.storeInt32( value );
      strWriter.storeInt16s( engineVersion );

      value = memoStreamInfo.getDocumentSlot();
      engineVersion = memoStreamInfo.getVersion();

      CrystalAssert.check( engineVersion <= STREAM_VERSION_MAX_MEMO );

      strWriter.storeInt32( value );
      strWriter.storeInt16s( engineVersion );

      value = formulaStreamInfo.getDocumentSlot();
      engineVersion = formulaStreamInfo.getVersion();

      CrystalAssert.check( engineVersion <= STREAM_VERSION_MAX_MEMO );

      strWriter.storeInt32( value );
      strWriter.storeInt16s( engineVersion );

      value = indexStreamInfo.getDocumentSlot();
      engineVersion = indexStreamInfo.getVersion();

      CrystalAssert.check( engineVersion <= STREAM_VERSION_MAX_MEMO );

      strWriter.storeInt32( value );
      strWriter.storeInt16s( engineVersion );

      strWriter.storeBoolean( this.indexRequired );

      // The offset/length pairs run records, formula, index, memo, an order different from the
      // slot pairs above; readStreamInfo reads them in this same order.
      value = recordsStreamInfo.getOffset();
      int value2 = recordsStreamInfo.getLength();
      strWriter.storeInt32( value );      
      strWriter.storeInt32( value2 );
      
      value = formulaStreamInfo.getOffset();
      value2 = formulaStreamInfo.getLength();
      strWriter.storeInt32( value );      
      strWriter.storeInt32( value2 );
      
      value = indexStreamInfo.getOffset();
      value2 = indexStreamInfo.getLength();
      strWriter.storeInt32( value );      
      strWriter.storeInt32( value2 );
      
      value = memoStreamInfo.getOffset();
      value2 = memoStreamInfo.getLength();
      strWriter.storeInt32( value );      
      strWriter.storeInt32( value2 );
      
      strWriter.storeInt32( this.spilledDatabaseCount );      
      strWriter.storeInt32( this.spilledFormulaCount );      
      
      // All four header counts are written as 16-bit values before any header, and the headers
      // then follow, grouped by list.
      int databaseRecordCount = databaseRecordInfos.size();
      int memoRecordCount     = memoRecordInfos.size();
      int formulaRecordCount  = formulaRecordInfos.size();
      int recurRecordCount    = recurringRecordInfos.size();
      strWriter.storeInt16s( databaseRecordCount );      
      strWriter.storeInt16s( memoRecordCount );      
      strWriter.storeInt16s( formulaRecordCount );      
      strWriter.storeInt16s( recurRecordCount );   

      for( int dataInfoIterator = 0; dataInfoIterator < databaseRecordCount; ++dataInfoIterator )
      {
        ((RecordHeader) databaseRecordInfos.get( dataInfoIterator )).writeHeader( strWriter );        
      }
      for( int memoInfoIterator = 0; memoInfoIterator < memoRecordCount; ++memoInfoIterator )
      {
        ((RecordHeader) memoRecordInfos.get( memoInfoIterator )).writeHeader( strWriter );        
      }
      for( int formulaInfoIterator = 0; formulaInfoIterator < formulaRecordCount; ++formulaInfoIterator )
      {
        ((RecordHeader) formulaRecordInfos.get( formulaInfoIterator )).writeHeader( strWriter );        
      }
      for( int recurInfoIterator = 0; recurInfoIterator < recurRecordCount; ++recurInfoIterator )
      {
        ((RecordHeader) recurringRecordInfos.get( recurInfoIterator )).writeHeader( strWriter );        
      }

      // Each spilled descriptor stores slot, version, offset and length, with offset and length
      // held here in spilledStreamFlags and spilledStreamVersion.
      value = databaseSpilledStreamInfo.getDocumentSlot();
      value2 = databaseSpilledStreamInfo.getVersion();
      int spilledStreamFlags = databaseSpilledStreamInfo.getOffset();
      int spilledStreamVersion = databaseSpilledStreamInfo.getLength();

      strWriter.storeInt32( value );
      strWriter.storeInt16s( value2 );
      strWriter.storeInt32( spilledStreamFlags );
      strWriter.storeInt32( spilledStreamVersion );

      value = formulaSpilledStreamInfo.getDocumentSlot();
      value2 = formulaSpilledStreamInfo.getVersion();
      spilledStreamFlags = formulaSpilledStreamInfo.getOffset();
      spilledStreamVersion = formulaSpilledStreamInfo.getLength();

      strWriter.storeInt32( value );
      strWriter.storeInt16s( value2 );
      strWriter.storeInt32( spilledStreamFlags );
      strWriter.storeInt32( spilledStreamVersion );
      
    }

    /**
     * Reads the descriptors in the order writeStreamInfo writes them. Every part after the index
     * flag is optional and is read only while the record has bytes left, so a shorter record
     * leaves the remaining descriptors, counts and lists as they were.
     */
    private void readStreamInfo( ITslvInputRecordArchive strReader, ReportDocument document )
      throws ReportException
    {
      if( LOG.isInfoEnabled() )
        LOG.info( "Loading saved records stream info." );

      int value = strReader.loadInt32();
      int engineVersion = strReader.loadInt16s();
      recordsStreamInfo.setDocumentSlot( value );
      recordsStreamInfo.setVersion( engineVersion );
      
      // Each loaded slot is also reported to the document through setStreamVersion.
      document.setStreamVersion( value );

      // The records stream version must match exactly, while the other streams only need to be at
      // or below their maximum. Descriptors are updated before the check, so a rejected version
      // stays in them.
      if( engineVersion != STREAM_VERSION_MAX_RECORDS )
      {
        throw new ReportException( SavedDataResources.getFactory()
                                 , "InvalidSavedDataStreamVersion" );
      }

      value = strReader.loadInt32();
      engineVersion = strReader.loadInt16s();
      memoStreamInfo.setDocumentSlot( value );
      memoStreamInfo.setVersion( engineVersion );
      
      document.setStreamVersion( value );

      if( engineVersion > STREAM_VERSION_MAX_MEMO )
      {
        throw new ReportException( SavedDataResources.getFactory()
                                 , "InvalidMemoStreamVersion" );
      }

      value = strReader.loadInt32();
      engineVersion = strReader.loadInt16s();
      formulaStreamInfo.setDocumentSlot( value );
      formulaStreamInfo.setVersion( engineVersion );
      
      document.setStreamVersion( value );

      if( engineVersion > STREAM_VERSION_MAX_FORMULA )
      {
        throw new ReportException( SavedDataResources.getFactory()
                                 , "InvalidFormulaStreamVersion" );
      }

      value = strReader.loadInt32();
      engineVersion = strReader.loadInt16s();
      indexStreamInfo.setDocumentSlot( value );
      indexStreamInfo.setVersion( engineVersion );
      
      document.setStreamVersion( value );

      if( engineVersion > STREAM_VERSION_MAX_INDEX )
      {
        throw new ReportException( SavedDataResources.getFactory()
                                 , "InvalidIndexStreamVersion" );
      }
      
      this.indexRequired = strReader.loadBoolean();

      // Offsets and lengths are present only if bytes remain in the record.
      if( strReader.getNBytesLeftInRecord() > 0 )
      {
        value = strReader.loadInt32();
        int value2 = strReader.loadInt32();
        recordsStreamInfo.setOffset( value );
        recordsStreamInfo.setLength( value2 );
        
        value = strReader.loadInt32();
        value2 = strReader.loadInt32();
        formulaStreamInfo.setOffset( value );
        formulaStreamInfo.setLength( value2 );

        value = strReader.loadInt32();
        value2 = strReader.loadInt32();
        indexStreamInfo.setOffset( value );
        indexStreamInfo.setLength( value2 );

        value = strReader.loadInt32();
        value2 = strReader.loadInt32();
        memoStreamInfo.setOffset( value );
        memoStreamInfo.setLength( value2 );
      }
      
      if( strReader.getNBytesLeftInRecord() > 0 )
          spilledDatabaseCount = strReader.loadInt32();
      if( strReader.getNBytesLeftInRecord() > 0 )
          spilledFormulaCount = strReader.loadInt32();
      
      // The header lists are cleared only when this block is present; otherwise they keep their
      // previous contents.
      if( strReader.getNBytesLeftInRecord() > 0)
      {
          databaseRecordInfos.clear();
          memoRecordInfos.clear();
          formulaRecordInfos.clear();
          recurringRecordInfos.clear();
          int databaseRecordCount = strReader.loadInt16s();
          int memoRecordCount     = strReader.loadInt16s();
          int formulaRecordCount  = strReader.loadInt16s();
          int recurRecordCount    = strReader.loadInt16s();

          for( int dataInfoIterator = 0; dataInfoIterator < databaseRecordCount; ++dataInfoIterator )
          {
            RecordHeader databaseRecord = new RecordHeader();
            databaseRecord.readHeader( strReader );
            databaseRecordInfos.add( databaseRecord );
          }          
          for( int memoInfoIterator = 0; memoInfoIterator < memoRecordCount; ++memoInfoIterator )
          {
            RecordHeader memoRecord = new RecordHeader();
            memoRecord.readHeader( strReader );
            memoRecordInfos.add( memoRecord );
          }          
          for( int formulaInfoIterator = 0; formulaInfoIterator < formulaRecordCount; ++formulaInfoIterator )
          {
            RecordHeader formulaRecord = new RecordHeader();
            formulaRecord.readHeader( strReader );
            formulaRecordInfos.add( formulaRecord );
          }          
          for( int recurInfoIterator = 0; recurInfoIterator < recurRecordCount; ++recurInfoIterator )
          {
            RecordHeader recurRecord = new RecordHeader();
            recurRecord.readHeader( strReader );
            recurringRecordInfos.add( recurRecord );
          }   
          
          if( strReader.getNBytesLeftInRecord() > 0 )
          {
            int databaseSpilledNameSlot = strReader.loadInt32();
            int databaseSpilledNameFlags = strReader.loadInt16s();
            int spilledStreamFlags = strReader.loadInt32();
            int spilledStreamVersion = strReader.loadInt32();

            document.setStreamVersion( databaseSpilledNameSlot );
            databaseSpilledStreamInfo.setDocumentSlot( databaseSpilledNameSlot );
            databaseSpilledStreamInfo.setVersion( databaseSpilledNameFlags );
            databaseSpilledStreamInfo.setOffset( spilledStreamFlags );
            databaseSpilledStreamInfo.setLength( spilledStreamVersion );

            int formulaSpilledNameSlot = strReader.loadInt32();
            int formulaSpilledNameFlags = strReader.loadInt16s();
            spilledStreamFlags = strReader.loadInt32();
            spilledStreamVersion = strReader.loadInt32();

            document.setStreamVersion( formulaSpilledNameSlot );
            formulaSpilledStreamInfo.setDocumentSlot( formulaSpilledNameSlot );
            formulaSpilledStreamInfo.setVersion( formulaSpilledNameFlags );
            formulaSpilledStreamInfo.setOffset( spilledStreamFlags );
            formulaSpilledStreamInfo.setLength( spilledStreamVersion );
          }

      }

      // Each stream with a nonzero slot is registered with the document's stream cache against the
      // current storage directory.
      StreamCache cacheFlags
        = document.getCacheFlags();
      if( recordsStreamInfo.getDocumentSlot() != 0 )
      {
        cacheFlags.register( recordsStreamInfo
                                         , getDirectoryEntry() );
      }
      if( formulaStreamInfo.getDocumentSlot() != 0 )
      {
        cacheFlags.register( formulaStreamInfo
                                           , getDirectoryEntry() );
      }
      if( memoStreamInfo.getDocumentSlot() != 0 )
      {
        cacheFlags.register( memoStreamInfo
                                        , getDirectoryEntry() );
      }
      if( indexStreamInfo.getDocumentSlot() != 0 )
      {
        cacheFlags.register( indexStreamInfo
                                           , getDirectoryEntry() );
      }
      if( databaseSpilledStreamInfo.getDocumentSlot() != 0 )
      {
        cacheFlags.register( databaseSpilledStreamInfo, getDirectoryEntry() );
      }      
      if( formulaSpilledStreamInfo.getDocumentSlot() != 0 )
      {
        cacheFlags.register( formulaSpilledStreamInfo, getDirectoryEntry() );
      }     
    }

    // Creates the batch managers that the record layout needs, bound to the stored streams.

    private void createBatchManagers()
    {
        // Builds a manager for each kind the record layout has room for: database when the data
        // offset is nonzero, formula when the recurring formula length is nonzero, and the
        // recurring set, sized by the blob count, when there are blob fields.
        CrystalAssert.check( recordStore.getDataOffset() >= 4,
            "The database record length < 4." );
        if( recordStore.getDataOffset() != 0 )
        {
            // Loaded managers are named after the spilled streams, and the recurring set after the
            // memo stream.
            databaseBatchManager = new SRBatch(databaseSpilledStreamInfo.getStreamName(), 
                this.encryption, this.streamSource );
            databaseBatchManager.setOrdered( isOrdered() );
        }
        if( recordStore.getRecurringFormulaLength() != 0 )
        {
            formulaBatchManager = new FormBatch(formulaSpilledStreamInfo.getStreamName(),
                this.encryption, this.streamSource );
            formulaBatchManager.setOrdered( isOrdered() );
        }
        if( recordStore.getBlobFieldCount() > 0 )
        {
            recurringBatchManager = new BatchIndexSet(
                this.recordStore.getBlobFieldCount(), 
                this.memoStreamInfo.getStreamName(),
                this.encryption,
                this.streamSource);
            recurringBatchManager.setOrdered( isOrdered() );
        }
        
        // Each manager is configured with the default batch size and the current spill flag and is
        // given the record length from the layout; the database manager is configured
        // unconditionally.
        if( formulaBatchManager != null )
        {
            formulaBatchManager.configure(DEFAULT_BATCH_SIZE,
                spillEnabled);
            formulaBatchManager.setRecordLength(
                recordStore.getRecurringFormulaLength());
        }
        
        databaseBatchManager.configure(DEFAULT_BATCH_SIZE, spillEnabled);
        databaseBatchManager.setRecordLength(
            recordStore.getDataOffset());
    }

    // Creates the batch managers without any stored streams.
    private void createDetachedBatchManagers()
    {
        // Creates the same set of managers as createBatchManagers but with null stream names;
        // appendRecord calls it on the first append.
        CrystalAssert.check( recordStore.getDataOffset() >= 4,
            "The database record length < 4." );
        if( recordStore.getDataOffset() != 0 )
        {
            databaseBatchManager = new SRBatch(null, encryption, streamSource );
            databaseBatchManager.setOrdered( isOrdered() );
        }
        if( recordStore.getRecurringFormulaLength() != 0 )
        {
            formulaBatchManager = new FormBatch(null, encryption, 
                streamSource );
            formulaBatchManager.setOrdered( isOrdered() );
        }
        if( recordStore.getBlobFieldCount() > 0 )
        {
            recurringBatchManager = new BatchIndexSet(
                this.recordStore.getBlobFieldCount(), 
                null,
                this.encryption,
                this.streamSource);
            recurringBatchManager.setOrdered( isOrdered() );
        }
        
        if( formulaBatchManager != null )
        {
            formulaBatchManager.configure(DEFAULT_BATCH_SIZE,
                spillEnabled);
            formulaBatchManager.setRecordLength(
                recordStore.getRecurringFormulaLength());
        }
        
        databaseBatchManager.configure(DEFAULT_BATCH_SIZE, spillEnabled);
        databaseBatchManager.setRecordLength(
            recordStore.getDataOffset());
    }

    // Save all batches.
    private void writeStreams( ITslvOutputRecordArchive strWriter
                             , ReportDocument document )
      throws IOException, SavedDataException, ReportException
    {      
      // The target must differ from the directory where the streams currently live; each stream is
      // copied or written from storageDirectory into the document's directory.
      DirectoryEntry targetDirectory = document.getDirectory();
      CrystalAssert.check( targetDirectory != storageDirectory );

      // tempList collects the managers whose batches go into one stream. saveStream empties it
      // after each call, so each stream gets only the managers added just before that call.
      List tempList = new ArrayList();
      StreamInfo databaseRecord = null;
      StreamInfo databaseSpilledRecord = null;
      StreamInfo formulaRecord = null;
      StreamInfo formulaSpilledRecord = null;
      StreamInfo memoRecord = null;

      // With no records nothing is saved, and only the descriptors are written.
      if( getRecordCount() > 0 )
      {  
        // This local readOnly shadows the field and tells saveStream whether to write spilled
        // batches and shift spilled offsets.
        boolean readOnly = false;
        if( databaseBatchManager != null )
        {
          // The database stream carries the database batches and, when present, the recurring
          // batches, with their headers in databaseRecordInfos.
          tempList.add( databaseBatchManager );
          if( recurringBatchManager != null )
            tempList.add( recurringBatchManager );
          
          // The copy keeps the stream's previous slot, offset and length, while saveStream writes
          // the new location into recordsStreamInfo itself.
          databaseRecord = new StreamInfo( recordsStreamInfo );

          saveStream( document, databaseRecord
                            , storageDirectory, targetDirectory, recordsStreamInfo
                            , tempList, databaseRecordInfos, readOnly );
          
          // Spilled database batches go into their own stream; with readOnly set to true,
          // saveStream keeps the existing headers and shifts only spilled offsets.
          if( databaseBatchManager.isSpillable() )
          {
            readOnly = true;
            tempList.add( databaseBatchManager );
            databaseSpilledRecord = new StreamInfo(
              databaseSpilledStreamInfo );
            saveStream( document, databaseSpilledRecord, storageDirectory,
              targetDirectory, databaseSpilledStreamInfo, tempList, 
              databaseRecordInfos, readOnly );            
            readOnly = false;
          }
        }

        // Formula batches are saved with memoRecordInfos as their header list, the same list
        // loadBatches reads for the formula manager.
        if( formulaBatchManager != null )
        {
          tempList.add( formulaBatchManager );
                    
          formulaRecord = new StreamInfo( formulaStreamInfo );
          saveStream( document, formulaRecord
                   , storageDirectory, targetDirectory,
                   formulaStreamInfo, tempList, memoRecordInfos,
                    readOnly );
          
          if( formulaBatchManager.isSpillable() )
          {
            readOnly = true;
            tempList.add( formulaBatchManager );
            formulaSpilledRecord = new StreamInfo(
              formulaSpilledStreamInfo );
            saveStream( document, formulaSpilledRecord, storageDirectory,
              targetDirectory, formulaSpilledStreamInfo, tempList, 
              memoRecordInfos, readOnly );
            
          }      
          
        }

        // Memo entries are saved through saveMemoStream, which handles recurringRecordInfos
        // itself.
        if( recurringBatchManager != null )
        {
          memoRecord = new StreamInfo( memoStreamInfo );
          saveMemoStream( document, memoRecord,
            storageDirectory, targetDirectory, memoStreamInfo );
        }
      }

      // Descriptors are written after saving, so they hold the new slots, offsets and lengths in
      // the target.
      writeStreamInfo( strWriter );

      if( getRecordCount() > 0 )
      {
        // The main document switches back to its previous streams: each descriptor is replaced by
        // its pre-save copy, and header offsets shift by old offset minus new offset, so a stream
        // moved from 0 to 512 shifts its headers by -512. For the records, formula and memo
        // streams, headers are dropped when the old copy had no slot.
        if( document.isMainDocumentFlag() )
        {
          if( databaseRecord != null )
          {
            if( databaseRecord.getDocumentSlot() == 0 )
              databaseRecordInfos.clear();
            else if( recordsStreamInfo.getOffset() != databaseRecord.getOffset() )
            {
              adjustOffsets( databaseRecordInfos
                           , databaseRecord.getOffset()
                             - recordsStreamInfo.getOffset(), false );
            }
            recordsStreamInfo = databaseRecord;
          }

          if( databaseSpilledRecord != null )
          {
            if( databaseSpilledRecord.getOffset() != databaseSpilledStreamInfo.getOffset() )
            {
              adjustOffsets( databaseRecordInfos, databaseSpilledRecord.getOffset()
                - databaseSpilledStreamInfo.getOffset(), true);
            }
            databaseSpilledStreamInfo = databaseSpilledRecord;
          }
          
          if( formulaRecord != null )
          {
            if( formulaRecord.getDocumentSlot() == 0 )
              memoRecordInfos.clear();
            else if( formulaStreamInfo.getOffset() != formulaRecord.getOffset() )
            {
              adjustOffsets( memoRecordInfos
                           , formulaRecord.getOffset()
                             - formulaStreamInfo.getOffset(), false );
            }
            formulaStreamInfo = formulaRecord;
          }
          
          if( formulaSpilledRecord != null )
          {
            if( formulaSpilledStreamInfo.getOffset() != formulaSpilledRecord.getOffset())
            {
              adjustOffsets( memoRecordInfos, formulaSpilledRecord.getOffset()
                - formulaSpilledStreamInfo.getOffset(), true );
            }
            formulaSpilledStreamInfo = formulaSpilledRecord;
          }
          
          if( memoRecord != null )
          {
            if( memoRecord.getDocumentSlot() == 0 )
              recurringRecordInfos.clear();
            else if( memoStreamInfo.getOffset() != memoRecord.getOffset() )
            {
              adjustOffsets( recurringRecordInfos
                           , memoRecord.getOffset()
                             - memoStreamInfo.getOffset(), false );
            }
            memoStreamInfo = memoRecord;
          }
        }
        else
        {
          // Other documents pass the data to the target directory through each manager's saveTo;
          // spillable managers and the recurring set then take the spilled or memo stream name.
          if( databaseBatchManager != null )
          {
            databaseBatchManager.saveTo( recordsStreamInfo.getStreamName()
                                            , targetDirectory );
            if( databaseBatchManager.isSpillable() )
            {
              databaseBatchManager.setStreamName( databaseSpilledStreamInfo.getStreamName() );
            }
          }
          if( formulaBatchManager != null )
          {
            formulaBatchManager.saveTo( formulaStreamInfo.getStreamName()
                                           , targetDirectory );
            if( formulaBatchManager.isSpillable() )
            {
              formulaBatchManager.setStreamName( formulaSpilledStreamInfo.getStreamName() );
            }
          }
          if( recurringBatchManager != null ) 
          {
            // The recurring set is saved under the records stream name and then renamed to the
            // memo stream.
            recurringBatchManager.saveTo( recordsStreamInfo.getStreamName(),
                targetDirectory);
            recurringBatchManager.setStreamName(memoStreamInfo.getStreamName());
          }
        }
      }
   }


    /**
     * Puts one stream into the target directory. The slot of the previous copy, info, is looked up
     * in the source and given to streamInfo, which is then registered and opened in the target.
     * Without a previous copy, the batches are written at the end of the target file; otherwise
     * the stored bytes are copied and the header offsets shifted.
     */
    static void saveStream( ReportDocument document
                          , StreamInfo info
                          , DirectoryEntry sourceDirectory
                          , DirectoryEntry targetDirectory
                          , StreamInfo streamInfo
                          , List batchLayout
                          , List recordInfos, boolean readOnly )
      throws IOException, SavedDataException
    {
      LOG.info( "Saving saved records to stream" );

      StreamCache cacheFlags = document.getCacheFlags();

      int storedDocumentSlot = cacheFlags.findDocumentSlot( info,
                                      sourceDirectory );
      
      // streamInfo receives the slot found for the previous copy, and writeStreamInfo later stores
      // it.
      streamInfo.setDocumentSlot( storedDocumentSlot );
      
      cacheFlags.register( streamInfo, targetDirectory );

      StreamTarget reportStream
        = cacheFlags.openStream( streamInfo, targetDirectory);
      
      // The same slot in the same directory means the stream is already in the target; the
      // assertion fails and nothing is written.
      int storedDocSlotFromSource = info.getDocumentSlot();
      // The stream must not already be stored in the target storage.
      if( ( storedDocSlotFromSource == storedDocumentSlot) && 
          ( sourceDirectory == targetDirectory ) )
      {
        CrystalAssert.check( false );
        return;
      }
      
      // No stored copy of the stream: write the batches out.
      if( storedDocSlotFromSource == 0)
      {
        // Writing starts at the file's current length, so a stream appended to a file that already
        // holds 4096 bytes gets offset 4096.
        streamInfo.setOffset( (int) reportStream.getFile().length() );

        // Normal saves rebuild the header list from the batches, while spilled saves keep it and
        // write only spilled batches.
        if( !readOnly )
          recordInfos.clear();
        
        int recordCount = 0;
        int batchCount = batchLayout.size();
        BatchLayout batch;
        for( int batchIterator = 0; batchIterator < batchCount; ++batchIterator )
        {
          batch = (BatchLayout) batchLayout.get( batchIterator );
          CrystalAssert.check( batch != null );
          if( readOnly )
            recordCount += batch.writeSpilledBatches( reportStream );
          else
            recordCount += batch.writeBatches( reportStream, recordInfos ); 
        }
        
        // The length is the sum of the values that each manager's write call returned.
        streamInfo.setLength( recordCount );
        
      }
      else
      {
        // Copy the stored stream to the target
        StreamCopier.copy( info, sourceDirectory
                                        , streamInfo, reportStream.getFile() );
        
        // Shift the offsets by the distance the stream moved
        int offsetDelta = streamInfo.getOffset() - info.getOffset();
        // New offset minus old: a copy moving from 100 to 4096 adds 3996 to each header, to
        // spilled offsets when readOnly is true.
        if( offsetDelta != 0 )
          adjustOffsets( recordInfos, offsetDelta, readOnly);
        
        // For a non-main document, the previous copy is committed in the source directory.
        if( !document.isMainDocumentFlag() )
        {
          cacheFlags.commit( info, sourceDirectory );
        }
      }
      // Empties the caller's list; writeStreams depends on this before adding the managers for the
      // next stream.
      batchLayout.clear();
  }


  /**
   * Follows the same steps as saveStream for the memo stream, but always uses recurringRecordInfos
   * and the recurring set's entries instead of a list of batches.
   */
  void saveMemoStream( ReportDocument document
                            , StreamInfo info
                            , DirectoryEntry sourceDirectory
                            , DirectoryEntry targetDirectory
                            , StreamInfo streamInfo )

      throws IOException, SavedDataException
    {
      LOG.info( "Saving memo values to stream" );

      StreamCache cacheFlags = document.getCacheFlags();

      int documentSlot = cacheFlags.findDocumentSlot( info, sourceDirectory );

      streamInfo.setDocumentSlot( documentSlot );

      cacheFlags.register( streamInfo, targetDirectory );

      StreamTarget reportStream
        = cacheFlags.openStream( streamInfo, targetDirectory );

      int storedDocSlotFromSource = info.getDocumentSlot();
      // The stream must not already be stored in the target storage.
      if( ( storedDocSlotFromSource == documentSlot ) &&
          ( sourceDirectory == targetDirectory ) )
      {
        CrystalAssert.check( false );
        return;
      }

      if( storedDocSlotFromSource != 0 )
      {
        // Copy the stored stream to the target
        StreamCopier.copy( info
                                        , sourceDirectory
                                        , streamInfo
                                        , reportStream.getFile() );
        
        // Shift the offsets by the distance the stream moved
        int offsetDelta = streamInfo.getOffset()
          - info.getOffset();
        // Applied even when the delta is 0, which leaves the offsets unchanged.
        adjustOffsets( recurringRecordInfos, offsetDelta, false );
        if( !document.isMainDocumentFlag() )
        {
          cacheFlags.commit( info, sourceDirectory );
        }
      }
      else // write the memo entries out
      {
          // New memo entries start at the end of the target file; writeEntries receives
          // recurringRecordInfos, and its return value becomes the stream length.
          streamInfo.setOffset((int)reportStream.getFile().length());
          streamInfo.setLength(recurringBatchManager.writeEntries(
            reportStream, recurringRecordInfos));
      }
  }


    /**
     * Adds offsetDelta to each header: to the spilled offset when readOnly is true, otherwise to
     * the value read through getFlags. An empty list does nothing, and a delta of 0 leaves every
     * value as it was.
     */
    static void adjustOffsets( List recordInfos, int offsetDelta, boolean readOnly )
    {
      if( readOnly )
      {
        int infoCount = recordInfos.size();
        for( int i = 0; i < infoCount; ++i )
        {
          RecordHeader recInfo = (RecordHeader) recordInfos.get( i );
          recInfo.setSpilledOffset( 
            recInfo.getSpilledOffset() + offsetDelta );
        }
      }
      else
      {
        int recordCount = recordInfos.size();
        for( int recordIterator = 0; recordIterator < recordCount; ++recordIterator )
        {
          RecordHeader info = (RecordHeader) recordInfos.get( recordIterator );
          info.setFlags( info.getFlags() + offsetDelta );
        }
      }
    }



    /*
     * Load the batches managing the saved records. Returns true when the formula
     * records do not match the database records. */
    private boolean loadBatches(DirectoryEntry targetDirectory)
    {
        // Restores the managers from the loaded headers. Start offsets are running sums of row
        // counts, so headers with 1000, 1000 and 250 rows get starts 0, 1000 and 2000.
        boolean invalidLoad = false;
        // With no records there is nothing to load, and the result is false.
        if(recordCount == 0)
            return invalidLoad;

        if ( databaseBatchManager != null )
        {
          String recordStreamName = recordsStreamInfo.getStreamName();
          int headerCount = databaseRecordInfos.size();
          // The last recurringRecordInfos.size() entries of databaseRecordInfos belong to the
          // recurring set, and the entries before them are database batches.
          int databaseHeaderCount = headerCount - recurringRecordInfos.size();
          int offset = 0;
          
          List tempHeaders = new ArrayList();
          for( int i = 0; i < databaseHeaderCount; ++i )
          {
            RecordHeader header = (RecordHeader) databaseRecordInfos.get( i );
            
            header.setStartOffset( offset);
            tempHeaders.add( header );
            offset += header.getRowCount();
          }
          
          databaseBatchManager.loadBatches( recordStreamName
                                          , targetDirectory
                                          , tempHeaders );
          
          // A single database batch makes the whole set ordered.
          if( databaseHeaderCount == 1 )
          {
            this.ordered = true;
          }

          tempHeaders.clear();

          if( recordStore.getBlobFieldCount() > 0 )
          {
            // Recurring batches are loaded from the records stream, and the start offsets of their
            // headers restart at 0.
            if( memoStreamInfo.getDocumentSlot() != 0 )
            {
              String recurringStream = recordsStreamInfo.getStreamName();
              offset = 0;
              for( int i = databaseHeaderCount; i < headerCount; ++i )
              {
                RecordHeader header
                  = (RecordHeader) databaseRecordInfos.get( i );
                header.setStartOffset( offset );
                tempHeaders.add( header );
                offset += header.getRowCount();
              }
              
              recurringBatchManager.setEntries( recurringRecordInfos );
              recurringBatchManager.loadBatches( recurringStream
                                              , targetDirectory
                                              , tempHeaders );
              
              tempHeaders.clear();
            }
          }
        
        }

        // Formula batches load only when the layout has a recurring formula length and the formula
        // stream has a slot; the header objects get their start offsets before the load.
        if( recordStore.getRecurringFormulaLength() > 0 )
        {
          if( formulaStreamInfo.getDocumentSlot() != 0 )
          {
            String formulaRecordStream = formulaStreamInfo.getStreamName();
            int headerCount = memoRecordInfos.size();
            int offset = 0;
            List tempHeaders = new ArrayList();
            for( int i = 0; i < headerCount; ++i )
            {
              RecordHeader header = (RecordHeader) memoRecordInfos.get( i );
              header.setStartOffset( offset );
              tempHeaders.add( header );
              offset += header.getRowCount();
            }

            formulaBatchManager.loadBatches( formulaRecordStream
                                              , targetDirectory
                                              , memoRecordInfos );
            // A record count or a batch count that differs from the database side sets the result
            // to true, but the loaded batches are kept.
            if( formulaBatchManager.getRecordCount() != this.recordCount )
            {
              LOG.error( "Formula record count does not match total record count."
                       + "  Formulas will be invalidated." );
              invalidLoad = true;
            }
            
            if( (formulaBatchManager != null) && 
                (formulaBatchManager.getBatchCount() !=
                    this.databaseBatchManager.getBatchCount() ) )
            {
              LOG.error( "Formula batch count does not match " +
                "database batch count.  Formulas will be invalidated." );
              invalidLoad = true;
            }
            return invalidLoad;
          }
        }
        
        
        return invalidLoad;
    }


    EncryptionInfo getEncryption()
    {
      return encryption;
    }


    /**
     * Returns the key array held by the encryption info itself, not a copy; getSalt does the same
     * for the salt.
     */
    byte[] getEncryptionKey()
    {
      return encryption.key;
    }


    byte[] getSalt()
    {
      return encryption.salt;
    }




    /**
     * Return an integer indicating the order of the two records, using the sort
     * specification of this record set. */
    public int compareRecords(FieldValueCache left, FieldValueCache right)
      throws SavedDataException
    {
        // Each cache supplies its record number as the batch number and its plain index count as
        // the index within that batch, and the comparison starts at sort position 0.
        return compareRecordsAt(left.getRecordNumber(),
            left.getPlainIndexCount(), right.getRecordNumber(),
            right.getPlainIndexCount(), 0);
    }
    
    
    public int compareRecordsAt( int leftRecord, int leftIndex,
        int rightRecord, int rightIndex, int start )
      throws SavedDataException
    {
      CrystalAssert.check( sortInfo != null, "The record sort info is null." );

      // Both cursors are stored back, so later comparisons reposition them instead of creating new
      // ones.
      firstRecordCursor = positionCursorByBatch(
          firstRecordCursor, leftRecord, leftIndex );
      secondRecordCursor = positionCursorByBatch(
          secondRecordCursor, rightRecord, rightIndex );
      
      return compareCursors( firstRecordCursor, secondRecordCursor, start );
    }
    
    
    /** 
     * Compare the records accessed by the cursors, beginning at the specified
     * sort position. A negative result means the first record comes first, a
     * positive one that the second does; its magnitude is one more than the
     * sort position that decided. */
    public int compareCursors( ChangeContext firstCursor, ChangeContext secondCursor, int sortIndex)
        throws SavedDataException
    {
        CrystalAssert.check(this.sortInfo != null,
            "The record sort info is null.");

        int count = this.sortInfo.size();

        // If the previous sort field is null or invalid, comparison begins at that field instead.
        if( (sortIndex > 0)
            && ((this.sortInfo.get(sortIndex -1)).isNullOrInvalid()) )
        {
          --sortIndex;
        }

        for (int i = sortIndex; i < count; ++i) 
        {
            SortFieldInfo cell = this.sortInfo.get(i);

            FieldDefinition2 field = cell.getField();
            
            int cmpval;
            try
            {
                // Fields kept in original order are not compared
                if( ( cell.getSortOrder() == SortOrder.ORIGINAL ) 
                    || ( field.getValueType() == ValueType.NON_SORTABLE ) )
                    continue;
                    
                Value left = firstCursor.getFieldValue(field);
                Value right = secondCursor.getFieldValue(field);
                
                // Descending fields swap the two values, which reverses every result below,
                // including where nulls go.
                if( cell.getSortOrder() == SortOrder.DESCENDING)
                {
                  Value temp = left;
                  left = right;
                  right = temp;
                }
                // Nulls sort first: a null left value at position 0 gives -1, and one at position
                // 1 gives -2.
                if ((left == null) && (right == null)) {
                    cmpval = 0;
                } else if (left == null) {
                    cmpval = -(i+1);
                } else if (right == null) {
                    cmpval = +(i+1);
                } else {
                    CrystalAssert.check(left.getClass() == right.getClass());
                    // The comparator combines the specification's comparator with the cell's
                    // compare options.
                    ValueComparator comp = new ValueComparator(
                        this.sortInfo.getComparator(), cell.getCompareOptions());

                    cmpval = comp.compare(left, right);
                    // On a tie at a null-or-invalid field, which must be a partial-sort formula,
                    // the next sort field is skipped unless the left value equals the number 2.
                    if( cell.isNullOrInvalid() && ( cmpval == 0 ) )
                    {
                      CrystalAssert.check( ((FormulaFieldDefinition)field).isPartialSort() );
                      if( comp.compare( left, NumberValue.fromLong( 2 ) ) != 0 )
                      {
                        ++i;
                      }
                    }
                }
            }
            catch( ChangeException e )
            {
                LOG.warn( "Failed to fetch a value for field " +
                    field.getName() + " when comparing records.", e );
                throw new SavedDataException( e );
            }

            // Results carry the deciding position as -(i+1) or +(i+1), so a difference at position
            // 2 returns -3 or 3; appendRecord uses this magnitude to choose where later
            // comparisons begin.
            if( cmpval < 0 )
            {
              return -(i+1);
            }
            if( cmpval > 0 )
            {
              return +(i+1);
            }
        }

        // Equal keys: order by the physical record number.
        int leftInt = ((SavedRecordCursor) firstCursor).getRecordNumber();
        // Records that are equal on every key are ordered by physical record number, giving -1 or
        // 1; both cursors must be SavedRecordCursor instances for these casts.
        int rightInt = ((SavedRecordCursor) secondCursor).getRecordNumber();

        if( leftInt < rightInt )
            return -1;
        if( leftInt > rightInt )
            return 1;

        // Only identical record numbers reach this result of 0.
        LOG.error( "Two records have the same physical record number." );
        return 0;
    }

    /**
     * Only cursors created after this call get the new flags, because a reused hint cursor is only
     * repositioned.
     */
    public void setFlags( boolean isReadOnly, boolean isCompressed )
    {
      this.readOnly = isReadOnly;
      this.compressed = isCompressed;
    }


    public DirectoryEntry getDirectoryEntry()
    {
      return storageDirectory;
    }
    
    public void setDirectoryEntry( DirectoryEntry directory )
    {
      this.storageDirectory = directory;
    }


    /**
     * Commits each of the six streams in turn; commitStream skips any stream whose slot is 0.
     */
    public void commitStreams( ReportDocument document )
    {
        commitStream( recordsStreamInfo, document );
        commitStream( memoStreamInfo, document ); 
        commitStream( formulaStreamInfo, document ); 
        commitStream( indexStreamInfo, document ); 
        commitStream( databaseSpilledStreamInfo, document );
        commitStream( formulaSpilledStreamInfo, document );
    }

    private void commitStream( StreamInfo info, ReportDocument document )
    {
      // Do not commit an empty stream.
      if( info.getDocumentSlot() == 0 )
        return;

      // Completion is read before committing. An incomplete document still commits, but its
      // descriptor then drops the slot, so the next saveStream writes that stream from the batches
      // instead of copying it.
      boolean complete = document.isComplete();

      StreamCache cacheFlags = document.getCacheFlags();

      cacheFlags.commit( info
                         , getDirectoryEntry() );

      // An incomplete document drops its reference to the stream.
      if( !complete )
      {
        info.setDocumentSlot( 0 );
      }
    }
    
    /**
     * Asks each existing manager to release its resources and skips managers that were never
     * created.
     */
    void flushBatches()
    {
        if( databaseBatchManager != null)
            databaseBatchManager.releaseResources();
        if( formulaBatchManager != null)
            formulaBatchManager.releaseResources();
        if( recurringBatchManager != null)
            recurringBatchManager.releaseResources();        
    }

}
