/*
 * Provides a read-only cursor that moves both ways over a rowset which a RowsetController fetches
 * in batches for one group path. Setting the controller, group path or metadata marks the cursor
 * stale, and the next navigation call reloads it through load, which fetches the rowset and seeks
 * to record 0. Positions are absolute record numbers: seekTo reuses the current batch when the
 * target lies inside it, and otherwise asks the controller for the row and builds a new cursor
 * over the batch that holds it. Until the rowset reports its total, the count is estimated as the
 * number of batches times the batch size. With a positive cache limit, visited batch indexes are
 * queued and the oldest are handed back to the controller through addRecordKeyToBatch.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.CursorType;
import com.jalrolor.sdk.occa.report.data.FetchedRecordCountInfo;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.GroupPath;
import com.jalrolor.sdk.occa.report.data.ICursor;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.data.IRecordBatch;
import com.jalrolor.sdk.occa.report.data.IRowsetMetaData;
import com.jalrolor.sdk.occa.report.data.Record;
import com.jalrolor.sdk.occa.report.data.RecordBatch;
import com.jalrolor.sdk.occa.report.data.RecordBatches;
import com.jalrolor.sdk.occa.report.data.Rowset;
import com.jalrolor.sdk.occa.report.data.RowsetMetaData;
import com.jalrolor.sdk.occa.report.data.SpecialField;
import com.jalrolor.sdk.occa.report.data.SpecialFieldType;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.LinkedList;

public class RowsetCursor implements ICursor
{
    /**
     * setRowsetController must be called before any method that triggers load, because load
     * fetches through the controller.
     */
    RowsetCursor()
    {
    }

    /**
     * The cursor is read-only, so inserting and deleting records are never supported.
     */
    public void addNew()
    {
        throw new UnsupportedOperationException();
    }

    public void delete()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * No load is triggered here. Before the first load the position is -1, so the result is null.
     * Otherwise the same cursorRecord object is returned each time.
     */
    public Record getCurrentRecord()
    {
        if (this.isEOF())
        {
            return null;
        }
        return this.cursorRecord;
    }

    /**
     * The result is -1 while the cursor is before the first record.
     */
    public int getCurrentRecordNumber() throws ReportSDKException
    {
        if (this.needsLoad)
        {
            this.load();
        }
        return this.currentRecord;
    }

    public IGroupPath getGroupPath()
    {
        return this.groupPath;
    }

    public boolean getIsTotalRecordKnown()
    {
        return this.totalRecordKnown;
    }

    public RowsetMetaData getMetaData()
    {
        return this.metaData;
    }

    public int getNumOfCachedBatches()
    {
        return this.numOfCachedBatches;
    }

    /**
     * A load failure is swallowed; the count is then -1 and the total unknown. Whether the total is
     * known is reported through the argument.
     */
    public int getRecordCount(FetchedRecordCountInfo fetchedRecordCountInfo)
    {
        try
        {
            // While the total is unknown, the count returned is the estimate set by seekTo rather
            // than an exact total.
            if (this.needsLoad)
            {
                this.load();
            }
        }
        catch (ReportSDKException e)
        {
            /* ok to fail */
            this.totalRecordKnown = false;
            this.recordCount = -1;
        }
        fetchedRecordCountInfo.setIsTotalRecordsKnown(this.totalRecordKnown);
        return this.recordCount;
    }

    public Rowset getRowset() throws ReportSDKException
    {
        if (this.needsLoad)
        {
            this.load();
        }
        return this.rowset;
    }

    public RowsetController getRowsetController()
    {
        return this.rowsetController;
    }

    public boolean isEOF()
    {
        // The cursor is at the end when it is before the first record, or at or past a known
        // count. For example, with 10 known records, position 10 is at the end. While the total is
        // unknown, only the before-first state reports the end.
        if (this.currentRecord < 0 || (this.totalRecordKnown && this.currentRecord >= this.recordCount))
        {
            return true;
        }
        return false;
    }

    public void moveFirst() throws ReportSDKException
    {
        // load already seeks to record 0, so the explicit seek is needed only when the cursor was
        // already loaded.
        if (this.needsLoad)
        {
            this.load();
        }
        else
        {
            this.seekTo(0);
        }
    }

    public void moveLast() throws ReportSDKException
    {
        if (this.needsLoad)
        {
            this.load();
        }
        // With a known count, an empty rowset leaves the position unchanged.
        if (this.totalRecordKnown)
        {
            if (this.recordCount > 0)
            {
                this.seekTo(this.recordCount - 1);
            }
        }
        else
        {
            // Integer.MAX_VALUE skips the cached-batch path and lets seekTo clamp the target to
            // the last record of whatever count it then holds.
            this.seekTo(Integer.MAX_VALUE);
        }
    }

    public boolean moveNext() throws ReportSDKException
    {
        if (this.needsLoad)
        {
            this.load();
        }

        // From the before-first state, moveNext goes to record 0.
        if (this.currentRecord < 0)
        {
            return this.seekTo(0);
        }

        // At or past the last known record, the position is parked one past the end so isEOF
        // reports true.
        if (this.totalRecordKnown && this.currentRecord >= this.recordCount - 1)
        {
            this.currentRecord = this.recordCount;
            return false;
        }

        if (!this.seekTo(this.currentRecord + 1))
        {
            // A failed seek leaves the position at the last record, so the position is moved one
            // past the end here.
            this.currentRecord = this.recordCount;
            return false;
        }
        return true;
    }

    public boolean movePrevious() throws ReportSDKException
    {
        if (this.needsLoad)
        {
            this.load();
        }
        // At or before the first record, the cursor is parked before the first record.
        if (this.currentRecord <= 0)
        {
            this.currentRecord = -1;
            return false;
        }
        // True is returned whatever seekTo reports.
        this.seekTo(this.currentRecord - 1);
        return true;
    }

    public boolean moveTo(int nRecordNum) throws ReportSDKException
    {
        if (this.needsLoad)
        {
            this.load();
        }
        // A negative target is rejected without moving.
        if (nRecordNum < 0)
        {
            return false;
        }
        this.seekTo(nRecordNum);
        // When the seek was clamped below the target, all batch state is cleared so the next seek
        // must fetch. The return value is true only when more records may follow. For example,
        // with 10 known records, moveTo(4) gives true, moveTo(9) gives false, and moveTo(15)
        // clamps to 9 and then returns false.
        if (this.currentRecord < nRecordNum)
        {
            this.currentRecord = -1;
            this.offsetInBatch = -1;
            this.batchRecordCount = -1;
            return false;
        }
        return(!this.totalRecordKnown || this.currentRecord < this.recordCount - 1);
    }

    private boolean seekTo(int nRecordNum) throws ReportSDKException
    {
        boolean seekSucceeded = false;
        boolean useCachedBatch = false;
        int nNewOffset = 0;
        // The cached batch is reused when the target lies inside it. For example, with a batch of
        // 100 records and position 250 at offset 50, seeking 280 gives offset 80, which is a hit,
        // while seeking 180 gives -20, which is a miss.
        if (this.batchRecordCount > 0)
        {
            // Integer.MAX_VALUE is handled apart so the offset arithmetic is not done for it and
            // the fetch path always runs.
            if (nRecordNum == Integer.MAX_VALUE)
            {
                nNewOffset = Integer.MAX_VALUE;
                useCachedBatch = false;
            }
            else if (!this.isEOF())
            {
                nNewOffset = this.offsetInBatch + nRecordNum - this.currentRecord;
                useCachedBatch = (nNewOffset >= 0 && nNewOffset < this.batchRecordCount);
            }
        }
        if (useCachedBatch)
        {
            this.offsetInBatch = nNewOffset;
            this.batchCursor.moveTo(this.offsetInBatch);
            this.currentRecord = nRecordNum;
            seekSucceeded = true;
        }
        else
        {// cache miss
            this.rowsetController.fetchRowAt(this.groupPath, this.rowset, nRecordNum);
            int nBatchSize = this.rowsetController.getRowsetBatchSize();
            // The batch size is used as a divisor below, so it must be positive.
            if (nBatchSize <= 0)
            {
                Object[] strings = { String.valueOf(nBatchSize) };
                ReportSDKException.throwReportSDKException(-2147467259,
                                                           SDKResourceManager.getStringWithParams("Error_InvalidBatchSize",
                        this.rowsetController.getLocale(), strings));
            }
            RecordBatches recordBatches = this.rowset.getRecordBatches();
            int recordBatchCount = recordBatches.size();
            // Once the total is known, later fetches no longer change recordCount. For example, an
            // unknown total with 3 batches of size 100 is estimated as 300.
            if (!this.totalRecordKnown)
            {
                if (this.rowset.getIsTotalRecordKnown())
                {
                    this.recordCount = this.rowset.getTotalRecordCount();
                    this.totalRecordKnown = true;
                }
                else
                {
                    this.recordCount = recordBatchCount * nBatchSize;
                }
            }
            // A target past the count is clamped to the last record and reported as a failure.
            // With a count of 0 it becomes -1, and the batch cursor is then left null.
            if (nRecordNum >= this.recordCount)
            {
                nRecordNum = this.recordCount - 1;
                seekSucceeded = false;
            }
            else
            {
                seekSucceeded = true;
            }
            // For example, with a batch size of 100, record 250 falls in batch 2 at offset 50.
            int nBatchNum = nRecordNum / nBatchSize;
            int nOffsetInBatch = nRecordNum % nBatchSize;
            int nRecordCount = 0;
            // A batch missing from the list gives a record count of 0, so the next seek cannot
            // take the cached path.
            if (recordBatchCount > nBatchNum)
            {
                RecordBatch recordBatch = (RecordBatch)recordBatches.get(nBatchNum);
                nRecordCount = recordBatch.getRecordCount();
            }
            this.currentRecord = nRecordNum;
            this.offsetInBatch = nOffsetInBatch;
            this.batchRecordCount = nRecordCount;
            this.batchCursor = null;
            if (nBatchNum >= 0 && this.recordCount > 0)
            {
                IRecordBatch iBatch = recordBatches.getRecordBatch(nBatchNum);
                if (iBatch != null)
                {
                    this.batchCursor = iBatch.createCursor(CursorType.readOnly, 0);
                    if (this.batchCursor != null)
                    {
                        this.cursorRecord.setRecord(this.batchCursor.getCurrentRecord());
                        this.batchCursor.moveTo(this.offsetInBatch);
                    }
                }
                // Every fetch path that builds a batch cursor records the batch index, so the
                // cache limit can be enforced.
                this.addCachedBatch(nBatchNum);
            }
        }
        return seekSucceeded;
    }

    private void addCachedBatch(int batchIndex) throws ReportSDKException
    {
        // Batches are tracked only when a positive limit is set. Revisiting a batch appends its
        // index again.
        if (this.numOfCachedBatches > 0)
        {
            this.cachedBatches.add(new Integer(batchIndex));
            this.trimCache();
        }
    }

    void load() throws ReportSDKException
    {
        // needsLoad is cleared before the fetch, so a failed fetch is not retried by later calls
        // until a setter marks the cursor stale again. The fetch uses rowsetMetaData, whose field
        // list omits the report-path field.
        this.needsLoad = false;
        this.totalRecordKnown = true;
        this.recordCount = 0;
        this.rowset = null;
        this.rowset = (Rowset)this.rowsetController.fetchRowset(this.groupPath, this.rowsetMetaData);
        this.currentRecord = -1;
        this.offsetInBatch = -1;
        this.batchRecordCount = -1;
        this.recordCount = -1;
        this.totalRecordKnown = false;
        // Seeking to 0 sets the exact count or the estimate, and positions the cursor at the first
        // record.
        this.seekTo(0);
    }

    void setGroupPath(IGroupPath iGroupPath)
    {
        this.groupPath = (GroupPath)iGroupPath;
        this.needsLoad = true;
    }

    void setMetaData(IRowsetMetaData iRowsetMetaData)
    {
        // The caller's metadata is kept for getMetaData. A shallow copy is made whose field list
        // drops the first report-path special field, and that copy is what load fetches with. The
        // field's column index is recorded so cursorRecord can supply the report path for it.
        this.metaData = (RowsetMetaData)iRowsetMetaData;
        this.rowsetMetaData = null;
        this.reportPathFieldIndex = -1;
        if (this.metaData != null)
        {
            Fields resultFields = this.metaData.getDataFields();
            Fields fields = (Fields)resultFields.clone(false);
            this.rowsetMetaData = (RowsetMetaData)this.metaData.clone(false);
            this.rowsetMetaData.setDataFields(fields);
            int nSize = resultFields.size();
            for (int i = 0; i < nSize; ++i)
            {
                IField field = resultFields.getField(i);
                if (field instanceof SpecialField &&
                        ((SpecialField)field).getSpecialType() == SpecialFieldType.reportPath )
                {
                        this.reportPathFieldIndex = i;
                        this.cursorRecord.setReportPath(this.reportPathFieldIndex, this.reportPath);
                        fields.remove(i);
                        break;
                }
            }
        }
        this.needsLoad = true;
    }

    public void setNumOfCachedBatches(int maxCachedBatches) throws ReportSDKException
    {
        // Zero or a negative limit means unlimited, and both are stored as -1.
        if (maxCachedBatches <= 0)
        {
            maxCachedBatches = -1;
        }
        if (this.numOfCachedBatches == maxCachedBatches)
        {
            return;
        }

        int previousValue = this.numOfCachedBatches;
        this.numOfCachedBatches = maxCachedBatches;
        if (this.rowsetController != null && this.rowset != null)
        {
            // When moving from unlimited to a limit n, all but the newest n batches are released
            // and the newest n are queued. For example, 7 batches with limit 3 gives a cutoff of
            // 4, so batches 0–3 are released and 4–6 are queued. Without a loaded rowset, only the
            // new value is stored.
            if (previousValue <= 0)
            {
                // All batches were cached before: release all but the newest ones
                this.cachedBatches.clear();
                RecordBatches recordBatches = this.rowset.getRecordBatches();
                if (recordBatches != null)
                {
                    int recordBatchCount = recordBatches.size();
                    int cutoffIndex = Math.max(0, recordBatchCount - this.numOfCachedBatches);

                    for (int i = 0; i < cutoffIndex; ++i)
                    {
                        this.rowsetController.addRecordKeyToBatch(this.rowset, i);
                    }

                    for (int i = cutoffIndex; i < recordBatchCount; ++i)
                    {
                        this.cachedBatches.add(new Integer(i));
                    }
                }
            }
            else if (this.numOfCachedBatches < 0)
            {

                // When moving to unlimited, the queue is only cleared and no batch is released.
                this.cachedBatches.clear();

            }
            else
            {
                this.trimCache();
            }
        }
    }

    void setRowsetController(RowsetController rowsetController)
    {
        this.rowsetController = rowsetController;
        this.needsLoad = true;
        if (this.rowsetController != null)
        {
            // Whichever of setMetaData and setRowsetController runs second supplies the report
            // path to cursorRecord, so their order does not matter.
            this.reportPath = (String)this.rowsetController.getSpecialFieldValue(SpecialFieldType.reportPath);
            if (this.reportPathFieldIndex >= 0)
            {
                this.cursorRecord.setReportPath(this.reportPathFieldIndex, this.reportPath);
            }
        }
    }

    // Releases the oldest cached batches beyond the limit, keeping the most recently added one.
    private void trimCache() throws ReportSDKException
    {
        if (this.numOfCachedBatches > 0)
        {
            int curBatch = ((Integer)this.cachedBatches.getLast()).intValue();
            while (this.cachedBatches.size() > this.numOfCachedBatches)
            {
                int batchToRemove = ((Integer)this.cachedBatches.getFirst()).intValue();
                // The newest batch is never released, even if an older duplicate of it is trimmed.
                // For example, with limit 2 and queue [1,3,1], the first 1 is dropped without
                // release, leaving [3,1].
                if (batchToRemove != curBatch)
                {
                    this.rowsetController.addRecordKeyToBatch(this.rowset, batchToRemove);
                }
                this.cachedBatches.removeFirst();
            }
        }
    }

    private GroupPath groupPath = null;
    private RowsetController rowsetController = null;
    private Rowset rowset = null;
    private RowsetMetaData metaData = null;
    private RowsetMetaData rowsetMetaData = null;
    /**
     * A single record wrapper is reused for every position the cursor moves to.
     */
    private RowsetCursorRecord cursorRecord = new RowsetCursorRecord();
    private int offsetInBatch = -1;
    private int currentRecord = -1;
    /**
     * A value of -1 or 0 means no usable cached batch, which forces the next seek to fetch.
     */
    private int batchRecordCount = -1;
    /**
     * This count is exact when totalRecordKnown is true and an estimate otherwise.
     */
    private int recordCount = -1;
    private boolean totalRecordKnown = false;
    private boolean needsLoad = true;
    private int reportPathFieldIndex = -1;
    private int numOfCachedBatches = -1;
    /**
     * The queue holds visited batch indexes, oldest first.
     */
    private LinkedList cachedBatches = new LinkedList();
    private String reportPath = null;
    private ICursor batchCursor = null;
}
