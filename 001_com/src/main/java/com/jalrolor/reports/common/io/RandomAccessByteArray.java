package com.jalrolor.reports.common.io;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class used to provide write access to a file in memory.
 * The data written is stored in pages of bytes in a List.
 * Read operations are not supported.
 * When writing, we expand the file only as far as what we write.
 */
public class RandomAccessByteArray implements IEndianWriter, 
                                              IEndianReader
{
  
    
    ////// 
    // Fields
    //////
    private static final int PAGE_SIZE = 10 * 1024;

    /** Page size for the underlying List of byte arrays. */
    private final int pageSize;

    
    /**
     * A inner class basically extending a byte array of size <code>pageSize</code>
     */
    private class Page
    {
        /**
         * Kept so that a write into this page also advances the owning stream's position and
         * length.
         */
        private final RandomAccessByteArray owner;
        private final byte[] data;
        private int pos=0;
        private int used = 0;

        Page(RandomAccessByteArray owner,
            int index
            )
        {
            this.owner = owner;
            this.data = new byte[owner.pageSize];
            Arrays.fill(data,(byte)0);
        }

        /**
         * Convenience method for accessing <code>data</code>. 
         * @return Byte array containing the data in this page.
         */
        byte[] getData()
        {
            return this.data;
        }
        
        /**
         * @return
         *  How many bytes are used or zero if the page is empty. 
         *  The value is a count of how many bytes are used from
         *  byte array represented by this page.
         */

        int getUsed()
        {
            return this.used;
        }

        /**
         * @return
         *  How many additional bytes this page can hold
         *  For a given page, this value may range from zero
         *  to page size and represents the remaining number of 
         *  bytes available for storage. 
         */
        int getRemaining()
        {
            // Counted from the write position rather than from used, so after a seek back into a
            // page the bytes already written there count as space to overwrite. With a page size
            // of 10240 and pos 100 this gives 10140.
            return this.data.length - this.pos;
        }

        /**
         * @return
         *  The index in this page where the next write will occur.
         */
        int getPos()
        {
            return this.pos;
        }

        /**
         * @param index
         *  Where the next write operation will now occur.
         */
        void setPos(int index)
        {
            this.pos = index;
        }
        
        /**
         * Convenience method: rewind, set used bytes to zero, fill byte array data with zeros
         */
        void clear()
        {
            Arrays.fill(this.data,(byte)0);
            this.pos = 0;
            this.used = 0;
        }
        
        /**
         * Truncate the page to the current position: zero the bytes after it,
         * and set number of used bytes to be equal to the current pos
         */
        void truncateToPos()
        {
            Arrays.fill(this.data,this.pos,this.data.length-1,(byte)0);
            this.used = this.pos;
        }
        
        /**
         * Copy data into this page at the current position and advance it.
         * @param bytes
         *  The data to write starting from the offset.
         * @param offset
         *  Where from in the byte array to start writing
         * @param length
         *  How much data to write starting at the offset.
         */
        void write(byte[] bytes,
            int offset,
            int length
            ) 
        {
            // The caller must keep length within getRemaining(); writeRaw splits larger writes
            // across pages. The page position and the owner's stream position advance by the same
            // amount.
            System.arraycopy(bytes, offset, this.data, this.pos, length);
            this.pos = this.pos + length;
            this.owner.position = this.owner.position + length;
            if( this.used < this.pos)
                this.used = this.pos;
            this.owner.updateLength();
        }
    }

    /**
     * The actual file being modeled.
     */
    private List pages = new ArrayList(64);

    /**
     * Absolute write position in the stream; seek sets it from the page index and the offset
     * within that page.
     */
    private long position = 0;

    /**
     * Current page index
     */
    private int pageIndex = -1;
    /**
     * Highest position reached by writing, or the position kept by truncate. seek never moves past
     * it, so the stream grows only by writing.
     */
    private long length = 0;   

    /**
     * Byte order used for multi-byte numbers; little-endian unless setEndian is called.
     */
    private Endian endian = Endian.LITTLE;

    private final String name;
   
    /** 
     * <code>currentPage</code> is the current page.
     * <p>
     * If our write/seek pointer is position 204800 and page size is 10K, then 
     * our page index = 20  and current page is the 20th index of the List
     * containing byte arrays => i.e. <code>pages.get(20)</code>
     */
    private Page currentPage;

 
    /**
     * Holds the bytes of one number between encoding in writeNumber and copying in writeRaw, so
     * each number write overwrites it.
     */
    private byte[] scratchBytes = new byte[8];

    /**
     * Constructor
     * Makes a new byte stream.
     */
    public RandomAccessByteArray()
    {
        this(PAGE_SIZE, null);
    }
    
    /**
     * Constructor w/ given page size.
     * @param pageSize size of pages used in underlying List.
     */
    public RandomAccessByteArray(int pageSize)
    {
        this(pageSize, null);
    }
    
    /**
     * Constructor with a name.
     * @param name
     *      The name of the file object being stored. Only <code>null</code> is supported.
     */
    public RandomAccessByteArray(String name)
    {
        this(PAGE_SIZE, name);
    }
   
    /**
     * Constructor takes size of pages in List of byte arrays
     * @param pageSize size of the pages used in the underlying List
     * @param name the name of the file object being stored. A non-null name
     *      throws <code>UnsupportedOperationException</code>.
     */
    public RandomAccessByteArray(int pageSize, String name)
    {
       // pageSize is assigned first because advancePage allocates the first page at that size.
       this.pageSize = pageSize;
       this.advancePage();
       this.name = name;
       // The name is checked only after the first page exists, so a non-null name still fails
       // construction with UnsupportedOperationException.
       if( null != this.name)
       {
           throw new UnsupportedOperationException();
       }
    }


    /**
     * @return 
     *      <code>true</code> if this object's name is not null or empty.
     *      <code>false</code> if this object's name is null or empty.
     */
    public boolean hasName()
    {
        // The constructors reject any non-null name, so on a constructed object this returns
        // false.
        return null != this.name && 0 != this.name.length();
    }


    /** 
     * @return 
     *      the length of the stream in bytes plus one.
     */
    public long getSize()
    {
        // One more than the byte count; 100 bytes written gives 101.
        return this.length + 1;
    }

    /**
     * Truncate the byte array everything after the current position
     */
    public long truncate()
    {
        this.length = this.position;
        // The index stays fixed because each remove shifts the next page down into that slot,
        // until only pages up to the current one remain.
        for ( int next_index = this.pageIndex + 1; next_index < this.pages.size();)
        {
            this.pages.remove(next_index);
        }
        // The stream length is now the current position, so bytes after it are discarded; the new
        // length is returned.
        this.currentPage.truncateToPos();
        
        return this.length;
    }
    
    /**
     * Return the contents of this byte stream as a byte[]
     * If the byte stream holds 2G bytes or more then an OutOfMemoryError is thrown.
     * @return Contents of this byte array as a byte array.
     */
    public byte[] toByteArray()
    {
        // Lengths of Integer.MAX_VALUE or more cannot fit an int-indexed array, so this is
        // reported as running out of memory.
        if(this.length >= Integer.MAX_VALUE)
        {
            throw new OutOfMemoryError();
        }
        return copyBytes(0,(int)this.length); 
    }

    /**
     * Return the first bytes of the stream.
     * @param contentLength how many bytes to copy
     * @return The first <code>contentLength</code> bytes of the stream
     */
    public byte[] toByteArray(int contentLength)
    {
        return copyBytes(0, contentLength);
    }
     
    /**
     * Copy data from stream as bytes[]
     * @param streamOffset starting point in this stream represented by this object
     * @param contentLength how many bytes to copy 
     * @return Copy of stream as byte[], or <code>null</code> if nothing to copy
     */
    public byte[] copyBytes(long streamOffset, int contentLength)
    {  
       byte[] results = null;
      
       // Returns null, not an empty array, when either the request or the stream is empty.
       if(0!=contentLength && 0L!=this.length)
       {
           // The start must lie inside the written data.
           if(streamOffset<0L || streamOffset>=this.length)
           {
               throw new IllegalArgumentException();
           }
           if(contentLength<0 || contentLength>Integer.MAX_VALUE)
           {
               throw new BufferOverflowException();
           }
           results = new byte[contentLength];
           
           // With a page size of 10240, offset 10000 and length 500 start on page 0 at byte 10000
           // and end on page 1, which holds the last 260 bytes.
           int copySrcPage = (int)(streamOffset / this.pageSize);
           int firstCopySrcByteOffset = (int)(streamOffset % this.pageSize);

           int copyDstPage = (int)((streamOffset + contentLength) / this.pageSize);
           int lastPageUsedBytes = (int)((streamOffset + contentLength) % this.pageSize);
           // When the end falls exactly on a page boundary, the remainder is 0 and the page index
           // points one past the last page touched, so step back. Offset 0 with length 10240 gives
           // page 1, stepped back to 0.
           if( 0 == lastPageUsedBytes)
           {
               --copyDstPage;
           }

           int bytesCopied = 0;
           int cummulativeBytesCopied =0;
           int currentOffset = firstCopySrcByteOffset;
           for(int i=copySrcPage ; i<=copyDstPage; ++i)
           {
               int bytesUsedOnThisPage = 0;
               Page aPage = (Page) this.pages.get(i);
               // The copy from each page is bounded by its used count and by what is still
               // requested; every page after the first is read from byte 0.
               bytesUsedOnThisPage = aPage.getUsed();
               // never copy past the requested length
               bytesCopied = Math.min( bytesUsedOnThisPage - currentOffset,
                   contentLength - cummulativeBytesCopied);
               System.arraycopy(
                 aPage.getData(), 
                 currentOffset,
                 results,
                 cummulativeBytesCopied,
                 bytesCopied); 
               cummulativeBytesCopied += bytesCopied;
               bytesCopied = 0;
               currentOffset = 0;
           }

       }
       
       return results;
    }

    /**
     * clear all bytes so we can start fresh with this
     * stream.
     */
    public void reset()
    {
        // The first page is kept and reused zeroed, so the stream always has a current page to
        // write to.
        if( 0 == this.pages.size())
        {
           return;
        }

        Page firstPage = (Page)this.pages.get(0);
        
        this.pages.clear();
        firstPage.clear();
        this.pages.add(firstPage);
        this.position = 0;
        this.pageIndex = 0;
        this.length = 0;
        this.currentPage = firstPage;
    }

 
    /////////////////////////
    //// IEndianWriter INTERFACE METHODS
    /////////////////////////
    @Override
    public void setEndian(Endian endian)
    {
        this.endian = endian;
    }

    @Override
    public Endian getEndian()
    {
        return this.endian;
    }

    
    @Override
    public boolean attach(Object streamObject) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void detach() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSeekable()
    {
        return true;
    }

    @Override
    public long getPosition() throws IOException, UnsupportedOperationException
    {
        return this.position;
    }

    @Override
    public long seek(long offset) throws IOException, UnsupportedOperationException
    {
       // Offsets are clamped into 0..length rather than rejected; seek(-5) gives 0, and an offset
       // past the end gives length. The return value is the position actually reached.
       if( offset < 0)
       {
           offset = 0;
       }
       else
           if( offset > this.length)
           {
               offset = this.length;
           }
       
       int requestedPageIndex = (int)(offset / this.pageSize);
       int pageOffset = (int)(offset % this.pageSize);
       if (requestedPageIndex == this.pages.size() && requestedPageIndex > 0)
       {
           --requestedPageIndex;
           pageOffset = this.pageSize;
       }
       // The current page changes only when the target lies on another page; the page's own
       // position is set either way.
       if(requestedPageIndex != this.pageIndex)
       {
           this.pageIndex = requestedPageIndex;
           this.currentPage = (Page)this.pages.get(requestedPageIndex);
       }
       this.currentPage.setPos(pageOffset);
       this.position = offset;

       return this.position; 
    }

    @Override
    public long skip(long offset) throws IOException, UnsupportedOperationException
    {
        // Relative move; a negative offset moves backward, and seek clamps the result.
        return this.seek(this.position + offset);
    }
    
    @Override
    public long rewind() throws IOException, UnsupportedOperationException
    {
        return this.seek(0L);
    }
    
    @Override
    public long seekToEnd() throws IOException, UnsupportedOperationException
    {
        return this.seek(this.length);
    }

    @Override
    public boolean writeByte(long value) throws IOException
    {
        // Only the low 8 bits of the value are written.
        return this.writeNumber(value, 1);
    }

    @Override
    public boolean writeByte(int value) throws IOException
    {
        return this.writeNumber(value, 1);
    }

    @Override
    public boolean writeByte(short value) throws IOException
    {
        return this.writeNumber(value, 1);
    }

    @Override
    public boolean writeByte(byte value) throws IOException
    {
        return this.writeNumber(value, 1);
    }

    @Override
    public boolean writeShort(long value) throws IOException
    {
        // Only the low 16 bits of the value are written.
        return this.writeNumber(value, 2);
    }


    @Override
    public boolean writeShort(int value) throws IOException
    {
        return this.writeNumber(value, 2);
    }


    @Override
    public boolean writeShort(short value) throws IOException
    {
        return this.writeNumber(value, 2);
    }

  
    @Override
    public boolean writeInt(long value) throws IOException
    {
        // Only the low 32 bits of the value are written.
        return this.writeNumber(value, 4);
    }

    @Override
    public boolean writeInt(int value) throws IOException
    {
        return this.writeNumber(value, 4);
    }

    @Override
    public boolean writeLong(long value) throws IOException
    {
        return this.writeNumber(value, 8);
    }

    @Override
    public boolean writeBytes(byte[] bytes) throws IOException
    {
        // A null array throws NullPointerException here.
        return this.writeRaw(bytes, 0, bytes.length);
    }

    @Override
    public boolean writeBytes(byte[] bytes, int offset, int length) throws IOException
    {
       return this.writeRaw(bytes,offset, length);
    }  


    ////////////////////
    // IEndianReader INTERFACE METHODS
    ///////////////////
    @Override
    public byte readByte() throws IOException
    {
        // Reading is not supported; every read method throws UnsupportedOperationException
        // although the class implements IEndianReader.
        throw new UnsupportedOperationException();
    }

    @Override
    public short readShort() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int readInt() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public long readLong() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] readBytes(int length) throws IOException
    {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        throw new UnsupportedOperationException();
    }

    /** 
     * Convenience method to support write operations
     * where the number is written as bytes.
     * First the number value is assigned to the bytes.
     * Then these values are reversed if we're not working in LITTLE ENDIAN
     * Then we asked for these bytes to be written.
     */
  
    private boolean writeNumber(final long value, 
        final int sizeof
        ) throws IOException
    {
        // The scratch buffer holds eight bytes, so larger sizes are refused.
        if(sizeof>8)
        {
            throw new IllegalArgumentException();
        }
        
        long basedValue = value;
        for(int i=0; i<sizeof; ++i)
        {
            // Bytes are taken least significant first, which is little-endian order;
            // writeShort(0x1234) fills 0x34 then 0x12.
            this.scratchBytes[i] = (byte) (basedValue & 0xFFL);
            basedValue = basedValue >> 8;
        }
        
        // For any other byte order the bytes are reversed in place, turning 0x34, 0x12 into 0x12,
        // 0x34; a single byte needs no swap.
        if(sizeof>1 && Endian.LITTLE != this.endian)
        {
            final int half = sizeof/2;
            int limit = sizeof;
            for(int i=0; i<half; ++i)
            {
                byte temp = this.scratchBytes[i];
                this.scratchBytes[i] = this.scratchBytes[limit -i - 1];
                this.scratchBytes[limit -i - 1] = temp;
            }
        }
        
        return writeRaw(this.scratchBytes,0, sizeof);
    }
    
    /**
     * Do the work of writing i.e. fill the pages from the source starting at the given offset.
     * Fill page by page.
     * @param bytes
     *  source byte array to copy data from.
     * @param offset
     *  where source array to start copying data from.
     * @param length
     *  How many bytes to copy from the source array.
     * @return
     *  <code>true</code> if it wrote as requested. 
     *  <code>false</code> if memory ran out while adding pages.
     * @exception IOException
     *  If some bad writing happens.
     */
    private boolean writeRaw(byte[] bytes,
        int offset,
        int length
        ) throws IOException
    {
        boolean writeSucceeded=true;
        int byteSpace = this.currentPage.getRemaining();
        if(byteSpace >= length)
        {
            // it all fits on the current page so no 
            // need to worry about backing out if the write fails
            this.currentPage.write(bytes, offset, length);
        }
        else
        {
            // Remember the state so it can be restored if memory runs out.
            int priorPageIndex = this.pageIndex;
            long priorLength = this.length;
            long priorPosition = this.position;
            int priorPagePos = this.currentPage.getPos();
            
            try
            {
                int chunkLength = 0;
                int cummulativeChunkLengths = 0;
                // Each pass fills what is left on the current page and moves to the next page only
                // while bytes remain, so a write ending exactly at a page end allocates no new
                // page.
                while(0 < length)
                {
                    if( length > byteSpace)
                    {
                        chunkLength = byteSpace;
                    }
                    else
                    {
                        chunkLength = length;
                    }
                    this.currentPage.write(bytes,offset, chunkLength);
                    cummulativeChunkLengths += chunkLength; 
                    offset += chunkLength;
                    length -= chunkLength;
                    if( 0 != length)
                    {
                        this.advancePage();
                        byteSpace = this.currentPage.getRemaining();
                    }
                    chunkLength = 0;
                }
            }
            catch( OutOfMemoryError oom)
            {
                // The stream is rolled back to its state before this write, then truncate drops
                // pages after the restored page index and makes the restored position the length.
                this.pageIndex = priorPageIndex;
                this.currentPage = (Page)this.pages.get(priorPageIndex);
                this.currentPage.setPos(priorPagePos);
                this.length = priorLength;
                this.position = priorPosition;
                // drop the pages written after the restored position
                this.truncate();
                // Running out of memory is reported by returning false rather than by rethrowing
                // the error.
                writeSucceeded=false;
            }
        }
        
        return writeSucceeded;
    }
   
    /**
     * Move to the next page, making a new page if necessary.
     */
    private void advancePage(
        )
    {
        // An existing next page is reused, as after seeking back and writing again; otherwise a
        // new one is allocated and appended. Writing on the entered page starts at position 0.
        if( this.pages.size() <= (this.pageIndex + 1) || 
            null==this.pages.get(this.pageIndex + 1))
        {
            this.currentPage = new Page(this, this.pageIndex+1);
            this.pages.add(this.currentPage);
        }
        else
        {
            this.currentPage = (Page)this.pages.get(this.pageIndex+1);
        }
        ++this.pageIndex;
        this.currentPage.setPos(0);
    }

    /**
     * Should get called whenever one writes data so we update 
     * the length correctly.
     */
    private void updateLength()
    {
         // Length only grows here, so overwriting earlier bytes after a seek leaves it unchanged.
         if( this.position > this.length)
         {
             this.length = this.position;
         }
    }
}
