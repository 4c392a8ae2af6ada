package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;

import java.util.Stack;

/**
 * Base class for input record archives; keeps the stack of open records and
 * a pool of released records for reuse.
 */
public abstract class InputRecordArchive implements IInputRecordArchive
{
	/**
	 * Records currently open for reading; the top entry is the record being read, and nested
	 * records sit above their parents.
	 */
	protected java.util.Stack<RecordBase> recordStack = new java.util.Stack<RecordBase>();

	/**
	 * Records released by popRecord, kept so allocRecord can hand them out again instead of
	 * allocating new ones.
	 */
	private final Stack<RecordBase> freeRecords = new Stack<RecordBase>();

	/**
	 * Constructor.
	 */
	public InputRecordArchive() {
		super();
	}

	/**
	 * 
	 * expectRecord attempts to read the next record and verify that it has the
	 * requested type.
	 * 
	 */
	public RecordInfo expectRecord( RecordType recordType ) throws ArchiveException
	{
		// On a type mismatch the record is skipped before throwing, so the open-record stack is
		// back to its previous depth.
		RecordInfo recordInfo = new RecordInfo();
		
		if (!this.loadAnyRecord( recordInfo ).equals( recordType ))
		{
			this.skipRestOfRecord();
			throw new ArchiveException( "JRC00001499", "", CommonResources.getFactory(), "UnexpectedRecordFound" );
		}
		return recordInfo;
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
		// Every popped record goes back to the pool, so callers must not keep using a record after
		// popping it.
		RecordBase poppedRecord = recordStack.pop();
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
		// Dropping both stacks abandons any records still open; the pool starts empty again
		// afterwards.
		this.recordStack.clear();
		this.freeRecords.clear();
	}
	
}
