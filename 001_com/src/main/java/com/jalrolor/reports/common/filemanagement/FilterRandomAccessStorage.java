package com.jalrolor.reports.common.filemanagement;

import java.io.IOException;

/**
 * Implements a basic filter around a random access storage.
 */
public class FilterRandomAccessStorage implements RandomAccessStorage
{
    /**
     * The FRAS simply delegates all of its methods to this delegate.  If it is null,
     * then all the calls throw IOExceptions
     */
    protected RandomAccessStorage delegate;
    
    /**
     * The object backing this storage.
     */
    private final Object backingObject;
    
    /**
     * Creates a FRAS that will delegate its calls to the implementation of the passed in delegate
     */
    public FilterRandomAccessStorage(RandomAccessStorage delegate)
    {
        this.delegate = delegate;
        // With no delegate, the filter reports itself as the backing object. Otherwise it caches
        // the delegate's value once at construction.
        this.backingObject = delegate == null ? this : delegate.getBackingObject();
    }

    /**
     * Ensure that a filter has not been closed
     */
    void ensureOpen() throws IOException
    {
        // A null delegate means the filter is closed, and every delegating call fails with an
        // IOException.
        if(delegate == null)
        {
            throw new IOException("Storage is closed");
        }
    }    
    
    @Override
    public void flush() throws IOException
    {
        ensureOpen();
        delegate.flush();
    }

    @Override
    public long getPosition() throws IOException
    {
        ensureOpen();
        return delegate.getPosition();
    }

    @Override
    public long length() throws IOException
    {
        ensureOpen();
        return delegate.length();
    }

    @Override
    public int read() throws IOException
    {
        ensureOpen();
        return delegate.read();
	}

    @Override
    public int read(byte[] buf, int offset, int length) throws IOException
    {
        ensureOpen();
        return delegate.read(buf, offset, length);
    }

    @Override
    public void seek(long position) throws IOException
    {
        ensureOpen();
        delegate.seek(position);
		}

    @Override
    public void setLength(long length) throws IOException
    {
        ensureOpen();
        delegate.setLength(length);
	}

    @Override
    public void write(int value) throws IOException
    {
        ensureOpen();
        delegate.write(value);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException
    {
        ensureOpen();
        delegate.write(bytes, offset, length);
    }

    /**
     * Flushes the filter and closes the underlying storage.
     */
    @Override
    public void close() throws IOException
    {
        // The ensureOpen check makes closing an already-closed filter throw rather than
        // hitting a null delegate.
        ensureOpen();
        try
        {
            flush();
        }
        finally
        {
            RandomAccessStorage d = delegate;
            delegate = null;
            d.close();
        }
    }

    /**
     * Returns the underlying object that is backing the FRAS.
     */
    @Override
    public Object getBackingObject()
    {
        return backingObject;
    }
    
    /**
     * Returns true if this FRAS has data that is "direct".  Filters are not direct.
     */
    public boolean isDirect()
    {
    	// This is always false here. Subclasses that expose their data directly override it.
    	return false;
    }

    /**
     * Returns this filter class, and what the underlying delegate implementation is doing
     */
    @Override
	public String toString()
    {
        return "FRAS(" + delegate + ")";
    }
}
