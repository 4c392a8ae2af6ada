package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.RowsetUtil;
import com.dranetor.sdk.occa.report.data.CursorType;
import com.dranetor.sdk.occa.report.data.FetchedRecordCountInfo;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.ICursor;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IRecordBatch;
import com.dranetor.sdk.occa.report.data.IRowset;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.Record;
import com.dranetor.sdk.occa.report.data.RecordBatch;
import com.dranetor.sdk.occa.report.data.RecordBatches;
import com.dranetor.sdk.occa.report.data.Records;
import com.dranetor.sdk.occa.report.data.Rowset;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * RowsetBuffer maintains all data rowsets for a report.
 */
class RowsetBuffer
{
    /* the rowset used to hold all tables */
    private IRowset rowset = null;
    /* Cache of rowset associated with field table */
    private ReportFieldManager rowsets = null;

    /**
     * Constructor - initializes the rowsets and
     * invokes {@link #createRowset}.
     */
    public RowsetBuffer()
    {
        // Default batch size is 100 rows, and the rowset starts with one empty batch.
        rowset = null;
        rowsets = new ReportFieldManager();

        createRowset(100);
    }

    /**
     * Appends the fields to the data fields of the current rowset and then
     * makes the given buffer the current rowset.
     * @param fields
     * @param buffer
     */
    void appendRowset(Fields fields, IRowset buffer) throws ReportSDKException
    {
        // Validate input data.
        if (fields == null || buffer == null)
            throw (new NullPointerException());

        // Null arguments are rejected before any field is appended.
        IRowset soleBuffer = buffer;

        // Every incoming field is appended to the current rowset's data field list.
        long lengthField = fields.size();
        Fields fieldsToReturn = this.rowset.getMetaData().getDataFields();

        for (int indexField = 0; indexField < lengthField; indexField++)
        {
            fieldsToReturn.add((IField)fields.get(indexField));
        }

        // The buffer always replaces the rowset; the row merge below is never run.
        if (true)
            this.rowset = buffer;
        else
        {
            long lengthBatch = this.rowset.getBatchSize();
            // Copy the source buffer rows to the destination this.rowset.
            RecordBatches batchesThis = this.rowset.getRecordBatches();
            RecordBatches batchesOther = soleBuffer.getRecordBatches();
            long lengthOtherBbatch = batchesOther.size();
            IRecordBatch bthis = null, bother = null;
            ICursor cursorThis = null, cursorOther = null;
            Record rowThis = null, rowOther = null;
            long rowCountThis = 0l, rowCountOther = 0l, indexField = 0l;

            // Append rows from all the record batches in the source rowset.
            for (int indexBatchOther = 0; indexBatchOther < lengthOtherBbatch; indexBatchOther++)
            {
                bother = batchesOther.get(indexBatchOther);
                rowCountOther = bother.getRecordCount();
                cursorOther = bother.createCursor(CursorType.readOnly, 0);
                cursorOther.moveFirst();
                rowOther = cursorOther.getCurrentRecord();

                bthis = batchesThis.get(indexBatchOther);
                rowCountThis = bthis.getRecordCount();
                cursorThis = bthis.createCursor(CursorType.readOnly, 0);

                if (rowCountThis > 0)
                    cursorThis.moveFirst();

                for (long rowIndex = 0; rowIndex < lengthBatch; rowIndex++)
                {
                    // Add a new row
                    if (rowIndex >= rowCountThis)
                        cursorThis.addNew();

                    rowThis = cursorThis.getCurrentRecord();

                    // Copy i'th row's data
                    if (rowIndex < rowCountOther)
                    {
                        indexField = rowOther.size();
                        for (int col = 0; col < indexField; col++)
                            rowThis.add(rowOther.getValue(col));
                    }
                    else
                    {
                        for (long col = 0; col < indexField; col++)
                            rowThis.add(null);
                    }

                    cursorOther.moveNext();
                    cursorThis.moveNext();
                }
            }
        }
        return;
    }

    /**
     * Caches the rowset of a table under the table's alias.
     * @param table
     * @param rowset
     */
    void putRowset(ITable table, IRowset rowset)
    {
        // Keyed by alias, so a second table with the same alias overwrites the first.
        if (table == null || rowset == null)
            throw (new NullPointerException());
        String tableAlias = table.getAlias();
        this.rowsets.put(tableAlias, rowset);
    }

    /**
     * Returns the size of the rowset batch.
     * @return how many rows in a  Batch
     */
    int getBatchSize()
    {
        // Returns 0 when no rowset exists.
        int batchSize = 0;
		if (this.rowset != null)
		    batchSize = this.rowset.getBatchSize();
        return batchSize;
    }

    /**
     * Returns all values for the specified field.
     * @param field - to get value for
     * @param unique - unique values flag.
     * @return Values unique values (if applicable) for the field.
     * @throws NullPointerException
     * @throws ReportSDKException
     * @see RowsetUtil#findField
     * @see RowsetUtil#gatherFieldValues
     * @see RowsetUtil#distinctFieldValues
     */
    Values gatherValues(IField field, boolean unique, int numRows) throws ReportSDKException
    {
        if (field == null)
            throw (new NullPointerException());

        // A negative index means the field is absent, and the method then returns null rather than
        // empty Values.
        int columnIndex = RowsetUtil.findField(this.rowset,field);
		if (columnIndex < 0)
		    return null;
        Values values = null;
		// numRows limits the gathered rows. With unique set, duplicates are removed from that
		// limited set.
		if (! unique)
		    values = RowsetUtil.gatherFieldValues(this.rowset,columnIndex,numRows);
		else
		    values = RowsetUtil.distinctFieldValues(RowsetUtil.gatherFieldValues(this.rowset,columnIndex,numRows));
        return values;
    }

    /**
     * Gathers records of the specified table.
     * @param table - the table for which to gather records.
     * @param count - the number of records to gather.
     * @return Records
     */
    Records gatherRecords(ITable table, int count) throws ReportSDKException
    {
        if (table == null)
            throw (new NullPointerException());

        // An empty Records is returned when the table has no cached rowset or the rowset has no
        // batches.
        Records records = new Records();

        IRowset tableSet = this.rowsets.getRowset(table);

        if ((tableSet != null) && tableSet.getRecordBatches().size() > 0)
        {
            RecordBatches batches = tableSet.getRecordBatches();
            // Only the first record batch is read.
            IRecordBatch batch = batches.get(0);
            ICursor rowCursor = batch.createCursor(CursorType.readOnly, 0);
            rowCursor.moveFirst();

            Record row = rowCursor.getCurrentRecord();
            int recordsWidth = row.size();
            int recordsLength = rowCursor.getRecordCount(new FetchedRecordCountInfo());

            // The count is capped by the batch size and by the cursor's record count. For example,
            // count 500 with batch size 100 yields at most 100 records.
            count = Math.min(count, getBatchSize());

            for (int i = 0; i < count && i < recordsLength; i++)
            {
                Record currentRow = new Record();
                for (int j = 0; j < recordsWidth; j++)
                    currentRow.add(row.get(j));
                records.add(currentRow);

                // Stop when the cursor has no further record.
                if (! rowCursor.moveNext())
                    break;
                row = rowCursor.getCurrentRecord();
            }
        }
        return records;
    }

    /**
     * Returns true if rowset contains the field specified.
     * @return boolean
     * @param field IField
     * @see RowsetUtil#findField
     */
    public boolean hasField(IField field)
    {
        int columnIndex = RowsetUtil.findField(this.rowset,field);
        return columnIndex >= 0;
    }

    /**
     * Returns true if rowset contains the specified table.
     * @param table - ITable to find
     * @return boolean
     */
    public boolean hasTable(ITable table)
    {
        // A null cache reports false instead of throwing.
        if (this.rowsets == null)
            return false;
        return this.rowsets.containsTable(table);
    }

    /**
     * Reinitializes the rowset buffer.
     */
    public void clearAll()
    {
        // The current batch size is kept. If there is no rowset, the new one gets batch size 0.
        createRowset(this.getBatchSize());
        if (this.rowsets != null)
            this.rowsets.clear();
    }

    /**
     * Sets up this rowset buffer.
     * @param batchSize
     */
    void createRowset(int batchSize)
    {
        // Replaces any existing rowset with a fresh one holding a single empty batch.
        this.rowset = new Rowset();

        IRecordBatch recordBatch = new RecordBatch();

        this.rowset.setBatchSize(batchSize);
        this.rowset.getRecordBatches().add(recordBatch);
    }
}
