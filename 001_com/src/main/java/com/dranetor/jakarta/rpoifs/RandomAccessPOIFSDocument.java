package com.dranetor.jakarta.rpoifs;

import com.dranetor.jakarta.poi.poifs.filesystem.POIFSDocument;
import org.apache.poi.poifs.filesystem.POIFSDocumentPath;
import org.apache.poi.poifs.filesystem.POIFSWriterEvent;
import org.apache.poi.poifs.storage.DocumentBlock;

import java.io.IOException;
import java.io.OutputStream;

public class RandomAccessPOIFSDocument extends POIFSDocument {

    RandomAccessCompoundFile compoundFile = null;
    RandomAccessBlockAllocationTableReader chainReader = null;
    int offset = 0;
    
    private RandomAccessPOIFSWriterListener listener = null;

	private POIFSDocumentPath path = null;

    /**
     * Create a random access POIFSDocument from the indicated chain of
     * blocks and size.
     *
     * @param compoundFile the file holding the blocks
     * @param name the name of the document
     * @param startBlock the first block of the chain
     * @param chainReader the block allocation table
     * @param size the total document size
     */

    public RandomAccessPOIFSDocument(final RandomAccessCompoundFile compoundFile, final String name, final int startBlock, final RandomAccessBlockAllocationTableReader chainReader, final int size) throws IOException
    {
        super(name, size);
        a(startBlock);
        this.chainReader = chainReader;
        this.compoundFile = compoundFile;
    }

    RandomAccessPOIFSDocument( String name, int size,POIFSDocumentPath path, RandomAccessPOIFSWriterListener listener) throws IOException
    {
    	super(name,size,path,listener);
		this.listener = listener;
		this.path = path;
    }
    
    
    /**
     * Get the start block for the POIFSDocument
     *
     * @return start block index
     */
    private int getStartBlock()
    {
        return R().t();
    }

    /**
     * Is the POIFSDocument a small document (i.e. stored in the mini block
     * store)
     *
     * @return true if it is a small document, else false
     */

    private boolean isSmallDocument()
    {
        return  R().x();
    }
    
    /**
     * Read the document's data from its chain of blocks
     *
     * @param buffer the buffer to write to
     * @param offset the offset in the document at which to start reading
     */

    @Override
    protected void do_(final byte[] buffer, final int offset)
    {
		if (isSmallDocument()) {
			super.do_(buffer, offset);

		}else{
			int size = Math.min(buffer.length, T());
			int currentOffset = offset+this.offset;
			int relativeOffsetInBlock = currentOffset % 512;
			int blockIndex =currentOffset/512;


			int blockModSize = size % 512;
			if(blockModSize > 0)
				size+= (512 - blockModSize) ;

			int blockCount = size/512;
			if(relativeOffsetInBlock > 0)
				blockCount++;
			try{
				if(blockIndex < 0)
					throw new IOException("Invalid 'offsetInBytes'.");
				int blockToStartAt = chainReader.getBlockInChain(getStartBlock(),blockIndex);
				compoundFile.readChainBytes(buffer, blockToStartAt, relativeOffsetInBlock, blockCount, chainReader);
	        }catch(IOException e){
	        	throw new RuntimeException(e);
	        }

		}
    }

	/**
     * Get the size of the document, in big blocks
     *
     * @return size in big blocks
     */

    @Override
    public int a()
    {
        return ( (T() + 511) / 512 );
    }

    /**
     * Set the offset of this IO stream.  This is used to write more than
     * one document to the IO stream.
     *
     * @param offset the offset at which this stream starts
     */

    public void setOffset(final int offset)
    {
        this.offset = offset;
    }
    
    /**
     * @param stream the stream to which to write the contents
     *
     * @exception IOException on problems writing to the specified
     *            stream
     */

    @Override
    public void a(final OutputStream stream)
        throws IOException
    {
		if(listener != null){
			RandomAccessDocumentOutputStream output = new RandomAccessDocumentOutputStream( stream,aL);
			POIFSWriterEvent event = new POIFSWriterEvent(output,path,R().v(),aL);
			listener.a(event);
			output.a(a() * 512,DocumentBlock.c());
		} else {
		throw new IOException();
		}

    }

}
