/*
 * Adapts an ImageFormatter to both the chart and the image-content interfaces, so one pooled
 * object serves image and chart objects alike. getImageContent() returns the adapter itself and
 * getImage() asks the formatter. Instances are made by ImageContentPool, bound with init() and
 * returned by release().
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportImage;
import com.dranetor.reports.formatter.formatter.objectformatter.ImageFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMChartObject;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMImageContent;

/**
 * This class is used for images and charts.
 */
public class ImageContentAdapter extends FormatterObject
    implements IRCMChartObject, IRCMImageContent
{
    /**
     * Set by init() and cleared by release(); getImage() and getObjectFormatter() rely on it being
     * bound.
     */
    private ImageFormatter formatObject = null;
    private final ImageContentPool imagePool;

    private ImageContentAdapter() {
        this.formatObject = null;
        this.imagePool = ObjectFactory.getInstance().getImageContentPool();
    }

    ImageContentAdapter init( ImageFormatter formatObject ) {        
        super.reset();
        this.formatObject = formatObject;
        return this;
    }

    public ReportImage getImage() {
        return this.formatObject.getImage();
    }

    protected ObjectFormatter getObjectFormatter() {        
        return this.formatObject;
    }

    /**
     * The chart view's image content is this same object, so no separate wrapper is pooled.
     */
    public IRCMImageContent getImageContent() {
        return this;
    }

    /**
     * Leaf object: it has no contained or container-level children, and the index getters return
     * null.
     */
    public int getContainedObjectCount() throws CrystalException {
        return 0;
    }

    public IRCMContentObject getContainedObject( int idx ) throws CrystalException {
        return null;
    }

    public int getContainerLevelObjectCount() throws CrystalException {
        return 0;
    }

    public IRCMContentObject getContainerLevelObject( int idx ) throws CrystalException {
        return null;
    }

    /**
     * Superclass state is released before the formatter reference is dropped and the instance goes
     * back to the pool.
     */
    protected void release() {
        super.release();
        this.formatObject = null;
        this.imagePool.release( this );
    }

    static class ImageContentPool extends ObjectPool {

        ImageContentAdapter get() {
            return (ImageContentAdapter) super.acquire();
        }

        void release( ImageContentAdapter pooledObject ) {
            super.release( pooledObject );
        }

        protected PooledObject create() {
            return new ImageContentAdapter();
        }
    }

}
