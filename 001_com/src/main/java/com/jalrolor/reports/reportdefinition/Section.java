/*
 * Models one section of a report layout. It is an abstract base that owns the section's report
 * objects, its height, its section properties, an optional vertical ruler of guidelines and an XML
 * tag, and it reaches its report definition and document through the area it belongs to. Objects
 * are held twice: in insertion order in objects, and ordered by horizontal position in
 * sortedObjects; addObject, insertObject, removeObject and deleteObject update both lists. There
 * are two persistence paths. On the save/load path, loadSection reads the kind and header flag
 * before load reads the rest. On the record path, readSectionRecord fills placeholders that
 * readRecords later replaces with the objects. Subclasses supply the names and descriptions, and
 * the loaders choose which subclass to build.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithName;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.INamedObjectManager;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class Section extends CDObjectWithName implements IReportObjectContainer
{
    /**
     * Shared by all sections; in this class only readRecords writes to it, and only when debug
     * logging is enabled.
     */
    protected static final Logger logger = Logger.getLogger("com.jalrolor.reports.reportdefinition.section");
    /**
     * These base names equal the literals that getDefaultBaseName returns for each area pair kind
     * and header flag.
     */
    static final String SECTION_NAME = "Section";
    static final String PAGE_HEADER_NAME = "PageHeaderSection";
    static final String PAGE_FOOTER_NAME = "PageFooterSection";
    static final String REPORT_HEADER_NAME = "ReportHeaderSection";
    static final String REPORT_FOOTER_NAME = "ReportFooterSection";
    static final String GROUP_HEADER_NAME = "GroupHeaderSection";
    static final String GROUP_FOOTER_NAME = "GroupFooterSection";
    static final String DETAIL_NAME = "DetailSection";
    static final int LARGE_HEIGHT = 600;
    static final int SMALL_HEIGHT = 220;
    /**
     * Replaced rather than mutated by setSectionNumber, setGroupNumber, setArea and readRecords;
     * sections built by the no-argument constructor keep this report-area default until then.
     */
    SectionCode sectionCode = SectionCode.REPORT_AREA_CODE;
    /**
     * Null until the two-argument constructor or setArea sets it. getReportDefinition,
     * getDocument, isMultiColumn and hasAreaPair cope with null, but getAreaPair, isSuppressed and
     * resolveName dereference it.
     */
    Area area = null;
    /**
     * Created lazily by the guideline methods and dropped again when cleared or emptied, so null
     * means the section has no guidelines.
     */
    private RulerDefinition.Vertical verticalRuler = null;
    /**
     * Indexes into this list are the object numbers used by getObject, getObjectReference,
     * findObject and both archive paths.
     */
    private List<ReportObject> objects = new ArrayList<>();
    /**
     * Filled only through addEndingObject, which asserts against duplicates. It is separate from
     * objects and is not written by the save or record methods here.
     */
    private List<ReportObject> endingObjects = new ArrayList<>();
    private int height = 0;
    SectionProperties sectionProperties = null;
    /**
     * Carries the ruler flag from readSectionRecord to readRecords, which reads the ruler only
     * when it is set; writeSectionRecord refreshes it from verticalRuler.
     */
    private boolean hasVerticalRuler = false;
    private XmlTag xmlTag = null;
    private boolean flagged = false;
    /**
     * Holds the same objects as objects, ordered by position x. An empty list is treated as stale
     * and rebuilt on demand, so objects added by load get ordered on first use.
     */
    private List<ReportObject> sortedObjects = new ArrayList<>();
    private boolean unmatched = false;

    /**
     * Leaves area null and height 0. The properties get AreaPairKind.none with all three flags
     * false, and the XML tag starts non-empty.
     */
    Section() {
        this.sectionProperties = new SectionProperties(AreaPairKind.none, false, false, false);
        this.createXmlTag();
        this.flagged = false;
    }

    Section(final SectionCode sectionCode, final Area area) {
        this.sectionCode = sectionCode;
        this.area = area;
        this.sectionProperties = new SectionProperties(sectionCode.getAreaPairKind(), sectionCode.isHeader(), true, area.hasMissingFeatures());
        // Report and page sections get LARGE_HEIGHT (600); all others get SMALL_HEIGHT (220).
        this.height = ((!sectionCode.isReportArea() && !sectionCode.isPageArea()) ? 220 : 600);
        this.createXmlTag();
        this.flagged = false;
        // getName is called only for its effect; the result is discarded.
        this.getName();
    }

    @Override
    public void dispose() {
        // Dependents are told of the deletion before the base class disposes of the section.
        this.notifyDependentsOfType(ChangeType.DELETED);
        super.dispose();
    }

    Section createSection(final int sectionNumber) {
        return null;
    }

    /**
     * The document of the report this section belongs to; null while the section is in no area.
     */
    public ReportDocument getDocument() {
        ReportDefinition reportDefinition = this.getReportDefinition();
        return reportDefinition == null ? null : reportDefinition.getReportDocument();
    }

    public ReportDefinition getReportDefinition() {
        return (this.area == null) ? null : this.area.getReport();
    }

    /**
     * A section that is first in its group takes its group area pair's level, which requires that
     * pair to be a GroupAreaPair. A section that is last in its group takes one more than the
     * group count, and every other section gets 0. For example, with 2 groups a last-in-group
     * section reports level 3.
     */
    public int getLevel() {
        if (this.sectionCode.isFirstInGroup()) {
            return ((AreaPair.GroupAreaPair)this.getAreaPair()).getLevel();
        }
        if (this.sectionCode.isLastInGroup()) {
            return this.getReportDefinition().getGroupCount() + 1;
        }
        return 0;
    }

    public SectionCode getSectionCode() {
        return this.sectionCode;
    }

    public AreaPairKind getAreaPairKind() {
        return this.sectionCode.getAreaPairKind();
    }

    public boolean isHeaderSection() {
        return this.sectionCode.isHeader();
    }

    /**
     * A section of an area with an area pair is laid out in the report's columns, as the
     * com.dranetor Section's isMultiColumn answers (see also getAvailableWidth).
     */
    boolean isMultiColumn() {
        return (this.area == null) ? false : this.area.hasAreaPair();
    }

    /**
     * Summaries can't be placed in the page header/footer or the details (the com.dranetor
     * Section's isInvalidForSummary).
     */
    boolean disallowsSummaryFields() {
        AreaPairKind kind = getAreaPairKind();
        return kind == AreaPairKind.pageAreaPair || kind == AreaPairKind.detailArea;
    }

    public boolean isReportHeader() {
        return this.sectionCode.getAreaCode().isReportHeader();
    }

    public boolean isReportFooter() {
        return this.sectionCode.getAreaCode().isReportFooter();
    }

    public boolean isPageHeader() {
        return this.sectionCode.getAreaCode().isPageHeader();
    }

    public boolean isPageFooter() {
        return this.sectionCode.getAreaCode().isPageFooter();
    }

    public boolean isGroupHeader() {
        return this.sectionCode.getAreaCode().isGroupHeader();
    }

    public boolean isGroupFooter() {
        return this.sectionCode.getAreaCode().isGroupFooter();
    }

    public boolean isGroupSection() {
        return this.sectionCode.isGroupArea();
    }

    public boolean isDetail() {
        return this.sectionCode.isDetailArea();
    }

    public boolean isVoid() {
        return this.sectionCode.isVoidArea();
    }

    public boolean isSpecial() {
        return this.sectionCode.isSpecialArea();
    }

    /**
     * A section lays out in one column; details sections of multi-column reports say otherwise.
     */
    public int getColumnCount() {
        return 1;
    }

    public boolean isInGroup() {
        return this.sectionCode.isGroupArea();
    }

    public boolean isRepeating() {
        return this.sectionCode.isRepeating();
    }

    public boolean isFirstInGroup() {
        return this.sectionCode.isFirstInGroup();
    }

    public boolean isPageLevelCode() {
        return this.sectionCode.isPageArea();
    }

    public boolean isReportLevel() {
        return this.sectionCode.isReportArea();
    }

    public boolean isLastInGroup() {
        return this.sectionCode.isLastInGroup();
    }

    public int getGroupNumber() {
        return this.sectionCode.getGroupNumber();
    }

    void setSectionNumber(final int sectionNumber) {
        // The section code is rebuilt around the same area code, with only the number swapped.
        this.sectionCode = new SectionCode(this.sectionCode.getAreaCode(), sectionNumber);
    }

    public int getSectionNumber() {
        return this.sectionCode.getSectionNumber();
    }

    void setGroupNumber(final int groupNumber) {
        // Rebuilds the code from its pair kind, header flag and section number, with the new group
        // number in place of the old.
        this.sectionCode = new SectionCode(this.sectionCode.getAreaPairKind(), groupNumber, this.sectionCode.isHeader(), this.sectionCode.getSectionNumber());
    }

    public Area getArea() {
        return this.area;
    }

    /**
     * Also resets the section number to 0, so a section moved into an area starts at number 0
     * unless setSectionNumber follows.
     */
    void setArea(final Area area) {
        this.area = area;
        this.sectionCode = new SectionCode(area.getAreaCode(), 0);
    }

    public AreaPair getAreaPair() {
        return this.area.getAreaPair();
    }

    /**
     * Suppressed when either the area's properties or this section's own properties say so; needs
     * a non-null area.
     */
    public boolean isSuppressed() {
        return this.area.getSectionProperties().isSuppress() || this.sectionProperties.isSuppress();
    }

    public RulerDefinition.Vertical getVerticalRuler() {
        return this.verticalRuler;
    }

    public void setVerticalRuler(final RulerDefinition.Vertical verticalRuler) {
        this.verticalRuler = verticalRuler;
    }

    boolean isPageLevel() {
        return false;
    }

    boolean isMultiPage() {
        return false;
    }

    boolean isIndependent() {
        return false;
    }

    /**
     * Passes -1 as the level, so value grid types 1 to 3 compare the area pair's level against -1.
     */
    boolean isVisibleFor(final ValueGridType valueGridType) {
        return this.isVisibleFor(valueGridType, -1);
    }

    /**
     * Value 0 is visible for any level. Value 1 is visible unless this is the group numbered one
     * below the group count, in which case the level must match the pair's. Values 2 and 3 always
     * need that match. For example, with 3 groups under type 1, group number 2 shows only at the
     * pair's level, while group 1 shows regardless.
     */
    boolean isVisibleFor(final ValueGridType valueGridType, final int level) {
        final ReportDefinition cm = this.getReportDefinition();
        CrystalAssert.assertTrue(cm != null);
        final AreaPair pair = this.getAreaPair();
        CrystalAssert.assertTrue(pair != null);
        switch (valueGridType.getValue()) {
            case 0: {
                return true;
            }
            case 1: {
                return this.getGroupNumber() != cm.getGroupCount() - 1 || level == pair.getLevel();
            }
            case 2:
            case 3: {
                return level == pair.getLevel();
            }
            default: {
                CrystalAssert.assertTrue(false, "Invalid ValueGridType");
                return false;
            }
        }
    }

    public ReportObjectList getReportObjectList() {
        // Built from the read-only view returned by getObjects.
        return new ReportObjectList(this.getObjects());
    }

    public int getObjectCount() {
        return this.objects.size();
    }

    public List<ReportObject> getObjects() {
        // The view is backed by the live list, so it reflects later adds and removals but rejects
        // changes made through it.
        return Collections.unmodifiableList((List<? extends ReportObject>)this.objects);
    }

    public boolean isReadOnly() {
        return this.sectionProperties.isReadOnly();
    }

    boolean isInReadOnlyArea() {
        return this.sectionProperties.isInReadOnlyArea();
    }

    boolean isRelativePositions() {
        return this.sectionProperties.isRelativePositions();
    }

    /**
     * Rebuilds the sorted list first if it is empty. An index past the end trips the assertion
     * and, if execution continues, returns null instead of throwing.
     */
    public ReportObject getSortedObject(final int i) {
        if (this.sortedObjects.isEmpty()) {
            this.rebuildSortedObjects();
        }
        CrystalAssert.assertTrue(i < this.sortedObjects.size());
        if (i >= this.sortedObjects.size()) {
            return null;
        }
        return this.sortedObjects.get(i);
    }

    /**
     * Indexes insertion order, not sorted order; an out-of-range index throws from the list.
     */
    public ReportObject getObject(final int i) {
        return this.objects.get(i);
    }

    public int getSubreportCount() {
        int count = 0;
        for (final ReportObject obj : this.objects) {
            if (obj.isSubreportObject()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * The index counts subreports only, in insertion order. For example, with objects [text,
     * subreport A, box, subreport B], index 1 returns B; an index past the last subreport gives
     * null.
     */
    public SubreportObject getSubreport(final int index) {
        int n = 0;
        for (final ReportObject obj : this.objects) {
            if (obj.isSubreportObject()) {
                if (n == index) {
                    return (SubreportObject)obj;
                }
                ++n;
            }
        }
        return null;
    }

    /**
     * Appends matches to the caller's list without clearing it, so several sections can feed one
     * list.
     */
    void collectBoxObjects(final List list) {
        for (final ReportObject obj : this.objects) {
            if (obj.isBoxObject()) {
                list.add(obj);
            }
        }
    }

    void collectLineObjects(final List list) {
        for (final ReportObject obj : this.objects) {
            if (obj.isLineObject()) {
                list.add(obj);
            }
        }
    }

    /**
     * Uses a class test rather than a flag, so any DrawingObject subclass is collected.
     */
    void collectDrawingObjects(final List list) {
        for (final ReportObject obj : this.objects) {
            if (obj instanceof DrawingObject) {
                list.add(obj);
            }
        }
    }

    public int indexOfObject(final ReportObject object) {
        return this.objects.indexOf(object);
    }

    /**
     * Claims the object for this section before listing it. If the sorted list is empty it is
     * rebuilt from objects, which already holds the new object, so the object is not inserted
     * twice.
     */
    void addObject(final ReportObject object) {
        object.setSection(this);
        this.objects.add(object);
        if (this.sortedObjects.isEmpty()) {
            this.rebuildSortedObjects();
        }
        else {
            this.insertSortedObject(object);
        }
    }

    /**
     * An index equal to the size appends. The sorted position depends on x, not on this index.
     */
    void insertObject(final ReportObject object, final int index) {
        CrystalAssert.assertTrue(index >= 0 && index <= this.objects.size());
        object.setSection(this);
        this.objects.add(index, object);
        if (this.sortedObjects.isEmpty()) {
            this.rebuildSortedObjects();
        }
        else {
            this.insertSortedObject(object);
        }
    }

    /**
     * Returns false and changes nothing for an object not in this section. Unlike deleteObject, it
     * leaves the object's section link and its dependents alone, which lets moveObject reinsert
     * it.
     */
    boolean removeObject(final ReportObject object) {
        if (!this.objects.contains(object)) {
            return false;
        }
        this.objects.remove(object);
        this.removeSortedObject(object);
        return true;
    }

    /**
     * The steps run in order: the object leaves both lists, is told it was removed, its dependents
     * hear it was deleted, and only then is it disposed.
     */
    void deleteObject(final ReportObject object) {
        CrystalAssert.assertTrue(object != null);
        CrystalAssert.assertTrue(object.getSection() == this);
        this.objects.remove(object);
        this.removeSortedObject(object);
        object.onRemoved();
        object.notifyDependentsOfType(ChangeType.DELETED);
        object.onDispose();
    }

    void addEndingObject(final ReportObject object) {
        CrystalAssert.assertTrue(object != null);
        CrystalAssert.assertTrue(!this.endingObjects.contains(object), "Failed Assert: !endingObjects.contains (object)");
        this.endingObjects.add(object);
    }

    /**
     * Asserts the object is registered before removing it; an unregistered object leaves the list
     * unchanged.
     */
    void removeEndingObject(final ReportObject object) {
        CrystalAssert.assertTrue(this.endingObjects.contains(object), "Failed Assert: endingObjects.contains (object)");
        this.endingObjects.remove(object);
    }

    void collectEndingObjects(final List list) {
        list.addAll(this.endingObjects);
    }

    boolean hasEndingObjects() {
        return !this.endingObjects.isEmpty();
    }

    /**
     * The section properties contribute first, then each object adds its fields into the same
     * caller-owned set, where duplicates collapse.
     */
    public void collectDependencies(final Set dependencies, final DependencyFieldSetOptions options) {
        this.sectionProperties.collectDependencies(dependencies, options);
        for (final ReportObject obj : this.objects) {
            CrystalAssert.assertTrue(obj != null);
            obj.addDependentFields(dependencies, options);
        }
    }

    public int getHeight() {
        return this.height;
    }

    void setHeight(final int height) {
        this.height = height;
    }

    /**
     * Sections of areas with an area pair use the multi-column detail width when it is non-zero.
     * Otherwise, or without a pair, the report's usable width applies; a detail width of 0 falls
     * back to the usable width.
     */
    public int getAvailableWidth() {
        final ReportDefinition cm = this.getReportDefinition();
        CrystalAssert.assertTrue(cm != null);
        if (this.getArea().hasAreaPair()) {
            final MultiColumnInfo m = cm.getMultiColumnInfo();
            if (m.getDetailWidth() != 0) {
                return m.getDetailWidth();
            }
        }
        return cm.getUsableWidth();
    }

    int getMaxBottom() {
        // Passes true so every guideline counts, connected or not.
        return this.computeBottom(true);
    }

    /**
     * Takes the maximum over three sources: each object's bottom, the end points of drawing
     * objects the report definition says end here, and guideline positions. For drawing objects
     * the y of the position is used, and for other objects the bottom of their bounds. With report
     * false, only guidelines with at least one connection count. The result starts at 0, so an
     * empty section gives 0 and negative coordinates never lower it.
     */
    int computeBottom(final boolean report) {
        int max = 0;
        for (final ReportObject obj : this.objects) {
            if (obj instanceof DrawingObject) {
                final TwipPoint bottomRight = obj.getPosition();
                if (max < bottomRight.y) {
                    max = bottomRight.y;
                }
            }
            else {
                final TwipRect rect = obj.getBounds();
                if (max < rect.getBottom()) {
                    max = rect.getBottom();
                }
            }
        }
        final ReportDefinition cm = this.getReportDefinition();
        CrystalAssert.assertTrue(cm != null);
        for (final ReportObject obj : (Iterable<ReportObject>)cm.getDrawingObjectsEndingIn(this)) {
            // Objects listed here are expected to be cross-tab-like; any other trips the assertion
            // and contributes nothing to the maximum.
            if (obj.isCrossTabLike()) {
                final TwipPoint bottomRight2 = ((DrawingObject)obj).getEndPoint();
                if (max < bottomRight2.y) {
                    max = bottomRight2.y;
                }
            }
            else {
                CrystalAssert.assertTrue(false, "Not a drawing object");
            }
        }
        final RulerDefinition.Vertical ruler = this.getVerticalRuler();
        if (ruler != null) {
            for (int i = 0; i < ruler.getGuidelineCount(); ++i) {
                final Guideline guideline = ruler.getGuideline(i);
                CrystalAssert.assertTrue(guideline != null);
                if (report || guideline.getConnectionCount() != 0) {
                    final int currentGuideline = guideline.getPosition();
                    if (max < currentGuideline) {
                        max = currentGuideline;
                    }
                }
            }
        }
        return max;
    }

    /**
     * Uses bounds for every object, drawing objects included, unlike computeBottom; an empty
     * section gives 0.
     */
    int computeMaxRight() {
        int max = 0;
        for (final ReportObject obj : this.objects) {
            final TwipRect rect = obj.getBounds();
            if (max < rect.getRight()) {
                max = rect.getRight();
            }
        }
        return max;
    }

    /**
     * Calls getName on each object only for its effect; the results are discarded.
     */
    void refreshObjects() {
        for (final ReportObject obj : this.objects) {
            obj.getName();
        }
    }

    public SectionProperties getSectionProperties() {
        return this.sectionProperties;
    }

    /**
     * Replacing the properties rebuilds the sorted list through onPropertiesChanged.
     */
    void setSectionProperties(final SectionProperties sectProps) {
        this.sectionProperties = sectProps;
        this.onPropertiesChanged();
    }

    /**
     * Both this and getTitle reach getDescriptionTitle with a null name.
     */
    public String getDisplayName() {
        return this.getDescription(null);
    }

    String getDescription(final String name) {
        return this.getDescriptionTitle(name);
    }

    public String getTitle() {
        return this.getDescriptionTitle(null);
    }

    abstract String getDescriptionTitle(final String p0);

    abstract String getLongName();

    abstract String getAbbreviatedName();

    /**
     * A null name becomes empty when the area holds only one section, and otherwise a label
     * formatted from the section number; a given name is returned unchanged. For example, a null
     * name for section 2 of 3 gives formatSectionLabel(2, false).
     */
    String resolveName(final String name) {
        if (name == null) {
            if (this.area.getSectionCount() == 1) {
                return "";
            }
            return SectionCode.formatSectionLabel(this.getSectionNumber(), false);
        }
        else {
            return name;
        }
    }

    public int getVerticalRulerCount() {
        final RulerDefinition.Vertical vert = this.getVerticalRuler();
        if (vert == null) {
            return 0;
        }
        return vert.getGuidelineCount();
    }

    /**
     * Returns an empty list when there is no ruler, and otherwise a read-only view of the ruler's
     * guidelines.
     */
    public List<Guideline> getGuidelines() {
        final RulerDefinition.Vertical vert = this.getVerticalRuler();
        if (vert == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList((List<? extends Guideline>)vert.getGuidelines());
    }

    /**
     * Compares by identity and returns -1 when there is no ruler or no match.
     */
    public int indexOfGuideline(final Guideline guideline) {
        final RulerDefinition.Vertical vert = this.getVerticalRuler();
        if (vert == null) {
            return -1;
        }
        for (int i = 0; i < vert.getGuidelineCount(); ++i) {
            if (vert.getGuideline(i) == guideline) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null when there is no ruler; an out-of-range number trips the assertion before the
     * ruler is asked.
     */
    public Guideline getGuideline(final int guidelineNum) {
        final RulerDefinition.Vertical vert = this.getVerticalRuler();
        if (vert == null) {
            return null;
        }
        CrystalAssert.assertTrue(guidelineNum < vert.getGuidelineCount());
        return vert.getGuideline(guidelineNum);
    }

    /**
     * The guideline detaches itself first. If that leaves the ruler empty, the ruler is cleared
     * and dropped so the section reads as having none. Expects an existing ruler and a report with
     * a document, and marks that document modified.
     */
    void removeGuideline(final Guideline guideline) {
        guideline.detach();
        final RulerDefinition.Vertical ruler = this.getVerticalRuler();
        if (ruler.getGuidelineCount() == 0) {
            ruler.clearGuidelines();
            this.setVerticalRuler(null);
        }
        this.getReportDefinition().getReportDocument().setModifiedFlag(true);
    }

    /**
     * Passes -1 as the guideline value.
     */
    public Guideline addGuideline(final int position) {
        return this.createGuideline(position, -1);
    }

    /**
     * Makes the ruler on first use, builds the guideline against it, positions it, and marks the
     * document modified.
     */
    Guideline createGuideline(final int position, final int value) {
        RulerDefinition.Vertical ruler = this.getVerticalRuler();
        if (ruler == null) {
            ruler = new RulerDefinition.Vertical(this);
            this.setVerticalRuler(ruler);
        }
        final VerticalGuideline guideline = new VerticalGuideline(ruler, value);
        guideline.setPosition(position);
        this.getReportDefinition().getReportDocument().setModifiedFlag(true);
        return guideline;
    }

    /**
     * Picks the guideline with the most connections, and ties keep the earliest. It returns null
     * when none has a connection or there is no ruler. For example, counts [0, 2, 2] return the
     * second guideline.
     */
    Guideline getBestGuideline() {
        int currentLevel = 0;
        Guideline best = null;
        for (int numGuidelines = this.getVerticalRulerCount(), i = 0; i < numGuidelines; ++i) {
            final Guideline guideline = this.getGuideline(i);
            final int level = guideline.getConnectionCount();
            if (level > currentLevel) {
                currentLevel = level;
                best = guideline;
            }
        }
        return best;
    }

    Guideline getFirstGuideline() {
        final RulerDefinition.Vertical vert = this.getVerticalRuler();
        if (vert == null) {
            return null;
        }
        return vert.getFirstGuideline();
    }

    FieldObject findFieldObject(final FieldDefinition fd) {
        for (int count = this.getObjectCount(), i = 0; i < count; ++i) {
            final ReportObject obj = this.getObject(i);
            if (obj.isFieldObject() && ((FieldObject)obj).getFieldDefinition() == fd) {
                return (FieldObject)obj;
            }
        }
        return null;
    }

    /**
     * Gives the same result as getFirstGuideline.
     */
    Guideline getRulerGuideline() {
        final RulerDefinition.Vertical verticalRuler = this.getVerticalRuler();
        if (verticalRuler == null) {
            return null;
        }
        return verticalRuler.getFirstGuideline();
    }

    Guideline getGuidelineAt(final int guidelineNum) {
        final RulerDefinition.Vertical verticalRuler = this.getVerticalRuler();
        if (verticalRuler == null) {
            return null;
        }
        return verticalRuler.getNthGuideline(guidelineNum);
    }

    Guideline appendGuideline() {
        return this.insertGuideline(-1);
    }

    /**
     * Creates the ruler on demand, lets it make the guideline, and marks the document modified.
     */
    Guideline insertGuideline(final int guidelineNum) {
        RulerDefinition.Vertical verticalRuler = this.getVerticalRuler();
        if (verticalRuler == null) {
            verticalRuler = new RulerDefinition.Vertical(this);
            this.setVerticalRuler(verticalRuler);
        }
        final Guideline guideline = verticalRuler.createGuidelineAt(guidelineNum);
        this.getReportDefinition().getReportDocument().setModifiedFlag(true);
        return guideline;
    }

    Guideline guidelineAt(final int guidelineNum) {
        return this.findOrCreateGuideline(guidelineNum, true);
    }

    /**
     * Creates a ruler even when create is false, so a plain lookup can leave an empty ruler
     * attached to the section.
     */
    Guideline findOrCreateGuideline(final int guidelineNum, final boolean create) {
        RulerDefinition.Vertical verticalRuler = this.getVerticalRuler();
        if (verticalRuler == null) {
            verticalRuler = new RulerDefinition.Vertical(this);
            this.setVerticalRuler(verticalRuler);
        }
        return verticalRuler.findOrCreateGuideline(guidelineNum, create);
    }

    /**
     * Returns the object whose top plus half its base height is smallest; ties keep the first, and
     * an empty list gives null. For example, tops 100 and 40 with base heights 200 and 20 give 200
     * and 50, so the second object wins.
     */
    protected ReportObject nearestObject(final List list) {
        ReportObject retObj = null;
        int minDistSq = Integer.MAX_VALUE;
        for (final ReportObject curObject : (List<ReportObject>)list) {
            final int x = curObject.getTop() + curObject.getBaseHeight() / 2;
            if (x < minDistSq) {
                minDistSq = x;
                retObj = curObject;
            }
        }
        return retObj;
    }

    /**
     * Despite the name, this returns a vertical coordinate. It is the top for horizontal lines,
     * the top plus the box's line width for boxes, and the bounds top for everything else.
     */
    int getReferenceX(final ReportObject object) {
        int n;
        if (object.isLineObject() && !((LineObject)object).isVertical()) {
            n = object.getTop();
        }
        else if (object.isBoxObject()) {
            n = object.getTop() + ((BoxObject)object).getLineWidth();
        }
        else {
            n = object.getBounds().top;
        }
        return n;
    }

    void clearGuidelines() {
        this.removeGuidelines(true);
    }

    /**
     * With fAll, the ruler is simply dropped. Otherwise guidelines are scanned from last to first
     * so removals don't shift indexes still to visit. A guideline is removed only if it has no
     * connections and the section uses free-form placement, so without free-form placement nothing
     * is removed.
     */
    void removeGuidelines(final boolean fAll) {
        final RulerDefinition.Vertical verticalRuler = this.getVerticalRuler();
        if (verticalRuler == null) {
            return;
        }
        if (fAll) {
            this.setVerticalRuler(null);
        }
        else {
            for (int pos = verticalRuler.getGuidelineCount(); pos > 0; --pos) {
                final Guideline deadGuideline = verticalRuler.getGuideline(pos - 1);
                if (deadGuideline.getConnectionCount() < 1 && this.getSectionProperties().isFreeFormPlacement()) {
                    verticalRuler.removeGuideline(deadGuideline);
                }
            }
        }
    }

    /**
     * Writes the header record: height, ruler flag, object count, name, a constant, the XML tag
     * and the flag. readSectionRecord reads these fields in the same order. hasVerticalRuler is
     * refreshed here so it matches what writeRecords writes afterwards.
     */
    void writeSectionRecord(final ITslvOutputRecordArchive arc, final ReportDefinition reportContext) throws SaveLoadException, ArchiveException {
        arc.startRecord(140, 1792, 4);
        arc.storeInt32(this.height);
        this.hasVerticalRuler = (this.verticalRuler != null);
        arc.storeBoolean(this.hasVerticalRuler);
        arc.storeInt16(this.objects.size());
        super.writeNameTslv(arc);
        // Written as -1; readSectionRecord reads this value and discards it.
        arc.storeInt32(-1);
        this.xmlTag.writeToTslv(arc);
        arc.storeBoolean(this.flagged);
        arc.endRecord();
    }

    /**
     * Writes the pair kind and header flag first, because loadSection reads those two to pick the
     * subclass before calling load. The remaining fields must stay in the order load reads them. A
     * CrystalException from any object's contents becomes a SaveLoadException, which stops the
     * save partway.
     */
    public void save(final IOutputArchive archive) throws SaveLoadException {
        archive.storeInt32(this.sectionCode.getAreaPairKind().value());
        archive.storeBoolean(this.sectionCode.isHeader());
        archive.storeInt32(this.height);
        archive.storeString(this.getName());
        this.sectionCode.writeTo(archive);
        this.sectionProperties.save(archive);
        archive.storeInt16(this.getObjectCount());
        try {
            for (final ReportObject object : this.objects) {
                object.saveContentsIn(archive);
            }
        }
        catch (CrystalException e) {
            throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorSavingSection");
        }
        archive.storeBoolean(this.verticalRuler != null);
        if (this.verticalRuler != null) {
            this.verticalRuler.saveGuidelines(archive);
        }
        this.xmlTag.writeToArchive(archive);
        archive.storeBoolean(this.flagged);
    }

    /**
     * Reads fields in the order save writes them after its first two, and needs the area's report
     * definition for the field manager. Objects are appended without touching sortedObjects, which
     * is rebuilt later when found empty. Chart objects are not passed to setSection here.
     */
    public void load(final IInputArchive archive) throws SaveLoadException {
        this.height = archive.loadInt32();
        this.setName(archive.loadString());
        this.sectionCode.readFrom(archive);
        this.sectionProperties.load(archive, this.getReportDefinition().getFieldManager());
        int objectCount = archive.loadInt16();
        for (int i = 0; i < objectCount; ++i) {
            final ReportObject object = ReportObject.loadObject(archive, this);
            if (!(object instanceof ChartObject)) {
                object.setSection(this);
            }
            this.objects.add(object);
        }
        if (archive.loadBoolean()) {
            this.verticalRuler = new RulerDefinition.Vertical(this);
            this.verticalRuler.readGuidelinesLegacy(archive);
        }
        this.xmlTag.readFromArchive(archive);
        this.flagged = archive.loadBoolean();
    }

    /**
     * The trailing XML tag and flag are read only when the record has bytes left, so a shorter
     * record keeps the defaults set by the constructor.
     */
    void readSectionRecord(final ITslvInputRecordArchive archive, final ReportDefinition reportContext) throws SaveLoadException, ArchiveException {
        archive.startRecord(140, 1792, 101);
        this.height = archive.loadInt32();
        this.hasVerticalRuler = archive.loadBoolean();
        // Placeholders; the objects themselves are read later by readRecords.
        for (int objects = archive.loadInt16(), i = 0; i < objects; ++i) {
            this.objects.add(null);
        }
        super.readNameTslv(archive, reportContext.getReportDocument());
        // Matches the constant written by writeSectionRecord; the value is discarded.
        archive.loadInt32();
        if (archive.getRemainingRecordLength() > 0) {
            this.xmlTag.readFromTslv(archive);
        }
        if (archive.getRemainingRecordLength() > 0) {
            this.flagged = archive.loadBoolean();
        }
        archive.endRecord();
    }

    /**
     * Each case hands the same archive, context and area to that subclass's static reader. An
     * unknown type trips the assertion and then throws SaveLoadException.
     */
    static Section readSectionByType(final ITslvInputRecordArchive archive, final ReportDefinition reportContext, final Area area) throws SaveLoadException, ArchiveException {
        CrystalAssert.assertTrue(area != null);
        final RecordInfo recordInfo = new RecordInfo();
        // The type of the next record decides the kind of section.
        switch (archive.readRecordType(recordInfo).typeId) {
            case 141: {
                return TitlePageSection.read(archive, reportContext, area);
            }
            case 143: {
                return SummaryPageSection.load(archive, reportContext, area);
            }
            case 145: {
                return PageHeaderSection.read(archive, reportContext, area);
            }
            case 147: {
                return SectionPageFooter.readSection(archive, reportContext, area);
            }
            case 149: {
                return DetailsSection.read(archive, reportContext, area);
            }
            case 151: {
                return GroupHeaderSection.read(archive, reportContext, area);
            }
            case 153: {
                return RecordTreeBase.load(archive, reportContext, area);
            }
            default: {
                CrystalAssert.assertTrue(false, "Error Loading Section");
                throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingSection");
            }
        }
    }

    /**
     * Picks the subclass from the kind and header flag that save writes first. For kinds 1 to 3
     * the flag chooses between two classes, and kind 4 ignores it. Any other kind returns null
     * without reading further. Sections start with number 0, and group 0 where one applies, before
     * load fills in the rest.
     */
    public static Section loadSection(final IInputArchive archive, final FieldDefinitionArchiver fieldDefinitionArchiver, final Area area) throws ArchiveException, SaveLoadException {
        final int sectionKind = archive.readLength();
        final boolean isHeaderSection = archive.loadBoolean();
        Section section;
        switch (sectionKind) {
            case 1: {
                if (isHeaderSection) {
                    section = new PageHeaderSection(0, area);
                    break;
                }
                section = new SectionPageFooter(0, area);
                break;
            }
            case 2: {
                if (isHeaderSection) {
                    section = new TitlePageSection(0, area);
                    break;
                }
                section = new SummaryPageSection(0, area);
                break;
            }
            case 3: {
                if (isHeaderSection) {
                    section = new GroupHeaderSection(0, 0, area);
                    break;
                }
                section = new RecordTreeBase(0, 0, area);
                break;
            }
            case 4: {
                section = new DetailsSection(0, area);
                break;
            }
            default: {
                return null;
            }
        }
        section.load(archive);
        return section;
    }

    boolean isSuppressBlankSection() {
        return this.sectionProperties.isSuppressBlankSection();
    }

    /**
     * A direct member gets only its index. Otherwise the first object that overlaps the target
     * decides: if it can encode a reference to the target, its index is filled in; if not, the
     * result is null without trying later objects. No overlap also gives null.
     */
    ReportObjectReference getObjectReference(final ReportObject object) {
        final ReportObjectReference ior = new ReportObjectReference();
        final int index = this.indexOfObject(object);
        if (index != -1) {
            ior.objectNumber = index;
            return ior;
        }
        final int numObjects = this.objects.size();
        for (int i = 0; i < numObjects; ++i) {
            final ReportObject curObject = this.objects.get(i);
            if (curObject.overlaps(object)) {
                if (curObject.overlapsReference(object, ior)) {
                    ior.objectNumber = i;
                    return ior;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * A sub-index other than -1 (label, row, column or summary), or a section head, means the
     * reference points inside the object, so the lookup is delegated to that object; otherwise the
     * object itself is returned.
     */
    ReportObject findObject(final ReportObjectReference ior) {
        if (ior.labelNumber != -1 || ior.rowNumber != -1 || ior.columnNumber != -1 || ior.summaryNumber != -1 || ior.isSectionHead()) {
            return this.getObject(ior.objectNumber).findObject(ior);
        }
        return this.getObject(ior.objectNumber);
    }

    /**
     * Returns the first field object whose summary definition matches all six criteria, with
     * fields compared by identity. For example, the same field and operation with a different
     * percentage base does not match. Returns null if nothing matches.
     */
    public FieldObject findSummaryFieldObject(final FieldDefinition dField, final SummaryOperation operation, final FieldDefinition asociatedField, final int optNum, final int percentageBase, final boolean fAllLevels) {
        for (int count = this.getObjectCount(), i = 0; i < count; ++i) {
            final ReportObject obj = this.getObject(i);
            if (obj.isFieldObject()) {
                final FieldDefinition fld = ((FieldObject)obj).getFieldDefinition();
                if (fld.isSummaryField()) {
                    final SummaryFieldDefinition sfd = (SummaryFieldDefinition)fld;
                    if (sfd.getField() == dField && sfd.getOperation() == operation && sfd.getSecondField() == asociatedField && sfd.getParameter() == optNum && sfd.getPercentBase() == percentageBase && sfd.isAllLevels() == fAllLevels) {
                        return (FieldObject)obj;
                    }
                }
            }
        }
        return null;
    }

    void resetObjectLayouts() {
        for (final ReportObject obj : this.objects) {
            obj.resetLayout();
        }
    }

    void refreshObjectLayouts() {
        for (final ReportObject obj : this.objects) {
            obj.refreshLayout();
        }
    }

    void setFreeFormPlacement(final boolean freeFormPlacement) {
        this.sectionProperties.setFreeFormPlacement(freeFormPlacement);
    }

    boolean hasAreaPair() {
        return (this.area == null) ? false : this.area.hasAreaPair();
    }

    /**
     * A kind is line, box or neither, so a text object is last of its kind when no later object is
     * neither a line nor a box.
     */
    boolean isLastOfKind(final ReportObject obj) {
        return this.findNextOfKind(obj) == -1;
    }

    boolean isUnmatched() {
        return this.unmatched;
    }

    boolean isFirstOfKind(final ReportObject obj) {
        return this.findPreviousOfKind(obj) == -1;
    }

    /**
     * Returns the old index, or -1 and leaves the section unchanged for an object not in it.
     * insertIndex applies to the list after removal. For example, moving b from index 1 to 3 in
     * [a, b, c, d, e] gives [a, c, d, b, e].
     */
    int moveObject(final ReportObject obj, final int insertIndex) {
        final int index = this.indexOfObject(obj);
        if (index != -1 && index < this.getObjectCount()) {
            this.removeObject(obj);
            this.insertObject(obj, insertIndex);
        }
        return index;
    }

    public boolean hasSelectableObject() {
        for (final ReportObject obj : this.objects) {
            if (obj.isSelectable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An existing non-empty tag name is only registered as used. Otherwise a name is chosen: built
     * from the display name for XML-type reports, or the default name otherwise. The name is set
     * and registered, and sections in group or suppressed areas get an empty tag. Needs a report
     * definition and an area.
     */
    void initXmlTag() {
        final ReportDefinition cm = this.getReportDefinition();
        CrystalAssert.assertTrue(cm != null);
        CrystalAssert.assertTrue(this.xmlTag != null);
        final String tagName = this.xmlTag.getName();
        if (tagName != null && tagName.length() > 0) {
            cm.addUsedName(tagName);
            return;
        }
        String defaultTag;
        if (cm.isXmlTypeReport()) {
            defaultTag = this.buildTagName();
        }
        else {
            defaultTag = this.getDefaultTagName();
        }
        this.xmlTag.setName(defaultTag);
        cm.addUsedName(defaultTag);
        CrystalAssert.assertTrue(this.area != null);
        if (this.area.isGroup() || this.area.isSuppressed()) {
            final boolean closed = true;
            this.xmlTag.setEmpty(closed);
        }
    }

    XmlTag getXmlTag() {
        return this.xmlTag;
    }

    boolean isFlagged() {
        return this.flagged;
    }

    void setFlagged(final boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Lets the report definition turn the display name into a tag name.
     */
    String buildTagName() {
        final ReportDefinition cm = this.getReportDefinition();
        CrystalAssert.assertTrue(cm != null);
        return cm.getTagName(this.getDisplayName());
    }

    String getDefaultTagName() {
        return "FormattedSection";
    }

    /**
     * Inserting one at a time in insertion order means objects with equal x keep their insertion
     * order.
     */
    void rebuildSortedObjects() {
        this.sortedObjects.clear();
        for (final ReportObject obj : this.objects) {
            this.insertSortedObject(obj);
        }
    }

    /**
     * Re-places an object whose x may have changed. If the list was empty, the rebuild already
     * placed the object and it is simply removed and inserted again. A deleted object is left as
     * it is.
     */
    void updateSortedObject(final ReportObject obj) {
        if (this.sortedObjects.isEmpty()) {
            this.rebuildSortedObjects();
        }
        if (!obj.isDeleted()) {
            this.removeSortedObject(obj);
            this.insertSortedObject(obj);
        }
    }

    /**
     * Both constructors start with a non-empty tag; initXmlTag may later mark it empty.
     */
    protected void createXmlTag() {
        this.xmlTag = new XmlTag();
        final boolean closed = false;
        this.xmlTag.setEmpty(closed);
    }

    /**
     * Kinds are line, box and everything else. The scan starts after the object's index; for an
     * object not in the section the index is -1, so the scan starts at 0.
     */
    protected int findNextOfKind(final ReportObject obj) {
        final int index = this.indexOfObject(obj);
        final int numObjects = this.getObjectCount();
        if (obj.isLineObject()) {
            for (int i = index + 1; i < numObjects; ++i) {
                if (this.getObject(i).isLineObject()) {
                    return i;
                }
            }
        }
        else if (obj.isBoxObject()) {
            for (int i = index + 1; i < numObjects; ++i) {
                if (this.getObject(i).isBoxObject()) {
                    return i;
                }
            }
        }
        else {
            for (int i = index + 1; i < numObjects; ++i) {
                final ReportObject tempObj = this.getObject(i);
                if (!tempObj.isLineObject() && !tempObj.isBoxObject()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * For an object not in the section the index is -1, so the loop starts at -2 and returns -1 at
     * once.
     */
    protected int findPreviousOfKind(final ReportObject obj) {
        final int index = this.indexOfObject(obj);
        if (obj.isLineObject()) {
            for (int i = index - 1; i >= 0; --i) {
                if (this.getObject(i).isLineObject()) {
                    return i;
                }
            }
        }
        else if (obj.isBoxObject()) {
            for (int i = index - 1; i >= 0; --i) {
                if (this.getObject(i).isBoxObject()) {
                    return i;
                }
            }
        }
        else {
            for (int i = index - 1; i >= 0; --i) {
                final ReportObject tempObj = this.getObject(i);
                if (!tempObj.isLineObject() && !tempObj.isBoxObject()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Written after writeSectionRecord: the section code, the properties, one record per object in
     * insertion order, then the ruler when present. readRecords reads them back in this order,
     * using the object count and ruler flag from the header record.
     */
    void writeRecords(final ITslvOutputRecordArchive archive, final ReportDefinition cm) throws SaveLoadException, ArchiveException {
        this.sectionCode.writeRecord(archive);
        this.sectionProperties.writeTslv(archive, cm);
        for (final ReportObject obj : this.objects) {
            obj.writeRecord(archive, cm);
        }
        if (this.verticalRuler != null) {
            this.verticalRuler.writeGuidelineCount(archive, cm);
        }
    }

    /**
     * Must run after readSectionRecord, whose null placeholders fix how many objects are read.
     * Each placeholder is replaced in place and the object is added to the sorted list. The ruler
     * is read only if the header said one was written.
     */
    void readRecords(final ITslvInputRecordArchive archive, final ReportDefinition cm) throws SaveLoadException, ArchiveException {
        this.sectionCode = SectionCode.readRecord(archive);
        if (Section.logger.isDebugEnabled()) {
            Section.logger.debug("## Loading Section " + this.getAbbreviatedName());
        }
        this.sectionProperties.readTslv(archive, cm);
        for (int numObjects = this.objects.size(), i = 0; i < numObjects; ++i) {
            final ReportObject obj = ReportObject.readObjectRecord(archive, cm, (IReportObjectContainer)this);
            if (Section.logger.isDebugEnabled()) {
                Section.logger.debug("# Loaded " + obj.getName());
            }
            this.objects.set(i, obj);
            this.insertSortedObject(obj);
        }
        if (this.hasVerticalRuler) {
            this.verticalRuler = RulerDefinition.Vertical.readVertical(archive, cm, this);
        }
    }

    // Binary search for the insertion point that keeps sortedObjects ordered by position.
    void insertSortedObject(final ReportObject obj) {
        int insertPos = 0;
        int from = this.sortedObjects.size();
        final int xObj = obj.getPosition().x;
        int curPos = (insertPos + from) / 2;
        while (insertPos < from) {
            final ReportObject curObj = this.sortedObjects.get(curPos);
            final TwipPoint topLeftCur = curObj.getPosition();
            final int xCur = topLeftCur.x;
            if (xObj < xCur) {
                from = curPos;
            }
            else {
                insertPos = curPos + 1;
            }
            curPos = (insertPos + from) / 2;
        }
        // The position depends only on x, and ties go after existing equal entries. For example,
        // xs [0, 100, 100, 300] with a new x of 100 lands at index 3.
        this.sortedObjects.add(curPos, obj);
    }

    void removeSortedObject(final ReportObject obj) {
        // Removes by equals; an absent object is ignored.
        this.sortedObjects.remove(obj);
    }

    void onPropertiesChanged() {
        this.rebuildSortedObjects();
    }

    @Override
    protected String getDefaultBaseName() {
        // Pair kinds 1 to 3 split on the header flag, kind 4 has one name, and any other value
        // falls back to the generic name; loadSection uses the same kind values.
        switch (this.sectionCode.getAreaPairKind().value()) {
            case 1: {
                return this.sectionCode.isHeader() ? "PageHeaderSection" : "PageFooterSection";
            }
            case 2: {
                return this.sectionCode.isHeader() ? "ReportHeaderSection" : "ReportFooterSection";
            }
            case 3: {
                return this.sectionCode.isHeader() ? "GroupHeaderSection" : "GroupFooterSection";
            }
            case 4: {
                return "DetailSection";
            }
            default: {
                return "Section";
            }
        }
    }

    @Override
    protected int getSerialType() {
        return 0;
    }

    @Override
    protected INamedObjectManager getNameManager() {
        // Names are managed by the report's document, so the section must be in an area with a
        // report.
        return this.getReportDefinition().getReportDocument();
    }

    /**
     * Only grows the height: it rises to the greatest top among non-box, non-line bounds that
     * exceed it, and tops rather than bottoms are used. For example, height 220 with object tops
     * 100 and 300 becomes 300.
     */
    public void updateHeight() {
        for (int count = this.getObjectCount(), i = 0; i < count; ++i) {
            final ReportObject obj = this.getObject(i);
            if (!obj.isBoxObject() && !obj.isLineObject()) {
                final TwipRect rect = obj.getBounds();
                if (rect.top > this.getHeight()) {
                    this.setHeight(rect.top);
                }
            }
        }
    }

    List getEndingObjects() {
        // Returns the live list, so changes made by the caller affect this section.
        return this.endingObjects;
    }

    @Override
    public String toString() {
        // Gives the name and section code, for logging and debugging.
        final StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append("Section:");
        stringBuffer.append("<sectionName=");
        stringBuffer.append(this.getName());
        stringBuffer.append(">");
        stringBuffer.append("<sectionCode=");
        stringBuffer.append(this.getSectionCode());
        stringBuffer.append(">");
        return stringBuffer.toString();
    }
}
