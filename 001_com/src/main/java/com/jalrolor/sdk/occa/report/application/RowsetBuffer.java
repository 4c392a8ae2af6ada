package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.RowsetUtil;
import com.jalrolor.sdk.occa.report.data.CursorType;
import com.jalrolor.sdk.occa.report.data.FetchedRecordCountInfo;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.ICursor;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IRecordBatch;
import com.jalrolor.sdk.occa.report.data.IRowset;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.data.Record;
import com.jalrolor.sdk.occa.report.data.RecordBatch;
import com.jalrolor.sdk.occa.report.data.RecordBatches;
import com.jalrolor.sdk.occa.report.data.Records;
import com.jalrolor.sdk.occa.report.data.Rowset;
import com.jalrolor.sdk.occa.report.data.Values;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Holds the current rowset used for field lookups, plus a separate map from table alias to the
 * rowset registered for that table. Field queries read only the current rowset, and record queries
 * read only the map.
 */
class RowsetBuffer {
    /**
     * Starts null, but the constructor replaces it at once, so after construction it is never
     * null.
     */
    private IRowset rowset = null;
    private RowsetMap rowsetMap = new RowsetMap();

    public RowsetBuffer() {
        // Starts with a batch size of 100 and a single empty batch.
        resetRowset(100);
    }

    /**
     * Appends newFields to the current rowset's data-field metadata and then makes newRowset the
     * current rowset. Both arguments must be non-null.
     */
    void mergeRowset(Fields newFields , IRowset newRowset ) throws ReportSDKException {

        // Fails before any field is appended, so a null argument leaves the buffer unchanged.
        if( newFields == null || newRowset == null ) {
            throw new NullPointerException();
        }
        long numNewFields = 0;
        long batchSize = 0;
        long rowsetRecordCount = 0, newRowsetRecordCount = 0;

        long recordFieldCount = 0;

        numNewFields = newFields.size();
        Fields dataFields = rowset.getMetaData().getDataFields();

        
        // The fields go into the metadata of the rowset that is about to be replaced, not into
        // newRowset.
        for (int i = 0; i < numNewFields; ++i) {
            dataFields.add((IField) newFields.get(i));
        }

        //
        // The incoming rowset always replaces the current one; the relaying merge
        // below is never reached.
        //
        if (true) {
            rowset = newRowset;
            return;
        }

        batchSize = rowset.getBatchSize();

        RecordBatches rowsetBatches, newRowsetBatches;
        rowsetBatches = rowset.getRecordBatches();
        newRowsetBatches = newRowset.getRecordBatches();
        long numBatches = newRowsetBatches.size();

        // Here, we deal with rowsets that are batched in the same way.  In particular
        // we are merging by 'relaying' the new rowset batches onto the existing
        // structure.  To do this, we need to enlarge, if necessary, the existing
        // rowset to accomodate the new fields, we need to add records where no
        // records exist to match the new record batch structure.

        IRecordBatch existingBatch = null;
        IRecordBatch newBatch = null;
        ICursor existingBatchCursor = null;
        ICursor newBatchCursor = null;
        Record existingBatchRecord = null;
        Record newBatchRecord = null;

        
        for (int i = 0; i < numBatches; ++i) {
            newBatch = (IRecordBatch) newRowsetBatches.get(i);
            newRowsetRecordCount = newBatch.getRecordCount();
            newBatchCursor = newBatch.createCursor(CursorType.readOnly, 0);
            newBatchCursor.moveFirst();
            newBatchRecord = newBatchCursor.getCurrentRecord();
            
            existingBatch = (IRecordBatch) rowsetBatches.get(i);
            rowsetRecordCount = existingBatch.getRecordCount();
            existingBatchCursor = existingBatch.createCursor(CursorType.readOnly, 0);
            
            // If there are records in the existing batch, get the current pointer
            // into that batch on the first record.
            if (rowsetRecordCount > 0) {
                existingBatchCursor.moveFirst();
            }

            
            for (int j = 0; j < batchSize; ++j) {
                
                // If we're at the end of the known records in the old batch and
                // no records exist to do insertion against, insert one.
                if (j >= rowsetRecordCount) {
                    existingBatchCursor.addNew();
                }
                // If we've passed the end of the known records in the batch, insert
                // an empty record to make space for the new records.  We're doing
                // like this (Insert single record then cursor down), so we maintain the cursor position
                // at all times.
                existingBatchRecord = existingBatchCursor.getCurrentRecord();


                
                // Here, we need to create empty results, as the case implies if
                // the length of the incoming records is short... if they have the
                // same number of results, this skips the inner loops below.
                if (j < newRowsetRecordCount) {
                    recordFieldCount = newBatchRecord.size();
                    // For each filed in the record, get the field for the new add.
                    for (int k = 0; k < recordFieldCount; ++k) {
                        existingBatchRecord.add(newBatchRecord.getValue(k));
                    }
                } else {
                    
                    for (int k = 0; k < recordFieldCount; ++k) {
                        existingBatchRecord.add(null);
                    }
                }

                newBatchCursor.moveNext();
                existingBatchCursor.moveNext();
            }
        }
    }

    /**
     * This function registers an IRowset to a table which provides the data for the extra
     * fields that have been merged into the original rowset.
     * 
     * @param table The table that requested the fields
     */
    void registerRowset(ITable table, IRowset newRowset) {
        // Both arguments are required: the alias comes from the table, and the map stores the
        // rowset.
        if( table == null || newRowset == null ) {
            throw new NullPointerException();
        }
        String tableAlias = table.getAlias();
        // The rowset is keyed by the table's alias, so the lookup in getRecords and hasTable
        // depends on the alias, not on the table object.
        rowsetMap.put(tableAlias, newRowset);
    }

    /**
     * This function returns the batch size for the rowsets referenced in this object.
     */
    int getBatchSize() {
        // Returns 0 when there is no current rowset.
        int batchSize = 0;
        if (null != rowset) {
            batchSize = rowset.getBatchSize();
        }
        return batchSize;
    }

    /**
     * This function returns an array (possibly empty) of Values from the specified field
     * requested, or null if the field is not in the rowset.
     */
    Values getFieldValues(IField fieldRequested, boolean unique, int fetchSize) throws ReportSDKException {
        if ( fieldRequested == null ) {
            throw new NullPointerException();
        }
        // A negative index means the field is not in the current rowset. The caller then gets
        // null, which is different from an empty Values.
        int index = RowsetUtil.findField(this.rowset, fieldRequested);
        if (index < 0) {
            return null;
        }
        Values fieldVals = null;
        if (!unique) {
            fieldVals = RowsetUtil.gatherFieldValues(this.rowset, index, fetchSize);
        } else {
            // With unique, the values are still gathered up to fetchSize first, and duplicates are
            // removed afterwards. The result can therefore hold fewer than fetchSize values.
            Values allVals = RowsetUtil.gatherFieldValues(this.rowset, index, fetchSize);
            fieldVals = RowsetUtil.distinctFieldValues(allVals);
        }
        return fieldVals;
    }

    /**
     * This function returns an array (possibly empty) of Record objects for the specified table
     * returning no more records than specified by recordCount.
     */
    Records getRecords(ITable table, int recordCount) throws ReportSDKException {
        // Returns an empty Records, not null, when no rowset is registered for the table or the
        // rowset has no batches.
        if ( table == null ) {
            throw new NullPointerException();
        }
        // Initialize the output records
        Records records = new Records();

        // Look up the rowset registered for the table.
        IRowset rowsetForTable = rowsetMap.getRowset(table);

        // Validate the rowset and the rowset's batch structure 
        if (null != rowsetForTable) {
            // Only the first record batch of the table's rowset is read.
            RecordBatches batches = rowsetForTable.getRecordBatches();
            if (batches.size() > 0) {
                // Grab a read-only cursor so we won't modify the underlying batches.
                ICursor cursor = ((IRecordBatch) batches.get(0)).createCursor(CursorType.readOnly, 0);
                cursor.moveFirst();
                // Pull out the current record and read the number of fields in this record
                Record currentRecord = cursor.getCurrentRecord();
                // The field count is taken from the first record, and every output record uses
                // that count.
                int fieldCount = currentRecord.size();
                // Read the record count in the cursor
                int batchRecCnt = cursor.getRecordCount(new FetchedRecordCountInfo());

                // The number of loop ops shall be the smaller of recordCount, batchRecCnt, batchSize.
                int recCount = Math.min(recordCount, getBatchSize());
                // Pull out up to recordCount records.
                for (int j = 0; j < recCount && j < batchRecCnt; ++j) {
                    // The loop runs for the smallest of recordCount, this buffer's batch size and
                    // the cursor's record count. For example, 500, 100 and 40 yield 40 records. A
                    // recordCount of 0 or less yields none.
                    Record record = new Record();
                    for (int i = 0; i < fieldCount; ++i) {
                        record.add(currentRecord.get(i)); // Add the field to the output record
                    }
                    records.add(record);
                    // Stops early when the cursor cannot advance, even if the bound is not yet
                    // reached.
                    if (!cursor.moveNext()) {
                        break;
                    }
                    currentRecord = cursor.getCurrentRecord();
                }
            }
        }
        return records;
    }

    /**
    * This function returns TRUE if the RowsetBuffer contains data for a specific field.
    */
    public boolean hasField( IField field ) {
        // Looks only in the current rowset, so fields known only through registered table rowsets
        // report false.
        int index = RowsetUtil.findField(this.rowset, field);
        if(index < 0 ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * This function returns TRUE if the RowsetBuffer contains data for a specific table.
     */
    public boolean hasTable( ITable table ) {
        if(null == rowsetMap ) {
            return false;
        }
        return rowsetMap.containsTable( table );
    }

    /**
     * Clears all the records held in memory.
     */
    public void clear() {
        // Keeps the current batch size across the reset. If the batch size was 50, the buffer is
        // left empty with batch size 50.
        int batchSize = getBatchSize();
        resetRowset(batchSize);
        // Clear the map as well.
        if (null != rowsetMap) {
            rowsetMap.clear();
        }
    }
    
    void resetRowset(int batchSize) {
        // Replaces the rowset with a new one that has exactly one empty batch, so the first batch
        // always exists afterwards.
        rowset = new Rowset();
        RecordBatch recordBatch = new RecordBatch();
        rowset.setBatchSize(batchSize);
        rowset.getRecordBatches().add(recordBatch);
    }
}
