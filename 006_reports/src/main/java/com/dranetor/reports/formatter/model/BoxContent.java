/*
 * Adapts a formatted box object to the record content model as a reusable pooled wrapper that
 * contains no other objects. Instances come from BoxPool, are pointed at a box with bind and go
 * back to the pool through clear.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.formatter.objectformatter.DrawingObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.recordcontentmodel.IRCMBoxObject;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;

public class BoxContent extends AbstractFormattedBoxContent implements IRCMBoxObject
{
    private FormattedBoxObject boxObject = null;
    private final BoxPool boxPool = ObjectFactory.getInstance().getBoxPool();

    private BoxContent()
    {
    }

    /**
     * Resets inherited state before storing the box, so a reused instance keeps nothing from its
     * previous box. Returns this so a pool result can be bound in one expression.
     */
    BoxContent bind(FormattedBoxObject box)
    {
        super.reset();
        this.boxObject = box;
        return this;
    }

    protected DrawingObjectFormatter getBox()
    {
        return this.boxObject;
    }

    /**
     * A box reports no contained or container-level objects: both counts are zero and both getters
     * return null for any index.
     */
    public int getContainedObjectCount() throws CrystalException
    {
        return 0;
    }

    public IRCMContentObject getContainedObject(int i) throws CrystalException
    {
        return null;
    }

    public int getContainerLevelObjectCount() throws CrystalException
    {
        return 0;
    }

    public IRCMContentObject getContainerLevelObject(int i) throws CrystalException
    {
        return null;
    }

    /**
     * Clears inherited state, drops the box, then releases itself to the pool, so callers should
     * stop using it afterwards.
     */
    protected void clear()
    {
        super.clear();
        this.boxObject = null;
        this.boxPool.release(this);
    }

    static class BoxPool extends ObjectPool
    {
        protected PooledObject create()
        {
            return new BoxContent();
        }

        BoxContent get()
        {
            return (BoxContent)super.acquire();
        }

        void release(BoxContent borrowed)
        {
            super.release(borrowed);
        }
    }
}
