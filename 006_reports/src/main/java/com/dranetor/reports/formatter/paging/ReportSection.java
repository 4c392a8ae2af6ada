/*
 * Wraps one report-definition section for paging and formats its objects on demand through an
 * ObjectRecordFormatter. Instances come from ReportSectionPool, are bound by init and handed back
 * by recycle. In between, the section formatter is built lazily, formatted children are cached by
 * index, the definition's objects are split into static and inline ones, and wrappers are made for
 * inline line and box objects. Counts use -1 for not yet computed; suppression checks fall back to
 * the definition's static flags when no formula is set or an exception is thrown.
 */
package com.dranetor.reports.formatter.paging;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.formatting.ColorValue;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutOutcome;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormatParams;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.SectionBuilder;
import com.dranetor.reports.formatter.paging.pool.ObjectPool;
import com.dranetor.reports.formatter.paging.pool.PooledObject;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.Formatting;
import com.jalrolor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.LineObject;

import java.util.ArrayList;

public class ReportSection extends PooledObject
{

    /**
     * Created once by getSectionObject; null until then and reset to null by init.
     */
    private SectionBuilder sectionObject;

    /**
     * One slot per object in the definition, filled by getFormattedObject as children are first
     * requested.
     */
    private ArrayList formattedObjects;

    /**
     * Only the inline objects, in definition order, collected by countStaticObjects;
     * getObjectWrapper indexes into this list, and it stays null when the section has no inline
     * objects.
     */
    private ArrayList reportObjects;

    private ArrayList objectWrappers;

    private LayoutOutcome objectCache;

    private ObjectFormatParams sectionFormat;

    /**
     * Number of non-inline objects, or -1 until countStaticObjects has scanned the section.
     */
    private int staticObjectCount;

    private int pendingCount;

    private DataContext dataSource;

    private Formatting reportSection;

    private ObjectRecordFormatter formatter;

    private ReportSection.ReportSectionPool pool;

    /** @see FormatterContext#getInstance() */
    private ReportSection()
    {
        this.dataSource = null;
        this.reportSection = null;
        this.formatter = null;
        this.sectionObject = null;
        this.sectionFormat = null;
        this.objectCache = null;
        this.staticObjectCount = -1;
        this.pendingCount = -1;
        this.reportObjects = null;
        this.objectWrappers = null;
        // The pool belongs to the thread that constructs the section, as FormatterContext keeps
        // one per thread.
        this.pool = FormatterContext.getInstance().reportSectionPool;
    }

    ReportSection init(DataContext dataSource, Formatting reportSection, ObjectRecordFormatter formatter)
    {
        this.dataSource = dataSource;
        this.reportSection = reportSection;
        this.formatter = formatter;
        // Every cache and count is reset so a reused pooled instance recomputes everything for the
        // new section.
        this.sectionObject = null;
        this.sectionFormat = null;
        this.objectCache = null;
        this.staticObjectCount = -1;
        this.pendingCount = -1;
        int count = reportSection.getObjectCount();
        this.formattedObjects = new ArrayList(count);
        this.reportObjects = null;
        this.objectWrappers = null;
        // fill with nulls to create the desired size list
        for (int i = 0; i < count; i++)
        {
            // new ArrayList(count) only reserves capacity; adding nulls gives the list size count,
            // so for three objects it becomes [null, null, null] and set(2, fo) in
            // getFormattedObject does not throw.
            this.formattedObjects.add(null);
        }
        return this;
    }

    protected void recycle()
    {
        // Lists are emptied and dropped before returning to the pool; the remaining fields are
        // overwritten by the next init.
        if (this.formattedObjects != null)
        {
            this.formattedObjects.clear();
            this.formattedObjects = null;
        }
        if (this.reportObjects != null)
        {
            this.reportObjects.clear();
            this.reportObjects = null;
        }
        if (this.objectWrappers != null)
        {
            this.objectWrappers.clear();
            this.objectWrappers = null;
        }
        this.pool.release(this);
    }

    DataContext getDataSource()
    {
        return this.dataSource;
    }

    public boolean isSuppressedBlank()
    {
        try
        {
            // Without a built section, the definition's flag is the answer unless a formula
            // attribute exists; only then is the section built so the flag comes from its
            // evaluated format info.
            if (this.sectionObject == null)
            {
                boolean retVal = this.reportSection.getFormat().isBlankSuppressed();
                if (null == this.reportSection.getFormat().getFormulaAttribute())
                {
                    return retVal;
                }
                this.getSectionObject();
            }
            return this.sectionObject.getFormatInfo().isBlankSuppressed();
        }
        catch (Exception e)
        {
            // Any failure while building or reading falls back to the definition's static flag.
            return this.reportSection.getFormat().isBlankSuppressed();
        }
    }

    public boolean isSuppressedZero()
    {
        try
        {
            // Same pattern as isSuppressedBlank, keyed on the zero formula instead of the formula
            // attribute.
            if (this.sectionObject == null)
            {
                boolean retVal = this.reportSection.getFormat().isZeroSuppressed();
                if (null == this.reportSection.getFormat().getZeroFormula())
                {
                    return retVal;
                }
                this.getSectionObject();
            }
            return this.sectionObject.getFormatInfo().isZeroSuppressed();
        }
        catch (Exception e)
        {
            return this.reportSection.getFormat().isZeroSuppressed();
        }
    }

    public Formatting getReportSection()
    {
        return reportSection;
    }

    public SectionBuilder getSectionObject() throws CrystalException
    {
        if (null == this.sectionObject)
        {
            // Built once per init: the data context goes to shouldSkip first, then a paragraph
            // bounded by MAX_SIZE and a fresh LayoutOutcome cache feed createSection.
            ObjectFormatter objectFormatter = this.formatter.getObjectFormatter();
            objectFormatter.shouldSkip(this.dataSource);
            // The formatter's closed state is passed on as the subreport-nesting flag.
            boolean isSubreportNested = this.formatter.isClosed();
            this.objectCache = new LayoutOutcome();
            this.sectionFormat = objectFormatter.createParagraphWithFlags(this.formatter.getSectionFormatter(),
                    MAX_SIZE, false, 1, 1, null, null, false, true, Integer.MAX_VALUE,
                    new ArrayList(), isSubreportNested, false);
            this.sectionObject = objectFormatter.createSection(this.sectionFormat, this.objectCache);
        }
        return this.sectionObject;
    }

    /**
     * These accessors return the definition's values directly, with no formula evaluation or
     * caching.
     */
    public boolean isNewPageBefore()
    {
        return reportSection.isLast();
    }

    public boolean isNewPageAfter()
    {
        return reportSection.isRepeating();
    }

    public boolean isKeepTogether()
    {
        return reportSection.isVisible();
    }

    public boolean isResetPageNumber()
    {
        return reportSection.isFirst();
    }

    public boolean isRepeatOnPage()
    {
        return reportSection.isPage();
    }

    public boolean isSuppressed()
    {
        return reportSection.isDetail();
    }

    public boolean isUnderlayed()
    {
        return reportSection.isPaged();
    }

    public boolean isHidden()
    {
        return reportSection.isGroup();
    }

    public int getHeight()
    {
        return reportSection.getIndex();
    }

    public int getWidth()
    {
        return reportSection.getKindNumber();
    }

    public ColorValue getBackgroundColor()
    {
        return reportSection.getUnits();
    }

    public int getObjectCount() throws CrystalException
    {
        // Inline count is total objects minus static ones, cached after the first call; for five
        // objects of which two are inline, staticObjectCount is 3 and this returns 2.
        if (this.pendingCount == -1)
        {
            if (this.staticObjectCount == -1)
            {
                countStaticObjects();
            }
            this.pendingCount = this.reportSection.getObjectCount() - this.staticObjectCount;
        }
        return this.pendingCount;
    }

    public int countStaticObjects() throws CrystalException
    {
        // pendingCount is counted during this call only if it was unset on entry, so a cached
        // count is not added to.
        boolean countPending = (this.pendingCount == -1);
        if (countPending)
        {
            this.pendingCount = 0;
        }
        this.formatter.isClosed();
        int objectCount;
        // The section is scanned only once; later calls return the cached static count without
        // rescanning.
        if (this.staticObjectCount == -1)
        {
            objectCount = this.reportSection.getObjectCount();
            this.staticObjectCount = 0;

            for (int index = 0; index < objectCount; ++index)
            {
                ConnectionTarget obj = this.reportSection.getObject(index);
                // Non-inline objects are only counted, while inline ones are kept in reportObjects
                // for getObjectWrapper.
                if (!obj.isInline())
                {
                    this.staticObjectCount++;
                }
                else
                {
                    if (this.reportObjects == null)
                    {
                        this.reportObjects = new ArrayList();
                    }
                    this.reportObjects.add(obj);
                    if (countPending)
                    {
                        this.pendingCount++;
                    }
                }
            }
        }
        return this.staticObjectCount;
    }

    public FormattedObject getFormattedObject(int index) throws CrystalException
    {
        if (null == this.sectionObject)
        {
            this.getSectionObject();
        }
        FormattedObject fo = null;
        fo = (FormattedObject) this.formattedObjects.get(index);
        if (null != this.formattedObjects.get(index))
        {
            return fo;
        }
        fo = this.sectionObject.getChild(index);

        // while the formatter is closed, subreport objects are neither returned nor cached
        if (this.formatter.isClosed())
        {
            if (fo instanceof FormattedSubreportObject)
            {
                fo = null;
            }
            else {
                this.formattedObjects.set(index, fo);
            }
        }
        else {
            // When not closed, every child, subreport or not, is cached.
            this.formattedObjects.set(index, fo);
        }
        return fo;
    }

    /**
     * Returns a wrapper for the inline line or box object at the given index,
     * created on first use and cached afterwards.
     * @throws CrystalException 
     */
    public FormattedObject getObjectWrapper(int index) throws CrystalException
    {
        // Counting first ensures reportObjects has been collected before it is sized and indexed.
        if (-1 == this.pendingCount)
        {
            countStaticObjects();
        }
        if (this.objectWrappers == null)
        {
            this.objectWrappers = new ArrayList();
            // The wrapper list is presized with nulls to the inline object count so set(index, fo)
            // below works for every valid index.
            int objectKind = this.reportObjects.size();
            for (int i = 0; i < objectKind; i++)
            {
                this.objectWrappers.add(null);
            }
        }
        FormattedObject fo = (FormattedObject) this.objectWrappers.get(index);
        if (null == fo)
        {
            ConnectionTarget obj = (ConnectionTarget) this.reportObjects.get(index);
            if (obj instanceof LineObject)
            {
                // The object's X and Y positions are passed as the wrapper's TwipSize.
                fo = new LineObjectImpl((LineObject) obj, new TwipSize(obj.getPositionX(), obj.getPositionY()));
            }
            else if (obj instanceof BoxObject)
            {
                // Boxes are wrapped the same way, with the object's X and Y position as the size.
                fo = new FormattedBox((BoxObject) obj, new TwipSize(obj.getPositionX(), obj.getPositionY()));
            }
            else
            {
                // Any other inline object type fails an assertion.
                CrystalAssert.check(false, "RFReportSection unexpected object type: " + obj.getClass().getName());
            }
            // The wrapper is cached so later calls for the same index return the same object.
            this.objectWrappers.set(index, fo);
        }
        return fo;
    }

    public RecordFormatter getFormatter()
    {
        return this.formatter;
    }

    public String getSectionName()
    {
        // Returns the text of the format's formula attribute, or null when none is set.
        String sectionName = null;
        FormatFormulaFieldDefinition formulaAttribute = this.reportSection.getFormat().getFormulaAttribute();
        if (null != formulaAttribute)
        {
            sectionName = formulaAttribute.getText();
        }
        return sectionName;
    }

    public String getByteString()
    {
        return this.reportSection.getByteString();
    }

    public Formatting getReportSectionDef()
    {
        return reportSection;
    }

    /**
     * Pool type for sections; create builds an unbound instance, so callers must call init after
     * obtain.
     */
    public static class ReportSectionPool extends ObjectPool
    {
        protected PooledObject create()
        {
            return new ReportSection();
        }

        public void release(ReportSection obj)
        {
            super.release(obj);
        }

        public ReportSection obtain()
        {
            return (ReportSection) super.acquire();
        }

    }

    /**
     * Both dimensions are Integer.MAX_VALUE; getSectionObject passes this as the paragraph size
     * bound.
     */
    private static final TwipSize MAX_SIZE = new TwipSize(Integer.MAX_VALUE, Integer.MAX_VALUE);

}
