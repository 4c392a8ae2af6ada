package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CDObjectWithName;
import com.dranetor.reports.common.INamedObjectManager;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.MissingFeatureType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The area class represents a "band" that can contain one or more sections. 
 * An area belongs to an area pair, which in turn belongs to a report.
 * @see AreaPair
 * @see Section
 * @see ReportDefinitionModel
 */
public class Area extends CDObjectWithName {
    static final String areaName = "Area";
    static final String pageHeaderAreaName = "PageHeaderArea";
    static final String pageFooterAreaName = "PageFooterArea";
    static final String reportHeaderAreaName = "ReportHeaderArea";
    static final String reportFooterAreaName = "ReportFooterArea";
    static final String groupHeaderAreaName = "GroupHeaderArea";
    static final String groupFooterAreaName = "GroupFooterArea";
    static final String detailAreaName = "DetailArea";

    // Trace flags
    private static final Logger logger20 = LogManager
        .getLogger("com.dranetor.reports.reportdefinition.area");

    private AreaCode areaCode = AreaCode.reportHeader;
    private AreaPair areaPair = null;
    private SectionProperties sectionProperties = null;
    private final List<Section> sections = new ArrayList<>();

    private int position = 0;

    private XmlTag xmlTag = null;

    /**
     * Flag for use with Xml output, saved and loaded with the area.
     */
    private boolean flag = false;

    /**
     * Whether the formatted area counts as having valid properties whatever its section
     * properties say (FormattedArea.hasValidProperties); no file or command sets it.
     */
    private final boolean valid = false;

    /**
     * Creates an empty area; used when loading an area from an archive.
     */
    private Area() {
        // The field default of reportHeader is overwritten with null here, so areaCode stays null
        // until readFromArchive assigns it. Anything that reads it before then (naming, kind
        // tests, toString, logging) throws NullPointerException.
        this(null, null);
    }

    /**
     * Constructor
     * @param areaCode
     * @param areaPair  
     */
    Area(AreaCode areaCode, AreaPair areaPair) {
        this.areaCode = areaCode;
        this.areaPair = areaPair;
        
        this.sectionProperties = SectionProperties.createWithDefaults();

        initXmlTag();
        // getNameManager dereferences getReport(), and getReport() is null without an area pair.
        // An area built with no pair therefore skips this call.
        if (areaPair != null) {
            // result unused; called for its side effects
            getName();
        }
    }

    /**
     * Text representation
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("Area:");
        buffer.append("<name=" + getName() + ">");
        buffer.append("<#areaCode=" + this.areaCode + ">");
        return buffer.toString();
    }

    @Override
    protected String getDefaultNameBase() {
        switch (this.areaCode.getAreaPairKind()) {
        case page:
            return areaCode.isHeader() ? pageHeaderAreaName : pageFooterAreaName;
        case report:
            return areaCode.isHeader() ? reportHeaderAreaName : reportFooterAreaName;
        case group:
            return areaCode.isHeader() ? groupHeaderAreaName : groupFooterAreaName;
        case detail:
            return detailAreaName;
        }
        return areaName;
    }

    @Override
    protected int getNameStartIndex() {
        return 0;
    }

    /**
     * Gets the name manager.
     */
    @Override
    protected INamedObjectManager getNameManager() {
        // Requires an area pair whose report is set. With no pair, getReport() returns null and
        // this throws NullPointerException.
        return getReport().getReportDocument();
    }

    /**
     * Gets the report that contains this area.     
     */
    public ReportDefinitionModel getReport() {
        return areaPair == null ? null : areaPair.getReportDocument();
    }

    /**
     * Internal method that returns the AreaCode of the area
     * @see AreaCode
     */
    public AreaCode getAreaCode() {
        return areaCode;
    }

    /**
     * Finds the field object for the given field definition in the area's sections.
     */
    FieldObject findFieldObject(FieldDefinition fd) {
        for (int i = 0; i < sections.size(); i++) {
            FieldObject fo = sections.get(i).findFieldObject(fd);
            if (fo != null) {
                return fo;
            }
        }
        return null;
    }

    /**
     * Returns the kind of areaPair this area is a part of.
     * @see AreaPairKind
     */
    public AreaPairKind getAreaPairKind() {
        return areaCode.getAreaPairKind();
    }

    /**
     * Indicates if this area is a part of the report area pair or not.
     * @see ReportDefinitionModel
     */
    public boolean isReport() {
        return areaCode.isReport();
    }

    /**
     * Returns true if this area is a part of a group area pair.
     */
    public boolean isGroup() {
        return areaCode.isGroup();
    }

    /**
     * Returns true if this area is a part of a page area pair.
     */
    public boolean isPage() {
        return areaCode.isPage();
    }

    /**
     * Returns true if this area is a part of a detail area pair.
     */
    public boolean isDetail() {
        return areaCode.isDetail();
    }

    /**
     * True if this area is a header area within the area pair.
     */
    public boolean isHeader() {
        return areaCode.isHeader();
    }

    /**
     * Returns true if this area is a report header.
     */
    public boolean isReportHeader() {
        return areaCode.isReportHeader();
    }

    /**
     * Returns true if this area is a report footer.
     */
    public boolean isReportFooter() {
        return areaCode.isReportFooter();
    }

    /**
     * Returns true if this area is a group header.
     */
    public boolean isGroupHeader() {
        return areaCode.isGroupHeader();
    }

    /**
     * Returns true if this area is a group footer.
     */
    public boolean isGroupFooter() {
        return areaCode.isGroupFooter();
    }

    /**
     * @return the area's SectionProperties, but treat this as opaque
     */
    public SectionProperties getSectionProperties() {
        return sectionProperties;
    }

    /**
     * @param sectionProperties
     */
    void setSectionProperties(SectionProperties sectionProperties) {
        this.sectionProperties = sectionProperties;
    }

    /**
     * Collects the field dependencies of the area properties and, if the
     * options ask for it, those of the sections of the area.
     */
    public void collectFieldDependencies(
            Set<FieldDefinition> storeDependenciesIn,
            DependencyFieldSetOptions dependencyFieldSetOptions) {
        sectionProperties.collectDependencyFields(storeDependenciesIn, dependencyFieldSetOptions);

        if (dependencyFieldSetOptions.includeSections) {
            for (Section section : sections) {
                section.addFieldDependencies(storeDependenciesIn, dependencyFieldSetOptions);
            }
        }
    }

    /**
     * Returns true if the area or any section in the area have
     * a formula.
     */
    public boolean hasFormattingFormula() {
        if (sectionProperties.hasFormulaDefinitions()) {
            return true;
        }
        
        for (Section section : sections) {
            if (section.hasConditionalFormatting()) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Returns the areaPair of this area.
     * @see AreaPair
     */
    public AreaPair getAreaPair() {
        return areaPair;
    }

    /**
     * Internal method.
     * Set the parent areaPair for this area.
     * @see AreaPair
     */
    void setAreaPair(AreaPair areaPair) {
        this.areaPair = areaPair;
    }

    /**
     * Internal method for convenience.
     * Returns the last section of the list of sections.
     */
    public Section getLastSection() {
        if (sections.isEmpty()) {
            assert false;
            return null;
        }

        return sections.get(sections.size() - 1);
    }

    /**
     * Returns the section at the specified location from the area pair.
     * A negative index stands for the end of the section list.
     */
    public Section getSection(int index) {
        // A negative index is replaced by the current section count, i.e. the slot just past the
        // last section. For example, with 3 sections, -1 becomes 3. The lookup goes through the
        // area pair, so the pair must be set.
        if (index < 0) {
            index = getSections().size();
        }
        return getAreaPair().getSection(isHeader(), index);
    }

    /**
     * Internal function used to add a section to the section list
     */
    void addSection(Section section) {
        if (section != null) {

            // A null section is ignored. Duplicates are rejected only when assertions are enabled;
            // otherwise they are added a second time. The section's index is not touched here.
            assert !sections.contains(section) : "Failed Assert: !sections.contains (section)";
            sections.add(section);
        }
    }

    /**
     * Internal function used to place a section at the appropriate
     * location inside the section list.
     */
    void insertSection(Section section) {
        // The section's own index decides where it goes, so it must be in 0..size or add throws
        // IndexOutOfBoundsException. Sections at and after that slot are renumbered first, so
        // every index keeps matching its list position. For example, inserting at 1 into indices
        // 0,1,2 turns the old 1 and 2 into 2 and 3.
        int index = section.getLevel();

        for (int i = index; i < sections.size(); i++) {
            sections.get(i).setIndex(i + 1);
        }

        sections.add(index, section);
    }

    /**
     * Remove a section from the area. If only one section is left, some of
     * its properties are moved to the area it belongs to.
     * @see ReportDefinitionModel
     * @see Section
     */
    void removeSection(Section section) {
        // Renumbering uses the removed section's index, so that index must still equal its list
        // position when this is called. Sections after it move down by one.
        for (int i = section.getLevel() + 1; i < sections.size(); i++) {
            sections.get(i).setIndex(i - 1);
        }

        sections.remove(section);
        section.unregisterName();

        // The null check covers an area left empty. Properties move only when exactly one section
        // remains.
        Section oldSec = sections.isEmpty() ? null : sections.get(0);
        // With a single remaining section, its new-page-before/after, reset-page-number and
        // keep-together settings (flags and formulas) move to the area and are cleared on the
        // section. Read-only is copied to the area but left set on the section.
        if (sections.size() == 1 && oldSec.getArea() != null) {

            SectionProperties spOld = oldSec.getSectionProperties();
            SectionProperties spNew = oldSec.getArea().getSectionProperties();
            spNew.setNewPageBefore(spOld.isNewPageBefore());
            spNew.setNewPageBeforeFormula(spOld.getNewPageBeforeFormula());
            spOld.setNewPageBefore(false);
            spOld.setNewPageBeforeFormula(null);

            spNew.setNewPageAfter(spOld.isNewPageAfter());
            spNew.setNewPageAfterFormula(spOld.getNewPageAfterFormula());
            spOld.setNewPageAfter(false);
            spOld.setNewPageAfterFormula(null);

            spNew.setResetPageNAfter(spOld.isResetPageNAfter());
            spNew.setResetPageNAfterFormula(spOld.getResetPageNAfterFormula());
            spOld.setResetPageNAfter(false);
            spOld.setResetPageNAfterFormula(null);

            spNew.setKeepTogether(spOld.isKeepTogether());
            spNew.setKeepTogetherFormula(spOld.getKeepTogetherFormula());
            spOld.setKeepTogether(false);
            spOld.setKeepTogetherFormula(null);

            spNew.setReadOnly(spOld.isReadOnly());
        }
    }

    /**
     * Returns the number of sections in the area that are not suppressed
     *
     * @return The number of sections that are not suppressed.
     */
    public int countVisibleSections() {
        int count = 0;

        for (Section section : sections) {
            if (!section.getSectionProperties().isSuppressed()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Internal function.
     * Indicates if this area can be suppressible.
     * @param groupLevel - The level of the specific group level if this area is a group area, 
     * otherwise should be -1;
     * @return true if an area is allowed to be suppressed. 		
     */
    public boolean isSuppressibleAt(int groupLevel) {

        // -1 means no group level is given, so the area is never treated as suppressed externally.
        // Otherwise a detail area is external from the report's group count + 1 onward, and any
        // other area from its own group level + 1. For example, a group area at level 1 is
        // external for groupLevel 2 and above.
        boolean uppressedExternally = false;

        if (groupLevel != -1) {
            uppressedExternally = groupLevel >= (isDetail() ? (getReport()
                .getGroupCount() + 1) : (getGroupLevel() + 1));
        }

        FormatFormulaFieldDefinition areaFormat = sectionProperties.getHideAreaFormula();
        boolean areaSuppressed = (this.sectionProperties.isHideArea() && FormulaFieldDefinition
            .isNullOrNoCode(areaFormat));

        // A hidden area without a hide formula counts as suppressible only when it is not
        // suppressed externally. In the external case the decision falls to the section checks
        // below.
        if (areaSuppressed && !uppressedExternally) {
            return true;
        }

        // Area is suppressed externally, does the it contain suppressible
        // sections?
        boolean sectionsSuppressible = false;
        FormatFormulaFieldDefinition ffs = sectionProperties.getSuppressFormula();
        sectionsSuppressible = (sectionProperties.isSuppressed() && FormulaFieldDefinition
            .isNullOrNoCode(ffs));
        if (sectionsSuppressible) {
            return true;
        }

        // Every section must be either zero height or unconditionally suppressed, so one visible
        // section returns false. An area with no sections returns true.
        for (Section sect : sections) {
            SectionProperties sp = sect.getSectionProperties();
            ffs = sp.getSuppressFormula();
            sectionsSuppressible = (sect.getHeight() == 0)
                    || (sp.isSuppressed() && FormulaFieldDefinition.isNullOrNoCode(ffs));
            if (!sectionsSuppressible) {
                return false;
            }
        }

        return true;
    }

    /**
     * Internal function.
     * Indicates if this area can be suppressible.
     * @see Area::isSuppressibleAt
     */
    public boolean isSuppressible() {
        return isSuppressibleAt(-1);
    }

    /**
     * Internal function.
     * @return true if the area level hide property is not set and the area
     * has no hide formula with code.
     */
    public boolean isFormulaSuppressed() {
        FormatFormulaFieldDefinition areaFormat = sectionProperties.getHideAreaFormula();
        return (!this.sectionProperties.isHideArea() && FormulaFieldDefinition
            .isNullOrNoCode(areaFormat));
    }

    /**
     * Internal function.
     * Indicates if this area is suppressible at least partially 
     */
    public boolean hasPartialFormula() {
        //Area Level;
        FormatFormulaFieldDefinition areaFormat = sectionProperties.getHideAreaFormula();
        // Returns true only when three things hold: the area is hidden with no hide formula, the
        // area-level suppress is not unconditional, and at least one section is not
        // unconditionally suppressed. An area with no sections returns false.
        FormatFormulaFieldDefinition areaSectionFormat = sectionProperties.getSuppressFormula();

        boolean areaSuppressible = (this.sectionProperties.isHideArea() && FormulaFieldDefinition
            .isNullOrNoCode(areaFormat));
        if (areaSuppressible) {
            boolean sectionsSuppressible = false;
            sectionsSuppressible = (sectionProperties.isSuppressed() && FormulaFieldDefinition
                .isNullOrNoCode(areaSectionFormat));
            if (!sectionsSuppressible) {
                //Sections
                for (Section sect : sections) {
                    final SectionProperties sp = sect.getSectionProperties();
                    final FormatFormulaFieldDefinition ffs = sp.getSuppressFormula();
                    sectionsSuppressible = (sp.isSuppressed() && FormulaFieldDefinition
                        .isNullOrNoCode(ffs));
                    if (!sectionsSuppressible) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Get the group level of the area.
     */
    public int getGroupLevel() {
        return areaCode.getGroupLevel();
    }

    /**
     * Set the group level of the area.  
     * @param groupLevel
     */
    void setGroupLevel(int groupLevel) {
        // AreaCode is immutable, so a level change builds a new code and pushes the same level to
        // every section. An unchanged level returns before touching the sections.
        if (areaCode.getGroupLevel() == groupLevel) {
            return;
        }

        areaCode = new AreaCode(areaCode.getAreaPairKind(), groupLevel,
            areaCode.isHeader());

        for (Section section : sections) {
            section.setAreaPairKindIndex(groupLevel);
        }
    }

    /**
     * Replaces the sections of the area and renumbers them.
     * @param newSections 	
     */
    void setSections(List<Section> newSections) {
        // The list is cleared before the copy. Passing this area's own getSections() view would
        // therefore leave it empty. Indices are then reset to 0..n-1 in the given order.
        sections.clear();
        sections.addAll(newSections);

        for (int i = 0; i < sections.size(); i++) {
            sections.get(i).setIndex(i);
        }
    }

    /**
     * Returns a list of the sections in the area.
     */
    public List<Section> getSections() {
        // This is a read-only view, not a copy, so it reflects later adds and removes.
        return Collections.unmodifiableList(sections);
    }

    /**
     * Returns the position of the area.
     * @see ReportDefinitionModel
     */
    public int getPosition() {
        return position;
    }

    /**
     * Sets the area's position. 
     * @see Area::getPosition
     */
    void setPosition(int position) {
        this.position = position;
    }

    /**
     * Writes to the specified archive
     */
    void writeToArchive(ITslvOutputRecordArchive tslvArchive,
            ReportDefinitionModel report) throws SaveLoadException, ArchiveException {

        // Field order must match readFromArchive: position, section count, name data, the -1
        // placeholder, xml tag, flag. Then come the area code, the area properties, each section,
        // and the closing record.
        tslvArchive.startRecord(8208, 3072, 4);

        tslvArchive.storeInt32(this.position);
        // The count is written as unsigned 16-bit, so it must stay within 0..65535 to round-trip.
        tslvArchive.storeInt16u(this.sections.size());

        super.saveToTslvArchive(tslvArchive);

        // old document specific data
        tslvArchive.storeInt32(-1);

        this.xmlTag.saveRecord(tslvArchive);
        tslvArchive.storeBoolean(this.flag);
        tslvArchive.endRecord();

        this.areaCode.writeToArchive(tslvArchive);

        // section properties
        this.sectionProperties.writeRecords(tslvArchive, report);

        for (Section section : sections) {
            section.saveRecord(tslvArchive, report);
        }

        // This empty closing record follows the last section. The reader requires it after reading
        // exactly the stored number of sections.
        tslvArchive.startRecord(8209, 3072, 0);
        tslvArchive.endRecord();
    }

    /**
     * Initializes this instance from an archive.
     */
    void readFromArchive(ITslvInputRecordArchive tslvArchive,
            ReportDefinitionModel report, AreaPair areaPair)
            throws SaveLoadException, ArchiveException {

        // set back ref to the areaPair that is going to hold this area
        this.areaPair = areaPair;

        assert this.areaPair != null;

        tslvArchive.loadNextRecord(8208, 3072, 8001);
        this.position = tslvArchive.loadInt32();

        // save the section count for later use - we read the sections after
        // we have loaded the sectionProperties.
        int sectionCount = tslvArchive.loadInt16u();

        // Each optional field is read only if the record still has bytes left. A record that ends
        // early leaves the name unchanged, the xml tag at its default and the flag false. The name
        // data and the placeholder are read together.
        if (tslvArchive.getNBytesLeftInRecord() > 0) {
            super.loadFromTslvArchive(tslvArchive, report.getReportDocument());
            // skip the old document specific data
            tslvArchive.loadInt32();
        }

        if (tslvArchive.getNBytesLeftInRecord() > 0) {
            this.xmlTag.loadRecord(tslvArchive);
        }

        if (tslvArchive.getNBytesLeftInRecord() > 0) {
            this.flag = tslvArchive.loadBoolean();
        }

        // Skipping the rest lets a record carry trailing fields this reader does not know.
        tslvArchive.skipRestOfRecord();

        // grab the areaCode of this area.
        areaCode = AreaCode.readFromArchive(tslvArchive);

        // getDefaultNameBase needs areaCode, which is assigned just above. This logging must stay
        // after that read.
        if (logger20.isDebugEnabled()) {
            logger20.debug("### Loading " + getDefaultNameBase());
        }

        // The area properties
        sectionProperties.readRecords(tslvArchive, report);

        if (sectionProperties.isReadOnly()) {
            getReport().getReportDocument().setMissingFeature(MissingFeatureType.readOnlyObjectFormatProperty, true);
        }

        // sections
        for (int count = 0; count < sectionCount; count++) {
            Section section = Section.loadSection(tslvArchive, report, this);
            if (logger20.isDebugEnabled()) {
                logger20.debug("## Loaded Section " + section.getName());
            }

            // Sections are placed by the index each one carries, not by read order. insertSection
            // renumbers any sections it displaces.
            this.insertSection(section);

            if (section.getSectionProperties().isReadOnly()) {
                getReport().getReportDocument().setMissingFeature(MissingFeatureType.readOnlyObjectFormatProperty, true);
            }
        }

        // The closing record must follow the last section, and its content is skipped.
        tslvArchive.loadNextRecord(8209, 3072, 8001);
        tslvArchive.skipRestOfRecord();
    }

    /**		
     * Loads an area from a archive.
     */
    static Area loadArea(ITslvInputRecordArchive tslvArchive,
            ReportDefinitionModel reportDef, AreaPair areaPair)
            throws SaveLoadException, ArchiveException {

        // The private constructor leaves areaCode null. The area is usable only after
        // readFromArchive has set it.
        Area area = new Area();
        area.readFromArchive(tslvArchive, reportDef, areaPair);
        if (logger20.isDebugEnabled()) {
            logger20.debug("### Loaded " + area.getDefaultNameBase());
        }

        return area;
    }

    /**
     * Saves an area to an archive.
     * @param archive
     * @exception ArchiveException
     * @exception SaveLoadException
     */
    @Override
    public void saveToArchive(IOutputArchive archive) throws ArchiveException,
            SaveLoadException {
        // This format holds only position, properties, area code, xml tag and flag, with no name
        // or sections. load must read them in this exact order.
        archive.storeInt32(position);
        sectionProperties.saveToArchive(archive);
        AreaCode.writeToArchive(archive, areaCode);
        xmlTag.save(archive);
        archive.storeBoolean(getFlag());
    }

    /**
     * Loads an area from an archive.
     * @param archive
     * @exception ArchiveException
     */
    public void load(IInputArchive archive, IFieldManager fieldManager)
            throws ArchiveException, SaveLoadException {
        position = archive.loadInt32();
        sectionProperties.loadFromArchive(archive, fieldManager);
        areaCode = AreaCode.readFromArchive(archive);
        xmlTag.load(archive);
        setFlag(archive.loadBoolean());
    }

    /**
     * Calculates the minimum height of the area.  Note that in the case of a
     * report footer area and the property that forces the footer to print at the
     * bottom of the page, the method will return the height of its tallest shown section.
     */
    public int getRequiredHeight() {
        FormatFormulaFieldDefinition ffs;
        ffs = getSectionProperties().getSuppressFormula();
        // An area that is suppressed with no suppress formula code needs no height.
        if (getSectionProperties().isSuppressed() && FormulaFieldDefinition.isNullOrNoCode(ffs)) {
            return 0;
        }

        int reqHeight = 0;

        int maxHeightInGroup = 0;
        int heightInRun = 0;
        int maxBuildHeight = 0;

        // A report footer printed at the bottom of the page needs only its tallest section that is
        // not unconditionally suppressed.
        if (isReportFooter() && getSectionProperties().isPrintAtBottomOfPage()) {
            //The method differs slightly here, it basically takes the max height of 
            //what ever is displayed and uses that.
            Iterator iter = this.getSections().iterator();
            while (iter.hasNext()) {
                Section section = (Section) iter.next();
                SectionProperties sp = section.getSectionProperties();
                ffs = sp.getSuppressFormula();
                if (sp.isSuppressed()
                        && FormulaFieldDefinition
                            .isNullOrNoCode(ffs)) {
                    continue;
                }
                if (section.getHeight() > maxBuildHeight) {
                    maxBuildHeight = section.getHeight();
                }
            }
            return maxBuildHeight;
        }

        Iterator iter = this.getSections().iterator();
        while (iter.hasNext()) {
            Section section = (Section) iter.next();
            SectionProperties sp = section.getSectionProperties();
            FormatFormulaFieldDefinition heightForm = sp.getUnderlaySectionFormula();
            boolean dmPosition;
            // A section counts as underlay only when the flag is set and there is no underlay
            // formula code. A section with a formula stacks like a normal one.
            dmPosition = (sp.isUnderlaySection() && FormulaFieldDefinition
                .isNullOrNoCode(heightForm));
            ffs = sp.getSuppressFormula();
            if (sp.isSuppressed()
                    && FormulaFieldDefinition.isNullOrNoCode(ffs)) {
                continue;
            }
            // An underlay section shares space with the run of normal sections that follows it,
            // and the taller of the two counts. Heights 100 (underlay), 40, 30, 50 (underlay), 20
            // give max(100, 70) + max(50, 20) = 150. Consecutive underlay sections count only
            // their tallest.
            if (dmPosition && heightInRun != 0) {
                reqHeight += (maxHeightInGroup > heightInRun) ? maxHeightInGroup
                        : heightInRun;
                maxHeightInGroup = 0;
                heightInRun = 0;
            }

            if (dmPosition) {
                maxHeightInGroup = (section.getHeight() > maxHeightInGroup) ? section
                    .getHeight() : maxHeightInGroup;
            } else {
                heightInRun += section.getHeight();
            }
        }

        reqHeight += (maxHeightInGroup > heightInRun) ? maxHeightInGroup
                : heightInRun;

        return reqHeight;
    }

    /**
     * Calculates the minimum height of the area given that not all
     * objects will display (suppressed or auto-suppressed).
     * Note that in the case of a report footer area and the property
     * that forces the footer to print at the bottom of the page, the method
     * will return the height of its tallest shown section.
     */
    public int getMinHeight() {
        FormatFormulaFieldDefinition ffs;
        ffs = getSectionProperties().getSuppressFormula();
        // The area is zero unless its suppress flag is off and it has no suppress formula code. A
        // formula alone is enough to return 0.
        if (!getSectionProperties().isSuppressed()
                && FormulaFieldDefinition.isNullOrNoCode(ffs)) {
            // the area is not auto suppressible or suppressed by formula
        } else {
            return 0;
        }

        int minHeight = 0;

        int maxHeightInGroup = 0;
        int heightInRun = 0;
        int maxBuildHeight = 0;

        // This branch skips only unconditionally suppressed sections, the same rule as
        // getRequiredHeight.
        if (isReportFooter() && getSectionProperties().isPrintAtBottomOfPage()) {
            //The method differs slightly here, it basically takes the max height of 
            //what ever is displayed/printed and uses that.
            Iterator iter = this.getSections().iterator();
            while (iter.hasNext()) {
                Section section = (Section) iter.next();
                SectionProperties sp = section.getSectionProperties();

                ffs = sp.getSuppressFormula();
                if (sp.isSuppressed()
                        && FormulaFieldDefinition
                            .isNullOrNoCode(ffs)) {
                    continue;
                }
                if (section.getHeight() > maxBuildHeight) {
                    maxBuildHeight = section.getHeight();
                }
            }
            return maxBuildHeight;
        }

        Iterator iter = this.getSections().iterator();
        while (iter.hasNext()) {
            Section section = (Section) iter.next();
            SectionProperties sp = section.getSectionProperties();

            FormatFormulaFieldDefinition heightForm = sp.getUnderlaySectionFormula();
            boolean dmPosition;
            // Unlike getRequiredHeight, a section counts as underlay when the flag is set or when
            // it has underlay formula code.
            dmPosition = !(!sp.isUnderlaySection() && FormulaFieldDefinition
                .isNullOrNoCode(heightForm));
            ffs = sp.getSuppressFormula();
            // Any section that is suppressed or has suppress formula code is left out of the
            // minimum.
            if (!sp.isSuppressed()
                    && FormulaFieldDefinition.isNullOrNoCode(ffs)) {
                // the section is not auto suppressible or suppressed by formula
            } else {
                continue;
            }
            if (dmPosition && heightInRun != 0) {
                minHeight += (maxHeightInGroup > heightInRun) ? maxHeightInGroup
                        : heightInRun;
                maxHeightInGroup = 0;
                heightInRun = 0;
            }

            if (dmPosition) {
                maxHeightInGroup = (section.getHeight() > maxHeightInGroup) ? section
                    .getHeight() : maxHeightInGroup;
            } else {
                heightInRun += section.getHeight();
            }
        }

        minHeight += (maxHeightInGroup > heightInRun) ? maxHeightInGroup
                : heightInRun;

        return minHeight;
    }

    /**
     * Returns true if the area pair of the area has been formatted.
     */
    public boolean hasAreaPair() {
        // Returns the pair's formatted state. It throws NullPointerException when no area pair is
        // set.
        return areaPair.hasColumns();
    }

    /**
     * Determines whether or not the area has report objects associated with it.
     *  
     */
    public boolean hasReportObjects() {
        // True only when the pair is formatted with columns and the report's multi-column info
        // gives the details a width.
        return hasAreaPair()
                ? getReport().getMultiColumnInfo().getDetailWidth() > 0
                : false;
    }

    /**		
     * Determines the summary text of this area used in the section explorer.
     */
    public String getSectionDescription() {
        String sectionDescription = "";

        // Requires at least one section. With assertions off, an empty area throws
        // IndexOutOfBoundsException from get(0).
        assert sections.size() > 0;
        Section section = sections.get(0);
        // A single section describes itself. With more sections, a generic label is chosen from
        // the kind of the first one.
        if (sections.size() == 1) {
            sectionDescription = section.getTypeName();
        } else if (section.getSectionCode().getArea().isPageHeader()) {
            sectionDescription = ReportDefinitionResources.loadString(
                getReport().getLocale(), "XML_PAGEHEAD");
        } else if (section.getSectionCode().getArea().isPageFooter()) {
            sectionDescription = ReportDefinitionResources.loadString(
                getReport().getLocale(), "XML_PAGEFOOT");
        } else if (section.isReportHeaderSection()) {
            sectionDescription = ReportDefinitionResources.loadString(
                getReport().getLocale(), "XML_REPORTHEAD");
        } else if (section.isReportFooterSection()) {
            sectionDescription = ReportDefinitionResources.loadString(
                getReport().getLocale(), "XML_REPORTFOOT");
        } else if (section.getSectionCode().getArea().isGroupHeader()) {
            // Group numbers are shown one-based, so level 0 reads as group 1.
            sectionDescription = ReportDefinitionResources.loadMessage(
                getReport().getLocale(), "SECLDESCGROUPHDR", new Object[]{
                        new Integer(section.getArea().getGroupLevel() + 1), ""});
        } else if (section.getSectionCode().getArea().isGroupFooter()) {
            sectionDescription = ReportDefinitionResources.loadMessage(
                getReport().getLocale(), "SECLDESCGROUPFTR", new Object[]{
                        new Integer(section.getArea().getGroupLevel() + 1), ""});
        } else if (section.isLongSection()) {
            sectionDescription = ReportDefinitionResources.loadString(
                getReport().getLocale(), "XML_DETAILS");
        }

        return sectionDescription;
    }

    /**
     * Adds the name of the area's xml tag to the report. If the tag has no
     * name yet, a name is generated and set first.
     */
    void updateXmlName() {
        final ReportDefinitionModel reportModel = getReport();
        assert reportModel != null;

        assert this.xmlTag != null;
        String name = this.xmlTag.getName();

        // A null or empty name counts as no name. An existing name is registered unchanged, and
        // only a generated name can make the tag hidden.
        if (name != null && name.length() > 0) {
            reportModel.addXmlTag(name);
        } else {
            // Generate a name
            if (reportModel.isXmlReport()) {
                // The localized name comes from getSectionDescription, so the area needs at least
                // one section here.
                name = getLocalizedName();
            } else {
                name = getFormattedAreaName();
            }

            // Now set this new name into the xml tag and add it to the report.
            this.xmlTag.setName(name);
            reportModel.addXmlTag(name);
                        
            // Report header and footer areas get their generated tag hidden. Other areas keep the
            // visibility set in initXmlTag.
            if (isReport()) {
                final boolean newhidden = true;
                this.xmlTag.setHidden(newhidden);
            }
        }
    }

    /**
     * Returns the XML tag used in the XML report format, if applicable
     */
    XmlTag getXmlTag() {
        return xmlTag;
    }

    public boolean isValid() {
        return valid;
    }

    boolean getFlag() {
        return flag;
    }

    /**
     * Whether the area is reached through a hyperlink: the flag the area keeps and loads (objects
     * of such an area get hidden XML tags too, see ReportObject.prepareXmlTag).
     */
    boolean isHyperlink() {
        return flag;
    }

    /**
     * Whether the area is shown only on drill-down: it is hidden (its properties' hide-area
     * setting).
     */
    boolean isDrillDown() {
        return getSectionProperties().isHideArea();
    }

    /**
     * The height the area always takes on a page: the summed height of its sections that are
     * neither suppressed nor suppressed by a formula; 0 when the area itself is.
     */
    int getUnconditionalSpaceToReserve() {
        if (getSectionProperties().isSuppressed()
                || !FormulaFieldDefinition.isNullOrNoCode(getSectionProperties().getSuppressFormula())) {
            return 0;
        }
        int space = 0;
        for (Section section : sections) {
            SectionProperties properties = section.getSectionProperties();
            if (!properties.isSuppressed() && FormulaFieldDefinition.isNullOrNoCode(properties.getSuppressFormula())) {
                space += section.getHeight();
            }
        }
        return space;
    }

    /**
     * Whether printing the area can change shared variables: a formula field shown in one of its
     * sections has side effects on shared variables.
     */
    boolean hasSideEffectsOnSharedVariables() {
        for (Section section : sections) {
            for (ReportObject object : section.getReportObjects()) {
                if (object instanceof FieldObject) {
                    FieldDefinition field = ((FieldObject) object).getFieldDefinition();
                    if (field instanceof FormulaFieldDefinitionBase
                            && ((FormulaFieldDefinitionBase) field).hasSharedSideEffects()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    void setFlag(boolean value) {
        flag = value;
    }

    /**
     * Creates an xml name for the area from its section description.
     */
    String getLocalizedName() {
        final ReportDefinitionModel reportModel = getReport();
        assert reportModel != null;

        String description = getSectionDescription();
        return reportModel.normalizeXmlName(description);
    }

    String getFormattedAreaName() {
        return "FormattedArea";
    }

    /** 
     * Internal function used to initialize the xml tag for this area.
     */
    void initXmlTag() {
        // Always replaces any existing tag with a new visible one.
        this.xmlTag = new XmlTag();
        this.xmlTag.setHidden(false);
    }

}
