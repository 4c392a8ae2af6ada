package com.dranetor.reports.common.filemanagement;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Copies every input stream fully into temporary storage at construction, then serves that storage
 * as one stream in the format below.
 */
public class MultiplexedInputStream extends InputStream
{
	/*
	 * FORMAT of the storage
   * int: Number of input streams
   * int[]: IDs of input streams
   * long[]: seek offsets in storage where the input stream content can be found
   * byte[]: bytes from input streams
   * 
   * The IDs are in the same order as the input streams. 
   * The seek offsets are in the same order as the IDs and input streams above.
	 */
	
	private RandomAccessStorage storage = new TempRandomAccessStorage();
	
	/**
	 * Create a MultiplexedInputStream from a LinkedHashMap of input streams.  The IDs for each input stream correspond to the key in the map.
	 * @param streams
	 * @throws IOException
	 */
	public MultiplexedInputStream(LinkedHashMap<Integer, InputStream> streams) throws IOException
	{
	  DataRandomAccessStorage das = new DataRandomAccessStorage(storage);
	  das.writeInt(streams.size());
	  for(Integer i : streams.keySet())
	    das.writeInt(i);
	  // Offsets are absolute positions in storage. With 2 streams the header is 4 + 2*4 + 2*8 = 28
	  // bytes, so the first content starts at 28.
	  long seekBookmark = das.getFilePointer();      
	  // write place holders for the seek offsets
	  das.write(new byte[streams.size() * 8]);
	  ArrayList<Long> seekOffsets = new ArrayList<Long>(streams.size());
	  for(InputStream in : streams.values())
	  {
	    seekOffsets.add(das.getFilePointer());
	    DataPump.pump(DataPump.createSource(in), DataPump.createSink(das));
	  }
	  // The offsets are known only after all content is written, so the placeholders are filled in
	  // afterwards.
	  das.seek(seekBookmark);
	  for(Long l : seekOffsets)
	    das.writeLong(l);
	  
	  // Rewind so reading starts at the stream count.
	  das.seek(0);
	} 
	
	@Override
	public int available() throws IOException
	{
	  long bytesLeft = storage.length() - storage.getFilePointer();
	  if(bytesLeft > Integer.MAX_VALUE)
	    return Integer.MAX_VALUE;
	  else
	    return (int)bytesLeft;
	}
	
	@Override
	public void close() throws IOException
	{
	  storage.close();
	}
	
	@Override
	public int read() throws IOException
	{
	  return storage.read();
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
	  return storage.read(b, off, len);
	}
	
	/**
	 * Reads strictly forward, so sections are consumed in order. A section's length is the next
	 * offset minus its own, e.g. 28 and 128 give 100 bytes; the last section has no next offset
	 * and takes the rest. Streams whose ID is absent from outs are skipped.
	 */
	public static final void demultiplex(InputStream in, Map<Integer, OutputStream> outs) throws IOException
	{
    DataInputStream din = new DataInputStream(in);
	  int numStreams = din.readInt();
	  
	  List<Integer> ids = new ArrayList<Integer>(numStreams);
	  for(int i=0; i<numStreams; i++)
	    ids.add(din.readInt());
	  List<Long> seekOffsets = new ArrayList<Long>(numStreams);
	  for(int i=0; i<numStreams; i++)
	    seekOffsets.add(din.readLong());
	  for(int i=0; i<numStreams; i++)
	  {
	    OutputStream out = outs.get(ids.get(i));
	    if(i == numStreams - 1) // just dump the rest
	    {
	      if(out != null)
	      {
  	      DataPump.pump(DataPump.createSource(in), DataPump.createSink(out));
  	      out.flush();
	      }
	    }
	    else
	    {
	      long count = seekOffsets.get(i+1) - seekOffsets.get(i);
	      if(out != null)
	      {
	        DataPump.pump(DataPump.createSource(in), DataPump.createSink(out), count);
	        out.flush();
	      }
	      else
	      {
	        // Running out of input before the section ends means the input ended early.
	        long remaining = count;
	        while(remaining > 0)
	        {
	          long skipped = in.skip(remaining);
	          if(skipped <= 0)
	          {
	            if(in.read() < 0)
	              throw new IOException();
	            skipped = 1;
	          }
	          remaining -= skipped;
	        }
	      }
	    }
	  }
	}
}
