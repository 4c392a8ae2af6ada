package com.dranetor.reports.common.filemanagement;

import java.io.IOException;
import java.io.InputStream;

/**
 * RandomAccessStorageInputStream converts a RandomAccessStorage source into an InputStream stream.
 */
public final class RandomAccessStorageInputStream
  extends InputStream
{

    /**
     * Is the inputstream responsible for closing the random access storage?
     */
    private final boolean closeStorage;
    
    /**
     * The random access storage being read.
     */
    private RandomAccessStorage storage;

    /**
     * The position of the last mark.
     */
    private long              markPosition;

    /**
     * Standard constructor specifying the random access storage to read from.
     * 
     * @param randomaccessstorage random access storage to read from.
     */
    public RandomAccessStorageInputStream (
        RandomAccessStorage randomaccessstorage )
    {
        // By default closing this stream also closes the storage.
        this(randomaccessstorage, true);
    }

    /**
     * Standard constructor specifying the random access storage to read from
     * and whether this is responsible for closing the random access storage
     * when close() is called on the input stream.
     * @param randomaccessstorage random access storage to read from.
     * @param closeStorage true if randomaccessstorage should
     *      be closed with the input stream is closed.
     */
    public RandomAccessStorageInputStream (
        RandomAccessStorage randomaccessstorage, boolean closeStorage )
    {
        storage = randomaccessstorage;
        this.closeStorage = closeStorage;
    }

    public int available () throws IOException
    {
        if ( storage == null )
        {
            throw new IOException( "RandomAccessStorageInputStream closed." );
        }

        // Clamped to 0 and Integer.MAX_VALUE because the storage reports positions as longs.
        long avail = storage.length() - storage.getFilePointer();
        if ( avail <= 0 )
        {
            return 0;
        }

        return (avail < Integer.MAX_VALUE) ? (int)avail : Integer.MAX_VALUE;
    }

    /**
     * Closes the stream.
     * 
     * @exception IOException The source didnot close properly.
     */
    public void close () throws IOException
    {
        // storage is nulled even when it is not closed, so every later call fails with "closed".
        if (closeStorage && storage != null) {
            storage.close( );
        }
        storage = null;
    }

    /**
     * Marks the current position so that the file pointer can be reset to this position later.
     */
    public synchronized void mark (int i)
    {
        try
        {
            // Marking a closed stream is silently ignored. The read limit i is not used, so any
            // earlier mark stays valid.
            if(storage!=null)
            {
                markPosition = storage.getFilePointer( );
            }
        }
        catch ( Exception e )
        {
            // mark cannot throw IOException, so the failure is wrapped.
            throw new RuntimeException( "Exception thrown within mark()", e );
        }
    }

    public boolean markSupported ()
    {
        return true;
    }

    /**
     * Read a single byte from the stream.
     * 
     * @return the byte that is read, or -1 if the end of the stream has been reached.
     * 
     * @exception IOException on I/O error.
     */
    public int read () throws IOException
    {
        if ( storage == null )
        {
            throw new IOException( "RandomAccessStorageInputStream closed." );
        }

        // Reads from the storage's shared file pointer, so other users of the same storage move
        // this stream's position too.
        return storage.read();
    }

    /**
     * Read a number of bytes from the stream into the specified buffer.
     * 
     * @param abyte0 buffer to read into.
     * @param i offset within buffer.
     * @param j count
     * 
     * @return the number of bytes read.
     * 
     * @exception IOException on I/O error.
     */
    public int read (byte abyte0[], int i, int j) throws IOException
    {
        if ( storage == null )
        {
            throw new IOException( "RandomAccessStorageInputStream closed." );
        }

        return storage.read( abyte0, i, j );
    }

    /**
     * Read a number of bytes from the stream into the specified buffer.
     * 
     * @param abyte0 buffer to read into.
     * 
     * @return the number of bytes read.
     * 
     * @exception IOException on I/O error.
     */
    public int read (byte abyte0[]) throws IOException
    {
        if ( storage == null )
        {
            throw new IOException( "RandomAccessStorageInputStream closed." );
        }

        return storage.read( abyte0, 0, abyte0.length );
    }

    /**
     * Reset the file pointer to the position last marked.
     * 
     * @exception IOException on I/O error.
     */
    public synchronized void reset () throws IOException
    {
        if ( storage == null )
        {
            throw new IOException( "RandomAccessStorageInputStream closed." );
        }

        // Without a prior mark, markPosition is 0, so this rewinds to the start of the storage.
        storage.seek(markPosition);
    }

    /**
     * Skip ahead to count bytes from the current position.
     * 
     * @param i number of bytes to skip.
     * 
     * @return the number of bytes that were actually skipped
     * 
     * @exception IOException on I/O error
     */
    public long skip (long i) throws IOException
    {
        if ( storage == null )
        {
            throw new IOException( "RandomAccessStorageInputStream closed." );
        }

        // Uses the shared helper, which also backs skipBytes in DataRandomAccessStorage.
        return RandomAccessStorages.skip(storage, i);
    }

}
