/*
 * Models one report section: its kind code, owning area context, height, format properties, the
 * objects placed in it and an optional collection of nested blocks. Objects are held in the
 * `objects` list in stacking order, which drives serialization, moves and index lookups.
 * `sortedObjects` mirrors the same objects ordered by top position and is kept in step by the add,
 * insert, remove and load paths. Section data is persisted either as a record pair (header then
 * body, where the header reserves slots the body fills) or as a flat save/load stream, with
 * readSection and createSection choosing the concrete subclass that supplies the text and labels.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class Formatting extends com.dranetor.reports.common.ReportElementBase
    implements ReportObjectHolder
{

    /**
     * Logger shared by all sections; in this class only readSectionBody writes to it, and only at
     * debug level.
     */
    protected static final Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.section");
    /**
     * Labels returned by getKindName; sectionLabel is the fallback when the area code matches none
     * of the known cases.
     */
    static final String sectionLabel = "Section";
    static final String pageHeaderLabel = "PageHeaderSection";
    static final String pageFooterLabel = "PageFooterSection";
    static final String reportHeaderLabel = "ReportHeaderSection";
    static final String reportFooterLabel = "ReportFooterSection";
    static final String groupHeaderLabel = "GroupHeaderSection";
    static final String groupFooterLabel = "GroupFooterSection";
    static final String detailLabel = "DetailSection";
    /**
     * Starting heights chosen by the two-argument constructor: largeHeight when the section code
     * needs large or extra height, smallHeight otherwise.
     */
    static final int largeHeight = 600;
    static final int smallHeight = 220;
    /**
     * Section code; setKindIndex, setKindCode, attachOwner and readSectionBody replace it with a
     * new instance instead of changing the current one.
     */
    protected SectionCode kind;
    protected ReportAreaContext owner;
    /**
     * Nested block collection, null when there is none; created on first use by createNested,
     * insertNestedAt and getOrCreateNested, and set back to null by clearNestedIf(true) or when
     * dropNested leaves it empty.
     */
    protected ReportBlockFactory.SourcedCollection nestedObjects;
    /**
     * Objects in stacking order; this order is what moveObject changes, what the find-neighbour
     * methods walk and what save and writeSectionBody emit.
     */
    protected List objects;
    /**
     * Separate list of objects registered through addEndingObject; an object may appear at most
     * once, enforced by assertion, and neither save nor the record writers store it.
     */
    protected List endingObjects;
    protected int height;
    protected SectionProperties format;
    /**
     * Carries the "nested collection present" flag from readSectionHeader to readSectionBody;
     * writeSectionHeader recomputes it from nestedObjects before writing.
     */
    protected boolean hasNestedObjects;
    /**
     * Both constructors create this through initSettings, which is why save, load and the record
     * methods dereference it without a null check.
     */
    protected TaggedItemList appearance;
    protected boolean hasFlag;
    /**
     * The same objects as `objects`, ordered by container top; an empty list is taken as out of
     * date, so getSortedObject and addSortedObject rebuild it before use.
     */
    protected List sortedObjects;
    protected boolean initialized;

    /**
     * Leaves kind DEFAULT, owner null and height 0, so methods that go through owner, such as
     * isLocked, getValueGrid or getTextOrDefault, need attachOwner to run first.
     */
    Formatting()
    {
        kind = SectionCode.DEFAULT;
        owner = null;
        nestedObjects = null;
        objects = new ArrayList();
        endingObjects = new ArrayList();
        height = 0;
        format = null;
        hasNestedObjects = false;
        appearance = null;
        hasFlag = false;
        sortedObjects = new ArrayList();
        initialized = false;
        // The default-area properties replace the null assigned above; initSettings then runs so
        // that appearance is never null after construction.
        format = new SectionProperties(com.dranetor.reports.common.formatting.AreaKind.DEFAULT, false, false, false);
        initSettings();
        hasFlag = false;
    }

    /**
     * The area context must be non-null, because its default-enabled flag is read to build the
     * section properties.
     */
    Formatting(SectionCode sectioncode, ReportAreaContext areacontext)
    {
        kind = SectionCode.DEFAULT;
        owner = null;
        nestedObjects = null;
        objects = new ArrayList();
        endingObjects = new ArrayList();
        height = 0;
        format = null;
        hasNestedObjects = false;
        appearance = null;
        hasFlag = false;
        sortedObjects = new ArrayList();
        initialized = false;
        kind = sectioncode;
        owner = areacontext;
        format = new SectionProperties(sectioncode.getAreaKind(), sectioncode.isHeader(), true, areacontext.isDefaultEnabled());
        // For example, a code that needs large or extra height starts at 600, any other code at
        // 220.
        height = sectioncode.needsLargeHeight() || sectioncode.needsExtraHeight() ? largeHeight : smallHeight;
        initSettings();
        hasFlag = false;
        getName();
    }

    /**
     * Signals DELETE before delegating to the base reset, so the signal goes out while the
     * section's own state is still in place.
     */
    public void reset()
    {
        signal(com.dranetor.reports.common.ObjectKey.DELETE);
        super.reset();
    }

    Formatting copyWithIndex(int i)
    {
        return null;
    }

    /**
     * Null while the section has no owner; callers such as canContainAt, getDefaultHeight and
     * computeHeight assert that it is non-null.
     */
    public ReportDocument2 getReportPart()
    {
        return owner != null ? owner.getReportDocument() : null;
    }

    /**
     * Group sections report the group number of their area pair, which must then be a
     * GroupAreaPair; paged sections are numbered after all groups, so a report with 3 groups gives
     * 4; any other kind gives 0.
     */
    public int getIndex()
    {
        if(kind.isGroup())
            return ((AreaPair.GroupAreaPair)getValueGrid()).getGroupNumber();
        if(kind.isPaged())
            return getReportPart().getGroupCount() + 1;
        else
            return 0;
    }

    public SectionCode getKind()
    {
        return kind;
    }

    public com.dranetor.reports.common.formatting.AreaKind getUnits()
    {
        return kind.getAreaKind();
    }

    public boolean isHeader()
    {
        return kind.isHeader();
    }

    public boolean isVisible()
    {
        return kind.isVisible();
    }

    public boolean isFirst()
    {
        return kind.isFirst();
    }

    public boolean isLast()
    {
        return kind.isLast();
    }

    public boolean isRepeating()
    {
        return kind.isRepeating();
    }

    public boolean isGroup()
    {
        return kind.isGroup();
    }

    public boolean isPage()
    {
        return kind.isPage();
    }

    public boolean isDetail()
    {
        return kind.isDetail();
    }

    public boolean isPaged()
    {
        return kind.isPaged();
    }

    public int getKindNumber()
    {
        return kind.getKindNumber();
    }

    /**
     * Replaces the code with one built from i plus the current area kind, header flag and kind
     * index; the previous code object is left unchanged.
     */
    void setKindIndex(int i)
    {
        kind = new SectionCode(kind.getAreaKind(), i, kind.isHeader(), kind.getKindIndex());
    }

    public int getKindIndex()
    {
        return kind.getKindIndex();
    }

    /**
     * Replaces the code with one built from the current area code and i; only the area code is
     * carried over from the old code.
     */
    void setKindCode(int i)
    {
        kind = new SectionCode(kind.getAreaCode(), i);
    }

    public ReportAreaContext getOwner()
    {
        return owner;
    }

    /**
     * Besides storing the owner, resets the code to the owner's area code with 0, so any kind set
     * before attaching is discarded.
     */
    void attachOwner(ReportAreaContext areacontext)
    {
        owner = areacontext;
        kind = new SectionCode(areacontext.getAreaCode(), 0);
    }

    /**
     * Dereferences owner directly, so it throws NullPointerException on a section without an
     * owner.
     */
    public AreaPair getValueGrid()
    {
        return owner.getAreaPair();
    }

    /**
     * The section counts as locked when either the owning area's format or its own properties are
     * locked.
     */
    public boolean isLocked()
    {
        return owner.getAreaFormat().isLocked() || format.isLocked();
    }

    ReportBlockFactory.SourcedCollection getNestedObjects()
    {
        return nestedObjects;
    }

    void setNestedObjects(ReportBlockFactory.SourcedCollection sourcedcollection)
    {
        nestedObjects = sourcedcollection;
    }

    /**
     * canSplit, canMove and canAddObjects all answer false at this level; subclasses in this
     * package can override them.
     */
    boolean canSplit()
    {
        return false;
    }

    boolean canMove()
    {
        return false;
    }

    boolean canAddObjects()
    {
        return false;
    }

    /**
     * Passes -1 as the group index, so source kinds 2 and 3 succeed only when the area pair's
     * group number is -1, and kind 1 depends on the kind-number test unless that number is also
     * -1.
     */
    boolean canContain(FieldSourceKind fieldsourcekind)
    {
        return canContainAt(fieldsourcekind, -1);
    }

    boolean canContainAt(FieldSourceKind fieldsourcekind, int i)
    {
        ReportDocument2 reportdocument = getReportPart();
        com.dranetor.reports.common.diagnostics.Assertions.check(reportdocument != null);
        AreaPair areapair = getValueGrid();
        com.dranetor.reports.common.diagnostics.Assertions.check(areapair != null);
        // Kind 0 is allowed anywhere; kind 1 is allowed unless this section's kind number equals
        // the group count minus one, where the index must match the area pair's group number;
        // kinds 2 and 3 always need that match. Example: with 3 groups, a kind-1 source in a
        // section of kind number 2 needs i equal to the group number. Any other code fails the
        // assertion and returns false.
        switch(fieldsourcekind.getCode())
        {
        case 0: // '\0'
            return true;

        case 1: // '\001'
            return getKindNumber() != reportdocument.getGroupCount() - 1 || i == areapair.getGroupNumber();

        case 2: // '\002'
        case 3: // '\003'
            return i == areapair.getGroupNumber();
        }
        com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "Invalid ValueGridType");
        return false;
    }

    public int getObjectCount()
    {
        return objects.size();
    }

    public boolean isSuppressed()
    {
        return format.isSuppressed();
    }

    boolean isHidden()
    {
        return format.isHidden();
    }

    boolean isPrintAtBottom()
    {
        return format.isPrintAtBottom();
    }

    /**
     * Rebuilds the sorted list on demand when it is empty; an index past the end trips the
     * assertion and, if that does not abort, yields null instead of throwing.
     */
    public ConnectionTarget getSortedObject(int i)
    {
        if(sortedObjects.isEmpty())
            rebuildSortedObjects();
        com.dranetor.reports.common.diagnostics.Assertions.check(i < sortedObjects.size());
        if(i >= sortedObjects.size())
            return null;
        else
            return (ConnectionTarget)sortedObjects.get(i);
    }

    /**
     * Indexes the stacking order, not the sorted order; an out-of-range index makes List.get throw
     * IndexOutOfBoundsException.
     */
    public ConnectionTarget getObject(int i)
    {
        return (ConnectionTarget)objects.get(i);
    }

    /**
     * Counts only objects that report themselves formattable; getFormattableObject numbers its
     * index over the same subset.
     */
    public int countFormattable()
    {
        int i = 0;
        ConnectionTarget connectiontarget;
        for(Iterator iterator = objects.iterator(); iterator.hasNext();)
            if((connectiontarget = (ConnectionTarget)iterator.next()).isFormattable())
                i++;

        return i;
    }

    /**
     * Returns the i-th formattable object in stacking order, skipping the rest; for objects [A
     * formattable, B not, C formattable], index 1 gives C and index 2 gives null. The result is
     * cast to Section.
     */
    public Section getFormattableObject(int i)
    {
        int j = 0;
        ConnectionTarget connectiontarget;
        for(Iterator iterator = objects.iterator(); iterator.hasNext();)
            if((connectiontarget = (ConnectionTarget)iterator.next()).isFormattable())
            {
                if(j == i)
                    return (Section)connectiontarget;
                j++;
            }

        return null;
    }

    /**
     * Appends every box object in stacking order to the caller's list without clearing it first.
     */
    void collectSpacers(List list)
    {
        ConnectionTarget connectiontarget;
        for(Iterator iterator = objects.iterator(); iterator.hasNext(); connectiontarget = null)
        {
            connectiontarget = (ConnectionTarget)iterator.next();
            if(connectiontarget.isBox())
                list.add(connectiontarget);
        }

    }

    /**
     * Appends every line object in stacking order to the caller's list without clearing it first.
     */
    void collectInserts(List list)
    {
        ConnectionTarget connectiontarget;
        for(Iterator iterator = objects.iterator(); iterator.hasNext(); connectiontarget = null)
        {
            connectiontarget = (ConnectionTarget)iterator.next();
            if(connectiontarget.isLine())
                list.add(connectiontarget);
        }

    }

    /**
     * Appends every drawing object in stacking order to the caller's list without clearing it
     * first.
     */
    void collectTemplates(List list)
    {
        ConnectionTarget connectiontarget;
        for(Iterator iterator = objects.iterator(); iterator.hasNext(); connectiontarget = null)
        {
            connectiontarget = (ConnectionTarget)iterator.next();
            if(connectiontarget.isDrawingObject())
                list.add(connectiontarget);
        }

    }

    /**
     * Position in the stacking order, or -1 when the object is not in this section.
     */
    public int indexOfObject(ConnectionTarget connectiontarget)
    {
        return objects.indexOf(connectiontarget);
    }

    /**
     * Attaches the object to this section, appends it to the top of the stacking order, then
     * places it in the sorted list by its top position.
     */
    void addObject(ConnectionTarget connectiontarget)
    {
        connectiontarget.attachToSection(this);
        objects.add(connectiontarget);
        insertSortedObject(connectiontarget);
    }

    /**
     * i may equal the current size, which appends; the object is attached before it enters either
     * list.
     */
    void insertObject(ConnectionTarget connectiontarget, int i)
    {
        com.dranetor.reports.common.diagnostics.Assertions.check(i >= 0 && i <= objects.size());
        connectiontarget.attachToSection(this);
        objects.add(i, connectiontarget);
        insertSortedObject(connectiontarget);
    }

    /**
     * Takes the object out of both lists but neither detaches nor signals it, unlike deleteObject;
     * moveObject relies on this to reposition an object. Returns false when the object is not in
     * this section.
     */
    boolean removeObject(ConnectionTarget connectiontarget)
    {
        if(!objects.contains(connectiontarget))
            return false;
        objects.remove(connectiontarget);
        removeSortedObject(connectiontarget);
        return true;
    }

    /**
     * The object must belong to this section; after leaving both lists it is sent DELETE and then
     * reset, so the signal precedes the reset.
     */
    void deleteObject(ConnectionTarget connectiontarget)
    {
        com.dranetor.reports.common.diagnostics.Assertions.check(connectiontarget != null);
        com.dranetor.reports.common.diagnostics.Assertions.check(connectiontarget.getSection() == this);
        objects.remove(connectiontarget);
        removeSortedObject(connectiontarget);
        connectiontarget.canGrow();
        connectiontarget.signal(com.dranetor.reports.common.ObjectKey.DELETE);
        connectiontarget.reset();
    }

    /**
     * Registers an ending object; null and duplicate registrations trip assertions.
     */
    void addEndingObject(ConnectionTarget connectiontarget)
    {
        com.dranetor.reports.common.diagnostics.Assertions.check(connectiontarget != null);
        com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(!endingObjects.contains(connectiontarget), "Failed Assert: !endingObjects.contains (object)");
        endingObjects.add(connectiontarget);
    }

    /**
     * Removing an object that was never registered trips the assertion before the remove is
     * attempted.
     */
    void removeEndingObject(ConnectionTarget connectiontarget)
    {
        com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(endingObjects.contains(connectiontarget), "Failed Assert: endingObjects.contains (object)");
        endingObjects.remove(connectiontarget);
    }

    /**
     * Appends all ending objects to the caller's list without clearing it.
     */
    void copyEndingObjectsTo(List list)
    {
        list.addAll(endingObjects);
    }

    boolean hasEndingObjects()
    {
        return !endingObjects.isEmpty();
    }

    /**
     * Collects references from the section properties first, then from each object in stacking
     * order, into the same set.
     */
    public void collectReferences(Set set, DependencyCollector dependencycollector)
    {
        format.collectReferences(set, dependencycollector);
        ConnectionTarget connectiontarget;
        for(Iterator iterator = objects.iterator(); iterator.hasNext();)
        {
            connectiontarget = (ConnectionTarget)iterator.next();
            com.dranetor.reports.common.diagnostics.Assertions.check(connectiontarget != null);
            connectiontarget.collectDependencies(set, dependencycollector);
        }

    }

    public int getHeight()
    {
        return height;
    }

    void setHeight(int i)
    {
        height = i;
    }

    /**
     * When the owning area is in use and the page layout's detail-left value is nonzero, that
     * value is the default; otherwise the document's default section height is used, so a
     * detail-left of 0 always falls back.
     */
    public int getDefaultHeight()
    {
        ReportDocument2 reportdocument = getReportPart();
        com.dranetor.reports.common.diagnostics.Assertions.check(reportdocument != null);
        if(getOwner().isInUse())
        {
            PageLayout pagelayout = reportdocument.getPageLayout();
            if(pagelayout.getDetailLeft() != 0)
                return pagelayout.getDetailLeft();
        }
        return reportdocument.getDefaultSectionHeight();
    }

    int getContentHeight()
    {
        return computeHeight(true);
    }

    /**
     * Computes the height needed to hold content as the largest bottom over this section's objects
     * (drawing objects by container position, others by adjusted bounds), the document's objects
     * returned by getObjectsUpTo(this), and nested block extents. An empty section gives 0.
     * Example: object bottoms 300 and 450 with a nested extent of 500 give 500; with flag false
     * and that block childless, 450.
     */
    int computeHeight(boolean flag)
    {
        int l = 0;
        ConnectionTarget connectiontarget;
        com.dranetor.reports.common.TwipRect bounds;
        for(Iterator iterator = objects.iterator(); iterator.hasNext();)
        {
            connectiontarget = (ConnectionTarget)iterator.next();
            if(connectiontarget.isDrawingObject())
            {
                com.dranetor.reports.common.TwipPoint formatstate = connectiontarget.getContainerPosition();
                if(l < formatstate.bottom)
                    l = formatstate.bottom;
            } else
            {
                bounds = connectiontarget.getAdjustedBounds();
                if(l < bounds.getBottom())
                    l = bounds.getBottom();
            }
        }

        ReportDocument2 reportdocument = getReportPart();
        com.dranetor.reports.common.diagnostics.Assertions.check(reportdocument != null);
        ConnectionTarget connectiontarget2;
        // Objects reached through the document must be drawing objects; each is cast to
        // MovableObject and measured by its alignment bottom, while any other kind only trips the
        // assertion and adds nothing.
        for(Iterator iterator1 = reportdocument.getObjectsUpTo(this).iterator(); iterator1.hasNext();)
        {
            connectiontarget2 = (ConnectionTarget)iterator1.next();
            if(connectiontarget2.isDrawingObject())
            {
                com.dranetor.reports.common.TwipPoint formatstate1 = ((MovableObject)connectiontarget2).getAlignment();
                if(l < formatstate1.bottom)
                    l = formatstate1.bottom;
            } else
            {
                com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "Not a drawing object");
            }
        }

        ReportBlockFactory.SourcedCollection sourcedcollection = getNestedObjects();
        if(sourcedcollection != null)
        {
            for(int i = 0; i < sourcedcollection.size(); i++)
            {
                BlockBase blockbase = sourcedcollection.get(i);
                com.dranetor.reports.common.diagnostics.Assertions.check(blockbase != null);
                // With flag false, nested blocks without children do not count toward the height;
                // getContentHeight passes true so they always count.
                if(flag || blockbase.getChildCount() != 0)
                {
                    int j = blockbase.getExtent();
                    if(l < j)
                        l = j;
                }
            }

        }
        return l;
    }

    /**
     * Returns the largest right edge among the objects' adjusted bounds, or 0 when there are no
     * objects.
     */
    int computeIntHeight()
    {
        int i = 0;
        Iterator iterator = objects.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ConnectionTarget connectiontarget = (ConnectionTarget)iterator.next();
            com.dranetor.reports.common.TwipRect bounds = connectiontarget.getAdjustedBounds();
            if(i < bounds.getRight())
                i = bounds.getRight();
        } while(true);
        return i;
    }

    void finishObjects()
    {
        ConnectionTarget connectiontarget;
        for(Iterator iterator = objects.iterator(); iterator.hasNext(); connectiontarget = null)
        {
            connectiontarget = (ConnectionTarget)iterator.next();
            connectiontarget.getName();
        }

    }

    public SectionProperties getFormat()
    {
        return format;
    }

    /**
     * After replacing the properties, rebuilds the sorted list from the stacking order.
     */
    void setFormat(SectionProperties sectionproperties)
    {
        format = sectionproperties;
        refreshSorted();
    }

    /**
     * getDisplayText goes through resolveText and getText calls buildText directly; both end in
     * the subclass's buildText with null.
     */
    public String getDisplayText()
    {
        return resolveText(null);
    }

    String resolveText(String s)
    {
        return buildText(s);
    }

    public String getText()
    {
        return buildText(null);
    }

    abstract String buildText(String s);

    abstract String getDescriptor();

    abstract String getSectionLabel();

    /**
     * A given text is returned as is; with null, the result is empty when the owning area has a
     * single section and the formatted kind index otherwise. Requires an owner.
     */
    String getTextOrDefault(String s)
    {
        if(s == null)
        {
            if(owner.getSectionCount() == 1)
                return "";
            else
                return SectionCode.formatIndex(getKindIndex(), false);
        } else
        {
            return s;
        }
    }

    public int getNestedCount()
    {
        ReportBlockFactory.SourcedCollection sourcedcollection = getNestedObjects();
        return sourcedcollection != null ? sourcedcollection.size() : 0;
    }

    /**
     * Compares blocks by identity; -1 when the block is absent or there is no nested collection.
     */
    public int indexOfNested(BlockBase blockbase)
    {
        ReportBlockFactory.SourcedCollection sourcedcollection = getNestedObjects();
        if(sourcedcollection != null)
        {
            for(int i = 0; i < sourcedcollection.size(); i++)
                if(sourcedcollection.get(i) == blockbase)
                    return i;

        }
        return -1;
    }

    /**
     * Null when there is no nested collection; an index past the end trips the assertion before
     * the lookup.
     */
    public BlockBase getNested(int i)
    {
        ReportBlockFactory.SourcedCollection sourcedcollection = getNestedObjects();
        if(sourcedcollection != null)
        {
            com.dranetor.reports.common.diagnostics.Assertions.check(i < sourcedcollection.size());
            return sourcedcollection.get(i);
        } else
        {
            return null;
        }
    }

    /**
     * Requires an existing nested collection. After detaching the block, an empty collection is
     * reset and dropped so nestedObjects returns to null; the report is marked modified either
     * way.
     */
    void dropNested(BlockBase blockbase)
    {
        blockbase.detach();
        ReportBlockFactory.SourcedCollection sourcedcollection = getNestedObjects();
        if(sourcedcollection.size() == 0)
        {
            sourcedcollection.reset();
            setNestedObjects(null);
        }
        getReportPart().getReportRoot().setModified(true);
    }

    BlockBase insertNested(int i)
    {
        return createNested(i, -1);
    }

    /**
     * Creates the nested collection on first use, builds a PrintRangeRecord bound to it with j and
     * gives it index i, then marks the report modified; insertNested passes -1 for j.
     */
    BlockBase createNested(int i, int j)
    {
        ReportBlockFactory.SourcedCollection sourcedcollection = getNestedObjects();
        if(sourcedcollection == null)
        {
            sourcedcollection = new ReportBlockFactory.SourcedCollection(this);
            setNestedObjects(sourcedcollection);
        }
        PrintRangeRecord printrangerecord = new PrintRangeRecord(sourcedcollection, j);
        printrangerecord.setIndex(i);
        getReportPart().getReportRoot().setModified(true);
        return printrangerecord;
    }

    /**
     * Picks the block with the most children; ties keep the earliest, and null results when there
     * are no blocks or none has a child, because a count must exceed the starting 0.
     */
    BlockBase getLargestNested()
    {
        BlockBase blockbase = null;
        int i = 0;
        int j = getNestedCount();
        for(int k = 0; k < j; k++)
        {
            BlockBase blockbase1 = getNested(k);
            int l = blockbase1.getChildCount();
            if(l > i)
            {
                blockbase = blockbase1;
                i = l;
            }
        }

        return blockbase;
    }

    BlockBase getNestedLast()
    {
        ReportBlockFactory.SourcedCollection sourcedcollection = getNestedObjects();
        return sourcedcollection != null ? sourcedcollection.getLast() : null;
    }

    /**
     * Returns the first object in stacking order that is a reference object whose target is the
     * same instance as target, or null.
     */
    ReferenceObject findReferenceObject(ReferenceTarget target)
    {
        int i = getObjectCount();
        for(int j = 0; j < i; j++)
        {
            ConnectionTarget connectiontarget = getObject(j);
            if(connectiontarget.isReferenceObject() && ((ReferenceObject)connectiontarget).getTarget() == target)
                return (ReferenceObject)connectiontarget;
        }

        return null;
    }

    BlockBase getNestedDefault()
    {
        ReportBlockFactory.SourcedCollection sourcedcollection = getNestedObjects();
        return sourcedcollection != null ? sourcedcollection.getDefault() : null;
    }

    BlockBase getNestedAt(int i)
    {
        ReportBlockFactory.SourcedCollection sourcedcollection = getNestedObjects();
        return sourcedcollection != null ? sourcedcollection.lookup(i) : null;
    }

    /**
     * Inserts with index -1 into the nested collection, which is created if needed.
     */
    BlockBase appendNested()
    {
        return insertNestedAt(-1);
    }

    /**
     * Creates the nested collection on first use, inserts a block at i, and marks the report
     * modified.
     */
    BlockBase insertNestedAt(int i)
    {
        ReportBlockFactory.SourcedCollection sourcedcollection = getNestedObjects();
        if(sourcedcollection == null)
        {
            sourcedcollection = new ReportBlockFactory.SourcedCollection(this);
            setNestedObjects(sourcedcollection);
        }
        BlockBase blockbase = sourcedcollection.insert(i);
        getReportPart().getReportRoot().setModified(true);
        return blockbase;
    }

    BlockBase addNested(int i)
    {
        return getOrCreateNested(i, true);
    }

    /**
     * Creates the nested collection on first use, then delegates to obtain with the create flag;
     * addNested passes true.
     */
    BlockBase getOrCreateNested(int i, boolean flag)
    {
        ReportBlockFactory.SourcedCollection sourcedcollection = getNestedObjects();
        if(sourcedcollection == null)
        {
            sourcedcollection = new ReportBlockFactory.SourcedCollection(this);
            setNestedObjects(sourcedcollection);
        }
        return sourcedcollection.obtain(i, flag);
    }

    /**
     * Picks the object with the smallest container Y plus half its position Y, using integer
     * division; (100, 40) scores 120 and (90, 80) scores 130, so the first wins. Ties keep the
     * earlier object and an empty list gives null.
     */
    protected ConnectionTarget findClosestObject(List list)
    {
        ConnectionTarget connectiontarget = null;
        int i = 0x7fffffff;
        ConnectionTarget connectiontarget1;
        int j;
        for(Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            connectiontarget1 = (ConnectionTarget)iterator.next();
            j = connectiontarget1.getContainerY() + connectiontarget1.getPositionY() / 2;
            if(j < i)
            {
                i = j;
                connectiontarget = connectiontarget1;
            }
        }

        return connectiontarget;
    }

    /**
     * Lines without a vertical span use their container Y, boxes use container Y plus box height,
     * and anything else uses the adjusted bounds top; a box at Y 200 with height 50 gives 250.
     */
    int getObjectTop(ConnectionTarget connectiontarget)
    {
        int i;
        if(connectiontarget.isLine() && !((LineObject)connectiontarget).usesVerticalSpan())
            i = connectiontarget.getContainerY();
        else
        if(connectiontarget.isBox())
            i = connectiontarget.getContainerY() + ((BoxObject)connectiontarget).getHeight();
        else
            i = connectiontarget.getAdjustedBounds().top;
        return i;
    }

    void clearNested()
    {
        clearNestedIf(true);
    }

    /**
     * With flag true the whole collection is dropped; otherwise blocks with no children are
     * removed, and only when the format uses free-form placement. The walk runs from the last
     * block down so a removal never shifts blocks not yet visited.
     */
    void clearNestedIf(boolean flag)
    {
        ReportBlockFactory.SourcedCollection sourcedcollection = getNestedObjects();
        if(sourcedcollection == null)
            return;
        if(flag)
        {
            setNestedObjects(null);
        } else
        {
            int i = sourcedcollection.size();
            while(i > 0) 
            {
                BlockBase blockbase = sourcedcollection.get(i - 1);
                if(blockbase.getChildCount() < 1 && getFormat().isFreeFormPlacement())
                    sourcedcollection.remove(blockbase);
                i--;
            }
        }
    }

    /**
     * Writes height, the nested-presence flag, the object count, the base element, a -1 integer,
     * the appearance settings and the flag, in the order readSectionHeader reads them; the objects
     * themselves go in writeSectionBody.
     */
    void writeSectionHeader(com.dranetor.reports.common.archive.ITslvOutputRecordArchive binarywriter, ReportDocument2 reportdocument2)
        throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        binarywriter.startRecord(140, 1792, 4);
        binarywriter.storeInt32(height);
        // Recomputed here so the written flag matches whether a nested collection currently
        // exists.
        hasNestedObjects = nestedObjects != null;
        binarywriter.storeBoolean(hasNestedObjects);
        binarywriter.writeCount(objects.size());
        super.write(binarywriter);
        binarywriter.storeInt32(-1);
        appearance.writeXml(binarywriter);
        binarywriter.storeBoolean(hasFlag);
        binarywriter.endRecord();
    }

    /**
     * Flat-stream layout: area kind code and header flag first, which createSection consumes to
     * pick the subclass, then height, name, kind, properties, object count, each object, nested
     * flag with the collection when present, appearance and the flag.
     */
    public void save(com.dranetor.reports.common.archive.ITslvOutputRecordArchive xmlwriter)
        throws com.dranetor.reports.common.ReportException
    {
        xmlwriter.writeCode(kind.getAreaKind().getCode());
        xmlwriter.storeBoolean(kind.isHeader());
        xmlwriter.storeInt32(height);
        xmlwriter.writeString(getName());
        getKind().save(xmlwriter);
        getFormat().resolveFrom(xmlwriter);
        xmlwriter.writeCount(getObjectCount());
        try
        {
            ConnectionTarget connectiontarget;
            for(Iterator iterator = objects.iterator(); iterator.hasNext(); connectiontarget = null)
            {
                connectiontarget = (ConnectionTarget)iterator.next();
                connectiontarget.save(xmlwriter);
            }

        }
        catch(com.dranetor.reports.common.CrystalException reportcommandexception)
        {
            // Any exception from saving an object surfaces as a ReportException with the
            // ErrorSavingSection key.
            throw new com.dranetor.reports.common.ReportException(ReportDefinitionResources.getFactory(), "ErrorSavingSection");
        }
        xmlwriter.storeBoolean(nestedObjects != null);
        if(nestedObjects != null)
            nestedObjects.save(xmlwriter);
        appearance.writeBinary(xmlwriter);
        xmlwriter.storeBoolean(hasFlag);
    }

    /**
     * Reads the flat stream from the height onward, matching save after the area kind and header
     * flag; needs an owner so the properties can use the definition root.
     */
    public void load(com.dranetor.reports.common.archive.ITslvInputRecordArchive reportdatareader)
        throws com.dranetor.reports.common.ReportException
    {
        height = reportdatareader.loadInt32();
        setName(reportdatareader.loadString());
        getKind().load(reportdatareader);
        getFormat().populate(reportdatareader, getReportPart().getDefinitionRoot());
        int i = reportdatareader.readCount();
        for(int j = 0; j < i; j++)
        {
            ConnectionTarget connectiontarget = ConnectionTarget.loadFromReader(reportdatareader, this);
            // Linked objects are not attached here. Each object is added to sortedObjects as it
            // is read.
            if(!(connectiontarget instanceof LinkedObject))
                connectiontarget.attachToSection(this);
            objects.add(connectiontarget);
            insertSortedObject(connectiontarget);
        }

        if(reportdatareader.loadBoolean())
        {
            nestedObjects = new ReportBlockFactory.SourcedCollection(this);
            nestedObjects.load(reportdatareader);
        }
        appearance.readBinary(reportdatareader);
        hasFlag = reportdatareader.loadBoolean();
    }

    /**
     * Reserves one null slot per stored object so readSectionBody can fill them by index; until it
     * runs, getObject and iteration over objects see nulls. Appearance and the flag are read only
     * when the record still has bytes, so shorter records still load.
     */
    void readSectionHeader(com.dranetor.reports.common.archive.ITslvInputRecordArchive binaryreader, ReportDocument2 reportdocument2)
        throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        binaryreader.loadRecord(140, 1792, 101);
        height = binaryreader.loadInt32();
        hasNestedObjects = binaryreader.loadBoolean();
        int i = binaryreader.readCount();
        // placeholders, filled in by readSectionBody
        for(int j = 0; j < i; j++)
            objects.add(null);

        super.read(binaryreader, reportdocument2.getReportRoot());
        // Consumes the integer that writeSectionHeader writes as -1; its value is not kept.
        binaryreader.loadInt32();
        if(binaryreader.getNBytesLeftInRecord() > 0)
            appearance.readXml(binaryreader);
        if(binaryreader.getNBytesLeftInRecord() > 0)
            hasFlag = binaryreader.loadBoolean();
        binaryreader.skipRestOfRecord();
    }

    /**
     * Reads the next record header and dispatches on its tag to the matching subclass's static
     * reader; an unrecognised tag trips the assertion and then throws ErrorLoadingSection.
     */
    static Formatting readSection(com.dranetor.reports.common.archive.ITslvInputRecordArchive binaryreader, ReportDocument2 reportdocument2, ReportAreaContext areacontext)
        throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        com.dranetor.reports.common.diagnostics.Assertions.check(areacontext != null);
        com.dranetor.reports.common.archive.RecordInfo header = binaryreader.readHeader(new com.dranetor.reports.common.archive.RecordInfo());
        switch(header.tag)
        {
        case 141: // '\215'
            return TitlePageSection.readSection(binaryreader, reportdocument2, areacontext);

        case 143: // '\217'
            return SummarySection.readSection(binaryreader, reportdocument2, areacontext);

        case 145: // '\221'
            return PageHeaderSection.readSection(binaryreader, reportdocument2, areacontext);

        case 147: // '\223'
            return PageFooterSection.readSection(binaryreader, reportdocument2, areacontext);

        case 149: // '\225'
            return SecurityDetailsElement.readSection(binaryreader, reportdocument2, areacontext);

        case 151: // '\227'
            return GroupHeaderSectionArea.readSection(binaryreader, reportdocument2, areacontext);

        case 153: // '\231'
            return GroupFooterArea.readSection(binaryreader, reportdocument2, areacontext);
        }
        com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "Error Loading Section");
        throw new com.dranetor.reports.common.ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingSection");
    }

    /**
     * Reads the area code and header flag written first by save: 1 gives page header or footer, 2
     * title page or summary, 3 group header or footer, 4 SecurityDetailsElement regardless of the
     * flag. An unknown code returns null without reading further, so callers must handle null.
     */
    public static Formatting createSection(com.dranetor.reports.common.archive.ITslvInputRecordArchive reportdatareader, AttributeCodec attributecodec, ReportAreaContext areacontext)
        throws com.dranetor.reports.common.archive.ArchiveException, com.dranetor.reports.common.ReportException
    {
        int i = reportdatareader.readCode();
        boolean flag = reportdatareader.loadBoolean();
        Formatting formatting = null;
        switch(i)
        {
        case 1: // '\001'
            if(flag)
                formatting = new PageHeaderSection(0, areacontext);
            else
                formatting = new PageFooterSection(0, areacontext);
            break;

        case 2: // '\002'
            if(flag)
                formatting = new TitlePageSection(0, areacontext);
            else
                formatting = new SummarySection(0, areacontext);
            break;

        case 3: // '\003'
            if(flag)
                formatting = new GroupHeaderSectionArea(0, 0, areacontext);
            else
                formatting = new GroupFooterArea(0, 0, areacontext);
            break;

        case 4: // '\004'
            formatting = new SecurityDetailsElement(0, areacontext);
            break;

        default:
            return null;
        }
        formatting.load(reportdatareader);
        return formatting;
    }

    boolean isFormatSet()
    {
        return format.isFormatSet();
    }

    /**
     * When the object is in the list, its index alone fills the spec. Otherwise only the first
     * object that can merge with it is tried: if it can also split with it, its index is stored in
     * the filled spec; if not, or if none can merge, the result is null.
     */
    SpacingSpec locateObject(ConnectionTarget connectiontarget)
    {
        SpacingSpec spacingspec = new SpacingSpec();
        int i = indexOfObject(connectiontarget);
        if(i != -1)
        {
            spacingspec.second = i;
            return spacingspec;
        }
        int j = objects.size();
        int k = 0;
        do
        {
            if(k >= j)
                break;
            ConnectionTarget connectiontarget1 = (ConnectionTarget)objects.get(k);
            if(connectiontarget1.canMergeWith(connectiontarget))
            {
                if(connectiontarget1.canSplitWith(connectiontarget, spacingspec))
                {
                    spacingspec.second = k;
                    return spacingspec;
                }
                break;
            }
            k++;
        } while(true);
        return null;
    }

    /**
     * A spec with all split fields -1 and the flag unset names a whole object; any other spec asks
     * the object at that index to split at it.
     */
    ConnectionTarget resolveLocator(SpacingSpec spacingspec)
    {
        if(spacingspec.third == -1 && spacingspec.fourth == -1 && spacingspec.sixth == -1 && spacingspec.fifth == -1 && !spacingspec.flagSet)
            return getObject(spacingspec.second);
        else
            return getObject(spacingspec.second).splitAt(spacingspec);
    }

    /**
     * Prepares each object in stacking order; updateObjects below does the same for update.
     */
    void prepareObjects()
    {
        ConnectionTarget connectiontarget;
        for(Iterator iterator = objects.iterator(); iterator.hasNext(); connectiontarget = null)
        {
            connectiontarget = (ConnectionTarget)iterator.next();
            connectiontarget.prepare();
        }

    }

    void updateObjects()
    {
        ConnectionTarget connectiontarget;
        for(Iterator iterator = objects.iterator(); iterator.hasNext(); connectiontarget = null)
        {
            connectiontarget = (ConnectionTarget)iterator.next();
            connectiontarget.update();
        }

    }

    void setSuppressed(boolean flag)
    {
        format.setFreeFormPlacement(flag);
    }

    boolean isOwnerActive()
    {
        return owner != null ? owner.isInUse() : false;
    }

    /**
     * Last and first are judged among objects of the same category (lines, boxes, or all others),
     * not across the whole list.
     */
    boolean isLastObject(ConnectionTarget connectiontarget)
    {
        return findNextIndex(connectiontarget) == -1;
    }

    boolean isInitialized()
    {
        return initialized;
    }

    boolean isFirstObject(ConnectionTarget connectiontarget)
    {
        return findPreviousIndex(connectiontarget) == -1;
    }

    /**
     * Order code 0 moves to the next same-category index, 1 to the end, 2 to the previous
     * same-category index, 3 to the start. Example: in [A, L, B] with L a line, moving A by 0
     * targets 2; after removal [L, B] and insertion at 2 the list is [L, B, A]. A target of -1
     * leaves the list unchanged and is returned.
     */
    int moveObject(ConnectionTarget connectiontarget, ReportSortType movesortorder)
    {
        int i = indexOfObject(connectiontarget);
        switch(movesortorder.getValue())
        {
        case 0: // '\0'
            i = findNextIndex(connectiontarget);
            break;

        case 1: // '\001'
            i = getObjectCount() - 1;
            break;

        case 2: // '\002'
            i = findPreviousIndex(connectiontarget);
            break;

        case 3: // '\003'
            i = 0;
            break;

        default:
            // An unknown code only trips the assertion; i keeps the current index, so the object
            // is reinserted where it was.
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "Invalid MoveObjectOrderAction");
            break;
        }
        if(i != -1 && i < getObjectCount())
        {
            removeObject(connectiontarget);
            insertObject(connectiontarget, i);
        }
        return i;
    }

    /**
     * True as soon as any object reports itself insertable.
     */
    public boolean hasPendingObject()
    {
        for(Iterator iterator = objects.iterator(); iterator.hasNext();)
        {
            ConnectionTarget connectiontarget = (ConnectionTarget)iterator.next();
            if(connectiontarget.isInsertable())
                return true;
        }

        return false;
    }

    /**
     * An appearance name already set is only registered with the document. Otherwise a name is
     * generated, either the translated display text when the document uses section names or the
     * fixed default, then stored and registered, and appearance is enabled when the owner repeats
     * or prints on a new page.
     */
    void applyFormattedName()
    {
        ReportDocument2 reportdocument = getReportPart();
        com.dranetor.reports.common.diagnostics.Assertions.check(reportdocument != null);
        com.dranetor.reports.common.diagnostics.Assertions.check(appearance != null);
        String s = appearance.getName();
        if(s != null && s.length() > 0)
        {
            reportdocument.addUsedName(s);
            return;
        }
        String s1;
        if(reportdocument.usesSectionNames())
            s1 = getFormattedName();
        else
            s1 = getDefaultFormattedName();
        appearance.setName(s1);
        reportdocument.addUsedName(s1);
        com.dranetor.reports.common.diagnostics.Assertions.check(owner != null);
        if(owner.isRepeatable() || owner.isPrintOnNewPage())
        {
            int enabledValue = 1;
            appearance.setEnabled(true);
        }
    }

    TaggedItemList getFormatSettings()
    {
        return appearance;
    }

    boolean isFlagSet()
    {
        return hasFlag;
    }

    void setFlag(boolean flag)
    {
        hasFlag = flag;
    }

    /**
     * Passes the display text through the document's name translation; needs an owner.
     */
    String getFormattedName()
    {
        ReportDocument2 reportdocument = getReportPart();
        com.dranetor.reports.common.diagnostics.Assertions.check(reportdocument != null);
        return reportdocument.translateName(getDisplayText());
    }

    String getDefaultFormattedName()
    {
        return "FormattedSection";
    }

    /**
     * Clears the sorted list and reinserts every object by binary insertion, so the result follows
     * top position with stacking order among equal tops.
     */
    void rebuildSortedObjects()
    {
        sortedObjects.clear();
        ConnectionTarget connectiontarget;
        for(Iterator iterator = objects.iterator(); iterator.hasNext(); insertSortedObject(connectiontarget))
            connectiontarget = (ConnectionTarget)iterator.next();

    }

    /**
     * Re-sorts one object after its position may have changed; objects with a fixed position keep
     * their place. An empty sorted list is rebuilt first.
     */
    void addSortedObject(ConnectionTarget connectiontarget)
    {
        if(sortedObjects.isEmpty())
            rebuildSortedObjects();
        if(!connectiontarget.isPositionFixed())
        {
            removeSortedObject(connectiontarget);
            insertSortedObject(connectiontarget);
        }
    }

    /**
     * Starts with a fresh, disabled settings list; both constructors call this, and subclasses may
     * override it.
     */
    protected void initSettings()
    {
        appearance = new TaggedItemList();
        int disabledValue = 0;
        appearance.setEnabled(false);
    }

    /**
     * Lines step to the next line, boxes to the next box, and other objects skip lines and boxes.
     * If the object is not in the list, indexOf gives -1 and the search starts at index 0.
     */
    protected int findNextIndex(ConnectionTarget connectiontarget)
    {
        int i = indexOfObject(connectiontarget);
        int j = getObjectCount();
        if(connectiontarget.isLine())
        {
            for(int l = i + 1; l < j; l++)
            {
                ConnectionTarget connectiontarget3 = getObject(l);
                if(connectiontarget3.isLine())
                    return l;
            }

            return -1;
        }
        if(connectiontarget.isBox())
        {
            for(int i1 = i + 1; i1 < j; i1++)
            {
                ConnectionTarget connectiontarget4 = getObject(i1);
                if(connectiontarget4.isBox())
                    return i1;
            }

            return -1;
        }
        for(int k = i + 1; k < j; k++)
        {
            ConnectionTarget connectiontarget1 = getObject(k);
            if(connectiontarget1.isLine() || connectiontarget1.isBox())
                continue;
            return k;
        }

        return -1;
    }

    /**
     * Mirror of findNextIndex searching downward; an object not in the list gives -1 as the start,
     * so no loop runs and -1 is returned.
     */
    protected int findPreviousIndex(ConnectionTarget connectiontarget)
    {
        int i = indexOfObject(connectiontarget);
        if(connectiontarget.isLine())
        {
            for(int k = i - 1; k >= 0; k--)
            {
                ConnectionTarget connectiontarget3 = getObject(k);
                if(connectiontarget3.isLine())
                    return k;
            }

            return -1;
        }
        if(connectiontarget.isBox())
        {
            for(int i1 = i - 1; i1 >= 0; i1--)
            {
                ConnectionTarget connectiontarget4 = getObject(i1);
                if(connectiontarget4.isBox())
                    return i1;
            }

            return -1;
        }
        for(int j = i - 1; j >= 0; j--)
        {
            ConnectionTarget connectiontarget1 = getObject(j);
            if(connectiontarget1.isLine() || connectiontarget1.isBox())
                continue;
            return j;
        }

        return -1;
    }

    /**
     * Writes kind, properties, each object in stacking order, then the nested collection when
     * present; the object count and nested flag were already stored by writeSectionHeader.
     */
    void writeSectionBody(com.dranetor.reports.common.archive.ITslvOutputRecordArchive binarywriter, ReportDocument2 reportdocument2)
        throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        kind.write(binarywriter);
        format.writeProperties(binarywriter, reportdocument2);
        ConnectionTarget connectiontarget;
        for(Iterator iterator = objects.iterator(); iterator.hasNext(); connectiontarget.writeObject(binarywriter, reportdocument2))
            connectiontarget = (ConnectionTarget)iterator.next();

        if(nestedObjects != null)
            nestedObjects.write(binarywriter, reportdocument2);
    }

    /**
     * readSectionHeader must run first: the number of objects to read comes from its placeholder
     * slots, and whether a nested collection follows comes from hasNestedObjects.
     */
    void readSectionBody(com.dranetor.reports.common.archive.ITslvInputRecordArchive binaryreader, ReportDocument2 reportdocument2)
        throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        kind = SectionCode.read(binaryreader);
        if(log.isDebugEnabled())
            log.debug((new StringBuffer()).append("## Loading Section ").append(getSectionLabel()).toString());
        format.readProperties(binaryreader, reportdocument2);
        int i = objects.size();
        for(int j = 0; j < i; j++)
        {
            ConnectionTarget connectiontarget = ConnectionTarget.createFromReader(binaryreader, reportdocument2, this);
            if(log.isDebugEnabled())
                log.debug((new StringBuffer()).append("# Loaded ").append(connectiontarget.getName()).toString());
            objects.set(j, connectiontarget);
            insertSortedObject(connectiontarget);
        }

        // static call through a typed null reference
        if(hasNestedObjects)
            nestedObjects = ((ReportBlockFactory.SourcedCollection) (null)).read(binaryreader, reportdocument2, this);
    }

    /**
     * The search finds the first entry whose top is greater, so equal tops go after existing ones.
     * Example: tops [100, 200, 200, 300] and a new top of 200 end with j = i = 3, placing it after
     * both 200s; an empty list inserts at 0.
     */
    void insertSortedObject(ConnectionTarget connectiontarget)
    {
        // binary search for the insertion point by top position
        int j = 0;
        int l1 = 0;
        int i = sortedObjects.size();
        int k = connectiontarget.getContainerPosition().top;
        l1 = (j + i) / 2;
        for(; j < i; l1 = (j + i) / 2)
          if(k < ((ConnectionTarget)sortedObjects.get(l1)).getContainerPosition().top)
              i = l1;
          else
              j = l1 + 1;

        sortedObjects.add(l1, connectiontarget);
    }

    /**
     * Removes the first matching entry; an object not present leaves the list unchanged.
     */
    void removeSortedObject(ConnectionTarget connectiontarget)
    {
        sortedObjects.remove(connectiontarget);
    }

    void refreshSorted()
    {
        rebuildSortedObjects();
    }

    /**
     * Area code 1 gives the page, 2 the report and 3 the group header or footer label by the
     * header flag; 4 gives the detail label and any other code the generic one.
     */
    protected String getKindName()
    {
        switch(kind.getAreaKind().getCode())
        {
        case 1: // '\001'
            return kind.isHeader() ? pageHeaderLabel : pageFooterLabel;

        case 2: // '\002'
            return kind.isHeader() ? reportHeaderLabel : reportFooterLabel;

        case 3: // '\003'
            return kind.isHeader() ? groupHeaderLabel : groupFooterLabel;

        case 4: // '\004'
            return detailLabel;
        }
        return sectionLabel;
    }

    /**
     * Offset is 0 at this level; subclasses may override it.
     */
    protected int getBaseOffset()
    {
        return 0;
    }

    protected com.dranetor.reports.common.ReportSettings getReportFormat()
    {
        return getReportPart().getReportRoot();
    }

    /**
     * Grows the height to the largest top among objects other than boxes and lines and never
     * shrinks it; with height 220 and tops 150 and 400, the height becomes 400.
     */
    public void adjustHeight()
    {
        int i = getObjectCount();
        for(int j = 0; j < i; j++)
        {
            ConnectionTarget connectiontarget = getObject(j);
            if(connectiontarget.isBox() || connectiontarget.isLine())
                continue;
            com.dranetor.reports.common.TwipRect bounds = connectiontarget.getAdjustedBounds();
            int k = getHeight();
            if(bounds.top > k)
                setHeight(bounds.top);
        }

    }
}
