/*
 * Models one band of a report layout (a page, report or group header or footer, or the detail
 * band) that owns an ordered list of ObjectSource sections plus its own SectionFormat and
 * TextFormat. An area is built either by the package constructor with its AreaData and parent
 * AreaPair, or by load(), which uses the no-argument constructor and then readFrom to fill every
 * field from an archive. The list order of sections is kept equal to each section's own section
 * index: insertSection and removeSection renumber the neighbours. The emptiness and height queries
 * combine the area's own hide and suppress settings with each section's format and height. writeTo
 * and readFrom must stay mirror images, because the archive is read back in exactly the order it
 * was written.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import com.dranetor.reports.common.ObjectOwner;
import com.dranetor.reports.common.PersistentObject;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.InputArchive;
import com.dranetor.reports.common.archive.OutputArchive;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.enums.AreaSectionKind;

public class Area extends PersistentObject
{
    /**
     * Used only for debug tracing while an area and its sections load.
     */
    private static final Logger LOG = Logger.getLogger("com.dranetor.reports.reportdefinition.area");
    /**
     * getAreaName returns string literals equal to these constants.
     */
    static final String AREA_NAME = "Area";
    static final String PAGE_HEADER_AREA_NAME = "PageHeaderArea";
    static final String PAGE_FOOTER_AREA_NAME = "PageFooterArea";
    static final String REPORT_HEADER_AREA_NAME = "ReportHeaderArea";
    static final String REPORT_FOOTER_AREA_NAME = "ReportFooterArea";
    static final String GROUP_HEADER_AREA_NAME = "GroupHeaderArea";
    static final String GROUP_FOOTER_AREA_NAME = "GroupFooterArea";
    static final String DETAIL_AREA_NAME = "DetailArea";
    /**
     * Holds kind, index and header flag; setAreaIndex replaces the whole object rather than
     * changing it in place.
     */
    private AreaData areaData;
    private AreaPair parentReport;
    private SectionFormat sectionFormat;
    /**
     * Position i in this list is kept equal to the section's getSectionIndex by insertSection and
     * removeSection.
     */
    private List<ObjectSource> sections;
    private int layoutIndex;
    private TextFormat textFormat;
    private boolean suppressFormat;

    /**
     * Used only by load(): there is no parent, so initialize() is skipped, and areaData stays null
     * until readFrom loads it.
     */
    private Area()
    {
        this(null, null);
    }

    /**
     * Every field is first set to a default and then overwritten, so a null areaData really leaves
     * the field null. With null data the section format gets kind UNSPECIFIED and header false;
     * otherwise it copies the kind and header flag from the data.
     */
    Area(final AreaData areaData, final AreaPair parentReport)
    {
        this.areaData = AreaData.DEFAULT;
        this.parentReport = null;
        this.sectionFormat = null;
        this.sections = new ArrayList<>();
        this.layoutIndex = 0;
        this.textFormat = null;
        this.suppressFormat = false;
        this.areaData = areaData;
        this.parentReport = parentReport;
        if (areaData == null) {
            this.sectionFormat = new SectionFormat(AreaSectionKind.UNSPECIFIED, false, false, false);
        }
        else {
            this.sectionFormat = new SectionFormat(areaData.getKind(), areaData.isHeaderArea(), false, false);
        }
        // The text format must exist before readFrom loads into it and before applyFormatTitle
        // reads its name.
        this.initTextFormat();
        if (parentReport != null) {
            this.initialize();
        }
    }

    /**
     * Maps the kind code to a name, using the header flag for codes 1 to 3. Example: code 3 with
     * header true gives "GroupHeaderArea", code 4 ignores the flag, and any other code gives
     * "Area". Needs areaData to be set.
     */
    protected String getAreaName() {
        switch (this.areaData.getKind().getValue()) {
            case 1: {
                return this.areaData.isHeaderArea() ? "PageHeaderArea" : "PageFooterArea";
            }
            case 2: {
                return this.areaData.isHeaderArea() ? "ReportHeaderArea" : "ReportFooterArea";
            }
            case 3: {
                return this.areaData.isHeaderArea() ? "GroupHeaderArea" : "GroupFooterArea";
            }
            case 4: {
                return "DetailArea";
            }
            default: {
                return "Area";
            }
        }
    }

    protected int getAdditionalHeight() {
        return 0;
    }

    /**
     * Needs a parent report, since getReportFormat returns null without one.
     */
    protected ObjectOwner getFormatInfo() {
        return this.getReportFormat().getOwner();
    }

    public ReportDocument getReportFormat() {
        return (this.parentReport == null) ? null : this.parentReport.getArea();
    }

    public AreaData getAreaFormat() {
        return this.areaData;
    }

    public AreaSectionKind getAreaKind() {
        return this.areaData.getKind();
    }

    public boolean isPrimaryArea() {
        return this.areaData.isPrimaryArea();
    }

    public boolean isHeaderFlag() {
        return this.areaData.isHeaderFlag();
    }

    public boolean isNamedFlag() {
        return this.areaData.isNamedFlag();
    }

    public boolean isInPageLayout() {
        return this.areaData.isInPageLayout();
    }

    public boolean isHeaderArea() {
        return this.areaData.isHeaderArea();
    }

    public boolean isPageArea() {
        return this.areaData.isPageArea();
    }

    public boolean isFormatted() {
        return this.areaData.isFormatted();
    }

    public boolean isReportArea() {
        return this.areaData.isReportArea();
    }

    public boolean isGroupHeaderArea() {
        return this.areaData.isGroupHeaderArea();
    }

    public boolean isGroupFooterArea() {
        return this.areaData.isGroupFooterArea();
    }

    public boolean isDetailArea() {
        return this.areaData.isDetailArea();
    }

    public SectionFormat getSectionFormat() {
        return this.sectionFormat;
    }

    void setSectionFormat(final SectionFormat sectionFormat) {
        this.sectionFormat = sectionFormat;
    }

    /**
     * The area's own format fields are always collected; section fields only when the options ask
     * for sections.
     */
    public void collectFields(final Set set, final ReportOptions reportOptions) {
        this.sectionFormat.collectFields(set, reportOptions);
        if (reportOptions.includeSections) {
            for (final ObjectSource objectSource : this.sections) {
                objectSource.collectFields(set, reportOptions);
            }
        }
    }

    public AreaPair getParentReport() {
        return this.parentReport;
    }

    void setParentReport(final AreaPair parentReport) {
        this.parentReport = parentReport;
    }

    public int getSectionCount() {
        return this.sections.size();
    }

    public ObjectSource getSection(final int n) {
        return this.sections.get(n);
    }

    /**
     * On an empty list the assertion helper is given a failing check and null is returned.
     */
    public ObjectSource getLastSection() {
        if (this.sections.isEmpty()) {
            Assertions.checkWithMessage(false, "sections.isEmpty ()");
            return null;
        }
        return this.sections.get(this.sections.size() - 1);
    }

    public int indexOfSection(final ObjectSource objectSource) {
        return this.sections.indexOf(objectSource);
    }

    /**
     * Compares by identity, whereas indexOfSection goes through List.indexOf and so uses equals.
     */
    public boolean isFirstSection(final ObjectSource objectSource) {
        return this.sections.size() > 0 && this.sections.get(0) == objectSource;
    }

    public boolean isLastSection(final ObjectSource objectSource) {
        return this.sections.size() > 0 && this.sections.get(this.sections.size() - 1) == objectSource;
    }

    /**
     * A null section is ignored; unlike insertSection, this appends without changing any section
     * index.
     */
    void addSection(final ObjectSource obj) {
        if (obj != null) {
            Assertions.checkWithMessage(!this.sections.contains(obj), "Failed Assert: !sections.contains (section)");
            this.sections.add(obj);
        }
    }

    /**
     * The section goes to the position named by its own index, after every section from that
     * position on has its index raised by one. Example: with indices 0, 1, 2, inserting a section
     * with index 1 renumbers the old 1 and 2 to 2 and 3. The index must lie between 0 and the
     * current size, or List.add throws.
     */
    void insertSection(final ObjectSource objectSource) {
        final int index = objectSource.getSectionIndex();
        for (int i = index; i < this.sections.size(); ++i) {
            this.sections.get(i).setSectionIndex(i + 1);
        }
        this.sections.add(index, objectSource);
    }

    /**
     * Indices after the removed one drop by one first. Example: removing index 1 of four sections
     * renumbers the old 2 and 3 to 1 and 2.
     */
    void removeSection(final ObjectSource objectSource) {
        for (int i = objectSource.getSectionIndex() + 1; i < this.sections.size(); ++i) {
            this.sections.get(i).setSectionIndex(i - 1);
        }
        this.sections.remove(objectSource);
        // The size check below guarantees this is not null before it is dereferenced.
        final ObjectSource section = this.sections.isEmpty() ? null : this.sections.get(0);
        if (this.sections.size() == 1 && section.getArea() != null) {
            // With one section left, its page options move over to the area's format.
            final SectionFormat remainingFormat = section.getSectionFormat();
            final SectionFormat areaFormat = section.getArea().getSectionFormat();
            // Each page option and its formula are copied to the area format and then cleared on
            // the section, so the setting is not applied twice.
            areaFormat.setNewPageBefore(remainingFormat.isNewPageBefore());
            areaFormat.setNewPageBeforeFormula(remainingFormat.getNewPageBeforeFormula());
            remainingFormat.setNewPageBefore(false);
            remainingFormat.setNewPageBeforeFormula(null);
            areaFormat.setNewPageAfter(remainingFormat.isNewPageAfter());
            areaFormat.setNewPageAfterFormula(remainingFormat.getNewPageAfterFormula());
            remainingFormat.setNewPageAfter(false);
            remainingFormat.setNewPageAfterFormula(null);
            areaFormat.setResetPageNumberAfter(remainingFormat.isResetPageNumberAfter());
            areaFormat.setResetPageNumberAfterFormula(remainingFormat.getResetPageNumberAfterFormula());
            remainingFormat.setResetPageNumberAfter(false);
            remainingFormat.setResetPageNumberAfterFormula(null);
            areaFormat.setPrintAtBottomOfPage(remainingFormat.isPrintAtBottomOfPage());
            areaFormat.setPrintAtBottomOfPageFormula(remainingFormat.getPrintAtBottomOfPageFormula());
            remainingFormat.setPrintAtBottomOfPage(false);
            remainingFormat.setPrintAtBottomOfPageFormula(null);
            // Keep-together is copied but, unlike the options above, left in place on the section.
            areaFormat.setKeepTogether(remainingFormat.isKeepTogether());
        }
    }

    /**
     * Only the suppressed flag is tested, so a section suppressed just by a formula still counts
     * as visible.
     */
    public int countVisibleSections() {
        int n = 0;
        for (final ObjectSource objectSource : this.sections) {
            if (!objectSource.getSectionFormat().isSuppressed()) {
                ++n;
            }
        }
        return n;
    }

    /**
     * Position -1 skips the position test; otherwise b is true when i reaches a limit (group pair
     * count plus one in page layout, else area index plus one), and then a plain hide flag no
     * longer makes the area empty. Example: area index 2 and i 3 gives b true. The area is also
     * empty when it is suppressed with no formula, or when every section has height 0 or is
     * suppressed with no formula, which includes having no sections.
     */
    public boolean isEmptyAt(final int i) {
        boolean b = false;
        if (i != -1) {
            b = (i >= (this.isInPageLayout() ? (this.getReportFormat().getGroupAreaPairCount() + 1) : (this.getAreaIndex() + 1)));
        }
        final ConditionalFormula hideFormula = this.sectionFormat.getHideFormula();
        // Hidden counts only when no hide formula could reveal it at run time.
        if (this.sectionFormat.isHidden() && FormulaUtil.isNullOrEmpty(hideFormula) && !b) {
            return true;
        }
        final ConditionalFormula suppressFormula = this.sectionFormat.getSuppressFormula();
        if (this.sectionFormat.isSuppressed() && FormulaUtil.isNullOrEmpty(suppressFormula)) {
            return true;
        }
        for (final ObjectSource objectSource : this.sections) {
            final SectionFormat sectionFormat = objectSource.getSectionFormat();
            final ConditionalFormula sectionSuppressFormula = sectionFormat.getSuppressFormula();
            if (objectSource.getHeight() == 0) {
                continue;
            }
            if (sectionFormat.isSuppressed() && FormulaUtil.isNullOrEmpty(sectionSuppressFormula)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Passes -1 so the position test in isEmptyAt is skipped.
     */
    public boolean isEmpty() {
        return this.isEmptyAt(-1);
    }

    /**
     * True when the area is neither hidden nor given a hide formula.
     */
    public boolean hasFormatOnly() {
        final ConditionalFormula hideFormula = this.sectionFormat.getHideFormula();
        return !this.sectionFormat.isHidden() && FormulaUtil.isNullOrEmpty(hideFormula);
    }

    /**
     * True only when the area is hidden with no formula, is not suppressed without a formula, and
     * at least one section is either unsuppressed or has a suppress formula that might show it.
     */
    public boolean hasMixedContent() {
        final ConditionalFormula hideFormula = this.sectionFormat.getHideFormula();
        final ConditionalFormula suppressFormula = this.sectionFormat.getSuppressFormula();
        if (this.sectionFormat.isHidden() && FormulaUtil.isNullOrEmpty(hideFormula)) {
            if (this.sectionFormat.isSuppressed() && FormulaUtil.isNullOrEmpty(suppressFormula)) {
                return false;
            }
            for (int sectionCount = this.getSectionCount(), i = 0; i < sectionCount; ++i) {
                final SectionFormat sectionFormat = this.getSection(i).getSectionFormat();
                final ConditionalFormula sectionSuppressFormula = sectionFormat.getSuppressFormula();
                if (!sectionFormat.isSuppressed() || !FormulaUtil.isNullOrEmpty(sectionSuppressFormula)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public int getAreaIndex() {
        return this.areaData.getIndex();
    }

    /**
     * Unchanged index is a no-op; otherwise the new index is pushed down to every section so they
     * stay in step with the area.
     */
    void setAreaIndex(final int n) {
        if (this.areaData.getIndex() == n) {
            return;
        }
        this.areaData = new AreaData(this.areaData.getKind(), n, this.areaData.isHeaderArea());
        for (final ObjectSource objectSource : this.sections) {
            objectSource.setAreaIndex(n);
        }
    }

    public int getLayoutIndex() {
        return this.layoutIndex;
    }

    void setLayoutIndex(final int layoutIndex) {
        this.layoutIndex = layoutIndex;
    }

    public boolean hasKeepTogether() {
        return this.sectionFormat.isKeepTogether();
    }

    /**
     * Writes record 138 (layout index, section count, inherited contents, a -1 int, text format,
     * suppress flag), then area data, section format, each section in list order, then an empty
     * record 139. readFrom expects exactly this order.
     */
    void writeTo(final OutputArchive archive, final ReportDocument reportDocument) throws SaveLoadException, ArchiveException {
        archive.startRecord(138, 1792, 4);
        archive.storeInt32(this.layoutIndex);
        archive.storeInt16(this.sections.size());
        super.saveContents(archive);
        archive.storeInt32(-1);
        this.textFormat.save(archive);
        archive.storeBoolean(this.suppressFormat);
        archive.endRecord();
        this.areaData.save(archive);
        this.sectionFormat.save(archive, reportDocument);
        for (final ObjectSource objectSource : this.sections) {
            objectSource.save(archive);
        }
        archive.startRecord(139, 1792, 0);
        archive.endRecord();
    }

    /**
     * Sets the parent before anything else, since sections loaded below may reach back through
     * this area. Optional fields are read only while the header record has bytes left, so a
     * shorter record loads with the defaults from the constructor.
     */
    void readFrom(final InputArchive archive, final ReportDocument reportDocument, final AreaPair parentReport) throws SaveLoadException, ArchiveException {
        this.parentReport = parentReport;
        Assertions.check(parentReport != null);
        archive.startRecord(138, 1792, 101);
        this.layoutIndex = archive.loadInt32();
        final int sectionCount = archive.loadInt16();
        // The inherited contents and the int after them come as a pair; that int is read and
        // discarded, matching the -1 that writeTo stores.
        if (archive.getRemainingRecordLength() > 0) {
            super.loadContents(archive, reportDocument.getOwner());
            archive.loadInt32();
        }
        if (archive.getRemainingRecordLength() > 0) {
            this.textFormat.load(archive);
        }
        if (archive.getRemainingRecordLength() > 0) {
            this.suppressFormat = archive.loadBoolean();
        }
        archive.endRecord();
        // areaData is null until this point for a loaded area, so getAreaName and the kind queries
        // must not run earlier.
        this.areaData = AreaData.load(archive);
        if (Area.LOG.isDebugEnabled()) {
            Area.LOG.debug("### Loading " + this.getAreaName());
        }
        this.sectionFormat.load(archive, reportDocument);
        // Sections are placed through insertSection, so each lands at its stored index rather than
        // at its position in the stream.
        for (int i = 0; i < sectionCount; ++i) {
            final ObjectSource section = ObjectSource.load(archive, reportDocument, this);
            if (Area.LOG.isDebugEnabled()) {
                Area.LOG.debug("## Loaded Section " + section.getName());
            }
            this.insertSection(section);
        }
        archive.startRecord(139, 1792, 101);
        archive.endRecord();
    }

    /**
     * Loaded areas have no parent at construction, so initialize() is not run; readFrom supplies
     * the parent.
     */
    static Area load(final InputArchive archive, final ReportDocument reportDocument, final AreaPair areaPair) throws SaveLoadException, ArchiveException {
        final Area area = new Area();
        area.readFrom(archive, reportDocument, areaPair);
        if (Area.LOG.isDebugEnabled()) {
            Area.LOG.debug("### Loaded " + area.getAreaName());
        }
        return area;
    }

    /**
     * Returns 0 when the area is suppressed with no formula. In a formatted multi-column area it
     * is the tallest section that might show. Otherwise ordinary sections stack in n2, while an
     * unconditional underlay section first commits max(n2, n3) to n and then raises n3, so it
     * overlaps the sections after it. Example: 100 normal, 50 underlay, 80 normal, 30 normal gives
     * n 100, then n2 110 against n3 50, total 210.
     */
    public int getMaxSectionHeight() {
        final ConditionalFormula suppressFormula = this.getSectionFormat().getSuppressFormula();
        if (this.getSectionFormat().isSuppressed() && FormulaUtil.isNullOrEmpty(suppressFormula)) {
            return 0;
        }
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        if (this.isFormatted() && this.getSectionFormat().isFormatWithMultipleColumns()) {
            for (final ObjectSource objectSource : this.sections) {
                final SectionFormat sectionFormat = objectSource.getSectionFormat();
                final ConditionalFormula sectionSuppressFormula = sectionFormat.getSuppressFormula();
                // A section counts when it is not suppressed or has a suppress formula, since it
                // may still print.
                if (((!sectionFormat.isSuppressed() || !FormulaUtil.isNullOrEmpty(sectionSuppressFormula)) ? 1 : 0) != 0) {
                    if (objectSource.getHeight() > n4) {
                        n4 = objectSource.getHeight();
                    }
                }
            }
            return n4;
        }
        for (final ObjectSource objectSource2 : this.sections) {
            final SectionFormat sectionFormat2 = objectSource2.getSectionFormat();
            final ConditionalFormula underlayFormula = sectionFormat2.getUnderlayFormula();
            // Only an underlay flag with no formula counts as underlay for the maximum.
            final boolean b = sectionFormat2.isUnderlay() && FormulaUtil.isNullOrEmpty(underlayFormula);
            final ConditionalFormula sectionSuppressFormula2 = sectionFormat2.getSuppressFormula();
            if (((!sectionFormat2.isSuppressed() || !FormulaUtil.isNullOrEmpty(sectionSuppressFormula2)) ? 1 : 0) != 0) {
                if (b && n2 != 0) {
                    n += ((n3 > n2) ? n3 : n2);
                    final int n5 = 0;
                    n2 = n5;
                    n3 = n5;
                }
                if (b) {
                    n3 = ((objectSource2.getHeight() > n3) ? objectSource2.getHeight() : n3);
                }
                else {
                    n2 += objectSource2.getHeight();
                }
            }
        }
        return n + ((n3 > n2) ? n3 : n2);
    }

    /**
     * The minimum counterpart: 0 when the area is suppressed or has any suppress formula. In the
     * stacking loop only sections suppressed neither by flag nor by formula count, and a section
     * counts as underlay when flagged or given any underlay formula, so the same 100/50/80/30
     * example treats a formula-driven underlay as overlapping too. The multi-column branch uses
     * the same section test as getMaxSectionHeight.
     */
    public int getMinSectionHeight() {
        final ConditionalFormula suppressFormula = this.getSectionFormat().getSuppressFormula();
        if (this.getSectionFormat().isSuppressed() || !FormulaUtil.isNullOrEmpty(suppressFormula)) {
            return 0;
        }
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        if (this.isFormatted() && this.getSectionFormat().isFormatWithMultipleColumns()) {
            for (final ObjectSource objectSource : this.sections) {
                final SectionFormat sectionFormat = objectSource.getSectionFormat();
                final ConditionalFormula sectionSuppressFormula = sectionFormat.getSuppressFormula();
                if (((!sectionFormat.isSuppressed() || !FormulaUtil.isNullOrEmpty(sectionSuppressFormula)) ? 1 : 0) != 0) {
                    if (objectSource.getHeight() > n4) {
                        n4 = objectSource.getHeight();
                    }
                }
            }
            return n4;
        }
        for (final ObjectSource objectSource2 : this.sections) {
            final SectionFormat sectionFormat2 = objectSource2.getSectionFormat();
            final ConditionalFormula underlayFormula = sectionFormat2.getUnderlayFormula();
            final boolean b = sectionFormat2.isUnderlay() || !FormulaUtil.isNullOrEmpty(underlayFormula);
            final ConditionalFormula sectionSuppressFormula2 = sectionFormat2.getSuppressFormula();
            if (((!sectionFormat2.isSuppressed() && FormulaUtil.isNullOrEmpty(sectionSuppressFormula2)) ? 1 : 0) != 0) {
                if (b && n2 != 0) {
                    n += ((n3 > n2) ? n3 : n2);
                    final int n5 = 0;
                    n2 = n5;
                    n3 = n5;
                }
                if (b) {
                    n3 = ((objectSource2.getHeight() > n3) ? objectSource2.getHeight() : n3);
                }
                else {
                    n2 += objectSource2.getHeight();
                }
            }
        }
        return n + ((n3 > n2) ? n3 : n2);
    }

    /**
     * Needs a parent; delegates to it directly.
     */
    public boolean hasFormatParent() {
        return this.parentReport.hasCustomDescription();
    }

    /**
     * True only when the parent has a custom description and the report's sorting mode has at
     * least one entry.
     */
    public boolean hasContainedObjects() {
        return this.hasFormatParent() && this.getReportFormat().getSortingMode().getCount() > 0;
    }

    /**
     * Needs at least one section. With one section its own description is used; otherwise a
     * localized label is picked from the first section's kind, and group labels show the group
     * number plus one, so group 0 reads as 1. If no kind matches, the result is "".
     */
    public String getDescription() {
        String loadMessage = "";
        final int sectionCount = this.getSectionCount();
        Assertions.checkWithMessage(sectionCount != 0, "Failed Assert: nSections != 0");
        final ObjectSource section = this.getSection(0);
        if (sectionCount == 1) {
            return section.getDescription();
        }
        if (section.isPageHeader()) {
            loadMessage = ReportDefinitionResources.loadString(this.getReportFormat().getLocale(), "XML_PAGEHEAD");
        }
        else if (section.isPageFooter()) {
            loadMessage = ReportDefinitionResources.loadString(this.getReportFormat().getLocale(), "XML_PAGEFOOT");
        }
        else if (section.isReportHeader()) {
            loadMessage = ReportDefinitionResources.loadString(this.getReportFormat().getLocale(), "XML_REPORTHEAD");
        }
        else if (section.isReportFooter()) {
            loadMessage = ReportDefinitionResources.loadString(this.getReportFormat().getLocale(), "XML_REPORTFOOT");
        }
        else if (section.isGroupHeader()) {
            loadMessage = ReportDefinitionResources.loadMessage(this.getReportFormat().getLocale(), "SECLDESCGROUPHDR", new Object[] { new Integer(section.getGroupNumber() + 1), "" });
        }
        else if (section.isGroupFooter()) {
            loadMessage = ReportDefinitionResources.loadMessage(this.getReportFormat().getLocale(), "SECLDESCGROUPFTR", new Object[] { new Integer(section.getGroupNumber() + 1), "" });
        }
        else if (section.isDetail()) {
            loadMessage = ReportDefinitionResources.loadString(this.getReportFormat().getLocale(), "XML_DETAILS");
        }
        return loadMessage;
    }

    /**
     * Needs a parent report and a text format. An existing non-empty name is just registered with
     * the report's string set; otherwise a name is built (localized description for XML reports,
     * the default name otherwise), stored, registered, and locked for primary areas so it stays
     * fixed.
     */
    void applyFormatTitle() {
        final ReportDocument reportFormat = this.getReportFormat();
        Assertions.check(reportFormat != null);
        Assertions.check(this.textFormat != null);
        final String name;
        if ((name = this.textFormat.getName()) != null && name.length() > 0) {
            reportFormat.addStringToSet(name);
        }
        else {
            String areaName;
            if (reportFormat.isXmlType()) {
                areaName = this.getDescriptionText();
            }
            else {
                areaName = this.getDefaultAreaName();
            }
            this.textFormat.setName(areaName);
            reportFormat.addStringToSet(areaName);
            if (this.isPrimaryArea()) {
                this.textFormat.setNameLocked(true);
            }
        }
    }

    TextFormat getTextFormat() {
        return this.textFormat;
    }

    boolean isSuppressFormat() {
        return this.suppressFormat;
    }

    void setSuppressFormat(final boolean suppressFormat) {
        this.suppressFormat = suppressFormat;
    }

    /**
     * Localizes the text from getDescription through the report, so it needs a parent.
     */
    String getDescriptionText() {
        final ReportDocument reportFormat = this.getReportFormat();
        Assertions.check(reportFormat != null);
        return reportFormat.localizeText(this.getDescription());
    }

    String getDefaultAreaName() {
        return "FormattedArea";
    }

    /**
     * Starts unlocked; applyFormatTitle locks the name only for primary areas.
     */
    void initTextFormat() {
        (this.textFormat = new TextFormat()).setNameLocked(false);
    }
}
