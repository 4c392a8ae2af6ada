/*
 * A standalone section in the report area pair at level 0 that marks itself as the summary page
 * section. When saved, its section record sits in its own opening record, followed by the base
 * child records and then an empty closing record; loading reads the same sequence back. Names come
 * from localized resources.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;

class SummaryPageSection extends Section
{

    /**
     * Used only by load; it sets the section code directly with index 0, and initFromArchive sets
     * the area afterwards.
     */
    private SummaryPageSection()
    {
        this.sectionCode = new SectionCode(AreaPairKind.reportAreaPair, 0, false, 0);
    }

    SummaryPageSection(int sectionIndex, Area parentArea)
    {
        super(new SectionCode(AreaPairKind.reportAreaPair, 0, false, sectionIndex), parentArea);
    }

    @Override
    Section createSection(int sectionIndex)
    {
        // New sections share this section's parent area.
        return new SummaryPageSection(sectionIndex, this.area);
    }

    boolean isSummaryPageSection()
    {
        return true;
    }

    boolean isStandalone()
    {
        return true;
    }

    @Override
    void writeSectionRecord(ITslvOutputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException
    {
        // The opening record wraps only the section record; child records follow it, then an empty
        // closing record.
        archive.startRecord(143, 1792, 4);
        super.writeSectionRecord(archive, context);
        archive.endRecord();
        super.writeRecords(archive, context);
        archive.startRecord(144, 1792, 0);
        archive.endRecord();
    }

    static Section load(ITslvInputRecordArchive archive, ReportDefinition context, Area parentArea) throws SaveLoadException, ArchiveException
    {
        SummaryPageSection section = new SummaryPageSection();
        section.initFromArchive(archive, context, parentArea);
        return section;
    }

    void initFromArchive(ITslvInputRecordArchive archive, ReportDefinition context, Area parentArea) throws SaveLoadException, ArchiveException
    {
        // The area is assigned before any records are read.
        this.area = parentArea;
        CrystalAssert.ASSERT(parentArea != null);
        super.readSectionRecord(archive, context);
        // Closes the opening record around the section record, as writeSectionRecord does, before
        // reading the child records.
        archive.endRecord();
        super.readRecords(archive, context);
        // Reads the empty closing record that writeSectionRecord writes last.
        archive.startRecord(144, 1792, 101);
        archive.endRecord();
    }

    @Override
    String getDescriptionTitle(String a)
    {
        return ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(), "SECLDESCSUMPAGE", resolveName(a));
    }

    @Override
    public String getLongName()
    {
        // The long name is the default base name, with no resource lookup.
        return getDefaultBaseName();
    }

    @Override
    public String getAbbreviatedName()
    {
        return ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(), "SECABBRSUMPAGE", resolveName(null));
    }
}
