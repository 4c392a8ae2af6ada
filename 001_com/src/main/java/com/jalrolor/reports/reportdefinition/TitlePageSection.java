package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;

/**
* In addition to the regular responsibilities of the
* Section class, this class also contain special logic that cares of the title page
* section.
*/
class TitlePageSection extends Section
{

    /** Constructor used in the <code>read()</code> method */
    private TitlePageSection()
    {
        this.sectionCode = new SectionCode(AreaPairKind.reportAreaPair, 0, true, 0);
    }

    /**
     * Creates a new TitlePageSection with the supplied section number.
     * @param sectionNumber the section number
     * @param area the parent area
     */
    TitlePageSection(int sectionNumber, Area area)
    {
        // A title page section is always built as a page section at level 0, with only the number
        // varying.
        super(new SectionCode(AreaPairKind.reportAreaPair, 0, true, sectionNumber), area);
    }

    /**
     * Creates a copy of this section for the supplied section number.
     * @param sectionNumber the new section number
     * @return the new Section instance
     */
    @Override
    Section createSection(int sectionNumber)
    {
        // The new section shares this section's parent area.
        return new TitlePageSection(sectionNumber, this.area);
    }

    /**
     * Indicates whether or not this is a page-level section.
     * @return true
     */
    @Override
    boolean isPageLevel()
    {
        return true;
    }

    /**
     * Returns true because, as first page, the title page section is independent per
     * definition
     */
    @Override
    boolean isIndependent()
    {
        return true;
    }

    /**
     * Saves this section to the passed in archive
     * @param archive the archive to write to
     * @exception SaveLoadException error encountered during save
     * @exception ArchiveException error encountered during save
     */
    @Override
    void writeSectionRecord(ITslvOutputRecordArchive archive, ReportDefinition rptDoc) throws SaveLoadException,
                                                               ArchiveException
    {
        // The section properties go inside the opening record, which is closed before the contents
        // are written. The record codes and their order here must match load().
        archive.startRecord(141, 1792, 4);
        super.writeSectionRecord(archive, rptDoc);
        archive.endRecord();
        super.writeRecords(archive, rptDoc);
        // This record has an empty body and marks the end of the section. load() expects it after
        // the contents.
        archive.startRecord(142, 1792, 0);

        // End of section
        archive.endRecord();
        return;
    }

    /**
     * Reads a TitlePageSection from an input archive
     * @param archive the input archive
     * @param area the parent area
     * @return the section object read from the archive
     * @exception SaveLoadException error encountered during read
     * @exception ArchiveException thrown if opening or closing of a section is attempted
     *                 and is invalid.
     */
    static Section read(com.jalrolor.reports.common.archive.ITslvInputRecordArchive archive, ReportDefinition rptDoc, Area area) throws SaveLoadException,
                                                                                                                     ArchiveException
    {
        TitlePageSection section = new TitlePageSection();
        section.load(archive, rptDoc, area);
        return section;
    }

    /**
     * Loads a TitlePageSection from an input archive
     * @param archive the input archive
     * @param area the parent area
     * @exception SaveLoadException error encountered during read
     * @exception ArchiveException thrown if opening or closing of a section is attempted
     *                 and is invalid.
     */
    void load(com.jalrolor.reports.common.archive.ITslvInputRecordArchive archive, ReportDefinition rptDoc, Area area) throws SaveLoadException,
                                                                                                               ArchiveException
    {
        // The parent area is stored before the assertion, so a null area is assigned before it is
        // reported.
        this.area = area;
        CrystalAssert.assertTrue(area != null);
        super.readSectionRecord(archive, rptDoc);

        // End of section
        archive.endRecord();
        super.readRecords(archive, rptDoc);
        // The closing record must follow the contents directly; any other record here fails the
        // read.
        archive.startRecord(142, 1792, 101);
        archive.endRecord();
        return;
    }

    /**
     * Returns localized full description for this section object
     * @return localized full description for this section object
     */
    @Override
    String getDescriptionTitle(String prefix)
    {
        return ReportDefinitionResources.loadMessage(this.getReportDefinition().getLocale(), "SECLDESCTITLEPAGE", this.resolveName(prefix));
    }

    /**
     * Returns the full long name for this object
     * @return the full long name for this object
     */
    @Override
    public String getLongName()
    {
        // The long name is the default name, with no localized lookup.
        return this.getDefaultBaseName();
    }

    /**
     * Returns the full abbreviated name for this object
     * @return the full abbreviated name for this object
     */
    @Override
    public String getAbbreviatedName()
    {
        return ReportDefinitionResources.loadMessage(this.getReportDefinition().getLocale(), "SECABBRTITLEPAGE", this.resolveName(null));
    }

}
