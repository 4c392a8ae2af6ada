package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/** Defines the behavior of a ICursor to move about an ordered set of records
      within a RecordBatch.
 */
class RecordBatchCursor implements ICursor
{
    /**
     * This single buffer is reused: every move clears it and refills it with a copy of the values
     * at the new position, so a reference taken earlier changes with the cursor.
     */
    private Record currentRecord = new Record();
    private RecordBatch recordBatch = null;
    private int position = 0;

	//
	// Constructors
	//
    /**
	 * Constructs a new instance; the record batch is set with setRecordBatch.
     */
    public RecordBatchCursor ()
    {
    }
	/**
	 * Adds a new empty record to the record batch. The current record is the empty record.
	 */
    public void addNew()
    {
		recordBatch.addRecord();
		// The new record is always appended, so the cursor moves to the last index.
		position = recordBatch.getRecordCount() - 1;
		loadCurrentRecord();
    }
    private void loadCurrentRecord()
    {
		Record record = recordBatch.getRecord(position);
		// If the slot is null, the buffer keeps the previous record's values.
		if (record != null)
		{
			currentRecord.clear();
			currentRecord.addAll(record);
		}
    }

	/**
	 * Deletes the current record from the record batch.
	 */
	public void delete()
	{
		recordBatch.removeRecord(position);
		int recordCount = recordBatch.getRecordCount();
		boolean onValidRecord;
		// Go to previous record.
		if (position >= recordCount)
		{
			position = recordCount - 1;
		}
		onValidRecord = (position >= 0) && (recordCount > position);
		// Load the previous record if we went back.
		if (onValidRecord)
		{
			loadCurrentRecord();
		}
	}
    /**
	 * Gets a reference to the current record.
	 * The contents of the record change when the cursor is moved to different local in the record batch.
     * @return Reference to the current record.
     */
    public Record getCurrentRecord()
    {
		return currentRecord;
    }

    /**
	 * Gets the current record number, determined as a zero-based index to the current record in the batch.
     * @return The current record number.
     */
    public int getCurrentRecordNumber()
    {
		return position;
    }
	/**
	 * Always true, because the whole batch is held in memory.
	 */
	public boolean getIsTotalRecordKnown() 
	{
		return true;
	}
	public int getRecordCount(FetchedRecordCountInfo countInfo)
	{
		if (recordBatch == null)
		{
			return 0;
		}
		else
		{
			return recordBatch.getRecordCount();
		}
	}

	/**
	 * Checks if the cursor is moved beyond the end of the record set.
	 * @return true if the cursor is moved beyond the end of the record set, false if otherwise.
	 */
	public boolean isEOF() throws ReportSDKException
	{
		int recordCount = recordBatch.getRecordCount();
		boolean onValidRecord = (position >= 0) && (recordCount > position);
		if (onValidRecord)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
    /**
	 * Moves to the first record in the set and sets the cursor to that row. 
     * This invalidates the current record.
     */
    public void moveFirst() throws ReportSDKException
    {
		// On an empty batch the position is left unchanged, not reset.
		int recordCount = recordBatch.getRecordCount();
		if (recordCount <= 0)
		{
			return;
		}
		position = 0;
		loadCurrentRecord();
    }
    /**
	 * Move to last record in set and sets the cursor to that row. 
     * This invalidates the current record.
     */
    public void moveLast() throws ReportSDKException
    {
		int recordCount = recordBatch.getRecordCount();
		if (recordCount <= 0)
		{
			return;
		}
		position = recordCount - 1;
		loadCurrentRecord();
    }
	/**
	 *  Moves to the next record in the set and sets the cursor to that row. 
	 * The mechanism by which the data is fetched and how long it may take depend on the implementation of the cursor.
	 * @return true if there is a new record to move to, or false if the cursor is now beyond the last record.
     */
    public boolean moveNext() throws ReportSDKException
    {
		int recordCount = recordBatch.getRecordCount();
		// The position moves even when the move fails, so it can end one past the end (for example
		// 3 in a batch of 3), and a following movePrevious comes back onto the last record.
		position++;
		boolean onValidRecord = (position >= 0) && (recordCount > position);
		if (onValidRecord)
		{
			loadCurrentRecord();
			return true;
		}
		return false;
    }
	/**
	 * Moves to the previous record in the set and sets the cursor to that row. 
	 * The mechanism by which the data is fetched and how long it may take depend on the implementation of the cursor.
	 *  @return true if there is a new record to move to, or false if the cursor is now beyond the first record. 
     */
    public boolean movePrevious() throws ReportSDKException
    {
		int recordCount = recordBatch.getRecordCount();
		position--;
		boolean onValidRecord = (position >= 0) && (recordCount > position);
		if (onValidRecord)
		{
			loadCurrentRecord();
			return true;
		}
		return false;
    }
	/**
	 * Moves to the specified record in the record batch and sets the cursor to that row. 
     * This invalidates the current record.
     * @param recordNumber The 0-based index of the record to move to.
     * @return true if the cursor is on a valid record before the last one, false otherwise.
     */
    public boolean moveTo(int recordNumber) throws ReportSDKException
    {
		int recordCount = recordBatch.getRecordCount();
		if (recordNumber < 0)
		{
			throw new IllegalArgumentException();
		}
		else if (recordNumber >= recordCount)
		{
			// An index past the end is clamped to the last record; a call such as moveTo(10) on
			// 3 records moves to the last record and returns false. On an empty batch position
			// keeps its old value.
			recordNumber = recordCount - 1;
			if (recordCount > 0)
			{
				this.position = recordNumber;
			}
		}
		else
		{
			this.position = recordNumber;
		}
		// On valid position?
		boolean onValidRecord = (position >= 0) && (recordCount > position);
		if (onValidRecord)
		{
			loadCurrentRecord();
			// Returns true only when the target is before the last record, so moving to the last
			// record returns false even though the move succeeded.
			return (recordNumber < recordCount - 1);
		}
		return false;
    }

	/**
	 * Sets the record batch used by this cursor.
	 * @param recordBatch Record batch used by the cursor.
	 */
	public void setRecordBatch(RecordBatch recordBatch)
	{
		// Must be set before any move; until then every method except getRecordCount throws
		// NullPointerException.
		this.recordBatch = recordBatch;
	}
}
