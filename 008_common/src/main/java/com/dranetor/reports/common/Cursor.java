package com.dranetor.reports.common;

/**
 * A position over a collection of objects, with a count and a reset.
 */
public interface Cursor
{
    /**
     * @return The object that the cursor points to
     */
    public Object getCurrent();

    /**
     * Set the object that the cursor points to.
     */
    public void setCurrent(Object obj) throws Exception;

    public int getCount();
    public void reset();
}
