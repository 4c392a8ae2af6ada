package com.dranetor.reports.common.filemanagement;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A class providing a stream interface to a RandomAccessStorage object.
 * Bytes are written to the storage object sequentially.
 */
public final class RandomAccessStorageOutputStream extends OutputStream
{

    /*
     * All methods in this OutputStream rely on RandomAccessStorage fulfilling
     * its contract to throw IOExceptions.
     */

    //
    // Constructors
    //

    public RandomAccessStorageOutputStream(RandomAccessStorage storage)
    {
        // By default closing this stream also closes the wrapped storage.
        this(storage, true);
    }

    public RandomAccessStorageOutputStream(RandomAccessStorage storage,
                                           boolean closeStorage)
    {
        this.storage = storage;
        this.closeStorage = closeStorage;
    }

    //
    // Implement abstract OutputStream methods: write() and close()
    //

    public void write(int b) throws IOException
    {
        // A null storage marks this stream as closed; close() sets it.
        if (null == storage)
            throw new IOException("RandomAccessStorageOutputStream closed.");
        storage.write(b);
    }

    public void write(byte[] buf, int off, int len) throws IOException
    {
        if (null == storage)
            throw new IOException("RandomAccessStorageOutputStream closed.");
        storage.write(buf, off, len);
    }


    public void write(byte[] buf) throws IOException
    {
        if (null == storage)
            throw new IOException("RandomAccessStorageOutputStream closed.");
        // A null buf throws NullPointerException here, after the closed check.
        storage.write(buf, 0, buf.length);
    }


    public void close() throws IOException
    {
        // Calling close() a second time does nothing,
        // because storage is already null.
        if (closeStorage && null != storage) storage.close();
        storage = null;
    }


    /**
     * Flush the underlying RandomAccessStorage.
     * @throws java.io.IOException This method will always throw an IOException
     * on a closed RandomAccessStorageOutputStream.
     */
    public void flush() throws IOException
    {
        // Unlike close(), flush() on a closed stream reports the state as an IOException.
        if (null == storage) throw new IOException("RandomAccessStorageOutputStream closed.");
        storage.flush();
    }

    //
    // Attributes
    //

    private RandomAccessStorage storage;
    private final boolean closeStorage;
}
