package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Methods for traversing the Records in the recordbatch. Only numeric
 * indexing based traversals are supported at this moment.<br>
 * The cursor is initially positioned on the first record.<br>
 */
class RecordBatchCursor implements ICursor
{
    public RecordBatchCursor()
    {
    }

    /**
     * Add a new record at the back of the collection.
     * After the add, the cursor position will be on the 
     * newly added record.
     */
    public void addNew()
    {
        // Appends an empty record and moves the cursor onto it. The batch must already be set, or
        // this throws NullPointerException.
        m_RecordBatch.addNewRecord();

        m_nIndex = m_RecordBatch.getRecordCount() - 1; 

        adjust();
    }

    /**
     * Copy the values of the record at the cursor position
     * into the current record.
     *
     */
    private void adjust()
    { 
    	// The cursor exposes a buffer that copies values from the stored record, so changes made
    	// to getCurrentRecord do not reach the batch.
    	Record temp = m_RecordBatch.getRecord(m_nIndex);
    	if(temp != null){
            m_CurrentRecord.clear();
            m_CurrentRecord.addAll(temp);    		
    	}
    }

    /**
     * Delete the current record. After deletion, the cursor stays at the same
     * position, which then holds the next record; if the deleted record was the
     * last one, the cursor moves to the new last record.
     */
    public void delete()
    {
        m_RecordBatch.deleteRecord(m_nIndex);

        int recCount =  m_RecordBatch.getRecordCount();

        if(m_nIndex >= recCount)
        {
            // If the last record was deleted, the cursor steps back to the new last record; an
            // emptied batch leaves the index at -1.
            m_nIndex = recCount - 1;
        }

        if(m_nIndex >= 0 && recCount > m_nIndex)
        {
            adjust (); 
        }
    }

    /**
     * @see ICursor#getCurrentRecord()
     */
    public Record getCurrentRecord()
    {
        return m_CurrentRecord;
    }

    /**
     * @see ICursor#getCurrentRecordNumber()
     */
    public int getCurrentRecordNumber()
    {
        return m_nIndex;
    }

    /**
     * @see ICursor#getIsTotalRecordKnown()
     */
    public boolean getIsTotalRecordKnown()
    {
        return true;
    }

    /**
     * @see ICursor#getRecordCount(FetchedRecordCountInfo)
     *
     */
    public int getRecordCount(FetchedRecordCountInfo fetchedRecCountInfo)
    {
        if(m_RecordBatch == null)
            return 0;
        else
            return m_RecordBatch.getRecordCount();
    }

    /**
     * @see ICursor#isEOF
     */
    public boolean isEOF()
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        // The idea is that if the index of the cursor is < 0,
        // then we are beyond the BOF
        // if the index of the cursor is >= number of records
        // then we are beyond past the EOF

        int recCount =  m_RecordBatch.getRecordCount();

        if(m_nIndex < 0 || recCount <= m_nIndex)
        {
            return true;
        }
        else
            return false;

    }

    /**
     * Move to the first record.
     */
    public void moveFirst()
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
 
    	// On an empty batch the index and buffer stay unchanged, so callers should check isEOF
    	// rather than assume a valid position.
    	if( m_RecordBatch.getRecordCount() <= 0 ) return;
        m_nIndex = 0;

        adjust();
    }

    /**
     * Move to the last record.
     */
    public void moveLast()
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        int recCount =  m_RecordBatch.getRecordCount();

    	if( recCount <= 0 ) return;
        m_nIndex = recCount - 1;

        adjust();
    }
    /**
     * Move forward by one record
     */
    public boolean moveNext()
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        int recCount =  m_RecordBatch.getRecordCount();

        // The index moves even when the result is false, so after a failed moveNext the cursor
        // stands past the end and isEOF returns true.
        m_nIndex++;

        if(m_nIndex >= 0 && recCount > m_nIndex)
        {
            adjust();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Move back by one record
     */
    public boolean movePrevious()
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        int recCount =  m_RecordBatch.getRecordCount();

        m_nIndex--;

        if(m_nIndex >= 0 && recCount > m_nIndex)
        {
            adjust();
            return true;
        }
        else
        {
            return false;
        }
    }
    /**
     * Moves to the specific index. Indexing starts with 0.
     * Returns whether more records follow the requested index.
     */
    public boolean moveTo(int nIndex)
        throws com.jalrolor.sdk.occa.report.lib.ReportSDKException
    {
        int recCount =  m_RecordBatch.getRecordCount();

        if(nIndex < 0)
            throw new java.lang.IllegalArgumentException();

        // A request past the end clamps to the last record; for example, moveTo(10) on 3 records
        // lands on index 2 and returns false.
        if(nIndex >= recCount)
        {
           m_nIndex = recCount - 1;
        }
        else
        {
            m_nIndex = nIndex;
        }


        if(m_nIndex < 0 || recCount <= m_nIndex)
        {
            return false;
        }
        else
        { 
            adjust();
            // Compares the requested index, not the clamped one, so the result is true only when a
            // record follows it.
            return (nIndex < (recCount - 1));
        } 
    }

    public void setRecordBatch(RecordBatch rs)
    {
        m_RecordBatch = rs;
    }

    /**
     * The current record.
     */
    private Record m_CurrentRecord = new Record();

    /**
     * The RecordBatch over which we are traversing
     */
    private RecordBatch m_RecordBatch = null;

    /**
     * The index of the current record. Also indicates
     * the cursor position.
     */
    private int m_nIndex = 0;
}
