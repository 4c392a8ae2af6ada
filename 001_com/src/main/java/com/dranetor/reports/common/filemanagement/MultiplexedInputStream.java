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
 * Input stream that multiplexes multiple input streams 
 * into one single stream.
 * 
 * File layout:
 * Number of streams [4 bytes] 
 * For each stream:
 *   ID of stream [4 bytes]
 * For each stream:
 *   Offset to stream within multiplexed file [8 bytes]
 * For each stream: 
 *   Stream itself [variable # of bytes]
 * 
 */
public class MultiplexedInputStream extends InputStream
{

    /**
     * Storage of multiplexed stream. 
     */
    private RandomAccessStorage storage;

    /**
     * Create multiplexed input stream, reading from the specified input streams.
     * 
     * @param multiplexedStreams table with IDs as keys, and corresponding streams as values
     * @throws IOException 
     */
    public MultiplexedInputStream(LinkedHashMap<Integer, InputStream> multiplexedStreams) throws IOException {
        // All source streams are copied into temporary storage up front; reading then comes from
        // that copy.
        storage = new TempRandomAccessStorage();
        try {
        // DataRandomAccessStorage writes big-endian values, and demultiplex reads them back with
        // DataInputStream in the same order.
        final DataRandomAccessStorage outStream = new DataRandomAccessStorage(storage);
        
        // write number of stream
        outStream.writeInt(multiplexedStreams.size());
        
        // write IDs of streams
        for (Integer id : multiplexedStreams.keySet()) {
            outStream.writeInt(id);
        }
        
        // now we must write the offsets to the streams within the file
        // but at this point we don't know what they will be
        // so store file pointer, write dummy bytes on them
        final long offsetPointer = outStream.getFilePointer();
        // Placeholder of 8 bytes per stream, overwritten below once each stream's real offset is
        // known.
        outStream.write(new byte[multiplexedStreams.size() * 8]);
        // so we can come back and overwrite this later on

        final List<Long> offsets = new ArrayList(multiplexedStreams.size());
        // then write streams themselves and collect their offsets
        for (InputStream in : multiplexedStreams.values()) {
            // store this stream's offset in offsets list

            offsets.add(outStream.getFilePointer());

            // add stream
            DataPump.pump(DataPump.createSource(in), DataPump.createSink(outStream));
        }
        
        // now go back and overwrite the dummy offsets with the real stream offsets
        outStream.seek(offsetPointer);
        // Offsets are written in the same order as the IDs, because both follow the
        // LinkedHashMap's insertion order.
        for (Long offset : offsets) {
            outStream.writeLong(offset);
        }

        // and seek back to beginning for reading
        outStream.seek(0);
        } catch (IOException e) {
            storage.close();
            throw e;
        }
    }

    @Override
    public int available() throws IOException
    {
        // Clamped to Integer.MAX_VALUE, because available() returns an int while the storage can
        // be larger.
        long bytesLeft = (storage.length() - storage.getFilePointer());
        if (bytesLeft > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) bytesLeft;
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

    public static final void demultiplex(InputStream in, Map<Integer,OutputStream> out) throws IOException {       
        // The input must be positioned at the header; the stored offsets are only compared with
        // each other, never used to seek.
        final DataInputStream inStream = new DataInputStream(in);
        
        // read number of streams in multiplexed stream
        final int count = inStream.readInt();
        
        // now read list of IDs for multiplexed streams
        final List<Integer> ids = new ArrayList(count);
        for (int i = 0; i < count; ++i) {
            ids.add(inStream.readInt());            
        }
        
        // read list of stream offsets
        final List<Long> offsets = new ArrayList(count);
        for (int i = 0; i < count; ++i) {
            offsets.add(inStream.readLong());
        }
                
        // now read, and copy streams         
        for (int i = 0; i < count; ++i) {
            // Streams whose ID has no output are skipped, except the last one, which is simply
            // left unread.
            final OutputStream outStream = out.get(ids.get(i));
            // The last stream has no following offset, so it runs until the input ends.
            if (i == count-1) {
              if (outStream != null) {
                DataPump.pump(DataPump.createSource(in), DataPump.createSink(outStream));
                outStream.flush();
              }
            } else {
        
             // Size is the gap to the next offset, e.g. offsets 40 and 140 give a 100-byte stream.
             final long inSize = offsets.get(i+1) - offsets.get(i);
             if (outStream != null) {
             
               // copy stream to output
               DataPump.pump(DataPump.createSource(in), DataPump.createSink(outStream), inSize);
               outStream.flush();
             } else {
             
                 // skip the stream
                long remaining = inSize;
                while (remaining > 0) {
                   // InputStream.skip may skip fewer bytes than requested, so keep going until the
                   // end of the input is reached.
                   long skipped = in.skip(remaining);
                   if (skipped <= 0) {
                      if (in.read() < 0) {
                         throw new IOException();
                      }
                      skipped = 1;
                   }
                   remaining -= skipped;
                }
             }
        }
        }      
    }
    
    
}
