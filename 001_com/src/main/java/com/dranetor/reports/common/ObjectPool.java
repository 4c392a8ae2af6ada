package com.dranetor.reports.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Free list of reusable objects: acquire hands back the most recently released object, or a new
 * one from create when none is free; release recycles the object and keeps it for the next
 * acquire. Not synchronized, so each pool is used from one thread.
 */
public abstract class ObjectPool
{
    private final List free = new ArrayList();

    protected ObjectPool()
    {
    }

    /**
     * @return a new object for the pool
     */
    protected abstract Object create();

    /**
     * Resets an object that comes back to the pool. Does nothing unless a pool overrides it.
     */
    protected void recycle(Object o)
    {
    }

    public Object acquire()
    {
        if (free.isEmpty())
        {
            return create();
        }
        return free.remove(free.size() - 1);
    }

    public void release(Object o)
    {
        recycle(o);
        free.add(o);
    }
}
