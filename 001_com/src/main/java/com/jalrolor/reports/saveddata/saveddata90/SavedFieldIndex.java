package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.BurstingField;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Base index class for saved data distinct values.
 * It holds the collection of pending distinct value members or spilled on disk blocks.
 */
abstract class SavedFieldIndex
{
	private static final long BLOCK_LIMIT = 512L * 1024L;
	private static final long SMALL_BLOCK_LIMIT = 64L * 1024L;

	private FieldDefinition fieldDefinition = null;
	private ValueType valueType = null;
	private int dataSize = 0;
	private Comparator comparator = null;
	/**
	 * Entries kept in comparator order; when a null value has been added it occupies slot 0 and
	 * the non-null entries follow from slot 1.
	 */
	private List pendingEntries = new ArrayList();
	private List indexBlocks = new ArrayList();
	private boolean finished = false;
	/**
	 * Slot of the most recent add, used as the starting probe for the next search so runs of equal
	 * or nearby values are found quickly.
	 */
	private int lastIndex = 0;
	private boolean hasNullEntry = false;
	BurstingIndexManager indexManager = null;


	/**
	 * Constructs an index for a bursting field.
	 * @param field
	 * @param indexManager
	 */
	SavedFieldIndex( BurstingField field, BurstingIndexManager indexManager )
	{
		this.indexManager = indexManager;
		setFieldDefinition(field.getFieldDefinition());
		this.dataSize = field.getDataSize();
	}


	/**
	 * Constructs an index whose field definition and data size are loaded later.
	 * @param indexManager
	 */
	SavedFieldIndex( BurstingIndexManager indexManager )
	{
		this.indexManager = indexManager;
	}



	/**
	 * Access the collation comparator for this index.
	 * @return The comparator.
	 */
	Comparator getComparator( )
	{
		return comparator;
	}


	
	
	
	/**
	 * Open the files used by the index.
	 */
	abstract LEBufferedRandomAccessFile openValueFile() throws IOException;
	abstract LEBufferedRandomAccessFile openIndexFile() throws IOException;
	abstract LEBufferedRandomAccessFile openBlockFile() throws IOException;
	abstract LEBufferedRandomAccessFile openRecordFile() throws IOException;


	abstract long getDataLimit();
	abstract long getStartOffset();
	abstract long getBaseOffset();
	abstract long getPendingOffset();
	
	abstract boolean isSpilled();
	abstract void setSpilled( boolean isSpilled );
	abstract void setBaseOffset( long baseOffset );
	abstract void setEndOffset( long baseOffset );

	
	
	
	
	
	/**
	 * Find the most specific (or otherwise) value in the index.
	 * 
	 * @param value
	 * @param isMostSpecific	True for most specific or false for otherwise
	 * @param outDataOffset
	 * @return true iff a match was found
	 * @throws IOException
	 */
	boolean seekValue( CrystalValue value, boolean isMostSpecific, Long outDataOffset ) throws IOException
	{
		// Lookups are only valid after flushBlocks (or readFrom) has merged everything into at
		// most one block and emptied the pending list.
		CrystalAssert.assertTrue(finished);
		CrystalAssert.assertTrue( indexBlocks.size() <= 1 );
		CrystalAssert.assertTrue( pendingEntries.size() == 0 );
		
		boolean found = false;

		// With no block (nothing was ever added) the result is false.
		if (indexBlocks.size() == 1)
			found = ((IndexBlock)indexBlocks.get(0)).seekValue(value, isMostSpecific, outDataOffset);

		return found;			
	}

	
	
	
	/**
	 * Find a record and the index block that contains it
	 * 
	 */
	RecordLocation locateRecord( int recordNumber, int indexHint ) throws IOException
	{
		CrystalAssert.assertTrue(finished);
		CrystalAssert.assertTrue( indexBlocks.size() <= 1 );
		CrystalAssert.assertTrue( pendingEntries.size() == 0 );
		
		// Returns null when the index holds no block.
		if (indexBlocks.size() == 1)
			return ((IndexBlock)indexBlocks.get(0)).locateRecord(recordNumber, indexHint);

		return null;
	}
	
	
	
	
	/**
	 * Collect the entries for a record from the index block.
	 * 
	 */
	List collectRecords( int recordNumber ) throws IOException
	{
		CrystalAssert.assertTrue(finished);
		CrystalAssert.assertTrue( indexBlocks.size() <= 1 );
		CrystalAssert.assertTrue( pendingEntries.size() == 0 );
		
		// Returns null when the index holds no block.
		if (indexBlocks.size() == 1)
			return ((IndexBlock)indexBlocks.get(0)).collectRecords(recordNumber);

		return null;
	}
	
	

	
	/** 
	 * Get the number of records we found.
	 * @return The number of records.
	 */
	long getRecordCount()
	{
		long count = 0;
		
		// Before finishing, the count is the number of distinct pending values, not the number of
		// positions added to them.
		if (finished)
		{
			if (indexBlocks.size() == 1)
				count = ((IndexBlock)indexBlocks.get(0)).getRecordCount();
		}
		else
		{
			count = pendingEntries.size();
		}
		
		return count;
	}
	
	
	
	
	/**
	 * Add a value to the index.  
	 * Update any existing entries using batch/position.
	 * 
	 * @param value
	 * @param batch
	 * @param position
	 */
	void addValue( CrystalValue value, Batch batch, int position )
	{
		int[] index = new int[1];
		
		// A null value gets its own PendingEntry object in slot 0 and hasNullEntry marks it.
		if (!searchEntry(value, index))
		{
			PendingEntry entry = null;

			if (value == null)
			{
				hasNullEntry = true;
				entry = new PendingEntry(value, this);
			}
			else
			{
				entry = new PendingEntry(value, this);			
			}

			// The insertion point keeps the list sorted, so no later sort is needed before
			// flushing.
			pendingEntries.add( index[0], entry);
		}
		
		// For a null value the entry fetched here is the null entry in slot 0.
		lastIndex = index[0];
		((PendingEntry)pendingEntries.get(index[0])).addPosition(batch, position);
	}


	
		
	/**
	 * Flush pending entries to disk.
	 * If they have previously been flushed, they will be consolidated to a single IndexBlock.
	 */
	void flushBlocks() throws IOException, FileNotFoundException
	{
		// A second call after finishing is allowed: there is nothing pending, so the merge below
		// just rewrites the single block into a fresh region of the block file.
		if (finished)
		{
			CrystalAssert.assertTrue( pendingEntries.size() == 0 );
			CrystalAssert.assertTrue( indexBlocks.size() <= 1 );
		} 
		

		//
		// Flush any remaining records to disk.
		//
		if (pendingEntries.size() > 0)
		{
			flushPending();
		}
				
		// Set before the merge so that flushPending cannot add more blocks while blocks are being
		// consolidated.
		finished = true;
		
		
		if (indexBlocks.size() == 0)
			return;
		

		CrystalAssert.assertTrue( indexBlocks.size() > 0 );

		
		//
		// Merge the index blocks into a single block in the block file
		//
		
		LEBufferedRandomAccessFile blockFileIn = openBlockFile();
		long indexStartOffset = getBaseOffset();
		LEBufferedRandomAccessFile valueFileIn = null;
		
		// When spilled, entries are copied from the index file rather than from the value file.
		if (isSpilled())
		{
			valueFileIn = openIndexFile();
			CrystalAssert.assertTrue(valueFileIn != null);
		}
	
		IndexBlock outBlock = new IndexBlock( this, blockFileIn, isSpilled() ? valueFileIn : openValueFile(), indexStartOffset, getDataLimit() );
		
		long valueBaseOffset = 0;
		// The merged block is appended after any existing data in the block file.
		blockFileIn.seekToEnd();

		
		//
		// Merge the entries of all blocks in ascending key order into the block file.
		//
		
		// Prepare each block for reading...
		int index1 = 0;
		int index2 = 0;
		int blockCount = indexBlocks.size();

		for (int j = 0;j < blockCount;j++)
		{
			((IndexBlock)indexBlocks.get(j)).startRead();
		}

		
		
		// K-way merge: each pass re-sorts blocks by their current key, writes the smallest key
		// once with the combined count of all blocks holding it, then advances those blocks.
		while (indexBlocks.size() > 0)
		{
			sortBlocks();
			IndexBlock inBlock1 = (IndexBlock)indexBlocks.get(0);
			CrystalValue key = inBlock1.getCurrentKey();
			// Stays 0 when only the first block holds this key, so the copy and advance loops
			// below still handle block 0.
			int endDupIndex = 0;
			int valueCount = inBlock1.getCurrentCount();
			int currentSize = indexBlocks.size();
			
			// Work out the extent of the blocks whose current key equals this key.
			for (int j = 1;j < currentSize; j++)
			{
				IndexBlock inBlock2 = (IndexBlock)indexBlocks.get(j);
				CrystalValue key2 = inBlock2.getCurrentKey();
				
				// Blocks are sorted, so equal keys are contiguous from index 0 and the scan can
				// stop at the first difference.
				if (key.compareTo( key2, comparator ) == 0)
				{
					valueCount += inBlock2.getCurrentCount();
					endDupIndex = j;
				}
				else
				{
					break;			// Exit if we've found a difference
				}
			}
            
            // Write the key and its value count to the new file
			outBlock.addOffset(blockFileIn.getFilePointer() - indexStartOffset);
			blockFileIn.writeValue( valueType, key, fieldDefinition.getValueLength() );
			// Example: the key appears in two blocks with 3 and 2 entries, so 5 is written and
			// both blocks' entries follow.
			blockFileIn.writeInt( valueCount );
			
			for (int j = 0;j <= endDupIndex;j++)
			{
				IndexBlock inBlock2 = ((IndexBlock)indexBlocks.get(j));
				inBlock2.copyCurrentEntries( blockFileIn, valueFileIn );
			}

            // Advance entries 0..endDupIndex to their next key, removing exhausted blocks
			for (int j = endDupIndex + 1;j > 0;j--)
			{
				IndexBlock inBlock2 = ((IndexBlock)indexBlocks.get(j - 1));
				if (!inBlock2.advance(-1))
					indexBlocks.remove(j - 1);
			}
		}
		
		CrystalAssert.assertTrue( indexBlocks.size() == 0 );
		indexBlocks.add( outBlock );
		// The end offset is stored relative to the start of the index region, matching the offsets
		// added to outBlock.
		setEndOffset(blockFileIn.seekToEnd() - indexStartOffset);
	}

	
	
	
	
	/**
	 * Access the field definition.
	 *
	 * @return The field definition.
	 */
	FieldDefinition getFieldDefinition()
	{
		return fieldDefinition;
	}


	
	/**
	 * Accessor for the index manager.
	 */
	BurstingIndexManager getIndexManager()
	{
		return indexManager;
	}


	boolean hasNullEntry()
	{
		return hasNullEntry;
	}
	
	
	ValueType getValueType()
	{
		return valueType;
	}
	
	
	/**
	 * Write field indices
	 * 
	 * @param outputArchive	The archive to write into.
	 *
	 * @throws SaveLoadException
	 * @throws ArchiveException
	 */
	void writeTo( ITslvOutputRecordArchive outputArchive, IFieldManager dataDefinitionWriter )
		throws SaveLoadException, ArchiveException
	{
		CrystalAssert.assertTrue( finished );

		// Opening record header; it must be paired with the closing header written below and
		// matched by readFrom.
		outputArchive.startRecord(112, 1793, 1);

		dataDefinitionWriter.storeFieldReference(fieldDefinition, outputArchive);
		outputArchive.storeInt32( dataSize );
		outputArchive.storeBoolean(hasNullEntry);

        CrystalAssert.assertTrue( indexBlocks.size() <= 1 );
        boolean hasBlock = indexBlocks.size() == 1;
		outputArchive.storeBoolean(hasBlock);

		// Alignment must match the skipAlignment calls in readFrom or later fields are read at the
		// wrong positions.
		outputArchive.align();		// Alignment after flags

		if (hasBlock)
		{
			((IndexBlock)indexBlocks.get(0)).writeTo( outputArchive );
		}

		outputArchive.startRecord(113, 1793, 0);

		outputArchive.align();		// Alignment after record
	}


	
	/**
	 * Read the indices.
	 *
	 * @param inputArchive	The archive to read from.
	 * @throws IOException 
	 */
	void readFrom( ITslvInputRecordArchive inputArchive, IFieldManager dataDefinitionReader )
		throws SaveLoadException, ArchiveException, IOException
	{
		inputArchive.startRecord(112, 1793, 46);

		setFieldDefinition(dataDefinitionReader.loadFieldReference(inputArchive));
		dataSize = inputArchive.loadInt32();
		hasNullEntry = inputArchive.loadBoolean();
        int blockCount = 0;
        boolean hasBlock = inputArchive.loadBoolean();
        inputArchive.skipAlignment();		// Alignment after flags
        
        CrystalAssert.assertTrue( indexBlocks.size() == 0 );

		// The block is re-attached to the existing files; only its offsets are read from the
		// archive.
		if (hasBlock)
		{
    		IndexBlock newBlock = new IndexBlock( this, openBlockFile(), openValueFile(), getBaseOffset(), getDataLimit() );
    		newBlock.readFrom( inputArchive );
            indexBlocks.add(newBlock);
		}
		// Loaded indexes are treated as already merged, so lookups are allowed straight away.
		finished = true;
		    
		inputArchive.startRecord(113, 1793, 46);
		inputArchive.skipAlignment();		// Alignment after record
	}




	private void setFieldDefinition( FieldDefinition fieldDefinition )
	{
		this.fieldDefinition = fieldDefinition;
		valueType = fieldDefinition.getValueType();
		// The comparator comes from the manager's sort context, not from the field itself, so
		// setFieldDefinition requires indexManager to be set first.
		comparator = indexManager.getSortContext().getComparator();
		CrystalAssert.assertTrue(comparator != null);
	}


	
	
	/**
	 * Locate a value in the index.
	 * 
	 * @param value
	 * @param indexToReturn	Receives the index of the match or the insertion point
	 * @return true iff a match was found
	 */
	private boolean searchEntry( CrystalValue value, int[] indexToReturn )
	{
		int position = -1;
		
		//
		// Get the ranges
		//
		
		int pendingCount = this.pendingEntries.size();		
		// Skip slot 0 when it holds the null entry so the comparator never compares against null.
		int pendingMin = hasNullEntry ? 1 : 0;
		int upper = pendingEntries.size();
		int scanIndex = lastIndex;
	
		
		if (this.pendingEntries.size() == 0)
		{
			indexToReturn[0] = 0;
			return false;
		}
		else if(value == null)
		{
			indexToReturn[0] = 0;
			// Nulls always sort first: the insertion point is 0, and a match exists only if a null
			// was already added.
			return hasNullEntry;
		}
		else if (hasNullEntry)
		{
			if (this.pendingEntries.size() == 1) 
			{
				indexToReturn[0] = 1;
				return false;
			}
			// The previous hint may point at the null slot; move it onto the first real value.
			scanIndex = scanIndex == 0 ? 1 : scanIndex;
		}

		CrystalValue key = null;
		
		//============================================================
		// Binary search for the index
		//============================================================
		
		while (position != 0 && pendingMin <= upper && scanIndex < pendingCount)
		{
			key = ((PendingEntry)pendingEntries.get(scanIndex)).getValue();
			position = value.compareTo( key, comparator );
			
			if (position != 0)
			{
				if (position < 0)
					upper = scanIndex - 1;
				else
					pendingMin = scanIndex + 1;
		
				scanIndex = ((upper - pendingMin) / 2) + pendingMin;
			}
		}
	
		boolean found = (position == 0);		

		// On a miss this is the last probe, used by addValue as the insertion point.
		indexToReturn[0] = scanIndex;
		return found;
	}
	
	
	
	
	/**
	 * Flush collected members to the disk file.
	 * @throws IOException
	 */
	private void flushPending() throws IOException
	{
		if (finished)
			return;

		//============================================================
		// Flush to disk
		//============================================================
	
		if (pendingEntries.size() == 0)
			return;
		

		LEBufferedRandomAccessFile recordFile = openRecordFile();
		long savedPosition = getPendingOffset();
		long lastSavedPosition = 0;
		
		recordFile.seekToEnd();


		// Each flush appends a new sorted run to the record file; offsets are stored relative to
		// the run's start.
		IndexBlock block = new IndexBlock( this, recordFile, openValueFile(), savedPosition, getDataLimit() );

		int listSize = pendingEntries.size();
		for (int j = 0;j < listSize;j++)
		{
			PendingEntry entry = ((PendingEntry)pendingEntries.get(j));
			long pos = recordFile.getFilePointer();
			entry.writeTo(recordFile);
			block.addOffset(pos - savedPosition);
		}

		pendingEntries.clear();
		indexBlocks.add( block );
	}


	
	
	/**
	 * Re-sort the blocks by their current key.
	 */
	private void sortBlocks() throws IOException
	{
		if (indexBlocks.size() == 0)
			return;
		
		// Rebuilt by insertion into an empty list, binary-searching each block's current key.
		List indexClone = new ArrayList(indexBlocks);
		indexBlocks.clear();
			
		int position = -1;
		int scanIndex = 0;
		int upper = indexBlocks.size();
		int pendingMin = 0;
		IndexBlock entry2 = null;
		CrystalValue value2;
		long indexCloneSize = indexClone.size();
		
		for (int j = 0;j < indexCloneSize;j++)
		{
			entry2 = ((IndexBlock)indexClone.get(j));
			position = -1;
			upper = indexBlocks.size();
			pendingMin = 0;
			value2 = entry2.getCurrentKey();
			
			// The search starts from the previous insertion point.
			while (position != 0 && pendingMin <= upper && scanIndex < indexBlocks.size())
			{
				position = value2.compareTo( ((IndexBlock)indexBlocks.get(scanIndex)).getCurrentKey(), comparator ); 

				if (position == 0)
				{
					// On an equal key the block is placed after the existing equal ones, so blocks
					// with the same key stay adjacent.
					scanIndex++;
				}
				else
				{
					if (position < 0)
						upper = scanIndex - 1;
					else
						pendingMin = scanIndex + 1;
		
					scanIndex = ((upper - pendingMin) / 2) + pendingMin;
				}
			}

			indexBlocks.add( scanIndex, entry2 );
		}
		
		CrystalAssert.assertTrue(indexClone.size() == indexBlocks.size());
	
		indexClone.clear();
	}
}//endclass SavedFieldIndex
