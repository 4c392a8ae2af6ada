package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportImage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGraphic;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMBlobField;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMImageContent;

import java.lang.ref.WeakReference;

/**
 * Pooled content exposing a formatted graphic as an image blob. Obtain it from Pool and call init;
 * release clears it and returns it to the pool.
 */
class ImageBlobContent extends ReportObject implements IRCMBlobField, IRCMImageContent
{
    /**
     * The formatted graphic this content wraps.
     */
    private FormattedGraphic imageObject = null;

    /**
     * Weak reference to the image loaded from {@link #imageObject}.
     */
    private WeakReference imageRef;

    private FieldObject fieldDefinition = null;

    private final Pool pool;

    private ImageBlobContent()
    {
        pool = ObjectFactory.getInstance().getImageBlobPool();
    }

    /**
     * reset clears the superclass state from a previous use. The cached image and field definition
     * are dropped so they are rebuilt for the new graphic.
     */
    ImageBlobContent init(FormattedGraphic formatter)
    {
        reset();
        this.imageObject = formatter;
        this.imageRef = null;
        this.fieldDefinition = null;
        return this;
    }

    protected FormattedObject getBaseFormatter()
    {
        return imageObject;
    }

    /**
     * True when the graphic yields no image. Once an image has been loaded, this stays false even
     * if the weak reference is later cleared.
     */
    public boolean isNullValue()
    {
        if (null == imageRef)
        {
            // loading the image sets imageRef when an image exists
            getImage();
        }
        return null == imageRef;
    }

    /**
     * Attempts to pull an actual image from {@link #imageRef}
     * @return The actual image if present, otherwise null if the reference
     *         is itself null or the weak reference returns null.
     */
    private ReportImage getCachedImage()
    {
        ReportImage image = null;
        if (null != imageRef)
        {
            image = (ReportImage) imageRef.get();
        }
        return image;
    }

    /**
     * The graphic is asked whenever no cached image is held, so an image that has been collected
     * is loaded again.
     */
    public ReportImage getImage()
    {
        ReportImage image = getCachedImage();
        if (null != image)
        {
            return image;
        }

        image = imageObject.getGraphic();
        if (null != image)
        {
            // A weak reference, so this cache alone does not keep the image reachable.
            imageRef = new WeakReference(image);
        }
        return image;
    }

    /**
     * Wrapped once per init and released in release.
     */
    public IRCMFieldDefinition getFieldDefinition()
    {
        if (null == fieldDefinition)
        {
            fieldDefinition = ReportObject.wrapFieldDefinition(imageObject.getSourceObject().getFieldDefinition());
        }
        return fieldDefinition;
    }

    public int getContainedObjectCount() throws CrystalException
    {
        return 0;
    }

    public IRCMContentObject getContainedObject(int index) throws CrystalException
    {
        return null;
    }

    public int getContainerLevelObjectCount() throws CrystalException
    {
        return 0;
    }

    public IRCMContentObject getContainerLevelObject(int index) throws CrystalException
    {
        return null;
    }

    public IRCMImageContent getImageContent()
    {
        return this;
    }

    /**
     * Superclass state is released first and the instance goes back to the pool last, so it is
     * fully cleared before it can be handed out again.
     */
    protected void release()
    {
        super.release();

        imageRef = null;

        if (null != fieldDefinition)
        {
            fieldDefinition.release();
            fieldDefinition = null;
        }
        imageObject = null;
        pool.release(this);
    }

    static class Pool extends ObjectPool
    {
        protected PooledObject create()
        {
            return new ImageBlobContent();
        }

        ImageBlobContent obtain()
        {
            return (ImageBlobContent) super.acquire();
        }

        void release(ImageBlobContent obj)
        {
            super.release(obj);
        }
    }
}
