package com.dranetor.jakarta.rpoifs;

import org.apache.poi.poifs.property.RootProperty;
import org.apache.poi.poifs.storage.BlockAllocationTableReader;
import org.apache.poi.poifs.storage.BlockList;
import org.apache.poi.poifs.storage.RawDataBlock;
import org.apache.poi.poifs.storage.RawDataBlockList;
import org.apache.poi.poifs.storage.SmallDocumentBlock;
import org.apache.poi.poifs.storage.SmallDocumentBlockList;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RandomAccessCompoundFile extends RandomAccessFile {

    private final int cacheSize = 16;

    //the data cache
    protected BlockWindow cache ;

    /**
     * Constructor RandomAccessCompoundFile
     *
     * @param name the name of the file
     * @param mode the access mode
     * @exception FileNotFoundException if the file cannot be opened
     */
    public RandomAccessCompoundFile(String name, String mode)
            throws FileNotFoundException {

        super(name, mode);

        cache = new BlockWindow(cacheSize, 512);
    }

    /**
     * Reads all blocks of a chain.
     *
     * @param blocks the first block of the chain
     * @param bat_table the block allocation table
     * @return the data of the blocks in chain order
     * @throws IOException on read errors
     */
    public List<byte[]> readChain(final int blocks, final BlockAllocationTableReader bat_table) throws IOException{
	    List<byte[]> list = new ArrayList<byte[]>();
	    Set<Integer> visited = new HashSet<Integer>();
	    int offset = blocks;
        while ( offset != -2 ) {
            if (!visited.add(Integer.valueOf(offset))) {
                throw new IOException("Block " + offset + " occurs more than once in the chain");
            }
            final byte[] block = readBlock( offset );

            list.add(block);

            offset = bat_table.a(offset);
        }
        return list;
    }

    public void readChainBytes(final byte[] dest, final int blocks,final int offset,int block_count, final BlockAllocationTableReader bat_table) throws IOException{
    	int read = 0;
    	int i = 0;
    	int bcount = blocks;
    	int blockOffset = offset;
        while ( read < block_count && bcount != -2 ) {
            int readCount = readBlockInto(dest, i, bcount, blockOffset);
            i += readCount;
            read += 1;

            bcount = bat_table.a(bcount);
            // only the first block is read from an offset
            blockOffset = 0;
        }
    }


    /**
     * Reads the first blocks of a chain until the destination is filled.
     *
     * @param startBlock the first block of the chain
     * @param dest the buffer to fill
     * @param destLength the number of bytes wanted
     * @param bat_table the block allocation table
     * @throws IOException on read errors
     */
    public void readChainPrefix(final int startBlock, final byte[] dest, final int destLength, final BlockAllocationTableReader bat_table) throws IOException {
        int blocks = destLength / 512;
        if ((destLength % 512) > 0) {
            blocks += 1;
        }
        int offset = 0;
        int nextBlock = startBlock;
        int i=0;
        while (i < blocks && nextBlock != -2) {
            final byte block[] = readBlock(nextBlock);
            int blockCount = Math.min(dest.length - offset, block.length);
            System.arraycopy(block, 0, dest, offset, blockCount);
            offset += blockCount;
            i++;
            nextBlock = bat_table.a(nextBlock);
        }
    }

    public RawDataBlockList toRawBlocks(int[] blockArray) throws IOException{
    	int blocks = blockArray.length;
    	RawDataBlock[] list = new RawDataBlock[blocks];
    	for (int i = 0; i < blocks; i++) {
    	    int idx = blockArray[i];
    	    if (idx >= 0) {
    	    	byte data[] = readBlock(idx);
    	    	list[i] = new RawDataBlock(data);
    	    }
    	}
    	return new RawDataBlockList(list);
    }

    public RawDataBlockList toRawBlockList(int[] blockArray) throws IOException{
    	int blocks = blockArray.length;
    	List list = new ArrayList();
    	for (int i = 0; i < blocks; i++) {
    	    int idx = blockArray[i];
    	    if (idx >= 0) {
    	    	byte data[] = readBlock(idx);
    	    	list.add( new RawDataBlock(data));
    	    }
    	}
    	return new RawDataBlockList(list);
    }

    public byte[] readBlockData( final int offset ) throws IOException{
    	// block positions skip the 512 byte header
    	int newOffset = 512 * (offset + 1);
    	if(cache.contains(newOffset)){
    		return cache.copyBlock(newOffset);
    	}

    	seek(newOffset);

    	int readSize = read(cache.data);
    	if (readSize < cache.blockSize) {
    		cache.setRange(-1, 0);
    		throw new IOException("Unable to read block " + offset);
    	}

    	cache.setRange(newOffset, readSize);

    	return cache.copyBlock(newOffset);
    }

    public int readBlockRange(byte[] buffer, int pos, int offset, int range) throws IOException{
    	int newOffset = 512 * (offset + 1);
    	if(cache.contains(newOffset))
    		return cache.copyInto(buffer, pos, newOffset, range);

    	seek(newOffset);
    	int readSize = read(cache.data);
    	if (readSize < cache.blockSize) {
    		cache.setRange(-1, 0);
    		throw new IOException("Unable to read block " + offset);
    	}
    	cache.setRange(newOffset, readSize);
    	return cache.copyInto(buffer, pos, newOffset, range);
    }

    public byte[] readBlock( final int offset ) throws IOException{
    	return readBlockData(offset);
    }

    public int readBlockInto(byte[] buffer, int pos, int offset, int range) throws IOException{
    	return readBlockRange(buffer, pos, offset, range);
    }

    /**
     * Reads the mini store and links it with its block allocation table.
     *
     * @param bat_table the block allocation table
     * @param root the root property
     * @param mini_blocks the first block of the small block allocation table
     *
     * @exception IOException on read errors
     */
    public BlockList readMiniStore(final BlockAllocationTableReader bat_table, final RootProperty root, final int mini_blocks) throws IOException {
        List miniBlocks = readChain(root.t(), bat_table);
        SmallDocumentBlockList miniStore = new SmallDocumentBlockList(
                SmallDocumentBlock.if__2(miniBlocks));
        RawDataBlock[] mtbl = toRawBlockArray(readChain(mini_blocks, bat_table));

        // binds the small block allocation table to the mini store
        new BlockAllocationTableReader(mtbl, miniStore);
        return miniStore;
    }

    public RawDataBlock[] toRawBlockArray ( List chain){
        if (chain == null) {
            return null;
        }
        int chainLen = chain.size();
        RawDataBlock[] retVal = new RawDataBlock[ chainLen];
        for ( int i =0 ; i < chainLen ;i++) {
            retVal[i] = new RawDataBlock(((byte[])chain.get(i))) ;
        }
        return retVal;
    }


    class BlockWindow{
    	protected int start = -1;
    	protected int blockSize = -1;
    	protected byte data[] = null;
    	protected int length = -1;

        BlockWindow (int blocks, int blSize){
        	blockSize = blSize;
        	data = new byte[blocks * blockSize];
        }

        boolean contains(int pos){
        	if(data == null)
        		return false;

        	if(start < 0)
        		return false;

        	if(pos < start || pos + blockSize > start + length)
        		return false;

        	return true;
        }

        private byte[] copyBlock(int pos){
        	byte[] buffer = new byte[blockSize];
        	System.arraycopy(data, pos -  start, buffer, 0, buffer.length);
        	return buffer;
        }

        private int copyInto(byte buf[], int pos, int offset, int range){
        	int src = offset + range;
        	src-= start;
        	int dest = pos;
        	int count = Math.min(blockSize - range, Math.max(buf.length - pos, 0));
        	System.arraycopy(data, src, buf, dest, count );
        	return count;
        }

        private void setRange(int newStart, int newLength){
        	start = newStart;
        	length = newLength;
        }

    }

}
