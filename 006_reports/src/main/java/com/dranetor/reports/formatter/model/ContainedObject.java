/*
 * Wraps one paging-side report section as a record-content section and builds a content object on
 * demand for each formatted object inside it. Children come from pools kept per formatter type:
 * createContainedObject checks the formatted object's runtime type, borrows a matching wrapper and
 * binds it, and getContainedObject caches it in a slot per static object index. A section attached
 * as parent hands over any child whose base formatter is the same object, so consecutive sections
 * share wrappers instead of building them twice. Instances come from SectionPool, are set up with
 * init and end with clear, which releases each pooled child and then the section itself.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.objectformatter.AdornmentBase;
import com.dranetor.reports.formatter.formatter.objectformatter.BitmapObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.CrossTabFieldFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.DrawingObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ContainerFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatSection;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedChartObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherField;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedStringFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.GraphicObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.GridFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ImageObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.OleObject;
import com.dranetor.reports.formatter.formatter.objectformatter.OnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.SectionBuilder;
import com.dranetor.reports.formatter.paging.ReportSection;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.jalrolor.reports.reportdefinition.Section;

public class ContainedObject extends SectionObject
{
    /**
     * Cache of child wrappers indexed by static object index, null until the first
     * getContainedObject call; a slot stays null until it is built, or after a later section has
     * taken its object.
     */
    private IRCMContentObject[] containedObjects = null;
    private ReportSection source = null;
    private FormatSection sectionContent = null;
    private Adornments nestedContent = null;
    private TwipSize minContentSize;
    private GridFrame context = null;
    /**
     * Set only through attachParent and detachParent; init and clear leave it as is, and
     * createContainedObject takes reusable children from it.
     */
    private ContainedObject parentSection;
    /**
     * Each pool is fetched from the ObjectFactory singleton once, when the instance is built;
     * createContainedObject borrows from the one that matches a formatter's type.
     */
    private final ContainedObject.SectionPool sectionPool = ObjectFactory.getInstance().getSectionPool();
    private final RCMBooleanFieldObject.Pool booleanFieldPool = ObjectFactory.getInstance().getBooleanFieldPool();
    private final ImageBlobContent.Pool imageBlobPool = ObjectFactory.getInstance().getImageBlobPool();
    private final StringField.StringFieldPool stringFieldPool = ObjectFactory.getInstance().getStringFieldPool();
    private final TextObject.Pool textObjectPool = ObjectFactory.getInstance().getTextObjectPool();
    private final DateField.DateFieldPool dateFieldPool = ObjectFactory.getInstance().getDateFieldPool();
    private final DateTimeFieldAdapter.DateTimeFieldPool dateTimeFieldPool = ObjectFactory.getInstance().getDateTimeFieldPool();
    private final TimeFieldContent.Pool timeFieldPool = ObjectFactory.getInstance().getTimeFieldPool();
    private final NumericFieldAdapter.NumericFieldPool numericFieldPool = ObjectFactory.getInstance().getNumericFieldPool();
    private final CurrencyFieldContent.Pool currencyFieldPool = ObjectFactory.getInstance().getCurrencyFieldPool();
    private final FormattedStringField.FormattedStringFieldPool formattedStringFieldPool = ObjectFactory.getInstance().getFormattedStringFieldPool();
    private final RCMOnDemandSubreport.Pool onDemandSubreportPool = ObjectFactory.getInstance().getOnDemandSubreportPool();
    private final InPlaceSubreport.InPlaceSubreportPool inPlaceSubreportPool = ObjectFactory.getInstance().getInPlaceSubreportPool();
    private final OleObjectContent.OlePool oleObjectPool = ObjectFactory.getInstance().getOleObjectPool();
    private final ImageContentAdapter.ImageContentPool imageContentPool = ObjectFactory.getInstance().getImageContentPool();
    private final CrossTabObject.Pool crossTabPool = ObjectFactory.getInstance().getCrossTabPool();
    private final BoxContent.BoxPool boxPool = ObjectFactory.getInstance().getBoxPool();
    private final LineObjectContent.Pool linePool = ObjectFactory.getInstance().getLinePool();

    private ContainedObject()
    {
    }

    /**
     * Resets every per-use reference so a pooled instance starts with no cached children and no
     * size; the context given here is later passed to the subreport wrappers.
     */
    ContainedObject init(ReportSection object, GridFrame context)
    {
        this.source = object;
        this.sectionContent = null;
        this.nestedContent = null;
        this.containedObjects = null;
        this.minContentSize = null;
        this.context = context;
        return this;
    }

    /**
     * Pooled children are cleared, and for BoxContent and OleObjectContent clear also hands them
     * back to their pools; slots a later section took are already null, so they are skipped rather
     * than released twice.
     */
    protected void clear()
    {
        if (this.containedObjects != null)
        {
            for (int i = 0; i < this.containedObjects.length; i++)
            {
                if (this.containedObjects[i] != null)
                {
                    if (this.containedObjects[i] instanceof PooledObject)
                    {
                        ((PooledObject)this.containedObjects[i]).clear();
                        this.containedObjects[i] = null;
                    }
                }
            }
        }
        this.containedObjects = null;
        if (this.nestedContent != null)
        {
            this.nestedContent.clear();
            this.nestedContent = null;
        }
        this.sectionContent = null;
        this.minContentSize = null;
        this.source = null;
        this.context = null;
        // Releasing to the section pool comes last, after the other references are dropped, so a
        // reused instance carries nothing from this section.
        this.sectionPool.release(this);
    }

    public int getContainedObjectCount() throws CrystalException
    {
        // The same count sizes the cache array in getContainedObject, so valid indexes run from
        // zero to this value minus one.
        return this.source.countStaticObjects();
    }

    /**
     * Builds children lazily. The cache array is sized from countStaticObjects on the first call,
     * and each slot is filled on first access. A CrystalException gives null instead of
     * propagating.
     */
    public IRCMContentObject getContainedObject(int index)
    {
        IRCMContentObject object = null;
        try
        {
            if (null == this.containedObjects)
            {
                // With three static objects the array has slots 0 to 2, each null, so every index
                // is built on its first request.
                this.containedObjects = new IRCMContentObject[this.source.countStaticObjects()];
                int nCount = this.source.countStaticObjects();
                for (int i = 0; i < nCount; i++)
                {
                    this.containedObjects[i] = null;
                }
            }
            if (index >= 0)
            {
                object = this.containedObjects[index];
            }
            else
            {
                System.out.println("negative index at " + new Exception().getStackTrace());
            }
            // createContainedObject may already have stored a reused object in this slot; a null
            // result is stored as null, so the next call for that index tries to build it again.
            if (null == object)
            {
                object = this.createContainedObject(index, false);
                this.containedObjects[index] = object;
            }
        }
        catch (CrystalException ignored)
        {
        }
        return object;
    }

    /**
     * Container-level requests read the object wrapper, skip parent reuse and never touch the
     * cache; other requests read the formatted object and may write the cache.
     */
    protected IRCMContentObject createContainedObject(int index, boolean fContainerLevel) throws CrystalException
    {
        ReportObject result = null;
        FormattedObject source0 = null;
        if (fContainerLevel)
        {
            source0 = this.source.getObjectWrapper(index);
        }
        else
        {
            source0 = this.source.getFormattedObject(index);
        }
        // No formatted object at this index gives null before any pool is touched.
        if (null == source0)
        {
            return null;
        }
        // Reuse the object already built by the previous section for the same formatted object
        if (null != this.parentSection && !fContainerLevel)
        {
            // The parent's array may be shorter than this one, hence the length check; a match
            // needs the very same formatter instance, and this path writes into the cache, so it
            // relies on getContainedObject having allocated it.
            if (null != this.parentSection.containedObjects && index < this.parentSection.containedObjects.length)
            {
                IRCMContentObject object = this.parentSection.containedObjects[index];
                if (object instanceof ReportObject)
                {
                    if (((ReportObject)object).getBaseFormatter() == source0)
                    {
                        this.containedObjects[index] = this.parentSection.containedObjects[index];
                        // Nulling the parent's slot moves ownership here, so the parent's clear
                        // skips the object and only this section releases it.
                        this.parentSection.containedObjects[index] = null;
                        return object;
                    }
                }
            }
        }
        if (source0 instanceof FormattedOtherField)
        {
            FormattedOtherField fieldObj = (FormattedOtherField)source0;
            // Value type codes 0 to 6 and 16 to 18 go to the numeric pool, 7 to currency, 8
            // boolean, 9 date, 10 time, 11 string and 15 date-time; with no default branch, 12 to
            // 14 or any other code leave result null.
            switch (fieldObj.getValueType().toInt())
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 16:
                case 17:
                case 18:
                    {
                        result = this.numericFieldPool.get().init(fieldObj);
                    }
                    break;

                case 7:
                    {
                        result = this.currencyFieldPool.get().init(fieldObj);
                    }

                    break;

                case 8:
                    {
                        result = this.booleanFieldPool.get().init(fieldObj);
                    }
                    break;

                case 9:
                    {
                        result = this.dateFieldPool.borrow().bind(fieldObj);
                    }
                    break;

                case 10:
                    {
                        result = this.timeFieldPool.get().init(fieldObj);
                    }
                    break;

                case 11:
                    {
                        result = this.stringFieldPool.acquire5().bind(fieldObj);
                    }
                    break;

                case 15:
                    {
                        result = this.dateTimeFieldPool.get().init(fieldObj);
                    }

                    break;
            }
        }
        else if (source0 instanceof FormattedTextObject)
        {
            // Text objects that match none of these three subtypes yield null.
            if (source0 instanceof FormattedStringFieldObject)
            {
                result = this.formattedStringFieldPool.acquire8().bind((FormattedStringFieldObject)source0);
            }
            else if (source0 instanceof CrossTabFieldFormatter)
            {
                result = this.textObjectPool.get().bind((CrossTabFieldFormatter)source0);
            }
            else if (source0 instanceof OnDemandSubreportObject)
            {
                // Both subreport wrappers receive the section's formatter and the grid context
                // stored by init.
                result = this.onDemandSubreportPool.get().bind((OnDemandSubreportObject)source0, this.source.getFormatter(), this.context);
            }
        }
        else if (source0 instanceof FormattedSubreportObject)
        {
            result = this.inPlaceSubreportPool.borrow().bind((FormattedSubreportObject)source0, this.source.getFormatter(), this.context);
        }
        else if (source0 instanceof GraphicObjectFormatter)
        {
            // Bitmap and OLE images and charts are wrapped; any other graphic formatter yields
            // null.
            if (source0 instanceof ImageObjectFormatter)
            {
                if (source0 instanceof BitmapObjectFormatter)
                {
                    result = this.imageBlobPool.get().init((BitmapObjectFormatter)source0);
                }
                else if (source0 instanceof OleObject)
                {
                    result = this.oleObjectPool.get().bind((OleObject)source0);
                }
            }
            else if (source0 instanceof AdornmentBase)
            {
                if (source0 instanceof FormattedChartObject)
                {
                    result = this.imageContentPool.get().init((FormattedChartObject)source0);
                }
            }
        }
        else if (source0 instanceof ContainerFormatter)
        {
            // Only grid containers are wrapped, bound with a null second argument.
            if (source0 instanceof GridFormatter)
            {
                result = this.crossTabPool.get().bind((GridFormatter)source0, null);
            }
        }
        else if (source0 instanceof DrawingObjectFormatter)
        {
            // Only box and line drawing objects are wrapped, each taken from its own pool and
            // bound to the formatter.
            if (source0 instanceof FormattedBoxObject)
            {
                result = this.boxPool.get().bind((FormattedBoxObject)source0);
            }
            else if (source0 instanceof FormattedLineObject)
            {
                result = this.linePool.get().init((FormattedLineObject)source0);
            }
        }

        // Null for any formatter type or value code not matched above.
        return result;
    }

    /**
     * Reads the source section's suppressed-blank flag on each call; nothing is cached.
     */
    public boolean suppressed()
    {
        return this.source.isSuppressedBlank();
    }

    /**
     * Answers with the source section's suppressed-zero flag.
     */
    public boolean keepTogether()
    {
        return this.source.isSuppressedZero();
    }

    /**
     * Counts from getObjectCount on the source, not from the static object count used by
     * getContainedObject.
     */
    public int getContainerLevelObjectCount() throws CrystalException
    {
        return this.source.getObjectCount();
    }

    /**
     * Builds a new wrapper on every call and does not cache it, so two calls with one index borrow
     * from the pools twice.
     */
    public IRCMContentObject getContainerLevelObject(int index) throws CrystalException
    {
        return this.createContainedObject(index, true);
    }

    public String getSuppressionFormula()
    {
        return this.source.getSectionName();
    }

    protected Section getSectionDefinition()
    {
        return this.source.getReportSection();
    }

    /**
     * Only a FormatSection is accepted; any other builder fails the assertion, whose message names
     * its class, and null is returned if the check does not throw.
     */
    protected FormatSection getFormatObject() throws CrystalException
    {
        SectionBuilder formatterObject = this.source.getSectionObject();
        if (formatterObject instanceof FormatSection)
        {
            return (FormatSection)formatterObject;
        }
        CrystalAssert.check(false, (new StringBuffer("What kind of section is this? ")).append(formatterObject.getClass().getName()).toString());
        return null;
    }

    /**
     * Sections report that they can grow without consulting the source.
     */
    public boolean canGrow()
    {
        return true;
    }

    void detachParent()
    {
        this.parentSection = null;
    }

    /**
     * The parent is read only by createContainedObject, which moves matching children out of it;
     * detachParent ends that link.
     */
    void attachParent(ContainedObject parent)
    {
        this.parentSection = parent;
    }

    /**
     * The name comes from the source's byte string.
     */
    public String getObjectName()
    {
        return this.source.getByteString();
    }

    /**
     * Pool of section wrappers: get casts the acquired object, create builds an empty instance
     * that the caller must init, and clear returns each one through release.
     */
    static class SectionPool extends ObjectPool
    {
        ContainedObject get()
        {
            return (ContainedObject)super.acquire();
        }

        void release(ContainedObject borrowed)
        {
            super.release(borrowed);
        }

        protected PooledObject create()
        {
            return new ContainedObject();
        }
    }
}
