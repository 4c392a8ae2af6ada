/*
 * Gives read-only, record-by-record navigation over search results that a SearchResultState
 * delivers in batches. Each move goes through seekTo, which steps inside the loaded batch when it
 * can and otherwise asks the provider to advance until the target batch exists. It then reloads
 * the rowset, batches and batch size, and builds a cursor on that batch. The absolute position,
 * the position within the batch and the total count (exact or estimated) are shared across moves
 * and decide EOF. Adding and deleting records are rejected.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.CursorType;
import com.jalrolor.sdk.occa.report.data.FetchedRecordCountInfo;
import com.jalrolor.sdk.occa.report.data.ICursor;
import com.jalrolor.sdk.occa.report.data.IRecordBatch;
import com.jalrolor.sdk.occa.report.data.IRowset;
import com.jalrolor.sdk.occa.report.data.IRowsetMetaData;
import com.jalrolor.sdk.occa.report.data.Record;
import com.jalrolor.sdk.occa.report.data.RecordBatch;
import com.jalrolor.sdk.occa.report.data.RecordBatches;
import com.jalrolor.sdk.occa.report.data.Rowset;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

public class SearchResultCursor implements ICursor
{
    private RecordBatches recordBatches = null;
    private SearchResultState rowsetProvider = null;
    private IRowset rowset = null;
    private Record currentRecord = new Record();
    private ICursor batchCursor = null;
    private int batchSize = -1;

    private int batchIndex = -1;
    private int indexInBatch = -1;
    private int position = -1;
    private boolean totalKnown = false;

    /**
     * Record count of the batch the cursor is in; -1 until a batch is loaded, which makes seekTo
     * skip its in-batch shortcut.
     */
    private int batchRecordCount = -1;
    /**
     * Exact once totalKnown is true; before that it is an estimate of loaded batches times batch
     * size.
     */
    private int totalCount = -1;

    /**
     * Cleared by the first seekTo, so moveTo can tell a fresh cursor from one moved before the
     * start.
     */
    private boolean beforeFirst = true;

    SearchResultCursor( SearchResultState rowsetProvider)
    {
        this.rowsetProvider = rowsetProvider;
        rowset = this.rowsetProvider.getRowset();
        // With no rowset from the provider yet, an empty Rowset stands in so later calls have
        // batches and a batch size to read.
        if( rowset == null )
            rowset = new Rowset();
        recordBatches = rowset.getRecordBatches();
        batchSize = rowset.getBatchSize();
    }

    public void addNew()
    {
        throw new UnsupportedOperationException();
    }

    public void delete()
    {
        throw new UnsupportedOperationException();
    }

    public Record getCurrentRecord()
    {
        return currentRecord;
    }

    public int getCurrentRecordNumber()
    {
        // Rebuilt from batch coordinates: with batchSize 10, batchIndex 2 and indexInBatch 3 this
        // gives 23.
        return batchIndex * batchSize + indexInBatch;
    }

    public boolean getIsTotalRecordKnown()
    {
        return totalKnown;
    }

    public int getRecordCount(FetchedRecordCountInfo frci)
    {
        // Reads the rowset's own count and flag, not the cursor's cached totalCount.
        frci.setIsTotalRecordsKnown(rowset.getIsTotalRecordKnown());
        return rowset.getTotalRecordCount();
    }

    public IRowset getRowset()
    {
        return rowset;
    }

    public IRowsetMetaData getRowsetMetaData()
    {
        // Prefers the provider's current rowset, which may be newer than the one this cursor
        // holds.
        IRowset r = rowsetProvider.getRowset();
        if( r == null )
            r = rowset;
        return r.getMetaData();
    }

    public boolean isEOF() throws ReportSDKException
    {
        if( position < 0 || ( totalKnown && position >= totalCount ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void moveFirst() throws ReportSDKException
    {
        seekTo(0);
    }

    public void moveLast() throws ReportSDKException
    {
        if( !totalKnown )
        {
            // With the total unknown, seeking to the largest int makes seekTo advance until the
            // provider runs out, which fixes totalCount before the real seek.
            seekTo(Integer.MAX_VALUE);
        }
        seekTo(totalCount - 1);
    }

    public boolean moveNext() throws ReportSDKException
    {
        // A move from -1 (after construction, movePrevious or a failed moveTo) goes to record 0.
        // Past the end, position is set to totalCount so isEOF stays true.
        if( totalKnown && position >= totalCount - 1 )
        {
            position = totalCount;
            return false;
        }
        return seekTo(position + 1);
    }

    public boolean movePrevious() throws ReportSDKException
    {
        if( position <= 0 )
        {
            position = -1;
            return false;
        }
        return seekTo(position - 1);
    }

    public boolean moveTo(int recordNo) throws ReportSDKException
    {
        if( recordNo < 0 )
        {
            throw new IllegalArgumentException();
        }
        // A cursor already moved before the start (position -1 after a seek) refuses moveTo; only
        // a never-moved one may jump from -1.
        if( !beforeFirst && position < 0 )
        {
            return false;
        }
        seekTo(recordNo);

        // seekTo clamps a target past the end to the last record, so a lower position means the
        // record does not exist; the cursor is reset before the start.
        if( position < recordNo )
        {
            position = -1;
            indexInBatch = -1;
            batchRecordCount = -1;
            return false;
        }

        // Reports false when the record reached is the last of a known total.
        return ( !totalKnown || position < ( totalCount - 1 ) );
    }

    private boolean seekTo(int recNo) throws ReportSDKException
    {
        boolean isTestValid = false;

        int cursorPos = Integer.MIN_VALUE;

        if( batchRecordCount > 0 )
        {
            if( recNo == Integer.MAX_VALUE )
            {
                cursorPos = Integer.MAX_VALUE;
                isTestValid = false;
            }
            else
            {
                // At EOF cursorPos stays at MIN_VALUE, so the shortcut test fails and a full seek
                // follows.
                if( !isEOF() )
                {
                    // Offset from the current spot: indexInBatch 3, position 23, recNo 25 gives 5,
                    // usable only if under batchRecordCount.
                    cursorPos = indexInBatch + ( recNo - position );
                }
                isTestValid = ( cursorPos >= 0 && cursorPos < batchRecordCount );
            }
        }

        boolean isResultValid;
        if( !isTestValid )
        {
            try
            {
                int targetBatch =  recNo / batchSize;
                int newTop = targetBatch;
                // fetch batches until the target batch is loaded or no more are available
                for (int i = recordBatches.size() - 1; i < newTop; i++)
                {
                    if( !rowsetProvider.advance() )
                        break;
                }
                rowset = rowsetProvider.getRowset();
                recordBatches = rowset.getRecordBatches();
                batchSize = rowset.getBatchSize();
                int theSize = recordBatches.size();
                // When the provider ran out early, the last loaded batch is used.
                if( targetBatch >= theSize )
                    targetBatch = theSize - 1;
                if( !totalKnown )
                {
                    if( rowset.getIsTotalRecordKnown() )
                    {
                        totalCount = rowset.getTotalRecordCount();
                        totalKnown = true;
                    }
                    else
                    {
                        // An unknown total is estimated as if every loaded batch were full, e.g. 3
                        // batches of 10 give 30.
                        totalCount = theSize * batchSize;
                    }
                }
                // A target past the end is clamped to the last record and the seek reports false.
                if( recNo >= totalCount )
                {
                    recNo = totalCount - 1;
                    isResultValid = false;
                }
                else
                {
                    isResultValid = true;
                }
                // Index inside the batch from the possibly clamped recNo, e.g. 25 with batchSize
                // 10 gives 5.
                int recordIndex = recNo % batchSize;
                int bRecordCount = 0;
                if( theSize > targetBatch )
                    bRecordCount = ( (RecordBatch)recordBatches.getRecordBatch(targetBatch) ).getRecordCount();
                batchIndex = targetBatch;
                position = recNo;
                indexInBatch = recordIndex;
                batchRecordCount = bRecordCount;
                batchCursor = null;
                currentRecord = new Record();

                if( targetBatch >= 0 )
                {
                    IRecordBatch rb = recordBatches.getRecordBatch(targetBatch);
                    if( rb != null )
                    {
                        batchCursor = rb.createCursor(CursorType.readOnly, 0);
                        if( batchCursor != null )
                        {
                            currentRecord = batchCursor.getCurrentRecord();
                            batchCursor.moveTo(indexInBatch);
                        }
                    }
                }
            }
            catch (java.lang.IndexOutOfBoundsException ibe)
            {    // the requested batch is not available
                // An out-of-range batch lookup ends the seek with false, without clearing
                // beforeFirst.
                return false;
            }

        }
        else
        {
            // Same batch: only the batch cursor moves, no fetch.
            indexInBatch = cursorPos;
            batchCursor.moveTo(indexInBatch);
            position = recNo;
            isResultValid = true;
        }

        beforeFirst = false;

        return isResultValid;
    }
}
