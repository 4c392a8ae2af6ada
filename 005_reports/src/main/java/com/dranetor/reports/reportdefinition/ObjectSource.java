/*
 * Holds one report section's objects and keeps two views of them: objects in list order, which
 * drives move, write and index lookups, and sortedObjects ordered by vertical position, which is
 * rebuilt lazily when empty and updated through binary insertion. Grid cells are created on first
 * use, and ending objects are tracked separately; both widen the result of computeMaxExtent.
 * Saving takes two passes: writeSection stores the height, the grid flag and the object count, and
 * writeObjects stores the format, the objects and the grid. On load, loadSection picks the
 * concrete subclass by record type. readSection must run before readObjects, because the null
 * placeholders it adds set how many objects readObjects reads.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.ChangeKind;
import com.dranetor.reports.common.NamedObject;
import com.dranetor.reports.common.ReportContext;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.io.RecordHeader;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.format.AreaKind;

public abstract class ObjectSource extends NamedObject
{

    /**
     * Assigned in the static initializer; used only to trace section and object loading at debug
     * level.
     */
    protected static final Logger LOG;

    static final String SECTION_KIND = "Section";

    static final String PAGE_HEADER_KIND = "PageHeaderSection";

    static final String PAGE_FOOTER_KIND = "PageFooterSection";

    static final String REPORT_HEADER_KIND = "ReportHeaderSection";

    static final String REPORT_FOOTER_KIND = "ReportFooterSection";

    static final String GROUP_HEADER_KIND = "GroupHeaderSection";

    static final String GROUP_FOOTER_KIND = "GroupFooterSection";

    static final String DETAIL_KIND = "DetailSection";

    static final int DEFAULT_HEIGHT = 600;

    static final int SMALL_HEIGHT = 220;

    /**
     * Most of the is* getters delegate to this descriptor; it is replaced as a whole by
     * resetFormatIndex, setFormatKind, setOwner and readObjects, never changed in place.
     */
    protected AreaPair2 format;

    protected Area owner;

    /**
     * Stays null until a grid-cell method creates it; clearGridCells(true) sets it back to null.
     */
    protected SectionGrid.GroupElementList gridCells;

    /**
     * Insertion and draw order; moveObjectOrder rearranges this list, and writeObjects saves
     * objects in this order.
     */
    protected List objects;

    /**
     * Kept apart from objects and from sortedObjects; addEndingObject asserts that no object is
     * added twice.
     */
    protected List endingObjects;

    protected int height;

    protected SectionFormat sectionFormat;

    /**
     * Refreshed by writeSection before it is stored; on load it decides whether readObjects reads
     * a grid.
     */
    protected boolean hasGridCells;

    protected TextFormat textFormat;

    protected boolean suppressed;

    /**
     * When this list is empty it is treated as not yet built, and getSortedObject and
     * addSortedObject rebuild it from objects.
     */
    protected List sortedObjects;

    protected boolean dirty;

    /**
     * With no owner, getDocument returns null, and getSectionCursor and hasContent would
     * dereference null until setOwner is called.
     */
    ObjectSource()
    {
        this.format = AreaPair2.topAreaPair;
        this.owner = null;
        this.gridCells = null;
        this.objects = new ArrayList();
        this.endingObjects = new ArrayList();
        this.height = 0;
        this.sectionFormat = null;
        this.hasGridCells = false;
        this.textFormat = null;
        this.suppressed = false;
        this.sortedObjects = new ArrayList();
        this.dirty = false;
        this.sectionFormat = new SectionFormat(AreaKind.UNDEFINED, false, false, false);
        this.initTextFormat();
        this.suppressed = false;
    }

    /**
     * area must be non-null, because its keep-together flag is read to build the section format.
     */
    ObjectSource(AreaPair2 areaPair2 , Area area )
    {
        this.format = AreaPair2.topAreaPair;
        this.owner = null;
        this.gridCells = null;
        this.objects = new ArrayList();
        this.endingObjects = new ArrayList();
        this.height = 0;
        this.sectionFormat = null;
        this.hasGridCells = false;
        this.textFormat = null;
        this.suppressed = false;
        this.sortedObjects = new ArrayList();
        this.dirty = false;
        this.format = areaPair2;
        this.owner = area;
        this.sectionFormat = new SectionFormat(areaPair2.getAlignment(), areaPair2
                .isFirstPage(), true, area.hasKeepTogether());
        // Unless the descriptor is mirrored or locked, the height starts at 220 (SMALL_HEIGHT);
        // otherwise it starts at 600 (DEFAULT_HEIGHT).
        this.height = ((!areaPair2.isMirrored() && !areaPair2.isLocked()) ? 220 : 600);
        this.initTextFormat();
        this.suppressed = false;
        // Runs after format and owner have been assigned.
        this.generateName();
    }

    void resetState()
    {
        // Notifies only about the section itself; its objects receive no notification here.
        this.notifyChange(ChangeKind.REMOVED);
    }

    ObjectSource createForLevel(int i)
    {
        return null;
    }

    public ReportDocument getDocument()
    {
        return (this.owner == null) ? null : this.owner.getReportFormat();
    }

    /**
     * Three cases: when the descriptor reports empty, the level comes from the owner's cursor,
     * which must be a GroupAreaPair or the cast fails; when getPosition is true, the level is the
     * group count plus one, e.g. 3 groups give 4; otherwise the level is 0.
     */
    public int getLevel()
    {
        if (this.format.isEmpty())
        {
            return ((AreaPair.GroupAreaPair) this.getSectionCursor()).getLevel();
        }
        if (this.format.getPosition())
        {
            return this.getDocument().getGroupAreaPairCount() + 1;
        }
        return 0;
    }

    public AreaPair2 getSectionKind()
    {
        return this.format;
    }

    public AreaKind getSectionAlignment()
    {
        return this.format.getAlignment();
    }

    public boolean isNew()
    {
        return this.format.isFirstPage();
    }

    public boolean isRepeating()
    {
        return this.format.isRepeating();
    }

    public boolean isInDetail()
    {
        return this.format.isHidden();
    }

    public boolean isSuppressedArea()
    {
        return this.format.isSuppressed();
    }

    public boolean isGroupHeader()
    {
        return this.format.isKeepTogether();
    }

    public boolean isPageLevel()
    {
        return this.format.isEmpty();
    }

    public boolean isFooter()
    {
        return this.format.isNewPageBefore();
    }

    public boolean isFirstPage()
    {
        return this.format.isNewPageAfter();
    }

    public boolean isLongSection()
    {
        return this.format.getPosition();
    }

    public int getGroupIndex()
    {
        return this.format.getColumn();
    }

    void resetFormatIndex(int i)
    {
        // Keeps the alignment, first-page flag and section index, and replaces only the second
        // constructor argument with i.
        this.format = new AreaPair2(this.format.getAlignment(), i, this.format
                .isFirstPage(), this.format.getSectionIndex());
    }

    public int getSectionIndex()
    {
        return this.format.getSectionIndex();
    }

    void setFormatKind(int i)
    {
        // Builds a new descriptor from the area-pair kind and i; all other settings of the old
        // descriptor are dropped.
        this.format = new AreaPair2(this.format.getAreaPairKind(), i);
    }

    public Area getOwner()
    {
        return this.owner;
    }

    void setOwner(Area area)
    {
        this.owner = area;
        // The previous format is discarded and rebuilt from the new owner's area format with index
        // 0.
        this.format = new AreaPair2(this.owner.getAreaFormat(), 0);
    }

    public AreaPair getSectionCursor()
    {
        return this.owner.getParentReport();
    }

    public boolean hasContent()
    {
        // True when either the owner's section format or this section's own format is suppressed.
        return this.owner.getSectionFormat().isSuppressed() || this.sectionFormat.isSuppressed();
    }

    SectionGrid.GroupElementList getGridCells()
    {
        return this.gridCells;
    }

    void setGridCells(SectionGrid.GroupElementList list)
    {
        this.gridCells = list;
    }

    boolean isPrintable()
    {
        return false;
    }

    boolean isBlank()
    {
        return false;
    }

    boolean isCopyable()
    {
        return false;
    }

    boolean matchesType(PositionKind2 positionKind2)
    {
        // Passes -1 as the level, so codes 2 and 3 match only when the cursor level is -1.
        return this.matchesTypeAt(positionKind2, -1);
    }

    /**
     * Code 0 always matches. Code 1 matches unless this section's group index is the last group
     * (count - 1) and i differs from the cursor level; e.g. with 3 groups, group index 2 matches
     * only when i equals the level. Codes 2 and 3 match only when i equals the cursor level.
     */
    boolean matchesTypeAt(PositionKind2 positionKind2 , int i)
    {
        ReportDocument reportDocument = this.getDocument();
        CrystalAssert.check(reportDocument != null);
        AreaPair reportAreaPair = this.getSectionCursor();
        CrystalAssert.check(reportAreaPair != null);
        switch (positionKind2.getValue())
        {
        case (byte) 0:
            return true;
        case (byte) 1:
            return this.getGroupIndex() != reportDocument.getGroupAreaPairCount() - 1 || i == reportAreaPair.getLevel();
        case (byte) 2:
        case (byte) 3:
            return i == reportAreaPair.getLevel();
        default:

            CrystalAssert.check(false, "Invalid ValueGridType");
            return false;
        }
    }

    public int getObjectCount()
    {
        return this.objects.size();
    }

    public boolean isLocked()
    {
        return this.sectionFormat.isReadOnly();
    }

    boolean isVisibleInAnyView()
    {
        return this.sectionFormat.isInReadOnlyArea();
    }

    boolean isEditable()
    {
        return this.sectionFormat.isRelativePositions();
    }

    /**
     * Builds the sorted view on first use. An index past the end returns null once the check has
     * reported it; a negative index throws from List.get.
     */
    public ReportObject2 getSortedObject(int i)
    {

        if(this.sortedObjects.isEmpty())
        {
            this.rebuildSortedObjects();
        }

        CrystalAssert.check(i < this.sortedObjects.size());
        if (i >= this.sortedObjects.size())
        {
            return null;
        }
        return (ReportObject2) this.sortedObjects.get(i);
    }

    public ReportObject2 getObject(int i)
    {
        return (ReportObject2) this.objects.get(i);
    }

    public int countDrawingObjects()
    {
        // Counts only objects whose isSubreport is true; getSubreportObject indexes the same
        // subset.
        int j = 0;
        Iterator iterator = this.objects.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 reportObject2 = (ReportObject2) iterator.next();
            if (reportObject2.isSubreport())
            {
                j++;
            }
        }
        return j;
    }

    public SubreportObject getSubreportObject(int i)
    {
        // Returns the i-th subreport object, counting from 0 in list order, or null when fewer
        // exist.
        int j = 0;
        Iterator iterator = this.objects.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 reportObject2 = (ReportObject2) iterator.next();
            if (reportObject2.isSubreport())
            {
                if (j == i)
                {
                    return (SubreportObject) reportObject2;
                }
                j++;
            }
        }
        return null;
    }

    /**
     * Appends to the caller's list without clearing it; the order follows objects.
     */
    void collectBoxObjects(List list)
    {
        Iterator iterator = this.objects.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 reportObject2 = (ReportObject2) iterator.next();
            if (reportObject2.isBox())
            {
                list.add(reportObject2);
            }
        }
    }

    void collectLineObjects(List list)
    {
        Iterator iterator = this.objects.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 reportObject2 = (ReportObject2) iterator.next();
            if (reportObject2.isLine())
            {
                list.add(reportObject2);
            }
        }
    }

    /**
     * Selects objects by isDrawingObject.
     */
    void collectDataObjects(List list)
    {
        Iterator iterator = this.objects.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 reportObject2 = (ReportObject2) iterator.next();
            if (reportObject2.isDrawingObject())
            {
                list.add(reportObject2);
            }
        }
    }

    int indexOfObject(ReportObject2 reportObject2)
    {
        return this.objects.indexOf(reportObject2);
    }

    void addObject(ReportObject2 reportObject2)
    {
        // The back reference is set before insertion, so the object points to this section once it
        // is in either list.
        reportObject2.setSectionRef(this);
        this.objects.add(reportObject2);
        // The object is appended at the end of objects but placed by its y position in
        // sortedObjects.
        this.insertSortedObject(reportObject2);
    }

    void insertObject(ReportObject2 reportObject2 , int i)
    {
        // i may equal the size, which appends.
        CrystalAssert.check(i <= this.objects.size());
        reportObject2.setSectionRef(this);
        this.objects.add(i, reportObject2);
        this.insertSortedObject(reportObject2);
    }

    /**
     * Returns false and changes nothing when the object is absent. Unlike deleteObject, it neither
     * clears references nor notifies, which lets moveObjectOrder reinsert the same object.
     */
    boolean removeObject(ReportObject2 reportObject2)
    {
        if (!this.objects.contains(reportObject2))
        {
            return false;
        }
        this.objects.remove(reportObject2);
        this.removeSortedObject(reportObject2);
        return true;
    }

    void deleteObject(ReportObject2 reportObject2)
    {
        CrystalAssert.check(reportObject2 != null);
        // Only an object that belongs to this section may be deleted; references are cleared after
        // it leaves both lists, and the REMOVED notice is sent last.
        CrystalAssert.check(reportObject2.getSection() == this);
        this.objects.remove(reportObject2);
        this.removeSortedObject(reportObject2);
        reportObject2.clearReferences();
        reportObject2.notifyChange(ChangeKind.REMOVED);
    }

    void addEndingObject(ReportObject2 reportObject2)
    {
        CrystalAssert.check(reportObject2 != null);
        // Ending objects never enter objects or sortedObjects.
        CrystalAssert.check(!this.endingObjects.contains(reportObject2), "Failed Assert: !endingObjects.contains (object)");
        this.endingObjects.add(reportObject2);
    }

    void removeEndingObject(ReportObject2 reportObject2)
    {
        CrystalAssert.check(this.endingObjects.contains(reportObject2), "Failed Assert: endingObjects.contains (object)");
        this.endingObjects.remove(reportObject2);
    }

    void collectEndingObjects(List list)
    {
        list.addAll(this.endingObjects);
    }

    boolean hasEndingObjects()
    {
        return !this.endingObjects.isEmpty();
    }

    public void collectFields(Set set , FieldFilter filter)
    {
        // Fields from the section format go in first, then each object's references, all into the
        // same caller-supplied set.
        this.sectionFormat.collectFields(set, filter);
        Iterator iterator = this.objects.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 reportObject2 = (ReportObject2) iterator.next();
            CrystalAssert.check(reportObject2 != null);
            reportObject2.collectReferences(set, filter);
        }
    }

    public int getHeight()
    {
        return this.height;
    }

    void setHeight(int i)
    {
        this.height = i;
    }

    /**
     * When the owner has a format parent and the document's row spacing is nonzero, that spacing
     * is returned; in every other case, including zero spacing, the printable width is returned.
     */
    public int getPageHeight()
    {
        ReportDocument reportDocument = this.getDocument();
        CrystalAssert.check(reportDocument != null);
        if (this.getOwner().hasFormatParent())
        {
            DetailPrintingOptions detailPrintingOptions2 = reportDocument.getSortingMode();
            if (detailPrintingOptions2.getRowSpacing() != 0)
            {
                return detailPrintingOptions2.getRowSpacing();
            }
        }
        return reportDocument.getPrintableWidth();
    }

    /**
     * Passes true, so every grid cell counts, including cells with no children.
     */
    int getMaxWidth()
    {
        return this.computeMaxExtent(true);
    }

    /**
     * Takes the largest of: x of each drawing object's position, right edge of each other object's
     * bounds, x of each ending object's end point, and grid-cell positions (all cells when flag is
     * true, else only cells with children). It starts at 0, so an empty section gives 0; e.g. an
     * object right edge at 1440, an ending end point at 2000 and a cell at 1800 give 2000.
     */
    int computeMaxExtent(boolean flag)
    {
        int i = 0;
        Iterator iterator = this.objects.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 reportObject2 = (ReportObject2) iterator.next();
            if (reportObject2.isDrawingObject())
            {
                ScreenPoint point = reportObject2.getPosition();
                if (i < point.x)
                {
                    i = point.x;
                }
            }
            else
            {
                TwipRect bounds = reportObject2.getBounds();
                if (i < bounds.getRight())
                {
                    i = bounds.getRight();
                }
            }
        }
        CrystalAssert.check(this.getDocument() != null);
        List drawingObjects = new ArrayList();
        this.collectEndingObjects(drawingObjects);
        Iterator iterator2 = drawingObjects.iterator();
        while (iterator2.hasNext())
        {
            ReportObject2 ourObjects = (ReportObject2) iterator2.next();
            if (ourObjects.isDrawingObject())
            {
                // The cast is reached only after isDrawingObject has passed.
                ScreenPoint endPoint = ((DrawingObject) ourObjects).getEndPoint();
                if (i < endPoint.x)
                {
                    i = endPoint.x;
                }
            }
            else
            {
                CrystalAssert.check(false, "Not a drawing object");
            }

        }
        SectionGrid.GroupElementList groupElementList = this.getGridCells();
        if (groupElementList != null)
        {
            for (int k = 0; k < groupElementList.size(); ++k)
            {
                LayoutNode elementProperties = groupElementList.get(k);
                CrystalAssert.check(elementProperties != null);
                if (flag || elementProperties.getChildCount() != 0)
                {
                    int i2 = elementProperties.getPosition();
                    if (i < i2)
                    {
                        i = i2;
                    }
                }
            }
        }
        return i;
    }

    int getMaxIntHeight()
    {
        // Includes boxes and lines, unlike updateHeight; 0 when there are no objects.
        int i = 0;
        Iterator iterator = this.objects.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 reportObject2 = (ReportObject2) iterator.next();
            TwipRect bounds = reportObject2.getBounds();
            if (i < bounds.getHeight())
            {
                i = bounds.getHeight();
            }
        }
        return i;
    }

    void resetObjectsC()
    {
        Iterator iterator = this.objects.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 reportObject2 = (ReportObject2) iterator.next();
            reportObject2.generateName();
        }
    }

    public SectionFormat getSectionFormat()
    {
        return this.sectionFormat;
    }

    void setSectionFormat(SectionFormat sectionFormat2)
    {
        this.sectionFormat = sectionFormat2;
        // The sorted view is rebuilt after the format is swapped.
        this.rebuildSortedObjectsOnFormat();
    }

    public String getDefaultName()
    {
        return this.formatText(null);
    }

    String formatText(String s)
    {
        return this.formatName(s);
    }

    public String getName()
    {
        return this.formatName(null);
    }

    abstract String formatName(String s);

    abstract String getPrefix();

    abstract String getKindName();

    /**
     * A null argument resolves to "" when the owner has exactly one section, otherwise to the
     * generated name for this section's index; a non-null argument is returned unchanged.
     */
    String resolveText(String s)
    {
        if (s == null)
        {
            if (this.owner.getSectionCount() == 1)
            {
                return "";
            }
            return AreaPair2.sectionName(this.getSectionIndex(), false);
        }
        return s;
    }

    int getGridCellCount()
    {
        SectionGrid.GroupElementList groupElementList = this.getGridCells();
        if (groupElementList == null)
        {
            return 0;
        }
        return groupElementList.size();
    }

    int findLayoutIndex(LayoutNode elementProperties)
    {
        if (this.getGridCells() == null)
        {
            return -1;
        }
        return -1;
    }

    LayoutNode getGridCell(int i)
    {

        SectionGrid.GroupElementList groupElementList = this.getGridCells();
        if (groupElementList == null)
        {
            return null;
        }
        // Returns null when no grid exists; otherwise the index is only checked before List
        // access.
        CrystalAssert.check(i < groupElementList.size());
        return groupElementList.get(i);
    }

    LayoutNode addGridCellAt(int i)
    {
        return this.addGridCellAt(i, -1);
    }

    /**
     * Creates the grid list on first use, builds a cell attached to it with j (-1 from the
     * one-argument overload), sets its position to i and marks the document's owner modified, so
     * an owner must be set.
     */
    LayoutNode addGridCellAt(int i , int j)
    {

        SectionGrid.GroupElementList groupElementList = this.getGridCells();
        if (groupElementList == null)
        {
            groupElementList = new SectionGrid.GroupElementList(this);
            this.setGridCells(groupElementList);
        }
        ExtendedSizeElement sizeElement = new ExtendedSizeElement(groupElementList, j);
        sizeElement.setPosition(i);
        this.getDocument().getOwner().setModified(true);
        return sizeElement;
    }

    /**
     * Picks the cell with the most children, and the first one wins on ties because the comparison
     * is strict; returns null when there is no grid or every cell is empty.
     */
    LayoutNode findLargestGridCell()
    {
        LayoutNode elementProperties = null;
        int i = 0;
        int j = this.getGridCellCount();
        for (int k = 0; k < j; ++k)
        {
            LayoutNode elementProperties2 = this.getGridCell(k);
            int l = elementProperties2.getChildCount();
            if (l > i)
            {
                elementProperties = elementProperties2;
                i = l;
            }
        }
        return elementProperties;
    }

    LayoutNode getFirstGridCell()
    {

        SectionGrid.GroupElementList groupElementList = this.getGridCells();
        if (groupElementList == null)
        {
            return null;
        }
        return groupElementList.findMinPosition();
    }

    LayoutNode getLastGridCell()
    {

        SectionGrid.GroupElementList groupElementList = this.getGridCells();
        if (groupElementList == null)
        {
            return null;
        }
        return groupElementList.findMaxPosition();
    }

    LayoutNode getGridCellAt(int i)
    {
        SectionGrid.GroupElementList groupElementList = this.getGridCells();
        if (groupElementList == null)
        {
            return null;
        }
        return groupElementList.findByOffset(i);
    }

    LayoutNode addGridCell()
    {
        return this.getOrCreateGridCell(-1);
    }

    /**
     * Creates the grid list on first use, delegates to insertAt(i) (addGridCell passes -1) and
     * marks the document's owner modified.
     */
    LayoutNode getOrCreateGridCell(int i)
    {
        SectionGrid.GroupElementList groupElementList = this.getGridCells();
        if (groupElementList == null)
        {
            groupElementList = new SectionGrid.GroupElementList(this);
            this.setGridCells(groupElementList);
        }
        LayoutNode elementProperties2 = groupElementList.insertAt(i);
        this.getDocument().getOwner().setModified(true);
        return elementProperties2;
    }

    LayoutNode createGridCell(int i)
    {
        return this.createGridCellAt(i, true);
    }

    /**
     * Creates the grid list on first use; unlike addGridCellAt and getOrCreateGridCell, it does
     * not mark the document modified.
     */
    LayoutNode createGridCellAt(int i , boolean bl)
    {
        SectionGrid.GroupElementList groupElementList = this.getGridCells();
        if (groupElementList == null)
        {
            groupElementList = new SectionGrid.GroupElementList(this);
            this.setGridCells(groupElementList);
        }
        return groupElementList.createElementAt(i, bl);
    }

    /**
     * Compares vertical centres, computed as top + height/2 with integer division; the smallest
     * centre wins and the first wins on ties. An empty list returns null. E.g. top 100 with height
     * 50 gives 125, and top 110 with height 10 gives 115, so the second object is returned.
     */
    protected ReportObject2 findTopmostObject(List list)
    {
        ReportObject2 ourObjects = null;
        int i = Integer.MAX_VALUE;
        Iterator iterator = list.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 reportObject2 = (ReportObject2) iterator.next();
            int j = reportObject2.getTop() + reportObject2.getSizeHeight() / 2;
            if (j < i)
            {
                i = j;
                ourObjects = reportObject2;
            }
        }
        return ourObjects;
    }

    /**
     * Returns the top for horizontal lines, top plus box height for boxes, and the bounds' bottom
     * for everything else.
     */
    int getObjectTop(ReportObject2 reportObject2)
    {
        int i;
        if (reportObject2.isLine() && !((LineObject) reportObject2).isVertical())
        {
            i = reportObject2.getTop();
        }
        else
        {
            if (reportObject2.isBox())
            {
                i = reportObject2.getTop() + ((BoxElement) reportObject2).getBoxHeight();
            }
            else
            {
                TwipRect bounds = reportObject2.getBounds();
                i = bounds.bottom;
            }
        }
        return i;
    }


    void clearEmptyCells()
    {
        this.clearGridCells(false);
    }

    /**
     * With bl true the whole grid is dropped. With bl false, cells without children are removed,
     * but only when the section format uses free-form placement; iterating from the end keeps
     * removals from shifting cells not yet visited.
     */
    void clearGridCells(boolean bl)
    {
        SectionGrid.GroupElementList groupElementList = this.getGridCells();
        if (groupElementList == null)
        {
            return;
        }
        if (!bl)
        {
            for (int i = groupElementList.size(); i > 0; --i)
            {
                LayoutNode elementProperties = groupElementList.get(i - 1);
                if (elementProperties.getChildCount() < 1 && this.getSectionFormat().isFreeFormPlacement())
                {
                    groupElementList.removeElement(elementProperties);
                }
            }
        }
        else
        {
            this.setGridCells(null);
        }
    }

    void writeSection(ITslvOutputRecordArchive reportEventListener , ReportDocument reportDocument)
            throws ReportException, ReadException
    {
        // Field order must match readSection: height, grid flag, object count, base-class data, a
        // fixed int32, text format, suppressed flag.
        reportEventListener.startRecord(140, 1792, 4);
        reportEventListener.storeInt32(this.height);
        // Refreshed here so the stored flag matches whether a grid currently exists.
        this.hasGridCells = this.gridCells != null;
        reportEventListener.storeBoolean(this.hasGridCells);
        // Only the count is stored here; the objects themselves go out in writeObjects.
        reportEventListener.storeInt16s(this.objects.size());
        super.write(reportEventListener);
        // readSection reads this int32 and discards it.
        reportEventListener.storeInt32(0xFFFFFFFF);
        this.textFormat.write( reportEventListener);
        reportEventListener.storeBoolean(this.suppressed);
        reportEventListener.endRecord();
    }

    void readSection(ITslvInputRecordArchive reportInputStream , ReportDocument reportDocument)
            throws ReportException, ReadException
    {
        reportInputStream.loadRecord(140, 1792, 101);
        this.height = reportInputStream.loadInt32();
        this.hasGridCells = reportInputStream.loadBoolean();
        // Each null slot is replaced by readObjects, which reads exactly this many objects.
        int i = reportInputStream.loadInt16s();
        // placeholders, filled in by readObjects
        for (int j = 0; j < i; ++j)
        {
            this.objects.add(null);
        }
        super.read(reportInputStream, reportDocument.getOwner());
        reportInputStream.loadInt32();
        // Text format and suppressed flag are read only while bytes remain, so a shorter record
        // keeps the constructor defaults (text format disabled, suppressed false).
        if (reportInputStream.getNBytesLeftInRecord() > 0)
        {
            this.textFormat.read(reportInputStream);
        }
        if (reportInputStream.getNBytesLeftInRecord() > 0)
        {
            this.suppressed = reportInputStream.loadBoolean();
        }
        // Any trailing data left in the record is skipped.
        reportInputStream.skipRestOfRecord();
    }

    /**
     * Reads the next record header and passes the stream to the subclass that matches its type;
     * any other type is checked as a failure and then raises ReportException.
     */
    static ObjectSource loadSection(ITslvInputRecordArchive reportInputStream , ReportDocument reportDocument , Area area )
            throws ReportException, ReadException
    {
        CrystalAssert.check(area != null);
        RecordHeader header = reportInputStream.loadRecord(new RecordHeader());
        // the record type selects the concrete section class
        switch (header.recordType)
        {
        case (short) 141:
            return TitlePageSection.loadSection(reportInputStream, reportDocument, area);
        case (short) 143:
            return SummaryPageSection.loadSection(reportInputStream, reportDocument, area);
        case (short) 145:
            return PageHeaderSection.loadSection(reportInputStream, reportDocument, area);
        case (short) 147:
            return PageFooterSection.loadSection(reportInputStream, reportDocument, area);
        case (short) 149:
            return CustomerDetailsSection.loadSection(reportInputStream, reportDocument, area);
        case (short) 151:
            return GroupHeaderArea.loadSection(reportInputStream, reportDocument, area);
        case (short) 153:
            return GroupFooterArea.loadSection(reportInputStream, reportDocument, area);
        }

        CrystalAssert.check(false, "Error Loading Section");
        throw new ReportException( ReportDefinitionResources.getFactory(), "ErrorLoadingSection" );
    }

    boolean isFormatted()
    {
        return this.sectionFormat.isSuppressBlankSection();
    }

    /**
     * An object already in the list gives its own index. Otherwise the first object that can merge
     * with it sets the index, and its context check decides the result; the scan does not go on to
     * later candidates. When nothing matches, the result is false and borderInfo is left as it
     * was.
     */
    boolean findObjectPosition(ReportObject2 reportObject2 , BorderInfo borderInfo)
    {
        int i = this.indexOfObject(reportObject2);
        if (i != -1)
        {
            borderInfo.index = i;
            return true;
        }
        int j = this.objects.size();
        for (int k = 0; k < j; ++k)
        {
            ReportObject2 reportObject22 = (ReportObject2) this.objects.get(k);
            if (!reportObject22.canMergeWith(reportObject2))
            {
                continue;
            }
            borderInfo.index = k;
            return reportObject22.canMergeWithContext(reportObject2, borderInfo);
        }
        return false;
    }

    ReportObject2 getObjectAt(BorderInfo borderInfo)
    {
        // All four border and padding values at -1 with isSet false mean a direct index; otherwise
        // the object found at that index resolves the merge target.
        if (borderInfo.borderLeft == -1 && borderInfo.borderRight == -1 && borderInfo.paddingBottom == -1 && borderInfo.paddingTop == -1 && !borderInfo.isSet)
        {
            return this.getObject(borderInfo.index);
        }
        return this.getObject(borderInfo.index).findMergeTarget(borderInfo);
    }

    void resetObjectsA()
    {
        Iterator iterator = this.objects.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 reportObject2 = (ReportObject2) iterator.next();
            // Pre-format hook for each object; resetObjectsB runs the matching post-format hook.
            reportObject2.beforeFormat();
        }
    }

    void resetObjectsB()
    {
        Iterator iterator = this.objects.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 reportObject2 = (ReportObject2) iterator.next();
            reportObject2.afterFormat();
        }
    }

    void setFreeFormPlacement(boolean bl)
    {
        this.sectionFormat.setFreeFormPlacement(bl);
    }

    /**
     * Returns false when there is no owner, unlike getPageHeight, which uses the owner directly.
     */
    boolean hasParentFormat()
    {
        if (this.owner != null)
        {
            return this.owner.hasFormatParent();
        }
        return false;
    }

    boolean isLastOfKind(ReportObject2 reportObject2)
    {
        // Kinds here are lines, boxes, and everything else, as defined by findNextSameKind.
        return this.findNextSameKind(reportObject2) == -1;
    }

    boolean isFirstOfKind(ReportObject2 reportObject2)
    {
        return this.findPreviousSameKind(reportObject2) == -1;
    }

    /**
     * Codes: 0 moves to the next object of the same kind, 1 to the end, 2 to the previous object
     * of the same kind, 3 to the start. The object is removed and then reinserted at the target
     * index, so with [A,B,C] and code 0 on A, the target 1 leads to [B,C] and then [B,A,C], a
     * swap. Returns the target index, or -1 when no neighbour of that kind exists.
     */
    int moveObjectOrder(ReportObject2 reportObject2 , PositionKind positionKind)
    {
        int i = this.indexOfObject(reportObject2);
        switch (positionKind.getCode())
        {
        case (byte) 0:
            i = this.findNextSameKind(reportObject2);
            break;
        case (byte) 1:
            i = this.getObjectCount() - 1;
            break;
        case (byte) 2:
            i = this.findPreviousSameKind(reportObject2);
            break;
        case (byte) 3:
            i = 0;
            break;
        default:

            // After this check, i still holds the current index, so the object is reinserted where
            // it was.
            CrystalAssert.check(false, "Invalid MoveObjectOrderAction");
        }

        // -1 means there is no neighbour of the same kind, and the list is left unchanged.
        if (i != -1 && i < this.getObjectCount())
        {
            this.removeObject(reportObject2);
            this.insertObject(reportObject2, i);
        }
        return i;
    }

    public boolean hasVisibleObjects()
    {
        Iterator iterator = this.objects.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 reportObject2 = (ReportObject2) iterator.next();
            if (reportObject2.isVisible())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * An existing non-empty name is only registered in the document's string set. Otherwise a name
     * is built (localized default name for XML-type documents, else the fixed section string),
     * stored and registered, and the text format is enabled when the owner is a primary area or
     * suppress-format area. Enabling happens only on this first naming path.
     */
    void updateTextFormat()
    {
        ReportDocument reportDocument = this.getDocument();
        CrystalAssert.check(reportDocument != null);
        CrystalAssert.check(this.textFormat != null);
        String s = this.textFormat.getName();
        if (s != null && s.length() > 0)
        {
            reportDocument.addStringToSet(s);
            return;
        }
        String s2;
        if (reportDocument.isXmlType())
        {
            s2 = this.getFormattedName();
        }
        else
        {
            s2 = this.getFormattedSectionName();
        }
        this.textFormat.setName(s2);
        reportDocument.addStringToSet(s2);
        CrystalAssert.check(this.owner != null);
        if (this.owner.isPrimaryArea() || this.owner.isSuppressFormat())
        {
            this.textFormat.setEnabled(true);
        }
    }

    TextFormat getTextFormat()
    {
        return this.textFormat;
    }

    boolean isSuppressed()
    {
        return this.suppressed;
    }

    void setSuppressed(boolean bl)
    {
        this.suppressed = bl;
    }

    String getFormattedName()
    {
        ReportDocument reportDocument = this.getDocument();
        CrystalAssert.check(reportDocument != null);
        return reportDocument.localizeText(this.getDefaultName());
    }

    String getFormattedSectionName()
    {
        return "FormattedSection";
    }

    void rebuildSortedObjects()
    {
        // Clears first, then reinserts each object through the binary insertion, so equal y values
        // keep list order.
        this.sortedObjects.clear();
        Iterator iterator = this.objects.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 element = (ReportObject2) iterator.next();
            this.insertSortedObject(element);
        }
    }

    /**
     * Repositions an object whose y may have changed. The view is built first so that remove and
     * insert act on a complete list; a detached object is neither removed nor reinserted.
     */
    void addSortedObject(ReportObject2 reportObject2)
    {
        if (this.sortedObjects.isEmpty())
            this.rebuildSortedObjects();

        if (!reportObject2.isDetached())
        {
            this.removeSortedObject(reportObject2);
            this.insertSortedObject(reportObject2);
        }
    }

    protected void initTextFormat()
    {
        this.textFormat = new TextFormat();
        this.textFormat.setEnabled(false);
    }

    /**
     * An object missing from the list gives index -1, so the search starts at 0. Lines match only
     * lines, boxes only boxes, and other objects only objects that are neither.
     */
    protected int findNextSameKind(ReportObject2 reportObject2)
    {
        int i = this.indexOfObject(reportObject2);
        int j = this.getObjectCount();
        if (reportObject2.isLine())
        {
            for (int k = i + 1; k < j; ++k)
            {
                if (this.getObject(k).isLine())
                {
                    return k;
                }
            }
            return -1;
        }
        if (reportObject2.isBox())
        {
            for (int k = i + 1; k < j; ++k)
            {
                if (this.getObject(k).isBox())
                {
                    return k;
                }
            }
            return -1;
        }
        for (int k = i + 1; k < j; ++k)
        {
            ReportObject2 reportObject22 = this.getObject(k);
            if (!(reportObject22.isLine()) && !(reportObject22.isBox()))
            {
                return k;
            }
        }
        return -1;
    }

    protected int findPreviousSameKind(ReportObject2 reportObject2)
    {
        int i = this.indexOfObject(reportObject2);
        if (reportObject2.isLine())
        {
            for (int k = i - 1; k >= 0; --k)
            {
                if (this.getObject(k).isLine())
                {
                    return k;
                }
            }
            return -1;
        }
        if (reportObject2.isBox())
        {
            for (int k = i - 1; k >= 0; --k)
            {
                if (this.getObject(k).isBox())
                {
                    return k;
                }
            }
            return -1;
        }
        for (int k = i - 1; k >= 0; --k)
        {
            ReportObject2 reportObject22 = this.getObject(k);
            if (!(reportObject22.isLine()) && !(reportObject22.isBox()))
            {
                return k;
            }
        }
        return -1;
    }

    void writeObjects(ITslvOutputRecordArchive reportEventListener , ReportDocument reportDocument)
            throws ReportException, ReadException
    {
        // Order must match readObjects: descriptor, section format, each object, then the grid if
        // present; no marker is written for the grid, because the reader relies on hasGridCells
        // from writeSection.
        this.format.write(reportEventListener);
        this.sectionFormat.writeTo(reportEventListener, reportDocument);
        Iterator iterator = this.objects.iterator();
        while (iterator.hasNext())
        {
            ReportObject2 reportObject2 = (ReportObject2) iterator.next();
            reportObject2.write(reportEventListener);
        }
        if (this.gridCells != null)
        {
            this.gridCells.writeTo(reportEventListener, reportDocument);
        }
    }

    void readObjects(ITslvInputRecordArchive reportInputStream , ReportDocument reportDocument)
            throws ReportException, ReadException
    {
        this.format = AreaPair2.read( reportInputStream);
        if (ObjectSource.LOG.isDebugEnabled())
        {
            ObjectSource.LOG.debug(new StringBuffer().append("## Loading Section ").append(this.getKindName()).toString());
        }

        this.sectionFormat.readFrom(reportInputStream, reportDocument);
        // The count comes from the placeholders added by readSection; without that call, no
        // objects are read.
        int i = this.objects.size();
        for (int j = 0; j < i; ++j)
        {
            ReportObject2 reportObject2 = ReportObject2.readObject( reportInputStream, reportDocument,
                    this);
            if (ObjectSource.LOG.isDebugEnabled())
            {
                ObjectSource.LOG.debug(new StringBuffer().append("# Loaded ").append(reportObject2.generateName()).toString());
            }

            // Each placeholder is replaced in place, so list order matches the stored order.
            this.objects.set(j, reportObject2);
            this.insertSortedObject(reportObject2);
        }
        if (this.hasGridCells)
        {
            // static factory method
            this.gridCells = ((SectionGrid.GroupElementList) null)
                    .readGroup(reportInputStream, reportDocument, this);
        }
    }

    // binary insertion, keeps sortedObjects ordered by vertical position
    void insertSortedObject(ReportObject2 reportObject2)
    {

        int i = 0;
        int j = 0;
        int k = this.sortedObjects.size();
        int l = reportObject2.getPosition().y;
        int i2 = (i + k) / 2;
        while (i < k)
        {
            if (l < ((ReportObject2) this.sortedObjects.get(i2)).getPosition().y)
            {
                k = i2;
            }
            else
            {
                i = i2 + 1;
            }
            i2 = (i + k) / 2;
        }
        this.sortedObjects.add(i2, reportObject2);
    }

    void removeSortedObject(ReportObject2 reportObject2)
    {
        this.sortedObjects.remove(reportObject2);
    }

    void rebuildSortedObjectsOnFormat()
    {
        this.rebuildSortedObjects();
    }

    protected String getDefaultKindName()
    {
        // Alignment values 1 to 3 pick the first of each name pair when isFirstPage is true and
        // the second otherwise; 4 gives the detail name, and anything else gives the generic name.
        switch (this.format.getAlignment().getValue())
        {
        case (byte) 1:
            return (this.format.isFirstPage()) ? "PageHeaderSection" : "PageFooterSection";
        case (byte) 2:
            return (this.format.isFirstPage()) ? "ReportHeaderSection" : "ReportFooterSection";
        case (byte) 3:
            return (this.format.isFirstPage()) ? "GroupHeaderSection" : "GroupFooterSection";
        case (byte) 4:
            return "DetailSection";
        default:

            return "Section";
        }
    }

    protected int getZero()
    {
        return 0;
    }

    protected ReportContext getLineStyle()
    {
        return this.getDocument().getOwner();
    }

    /**
     * Height only grows, to the lowest bottom among objects that are neither boxes nor lines; e.g.
     * height 600 and an object bottom of 750 give 750, while a bottom of 500 leaves 600.
     */
    public void updateHeight()
    {
        int objects = this.getObjectCount();
        for (int i = 0; i < objects; ++i)
        {
            ReportObject2 reportObject2 = this.getObject(i);
            if (reportObject2.isBox() || reportObject2.isLine())
            {
                continue;
            }
            TwipRect boundary_ = reportObject2.getBounds();
            if (boundary_.bottom > this.getHeight())
            {
                this.setHeight(boundary_.bottom);
            }
        }
    }


    static
    {
        LOG = Logger.getLogger("com.dranetor.reports.reportdefinition.section");
    }
}
