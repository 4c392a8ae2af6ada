package com.dranetor.reports.common.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A class that contains methods for reading an input stream in little endian format.
 */
public class LittleEndianReader implements DataSource {
   
    private InputStream input;
    private ReaderState state = null;
    
    /**
     * Construct a reader on a given input stream.
     *
     * @param input The input stream on which to read.
     */
    public LittleEndianReader(InputStream input) {
        
        this.input = input;        
    }
    
    
    /**
    * See InputStream#close().
    */
    public void close() throws IOException {
        
        input.close();
    }
    
    
    /**
    * See InputStream#read(byte[]).
    */
    public int read(byte[] data) throws IOException {
        
        return(input.read(data));
    }
    
    
    /**
    * See InputStream#read(byte[], int, int).
    */
    public int read(byte[] data, int offset, int size) throws IOException {
        
        return(input.read(data, offset, size));
    }

    /**
    * Reads data up to the length of the array from the bytes currently available.
    * Throws an EOFException if fewer bytes are available than the array holds.
    */
    public void readFully(byte[] data) throws IOException {
        readFully(data,0,data.length);
    }

    /*
     * Reads length bytes from the bytes currently available.
     * Throws an EOFException if fewer bytes are available.
     * @param data destination array for the data
     * @param offset starting index in data
     * @param length Number of bytes to read    
     * @exception java.io.IOException If an I\O error occurs.
     */
    public void readFully(byte[] data,int offset,int length) throws IOException {
        int count;
        int totalRead=0;
        // Only bytes already reported by available() are read, so a stream that would deliver more
        // after blocking still ends in an EOFException here.
        while(totalRead<length && input.available()>0)
        {
            // The read starts at offset plus what has been read so far and asks only for the
            // remainder, so each pass fills the next free part of the requested slice.
            count=input.read(data,totalRead+offset,length-totalRead);
            totalRead+=count;
        }      
        // Reached when available() drops to zero before length bytes have been read; a zero length
        // never throws.
        if (totalRead<length) throw new EOFException();
    }

    
    /**
    * See InputStream#available().
    */
    public int available() throws IOException {
        
        return(input.available());
    }
    
    
    /**
    * Read a 2-byte boolean from the input stream. Booleans are represented by 0 for false, anything else for true
    * @return The boolean read.
    * @exception java.io.IOException If an I\O error occurs.
    */
    public boolean readBoolean() throws IOException {
        
        // The boolean takes two bytes in the stream, so a reader that consumed only one byte would
        // be out of step for every later field.
        return(readShort() != 0);
    }
    
    
    /**
    * Read an 8-bit signed byte from the input stream.
    *
    * @return The 8-bit byte read.
    * @exception java.io.IOException If an I\O error occurs.
    */
    public byte readByte() throws IOException {
        
        return((byte)input.read());
    }
    
    
    /**
    * Read a 32-bit signed integer from the input stream.
    *
    * @return The 32-bit signed integer read.
    * @exception java.io.IOException If an I\O error occurs.
    */
    public int readInt() throws IOException {            
        // Java evaluates the operands left to right, so the first byte read is the lowest byte.
        // For example, bytes 01 02 03 04 give 0x04030201.
        return(input.read() & 0x000000FF | (input.read() & 0xFF) << 8 | (input.read() & 0xFF) << 16 | (input.read() & 0xFF) << 24);
    }
    
    
    /**
     * Read a 16-bit signed short from the input stream.
     *
     * @return The 16-bit signed short read.
     * @throws java.io.IOException If an I\O error occurs.
     */
    public short readShort() throws IOException {
        
        // The second byte becomes the high byte and the cast keeps only 16 bits. For example,
        // bytes FF 7F give 0x7FFF (32767) and bytes 00 80 give -32768.
        return((short)(input.read() | ((input.read() & 0xFF) << 8)));
    }
    
    
    /**
    * Read a 16-bit unsigned short from the input stream.
    *
    * @return The 16-bit unsigned short read as an int.
    * @exception java.io.IOException If an I\O error occurs.
    */
    public int readUnsignedShort() throws IOException {
        
        // Both bytes are masked, so the result stays in 0..65535. For example, bytes 00 80 give
        // 32768 here, where readShort gives -32768.
        return((input.read() & 0xFF) | ((input.read() & 0xFF) << 8));
    }
    
    
    /**
    * See InputStream#skip(long).
    */
    public int skipBytes(int bytesToSkip) throws IOException {
    	
        int skipCount = 0;
        // skip() may skip fewer bytes than asked for, so the loop retries with the remainder until
        // the total is reached.
        while( skipCount < bytesToSkip )
       {
            int skipped = (int) input.skip(bytesToSkip - skipCount);
            // A non-positive skip stops the loop, so the returned count can be less than
            // bytesToSkip at the end of the stream.
            if (skipped <= 0) {
                break;
            } else {
            	skipCount += skipped;
            }  
        }
        return skipCount;
    }


    /**
    * The current reader state.
    */
    public ReaderState getState() {
        
        // The state is created on first request and the same instance is returned afterwards.
        if (this.state == null)
        {
            this.state = new ReaderState();
        }
        return(state);
    }

    // The DataSource forms, as LittleEndianStream maps them: flush closes, readBytes fills the
    // array from the input, readIntOfSize skips.

    public void flush() throws IOException {
        close();
    }

    public void readBytes(byte[] b) throws IOException {
        readFully(b);
    }

    public void readBytes(byte[] b, int off, int len) throws IOException {
        readFully(b, off, len);
    }

    public int readIntOfSize(int noOfBytes) throws IOException {
        return skipBytes(noOfBytes);
    }

    public ReaderState getStringCodec() {
        return getState();
    }
    
} // class LittleEndianReader
