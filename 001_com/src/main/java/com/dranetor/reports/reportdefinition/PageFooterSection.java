/*
 * A page footer section built on a page-kind SectionCode. It reports itself as never splittable,
 * whatever the heights. Saving writes a record with the base section fields, then the properties,
 * then an empty closing record. loadPageFooter builds an instance with the private constructor and
 * fills it through readFields, which reads the same records in the same order.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;

/**
 * Thin wrapper of {@link Section} which represents page footer section.
 */
class PageFooterSection extends Section {

    /**
     * Private constructor.
     */
    private PageFooterSection() {
    }

    PageFooterSection(int i, Area area) {
        super(new SectionCode(AreaPairKind.page, 0, false, i), area);
    }

    /**
     * Returns false for any heights, so a page footer is never split.
     */
    boolean isSplittable(int totalHeight, int remainHeight) {
        return false;
    }

    @Override
    void saveRecord(ITslvOutputRecordArchive output, ReportDefinitionModel reportDocument)
            throws SaveLoadException, ArchiveException {
        output.startRecord(8307, 3072, 4);
        super.saveRecord(output, reportDocument);
        output.endRecord();
        super.saveProperties(output, reportDocument);
        output.startRecord(8308, 3072, 0);
        output.endRecord();
    }

    static Section loadPageFooter(ITslvInputRecordArchive input, ReportDefinitionModel reportDocument, Area area)
            throws SaveLoadException, ArchiveException {
        // The no-argument constructor sets nothing itself; everything comes from readFields.
        PageFooterSection result = new PageFooterSection();
        result.readFields(input, reportDocument, area);
        return result;
    }

    void readFields(ITslvInputRecordArchive input, ReportDefinitionModel reportDocument, Area area)
            throws SaveLoadException, ArchiveException {
        // The area comes from the caller, not from the archive, and is set before any record is
        // read.
        this.area = area;
        assert area != null;
        super.loadRecord(input, reportDocument);
        // Skips anything left in the current record before the properties are loaded.
        input.skipRestOfRecord();
        super.loadProperties(input, reportDocument);
        // Reads the empty closing record that saveRecord writes after the properties.
        input.loadNextRecord(8308, 3072, 8001);
        input.skipRestOfRecord();
    }

    @Override
    String getTypeName() {
        // The SECLDESCPAGEFTR message is formatted in the report's locale with getDisplaySuffix()
        // as its argument.
        return ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(), "SECLDESCPAGEFTR",
                getDisplaySuffix());
    }

}
