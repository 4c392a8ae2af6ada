/*
 * Models one section of a report layout inside an Area, holding its report objects in z-order, a
 * lazily built copy of them sorted left to right, an optional vertical ruler of horizontal
 * guidelines, section properties and an XML tag. Callers change the object list only through add,
 * insert, remove and move, because each of these clears the sorted copy so the next read rebuilds
 * it. Layout helpers derive minimum height and width from object rectangles, ending lines and
 * guidelines. Two persistence paths exist: a record stream written in two passes (store then
 * storeObjectMembers, read back by load then loadObjectMembers), and an archive path
 * (saveContentsIn, read by CreateFrom and loadFrom). Most lookups go through the area to the
 * report definition, so the area must be set before they run.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.M;
import com.dranetor.reports.common.A.V;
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
import com.dranetor.reports.common.enums.AreaPairKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class Section extends CDObjectWithName implements IReportObjectContainer, Cloneable
{
    protected static final Logger logger = Logger.getLogger(Section.class);
    static final String DEFAULT_SECTION_NAME = "Section";
    static final String PAGE_HEADER_SECTION_NAME = "PageHeaderSection";
    static final String PAGE_FOOTER_SECTION_NAME = "PageFooterSection";
    static final String REPORT_HEADER_SECTION_NAME = "ReportHeaderSection";
    static final String REPORT_FOOTER_SECTION_NAME = "ReportFooterSection";
    static final String GROUP_HEADER_SECTION_NAME = "GroupHeaderSection";
    static final String GROUP_FOOTER_SECTION_NAME = "GroupFooterSection";
    static final String DETAIL_SECTION_NAME = "BodySection";
    /**
     * The two height defaults match the literals the two-argument constructor picks: 600 for
     * report and page sections, 220 for group and detail sections.
     */
    static final int DEFAULT_STATIC_SECTION_HEIGHT = 600;
    static final int DEFAULT_RECURRING_SECTION_HEIGHT = 220;
    /**
     * Default code used by the no-argument constructor until setArea, loadFrom or
     * loadObjectMembers replaces it; it is replaced as a whole, never mutated.
     */
    private SectionCode sectionCode = SectionCode.FIRST_REPORT_HEADER_SECTION_CODE;
    Area area = null;
    private RulerDefinition.Vertical vertRuler = null;
    /**
     * Objects in their stored order; the index of an object here is what
     * ReportObjectReference.objectN holds and what moveObjectOrder changes.
     */
    private List<ReportObject> reportObjects = new ArrayList();
    /**
     * Drawing objects registered through addEndingObject; kept free of duplicates by assertion and
     * returned as the live list by getEndingObjects.
     */
    private List<DrawingObject> endingObjects = new ArrayList();
    /**
     * Height in the same units as object rectangles, so it can be compared directly with
     * getFullRect().bottom.
     */
    private int height = 0;
    SectionProperties sectionProperties = null;
    /**
     * Set from the ruler on store and read back on load, it tells loadObjectMembers whether a
     * ruler record follows the objects.
     */
    private boolean bVertRuler = false;
    private XmlTag xmlTag = null;
    private boolean suppressAllChildren = false;
    /**
     * Cache of reportObjects sorted by x; an empty list means stale and is rebuilt on the next
     * getHorizontalSortedReportObjects call.
     */
    private List<ReportObject> horSortedReportObjects = new ArrayList();

    /**
     * Used before load fills the section in; sectionCode and area keep their defaults until then.
     */
    Section()
    {
        this.sectionProperties = SectionProperties.create();
        this.createXmlTag();
        this.suppressAllChildren = false;
    }

    Section(SectionCode sectionCode, Area area)
    {
        this.sectionCode = sectionCode;
        this.area = area;
        this.sectionProperties = SectionProperties.create();
        // Report and page sections start at 600 and all other kinds at 220; for example a group
        // header section starts 220 high.
        this.height = !sectionCode.isReportArea() && !sectionCode.isPageArea() ? 220 : 600;
        this.createXmlTag();
        this.suppressAllChildren = false;
        // The returned name is discarded.
        this.getName();
    }

    /**
     * Shallow clone, then deep-copies properties and report objects so edits to the preview copy
     * do not reach this section. The vertical ruler, ending objects and XML tag stay
     * shared with the source. Returns null if cloning fails.
     */
    public Section cloneForLivePreview() {
    	try {
			// The shallow copy still shares the original lists, so the two lists are replaced
			// below before any object is added.
			Section clone = (Section)super.clone();
			
			clone.sectionProperties = new SectionProperties(this.sectionProperties);
			clone.horSortedReportObjects = new java.util.ArrayList<ReportObject>();
			clone.reportObjects = new java.util.ArrayList<ReportObject>();
			for (ReportObject reportObject : this.reportObjects) {
				// addReportObject points each cloned object at the clone rather than at this
				// section and clears the clone's sorted cache.
				clone.addReportObject(reportObject.cloneForLivePreview());
			}
			
			return clone;
		} catch (CloneNotSupportedException e) {
			logger.error("Failed to clone section for Live Preview.", e);
		}
		return null;
    }

    public void dispose() {
        // Listeners are told of the deletion before the base class disposes of the object.
        this.changed(ChangeType.toBeDeleted);
        super.dispose();
    }

    public IReportDefinition getReportDefinition() {
        return this.area == null ? null : this.area.getReportDefinition();
    }

    /**
     * Returns true as soon as one object has take-action enabled; objects nested inside other
     * objects are not inspected here.
     */
    public boolean hasTakeActionEnabledObject() {
        if(this.reportObjects != null && this.reportObjects.size() > 0) {
            for (ReportObject ro : this.reportObjects)
                if(ro.getObjectProperties().isTakeActionEnabled())
                    return true;
        }
        return false;
    }

    /**
     * Group sections report their pair's level, which by the assertion is one more than the area's
     * group number, detail sections sit one below the deepest group, and all others are level 0.
     * For example, with two group pairs the detail level is 2 + 1 = 3.
     */
    public int getGroupLevel() {
        int groupLevel;
        if (this.sectionCode.isGroupArea()) {
            AreaPair.GroupAreaPair gap = (AreaPair.GroupAreaPair)this.getAreaPair();
            assert this.getArea().getGroupN() + 1 == gap.getGroupLevel();
            groupLevel = gap.getGroupLevel();
        } else if (this.sectionCode.isDetailArea()) {
            IReportDefinition repDef = this.getReportDefinition();
            groupLevel = ReportHelper.getGroupAreaPairs(repDef).size() + 1;
        } else {
            groupLevel = 0;
        }
        return groupLevel;
    }

    public SectionCode getSectionCode() {
        return this.sectionCode;
    }

    public AreaPairKind getSectionKind() {
        return this.sectionCode.getAreaPairKind();
    }

    public boolean isHeaderSection() {
        return this.sectionCode.getIsHeader();
    }

    public boolean isPageHeaderSection() {
        return this.sectionCode.isPageHeader();
    }

    public boolean isPageFooterSection() {
        return this.sectionCode.isPageFooter();
    }

    public boolean isReportHeaderSection() {
        return this.sectionCode.isReportHeader();
    }

    public boolean isReportFooterSection() {
        return this.sectionCode.isReportFooter();
    }

    public boolean isGroupSection() {
        return this.sectionCode.isGroupArea();
    }

    public boolean isGroupHeaderSection() {
        return this.sectionCode.isGroupHeader();
    }

    public boolean isGroupFooterSection() {
        return this.sectionCode.isGroupFooter();
    }

    public boolean isDetailSection() {
        return this.sectionCode.isDetailArea();
    }

    public int getGroupN() {
        return this.sectionCode.getGroupN();
    }

    void setGroupN(int nGroup) {
        // Only the group number changes; kind, header flag and section number are carried over
        // into a new code.
        this.sectionCode = new SectionCode(this.sectionCode.getAreaPairKind(), nGroup, this.sectionCode.getIsHeader(), this.sectionCode.getSectionN());
    }

    public int getSectionN() {
        return this.sectionCode.getSectionN();
    }

    void setSectionN(int nSection) {
        // Rebuilt from the area code, so the kind and group stay while the section number changes.
        this.sectionCode = new SectionCode(this.sectionCode.getAreaCode(), nSection);
    }

    public Area getArea() {
        return this.area;
    }

    void setArea(Area area) {
        this.area = area;
        // Moving to another area resets the section number to 0; callers renumber afterwards with
        // setSectionN if needed.
        this.sectionCode = new SectionCode(area.getAreaCode(), 0);
    }

    public AreaPair getAreaPair() {
        return this.area.getAreaPair();
    }

    public boolean isSuppressed() {
        // Hidden when either the whole area or this one section is suppressed; needs the area to
        // be set.
        return this.area.getAreaProperties().isSuppress() || this.sectionProperties.isSuppress();
    }

    public RulerDefinition.Vertical getVertRuler() {
        return this.vertRuler;
    }

    public void setVertRuler(RulerDefinition.Vertical vRuler) {
        this.vertRuler = vRuler;
    }

    /**
     * The view is read-only so that every change goes through the methods that also clear the
     * sorted cache.
     */
    public List<ReportObject> getReportObjects() {
        return Collections.unmodifiableList(this.reportObjects);
    }

    boolean getHorizontalRelativePositionFlag() {
        return this.sectionProperties.isRelativePositions();
    }

    /**
     * Builds the sorted cache on demand; with no objects it stays empty and the cheap rebuild
     * repeats on every call.
     */
    public List<ReportObject> getHorizontalSortedReportObjects() {
        if(this.horSortedReportObjects.isEmpty())
            createSortedObjectList();
        return Collections.unmodifiableList(this.horSortedReportObjects);
    }

    public void addReportObject(ReportObject reportObject) {
        // The back reference is set before the object joins the list, so the object already
        // belongs here when the list changes.
        reportObject.setSection(this);
        this.reportObjects.add(reportObject);
        this.clearHorizontalSortedList();
    }

    public void insertReportObject(ReportObject reportObject, int n) {
        // n may equal the current size, which appends.
        assert n >= 0 && n <= this.reportObjects.size();
        reportObject.setSection(this);
        this.reportObjects.add(n, reportObject);
        this.clearHorizontalSortedList();
    }

    /**
     * Only unlinks the object; its section reference is left as is and it is not disposed, unlike
     * clearReportObject. Returns false, with the cache untouched, when the object is not here.
     */
    public boolean removeReportObject(ReportObject reportObject) {
        if(!this.reportObjects.contains(reportObject))
            return false;
        this.reportObjects.remove(reportObject);
        clearHorizontalSortedList();
        return true;
    }

    /**
     * Full deletion: detaches, removes from the report, notifies, then disposes. Only when the
     * object was in this section's list are flash objects here that embed this cross-tab
     * rebound.
     */
    void clearReportObject(ReportObject reportObject) {
        assert reportObject != null;
        assert reportObject.getSection() == this;
        // The result is kept so flash objects are rebound only when the cross-tab was really in
        // this list.
        boolean wasRemoved = this.removeReportObject(reportObject);
        reportObject.removeFromReport();
        reportObject.changed(ChangeType.toBeDeleted);
        reportObject.dispose();
        if(wasRemoved && reportObject instanceof CrossTabObject)
            clearEmbeddedXtabInFlash((CrossTabObject)reportObject);
    }

    /**
     * Adds field objects to the set, skipping any whose definition name equals that of an object
     * already in the set. For example, two objects showing a field named Sales add only the first;
     * set entries whose definition or name is null never count as a match.
     */
    void getFieldObjectsInArea(Set<FieldObject> objectSet) {
        if (this.reportObjects.size() == 0)
            return;
        for (ReportObject obj : this.reportObjects) {
            if (obj instanceof FieldObject) {
                FieldDefinition fieldDefinition = ((FieldObject)obj).getFieldDefinition();
                boolean found = false;
                for (FieldObject fieldObject : objectSet) {
                    FieldDefinition oldFieldDef = fieldObject.getFieldDefinition();
                    if (oldFieldDef != null && oldFieldDef.getName() != null && oldFieldDef.getName().equals(fieldDefinition.getName())) {
                        found = true;
                        break;
                    }
                }
                if(!found)
                    objectSet.add((FieldObject)obj);
            }
        }
    }

    /**
     * A flash object that used the deleted cross-tab gets a rebuilt internal one; if it was
     * already bound to its internal cross-tab, the binding is moved to the rebuilt object.
     */
    private void clearEmbeddedXtabInFlash(CrossTabObject xtab) {
        for (ReportObject ro : this.reportObjects) {
            if(ro instanceof FlashObject && ((FlashObject)ro).getCrossTabObject() == xtab ) {
                FlashObject flashObj = (FlashObject)ro;
                boolean usingInternalCrossTab = flashObj.isUsingInternalCrossTab();
                flashObj.buildInternalCrosstab();
                if(usingInternalCrossTab)
                    flashObj.setCrossTabForDataBinding(flashObj.getCrossTabObject());
            }
        }
    }

    /**
     * Assertions require a non-null object not already in the list; with assertions off,
     * duplicates are appended.
     */
    void addEndingObject(DrawingObject drawingObject) {
        assert drawingObject != null;
        assert !this.endingObjects.contains(drawingObject) : "Failed Assert: !endingObjects.contains (object)";
        this.endingObjects.add(drawingObject);
    }

    void removeEndingObject(DrawingObject drawingObject) {
        assert this.endingObjects.contains(drawingObject) : "Failed Assert: endingObjects.contains (object)";
        this.endingObjects.remove(drawingObject);
    }

    /**
     * Section property dependencies are gathered first, then each object adds its own into the
     * same set.
     */
    public void buildDependencyFieldSet(Set<FieldDefinition> fieldSet, DependencyFieldSetOptions options) {
        this.sectionProperties.buildDependencyFieldSet(fieldSet, options);
        for (ReportObject reportObject : this.reportObjects) {
			assert reportObject != null;
			reportObject.buildDependencyFieldSet(fieldSet, options);
		}

    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int h) {
        this.height = h;
    }

    /**
     * A multi-column area uses the detail width from the multi-column settings unless that is 0,
     * in which case it falls back to the usable page width like every other section.
     */
    public int getWidth() {
        ReportDefinition rd = (ReportDefinition)this.getReportDefinition();
        assert rd != null;
        if (this.getArea().isMultiColumnArea()) {
            MultiColumnInfo mci = rd.getMultiColumnInfo();
            if (mci.getDetailWidth() != 0)
                return mci.getDetailWidth();
        }
        return rd.getUsablePageWidth();
    }

    int getMinHeight() {
        return getMinHeight(true);
    }

    /**
     * Returns the smallest height that keeps content inside. Drawing objects count only their top
     * y, other objects their full bottom, ending lines and boxes from the report definition their
     * bottom-right y, and guidelines their offset. Unused guidelines count only when
     * includeUnusedDownLines is true: with a text bottom of 400 and an unused guideline at 500,
     * the result is 500 for true and 400 for false.
     */
    int getMinHeight(boolean includeUnusedDownLines) {
        int minHeight = 0;
        Iterator<ReportObject> i = this.reportObjects.iterator();
        while(i.hasNext()) {
            ReportObject reportObject = (ReportObject)i.next();
            if (reportObject instanceof DrawingObject) {
                TwipPoint pos = reportObject.getPosition();
                if (minHeight < pos.y)
                    minHeight = pos.y;

            } else {
                TwipRect rect = reportObject.getFullRect();
                if (minHeight < rect.getBottom())
                    minHeight = rect.getBottom();
            }
        }
        ReportDefinition reportDefinition = (ReportDefinition)this.getReportDefinition();
        assert reportDefinition != null;
        List<ReportObject> endingLineList = reportDefinition.getEndingLineBoxObjectList(this);
        for (ReportObject reportObject : endingLineList) {
			if (reportObject instanceof DrawingObject) {
			    DrawingObject line = (DrawingObject)reportObject;
			    TwipPoint bottomRight = line.getBottomRight();
			    if (minHeight < bottomRight.y)
			        minHeight = bottomRight.y;
			} else {
			    // Only drawing objects are expected in the ending list; other entries add nothing
			    // to the height.
			    assert false : "Not a drawing object";
			}
		}

        RulerDefinition.Vertical vRuler = this.getVertRuler();
        if (vRuler != null) {
            for (int n = 0; n < vRuler.getNGuidelines(); n++) {
                Guideline guideline = vRuler.getNthGuideline(n);
                assert guideline != null;
                if(includeUnusedDownLines || guideline.getNConnectedObjects() != 0) {
                    int bottom = guideline.getOffsetInSection();
                    if (minHeight < bottom)
                        minHeight = bottom;
                }
            }
        }
        return minHeight;
    }

    /**
     * Furthest right edge of any object, 0 for an empty section; drawing objects use their full
     * rectangle here, unlike in getMinHeight.
     */
    int getMinWidth() {
        int minWidth = 0;
        for (ReportObject reportObject : this.reportObjects) {
            TwipRect rect = reportObject.getFullRect();
            if (minWidth < rect.getRight())
                minWidth = rect.getRight();
        }

        return minWidth;
    }

    public SectionProperties getSectionProperties() {
        return this.sectionProperties;
    }

    void setSectionProperties(SectionProperties sectionProperties) {
        // New properties can change positioning, so the sorted cache is dropped.
        this.sectionProperties = sectionProperties;
        this.clearHorizontalSortedList();
    }

    abstract String getFullDescription();

    /**
     * An area with a single section gets no suffix; otherwise the letter for this section's number
     * is returned.
     */
    String makeSectionNumberString() {
        return this.area.getSections().size() == 1 ? "" : SectionCode.GetSectionLetterString(this.getSectionN(), false);
    }

    public int getNHorzGuidelines() {
        RulerDefinition.Vertical vRuler = this.getVertRuler();
        return vRuler == null ? 0 : vRuler.getNGuidelines();
    }

    public List<Guideline> getHorzGuidelines() {
        RulerDefinition.Vertical vRuler = this.getVertRuler();
        return vRuler == null ? Collections.<Guideline>emptyList() :
            Collections.<Guideline>unmodifiableList(vRuler.getGuidelines());
    }

    /**
     * Compares by identity and returns -1 when there is no ruler or the guideline is not on it.
     */
    public int getHorzGuidelineIndex(Guideline guideline) {
        int index = -1;
        RulerDefinition.Vertical vRuler = this.getVertRuler();
        if(null == vRuler)
            return index;
        for(int i = 0; i < vRuler.getNGuidelines(); i++) {
            if(vRuler.getNthGuideline(i) == guideline) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns null without a ruler; n is range-checked by assertion only.
     */
    public Guideline getHorzGuideline(int n) {
        RulerDefinition.Vertical vRuler = this.getVertRuler();
        if(vRuler == null)
            return null;
        else {
            assert n < vRuler.getNGuidelines();
            return vRuler.getNthGuideline(n);
        }
    }

    /**
     * The count is checked after dispose, so the ruler itself is disposed and dropped once its
     * last guideline is gone; this expects the section to have a ruler. The document is marked
     * modified in every case.
     */
    void removeHorzGuideline(Guideline guideline) {
        guideline.dispose();
        RulerDefinition.Vertical vRuler = this.getVertRuler();
        if (vRuler.getNGuidelines() == 0) {
            vRuler.dispose();
            this.setVertRuler(null);
        }
        this.getReportDefinition().getDocument().setModifiedFlag(true);
    }

    Guideline createHorzGuideline(int position) {
        return createHorzGuideline(position, -1);
    }

    /**
     * Creates the ruler on first use; insertAfter of -1 is the value the one-argument overload
     * passes.
     */
    Guideline createHorzGuideline(int position, int insertAfter) {
        RulerDefinition.Vertical vRuler = this.getVertRuler();
        if (vRuler == null) {
            vRuler = new RulerDefinition.Vertical(this);
            this.setVertRuler(vRuler);
        }
        HorizontalGuideline guideline = new HorizontalGuideline(vRuler, insertAfter);
        guideline.setOffsetInSection(position);
        this.getReportDefinition().getDocument().setModifiedFlag(true);
        return guideline;
    }

    /**
     * Strict comparison keeps the first guideline on ties, and null is returned when no guideline
     * has any connected object.
     */
    Guideline getLineWithMostFields() {
        Guideline retGuideline = null;
        int nObjs = 0;
        int nGuidesUsed = getNHorzGuidelines();
        for (int i = 0; i < nGuidesUsed; i++) {
            Guideline g = getHorzGuideline(i);
            int nQueryObjs = g.getNConnectedObjects();
            if(nQueryObjs > nObjs) {
                retGuideline = g;
                nObjs = nQueryObjs;
            }
        }
        return retGuideline;
    }

    Guideline getFirstSortedLine() {
        RulerDefinition.Vertical vRuler = this.getVertRuler();
        return vRuler == null ? null : vRuler.getFirstSortedLine();
    }

    FieldObject getFieldObjectByDefinition(FieldDefinition fieldDefinition) {
        for (ReportObject ro: this.reportObjects){
        	if(ro instanceof FieldObject && ((FieldObject)ro).getFieldDefinition() == fieldDefinition)
                return (FieldObject)ro;
        }
        return null;
    }

    Guideline getLastSortedLine() {
        RulerDefinition.Vertical vRuler = this.getVertRuler();
        return vRuler == null ? null : vRuler.getLastSortedLine();
    }

    Guideline getNthSortedLine(int n) {
        RulerDefinition.Vertical vRuler = this.getVertRuler();
        return vRuler == null ? null : vRuler.getNthSortedLine(n);
    }

    Guideline addLine() {
        return addLine(-1);
    }

    /**
     * Like createHorzGuideline, creates the ruler when absent and marks the document modified.
     */
    Guideline addLine(int insertAfter) {
        RulerDefinition.Vertical vRuler = this.getVertRuler();
        if (vRuler == null) {
            vRuler = new RulerDefinition.Vertical(this);
            this.setVertRuler(vRuler);
        }
        Guideline line = vRuler.addLine(insertAfter);
        this.getReportDefinition().getDocument().setModifiedFlag(true);
        return line;
    }

    Guideline addLineAt(int y) {
        return addLineAt(y, true);
    }

    /**
     * Unlike addLine, this leaves the document's modified flag alone.
     */
    Guideline addLineAt(int y, boolean sort) {
        RulerDefinition.Vertical vRuler = this.getVertRuler();
        if (vRuler == null) {
            vRuler = new RulerDefinition.Vertical(this);
            this.setVertRuler(vRuler);
        }
        return vRuler.addLineAt(y, sort);
    }

    /**
     * Picks the object whose vertical center is smallest, computed as y + height / 2 with integer
     * division: y 100 and height 51 give 125. Ties keep the earlier object, and an empty list
     * gives null.
     */
    protected ReportObject findObjectWithMinCenterYOffset(List objList) {
        ReportObject retObj = null;
        int objMidY = 0x7fffffff;
        for (Iterator i = objList.iterator(); i.hasNext();) {
            ReportObject obj = (ReportObject)i.next();
            int midY = obj.getYOffsetInSection() + obj.getHeight() / 2;
            if (midY < objMidY) {
                objMidY = midY;
                retObj = obj;
            }
        }
        return retObj;
    }

    /**
     * Non-horizontal lines count only their top offset, boxes their top offset plus line width,
     * and everything else its full rectangle bottom.
     */
    int getObjectBottom(ReportObject repObj) {
        int objBottom = 0;
        if (repObj instanceof LineObject && !((LineObject)repObj).isHorizontalLine())
            objBottom = repObj.getYOffsetInSection();
        else
        if (repObj instanceof BoxObject)
            objBottom = repObj.getYOffsetInSection() + ((BoxObject)repObj).getLineWidth();
        else
            objBottom = repObj.getFullRect().bottom;
        return objBottom;
    }

    void clearLines(boolean removeAllLines) {
        RulerDefinition.Vertical vRuler = this.getVertRuler();
        if (vRuler == null)
            return;
        // Dropping the ruler discards every guideline at once without disposing of them one by
        // one.
        if (removeAllLines)
            this.setVertRuler(null);
        else {
            // Walks from the end so removing a guideline does not shift the indices still to be
            // visited.
            for (int i = vRuler.getNGuidelines(); i > 0; i--) {
                Guideline guideline = vRuler.getNthGuideline(i - 1);
                if (guideline.getNConnectedObjects() < 1)
                    vRuler.removeGuideline(guideline);
            }

        }
    }

    /**
     * First pass of the record-stream save: it writes counts and flags, while storeObjectMembers
     * writes the section code, properties, objects and ruler later. load reads these fields back
     * in this same order.
     */
    void store(V sf, ReportDefinition reportDef)
            throws SaveLoadException, ArchiveException {
        sf.A(8300, 3072, 4);
        sf.storeInt32(this.height);
        // The flag is refreshed from the ruler so the stored value matches what storeObjectMembers
        // will write.
        this.bVertRuler = this.vertRuler != null;
        sf.storeBoolean(this.bVertRuler);
        sf.storeInt16u(this.reportObjects.size());
        super.store(sf);
        // load reads this fixed value back and discards it.
        sf.storeInt32(-1);
        this.xmlTag.store(sf);
        sf.storeBoolean(this.suppressAllChildren);
        sf.A();
    }

    public void saveContentsIn(IOutputArchive archive)
            throws SaveLoadException {
        // Kind and header flag come first because CreateFrom reads them to choose the subclass
        // before loadFrom reads the rest.
        archive.storeEnum(sectionCode.getAreaPairKind().ordinal());
        archive.storeBoolean(sectionCode.getIsHeader());
        archive.storeInt32(height);
        archive.storeString(getName());
        getSectionCode().saveContentsIn(archive);
        getSectionProperties().saveContentsIn(archive);
        archive.storeInt16u(reportObjects.size());
        try {
            for (ReportObject reportObject : reportObjects)
                reportObject.saveContentsIn(archive);
        } catch (CrystalException e) {
            // A failure while saving any object aborts the section save as a SaveLoadException.
            throw new SaveLoadException("JRC00001432", "", ReportDefinitionResources.getFactory(),
                    "ErrorSavingSection");
        }
        // The presence flag lets loadFrom know whether a ruler record follows.
        archive.storeBoolean(vertRuler != null);
        if (vertRuler != null)
            vertRuler.saveContentsIn(archive);
        xmlTag.saveContentsIn(archive);
        archive.storeBoolean(suppressAllChildren);
    }

    /**
     * Reads what saveContentsIn wrote after the kind and header flag, which CreateFrom has already
     * consumed. It needs the area set, because properties load through the report definition's
     * field manager.
     */
    public void loadFrom(IInputArchive archive)
            throws SaveLoadException {
        height = archive.loadInt32();
        setName(archive.loadString());
        sectionCode = SectionCode.loadFrom(archive);
        getSectionProperties().loadFrom(archive, getReportDefinition().getFieldManager());
        int nObjects = archive.loadInt16u();
        for (int i = 0; i < nObjects; i++) {
            // Objects are appended directly rather than through addReportObject; the factory
            // already points each one at this section, as the assertion checks.
            ReportObject reportObject = ReportObject.CreateFrom(archive, this);
            assert reportObject.getSection() == this;
            reportObjects.add(reportObject);
        }

        if (archive.loadBoolean()) {
            vertRuler = new RulerDefinition.Vertical(this);
            vertRuler.loadFrom(archive);
        }
        xmlTag.loadFrom(archive);
        suppressAllChildren = archive.loadBoolean();
    }

    /**
     * Reads the header written by store. Because the objects themselves come later in the stream,
     * the list is first filled with nulls so that loadObjectMembers knows the count and can
     * replace entries by index.
     */
    void load(L sf, ReportDefinition reportDef)
            throws SaveLoadException, ArchiveException {
        sf.A(8300, 3072, 8001);
        this.height = sf.loadInt32();
        this.bVertRuler = sf.loadBoolean();
        int nObjects = sf.loadInt16u();
        // placeholders, filled in by loadObjectMembers
        for (int i = 0; i < nObjects; i++)
            this.reportObjects.add(null);

        super.load(sf, reportDef.getDocument());
        sf.loadInt32();
        // xmlTag and suppressAllChildren are read only while sf.F() is positive; otherwise they
        // keep their constructor defaults.
        if (sf.F() > 0)
            this.xmlTag.load(sf);
        if (sf.F() > 0)
            this.suppressAllChildren = sf.loadBoolean();
        sf.A();
    }

    /**
     * Reads a tag and dispatches on its value to the matching subclass loader; any other value
     * asserts and then throws SaveLoadException, so null is never returned.
     */
    static Section Load(L sf, ReportDefinition reportDef, Area area)
            throws SaveLoadException, ArchiveException {
        assert area != null;
        Section section = null;
        M tag = sf.A(new M());
        switch (tag.B) {
        case 8305:
            section = PageHeaderSection.Load(sf, reportDef, area);
            break;

        case 8307:
            section = PageFooterSection.Load(sf, reportDef, area);
            break;

        case 8301:
            section = ReportHeaderSection.Load(sf, reportDef, area);
            break;

        case 8303:
            section = ReportFooterSection.Load(sf, reportDef, area);
            break;

        case 8401:
            section = GroupHeaderSection.Load(sf, reportDef, area);
            break;

        case 8403:
            section = GroupFooterSection.Load(sf, reportDef, area);
            break;

        case 8309:
            section = DetailSection.Load(sf, reportDef, area);
            break;

        default:
            assert false : "Error Loading Section";
            throw new SaveLoadException("JRC00001433", "", ReportDefinitionResources.getFactory(),
                    "ErrorLoadingSection");
        }
        return section;
    }

    /**
     * Builds an empty section of the kind named by the archive and lets loadFrom fill it in. The
     * numbers passed to the constructors are overwritten when loadFrom reads the stored section
     * code. An unknown kind returns null with the kind and header flag already consumed.
     */
    public static Section CreateFrom(IInputArchive archive, FieldManager fm, Area area)
            throws ArchiveException, SaveLoadException {
        int sectionKind = archive.loadEnum();
        boolean header = archive.loadBoolean();
        Section section;
        switch (AreaPairKind.fromInt(sectionKind)) {
        case detail:
            section = new DetailSection(0, area);
            break;

        case group:
            section = header ? new GroupHeaderSection(0, 0, area) : new GroupFooterSection(0, 0, area);
            break;

        case page:
            section = header ? new PageHeaderSection(0, area) : new PageFooterSection(0, area);
            break;

        case report:
            section = header ? new ReportHeaderSection(0, area) : new ReportFooterSection(0, area);
            break;

        default:
            return null;
        }
        section.loadFrom(archive);
        return section;
    }

    boolean suppressIfBlank() {
        return this.sectionProperties.isSuppressBlankSection();
    }

    ReportObjectReference objectToReference(ReportObject repObj) {
        ReportObjectReference reference = new ReportObjectReference();
        // A top-level object is referenced by its list index alone.
        int index = this.reportObjects.indexOf(repObj);
        if(index != -1) {
            reference.objectN = index;
            return reference;
        }

        // A nested object is looked up through the first top-level object that contains it. If
        // that object cannot extend the reference, null is returned without searching the other
        // objects.
        for (ReportObject reportObject : this.reportObjects) {
			if (reportObject.containsObject(repObj)) {
			    boolean extendsRef = reportObject.objectToReference(repObj, reference);
			    if (extendsRef) {
			        reference.objectN = this.reportObjects.indexOf(reportObject);
			        return reference;
			    } else {
			        return null;
			    }
			}
		}

        return null;
    }

    ReportObject referenceToObject(ReportObjectReference reference) {
        // An index past the end gives null.
        if (this.reportObjects.size() <= reference.objectN)
            return null;
        // All sub-indices at -1 with no section-head flag means a top-level object; otherwise the
        // top-level object resolves the rest of the reference.
        if (reference.rowN == -1 && reference.columnN == -1 && reference.labelN == -1 && reference.summaryN == -1 && !reference.isSectHead) {
            return (ReportObject)this.reportObjects.get(reference.objectN);
        } else {
            ReportObject parent = (ReportObject)this.reportObjects.get(reference.objectN);
            return parent.referenceToObject(reference);
        }
    }

    /**
     * Finds the first field object whose summary matches every argument. Field definitions are
     * compared by identity and the others by value, so the percentage flag must match as well.
     */
    public FieldObject getFieldObjectBySummarizedField(FieldDefinition summarizedFieldDef,
            SummaryOperation operation, FieldDefinition field2, int param1, int param2, boolean percentSummary) {
        for (ReportObject obj : this.reportObjects) {
            if (obj instanceof FieldObject) {
                FieldDefinition fieldDefinition = ((FieldObject)obj).getFieldDefinition();
                if (fieldDefinition.isSummaryField()) {
                    SummaryFieldDefinition doSummary = (SummaryFieldDefinition)fieldDefinition;
                    if (doSummary.getSummarizedField() == summarizedFieldDef && doSummary.getSummaryOperation() == operation
                            && doSummary.getSecondSummarizedField() == field2
                            && doSummary.getSummaryOperationParameter() == param1
                            && doSummary.getSecondGroupLevelForPercentage() == param2
                            && doSummary.isPercentageSummary() == percentSummary)
                        return (FieldObject)obj;
                }
            }
        }
        return null;
    }

    boolean isMultiColumnSection() {
        return this.area == null ? false : this.area.isMultiColumnArea();
    }

    /**
     * Returns the object's old index, or -1 if absent. The target index applies after removal:
     * moving A to 2 in [A, B, C] gives [B, C, A].
     */
    int moveObjectOrder(ReportObject armObj, int index) {
        int i = this.reportObjects.indexOf(armObj);
        assert i != -1;
        if (i != -1 && i < this.reportObjects.size()) {
            this.removeReportObject(armObj);
            this.insertReportObject(armObj, index);
        }
        return i;
    }

    /**
     * True as soon as the properties or any single object reports a side effect.
     */
    public boolean hasSideEffectsOnSharedVariables() {
        if(this.sectionProperties.hasSideEffectsOnSharedVariables())
            return true;
        for (ReportObject reportObject : this.reportObjects) {
			if (reportObject.hasSideEffectsOnSharedVariables()) {
			    return true;
			}
		}
        return false;
    }

    /**
     * Gives the tag a name only when it has none, choosing a unique name or the fixed default by
     * report setting. Either way the name is registered with the report definition. A newly named
     * tag is suppressed when the area is a page area or suppresses its children.
     */
    void setupXmlTag() {
        ReportDefinition reportDefinition = (ReportDefinition)this.getReportDefinition();
        assert reportDefinition != null;
        assert this.xmlTag != null;
        String currentTagName = this.xmlTag.getTagName();
        if (currentTagName == null || currentTagName.length() <= 0) {
            String newTagName;
            if (reportDefinition.getXMLUseUniqueNames())
                newTagName = this.getUniqueTagName();
            else
                newTagName = this.getCrystalTagName();
            this.xmlTag.setTagName(newTagName);
            reportDefinition.addXmlTagNameToArray(newTagName);
            assert this.area != null;
            if(this.area.isPageArea() || this.area.getSuppressAllChildren()) {
                this.xmlTag.setXmlTagSuppressedFlag(true);
            }
        } else {
            reportDefinition.addXmlTagNameToArray(currentTagName);
        }
    }

    XmlTag getXmlTag() {
        return this.xmlTag;
    }

    boolean getSuppressAllChildren() {
        return this.suppressAllChildren;
    }

    void setSuppressAllChildren(boolean suppressAllChildren) {
        this.suppressAllChildren = suppressAllChildren;
    }

    String getUniqueTagName() {
        ReportDefinition reportDefinition = (ReportDefinition)this.getReportDefinition();
        assert reportDefinition != null;
        return reportDefinition.createUniqueXmlTagName(this.getFullDescription());
    }

    String getCrystalTagName() {
        return "FormattedSection";
    }

    /**
     * Collections.sort is stable, so objects with equal x keep their list order; for x of 1440 and
     * 720, the object at 720 comes first.
     */
    void createSortedObjectList() {
        this.clearHorizontalSortedList();
        this.horSortedReportObjects.addAll(this.reportObjects);
        Collections.sort(this.horSortedReportObjects, new Comparator<ReportObject>() {

            public int compare(ReportObject reportObject1, ReportObject reportObject2) {
                return reportObject1.getPosition().x - reportObject2.getPosition().x;
            }
        });
    }

    void clearHorizontalSortedList() {
        this.horSortedReportObjects.clear();
    }

    protected void createXmlTag() {
        this.xmlTag = new XmlTag();
        this.xmlTag.setXmlTagSuppressedFlag(false);
    }

    /**
     * Second pass of the record-stream save. Objects are written in list order so that
     * loadObjectMembers can put each one back at the same index; the ruler is written only when
     * present, matching the flag stored earlier.
     */
    void storeObjectMembers(V sf, ReportDefinition reportDef)
            throws SaveLoadException {
        this.sectionCode.store(sf);
        this.sectionProperties.store(sf, reportDef);
        for (ReportObject reportObject : this.reportObjects)
            reportObject.store(sf, reportDef);
        if (this.vertRuler != null)
            this.vertRuler.store(sf, reportDef);
    }

    void loadObjectMembers(L sf, ReportDefinition reportDef)
            throws SaveLoadException, ArchiveException {
        // Reads in storeObjectMembers order; the object count comes from the placeholders load
        // added, and a ruler is read only when load found the flag set.
        this.sectionCode = SectionCode.Load(sf);
        if (logger.isDebugEnabled())
            logger.debug((new StringBuilder()).append("## Loading Section ").append(this.getName()).toString());
        this.sectionProperties.load(sf, reportDef);
        int nObjects = this.reportObjects.size();
        for (int i = 0; i < nObjects; i++) {
            ReportObject obj = ReportObject.Load(sf, reportDef, this);
            if (logger.isDebugEnabled())
                logger.debug((new StringBuilder()).append("# Loaded ").append(obj.getName()).toString());
            this.reportObjects.set(i, obj);
        }

        if (this.bVertRuler)
            this.vertRuler = RulerDefinition.Vertical.Load(sf, reportDef, this);
    }

    /**
     * Chooses a base name from the section kind and header flag; the default branch covers any
     * other kind.
     */
    protected String getBaseName() {
        String baseName;
        switch (this.sectionCode.getAreaPairKind()) {
        case page:
            baseName = this.sectionCode.getIsHeader() ? PAGE_HEADER_SECTION_NAME : PAGE_FOOTER_SECTION_NAME;
            break;

        case report:
            baseName = this.sectionCode.getIsHeader() ? REPORT_HEADER_SECTION_NAME : REPORT_FOOTER_SECTION_NAME;
            break;

        case group:
            baseName = this.sectionCode.getIsHeader() ? GROUP_HEADER_SECTION_NAME : GROUP_FOOTER_SECTION_NAME;
            break;

        case detail:
            baseName = DETAIL_SECTION_NAME;
            break;

        default:
            baseName = DEFAULT_SECTION_NAME;
            break;
        }
        return baseName;
    }

    /**
     * Every section returns 0.
     */
    protected int getSerialNumberID() {
        return 0;
    }

    /**
     * Names are managed by the document of the owning report, so the area must be set.
     */
    protected INamedObjectManager getNamedObjectManager() {
        return this.getReportDefinition().getDocument();
    }

    /**
     * Grows the height to fit each non-drawing object's bottom and never shrinks it: a 600-high
     * section holding an object whose bottom is 720 becomes 720.
     */
    public void setupAfterLoading() {
        for (ReportObject reportObject : this.reportObjects) {
			if (reportObject instanceof DrawingObject)
			    continue;
			TwipRect readRect = reportObject.getFullRect();
			int sectHeight = this.getHeight();
			if(readRect.bottom > sectHeight)
			    setHeight(readRect.bottom);
		}
    }

    /**
     * The live list is returned, so callers can change it directly.
     */
    List<DrawingObject> getEndingObjects() {
        return this.endingObjects;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("Section:<");
        sb.append("sectionName=");
        sb.append(this.getName());
        sb.append(">");
        sb.append("<sectionCode=");
        sb.append(this.getSectionCode());
        sb.append(">");
        return sb.toString();
    }

}
