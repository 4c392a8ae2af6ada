package com.dranetor.reports.totaller.totaller90;

import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

// This class stores a collection of structs in memory blocks that can
// be written to storage. Each one of the structs is the same size and
// there is no metadata about their contents stored in the collection.
// The class also does not support direct access to the spilled data --
// data can only be accessed by reading the collection into memory.
//
// The collection also supports the notion of an upper limit on the
// number of elements -- adding an element beyond the limit throws
// an exception.
//
class SpilledStructCollection
{
	// The maximum size of a block in bytes.
    private static final int blockSize = 64512;

	// The data in the collection is stored as a list of blocks, each
	// kept in memory in a byte[].
	private ArrayList<byte[]> blocks = new ArrayList<byte[]>();

	// The number of elements in the collection
	private int count = 0;

	// The limit on the collection
	private int limit = Integer.MAX_VALUE;

	// The size of an individual element in bytes
	private int elementSize = 0;

	// The number of bytes in each block -- this is the largest
	// multiple of elementSize that is not larger than blockSize.
	private int blockBytes = 0;

	public SpilledStructCollection()
	{
	}

    /**
     * The block list is shared, not copied, so later adds through either object write into the
     * same blocks.
     */
    SpilledStructCollection (SpilledStructCollection clone)
    {
        this.blocks = clone.blocks;
        this.count = clone.count;
        this.limit = clone.limit;
        this.elementSize = clone.elementSize;
        this.blockBytes = clone.blockBytes;
    }

	// We must call this method before adding any elements to the
	// collection.
    public void setElementSize(int elementSize)
    {
        // 	The size of an individual element in bytes
        this.elementSize = elementSize;

        // 	The number of bytes in each block: this is the largest multiple 
        // 	of elementSize that is not larger than blockSize.
        this.blockBytes = blockSize / elementSize * elementSize;
    }
    
	// This method trims the collection: it releases all memory not currently
	// in use.
	public void trim()
	{
		// A collection already at its limit had its last block sized exactly by addBlock, so only
		// a partial one is shrunk.
		if ( this.count > 0  &&  this.count != this.limit )
		{
            int lastBlockIndex = blockIndex(this.count - 1);
			int lastBlockUsedMemory = (this.offsetInBlock(this.count - 1) + 1) * this.elementSize;

			// Trim the last block			
            byte[] trimmedLastBlock = new byte[lastBlockUsedMemory];
            byte[] lastBlock = blocks.get(lastBlockIndex);
            System.arraycopy(lastBlock, 0, trimmedLastBlock, 0, lastBlockUsedMemory);
            // The removed block is the last one, so appending the trimmed copy keeps block order.
            blocks.remove(lastBlockIndex);
            lastBlock = null;
            blocks.add(trimmedLastBlock);

            // the collection is now full at its current count
            this.limit = this.count;
        }
        
        this.blocks.trimToSize();
    }

	// Writes the used part of every block to the storage.
    void writeTo(RandomAccessStorage ras) throws TotallerException
    {
        int finalBlockIndex = blockIndex(this.count - 1);
        int offsetInFinalBlock = offsetInBlock(this.count - 1);

        for (int i = 0, count = blocks.size(); i < count; i++)
        {
            byte[] block = blocks.get(i);

            // Figure out the number of bytes to write out from this block
            //
            // We shouldn't write out all the bytes in the last block
            int endIndex = 0;
            // Only the used bytes of the final block are written, so the total written is count *
            // elementSize.
            if ( i == finalBlockIndex )
                endIndex = (offsetInFinalBlock + 1) * elementSize;
            else
                endIndex = blockBytes;

            // Write out the block
            try
            {
                ras.write(block, 0, endIndex);
            }
            catch (IOException e)
            {
                throw new TotallerException("JRC00002120", "", TotallerResources.getFactory(), "FailedToWriteToSpilledCollection", e);
            }
        }
    }

    // Read data in from the stream. This is done on collections that were spilled
    public void readFrom(DataInputStream input) throws TotallerException
    {
        // If we have NO data to read then just return.
        if( this.limit == 0 )
            return;

        // Calculate how many blocks we'll need to read using the limit.
        final int		finalBlockIndex = blockIndex( this.limit - 1 );
        final int		offsetInFinalBlock = offsetInBlock( this.limit - 1 );
        
        // Init the ArrayList
        this.blocks = new ArrayList<byte[]>( finalBlockIndex + 1 );

        // Read each block from the stream
        for ( int i = 0; i <= finalBlockIndex; ++i )
        {
            // With elementSize 100 (blockBytes 64500) and limit 1000, block 0 reads 64500 bytes
            // and block 1 reads 35500.
            byte[] block = new byte[ i < finalBlockIndex ? this.blockBytes : ( offsetInFinalBlock + 1 ) * this.elementSize ];
            try
            {
                input.readFully( block );
            }
            catch ( IOException e )
            {
                throw new TotallerException( "JRC00002121", "", TotallerResources.getFactory(), "FailedToReadTotaller", e );
            }

            // Add the block to the list
            this.blocks.add( block );
        }

        // Set the count
        this.count = this.limit;
    }

	// Return an element in the collection
    public byte[] getElement(int elementNumber)
    {
        final int blockNumber = blockIndex(elementNumber);

        // With elementSize 100, element 700 starts at byte 70000: block 1, offset (70000 % 64500)
        // / 100 = 55.
        final int offsetInBlock = offsetInBlock(elementNumber);

  		  // The block that this element lives in
        final byte[] block = blocks.get(blockNumber);

        // The start of the element inside block
        final int elementStartPosition = offsetInBlock * this.elementSize;

       	// The new element
        final byte[] elementToReturn = new byte[this.elementSize];
        // Returns a copy; changing it does not change the collection.
        System.arraycopy( block, elementStartPosition, elementToReturn, 0, this.elementSize );
        
        return elementToReturn;
    }

    // Add an element to the collection
    public void add( byte[] element ) throws TotallerException
    {
        assert( element != null );
        
        if ( this.count >= this.limit )
            throw new TotallerException("JRC00002122", "", TotallerResources.getFactory(), "NElementsInSpilledStructCollectionOutOfBounds");

        this.count++;

        // The block we're going to write to
        int newBlock = blockIndex(this.count - 1);
        // The offset within the block to write to
        int positionInBlock = offsetInBlock(this.count - 1);

        // Check to see if we need to add a new block
        if (newBlock == blocks.size())
            addBlock();
            
        // copy the data from the element into the byte[]
        System.arraycopy(element, 0, blocks.get(newBlock), positionInBlock * this.elementSize, this.elementSize);
    }

    private void addBlock()
    {
        int blockSize = this.blockBytes;

        // Suppose that the new block we're adding is the last block in the collection.
        // In that case, we don't want to allocate a huge chunk of memory if we don't
        // need it.

        if (this.limit != Integer.MAX_VALUE) {
            int lastBlockIndex = blockIndex(this.limit - 1);
            int offsetInFinalBlock = offsetInBlock(this.limit - 1);
            int newBlockIndex = blockIndex(this.count - 1);

            assert( newBlockIndex == blocks.size() );

            // With a limit set, the final block is sized to fit: limit 1000 at elementSize 100
            // gives 35500 bytes instead of 64500.
            if (newBlockIndex == lastBlockIndex)
                blockSize = (offsetInFinalBlock + 1) * this.elementSize;
        }
        
        byte[] block = new byte[blockSize];
        blocks.add(block);
    }

    // Return the number of the block that the element lives in.
    int blockIndex(int elementNumber)
    {
        // Integer division; setElementSize must have been called with a positive size, or
        // blockBytes is 0.
        return elementNumber * this.elementSize / this.blockBytes;
    }

    // Return the offset within the block of the element.
    int offsetInBlock(int elementNumber)
    {
        int bytesInPreviousBlocks = elementNumber * this.elementSize;
        int offset = bytesInPreviousBlocks % this.blockBytes;

        return offset / this.elementSize;
    }

    public int getElementSize()
    {
        return this.elementSize;
    }
    public int getLimit()
    {
        return this.limit;
    }

    public void setLimit( int newLimit )
    {
        this.limit = newLimit;
    }

    public int getCount()
    {
        return this.count;
    }
}
