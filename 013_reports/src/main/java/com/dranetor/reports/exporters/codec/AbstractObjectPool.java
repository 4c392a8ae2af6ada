/*
 * Supplies a base ObjectPool whose borrowObject hands out whatever the subclass's createObject
 * returns, once per call, and logs a debug line first when a logger has been set and has debug
 * enabled. getSize and clear act on an internal list. returnObject, onBorrowed and onReturned have
 * empty bodies that subclasses may override.
 */
package com.dranetor.reports.exporters.codec;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;

import java.util.ArrayList;
import java.util.List;

/**
*
* AbstractObjectPool defines a baseline behavior for ObjectPool objects.
*/
public abstract class AbstractObjectPool implements ObjectPool
{
    public static final boolean DEBUG = false;

    private final List objects = new ArrayList();
    protected final Class objectClass;
    private ILoggerService logger = null;

    /**
     * NOTE: We intentionally set this, attempts to set it are considered invalid.
     */
    public AbstractObjectPool()
    {
        // objectClass is final, so the constructor is its only assignment, and here it is always
        // null.
        this.objectClass = null;
    }

    public void setLogger( ILoggerService logger )
    {
        this.logger = logger;
    }

    public ILoggerService getLogger()
    {
        return this.logger;
    }

    public Object borrowObject()
    {
        Object retX = null;

        // The null check lets the pool run without a logger; setLogger is optional and may be
        // called at any time.
        if ( null != logger && logger.isEnabled( LogLevel.DEBUG ) )
        {
            logger.logDebugMessage( "AbstractObjectPool.getObject() calling createNewObject()" );
        }

        // Every borrow calls createObject, so the caller gets the subclass's result, null
        // included, unchanged.
        retX = createObject();
        return retX;
    }

    public void returnObject( Object obj ) throws Exception
    {
    }

    /**
     * Subclasses must return a ready instance; borrowObject calls this on each borrow.
     */
    protected abstract Object createObject();

    public int getSize()
    {
        return objects.size();
    }

    public void clear()
    {
        objects.clear();
    }

    protected void onBorrowed( Object obj )
    {
    }

    protected void onReturned( Object obj ) throws Exception
    {
    }

}
