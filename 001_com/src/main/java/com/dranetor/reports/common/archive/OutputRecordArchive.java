package com.dranetor.reports.common.archive;

import java.util.Stack;

/**
 * Base class for output record archives; keeps the stack of open records and
 * a pool of released records for reuse.
 */
public abstract class OutputRecordArchive implements IOutputRecordArchive
{

	/**
	 * Records currently open for writing; the top entry is the record being written.
	 */
	protected java.util.Stack<RecordBase> recordStack = new java.util.Stack<RecordBase>();

	/**
	 * Records released by popRecord, kept so allocRecord can reuse them.
	 */
	private final Stack<RecordBase> freeRecords = new Stack<RecordBase>();

	/**
	 * Constructor.
	 */
	public OutputRecordArchive()
	{
		super();
	}

	/**
	 * Pushes a Records onto a stack.
	 * @param newRecord the Records to be pushed.
	 */
	public void pushRecord( RecordBase newRecord )
	{
		recordStack.push( newRecord );
	}


	/**
	 * Pops a Record from stack.
	 */
	public void popRecord()
	{
		RecordBase poppedRecord = recordStack.pop();
		// The popped record is reset and pooled, so no reference to it may be used afterwards.
		releaseRecord( poppedRecord );
	}

	/**
	 * Resets the record and keeps it for reuse.
	 * @param recordBase
	 */
	protected void releaseRecord( RecordBase recordBase )
	{
		recordBase.reset();
		this.freeRecords.push( recordBase );
	}

	/**
	 * 
     *
	 * @param schemaNumber - schema number for the allocated record.
	 * @return Returns the allocated (or newly created) TslvRecord.
	 */
	protected TslvRecord allocRecord( int schemaNumber )
	{
		if (this.freeRecords.isEmpty())
		{
			return new TslvRecord( schemaNumber );
		}
		TslvRecord record = (TslvRecord)this.freeRecords.pop();
		record.value = schemaNumber;
		return record;
	}
	
	public void close() throws ArchiveException
	{
		this.recordStack.clear();
		this.freeRecords.clear();
	}
}
