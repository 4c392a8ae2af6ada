/*
 * Declares the pool contract: borrow, return, report size and empty the pool.
 */
package com.dranetor.reports.exporters.codec;

public interface ObjectPool
{

    public abstract Object borrowObject();

    public abstract void returnObject( Object o ) throws Exception;

    public abstract int getSize();

    public abstract void clear();

}
