package com.dranetor.reports.common;

/**
 * Holds an object that several owners share, and counts its owners.
 * Each owner calls {@link #acquire} when it takes a share and {@link #release} when it is done;
 * when the last share is released, an object that is {@link IDisposable} is disposed.
 */
public class SharedObject<T>
{
    /**
     * An object that frees what it holds when its last share is released.
     */
    public interface IDisposable
    {
        void dispose();
    }

    private final T object;
    private int refCount = 0;

    public SharedObject(T object)
    {
        this.object = object;
    }

    public T get()
    {
        return object;
    }

    public synchronized void acquire()
    {
        ++refCount;
    }

    public void release()
    {
        boolean last;
        synchronized (this)
        {
            last = --refCount == 0;
        }
        if (last && object instanceof IDisposable)
        {
            ((IDisposable)object).dispose();
        }
    }
}
