/*
 * Gives read-only, lazily loaded navigation over a rowset that a RowsetController fetches in
 * batches for one group path. The package-private setters store the controller, group path and
 * metadata and mark the cursor for reloading. The next navigation or count call runs loadRowset,
 * which fetches the rowset and seeks record 0. seekRecord keeps currentRecordNumber, rowInBatch
 * and batchRecordCount in step. It either moves the batch cursor inside the loaded batch or asks
 * the controller for the batch that holds the target. A bounded list of batch numbers lets older
 * batches be handed back through rebuildBatchTail.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.data.CursorType;
import com.dranetor.sdk.occa.report.data.FetchedRecordCountInfo;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.data.ICursor;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.IRecordBatch;
import com.dranetor.sdk.occa.report.data.IRowsetMetaData;
import com.dranetor.sdk.occa.report.data.Record;
import com.dranetor.sdk.occa.report.data.RecordBatch;
import com.dranetor.sdk.occa.report.data.RecordBatches;
import com.dranetor.sdk.occa.report.data.Rowset;
import com.dranetor.sdk.occa.report.data.RowsetMetaData;
import com.dranetor.sdk.occa.report.data.SpecialField;
import com.dranetor.sdk.occa.report.data.SpecialFieldType;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.LinkedList;

/**
 * A read-only ICursor over the rowset supplied by a RowsetController.
 */
public class RowsetCursor
        implements ICursor
{
    private GroupPath groupPath = null;
    private RowsetController controller = null;

    private Rowset rowset = null;

    private RowsetMetaData metaData = null;
    private RowsetMetaData workingMetaData = null;  // excludes the report path special field

    /**
     * One wrapper is handed out by getCurrentRecord for the cursor's whole life; seeks change the
     * record it wraps instead of creating a new one.
     */
    private RowsetCursorRecord cursorRecord = new RowsetCursorRecord();

    /**
     * Position state that seekRecord keeps in step: the row within the loaded batch, the absolute
     * record (-1 means before the first), and the row count of the loaded batch (-1 or 0 when none
     * is usable).
     */
    private int rowInBatch = -1;
    private int currentRecordNumber = -1;
    private int batchRecordCount = -1;

    /**
     * While totalRecordKnown is false, totalRecordCount holds an estimate of loaded batches times
     * batch size, not a real count.
     */
    private int totalRecordCount = -1;
    private boolean totalRecordKnown = false;
    /**
     * Set by each package-private setter so the next navigation or count call refetches the rowset
     * through loadRowset.
     */
    private boolean initPending = true;

    private int reportPathIndex = -1;

    /**
     * -1 keeps every batch; a positive value caps the batches kept loaded, and cachedBatchIndexes
     * lists their numbers oldest first.
     */
    private int numOfCachedBatches = -1;
    private LinkedList cachedBatchIndexes = new LinkedList();

    private String reportPath = null;

    /**
     * Read-only cursor over the loaded batch; replaced whenever seekRecord fetches a batch and
     * moved directly for seeks inside it.
     */
    private ICursor batchCursor = null;

    RowsetCursor()
    {

    }

    public void addNew()
    {
        throw new UnsupportedOperationException();
    }

    public void delete()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the shared wrapper, not a copy, so its contents follow later moves.
     */
    public Record getCurrentRecord()
    {
        if (isEOF())
            return null;

        return cursorRecord;
    }

    public int getCurrentRecordNumber() throws ReportSDKException
    {
        if (initPending)
        {
            loadRowset();
        }
        return currentRecordNumber;
    }

    public IGroupPath getGroupPath()
    {
        return groupPath;
    }

    public boolean getIsTotalRecordKnown()
    {
        return totalRecordKnown;
    }

    public RowsetMetaData getMetaData()
    {
        return metaData;
    }

    public int getNumOfCachedBatches()
    {
        return numOfCachedBatches;
    }


    /**
     * Load errors are swallowed here; the count is then -1 and the total unknown.
     */
    public int getRecordCount(FetchedRecordCountInfo recordCountInfo){
        try {
            if (initPending){
                loadRowset();
            }
        } catch (ReportSDKException e) {
            totalRecordKnown = false;
            totalRecordCount = -1;
        }
        recordCountInfo.setIsTotalRecordsKnown(totalRecordKnown);
        return totalRecordCount;
    }

    public Rowset getRowset() throws ReportSDKException
    {
        if (initPending)
        {
            loadRowset();
        }
        return rowset;
    }

    public RowsetController getRowsetController()
    {
        return controller;
    }

    /**
     * While the total is unknown only the before-first position counts as EOF; once it is known,
     * any position at or past the total does too.
     */
    public boolean isEOF()
    {
        if ((currentRecordNumber < 0) || (totalRecordKnown && (currentRecordNumber >= totalRecordCount)))
        {
            return true;
        }
        return false;
    }

    /**
     * loadRowset already ends with seekRecord(0), so the first call does not seek twice.
     */
    public void moveFirst() throws ReportSDKException
    {
        if (initPending){
            loadRowset();
        }else{
            seekRecord(0);
        }
    }

    /**
     * A known total of zero leaves the position alone; with an unknown total, Integer.MAX_VALUE
     * makes seekRecord fetch through the controller and clamp to the last countable record.
     */
    public void moveLast() throws ReportSDKException
    {
        if (initPending)
        {
            loadRowset();
        }

        if (totalRecordKnown)
        {
            if (totalRecordCount > 0)
            {
                seekRecord(totalRecordCount-1);
            }
        }
        else
        {
            seekRecord(Integer.MAX_VALUE);   //force a recordset load
        }
    }

    public boolean moveNext() throws ReportSDKException
    {
        if (initPending)
        {
            loadRowset();
        }

        // After the cursor has moved before the first record, the next record is record 0.
        if (currentRecordNumber < 0)
        {
            return seekRecord(0);
        }

        // Steps forward only when more records may follow; otherwise the position is set to
        // totalRecordCount, which isEOF reports as past the end once the total is known.
        if ((currentRecordNumber >= 0) && (!totalRecordKnown || (currentRecordNumber < (totalRecordCount-1))))
        {
            if (seekRecord(currentRecordNumber+1))
            {
                return true;
            }
        }
        currentRecordNumber = totalRecordCount;
        return false;
    }

    public boolean movePrevious() throws ReportSDKException
    {
        if (initPending)
        {
            loadRowset();
        }

        // Stepping back from record 0 leaves the cursor before the first record, which isEOF
        // treats as EOF.
        if (currentRecordNumber <= 0)
        {
            currentRecordNumber = -1;
            return false;
        }
        seekRecord(currentRecordNumber-1);
        return true;
    }

    public boolean moveTo(int number) throws ReportSDKException
    {
        if (initPending)
        {
            loadRowset();
        }

        if (number < 0)
            return false;

        seekRecord(number);

        // Targets past the end are clamped by seekRecord, so landing below the target means the
        // record does not exist. Example: with 50 known records, moveTo(80) clamps to 49 and then
        // returns false.
        if (currentRecordNumber < number)
        {
            currentRecordNumber = -1;
            rowInBatch = -1;
            batchRecordCount = -1;
            return false;
        }

        // Landing on the last record of a known total returns false, although the cursor stays on
        // that record.
        if (!totalRecordKnown || (currentRecordNumber < (totalRecordCount-1)))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns whether recordNumber exists. A target inside the loaded batch only moves
     * batchCursor; any other target goes through the controller, and a target past the counted
     * total is clamped to the last record and yields false.
     */
    private boolean seekRecord(int recordNumber) throws ReportSDKException
    {
        boolean recordExists = false;
        boolean batchLoaded  = false;
        int analyzedRowInBatch = 0;

        if (batchRecordCount > 0)
        {
            // Integer.MAX_VALUE moves to the end and always goes through the controller
            if (recordNumber == Integer.MAX_VALUE)
            {
                analyzedRowInBatch = Integer.MAX_VALUE;
                batchLoaded = false;
            }
            else
            {
                if (!isEOF())
                {
                    // Example: on record 103 at row 3, seeking 105 gives row 5, which counts as
                    // loaded only if the batch holds more than 5 rows.
                    analyzedRowInBatch = rowInBatch + (recordNumber - currentRecordNumber);
                    batchLoaded = ((analyzedRowInBatch >= 0) && (analyzedRowInBatch < batchRecordCount));
                }
            }
        }

        if (!batchLoaded)
        {
            // the record is not in the current batch
            controller.fetchRowsetBatch(groupPath, rowset, recordNumber);

            int batchSize = controller.getRowsetBatchSize();

            // The batch size is the divisor below, so a non-positive size is rejected first.
            if (batchSize <= 0)
            {
                Object[] arguments = new Object[1];
                arguments[0] = String.valueOf(batchSize);
                ReportSDKException.throwReportSDKException(-2147467259,
                        SDKResourceManager.getStringWithParams("Error_InvalidBatchSize", controller.getLocale(), arguments));
            }

            RecordBatches batches = rowset.getRecordBatches();
            int batchCount = batches.size();

            if (!totalRecordKnown)
            {
                if (rowset.getIsTotalRecordKnown())
                {
                    totalRecordCount = rowset.getTotalRecordCount();
                    totalRecordKnown = true;
                }
                else
                {
                    // Example: 3 loaded batches of 100 give an estimate of 300 until the rowset
                    // reports its real total.
                    totalRecordCount = batchCount * batchSize;
                }
            }

            // With a total of 0 the target becomes -1, which leaves the cursor before the first
            // record.
            if (recordNumber >= totalRecordCount)
            {
                recordNumber = totalRecordCount-1;
            }
            else
            {
                recordExists = true;
            }

            // Example: batch size 100 and record 250 give batch 2, row 50; for -1, Java's
            // truncating division gives batch 0 and row -1.
            int batchNumber = recordNumber / batchSize;
            int localRowInBatch = recordNumber % batchSize;

            int localBatchRecordCount = 0;
            // A batch number beyond the loaded batches leaves the row count at 0, so the next seek
            // goes back through the controller.
            if (batchCount > batchNumber)
            {
                localBatchRecordCount = ((RecordBatch) batches.get(batchNumber)).getRecordCount();
            }

            currentRecordNumber = recordNumber;
            rowInBatch = localRowInBatch;
            batchRecordCount = localBatchRecordCount;
            batchCursor = null;

            if (!((batchNumber < 0) || (totalRecordCount <= 0)))
            {
                IRecordBatch batch = batches.getRecordBatch(batchNumber);

                if (batch != null)
                {
                    // The wrapper is repointed only when a new batch cursor is created; later
                    // seeks inside this batch only call moveTo on it.
                    batchCursor = batch.createCursor(CursorType.readOnly, 0 );

                    if (batchCursor != null)
                    {
                        cursorRecord.setRecord(batchCursor.getCurrentRecord());
                        batchCursor.moveTo(rowInBatch);
                    }

                }
                addCachedBatch(batchNumber);
            }
        }else
        {
            // Move cursor in current batch
            rowInBatch = analyzedRowInBatch;
            batchCursor.moveTo(rowInBatch);
            currentRecordNumber = recordNumber;

            recordExists = true;
        }
        return recordExists;
    }

    /**
     * Does nothing while every batch is kept. Batch numbers are appended without a duplicate
     * check, so a revisited batch can be listed twice.
     */
    private void addCachedBatch(int batchNumber) throws ReportSDKException
    {
        //add the batch number to the list of batch caches and then trim the list up
        if (numOfCachedBatches <= 0)
            return;

        cachedBatchIndexes.add(new Integer(batchNumber));
        trimCachedBatches();
    }

    /**
     * Needs a controller to have been set, because it fetches a fresh rowset for the current group
     * path and working metadata.
     */
    void loadRowset() throws ReportSDKException
    {
        initPending = false;

        totalRecordCount = 0;
        totalRecordKnown = true;
        rowset = null;

        //tell the controller to instantiate the rowset for us.
        rowset = (Rowset)controller.fetchRowset(groupPath, workingMetaData);

        //set our data to match the rowset
        currentRecordNumber = -1;
        rowInBatch = -1;
        batchRecordCount = -1;
        // The total is reset to unknown after the fetch so seekRecord(0) derives it from the new
        // rowset.
        totalRecordKnown = false;
        totalRecordCount = -1;

        // and then load the initial batch
        seekRecord(0);
    }

    void setGroupPath(IGroupPath gp)
    {
        groupPath = (GroupPath)gp;
        initPending = true;
    }

    /**
     * Builds workingMetaData, a shallow clone used for fetching with the first report path special
     * field removed. metaData keeps the full field list, and cursorRecord puts the path value back
     * at its old index.
     */
    void setMetaData(IRowsetMetaData rsmd)
    {
        this.metaData = (RowsetMetaData)rsmd;
        this.workingMetaData = null;
        this.reportPathIndex = -1;

        if (metaData != null)
        {
            Fields orgFields = this.metaData.getDataFields();
            Fields cloneFields = (Fields)orgFields.clone(false);
            workingMetaData = (RowsetMetaData)this.metaData.clone(false);
            workingMetaData.setDataFields(cloneFields);

            int numIndices = orgFields.size();
            for (int i = 0; i < numIndices; i++)
            {
                IField field = orgFields.getField(i);
                if (field instanceof SpecialField)
                {
                    if (((SpecialField)field).getSpecialType() == SpecialFieldType.reportPath)
                    {
                        reportPathIndex = i;
                        // reportPath is still null if no controller has been set;
                        // setRowsetController fills it in, so the two setters work in either
                        // order.
                        cursorRecord.setReportPath(reportPathIndex, reportPath);
                        // Removing from the clone inside the loop is sound because of the break,
                        // and the clone's indices match orgFields up to here.
                        cloneFields.remove(i);
                        break;
                    }
                }
            }
        }

        initPending = true;
    }

    /**
     * @param noBatches the number of batches to keep alive
     * @throws ReportSDKException thrown if releasing a batch fails.
     */
    public void setNumOfCachedBatches(int noBatches) throws ReportSDKException
    {
        // Any non-positive value is stored as -1, meaning keep every batch.
        if (noBatches <= 0)
        {
            noBatches = -1;
        }

        if (numOfCachedBatches == noBatches)
            return;

        int oldNumOfBatches = numOfCachedBatches;
        numOfCachedBatches = noBatches;

        // Without a loaded rowset only the limit is stored; it then applies as seekRecord adds
        // batches.
        if ((controller == null) || (rowset == null))
        {
            return;
        }
        // Going from keep-all to a limit rebuilds the lowest-numbered batches and lists the rest.
        // Example: 10 batches and a limit of 3 rebuild batches 0 to 6 and list 7, 8 and 9.
        if (oldNumOfBatches <= 0)
        {
            //was keeping all batches now need to cull down the list
            cachedBatchIndexes.clear();
            RecordBatches batches = rowset.getRecordBatches();

            if (batches != null)
            {
                int batchCount = batches.size();
                int trimCount = Math.max(0, batchCount - numOfCachedBatches);
                int i;

                for (i=0; i<trimCount; i++)
                {
                    controller.rebuildBatchTail(rowset, i);
                }

                for (i=trimCount; i<batchCount; i++)
                {
                    cachedBatchIndexes.add(new Integer(i));
                }
            }
        }else if (numOfCachedBatches < 0)
        {
            // Switching to keep-all clears the list and rebuilds no batch.
            cachedBatchIndexes.clear();
        }else
        {
            // Changing from one positive limit to another trims the existing list to the new size.
            trimCachedBatches();
        }

    }

    /**
     * Assign a new RowsetController to this cursor
     *
     */
    void setRowsetController(RowsetController controller)
    {
        this.controller = controller;
        this.initPending = true;

        if (this.controller != null)
        {
            reportPath = (String)this.controller.getSpecialFieldValue(SpecialFieldType.reportPath);

            // Only applied once setMetaData has found a report path field.
            if (reportPathIndex >= 0)
            {
                cursorRecord.setReportPath(reportPathIndex, reportPath);
            }
        }
    }

    /**
     * Drops the oldest entries until no more than numOfCachedBatches remain and rebuilds each
     * dropped batch. An entry equal to the newest batch is dropped without a rebuild. Example:
     * list [2, 5, 2] with limit 2 removes the first 2 without a rebuild, leaving [5, 2].
     */
    private void trimCachedBatches() throws ReportSDKException
    {
        if (numOfCachedBatches <= 0 || cachedBatchIndexes.isEmpty())
            return;

        int lastIndex = ((Integer)cachedBatchIndexes.getLast()).intValue();

        while (cachedBatchIndexes.size() > numOfCachedBatches)
        {
            int xPurge = ((Integer)cachedBatchIndexes.getFirst()).intValue();
            if (xPurge != lastIndex)
                controller.rebuildBatchTail(rowset, xPurge);
            cachedBatchIndexes.removeFirst();
        }
    }

}
