package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.CDObjectWithName;
import com.dranetor.reports.common.INamedObjectManager;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.MissingFeatureType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class Area extends CDObjectWithName {
    private static final Logger logger = Logger.getLogger(Area.class);

    static final String DEFAULT_AREA_NAME = "Area";
    static final String PAGE_HEADER_AREA_NAME = "PageHeaderArea";
    static final String PAGE_FOOTER_AREA_NAME = "PageFooterArea";
    static final String REPORT_HEADER_AREA_NAME = "ReportHeaderArea";
    static final String REPORT_FOOTER_AREA_NAME = "ReportFooterArea";
    static final String GROUP_HEADER_AREA_NAME = "GroupHeaderArea";
    static final String GROUP_FOOTER_AREA_NAME = "GroupFooterArea";

    static final String DETAIL_AREA_NAME = "BodyArea";

    private AreaCode areaCode = AreaCode.REPORT_HEADER_AREA_CODE;
    private AreaPair areaPair = null;
    private SectionProperties areaProperties = null;

    private final List<Section> sections = new ArrayList<Section>();

    private int minHeight = 0;

    private XmlTag xmlTag = null;

    private boolean suppressAllChildren = false;

    private Area() {
        this(null, null);
    }

    Area(AreaCode code, AreaPair parentAreaPair) {
        areaCode = code;
        areaPair = parentAreaPair;
        areaProperties = SectionProperties.create();
        // Keep Together defaults to off for every area except the page header; setAreaProperties
        // forces it back on for the page header.
        if (code != null) {
            if (isPageHeaderArea() == false)
                areaProperties.setKeepTogether(false);
        }
        createXmlTag();

        // Called only for its side effect on this object's name.
        if (parentAreaPair != null) {
            // The returned name is discarded.
            getName();
        }
    }

    public String toString() {
        StringBuilder msg=new StringBuilder("Area:");
        msg.append("<name=" + getName() + ">");
        msg.append("<#areaCode=" + areaCode +  ">");
        return msg.toString();
    }

    protected String getBaseName() {
        String ret = DEFAULT_AREA_NAME;

        switch (areaCode.getAreaPairKind()) {
        case page:
            ret = areaCode.isHeader() ? PAGE_HEADER_AREA_NAME : PAGE_FOOTER_AREA_NAME;
            break;
        case report:
            ret = areaCode.isHeader() ? REPORT_HEADER_AREA_NAME : REPORT_FOOTER_AREA_NAME;
            break;
        case group:
            ret = areaCode.isHeader() ? GROUP_HEADER_AREA_NAME : GROUP_FOOTER_AREA_NAME;
            break;
        case detail:
            ret = DETAIL_AREA_NAME;
        }
        return ret;
    }

    /**
     * @see CDObjectWithName#getSerialNumberID
     */
    protected int getSerialNumberID() {
        // Every Area uses serial number 0 for naming.
        return 0;
    }

    /**
     * @see CDObjectWithName#getNamedObjectManager
     */
    protected INamedObjectManager getNamedObjectManager() {
        // Naming needs the report definition; with no owning pair this throws.
        return getReportDefinition().getDocument();
    }

    /**
     * Retrieves the ReportDefinition that parents this Area.  A convenience method.
     *
     * @return this Area's parent ReportDefinition, or null if it doesn't have one.
     */
    public ReportDefinition getReportDefinition() {
        return (areaPair == null) ? null : areaPair.getReportDefinition();
    }

    /**
     * Retrieve the AreaCode that this Area represents, which may be one of
     * ReportHeader, PageHeader, GroupHeader, Detail, GroupFooter, PageFooter,
     * ReportFooter.
     * @return The relevant AreaCode
     */
    public AreaCode getAreaCode() {
        return areaCode;
    }

    /**
     * Returns the first match in top-to-bottom section order, or null when no section holds the
     * field.
     */
    FieldObject getFieldObjectByDefinition(FieldDefinition fld) {


        // iterate through sections
        for (int i = 0; i < sections.size(); i++) {
            FieldObject fldobj = ((Section) sections.get(i)).getFieldObjectByDefinition(fld);
            if (fldobj != null)
                return fldobj;
        }

        return null;
    }

    /**
     * Indicates what sort of AreaPair this Area belongs to: PageHeader, Detail, or GroupFooter, etc.
     */
    public AreaPairKind getAreaKind() {
        return areaCode.getAreaPairKind();
    }

    /**
     * @return true, if this is either a PageHeader or PageFooter Area.
     */
    public boolean isPageArea() {
        return areaCode.isPageArea();
    }

    /**
     * @return true, if this is either a ReportHeader or ReportFooter Area.
     */
    public boolean isReportArea() {
        return areaCode.isReportArea();
    }

    /**
     * @return true, if this is either a GroupHeader or GroupFooter Area.
     */
    public boolean isGroupArea() {
        return areaCode.isGroupArea();
    }

    /**
     * @return true, if this is a Detail Area.
     */
    public boolean isDetailArea() {
        return areaCode.isDetailArea();
    }

    /**
     * @return true, if this is the Header part of an AreaPair.
     */
    public boolean isHeader() {
        return areaCode.isHeader();
    }

    /**
     * @return true, if this is the PageHeader Area
     */
    public boolean isPageHeaderArea() {
        return areaCode.isPageHeader();
    }

    /**
     * @return true, if this is the PageFooter Area
     */
    public boolean isPageFooterArea() {
        return areaCode.isPageFooter();
    }

    /**
     * @return true, if this is the ReportHeader Area
     */
    public boolean isReportHeaderArea() {
        return areaCode.isReportHeader();
    }

    /**
     * @return true, if this is the ReportFooter Area
     */
    public boolean isReportFooterArea() {
        return areaCode.isReportFooter();
    }

    /**
     * Retrieves the SectionProperties object that manages settings that apply to
     * this Area as a whole.
     *
     * @return The SectionProperties object that applies all area-wide properties
     * (i.e. Suppress All Sections).
     */
    public SectionProperties getAreaProperties() {
        return areaProperties;
    }

    void setAreaProperties(SectionProperties aP) {
        areaProperties = aP;
        // The page header always keeps its sections together, whatever the incoming properties
        // say, and the supplied object itself is changed.
        if (isPageHeaderArea() && !aP.isKeepTogether()) {
            aP.setKeepTogether(true);
        }

    }

    /**
     * Adds to a set the FieldDefinition objects which are used by
     * this Area in one way or another.
     * @param currentMembers The set the FieldDefinitions are added to.
     * @param options The types of FieldDefinitions that will be included in the set.
     */
    public void buildDependencyFieldSet(Set<FieldDefinition> currentMembers, DependencyFieldSetOptions options) {
        areaProperties.buildDependencyFieldSet(currentMembers, options);
        if (options.includeSections == true) {
            for (Section section : sections) {
                section.buildDependencyFieldSet(currentMembers, options);
            }
        }
    }

    /**
     * @return true, if the area properties or any Section of the area
     * have side effects on shared variables.
     */
    public boolean hasSideEffectsOnSharedVariables() {
        // Check our own area properties first.  Then go through our Sections.
        if (areaProperties.hasSideEffectsOnSharedVariables())
            return true;

        for (Section section : sections) {
            if (section.hasSideEffectsOnSharedVariables())
                return true;
        }

        return false;
    }

    /**
     * Retrieves the AreaPair that owns this Area.
     * @return The owning AreaPair.
     */
    public AreaPair getAreaPair() {
        return areaPair;
    }

    /**
     * For internal use only.  Sets the AreaPair that owns this Area.
     */
    void setAreaPair(AreaPair newPair) {
        areaPair = newPair;
    }

    /**
     * @return the last Section of this Area, or null if the Area has no Sections.
     */
    public Section getLastSection() {
        // An empty area is not expected here; with assertions off, null is returned.
        if (sections.isEmpty()) {
            assert (false);
            return null;
        }

        return (Section) sections.get(sections.size() - 1);
    }

    /**
     * Manufactures a new Section to be installed in this Area.
     * @param index_in_area the desired place in the array for the new Section.
     * pass "-1" to cause the Section to be appended on the tail end.
     * @return a new Section installed at the correct place in the Area.
     */
    public Section createSection(int index_in_area) {
        // Any negative index appends, because it becomes the current section count.
        if (index_in_area < 0)
            index_in_area = getSections().size();

        // The owning AreaPair builds and installs the section, so this throws if the area has no
        // pair.
        return getAreaPair().makeSection(isHeader(), index_in_area);
    }

    void addSection(Section sect) {
        if (sect != null) {
            //sanity check
            assert !sections.contains(sect) : "Failed Assert: !sections.contains (section)";
            sections.add(sect);
        }
    }

    /**
     * Insert a section into the current list of sections at its SectionN,
     * shifting the SectionN of the following sections.
     * @param sect
     */
    void insertSection(Section sect) {
        // sn must lie between 0 and sections.size(), or the add below throws. The later sections
        // are renumbered first so every SectionN stays equal to its index after the insert.
        int sn = sect.getSectionN();

        //	Go one-by-one from where we're inserting the Section to the tail
        // end of the Array, updating SectionN's.

        for (int p = sn; p < sections.size(); p++) {
            ((Section) sections.get(p)).setSectionN(p + 1);
        }
        sections.add(sn, sect);
    }

    /**
     * @param sect Removes section s from this Area.
     * If only one section remains afterwards, its page-level layout settings
     * (NewPageBefore, NewPageAfter, ResetPageNAfter, PrintAtBottomOfPage) are moved
     * into the Area properties and cleared on the section, and the ReadOnly flag is copied.
     */
    void removeSection(Section sect) {
        // Update all SectionN values before the section is	removed.
        for (int p = sect.getSectionN() + 1; p < sections.size(); p++) {
            ((Section) sections.get(p)).setSectionN(p - 1);
        }
        sections.remove(sect);
        // The removed section is disposed here, so callers must not use it afterwards.
        sect.dispose();

        Section alterSection = sections.isEmpty() ? null : (Section) sections.get(0);

        // Page-break and bottom-of-page settings belong on the area when only one section is left,
        // so they move from that section to the area properties and are cleared on the section,
        // keeping a single place of truth. ReadOnly is copied but not cleared.
        if ((sections.size() == 1) && (alterSection.getArea() != null)) {
            SectionProperties s = alterSection.getSectionProperties();
            SectionProperties a = alterSection.getArea().getAreaProperties();

            a.setNewPageBefore(s.isNewPageBefore());
            a.setNewPageBeforeFormula(s.getNewPageBeforeFormula());
            s.setNewPageBefore(false);
            s.setNewPageBeforeFormula(null);

            a.setNewPageAfter(s.isNewPageAfter());
            a.setNewPageAfterFormula(s.getNewPageAfterFormula());
            s.setNewPageAfter(false);
            s.setNewPageAfterFormula(null);

            a.setResetPageNAfter(s.isResetPageNAfter());
            a.setResetPageNAfterFormula(s.getResetPageNAfterFormula());
            s.setResetPageNAfter(false);
            s.setResetPageNAfterFormula(null);

            a.setPrintAtBottomOfPage(s.isPrintAtBottomOfPage());
            a.setPrintAtBottomOfPageFormula(s.getPrintAtBottomOfPageFormula());
            s.setPrintAtBottomOfPage(false);
            s.setPrintAtBottomOfPageFormula(null);

            a.setReadOnly(s.isReadOnly());
        }
    }

    /**
     * @return The number of Sections in the Area that are NOT Suppressed.
     */
    public int getNVisibleSections() {
        int val = 0;

        for (Section section : sections) {
            if (!section.getSectionProperties().isSuppress())
                val++;
        }
        return val;
    }

    /**
     * @return True, if the Area will never be visible on any page of the report.
     */
    public boolean isAlwaysInvisible(int oldestGroupN) {
        boolean logicallyHidden = false;
        if (oldestGroupN != -1) {
            // Detail areas are compared against the group count plus one, and group areas against
            // their own group n plus one. An oldestGroupN at or beyond that limit means the area
            // only shows on discarded groups.
            int maxDetail = (isDetailArea()) ? getReportDefinition().getNGroupAreaPairs() + 1 : getGroupN() + 1;
            logicallyHidden = (oldestGroupN >= maxDetail);
        }

        FormatFormulaFieldDefinition formula = areaProperties.getHideAreaFormula();
        // Mark any areas invisible if they are always invisible, unless they only
        // appear on groups that are discarded

        if (areaProperties.isHideArea() && FormulaUtils.skipEvaluation(formula) && !logicallyHidden) {
            return true;
        }
        formula = areaProperties.getSuppressFormula();
        // Note that "skipEvaluation()" returns true for no FormatFormulaFieldDefinition at all.
        if (areaProperties.isSuppress() && FormulaUtils.skipEvaluation(formula)) {
            return true;
        }

        // If there is at least one section which is visible, return false.  Otherwise, mark the
        // area as always hidden.
        for (Section section : sections) {
            SectionProperties props = section.getSectionProperties();
            formula = props.getSuppressFormula();
            // A section keeps the area visible only if it has nonzero height and is not
            // unconditionally suppressed. With no sections the loop is skipped and the area counts
            // as always invisible.
            if ((section.getHeight() != 0) && !(props.isSuppress() && FormulaUtils.skipEvaluation(formula))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Passing -1 turns off the oldestGroupN check entirely.
     */
    public boolean isAlwaysInvisible() {
        return isAlwaysInvisible(-1);
    }

    public boolean isAlwaysShowing() {
        FormatFormulaFieldDefinition formula = areaProperties.getHideAreaFormula();

        // Note that "skipEvaluation()" returns true for no FormatFormulaFieldDefinition at all.
        return (!areaProperties.isHideArea() && FormulaUtils.skipEvaluation(formula));

    }

    /**
     *
     * @return whether the area is USUALLY invisible (it could SOMETIMES be invisible based on a
     * conditional formula, but cannot be ALWAYS invisible)
     */
    public boolean isUsuallyHidden() {
        FormatFormulaFieldDefinition hiddenFormula = areaProperties.getHideAreaFormula();

        FormatFormulaFieldDefinition formula = areaProperties.getSuppressFormula();

        // not hidden, or hidden only through a formula
        if (!areaProperties.isHideArea() || !FormulaUtils.skipEvaluation(hiddenFormula)) {
            return false;
        }

        // an unconditionally suppressed area is always invisible, not usually hidden
        if (areaProperties.isSuppress() && FormulaUtils.skipEvaluation(formula)) {
            return false;
        }

        boolean foundNonSuppressed = false;
        for (Section section : sections) {
            SectionProperties sectionProps = section.getSectionProperties();

            formula = sectionProps.getSuppressFormula();

            // for an area to be presumed invisible, all sections must be invisible
            // when a section is found that is usually (i.e., cannot be always) visible, then
            // the area cannot be always invisible
            if (!sectionProps.isSuppress() || !FormulaUtils.skipEvaluation(formula)) {
                foundNonSuppressed = true;
                break;
            }
        }

        return foundNonSuppressed;
    }

    /**
     * @return For GroupHeader and GroupFooter Areas, the n of the Group with which
     * the Area is associated.
     */
    public int getGroupN() {
        return areaCode.getGroupN();
    }

    /**
     * Sets the groupN of the Area -- both the Area and its enclosed Sections
     * will have the same groupN.
     */
    void setGroupN(int newGroupN) {
        if (areaCode.getGroupN() == newGroupN)
            return;

        // AreaCode is replaced rather than changed, and every section gets the same group n so
        // area and sections stay consistent.
        areaCode = new AreaCode(areaCode.getAreaPairKind(), newGroupN, areaCode.isHeader());
        for (Section section : sections) {
            section.setGroupN(newGroupN);
        }
    }

    void setSections(List<Section> newSections) {
        sections.clear();
        sections.addAll(newSections);
        // SectionN is reset to each section's position in the new list.
        for (int i = 0; i < sections.size(); i++) {
            ((Section) sections.get(i)).setSectionN(i);
        }
    }

    /**
     * Retrieves a List of Sections, ordered from top to bottom within the page, within this Area.
     * @return An Ordered list of Sections, all of which are contained in this Area.
     */
    public List<Section> getSections() {
        // Callers get a read-only view that still reflects later changes to this area.
        return Collections.unmodifiableList(sections);
    }

    /**
     * @return The minimum height that the Area (all of its Sections) must	be sized to.
     */
    public int getMinHeight() {
        return minHeight;
    }

    void setMinHeight(int value) {
        minHeight = value;
    }

    void store(V archive, ReportDefinition rptDef) throws SaveLoadException, ArchiveException {
        // Field order here must match load exactly: minHeight, section count, name, a placeholder
        // int, XML tag, suppressAllChildren, then area code, properties and each section.
        archive.A(8208, 3072, 4);
        archive.storeInt32(minHeight);
        // The count is written as an unsigned 16-bit value, so more than 65535 sections cannot
        // round-trip.
        archive.storeInt16u(sections.size());
        super.store(archive);
        archive.storeInt32(-1);
        xmlTag.store(archive);
        archive.storeBoolean(suppressAllChildren);
        archive.A();
        areaCode.store(archive);
        areaProperties.store(archive, rptDef);
        for (Section section : sections) {
            section.store(archive, rptDef);
        }
        archive.A(8209, 3072, 0);
        archive.A();
    }

    void load(L archive, ReportDefinition rptDef, AreaPair areaPair) throws SaveLoadException, ArchiveException {

        int n, i;

        this.areaPair = areaPair;
        assert areaPair != null;

        archive.A(8208, 3072, 8001);
        minHeight = archive.loadInt32();
        n = archive.loadInt16u();
        // Each optional block is read only when the archive reports remaining data in the current
        // record, so archives that lack these fields still load and keep the defaults.
        if (archive.F() > 0) {
            super.load(archive, rptDef.getDocument());
            // This int is read and discarded; store writes -1 in the same position.
            archive.loadInt32();
        }

        // Load the current xml tag for this area.
        if (archive.F() > 0) {
            xmlTag.load(archive);
        }

        if (archive.F() > 0)
            suppressAllChildren = archive.loadBoolean();
        archive.A();

        areaCode = AreaCode.Load(archive);
        if (logger.isDebugEnabled()) {
            logger.debug("### Loading " + getBaseName());
        }

        // Flag the read-only feature on the document if necessary.
        areaProperties.load(archive, rptDef);
        // Read-only formatting on the area or on any section is flagged on the document as a
        // missing feature.
        if (areaProperties.isReadOnly()) {
            getReportDefinition().getDocument().setMissingFeature(MissingFeatureType.readOnlyObjectFormatProperty, true);
        }

        // Sections are inserted at their own stored SectionN, so they are expected to arrive in
        // order; each one is appended at index i.
        for (i = 0; i < n; i++) {
            Section section = Section.Load(archive, rptDef, this);
            if (logger.isDebugEnabled()) {
                logger.debug("## Loaded Section " + section.getName());
            }
            insertSection(section);

            if (section.getSectionProperties().isReadOnly()) {
                getReportDefinition().getDocument().setMissingFeature(
                        MissingFeatureType.readOnlyObjectFormatProperty,
                        true);
            }
        }

        archive.A(8209, 3072, 8001);
        archive.A();
    }

    static Area Load(L archive, ReportDefinition rptDef, AreaPair areaPair) throws SaveLoadException, ArchiveException {

        // The private constructor leaves areaCode null and skips the keep-together default; load
        // then fills in the code, properties and owner.
        Area obj = new Area();
        obj.load(archive, rptDef, areaPair);
        if (logger.isDebugEnabled()) {
            logger.debug("### Loaded " + obj.getBaseName());
        }
        return obj;
    }

    /**
     * The field order must match loadFrom: minHeight, properties, area code, XML tag,
     * suppressAllChildren.
     */
    public void saveContentsIn(IOutputArchive archive) throws ArchiveException, SaveLoadException {
        archive.storeInt32(minHeight);
        areaProperties.saveContentsIn(archive);
        AreaCode.SaveContentsIn(archive, areaCode);
        xmlTag.saveContentsIn(archive);
        archive.storeBoolean(getSuppressAllChildren());
    }

    public void loadFrom(IInputArchive archive, IFieldManager fieldManager) throws ArchiveException, SaveLoadException {
        minHeight = archive.loadInt32();
        areaProperties.loadFrom(archive, fieldManager);
        areaCode = AreaCode.LoadFrom(archive);
        xmlTag.loadFrom(archive);
        setSuppressAllChildren(archive.loadBoolean());
    }

    /**
     * Return the maximum of all sums of heights of non-underlaid sections
     * and underlaid sections of this area.
     */
    public int getSpaceToReserve() {

        // An area that is unconditionally suppressed (flag set and no formula to evaluate)
        // reserves no space at all.
        FormatFormulaFieldDefinition formula = getAreaProperties().getSuppressFormula();
        if (getAreaProperties().isSuppress() && FormulaUtils.skipEvaluation(formula)) {
            return 0;
        }

        int nonUnderlaidHeight = 0;
        int underlaidHeight = 0;
        int totalMaximumHeight = 0;

        // For page footer, go with a special case.
        if (isPageFooterArea() && getAreaProperties().isReserveMinimumPageFooter()) {
            // Reserve space only for the section with the maximum height
            int maximumHeight = 0;
            for (Section section : sections) {
                SectionProperties properties = section.getSectionProperties();
                formula = properties.getSuppressFormula();
                boolean isSectionSuppressed = properties.isSuppress() && FormulaUtils.skipEvaluation(formula);
                if (!isSectionSuppressed) {
                    if (section.getHeight() > maximumHeight) {
                        maximumHeight = section.getHeight();
                    }
                }
            }
            return maximumHeight;
        }
        // For other areas, the logic is more complicated to account for underlay sections.
        for (Section section : sections) {
            SectionProperties properties = section.getSectionProperties();
            formula = properties.getUnderlaySectionFormula();
            boolean isUnderlay = properties.isUnderlaySection() && FormulaUtils.skipEvaluation(formula);
            formula = properties.getSuppressFormula();
            boolean isSectionSuppressed = properties.isSuppress() && FormulaUtils.skipEvaluation(formula);

            if (!isSectionSuppressed) {
                if (isUnderlay && nonUnderlaidHeight != 0) {
                    // When an underlay section starts a new run after non-underlaid height has
                    // built up, the previous run is closed by adding the larger of its two
                    // heights. Example: sections 10, 20, underlay 25, then 5, underlay 40 give
                    // max(30,25)=30, then max(5,40)=40, for a total of 70.
                    totalMaximumHeight += underlaidHeight > nonUnderlaidHeight ? underlaidHeight : nonUnderlaidHeight;
                    underlaidHeight = 0;
                    nonUnderlaidHeight = 0;
                }

                if (isUnderlay) {
                    // Underlay sections in one run share space, so only the tallest of them counts
                    // rather than their sum.
                    underlaidHeight = section.getHeight() > underlaidHeight ? section.getHeight() : underlaidHeight;
                } else {
                    nonUnderlaidHeight += section.getHeight();
                }
            }
        }

        // Add the larger height of the last group of sections.
        totalMaximumHeight += (underlaidHeight > nonUnderlaidHeight) ? underlaidHeight : nonUnderlaidHeight;

        return totalMaximumHeight;
    }

    /**
     * Return the maximum of all sums of unconditional heights of non-underlaid and underlaid
     * sections of this area.
     */
    public int getUnconditionalSpaceToReserve() {

        FormatFormulaFieldDefinition formula = getAreaProperties().getSuppressFormula();
        // Any suppression on the area, whether by flag or by formula, means no unconditional space
        // is reserved.
        if (getAreaProperties().isSuppress() || !FormulaUtils.skipEvaluation(formula)) {
            return 0;
        }

        int underlaidAndNonUnderlaidHeight = 0;
        int underlaidHeight = 0;
        int totalMaximumHeight = 0;

        // For page footer, go with a special case.
        if (isPageFooterArea() && getAreaProperties().isReserveMinimumPageFooter()) {
            // Reserve space only for the section with the maximum height
            int maximumHeight = 0;
            for (Section section : sections) {
                SectionProperties properties = section.getSectionProperties();
                formula = properties.getSuppressFormula();
                boolean isSectionSuppressed = properties.isSuppress() && FormulaUtils.skipEvaluation(formula);
                if (!isSectionSuppressed) {
                    if (section.getHeight() > maximumHeight) {
                        maximumHeight = section.getHeight();
                    }
                }
            }

            return maximumHeight;

        } else {
            // For other areas, the logic is more complicated to account for underlay sections.
            for (Section section : sections) {
                SectionProperties properties = section.getSectionProperties();
                formula = properties.getUnderlaySectionFormula();
                boolean isUnderlay = properties.isUnderlaySection() || !FormulaUtils.skipEvaluation(formula);
                formula = properties.getSuppressFormula();
                boolean isSectionSuppressed = !properties.isSuppress() && FormulaUtils.skipEvaluation(formula);

                if (isSectionSuppressed) {
                    if (isUnderlay && underlaidAndNonUnderlaidHeight != 0) {
                        totalMaximumHeight += underlaidAndNonUnderlaidHeight > underlaidHeight ? underlaidAndNonUnderlaidHeight
                                                                                              : underlaidHeight;
                        underlaidAndNonUnderlaidHeight = 0;
                        underlaidHeight = 0;
                    }

                    if (isUnderlay) {
                        underlaidHeight = section.getHeight() > underlaidHeight ? section.getHeight() : underlaidHeight;
                    } else {
                        underlaidAndNonUnderlaidHeight += section.getHeight();
                    }
                }
            }

            // Add the larger height of the last group of sections.
            totalMaximumHeight += (underlaidAndNonUnderlaidHeight > underlaidHeight) ? underlaidAndNonUnderlaidHeight
                                                                                    : underlaidHeight;

            return totalMaximumHeight;
        }
    }

    public boolean isMultiColumnArea() {
        return areaPair.isMultiColumnAreaPair();
    }

    public boolean isFixedHeightMultiColumnArea() {
        if (isMultiColumnArea()) {
            ReportDefinition rptDef = getReportDefinition();
            // A positive detail height in the multi-column settings means the area uses a fixed
            // height.
            return rptDef.getMultiColumnInfo().getDetailHeight() > 0;
        }
        return false;
    }

    public String getFullDescription() {
        String desc = "";

        // With exactly one section, that section's own description is used; otherwise a generic
        // label is picked from the kind of the first section.
        assert sections.size() > 0;
        Section firstSection = sections.get(0);
        if (sections.size() == 1) {
            return firstSection.getFullDescription();
        }
        if (firstSection.isPageHeaderSection()) {
            desc = ReportDefinitionResources.loadString("XML_PAGEHEAD");
        } else if (firstSection.isPageFooterSection()) {
            desc = ReportDefinitionResources.loadString("XML_PAGEFOOT");
        } else if (firstSection.isReportHeaderSection()) {
            desc = ReportDefinitionResources.loadString("XML_REPORTHEAD");
        } else if (firstSection.isReportFooterSection()) {
            desc = ReportDefinitionResources.loadString("XML_REPORTFOOT");
        } else if (firstSection.isGroupHeaderSection()) {
            int groupN = firstSection.getGroupN();
            // Group numbers are shown starting at 1, so groupN 0 is shown as 1.
            desc = ReportDefinitionResources.loadMessage("SECLDESCGROUPHDR", new Object[] { new Integer(groupN + 1),
                                                                                           "" });
        } else if (firstSection.isGroupFooterSection()) {
            int groupN = firstSection.getGroupN();
            desc = ReportDefinitionResources.loadMessage("SECLDESCGROUPFTR", new Object[] { new Integer(groupN + 1),
                                                                                           "" });
        } else if (firstSection.isDetailSection()) {
            desc = ReportDefinitionResources.loadString("XML_DETAILS");
        }
        return desc;

    }

    /**
     * Whether any section has an object that is enabled for Take Action system
     */
    public boolean hasTakeActionEnabledObject() {
        // check Sections
        if (sections != null && sections.size() > 0) {
            for (Section sect : sections) {
                if (sect.hasTakeActionEnabledObject()) {
                    return true;
                }
            }
        }
        return false;
    }

    void setupXmlTag() {
        ReportDefinition rptDef = getReportDefinition();
        assert rptDef != null;
        assert xmlTag != null;

        String curTagName = xmlTag.getTagName();
        // An existing tag name is only registered with the report definition; a new name is chosen
        // and registered only when none is set.
        if (curTagName != null && curTagName.length() > 0) {
            // A tag name already exists.  Add it to the
            // reportDefinition's track-keeping.
            rptDef.addXmlTagNameToArray(curTagName);
        } else {
            String tagName;
            if (rptDef.getXMLUseUniqueNames()) {
                tagName = getUniqueTagName();
            } else {
                tagName = getCrystalTagName();
            }
            xmlTag.setTagName(tagName);
            rptDef.addXmlTagNameToArray(tagName);

            // Page areas are suppressed in XML output by default, but only when their tag name is
            // generated here.
            if (isPageArea()) {
                xmlTag.setXmlTagSuppressedFlag(true);
            }
        }
    }

    XmlTag getXmlTag() {
        return xmlTag;
    }

    boolean getSuppressAllChildren() {
        return suppressAllChildren;
    }

    void setSuppressAllChildren(boolean supp) {
        suppressAllChildren = supp;
    }

    /**
     * The unique name is built from the area description, so it needs the report definition and at
     * least one section.
     */
    String getUniqueTagName() {
        ReportDefinition rptDef = getReportDefinition();
        assert rptDef != null;
        return rptDef.createUniqueXmlTagName(getFullDescription());
    }

    String getCrystalTagName() {
        return "FormattedArea";
    }

    void createXmlTag() {
        xmlTag = new XmlTag();
        xmlTag.setXmlTagSuppressedFlag(false);
    }


    /**
     * Gets all field objects in the current area.
     */
    public Set<FieldObject> getFieldObjectsInArea() {
        Set<FieldObject> fieldObjects = new HashSet<FieldObject>();
        // An empty area gives an empty, modifiable set.
        if (sections.size() == 0) {
            return fieldObjects;
        }
        for (Section section : sections) {
            section.getFieldObjectsInArea(fieldObjects);
        }
        return fieldObjects;
    }

}// End of Area.java
