/*
 * Exposes a formatted OLE object to the record content model as both the OLE object and its image
 * content. Instances are borrowed from OlePool, bound to one OleObject, and returned to the pool
 * by clear.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.ImageData;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.OleObject;
import com.dranetor.reports.recordcontentmodel.IRCMImageContent;
import com.dranetor.reports.recordcontentmodel.IRCMOleObject;

class OleObjectContent extends ReportObject implements IRCMOleObject, IRCMImageContent
{

    private OleObject oleObject =  null;
    private final OlePool olePool = ObjectFactory.getInstance().getOleObjectPool();

    private OleObjectContent() {}

    /**
     * Resets inherited state first so a reused instance starts fresh, then keeps the OLE object
     * that getImage and getBaseFormatter read.
     */
    OleObjectContent bind(OleObject oleObject)
    {
        super.reset();
        this.oleObject = oleObject;
        return this;
    }

    /**
     * ContainedObject compares this value by identity when handing a wrapper from one section to
     * the next.
     */
    protected FormattedObject getBaseFormatter()
    {
        return this.oleObject;
    }

    public ImageData getImage()
    {
        return this.oleObject.getGraphic();
    }

    /**
     * The object is its own image content, so this returns itself and getImage serves the image.
     */
    public IRCMImageContent getImageContent() throws CrystalException
    {
        return this;
    }

    /**
     * Releases itself to the pool last, after the OLE reference is dropped.
     */
    protected void clear()
    {
        super.clear();
        this.oleObject = null;
        this.olePool.release(this);
    }

    static class OlePool extends ObjectPool
    {
        protected PooledObject create()
        {
            return new OleObjectContent();
        }

        OleObjectContent get()
        {
            return (OleObjectContent) super.acquire();
        }

        void release(OleObjectContent borrowed)
        {
            super.release(borrowed);
        }
    }
}
