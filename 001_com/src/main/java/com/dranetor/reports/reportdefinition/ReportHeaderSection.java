/*
 * Section for the report title area, built with a report-kind section code. saveRecord wraps the
 * base section record in an opening record, writes the properties after it and ends with an empty
 * closing record. loadSection reads the same sequence back into a fresh instance, so the save and
 * load steps must stay in the same order.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;

class ReportHeaderSection extends Section
{
    static final boolean assertionsDisabled = !(ReportHeaderSection.class).desiredAssertionStatus();

    /**
     * Used by loadSection, which then sets the area and loads the rest of the section from the
     * archive.
     */
    private ReportHeaderSection()
    {
    }

    ReportHeaderSection(int n, Area area)
    {
        super(new SectionCode(AreaPairKind.report,0,true,n),area);
    }

    boolean isReportTitle()
    {
        return true;
    }

    @Override
    void saveRecord(ITslvOutputRecordArchive recordArchive, ReportDefinitionModel formulaContext)
        throws SaveLoadException, ArchiveException {

        recordArchive.startRecord(0x206D, 0xC00, 4);
        super.saveRecord(recordArchive,formulaContext);
        recordArchive.endRecord();
        super.saveProperties(recordArchive,formulaContext);
        recordArchive.startRecord(0x206E, 0xC00, 0);
        recordArchive.endRecord();
    }

    static Section loadSection(ITslvInputRecordArchive tsv, ReportDefinitionModel defs, Area area)
        throws SaveLoadException, ArchiveException {

        ReportHeaderSection _this=new ReportHeaderSection();
        _this.loadSectionRecord(tsv,defs,area);
        return _this;
    }

    void loadSectionRecord(ITslvInputRecordArchive tsv, ReportDefinitionModel defs, Area area)
        throws SaveLoadException, ArchiveException {

        this.area=area;
        if(!assertionsDisabled && area==null)
            throw new AssertionError();
        super.loadRecord(tsv,defs);
        // Skips any fields of the opening record that loadRecord did not read, so that
        // loadProperties starts past that record.
        tsv.skipRestOfRecord();
        super.loadProperties(tsv,defs);
        // Reads the empty closing record that saveRecord writes last.
        tsv.loadNextRecord(0x206E, 0xC00, 0x1F41);
        tsv.skipRestOfRecord();
    }

    @Override
    String getTypeName()
    {
        return ReportDefinitionResources.loadMessage(this.getReportDefinition().getLocale(),"SECLDESCTITLEPAGE",this.getDisplaySuffix());
    }
}
