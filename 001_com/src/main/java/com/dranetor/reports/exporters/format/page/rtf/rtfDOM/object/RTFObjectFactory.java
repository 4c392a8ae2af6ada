/*
 * Each of the five kinds (box, line, picture, text, grid) has its own cached slot, so objects of
 * different kinds can be held at once, while two requests for the same kind return the same
 * instance.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

/**
 * Keeps one reusable object of each kind per page. Each getter creates it lazily through the page
 * and resets it, so the result is valid only until the next call to that getter.
 */
final class RTFObjectFactory
{
    private RTFBoxShapeObject boxObject;
    private RTFLineObject lineObject;
    private PictureObject2 pictureObject;
    private RTFTextObjectBase textObject;
    private RTFObject gridObject;
    private final RTFPage page;

    RTFObjectFactory(final RTFPage page)
    {
        this.page = page;
        // A null page is rejected at construction, so the getters below can call the page's create
        // methods without checking.
        if (null == page)
        {
            throw new IllegalArgumentException();
        }
    }

    RTFBoxShapeObject createBoxObject()
    {
        if (null == this.boxObject)
        {
            this.boxObject = this.page.createBoxObject();
        }
        // Reset runs on every call, including right after creation, so a caller always starts from
        // a blank object whether it is new or reused.
        this.boxObject.reset();
        return this.boxObject;
    }

    RTFLineObject createLineObject()
    {
        if (null == this.lineObject)
        {
            this.lineObject = this.page.createLineObject();
        }
        this.lineObject.reset();
        return this.lineObject;
    }

    PictureObject2 createPictureObject()
    {
        if (null == this.pictureObject)
        {
            this.pictureObject = this.page.createPictureObject();
        }
        this.pictureObject.reset();
        return this.pictureObject;
    }

    RTFTextObjectBase createTextObject()
    {
        if (null == this.textObject)
        {
            this.textObject = this.page.createTextObject();
        }
        this.textObject.reset();
        return this.textObject;
    }

    RTFObject createGridObject()
    {
        if (null == this.gridObject)
        {
            this.gridObject = this.page.createGridObject();
        }
        // The grid object is kept only as a plain RTFObject, so callers get no grid-specific type
        // from here.
        this.gridObject.reset();
        return this.gridObject;
    }
}
