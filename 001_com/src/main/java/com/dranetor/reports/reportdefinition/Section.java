package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.CDObjectWithName;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.INamedObjectManager;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.RecordType;
import com.dranetor.reports.common.enums.AreaPairKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Represents a section in a report.
 */
public abstract class Section extends CDObjectWithName implements IReportObjectContainer {

    protected static final Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.section");

    /**
     * The type name used for sections of an unknown kind
     */
    final static String defaultName = "Section";
    /**
     * The kind name for page header sections
     */
    final static String pageHeaderName = "PageHeaderSection";
    /**
     * The kind name for page footer sections
     */
    final static String pageFooterName = "PageFooterSection";
    /**
     * The kind name for report header sections
     */
    final static String reportHeaderName = "ReportHeaderSection";
    /**
     * The kind name for report footer sections
     */
    final static String reportFooterName = "ReportFooterSection";
    /**
     * The kind name for group header sections
     */
    final static String groupHeaderName = "GroupHeaderSection";
    /**
     * The kind name for group footer sections
     */
    final static String groupFooterName = "GroupFooterSection";
    /**
     * The kind name for detail sections
     */
    final static String detailName = "DetailSection";

    /**
     * The initial height of a new section whose section code is new page after
     * or new page before.
     */
    final static int maxHeight = 600;

    /**
     * The initial height of any other new section.
     */
    final static int minHeight = 220;

    private SectionCode sectionCode = SectionCode.pageHeaderSection;
    Area area = null;
    private RulerDefinition.Vertical verticalRuler = null;
    private List<ReportObject> reportObjects = new ArrayList<ReportObject>();
    private List<DrawingObject> drawingObjects = new ArrayList<DrawingObject>();
    private int height = 0;
    SectionProperties sectionProperties = null;
    private boolean hasVerticalRuler = false;
    private XmlTag xmlTag = null;
    private boolean suppressed = false;

    private List<ReportObject> sortedObjects = new ArrayList<ReportObject>();

    /** Do nothing default constructor used in loading */
    Section() {
        sectionProperties = SectionProperties.createWithDefaults();
        initXmlTag();
        this.suppressed = false;
    }

    /**
     * Construct a new Section
     * @param sectionCode
     * @param area
     */
    Section(SectionCode sectionCode, Area area) {
        this.sectionCode = sectionCode;
        this.area = area;
        sectionProperties = SectionProperties.createWithDefaults();

        // New sections start taller when they force a page break before or after, 600 rather than
        // 220.
        height = (sectionProperties.isNewPageAfter() || sectionProperties.isNewPageBefore() ? maxHeight : minHeight);
        initXmlTag();
        this.suppressed = false;
        // Called for its side effect of making sure the section has a name once the code and area
        // are set.
        getName();
    }

    /**
     * Delete the object from the report definition. Set the change type.
     */
    public void delete() {
        notifyChanged(ChangeType.toBeDeleted);
        unregisterName();
    }

    /**
     * Returns the report definition of the containing area, or null if there is no area.
     * @return
     */
    public IReportDefinition getReportDefinition() {
        return area == null ? null : area.getReport();
    }

    /**
     * Get the number of this section. For group sections, the number is the
     * group number of the area pair, which is one greater than the group level of the area.
     * @return
     */
    public int getNumber() {
        // Group sections take their number from the group area pair; long sections sit after all
        // groups, so with 3 group pairs the number is 4; every other section is 0.
        if (isCaseSection()) {
            AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair) this.getAreaPair();
            // The area's group level is zero-based while the pair's group number is one-based.
            assert this.getArea().getGroupLevel() + 1 == groupAreaPair.getNestingLevel();
            return groupAreaPair.getNestingLevel();
        } else {
            if (isLongSection()) {
                return ReportHelper.getGroupAreaPairs(getReportDefinition()).size() + 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns the literal section code.
     * @return
     */
    public SectionCode getSectionCode() {
        return sectionCode;
    }

    /**
     * @return the kind of area pair as an enum
     */
    public AreaPairKind getAreaPairKind() {
        return this.sectionCode.getKind();
    }

    public boolean isHeaderSection() {
        return this.sectionCode.isHeader();
    }

    public boolean isFooterSection() {
        return this.sectionCode.isFooter();
    }

    public boolean isPageHeaderSection() {
        return this.sectionCode.isPageHeaderArea();
    }

    public boolean isGroupSection() {
        return this.sectionCode.isGroupArea();
    }

    public boolean isForSection() {
        return this.sectionCode.isReportArea();
    }

    public boolean isReportHeaderSection() {
        return this.sectionCode.isHeader() && this.sectionCode.isReportArea();
    }

    public boolean isReportFooterSection() {
        return this.sectionCode.isFooter() && this.sectionCode.isReportArea();
    }

    /**
     * True for a section of a group area pair.
     */
    public boolean isCaseSection() {
        return this.sectionCode.isGroupArea();
    }

    public boolean isTrySection() {
        return this.sectionProperties.isSuppressed();
    }

    public boolean isByteSection() {
        return this.sectionProperties.isKeepTogether();
    }

    /**
     * True for a section of the details area.
     */
    public boolean isLongSection() {
        return this.sectionCode.getKind() == AreaPairKind.detail;
    }

    public int getKind() {
        return this.sectionCode.getGroupNumber();
    }

    void setAreaPairKindIndex(int index) {
        this.sectionCode = new SectionCode(this.sectionCode.getKind(), index, this.sectionCode.isHeader(), this.sectionCode.getSectionNumber());
    }

    public int getLevel() {
        return this.sectionCode.getSectionNumber();
    }

    /**
     * True for a section of the page header or page footer area.
     */
    public boolean isPageSection() {
        return this.sectionCode.getKind() == AreaPairKind.page;
    }

    public boolean isPageHeader() {
        return isPageHeaderSection();
    }

    public boolean isPageFooter() {
        return this.sectionCode.isPageFooterSection();
    }

    public boolean isReportFooter() {
        return isReportFooterSection();
    }

    /**
     * The group index of the section's area (0 for the outermost group).
     */
    public int getIndex() {
        return this.sectionCode.getGroupIndex();
    }

    public int getGroupLevel() {
        return this.sectionCode.getGroupLevel();
    }

    public int getGroupNumber() {
        return this.sectionCode.getGroupNumber();
    }

    /**
     * The position of the section within its area.
     */
    public int getSectionIndex() {
        return this.sectionCode.getSectionNumber();
    }

    public boolean isKeepTogether() {
        return this.sectionProperties.isKeepTogether();
    }

    public boolean isNewPageBefore() {
        return this.sectionProperties.isNewPageBefore();
    }

    public boolean isNewPageAfter() {
        return this.sectionProperties.isNewPageAfter();
    }

    public boolean isResetPageNumber() {
        return this.sectionProperties.isResetPageNAfter();
    }

    void setIndex(int index) {
        this.sectionCode = new SectionCode(this.sectionCode.getArea(), index);
    }

    /**
     * Get the containing area for this section.
     * @return
     */
    public Area getArea() {
        return this.area;
    }

    /**
     * Set the containing area for this section. The section code will
     * also be changed based on the containing area type.
     * @param area
     */
    void setArea(Area area) {
        this.area = area;
        this.sectionCode = new SectionCode(area.getAreaCode(), 0);
    }

    public AreaPair getAreaPair() {
        return area.getAreaPair();
    }

    /**
     * Returns the suppression state of a section, taking into account if the
     * section itself is suppressed, or its area is suppressed.
     * @return
     */
    public boolean isHidden() {
        return area.getSectionProperties().isSuppressed() || sectionProperties.isSuppressed();
    }

    /**
     * Collapsed: the section or its area is hidden for drill-down (shown only when drilled into).
     */
    public boolean isCollapsedSection() {
        return area.getSectionProperties().isHideArea() || sectionProperties.isHideArea();
    }

    /**
     * A section of the page header or page footer: it repeats on each page rather than showing
     * report data.
     */
    public boolean isSpecialSection() {
        return this.sectionCode.getKind() == AreaPairKind.page;
    }

    /**
     * After the section was restored: its sorted object list is built again when next asked for.
     */
    void refresh() {
        clearSortedObjects();
    }

    ReportDefinitionModel getReportContext() {
        return (ReportDefinitionModel) getReportDefinition();
    }

    /**
     * A footer section: it follows the records it closes, so summaries placed in it have their
     * result when it prints.
     */
    public boolean isNewSection() {
        return this.sectionCode.isFooter();
    }

    /**
     * Summaries can't be placed in the page header/footer or the details.
     */
    public boolean isInvalidForSummary() {
        return isSpecialSection() || isLongSection();
    }

    public RulerDefinition.Vertical getVerticalRuler() {
        return this.verticalRuler;
    }

    /**
     * Set the vertical ruler definition.
     * @param newValue
     */
    public void setVerticalRuler(RulerDefinition.Vertical newValue) {
        verticalRuler = newValue;
    }

    public List<ReportObject> getReportObjects() {
        return Collections.unmodifiableList(reportObjects);
    }

    boolean hasFormatting() {
        return sectionProperties.isRelativePositions();
    }

    /**
     * Objects in this list are sorted by position (left to right). The results are 'cached' on
     * the first request, so changing the objects in this section will have to call
     * clearSortedObjects method.
     *
     * @return
     */
    public List<ReportObject> getSortedReportObjects() {

        // Compute the list if this is the first time we are being asked.
        if (sortedObjects.isEmpty()) {
            sortObjects();
        }
        return Collections.unmodifiableList(sortedObjects);
    }

    public void addReportObject(ReportObject reportObject) {
        // The container is set before the add so the object already points at this section when it
        // joins the list.
        reportObject.setSection(this);
        reportObjects.add(reportObject);
        // The sorted report objects list is modified based on the above addition.
        // Get rid of the old cache.
        clearSortedObjects();
    }

    public void insertReportObject(ReportObject reportObject, int idx) {
        // idx may equal the size, which appends at the end.
        assert idx >= 0 && idx <= reportObjects.size();
        reportObject.setSection(this);
        reportObjects.add(idx, reportObject);
        // The sorted report objects list is modified based on the above addition.
        // Get rid of the old cache.
        clearSortedObjects();
    }

    /**
     * Removes the ReportObject from the ReportObjects list but do not delete it.
     *
     * @param reportObject
     * @return boolean indicating if the reportObject was removed from the Section.
     */
    boolean removeReportObject(ReportObject reportObject) {
        // Returning early leaves the sorted cache intact when nothing changed.
        if (!reportObjects.contains(reportObject)) {
            return false;
        }
        reportObjects.remove(reportObject);
        // The sorted report objects list is modified based on the above removal.
        // Get rid of the old cache.
        clearSortedObjects();
        return true;
    }

    /**
     * Remove the ReportObject from the Section and delete the object.
     * @param reportObject
     */
    void deleteReportObject(ReportObject reportObject) {
        assert reportObject != null;
        assert reportObject.getSection() == this;

        // The object is detached before its own delete runs, so deletion never sees it still
        // listed in this section.
        removeReportObject(reportObject);
        reportObject.prepareForDelete();
        reportObject.setChangeType(ChangeType.toBeDeleted);
        reportObject.delete();
    }

    /**
     * Add the drawing object to the internal list of drawing objects in this
     * section.
     * @param drawingObject
     */
    void addDrawingObject(DrawingObject drawingObject) {
        assert drawingObject != null;
        assert !drawingObjects.contains(drawingObject) : "Failed Assert: !endingObjects.contains (object)";
        drawingObjects.add(drawingObject);
    }

    void removeDrawingObject(DrawingObject object) {
        assert drawingObjects.contains(object) : "Failed Assert: endingObjects.contains (object)";
        drawingObjects.remove(object);
    }

    /* Field and Parameter Interface - Report Objects List */

    public void addFieldDependencies(Set<FieldDefinition> dependentFields, DependencyFieldSetOptions dependencyFieldSetOptions) {
        sectionProperties.collectDependencyFields(dependentFields, dependencyFieldSetOptions);
        // Add the field dependencies from each of the report objects
        Iterator<ReportObject> it = reportObjects.iterator();
        while (it.hasNext()) {
            ReportObject reportObject = it.next();
            assert reportObject != null;
            reportObject.collectDependencies(dependentFields, dependencyFieldSetOptions);
        }
    }

    /* end Field and Parameter Interface - Report Objects List */

    public int getHeight() {
        return height;
    }

    /**
     * @param newValue
     */
    public void setHeight(int newValue) {
        height = newValue;
    }

    /**
     * The width the section's objects are laid out in (its callers, the section format info and
     * the section formatters, measure objects' right edges and horizontal pages against it): if the
     * area uses multi-column information with a non-zero detail width, that width is returned.
     * Otherwise, returns the usable page width of the report.
     * @return
     */
    public int getAvailableHeight() {
        ReportDefinitionModel reportContext = (ReportDefinitionModel) this.getReportDefinition();
        assert reportContext != null;
        if (this.getArea().hasAreaPair()) {
            MultiColumnInfo mci = reportContext.getMultiColumnInfo();
            if (mci.getDetailWidth() != 0) {
                return mci.getDetailWidth();
            }
        }
        return reportContext.getUsablePageWidth();
    }

    /**
     * Multi-column areas use the detail width when one is set; a detail width of 0 means unset and
     * falls back to the usable page width.
     */
    public int getWidth() {
        ReportDefinitionModel reportContext = (ReportDefinitionModel) this.getReportDefinition();
        assert reportContext != null;
        if (this.isMultiColumn()) {
            MultiColumnInfo mci = reportContext.getMultiColumnInfo();
            if (mci.getDetailWidth() != 0) {
                return mci.getDetailWidth();
            }
        }
        return reportContext.getUsablePageWidth();
    }

    int getBottom() {
        return getBottomExtent(true);
    }

    /**
     * Returns the bottom extent occupied by the content in this section.
     *
     * Note that this determines the bottom extent occupied by the objects, NOT
     * the current height of the section. To determine the section height itself,
     * use getHeight() method.
     *
     * @param includeAll - If false, guidelines whose edge count is zero are skipped.
     * @return the bottom extent occupied by the section content.
     */
    int getBottomExtent(boolean includeAll) {
        int extent = 0;
        int ot;

        // Check all the objects inside this section
        {
            Iterator<ReportObject> it = reportObjects.iterator();
            while (it.hasNext()) {
                ReportObject object = it.next();
                // For drawing objects in this list only the start position counts; their end
                // position is counted in the next loop for the section where they end.
                if (object instanceof DrawingObject) {
                    TwipPoint p = object.getPosition();
                    if (extent < p.y)
                        extent = p.y;
                } else {
                    ot = object.getRect().getBottom();
                    if (extent < ot)
                        extent = ot;
                }
            }
        }

        // check the drawing objects that end in this section.
        {
            ReportDefinitionModel reportContext = (ReportDefinitionModel) this.getReportDefinition();
            assert reportContext != null;
            // Drawing objects that end in this section may start in another, so their end point
            // also extends this section's content.
            List<ReportObject> list = reportContext.getEndingDrawingObjects(this);
            Iterator<ReportObject> it = list.iterator();
            while (it.hasNext()) {
                ReportObject object = it.next();
                if (object instanceof DrawingObject) {
                    TwipPoint p = ((DrawingObject) object).getEndPoint();
                    if (extent < p.y)
                        extent = p.y;
                } else // they should be ALL drawing object, if any.
                {
                    assert false : "Not a drawing object";
                }
            }
        }

        // get any extension from guidelines for the section
        RulerDefinition.Vertical verticalRuler = getVerticalRuler();
        if (verticalRuler != null) {
            for (int i = 0; i < verticalRuler.getGuidelineCount(); i++) {
                Guideline guideline = verticalRuler.getGuideline(i);
                assert guideline != null;
                // With includeAll false, guidelines that have no attached edges do not stretch the
                // extent.
                if (includeAll || guideline.getConnectionCount() != 0) {
                    ot = guideline.getPosition();
                    if (extent < ot)
                        extent = ot;
                }
            }
        }

        // Returns 0 when the section holds no objects, ending drawings or guidelines.
        return extent;
    }

    int getRightExtent() {
        int rightMostExtent = 0;
        for (Iterator<ReportObject> it = reportObjects.iterator(); it.hasNext();) {
            ReportObject object = it.next();
            TwipRect bounds = object.getRect();
            if (rightMostExtent < bounds.getRight()) {
                rightMostExtent = bounds.getRight();
            }
        }
        return rightMostExtent;
    }

    public SectionProperties getSectionProperties() {
        return this.sectionProperties;
    }

    void setSectionProperties(SectionProperties value) {
        this.sectionProperties = value;
        clearSortedObjects();
    }

    abstract String getTypeName();

    String getDisplaySuffix() {
        // A lone section in its area has no letter suffix; otherwise its level becomes a letter
        // label.
        if (area.getSections().size() == 1) {
            return "";
        } else {
            return SectionCode.toLetterLabel(getLevel(), false);
        }
    }

    /* Guideline object management */

    public int getGuidelineCount() {
        RulerDefinition.Vertical ruler = getVerticalRuler();
        if (ruler == null)
            return 0;
        else
            return ruler.getGuidelineCount();
    }

    /**
     * @return a List of Guidelines or an empty list
     */
    public List<Guideline> getGuidelines() {
        RulerDefinition.Vertical ruler = getVerticalRuler();
        if (ruler == null)
            return Collections.emptyList();
        else
            return Collections.unmodifiableList(ruler.getGuidelines());
    }

    /**
     * @return the position of the specifed Guideline, or -1 if section does not have the Guideline
     */
    public int indexOfGuideline(Guideline guideline) {
        RulerDefinition.Vertical ruler = getVerticalRuler();
        if (ruler == null) {
            return -1;
        }

        for (int i = 0; i < ruler.getGuidelineCount(); i++) {
            if (ruler.getGuideline(i) == guideline) {
                return i;
            }
        }
        return -1;
    }

    public Guideline getGuideline(int index) {
        RulerDefinition.Vertical ruler = getVerticalRuler();
        if (ruler == null)
            return null;
        else {
            assert index < ruler.getGuidelineCount();
            return ruler.getGuideline(index);
        }
    }

    void removeGuideline(Guideline guideline) {
        guideline.detach();

        RulerDefinition.Vertical ruler = getVerticalRuler();
        // The ruler is discarded once its last guideline goes, so getVerticalRuler returns null
        // rather than an empty ruler, and the ruler flag saved later reflects that.
        if (ruler.getGuidelineCount() == 0) {
            ruler.clearGuidelines();
            setVerticalRuler(null);
        }

        getReportDefinition().getReportDocument().setModified(true);
    }

    /**
     * Add a new Guideline
     */
    Guideline addGuideline(int position) {
        // An index of -1 is passed through to the ruler, which places the guideline by its own
        // rule.
        return addGuidelineAt(position, -1);
    }

    /**
     * Add a new Guideline
     */
    Guideline addGuidelineAt(int position, int index) {
        RulerDefinition.Vertical ruler = getVerticalRuler();
        if (ruler == null) {
            ruler = new RulerDefinition.Vertical(this);
            this.setVerticalRuler(ruler);
        }

        OffsetGuideline ri = new OffsetGuideline(ruler, index);
        ri.setPosition(position);

        getReportDefinition().getReportDocument().setModified(true);
        return ri;
    }

    /**
     * @return Guideline with the largest edge count
     */
    Guideline getLargestGuideline() {
        Guideline guideline = null;
        // Starting at 0 means guidelines with no edges are never chosen; the result is null when
        // none have edges.
        int largest = 0;
        int count = getGuidelineCount();

        for (int i=0;i<count;i++) {
            Guideline curr = getGuideline(i);
            int currValue = curr.getConnectionCount();
            if (currValue > largest) {
                guideline = curr;
                largest = currValue;
            }
        }
        return guideline;
    }

    /**
     * @return the first(lowest position) Guideline
     */
    Guideline getFirstGuideline() {
        RulerDefinition.Vertical ruler = this.getVerticalRuler();
        if (ruler == null)
            return null;
        else
            return ruler.getFirstGuideline();
    }

    /**
     * @return the first FieldObject of the specified FieldDefinition
     */
    FieldObject findFieldObject(FieldDefinition fieldDefinition) {
        for (Iterator<ReportObject> it = reportObjects.iterator(); it.hasNext();) {
            ReportObject obj = it.next();
            if (obj instanceof FieldObject && ((FieldObject) obj).getFieldDefinition() == fieldDefinition) {
                return (FieldObject) obj;
            }
        }
        return null;
    }

    /**
     * @return the last(highest position) Guideline
     */
    Guideline getLastGuideline() {
        RulerDefinition.Vertical ruler = this.getVerticalRuler();
        if (ruler == null)
            return null;
        else
            return ruler.getLastGuideline();
    }

    Guideline getGuidelineAtPosition(int pos) {
        RulerDefinition.Vertical ruler = this.getVerticalRuler();
        if (ruler == null)
            return null;
        else {
            return ruler.getGuidelineAt(pos);
        }
    }

    /**
     * Gets or creates a guideline through the vertical ruler, without a position.
     * @return Guideline
     */
    Guideline getOrCreateDefaultGuideline() {
        return getOrCreateGuideline(-1);
    }

    Guideline getOrCreateGuideline(int position) {
        RulerDefinition.Vertical ruler = getVerticalRuler();
        if (ruler == null) {
            ruler = new RulerDefinition.Vertical(this);
            this.setVerticalRuler(ruler);
        }

        Guideline g = ruler.getOrCreateGuideline(position);

        getReportDefinition().getReportDocument().setModified(true);
        return g;
    }

    /**
     * Find Guideline at the specified position or creates one if needed.
     * @param position
     * @return
     */
    Guideline findOrCreateGuideline(int position) {
        return findOrCreateGuidelineAt(position, true);
    }

    /**
     * Finds a Guideline at the specified position or create one if needed. The flag
     * is passed on to the vertical ruler.
     */
    Guideline findOrCreateGuidelineAt(int position, boolean checkFlag) {
        RulerDefinition.Vertical ruler = getVerticalRuler();

        if (ruler == null) {
            ruler = new RulerDefinition.Vertical(this);
            this.setVerticalRuler(ruler);
        }
        return ruler.findOrCreateGuideline(position, checkFlag);
    }

    /**
    * Return the ReportObject whose horizontal center position is the smallest.
    */
    protected ReportObject findClosestObject(List objects) {
        ReportObject target = null;
        // find the closest object and return it
        int min = Integer.MAX_VALUE;

        Iterator it = objects.iterator();
        while (it.hasNext()) {
            ReportObject object = (ReportObject) it.next();
            // Uses the horizontal midpoint, e.g. left 100 and width 50 give 125; on ties the
            // earlier object in the list wins.
            int midWidth = object.getX() + object.getWidth() / 2;
            if (midWidth < min) {
                min = midWidth;
                target = object;
            }
        }
        return target;
    }

    /**
    * Return the left edge of the ReportObject, the starting X-position of
    * the object bounds.
    */
    int getLeftEdge(ReportObject object) {
        int left = 0;

        // Horizontal lines use their plain left, boxes add their border offset, and everything
        // else uses the left of its bounds.
        if (object instanceof LineObject && (!((LineObject) object).isVertical())) {
            left = object.getX();
        } else if (object instanceof BoxObject) {
            left = object.getX() + ((BoxObject) object).getBorderOffset();
        } else {
            TwipRect bounds = object.getRect();
            left = bounds.getLeft();
        }
        return left;
    }

    void clearGuidelines(boolean allOfThem) {
        RulerDefinition.Vertical ruler = getVerticalRuler();
        if (ruler == null)
            return;

        if (allOfThem) {
            this.setVerticalRuler(null);
        } else {   //otherwise, delete guidelines that have no edge
            // Walks from the end so removing a guideline does not shift the indexes still to be
            // visited.
            for (int i = ruler.getGuidelineCount(); i > 0; i--) {
                Guideline g = ruler.getGuideline(i - 1);
                if (g.getConnectionCount() < 1) {
                    ruler.removeGuideline(g);
                }
            }
        }
    }

    /**
     * Stores the section information into the record the subclass has opened (8301..8403); the
     * subclass closes it.
     */
    void saveRecord(ITslvOutputRecordArchive oa, ReportDefinitionModel context) throws com.dranetor.reports.common.SaveLoadException, ArchiveException {
        oa.storeInt32(this.height);
        // The flag is refreshed from the current ruler before storing so that the ruler flag in
        // this record always agrees with whether saveProperties writes ruler records.
        this.hasVerticalRuler = (this.verticalRuler != null);
        oa.storeBoolean(this.hasVerticalRuler);
        oa.storeInt16u(this.reportObjects.size());
        super.saveToTslvArchive(oa);
        // A fixed placeholder value is written in this slot; loadRecord reads and discards the
        // matching 32-bit value, so the field order of both methods must stay aligned.
        oa.storeInt32(-1);

        this.xmlTag.save(oa);
        oa.storeBoolean(this.suppressed);
    }

    /**
     * Saves section information to an IOutputArchive.
     */
    @Override
    public void saveToArchive(IOutputArchive arch) throws SaveLoadException {

        // Common save of section data for base class.
        arch.storeEnum((this.sectionCode.getKind()).ordinal());
        arch.storeBoolean(this.sectionCode.isHeader());
        arch.storeInt32(this.height);
        arch.storeString(getName());
        getSectionCode().write(arch);
        getSectionProperties().saveToArchive(arch);
        arch.storeInt16u(reportObjects.size());
        try {
            for (Iterator it = reportObjects.iterator(); it.hasNext(); ) {
                ReportObject object = (ReportObject) it.next();
                object.saveToArchive(arch);
            }
        } catch (CrystalException e) {
            // Any object failure aborts the whole section save with one generic error, leaving the
            // archive partly written.
            throw new SaveLoadException("JRC00001432", "", ReportDefinitionResources.getFactory(), "ErrorSavingSection");
        }
        arch.storeBoolean(verticalRuler != null);
        if (verticalRuler != null) {
            verticalRuler.saveGuidelinesCompact(arch);
        }
        this.xmlTag.save(arch);
        arch.storeBoolean(this.suppressed);
    }

    @Override
    public void loadFromArchive(IInputArchive arch) throws SaveLoadException {
        // Reading starts at the height because the kind and header flag were already consumed by
        // readSection; the field order must mirror save exactly.
        this.height = arch.loadInt32();
        setName(arch.loadString());
        sectionCode = SectionCode.read(arch);
        // getReportDefinition is dereferenced here, so the section must already be attached to an
        // area that belongs to a report definition before load is called.
        getSectionProperties().loadFromArchive(arch, getReportDefinition().getFieldManager());
        int objCount = arch.loadInt16u();
        for (int i = 0; i < objCount; i++) {
            // for each object, create it and call load on it
            ReportObject object = ReportObject.createFromArchive(arch, this);
            assert object.getSection() == this;
            reportObjects.add(object);
        }
        if (arch.loadBoolean()) {
            verticalRuler = new RulerDefinition.Vertical(this);
            verticalRuler.loadGuidelinesCompact(arch);
        }
        this.xmlTag.load(arch);
        this.suppressed = arch.loadBoolean();
    }

    void loadRecord(ITslvInputRecordArchive ia, ReportDefinitionModel context) throws com.dranetor.reports.common.SaveLoadException, ArchiveException {
        // The record is read back in two passes: this pass only restores the object count, filling
        // the list with null placeholders that loadProperties later replaces by index, so the
        // count written here must match the number of property blocks saved per object. The record
        // itself was read by loadSection; the subclass skips what is left of it.

        this.height = ia.loadInt32();
        this.hasVerticalRuler = ia.loadBoolean();
        int objCount = ia.loadInt16u();
        for (int i = 0; i < objCount; i++) {
            this.reportObjects.add(null);
        }
        super.loadFromTslvArchive(ia, context.getReportDocument());
        ia.loadInt32();

        // The xml tag and suppressed flag are read only when bytes remain, so records that end
        // after the name data still load with the defaults set by the constructor.
        if (ia.getNBytesLeftInRecord() > 0) {
            this.xmlTag.load(ia);
        }
        if (ia.getNBytesLeftInRecord() > 0) {
            this.suppressed = ia.loadBoolean();
        }
    }

    /**
     * Loads a section of the kind given by the next record.
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    static Section loadSection(ITslvInputRecordArchive ia, ReportDefinitionModel reportContext, Area parent)
        throws SaveLoadException, ArchiveException {
        assert parent != null;

        RecordInfo ri = new RecordInfo();
        RecordType recordType = ia.loadAnyRecord(ri, 3072);
        // The record type picks the concrete subclass; an unknown type trips the assertion and,
        // with assertions off, raises a load error instead of returning null.
        switch (recordType.id) {
            case 8309:
                return DetailSection.load(ia, reportContext, parent);
            case 8301:
                return ReportHeaderSection.loadSection(ia, reportContext, parent);
            case 8305:
                return PageHeaderSection.loadSection(ia, reportContext, parent);
            case 8303:
                return ReportFooterSection.loadSection(ia, reportContext, parent);
            case 8307:
                return PageFooterSection.loadPageFooter(ia, reportContext, parent);
            case 8401:
                return GroupHeaderSection.loadSection(ia, reportContext, parent);
            case 8403:
                return GroupFooterSection.load(ia, reportContext, parent);
            default:
                assert false : "Error Loading Section";
                throw new SaveLoadException("JRC00001433",
                    "", ReportDefinitionResources.getFactory(), "ErrorLoadingSection");
        }
    }

    /***
     * Creates a section of the stored kind and loads it from the archive.
     * @param ai
     * @return the section, or null for an unknown kind
     * @throws SaveLoadException
     */
    public static Section readSection(IInputArchive ai, FieldManagerBase fieldDefinitionRegistry, Area parent)
    throws ArchiveException, SaveLoadException {
    	
        int sectionKind = ai.loadEnum();
        boolean isHeader = ai.loadBoolean();
        
        Section section = null;
        
        switch(AreaPairKind.fromInt(sectionKind)){
        case detail:
        	section = new DetailSection(0, parent);
        	break;
        case group:
        	section = isHeader ? new GroupHeaderSection(0, 0, parent) : new GroupFooterSection(0, 0, parent);
        	break;
        case page:
        	section = isHeader ? new PageHeaderSection(0, parent) : new PageFooterSection(0, parent);
        	break;
        case report:
        	section = isHeader ? new ReportHeaderSection(0, parent) : new ReportFooterSection(0, parent);
        	break;
        // Unknown kinds yield null without consuming further data, so the caller must handle a
        // null section.
        default:
        	section = null;
        }
        if (null != section) {
            section.loadFromArchive(ai);
        }
    	return section;
    }

	/***
	 * Check for section properties that require extended properties.
	 * @return
	 */
	boolean hasExtendedProperties() {
		return sectionProperties.isSuppressBlankSection();
	}

    /**
     * Try and generate an object reference for the location of the object passed in
     * within this section.
     */
    ReportObjectReference getObjectReference(ReportObject object) {
        ReportObjectReference objRef = new ReportObjectReference();

        // Try and get the index of this object first, for objects directly in this section.
        int idx = reportObjects.indexOf(object);
        if (idx != -1) {
            objRef.objectNumber = idx;
            return objRef;
        }
        // Try and find nested object within hierarchy.
        {
            Iterator<ReportObject> objIter = reportObjects.iterator();
            while (objIter.hasNext()) {
                ReportObject currObj = objIter.next();
                // Only the first top-level object containing the target is tried; if it cannot
                // fill the reference the search stops with null.
                if (currObj.containsObject(object)) {
                    // Object is in the hierarchy underneath this ReportObject, try and get reference.
                    if (currObj.canReferenceObject(object, objRef)) {
                        objRef.objectNumber = reportObjects.indexOf(currObj);
                        return objRef;
                    } else {
                        return null;
                    }
                }
            }
        }

        return null;
    }

    /**
     * @param objRef
     * @return ReportObject
     */
    ReportObject resolveObject(ReportObjectReference objRef) {
        // A reference with all child fields at -1 and no group name flag points directly at a
        // top-level object; otherwise the top-level object resolves the rest.
        if (objRef.labelNumber == -1
            && objRef.rowNumber == -1
            && objRef.columnNumber == -1
            && objRef.summaryNumber == -1
            && objRef.sectionHead == false) {
            return reportObjects.get(objRef.objectNumber);
        } else {
            ReportObject parent = reportObjects.get(objRef.objectNumber);
            return parent.findObjectByReference(objRef);
        }
    }

    /**
     * Returns the first field object in this section that shows a summary field
     * matching all the given summary properties, or null if there is none.
     */
    public FieldObject findSummaryFieldObject(FieldDefinition summarizedField,
                                              SummaryOperation summaryOperation,
                                              FieldDefinition groupNameField,
                                              int operationParameter,
                                              int percentageType,
                                              boolean dataRangeFlag) {
        // Loop through and find a ReportObject displaying the Summary.
        Iterator<ReportObject> objIter = reportObjects.iterator();
        while (objIter.hasNext()) {
            ReportObject currObj = objIter.next();
            if (!(currObj instanceof FieldObject)) {
                continue;
            }

            FieldObject fldObj = (FieldObject) currObj;
            FieldDefinition fldDef = fldObj.getFieldDefinition();
            if (!fldDef.isSummary()) {
                continue;
            }

            SummaryFieldDefinition summaryField = (SummaryFieldDefinition) fldDef;
            // Field definitions are compared by identity, not equality, so an equal but separate
            // definition does not match.
            if (summaryField.getDataField() == summarizedField
                    && summaryField.getOperation() == summaryOperation
                    && summaryField.getSecondField() == groupNameField
                    && summaryField.getParameter() == operationParameter
                    && summaryField.getPercentageLevel() == percentageType
                    && summaryField.isHierarchical() == dataRangeFlag) {
                return fldObj;
            }
        } // end while (objIter.hasNext())

        return null;
    }

    /**
     * Returns false if there is no containing area, otherwise asks the area.
     */
    boolean isMultiColumn() {
        return (area == null) ? false : area.hasAreaPair();
    }

    /**
     * Repositions an object index within the object array.
     *
     * @param object
     * @param positionIndex
     */
    int moveReportObject(ReportObject object, int positionIndex) {
        int origIdx = reportObjects.indexOf(object);
        assert origIdx != -1;

        // Removal and reinsertion each clear the sorted cache; positionIndex counts positions
        // after the object has been removed.
        if (origIdx != -1 && origIdx < reportObjects.size()) {
            removeReportObject(object);
            insertReportObject(object,positionIndex);
        }
        return origIdx;
    }

    public boolean hasConditionalFormatting() {
        // Check for section formatting formulas.
        if (sectionProperties.hasFormulaFields()) {
            return true;
        }
        // Check if anything on the objects is conditionally formatted.
        Iterator i = reportObjects.iterator();
        while (i.hasNext()) {
            ReportObject object = (ReportObject) i.next();
            if (object.hasCustomFormatting()) {
                return true;
            }
        }
        return false;
    }

    /*
     * Update section tag info based on area
     */
    void updateTag() {
        ReportDefinitionModel reportContext = (ReportDefinitionModel) this.getReportDefinition();
        assert reportContext != null;
        assert this.xmlTag != null;
        String tag = this.xmlTag.getName();

        // If it is loaded from file, add the tag name to the context list
        if (tag != null && tag.length() > 0) {
            reportContext.addXmlTagName(tag);
            return;
        }
        // give it a default tag name
        if (reportContext.useLocalizedTagNames()) {
            tag = getLocalizedName();
        } else {
            tag = getDefaultName();
        }
        this.xmlTag.setName(tag);
        reportContext.addXmlTagName(tag);
        // this tag may not count towards bookmark, if area is hyper link or drill down,
        // and so should be auto added to exclude list.
        assert this.area != null;
        // Sections in hyperlink or drill-down areas are marked excluded when a default tag is
        // assigned.
        if (this.area.isHyperlink() || this.area.isDrillDown()) {
            int excludeFlag = 1;
            // add to exclude list
            this.xmlTag.setHidden(true);
        }
    }

    XmlTag getXmlTag() {
        return this.xmlTag;
    }

    boolean isSuppressed() {
        return this.suppressed;
    }

    void setSuppressed(boolean s) {
        this.suppressed = s;
    }

    /**
     * Get the localized default name of a section.
     */
    String getLocalizedName() {
        ReportDefinitionModel reportContext = (ReportDefinitionModel) this.getReportDefinition();
        assert reportContext != null;
        return reportContext.getLocalizedString(this.getTypeName());
    }

    /**
     * Get the non-localized default name of a section.
     */
    String getDefaultName() {
        return "FormattedSection";
    }

    void sortObjects() {
        clearSortedObjects();
        sortedObjects.addAll(reportObjects);
        Collections.sort(sortedObjects, new Comparator<ReportObject>() {
            public int compare(ReportObject r1, ReportObject r2) {
                // Sorts by x only; subtraction could overflow if positions differ by more than the
                // int range.
                return r1.getPosition().x - r2.getPosition().x;
            }
        });
    } // end sortObjects()

    void clearSortedObjects() {
        this.sortedObjects.clear();
    }

    protected void initXmlTag() {
        xmlTag = new XmlTag();
        int excludeFlag = 0;
        xmlTag.setHidden(false);
    }

    void saveProperties(ITslvOutputRecordArchive oa, ReportDefinitionModel reportContext) throws SaveLoadException {
        sectionCode.writeRecord(oa);
        sectionProperties.writeRecords(oa, reportContext);

        Iterator<ReportObject> it = reportObjects.iterator();
        while (it.hasNext()) {
            ReportObject reportObject = it.next();
            reportObject.saveTslv(oa, reportContext);
        }
        if (verticalRuler != null) {
            verticalRuler.saveGuidelines(oa, reportContext);
        }
    } // end saveProperties

    void loadProperties(ITslvInputRecordArchive ia, ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException {
        sectionCode = SectionCode.readRecord(ia);
        if (log.isDebugEnabled())
            log.debug("## Loading Section " + getName());
        sectionProperties.readRecords(ia, reportContext);

        // The loop length comes from the placeholders created in loadRecord, so loadRecord must
        // run before this method or no objects are loaded.
        int objCount = this.reportObjects.size();
        for (int i = 0; i < objCount; i++) {
            ReportObject object = ReportObject.loadObjectByType(ia, reportContext, this);
            if (log.isDebugEnabled())
                log.debug("# Loaded " + object.getName());
            // Replaces the null placeholder added by loadRecord; set rather than add keeps the
            // list size equal to the count read from the record.
            this.reportObjects.set(i, object);
        }
        // hasVerticalRuler is only meaningful here after loadRecord has read it; the ruler's
        // property records are present only when that flag was stored as true.
        if (hasVerticalRuler) {
            verticalRuler = RulerDefinition.Vertical.loadVertical(ia, reportContext, this);
        }
    } // end loadProperties

    @Override
    protected String getDefaultNameBase() {
        switch (sectionCode.getKind()) {
            case page:
                return sectionCode.isHeader() ? pageHeaderName : pageFooterName;
            case group:
                return sectionCode.isHeader() ? groupHeaderName : groupFooterName;
            case report:
                return sectionCode.isHeader() ? reportHeaderName : reportFooterName;
            case detail:
                return detailName;
            default:
                return defaultName;
        }
    }

    @Override
    protected int getNameStartIndex() {
        return 0;
    }

    @Override
    protected INamedObjectManager getNameManager() {
        return getReportDefinition().getReportDocument();
    }

    /**
     * Adjust the section height based on the bounds of the objects in the
     * section, skipping drawing objects.
     */
    public void adjustHeightToObjects() {
        Iterator<ReportObject> it = reportObjects.iterator();
        while (it.hasNext()) {
            ReportObject object = it.next();
            if (object instanceof DrawingObject) {
                continue;
            }
            TwipRect rect = object.getRect();
            int oldValue = getHeight();
            // Grows the height to the object's bottom edge, never shrinks it.
            if (rect.getBottom() > oldValue) {
                setHeight(rect.getBottom());
            }
        }
    }

    /**
     * @return Returns the endingObjects.
     */
    List<DrawingObject> getDrawingObjects() {
        // Returns the live list, so changes by the caller affect this section.
        return drawingObjects;
    }

    @Override
    public String toString() {
        StringBuilder  str = new StringBuilder("Section:<sectionName=");
        str.append(getName()).append("><sectionCode=");
        str.append(this.getSectionCode()).append(">");
        return str.toString();
    }
} // End class Section
