/*
 * Wraps report-definition adornment properties for the record content model as a pooled object.
 * init binds an AdornmentProperties instance and returns this, getBackgroundColor reads through to
 * it, and release drops the binding before handing the object back to the pool taken from
 * ObjectFactory at construction.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.recordcontentmodel.IRCMAdornments;
import com.dranetor.reports.reportdefinition.AdornmentProperties;

import java.awt.Color;

class Adornments extends PooledObject implements IRCMAdornments
{
    private AdornmentProperties adornmentSource;

    private final Pool pool;

    private Adornments()
    {
        adornmentSource = null;
        pool = ObjectFactory.getInstance().getAdornmentsPool();
    }

    Adornments init(AdornmentProperties adornProps)
    {
        adornmentSource = adornProps;
        return this;
    }

    Color getBackgroundColor()
    {
        // Needs a prior init, since the source is null before it and after release.
        return adornmentSource.getBackgroundColour();
    }

    protected void release()
    {
        adornmentSource = null;
        pool.release(this);
    }

    static class Pool extends ObjectPool
    {
        Adornments obtain()
        {
            return (Adornments) super.acquire();
        }

        void release(Adornments obj)
        {
            super.release(obj);
        }

        protected PooledObject create()
        {
            return null;
        }
    }
}
