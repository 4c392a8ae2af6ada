package com.dranetor.reports.formatter.model;

/**
 * Base for model objects that are reused; release hands them back to their pool.
 */
public abstract class PooledObject
{
    private boolean pooled=false;

    /**
     * Drops the object's references and hands it back to its pool.
     */
    protected abstract void release();

    /**
     * Sets the pooled flag.
     */
    protected void setPooled(boolean trust)
    {
        pooled = trust;
    }
}
