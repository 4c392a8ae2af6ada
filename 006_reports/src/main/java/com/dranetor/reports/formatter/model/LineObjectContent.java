/*
 * Exposes a formatted line object as a line in the record content model, reusing the box-content
 * behaviour of its superclass through getLineObject. Instances come from the line object pool held
 * by ObjectFactory; init resets state and binds the formatter, and release clears it and returns
 * the instance.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.formatter.formatter.objectformatter.DrawingObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.recordcontentmodel.IRCMLineObject;

public class LineObjectContent extends AbstractFormattedBoxContent implements IRCMLineObject
{
    /**
     * The formatted line object this content wraps.
     */
    private FormattedLineObject lineObject = null;

    private final Pool pool;

    private LineObjectContent()
    {
        super();
        pool = ObjectFactory.getInstance().getLineObjectPool();
    }

    LineObjectContent init(FormattedLineObject lineFormatter)
    {
        reset();
        lineObject = lineFormatter;
        return this;
    }

    protected DrawingObjectFormatter getLineObject()
    {
        return lineObject;
    }

    protected void release()
    {
        // Superclass cleanup runs before the line reference is dropped and the instance returned
        // to its pool.
        super.release();
        lineObject = null;
        pool.release(this);
    }

    static class Pool extends ObjectPool
    {
        void release(LineObjectContent obj)
        {
            super.release(obj);
        }

        LineObjectContent obtain()
        {
            return (LineObjectContent) super.acquire();
        }

        protected PooledObject create()
        {
            return new LineObjectContent();
        }
    }
}
