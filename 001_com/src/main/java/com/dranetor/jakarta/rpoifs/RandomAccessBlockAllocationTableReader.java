package com.dranetor.jakarta.rpoifs;

import org.apache.poi.poifs.storage.BATBlock;
import org.apache.poi.poifs.storage.BlockAllocationTableReader;
import org.apache.poi.poifs.storage.HeaderBlockReader;
import org.apache.poi.util.IntList;
import org.apache.poi.util.LittleEndian;

import java.io.IOException;
import java.util.HashMap;

public class RandomAccessBlockAllocationTableReader extends BlockAllocationTableReader {

	protected HashMap<Integer, IntList> chains = new HashMap<Integer, IntList>();
	
    public RandomAccessBlockAllocationTableReader(RandomAccessCompoundFile file, final HeaderBlockReader headerBlockReader , final int sectorSize) throws IOException {
        int index, headerCount;
        int block_count = headerBlockReader.byte_();

        if (block_count > 0) {
            if (block_count > file.length() / 512) {
                throw new IOException("Illegal block count; the file holds fewer than " + block_count + " blocks");
            }
            int[] data = headerBlockReader.try_();
            headerCount = Math.min(block_count, data.length);
            int[] block_array = new int[block_count];

            // Start by copying the main FAT blocks listed in the header
            int k = 0;

            for (index = 0; index < headerCount; index += 1)
                block_array[k++] = data[index];

            // The remaining FAT blocks are listed in the XBAT blocks
            if (k < block_array.length) {
            	int xbat_count = headerBlockReader.char_();
            	int nextAt = headerBlockReader.goto_();
            	if (nextAt < 0)
                {
            		throw new IOException("BAT count exceeds limit, yet XBAT index indicates no valid entries");
                }
            	int j=0;
            	int BATBlock_val = BATBlock.b();
            	int _lastEntrySNext = BATBlock.void_();
                for (int xbatIndex = 0; xbatIndex < xbat_count; xbatIndex++) {
                    // Process this block
                	int entryCount = Math.min(block_array.length - k, BATBlock_val);
                	byte buffer[] = file.readBlock(nextAt);
                	int bufferOffset = 0;
                    for (j = 0; j < entryCount; j++) {
                        int property_count = LittleEndian.a(buffer, bufferOffset);
                        bufferOffset += 4;
                        block_array[k++] = property_count;
                    }

                    // Now go for the next block
                    nextAt = LittleEndian.a(buffer, _lastEntrySNext);
                    // Get out of the loop when we get to the end of the chain.
                    if (nextAt == -2)
                        break;
                }
            }
            // fail if didn't find all blocks
            if (k != block_array.length) {
                throw new IOException("Could not find all blocks");
            }
            loadBlocks(file ,block_array);
        } else {
            throw new IOException("Illegal block count; minimum count is 1, got " + block_count + " instead");
        }
    }
    
    /**
     * Create a BlockAllocationTableReader for a pre-existing bat.
     *
     * @param blockList the list of blocks comprising the Block
     *                  Allocation Table
     */
    public RandomAccessBlockAllocationTableReader(final IntList blockList)
    {
    	this.a = blockList;
    }
    /**
     * Load the block allocation table from the specified array
     * of blocks.
     *
     * @param file the file from which the blocks are read
     * @param blockArray the indices of the blocks from which the block
     *                   allocation table is extracted
     */
    protected void loadBlocks(RandomAccessCompoundFile file ,final int[] blockArray) throws IOException
    {
        a.for__2();
        
        if (blockArray != null && blockArray.length > 0) {

        	int sectorSize = BATBlock.long_();
            for ( int blockArrayIndex = 0;blockArrayIndex < blockArray.length;blockArrayIndex++)
            {
            	byte sector[] = file.readBlock(blockArray[blockArrayIndex]);
            	int bufferOffset = 0;
                for (int j = 0;j < sectorSize;j++)
                {
                	int nextValue = LittleEndian.a(sector, bufferOffset);
                	bufferOffset += 4;
                    a.a(nextValue);
                }
            }
        }
        else
        {
            // something's wrong - there are no big block allocation
            // table blocks to read
            throw new IOException(
                    "If no S-Bats then there should be at least one main BAT");
        }
    }
    
    private IntList getChain(int blockoffset){
    	IntList chain = (IntList)chains.get(new Integer(blockoffset));
    	if (chain == null){
	    	chain = new IntList();
	    	chain.a(blockoffset);
	    	chains.put(new Integer(blockoffset), chain);
    	}
    	return chain;
    }
    
    public int getBlockInChain(int startBlock, int place){
    	IntList chain = getChain(startBlock);
    	
    	int offset = chain.if__2(chain.do__3() - 1);
    	
    	int lastBlock = chain.do__3()-1;
    	
    	if(place < lastBlock)
    		return chain.if__2(place);
    	
    	// follow the chain from its last known block and remember the blocks passed
    	for(;lastBlock != place && offset !=  -2 ;lastBlock++){
    		offset = a(offset);
    		chain.a(offset);
    	}
    	return offset;
    }
}
