/*
 * Implements a page-area section that is saved as record 147 holding the base section data. The
 * base's child records follow it, then an empty record 148. readSection builds an instance through
 * the private constructor, and readFields reads the same sequence back after setting the area.
 * Titles and names are loaded from localized resources.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;

class SectionPageFooter extends Section
{
    /**
     * This constructor is used only by readSection. The section starts with number 0, and its area
     * is set in readFields.
     */
    private SectionPageFooter() {
        sectionCode = new SectionCode(AreaPairKind.pageAreaPair, 0, false, 0);
    }
    
    SectionPageFooter(final int sectionNumber, final Area area) {
        super(new SectionCode(AreaPairKind.pageAreaPair, 0, false, sectionNumber), area);
    }
    
    @Override
    Section createSection(final int sectionNumber) {
        // The new section shares this section's area.
        return new SectionPageFooter(sectionNumber, super.area);
    }
    
    boolean isEmptyRange(final int start, final int end) {
        return false;
    }
    
    @Override
    void writeSectionRecord(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDefinition reportDefinition2) throws SaveLoadException, ArchiveException {
        // Record 147 is closed before the child records are written, and the empty record 148 ends
        // the section. readFields expects exactly this order.
        tslvOutputRecordArchive.startRecord(147, 1792, 4);
        super.writeSectionRecord(tslvOutputRecordArchive, reportDefinition2);
        tslvOutputRecordArchive.endRecord();
        super.writeRecords(tslvOutputRecordArchive, reportDefinition2);
        tslvOutputRecordArchive.startRecord(148, 1792, 0);
        tslvOutputRecordArchive.endRecord();
    }
    
    static Section readSection(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinition reportDefinition2, final Area area) throws SaveLoadException, ArchiveException {
        final SectionPageFooter sectionPageFooter = new SectionPageFooter();
        sectionPageFooter.readFields(tslvInputRecordArchive, reportDefinition2, area);
        return sectionPageFooter;
    }
    
    void readFields(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinition reportDefinition2, final Area area) throws SaveLoadException, ArchiveException {
        // The area has to be set before the base reads the section record.
        super.area = area;
        CrystalAssert.assertTrue(super.area != null);
        super.readSectionRecord(tslvInputRecordArchive, reportDefinition2);
        // This endRecord closes the section record before the child records are read, matching
        // writeSectionRecord. The final start and end pair consumes the empty record 148.
        tslvInputRecordArchive.endRecord();
        super.readRecords(tslvInputRecordArchive, reportDefinition2);
        tslvInputRecordArchive.startRecord(148, 1792, 101);
        tslvInputRecordArchive.endRecord();
    }
    
    @Override
    String getDescriptionTitle(final String s) {
        // The text is looked up by resource key for the report definition's locale, with the
        // resolved section name filled in; getAbbreviatedName works the same way.
        return ReportDefinitionResources.loadMessage(this.getReportDefinition().getLocale(), "SECLDESCPAGEFTR", super.resolveName(s));
    }
    
    @Override
    public String getLongName() {
        return this.getTitle();
    }
    
    @Override
    public String getAbbreviatedName() {
        return ReportDefinitionResources.loadMessage(this.getReportDefinition().getLocale(), "SECABBRPAGEFTR", super.resolveName(null));
    }
}
