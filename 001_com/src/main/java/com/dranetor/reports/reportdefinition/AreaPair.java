/*
 * Models a report region as a pair of areas, a primary (header) area and a secondary (footer)
 * area, each holding sections, with nested subclasses for the page, report, group and detail
 * kinds. The two-argument constructor builds both areas from the pair's code, and each subclass
 * constructor then adds one starting section to each area it uses. Saving goes through a subclass
 * writeRecord that opens a record, stores its own fields and the XML tag, closes it, writes the
 * code and both areas after it, and ends with an empty closing record. Loading starts in the
 * static loadAreaPair, which reads the next record header and hands the open record to the
 * matching subclass loader to read back in the same order. The document, code, areas and XML tag
 * are shared by all kinds, and assignName needs the document and the tag set first.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Sections are reached only through the two areas; the pair stores none itself, and section-based
 * queries such as isEmpty, getSection and getAllSections read the areas' lists.
 */
public abstract class AreaPair extends CDObjectWithDependencies {
    /**
     * Set by the two-argument constructor, by setReportDocument, or by readAreas during loading; a
     * pair built with the no-argument constructor has none until one of these runs.
     */
    protected ReportDefinitionModel reportDocument = null;
    /**
     * Holds the kind and group index that isSpanning, isRepeating, isMultiPage and the group
     * methods read; setGroupIndex replaces it with a new code object rather than changing it.
     */
    protected AreaPairCode areaPairCode = null;
    /**
     * Null until the two-argument constructor or readAreas runs; only clearAreas and
     * collectDependencies check for null, and the other area methods dereference both areas
     * directly.
     */
    protected Area primaryArea = null;
    protected Area secondaryArea = null;
    /**
     * Created by initXmlTag from the no-argument constructor, which every constructor path
     * reaches, so each pair has a tag once built.
     */
    protected XmlTag xmlTag = null;

    /**
     * Used by the loaders: it leaves code, document and areas null so that readAreas can fill them
     * from the archive.
     */
    AreaPair() {
        this.initXmlTag();
    }
    
    AreaPair(AreaPairCode areaPairCode, ReportDefinitionModel reportDocument) {
        this();
        this.areaPairCode = areaPairCode;
        this.reportDocument = reportDocument;
        
        // Add a primary and secondary area to this area pair
        this.primaryArea = new Area(new AreaCode(areaPairCode.getKind(), areaPairCode.getGroupIndex(), true), this);
        this.secondaryArea = new Area(new AreaCode(areaPairCode.getKind(), areaPairCode.getGroupIndex(), false), this);
    }
    
    /**
     * Gives each existing area a fresh empty section list. Afterwards getPrimarySection and
     * getSecondarySection throw IndexOutOfBoundsException until a section is added again, because
     * they read the last element.
     */
    void clearAreas() {
        if ( this.primaryArea != null ) {
            this.primaryArea.setSections(new ArrayList<Section>());
        }        
        if ( this.secondaryArea != null ) {
            this.secondaryArea.setSections(new ArrayList<Section>());
        }
    }
    
    public String toString() {
        StringBuilder areaPairString = new StringBuilder("AreaPair:");
        areaPairString.append("<AreaPairCode=" + this.areaPairCode + ">");
        return areaPairString.toString();
    }
    
    public ReportDefinitionModel getReportDocument() {
        return this.reportDocument;
    }
    
    void setReportDocument(ReportDefinitionModel reportDocument) {
        this.reportDocument = reportDocument;
    }
    
    public AreaPairCode getAreaPairCode() {
        return this.areaPairCode;
    }
    
    /**
     * Base value for pairs outside the group nesting; the report pair returns 0 and a group pair
     * returns its group index plus one.
     */
    public int getNestingLevel() {
        return -1;
    }
    
    public boolean isSpanning() {
        return this.areaPairCode.isSpanning();
    }
    
    /**
     * The repeating area pair is the report area pair (SummaryFieldDefinition saves it as 0).
     */
    public boolean isRepeating() {
        return this.areaPairCode.isReport();
    }
    
    public boolean isMultiPage() {
        return this.areaPairCode.isMultiPage();
    }
    
    public Area getPrimaryArea() {
        return this.primaryArea;
    }
    
    public Area getSecondaryArea() {
        return this.secondaryArea;
    }

    /**
     * The summaries placed in this area pair; each summary adds itself when it is put here and
     * removes itself when it leaves or is deleted.
     */
    private final List<SummaryFieldDefinition> summaryFields = new ArrayList<SummaryFieldDefinition>();

    /**
     * Keeps the list free of duplicates: a summary already present (by equals) is not added again,
     * so a repeated add leaves the count unchanged.
     */
    void addSummaryField(SummaryFieldDefinition summaryField) {
        if (!this.summaryFields.contains(summaryField)) {
            this.summaryFields.add(summaryField);
        }
    }

    /**
     * Removes the first matching entry; a summary that is not present leaves the list unchanged.
     */
    void removeSummaryField(SummaryFieldDefinition summaryField) {
        this.summaryFields.remove(summaryField);
    }

    /**
     * The position of the summary among this pair's summaries, -1 when it is not one of them.
     */
    int indexOfSummaryField(SummaryFieldDefinition summaryField) {
        return this.summaryFields.indexOf(summaryField);
    }

    /**
     * Called once the pair has left the definition: it lets go of the summaries it holds and gives
     * its areas' names back to the document, as a removed section gives back its own.
     */
    void dispose() {
        this.summaryFields.clear();
        // Both areas are dereferenced, so dispose assumes a pair whose areas exist.
        this.primaryArea.unregisterName();
        this.secondaryArea.unregisterName();
    }

    /**
     * The section at index of the header (primary) or footer (secondary) area; null for an index
     * past its last section.
     */
    public Section getSection(boolean isHeader, int index) {
        // A negative index is not guarded and makes get throw IndexOutOfBoundsException. Example:
        // a header area with 2 sections returns the second for index 1 and null for index 2.
        List<Section> sections = (isHeader ? this.primaryArea : this.secondaryArea).getSections();
        return index < sections.size() ? sections.get(index) : null;
    }

    /**
     * The sections of the primary area followed by those of the secondary area.
     */
    public List<Section> getAllSections() {
        // Builds a new list, so changes to the result do not reach the areas. Example: 2 primary
        // and 1 secondary section give 3 entries, the primary ones first.
        List<Section> sections = new ArrayList<Section>(this.primaryArea.getSections());
        sections.addAll(this.secondaryArea.getSections());
        return sections;
    }
    
    
    
    /**
     * Returns the last section of the primary area; with 3 sections it reads index 2. An empty
     * area makes get(-1) throw IndexOutOfBoundsException.
     */
    public Section getPrimarySection() {
        List primaryAreaSections = this.primaryArea.getSections();
        return (Section) primaryAreaSections.get(primaryAreaSections.size() - 1);
    }
    
    /**
     * Same rule as getPrimarySection for the secondary area: the last section, and an exception
     * when the area is empty.
     */
    public Section getSecondarySection() {
        List secondaryAreaSections = this.secondaryArea.getSections();
        return (Section) secondaryAreaSections.get(secondaryAreaSections.size() - 1);
    }
    
    /**
     * Position in the document's list by indexOf, so -1 when this pair is not in it.
     */
    public int indexInDocument() {
        return this.reportDocument.getAreaPairs().indexOf(this);
    }
    
    /**
     * Delegates with -1 as the formatting information, so the visible check uses the same rule as
     * isLayoutVisible.
     */
    public boolean isVisible() {
        return this.isLayoutVisible(-1);
    }
    
    /**
     * True only when neither area is suppressible at the given information; DetailAreaPair
     * overrides this to check its primary area alone.
     */
    public boolean isLayoutVisible(int formattingInformation) {
        return !this.primaryArea.isSuppressibleAt(formattingInformation) && !this.secondaryArea.isSuppressibleAt(formattingInformation);
    }

    /**
     * Both areas must be suppressible at the given group level for the pair to be always invisible.
     */
    public boolean isAlwaysInvisible(int groupLevel) {
        return this.primaryArea.isSuppressibleAt(groupLevel) && this.secondaryArea.isSuppressibleAt(groupLevel);
    }
    
    /**
     * True only when both areas have no sections; DetailAreaPair checks only its primary area.
     */
    public boolean isEmpty() {
        return this.primaryArea.getSections().isEmpty() && this.secondaryArea.getSections().isEmpty();
    }
    
    /**
     * Since && binds tighter than ||, the result is true when the primary area breaks before and
     * the secondary breaks before or after, or when the secondary breaks before and the primary
     * breaks after. Example: primary before and secondary after gives true; primary after and
     * secondary after only gives false.
     */
    public boolean needsPagination() {
        boolean primaryAreaBreakBeforeSection = this.primaryArea.getSectionProperties().isNewPageBefore();
        boolean secondaryAreaBreakBeforeSection = this.secondaryArea.getSectionProperties().isNewPageBefore();
        boolean primaryAreaBreakAfterSection = this.primaryArea.getSectionProperties().isNewPageAfter();
        boolean secondaryAreaBreakAfterSection = this.secondaryArea.getSectionProperties().isNewPageAfter();
        return primaryAreaBreakBeforeSection && (secondaryAreaBreakBeforeSection || secondaryAreaBreakAfterSection) || secondaryAreaBreakBeforeSection && primaryAreaBreakAfterSection;
    }
    
    /**
     * Factory used by the subclasses: true asks for a section of the primary area, false for one
     * of the secondary area; the detail kind ignores the flag.
     */
    abstract Section createSection(boolean primaryOrSecondary, int sectionCode);
    
    /**
     * Collects the fields of the primary area and then the secondary area into the same visited
     * set; GroupAreaPair adds its options and properties before calling this.
     */
    public void collectDependencies(Set<FieldDefinition> visitedObjects, DependencyFieldSetOptions options) {
        if ( this.primaryArea != null ) {
            this.primaryArea.collectFieldDependencies(visitedObjects, options);
        }
        if ( this.secondaryArea != null ) {
            this.secondaryArea.collectFieldDependencies(visitedObjects, options);
        }
    }
    
    /**
     * Defaults to buildDescription; GroupAreaPair overrides both methods with different
     * description kinds, and buildNameFromDescription reads this one.
     */
    public String getDescription() {
        return this.buildDescription();
    }
    
    /**
     * Empty for the base class; each subclass loads a localized string or builds a group
     * description.
     */
    public String buildDescription() {
        return "";
    }
    
    /**
     * Only GroupAreaPair and DetailAreaPair return anything other than false.
     */
    public boolean hasColumns() {
        return false;
    }
    
    /**
     * Stores only the XML tag; the calling subclass has already opened its record and closes it
     * after this returns.
     */
    void writeRecord(ITslvOutputRecordArchive outputRecordArchive, 
            ReportDefinitionModel report) throws SaveLoadException, ArchiveException {
        this.xmlTag.saveRecord(outputRecordArchive);
    }
    
    /**
     * Dispatches on the id of the next record header to the subclass loader, which reads the rest
     * of that same record. The ids match those the subclasses' writeRecord methods open: 8200
     * report, 8202 page, 8204 detail, 8206 group.
     */
    static AreaPair loadAreaPair(ITslvInputRecordArchive inputRecordArchive, 
            ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {
        AreaPair areaPairCode = null;
        RecordInfo nextRecordInfo = new RecordInfo();
        // The header is consumed here, but the record stays open, so each subclass reader starts
        // with that record's body.
        switch(inputRecordArchive.loadAnyRecord(nextRecordInfo).id) {
        case 8200: 
            areaPairCode = ReportAreaPair.loadAreaPair(inputRecordArchive, reportDocument);
            break;
        case 8202:
            areaPairCode = PageAreaPair.loadAreaPair(inputRecordArchive, reportDocument);
            break;
        case 8204:
            areaPairCode = DetailAreaPair.loadAreaPair(inputRecordArchive, reportDocument);
            break;
        case 8206:
            areaPairCode = GroupAreaPair.loadAreaPair(inputRecordArchive, reportDocument);
            break;    
        // Any other id ends loading with a SaveLoadException after the assertion call.
        default:
            CrystalAssert.ASSERT(false, "Error loading area pair.");
            throw new SaveLoadException("JRC00000893", "", ReportDefinitionResources.getFactory(), "ErrorLoadingAreaPair");
        }
        
        return areaPairCode;
    }
    
    /**
     * Registers the tag's name with the document, first making one when the tag has none: XML
     * reports derive it from the normalized description, others use getFallbackName.
     */
    void assignName() {
        ReportDefinitionModel reportDef = this.getReportDocument();
        // These checks run only with assertions enabled; otherwise a null document fails with a
        // NullPointerException at its first use below.
        assert reportDef != null;
        assert this.xmlTag != null;
        
        // A non-empty explicit name is registered as it stands and the method returns at once. The
        // hidden flag below is applied only when a fallback name is made.
        String explicitName = this.xmlTag.getName();
        if (explicitName != null && explicitName.length() > 0) {
            reportDef.addXmlTag(explicitName);
            return;
        }
        else {
            String fallbackName;
            if (reportDef.isXmlReport()) {
                // For a group pair this uses getDescription, which is the compact form, not
                // buildDescription.
                fallbackName = this.buildNameFromDescription();
            } else {
                fallbackName = this.getFallbackName();
            }
            this.xmlTag.setName(fallbackName);
            reportDef.addXmlTag(fallbackName);
        }
        
        // setHidden is only ever called with true here. A non-spanning pair keeps the false
        // value set by initXmlTag.
        if (this.isSpanning()) {
            this.xmlTag.setHidden(true);
        }
    }
    
    XmlTag getXmlTag() {
        return this.xmlTag;
    }
    
    /**
     * Normalizes the result of getDescription through the document, so the name follows whatever
     * form the subclass's getDescription produces.
     */
    String buildNameFromDescription() {
        ReportDefinitionModel reportDef = this.getReportDocument();
        assert reportDef != null;
        String description = this.getDescription();
        return reportDef.normalizeXmlName(description);
    }
    
    /**
     * No subclass shown overrides this, so every non-XML report gets this same fallback name for
     * each unnamed pair.
     */
    String getFallbackName() {
        return "FormattedAreaPair";
    }
    
    /**
     * Runs from the no-argument constructor, so the tag starts not hidden until assignName or a
     * load changes it.
     */
    void initXmlTag() {
        this.xmlTag = new XmlTag();
        this.xmlTag.setHidden(false);
    }
    
    /**
     * The order, code then primary area then secondary area, must match readAreas, which reads the
     * three back in sequence.
     */
    void writeAreas(ITslvOutputRecordArchive outputRecordArchive, 
            ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {
        this.areaPairCode.saveRecord(outputRecordArchive);
        this.primaryArea.writeToArchive(outputRecordArchive, reportDocument);
        this.secondaryArea.writeToArchive(outputRecordArchive, reportDocument);
    }
    
    /**
     * Also sets the document, which a pair loaded through the no-argument constructor has no other
     * way to receive; the assertion follows the assignment, so it checks the argument.
     */
    void readAreas(ITslvInputRecordArchive inputRecordArchive, 
            ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {
        this.reportDocument = reportDocument;
        assert (this.reportDocument != null);
        this.areaPairCode = AreaPairCode.loadRecord(inputRecordArchive);
        this.primaryArea = Area.loadArea(inputRecordArchive, reportDocument, this);
        this.secondaryArea = Area.loadArea(inputRecordArchive, reportDocument, this);
    
    }

    /**
     * The page pair holds one page header section in the primary area and one page footer section
     * in the secondary area, both with section code 0, and uses group index 0.
     */
    public static class PageAreaPair extends AreaPair {      
        /**
         * Private, so only loadAreaPair creates an empty page pair, which readPageBody then fills.
         */
        private PageAreaPair() {
            super();
        }
        
        PageAreaPair(ReportDefinitionModel reportDocument) {
            super(new AreaPairCode(AreaPairKind.page, 0), reportDocument);
            
            PageHeaderSection pageHeaderSection = new PageHeaderSection(0, this.primaryArea);
            this.primaryArea.addSection(pageHeaderSection);
            
            PageFooterSection pageFooterSection = new PageFooterSection(0, this.secondaryArea);
            this.secondaryArea.addSection(pageFooterSection);
        }

        /**
         * The section code is passed through as given; the new section is tied to the matching
         * area but not added to it here.
         */
        Section createSection(boolean primaryOrSecondary, int sectionCode) {
            Section section = null;
            if ( primaryOrSecondary ) {
                section = new PageHeaderSection(sectionCode, this.primaryArea);
            } else {
                section = new PageFooterSection(sectionCode, this.secondaryArea);
            }
            return section;
        }
        
        /**
         * A fixed localized string in the document's locale, so the document must be set before a
         * description is built.
         */
        public String buildDescription() {
            return ReportDefinitionResources.loadString(this.getReportDocument().getLocale(), "AREALDESCPAGE");
        }

        /**
         * Layout: a record with id 8202 holding the XML tag, then the code and both areas outside
         * it, then an empty record with id 8203. readPageBody reads this back in the same order.
         */
        void writeRecord(ITslvOutputRecordArchive outputRecordArchive, 
                ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {
            outputRecordArchive.startRecord(8202, 3072, 1);
            super.writeRecord(outputRecordArchive, reportDocument);
            outputRecordArchive.endRecord();
            
            super.writeAreas(outputRecordArchive, reportDocument);
            
            outputRecordArchive.startRecord(8203, 3072, 0);
            outputRecordArchive.endRecord();
        }

        static AreaPair loadAreaPair(ITslvInputRecordArchive inputRecordArchive, 
                ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {
            PageAreaPair pageAreaPair = new PageAreaPair();
            pageAreaPair.readPageBody(inputRecordArchive, reportDocument);
            return pageAreaPair;
        }
        
        /**
         * The 8202 header has already been read by AreaPair.loadAreaPair. The tag is read only
         * when the record still has bytes, so an empty record keeps the defaults from initXmlTag.
         */
        void readPageBody(ITslvInputRecordArchive inputRecordArchive, 
                ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {
              
              if ( inputRecordArchive.getNBytesLeftInRecord() > 0 ) {
                  this.xmlTag.loadRecord(inputRecordArchive);
              }
              // Discards any bytes the tag did not consume, so the area records that follow start
              // at a record boundary.
              inputRecordArchive.skipRestOfRecord();

              super.readAreas(inputRecordArchive, reportDocument);

              // Requires the closing record that writeRecord emits after the areas.
              inputRecordArchive.loadNextRecord(8203, 3072, 8001);
              inputRecordArchive.skipRestOfRecord();
          }
    }
    
    /**
     * The report pair holds one report header and one report footer section, both with section
     * code 0, and its nesting level is 0, one above the first group's 1.
     */
    public static class ReportAreaPair extends AreaPair {
        private ReportAreaPair() {
            super();
        }
        
        ReportAreaPair(ReportDefinitionModel reportDocument) {
            super(new AreaPairCode(AreaPairKind.report, 0), reportDocument);
            
            ReportHeaderSection reportHeaderSection = new ReportHeaderSection(0, this.primaryArea);
            this.primaryArea.addSection(reportHeaderSection);
            
            ReportFooterSection reportFooterSection = new ReportFooterSection(0, this.secondaryArea);
            this.secondaryArea.addSection(reportFooterSection);
            
        }
        
        public int getNestingLevel() {
            return 0;
        }

        Section createSection(boolean primaryOrSecondary, int sectionCode) {
            Section section = null;
            if ( primaryOrSecondary ) {
                section = new ReportHeaderSection(sectionCode, this.primaryArea);
            } else {
                section = new ReportFooterSection(sectionCode, this.secondaryArea);
            }
            return section;
        }
        
        public String buildDescription() {
            return ReportDefinitionResources.loadString(this.getReportDocument().getLocale(), "AREALDESCREPORT");
        }
        
        /**
         * Same layout as the page pair with ids 8200 and 8201; readReportBody reads it back.
         */
        void writeRecord(ITslvOutputRecordArchive outputRecordArchive, 
                ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {
            outputRecordArchive.startRecord(8200, 3072, 1);
            super.writeRecord(outputRecordArchive, reportDocument);
            outputRecordArchive.endRecord();
            
            super.writeAreas(outputRecordArchive, reportDocument);
            
            outputRecordArchive.startRecord(8201, 3072, 0);
            outputRecordArchive.endRecord();
        }

        static AreaPair loadAreaPair(ITslvInputRecordArchive inputRecordArchive, 
                ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {
            ReportAreaPair reportAreaPair = new ReportAreaPair();
            reportAreaPair.readReportBody(inputRecordArchive, reportDocument);
            return reportAreaPair;
        }
        
        /**
         * The tag is optional in the record as for the page pair, and the closing 8201 record is
         * required after the areas.
         */
        void readReportBody(ITslvInputRecordArchive inputRecordArchive, 
                ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {
            
            if ( inputRecordArchive.getNBytesLeftInRecord() > 0 ) {
                this.xmlTag.loadRecord(inputRecordArchive);
            }
            inputRecordArchive.skipRestOfRecord();

            super.readAreas(inputRecordArchive, reportDocument);

            inputRecordArchive.loadNextRecord(8201, 3072, 8001);
            inputRecordArchive.skipRestOfRecord();
        }
    }
    
    /**
     * A group pair adds group options, keep-together and repeat-header flags, an extra level and
     * group properties to the base pair, and the binary record carries all of them.
     */
    public static class GroupAreaPair extends AreaPair implements IGroupRegion {
        /**
         * Final, so setGroupOptions copies into this object instead of replacing it.
         */
        private final GroupOptions groupOptions;
        private boolean keepTogether = false;
        private boolean repeatHeader = false;
        /**
         * Kept at 0 or above by setExtraLevel and readGroupBody, which both turn negative values
         * into 0.
         */
        private int extraLevel = 0;
        /**
         * setGroupProperties stores the given object itself, so later changes to that object show
         * through this pair.
         */
        private GroupAreaPairProperties groupProperties = new GroupAreaPairProperties();

        /**
         * Loads through the plain input archive: the private constructor sets the document and
         * options, and readGroup then fills the code and areas.
         */
        public static GroupAreaPair loadGroupAreaPair(IInputArchive inputArchive, 
                ReportDefinitionModel reportDocument) throws SaveLoadException {
            GroupAreaPair newGroupAreaPair = new GroupAreaPair(reportDocument);
            newGroupAreaPair.readGroup(inputArchive, reportDocument.getFieldManager());
            return newGroupAreaPair;
         }
        
        /**
         * Creates no code and no areas, so the load methods must supply them before the pair is
         * used.
         */
        private GroupAreaPair(ReportDefinitionModel reportDocument) {
            super();
            this.reportDocument = reportDocument;
            this.groupOptions = new GroupOptions(reportDocument);
            // The pair's own options are the master copy that keeps the group's name field and formulas.
            this.groupOptions.setMastCopy(true);
        }
        
        GroupAreaPair(int groupIndex, ReportDefinitionModel reportDocument) {
            super(new AreaPairCode(AreaPairKind.group, groupIndex), reportDocument);
            
            this.groupOptions = new GroupOptions(reportDocument);
            // The pair's own options are the master copy that keeps the group's name field and formulas.
            this.groupOptions.setMastCopy(true);
            
            GroupHeaderSection groupHeaderSection = new GroupHeaderSection(0, groupIndex, this.primaryArea);
            this.primaryArea.addSection(groupHeaderSection);
            
            GroupFooterSection groupFooterSection = new GroupFooterSection(0, groupIndex, this.secondaryArea);
            this.secondaryArea.addSection(groupFooterSection);
            
        }
        
        /**
         * Resets the group options before emptying the sections of both areas.
         */
        void clearAreas() {
            if ( this.groupOptions != null ) {
                this.groupOptions.reset();
            }
            super.clearAreas();
        }
        
        public GroupOptions getGroupOptions() {
            return this.groupOptions;
        }

        /**
         * The identifier of the group, as its group options hold it.
         */
        public String getGroupIdentifier() {
            return this.groupOptions.getGroupIdentifier();
        }

        public void setGroupIdentifier(String groupIdentifier) {
            this.groupOptions.setGroupIdentifier(groupIdentifier);
        }

        /**
         * A removed group also drops the field references of its options, so no field notifies
         * them any more.
         */
        @Override
        void dispose() {
            super.dispose();
            this.groupOptions.reset();
        }
        
        /**
         * Copies the given options into the master copy, points it back at this pair, marks it
         * modified and then notifies listeners of the group options change.
         */
        public void setGroupOptions(GroupOptions groupOptions) {
            this.groupOptions.copyFromGroup(groupOptions);
            this.groupOptions.setGroupAreaPair(this);
            this.groupOptions.setModified(true);
            notifyChanged(ChangeType.changeGroupOptions);
        }
        
        /**
         * With checkType only the condition fields are compared; otherwise the condition field and
         * group condition must match, and the sort direction too unless simpleCheckOnly is set.
         * The condition fields are compared with ==, so two distinct but equal field objects do
         * not match.
         */
        boolean matchesGroup(GroupOptions groupOptions, boolean simpleCheckOnly, boolean checkType) {
            if (checkType) {
                return this.groupOptions.getConditionField() == groupOptions.getConditionField(); 
            }
            else {
                return ( this.groupOptions.getConditionField() == groupOptions.getConditionField() && this.groupOptions.getGroupCondition() == groupOptions.getGroupCondition() ) &&
                        ( simpleCheckOnly || this.groupOptions.getDirection() == groupOptions.getDirection() );
            }
        }

        /**
         * Uses the current group index, so sections made after setGroupIndex carry the new index.
         */
        Section createSection(boolean primaryOrSecondary, int sectionCode) {
            Section section = null;
            if ( primaryOrSecondary ) {
                section = new GroupHeaderSection(sectionCode, this.getGroupIndex(), this.primaryArea);
            } else {
                section = new GroupFooterSection(sectionCode, this.getGroupIndex(), this.secondaryArea);
            }
            return section;
        }

        public GroupAreaPairProperties getGroupProperties() {
            return this.groupProperties;
        }
        
        public void setGroupProperties(GroupAreaPairProperties groupAreaPairProperties) {
            this.groupProperties = groupAreaPairProperties;
        }

        // IGroupRegion's names for the group's extra level: the hierarchical group indent, kept
        // with the repeat-header and keep-together flags (ChangeGroupOptionsCommand changes the
        // three together; the SDK sends and reads it as the hierarchical indent). The group's
        // position is getGroupIndex.
        public int getGroupLevel() {
            return getExtraLevel();
        }

        /**
         * Goes through setExtraLevel, so a negative level becomes 0.
         */
        public void setGroupLevel(int groupLevel) {
            setExtraLevel(groupLevel);
        }

        /**
         * isVisible needs both areas unsuppressed, so both areas' suppress property is set.
         */
        public void setVisible(boolean visible) {
            this.primaryArea.getSectionProperties().setSuppress(!visible);
            this.secondaryArea.getSectionProperties().setSuppress(!visible);
        }

        // IGroupRegion's names for the group properties.
        public GroupAreaPairProperties getAreaPairProperties() {
            return getGroupProperties();
        }

        public void setAreaPairProperties(GroupAreaPairProperties properties) {
            setGroupProperties(properties);
        }
        

        /**
         * Layout: record 8206 with keepTogether, repeatHeader, extraLevel, the XML tag, the
         * new-page-after count and its formula; then the code and areas; then the group options;
         * then an empty 8207 record. readGroupBody must read these in the same order.
         */
        void writeRecord(ITslvOutputRecordArchive outputRecordArchive, 
                ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {
            outputRecordArchive.startRecord(8206, 3072, 1);
            outputRecordArchive.storeBoolean(this.keepTogether);
            outputRecordArchive.storeBoolean(this.repeatHeader);
            outputRecordArchive.storeInt32(this.extraLevel);
            super.writeRecord(outputRecordArchive, reportDocument);
            outputRecordArchive.storeInt32(this.groupProperties.getNewPageAfterNGroups());
            ((FieldManagerBase) this.getReportDocument().getFieldManager()).saveFormula(this.groupProperties.getNewPageAfterNGroupsFormula(), outputRecordArchive);
            outputRecordArchive.endRecord();
            
            super.writeAreas(outputRecordArchive, reportDocument);
            this.groupOptions.saveGroupOptions(outputRecordArchive, reportDocument);
            
            outputRecordArchive.startRecord(8207, 3072, 0);
            outputRecordArchive.endRecord();
        }

        /**
         * The private constructor creates the master group options before readGroupBody loads into
         * them.
         */
        static AreaPair loadAreaPair(ITslvInputRecordArchive inputRecordArchive, 
                ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {
            GroupAreaPair groupAreaPair = new GroupAreaPair(reportDocument);
            groupAreaPair.readGroupBody(inputRecordArchive, reportDocument);
            return groupAreaPair;
        }
        
        void readGroupBody(ITslvInputRecordArchive inputRecordArchive, 
                ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {

            // The two flags are read unconditionally at the start of the record body.
            this.keepTogether = inputRecordArchive.loadBoolean();
            this.repeatHeader = inputRecordArchive.loadBoolean();
            // The extra level is read only when the record still has bytes; if it is missing it
            // stays 0, and a stored -1 is turned into 0.
            if ( inputRecordArchive.getNBytesLeftInRecord() > 0 ) {
                this.extraLevel = inputRecordArchive.loadInt32();
            }
            if ( this.extraLevel < 0 ) {
                this.extraLevel = 0;
            }
            // The tag is optional in the same way; when the extra level was absent, no bytes
            // remain, so the tag also keeps its defaults.
            if ( inputRecordArchive.getNBytesLeftInRecord() > 0 ) {
                this.xmlTag.loadRecord(inputRecordArchive);
            }

            // The new-page-after count is read without a length check, and a negative value is
            // stored as 0; for example -3 becomes 0.
            int reportCode = inputRecordArchive.loadInt32();
            if ( reportCode < 0 ) {
                reportCode = 0;
            }
            this.groupProperties.setNewPageAfterNGroups(reportCode);
            
            // The cast assumes the field manager is a FieldManagerBase; any other
            // manager type throws ClassCastException.
            FormatFormulaFieldDefinition formatFormulaFieldDefinition = ((FieldManagerBase) this.getReportDocument().getFieldManager()).loadFormula(inputRecordArchive);
            this.groupProperties.setNewPageAfterNGroupsFormula(formatFormulaFieldDefinition);
                        
            // Skips the unread part of the record so that readAreas starts at the area records.
            inputRecordArchive.skipRestOfRecord();
            super.readAreas(inputRecordArchive, reportDocument);
            // The options are loaded after the areas with this pair as owner and marked modified,
            // matching writeRecord, which saves them after the areas.
            this.groupOptions.loadRecord(inputRecordArchive, reportDocument, this);
            this.groupOptions.setModified(true);

            // Requires the closing record that writeRecord emits after the group options.
            inputRecordArchive.loadNextRecord(8207, 3072, 8001);
            inputRecordArchive.skipRestOfRecord();
        }
        
        /**
         * True only for a multi-column report whose multi-column info says groups are formatted
         * with multiple columns.
         */
        public boolean hasColumns() {
            if ( this.reportDocument.getReportKind() != ReportKind.multiColumn ) {
                return false;
            } else {
                return this.reportDocument.getMultiColumnInfo().isFormatGroupsWithMultipleColumns();
            }
        }

        /**
         * Groups nest below the report pair's level 0: group index 0 gives 1, index 2 gives 3.
         */
        public int getNestingLevel() {
            return this.areaPairCode.getGroupIndex() + 1;
        }
        
        public int getGroupIndex() {
            return this.areaPairCode.getGroupIndex();
        }
        
        /**
         * Builds a new code with the same kind, moves both areas to the new group level and points
         * the options back at this pair.
         */
        void setGroupIndex(int groupIndex) {
            this.areaPairCode = new AreaPairCode(this.areaPairCode.getKind(), groupIndex);
            this.primaryArea.setGroupLevel(groupIndex);
            this.secondaryArea.setGroupLevel(groupIndex);
            this.groupOptions.setGroupAreaPair(this);
        }
        
        /**
         * Compact uses DescriptionKind.THIRD and full uses DescriptionKind.SECOND; both go through
         * describeWithCondition with the given title.
         */
        String describeCompact(String temporalTitle) {
            return this.describeWithCondition(temporalTitle, DescriptionKind.THIRD);           
        }
        
        String describeFull(String temporalTitle) {           
            return this.describeWithCondition(temporalTitle, DescriptionKind.SECOND);            
        }
        
        /**
         * The GROUPN message gets the one-based group number, so index 0 passes 1; an empty or
         * null message gives "" instead of a description.
         */
        String getGroupTitle() {
            String groupMessage = ReportDefinitionResources.loadMessage(this.getReportDocument().getLocale(), "GROUPN", this.getGroupIndex() + 1);

            if ( groupMessage != null && groupMessage.length() != 0 ) {
                return this.describeFull(groupMessage);
            }
            return "";
        }
        
        /**
         * Maps direction values 0 to 3 to localized names, then builds GROUPDESCNOCOND from the
         * base string, the condition field's formula form (or the unknown-field text) and the
         * direction. An empty direction or field name gives "".
         */
        String describeSortDirection(String baseString) {
            SortDirection sortDirection = this.groupOptions.getDirection();
            String sortDirectionString = null;
            
            switch ( sortDirection.value() ) {
            case 0:
                sortDirectionString = ReportDefinitionResources.loadString(this.getReportDocument().getLocale(), "ASCENDINGDIRECTION");
                break;
            case 1:
                sortDirectionString = ReportDefinitionResources.loadString(this.getReportDocument().getLocale(), "DESCENDINGDIRECTION");
                break;
            case 2:
                sortDirectionString = ReportDefinitionResources.loadString(this.getReportDocument().getLocale(), "ORIGINALORDERDIRECTION");
                break;
            case 3:
                sortDirectionString = ReportDefinitionResources.loadString(this.getReportDocument().getLocale(), "SPECIFIEDORDERDIRECTION");
                break;
            default:
                CrystalAssert.ASSERT(false, "Unexpected SortDirection");
                sortDirectionString = "";
                break;
            }
            
            if ( sortDirectionString != null && sortDirectionString.length() != 0 ) {
                String fieldName = null;
                if ( this.groupOptions.getConditionField() == null ) {
                    fieldName = ReportDefinitionResources.loadString(this.getReportDocument().getLocale(), "UNKNOWNFIELD");
                } else {
                    fieldName = this.groupOptions.getConditionField().getFormulaForm();
                }
                if ( fieldName != null && fieldName.length() != 0 ) {
                    baseString = ReportDefinitionResources.loadMessage(this.getReportDocument().getLocale(), "GROUPDESCNOCOND", new Object[]{baseString,
                                                                                                                                 fieldName,
                                                                                                                                 sortDirectionString});
                } else {
                    baseString = "";
                }
            } else {
                baseString = "";
            }
            
            return baseString;
        }
        
        public boolean isKeepTogether() {
            return this.keepTogether;
        }
        
        public void setKeepTogether(boolean keepTogether) {
            this.keepTogether = keepTogether;
        }
        
        public boolean isRepeatHeader() {
            return this.repeatHeader;
        }
        
        public void setRepeatHeader(boolean repeatHeader) {
            this.repeatHeader = repeatHeader;
        }
        
        public int getExtraLevel() {
            return this.extraLevel;
        }
        
        /**
         * With assertions disabled a negative value is not rejected but stored as 0; for example
         * -2 becomes 0.
         */
        public void setExtraLevel(int extraLevel) {
            assert ( extraLevel >= 0 );
            this.extraLevel = ( extraLevel < 0 ? 0 : extraLevel );
        }
        
        /**
         * getDescription gives the compact form and buildDescription the full one, so assignName's
         * XML name comes from the compact form.
         */
        public String getDescription() {
            return this.describeGroup(DescriptionKind.THIRD);
        }
        
        public String buildDescription() {
            return this.describeGroup(DescriptionKind.SECOND);
        }
        
        /**
         * Collects the options' fields, then the properties' fields, then those of both areas into
         * the same visited set.
         */
        public void collectDependencies(Set<FieldDefinition> visitedObjects, DependencyFieldSetOptions options) {
            this.groupOptions.collectDependencies(visitedObjects, options);
            this.groupProperties.collectDependencyFields(visitedObjects, options);
            super.collectDependencies(visitedObjects, options);
        }
        
        /**
         * Prefixes the AREALDESCGROUP message for the one-based group number to a description
         * chosen by the kind's code: 0 sort direction only, 1 full, 2 compact. Example: group
         * index 1 passes 2 to the message.
         */
        private String describeGroup(DescriptionKind descriptionKind) {
            String groupMessage = ReportDefinitionResources.loadMessage(this.getReportDocument().getLocale(), "AREALDESCGROUP", this.getGroupIndex() + 1);
            String groupDescription = null;
            switch ( descriptionKind.getCode() ) {
            case 0:
                groupDescription = this.describeSortDirection("");
                break;
            case 1:
                groupDescription = this.describeFull("");
                break;
            case 2:
                groupDescription = this.describeCompact("");
                break;
            default:
                CrystalAssert.ASSERT(false, "Unexpected DescriptionKind");
                groupDescription = "";
                break;
            }
            return groupMessage + groupDescription;
        }
        
        /**
         * Builds the sort direction text, then the condition field's name in the form the kind's
         * code selects (0 display name, 1 formula form, 2 short name), and formats a message with
         * the title. A missing field uses the unknown-field text with the string value type.
         */
        String describeWithCondition(String temporalTitle, DescriptionKind descriptionKind) {
            SortDirection sortDirection = this.groupOptions.getDirection();
            String sortDirectionString = null;
            
            switch ( sortDirection.value() ) {
            case 0:
                sortDirectionString = ReportDefinitionResources.loadString(this.getReportDocument().getLocale(), "ASCENDINGDIRECTION");
                break;
            case 1:
                sortDirectionString = ReportDefinitionResources.loadString(this.getReportDocument().getLocale(), "DESCENDINGDIRECTION");
                break;
            case 2:
                sortDirectionString = ReportDefinitionResources.loadString(this.getReportDocument().getLocale(), "ORIGINALORDERDIRECTION");
                break;
            case 3:
                sortDirectionString = ReportDefinitionResources.loadString(this.getReportDocument().getLocale(), "SPECIFIEDORDERDIRECTION");
                break;
            default:
                CrystalAssert.ASSERT(false, "Unexpected SortDirection");
                sortDirectionString = "";
                break;
            }
            
            // An empty direction string, for example from an unexpected direction value, makes the
            // whole result "".
            if ( sortDirectionString != null && sortDirectionString.length() != 0 ) {
                String fieldName = "";
                ValueType fieldDefinitionValueType;
                if ( this.groupOptions.getConditionField() == null ) {
                    fieldName = ReportDefinitionResources.loadString(this.getReportDocument().getLocale(), "UNKNOWNFIELD");
                    fieldDefinitionValueType = ValueType.string;
                } else {
                    switch ( descriptionKind.getCode() ) {
                    case 0:
                        fieldName = this.groupOptions.getConditionField().getDisplayName();
                        break;
                    case 1:
                        fieldName = this.groupOptions.getConditionField().getFormulaForm();
                        break;
                    case 2:
                        fieldName = this.groupOptions.getConditionField().getShortName();
                        break;
                    // An unexpected kind leaves fieldName as "", so the check below returns "".
                    default:
                        CrystalAssert.ASSERT(false, "Unexpected DescriptionKind");
                        break;
                    }
                    fieldDefinitionValueType = this.groupOptions.getConditionField().getValueType();
                }
                if ( fieldName != null && fieldName.length() != 0 ) {
                    // For value type 8 with original order, and for value type 9 with any
                    // direction except specified order, the result is GROUPDESCWITHCOND with an
                    // empty third argument; every other case falls through to GROUPDESCNOCOND
                    // below.
                    switch ( fieldDefinitionValueType.value() ) {
                    case 8:
                        if ( this.groupOptions.getDirection() == SortDirection.originalOrder ) {
                            return ReportDefinitionResources.loadMessage(this.getReportDocument().getLocale(), "GROUPDESCWITHCOND", new Object[]{temporalTitle,
                                                                                                                                                  fieldName,
                                                                                                                                                  "",
                                                                                                                                                  sortDirectionString});
                        }
                        break;
                    case 9:
                        if ( this.groupOptions.getDirection() != SortDirection.specifiedOrder ) {
                            return ReportDefinitionResources.loadMessage(this.getReportDocument().getLocale(), "GROUPDESCWITHCOND", new Object[]{temporalTitle,
                                                                                                                                                  fieldName,
                                                                                                                                                  "",
                                                                                                                                                  sortDirectionString});
                        }
                        break;
                    default:
                        break;
                    }
                    // The variable is reused to hold the finished description that the method
                    // returns.
                    sortDirectionString = ReportDefinitionResources.loadMessage(this.getReportDocument().getLocale(), "GROUPDESCNOCOND", new Object[]{temporalTitle,
                                                                                                                                                 fieldName,
                                                                                                                                                 sortDirectionString});
                } else {
                    sortDirectionString = "";
                }
            } else {
                sortDirectionString = "";
            }
            
            return sortDirectionString;
        }
        
        /**
         * Stores the class name, the code, both areas, the two flags, the extra level and the tag;
         * readGroup reads them back in this order.
         */
        void writeGroup(IOutputArchive outputArchive) throws SaveLoadException, ArchiveException {
            outputArchive.storeString(this.getClass().getName());
            AreaPairCode.store(outputArchive, this.areaPairCode);
            this.primaryArea.saveToArchive(outputArchive);
            this.secondaryArea.saveToArchive(outputArchive);
            outputArchive.storeBoolean(this.keepTogether);
            outputArchive.storeBoolean(this.repeatHeader);
            outputArchive.storeInt32(this.extraLevel);
            this.xmlTag.save(outputArchive);
        }
        
        /**
         * The class name is read and discarded. Missing areas are created without a code or pair,
         * and each is attached to this pair only after it has loaded.
         */
        void readGroup(IInputArchive inputArchive, IFieldManager reportFieldManager) throws SaveLoadException, ArchiveException {
            inputArchive.loadString();
            this.areaPairCode = AreaPairCode.read(inputArchive);
            if ( this.primaryArea == null ) {
                this.primaryArea = new Area(null, (AreaPair) null);
            }
            if ( this.secondaryArea == null ) {
                this.secondaryArea = new Area(null, (AreaPair) null);
            }
            this.primaryArea.load(inputArchive, reportFieldManager);
            this.primaryArea.setAreaPair(this);
            this.secondaryArea.load(inputArchive, reportFieldManager);
            this.secondaryArea.setAreaPair(this);
            this.keepTogether = inputArchive.loadBoolean();
            this.repeatHeader = inputArchive.loadBoolean();
            this.extraLevel = inputArchive.loadInt32();
            this.xmlTag.load(inputArchive);
        }
        
        /**
         * getInstance returns the single shared notFound object, and the private constructor keeps
         * other instances from being made.
         */
        public static final class NotFoundException extends CrystalException {
            private NotFoundException(String fmtMsgName, String fmtMsgEng, CrystalResourcesFactory rsc, String resourceTag) {
                super(fmtMsgName, fmtMsgEng, rsc, resourceTag);
            }
            
            public static final NotFoundException notFound = new NotFoundException("JRC00000894", "", ReportDefinitionResources.getFactory(), "GroupAreaPairNotFound");
            
            public static final NotFoundException getInstance() {
                return notFound;
            }
        }
    }
    
    /**
     * The detail pair puts its sections only in the primary area; the base constructor still
     * creates a secondary area, but it gets no sections, and visibility, emptiness and pagination
     * here read the primary area alone.
     */
    public static class DetailAreaPair extends AreaPair {
        /**
         * Starts at 1 for a new pair; it is stored as an unsigned 16-bit value and replaced on
         * load.
         */
        protected int detailFlags = 1;
        
        private DetailAreaPair() {
            super();
        }
        
        DetailAreaPair(ReportDefinitionModel reportDocument) {
            super(new AreaPairCode(AreaPairKind.detail, 0), reportDocument);
            DetailSection detailSection = new DetailSection(0, this.primaryArea);
            this.primaryArea.addSection(detailSection);
        }
        
        /**
         * Returns the primary area's sections only, since the secondary area holds none.
         */
        List<Section> getSections() {
            return this.primaryArea.getSections();
        }
        
        public Area getSecondaryArea() {
            return super.getSecondaryArea();
        }
        
        public boolean isLayoutVisible(int formattingInformation) {
            return !this.primaryArea.isSuppressibleAt(formattingInformation);
        }

        public boolean isAlwaysInvisible(int groupLevel) {
            return this.primaryArea.isSuppressibleAt(groupLevel);
        }
        
        public boolean isEmpty() {
            return this.primaryArea.getSections().isEmpty();
        }
        
        /**
         * Each new section goes to the primary area, whatever the flag asks for.
         */
        Section createSection(boolean primaryOrSecondary, int sectionCode) {
            // Details only have a primary area
            return new DetailSection(sectionCode, this.primaryArea);
        }

        /**
         * Only a page break before the primary area counts, unlike the base rule that combines
         * both areas.
         */
        public boolean needsPagination() {
            return this.primaryArea.getSectionProperties().isNewPageBefore();
        }
        
        public int getDetailFlags() {
            return this.detailFlags;
        }
        
        void setDetailFlags(int detailFlags) {
            this.detailFlags = detailFlags;
        }
        
        public String buildDescription() {
            return ReportDefinitionResources.loadString(this.getReportDocument().getLocale(), "AREALDESCDETAIL");
        }
        
        /**
         * True for every report kind except columnar, a wider rule than the group pair's.
         */
        public boolean hasColumns() {
            return super.reportDocument.getReportKind() != ReportKind.columnar;
        }
        
        /**
         * Layout: record 8204 with the flags and then the XML tag, then the code and areas, then
         * an empty 8205 record; readDetailBody reads it back.
         */
        void writeRecord(ITslvOutputRecordArchive outputRecordArchive, 
                ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {
            outputRecordArchive.startRecord(8204, 3072, 1);
            
            outputRecordArchive.storeInt16u(this.detailFlags);
            super.writeRecord(outputRecordArchive, reportDocument);
            outputRecordArchive.endRecord();
            
            super.writeAreas(outputRecordArchive, reportDocument);

            outputRecordArchive.startRecord(8205, 3072, 0);
            outputRecordArchive.endRecord();
        }    
        
        static AreaPair loadAreaPair(ITslvInputRecordArchive inputRecordArchive, 
                ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {
            DetailAreaPair detailAreaPair = new DetailAreaPair();
            detailAreaPair.readDetailBody(inputRecordArchive, reportDocument);
            return detailAreaPair;
        }
        
        /**
         * The flags are read unconditionally, the tag only when the record still has bytes, and
         * the closing 8205 record is required after the areas.
         */
        void readDetailBody(ITslvInputRecordArchive inputRecordArchive, 
                ReportDefinitionModel reportDocument) throws SaveLoadException, ArchiveException {

            this.detailFlags = inputRecordArchive.loadInt16u();
            if ( inputRecordArchive.getNBytesLeftInRecord() > 0 ) {
                this.xmlTag.loadRecord(inputRecordArchive);
            }
            inputRecordArchive.skipRestOfRecord();

            super.readAreas(inputRecordArchive, reportDocument);

            inputRecordArchive.loadNextRecord(8205, 3072, 8001);
            inputRecordArchive.skipRestOfRecord();
        }
    }
}
