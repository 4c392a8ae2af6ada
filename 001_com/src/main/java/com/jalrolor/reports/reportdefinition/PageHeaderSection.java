package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;

/**
* In addition to the regular responsibilities of the
* Section class, this class also contain special logic that cares of the page
* header section.
*/

class PageHeaderSection extends Section
{
    /** Constructor used in the <code>read</code> method */
    private PageHeaderSection()
    {
        this.sectionCode = new SectionCode(AreaPairKind.pageAreaPair, 0, true, 0);
    }

    /**
     * Creates a new PageHeaderSection with the supplied section number.
     * @param sectionNumber the section number
     * @param area the parent area
     */
    PageHeaderSection(int sectionNumber, Area area)
    {
        // A page header is always built as a page section at level 0, with only the number
        // varying.
        super(new SectionCode(AreaPairKind.pageAreaPair, 0, true, sectionNumber), area);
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
        return new PageHeaderSection(sectionNumber, this.area);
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
        // are written. The record codes and their order must match load().
        archive.startRecord(145, 1792, 4);

        super.writeSectionRecord(archive, rptDoc);
        archive.endRecord();
        super.writeRecords(archive, rptDoc);
        // This record has an empty body and marks the end of the section. load() expects it after
        // the contents.
        archive.startRecord(146, 1792, 0);
        archive.endRecord();
        return;
    }

    /**
     * Reads a PageHeaderSection from an input archive
     * @param archive the input archive
     * @param area the parent area
     * @exception SaveLoadException error encountered during read
     * @exception ArchiveException thrown if opening or closing of a section is attempted
     *                 and is invalid.
     */
    static Section read(com.jalrolor.reports.common.archive.ITslvInputRecordArchive archive, ReportDefinition rptDoc, Area area) throws SaveLoadException,
                                                                                                                     ArchiveException
    {
        PageHeaderSection section = new PageHeaderSection();
        section.load(archive, rptDoc, area);
    
        return section;
    }

    /**
     * Loads a PageHeaderSection from an input archive
     * @param archive the input archive
     * @param area the parent area
     * @exception SaveLoadException error encountered during read
     * @exception ArchiveException thrown if opening or closing of a section is attempted
     *                 and is invalid.
     */
    void load(com.jalrolor.reports.common.archive.ITslvInputRecordArchive archive, ReportDefinition rptDoc, Area area) throws SaveLoadException,
                                                                                                               ArchiveException
    {
        this.area = area;

        CrystalAssert.assertTrue(area != null);
        super.readSectionRecord(archive, rptDoc);
        // This closes the header record opened by loadSection, before the contents are read.
        archive.endRecord();
        super.readRecords(archive, rptDoc);
        // The closing record must follow the contents directly; any other record here fails the
        // read.
        archive.startRecord(146, 1792, 101);
        archive.endRecord();
        return;
    }

    /**
     * The page header section cannot be split.
     * @return false
     */
    boolean canSplit(int availableHeight, int liveTop)
    {
        // Both arguments are ignored; the answer is false for any height or position.
        return false;
    }

    /**
     * Returns localized full description for this section object
     * @return localized full description for this section object
     */
    @Override
    String getDescriptionTitle(String prefix)
    {
        return ReportDefinitionResources.loadMessage(this.getReportDefinition().getLocale(), "SECLDESCPAGEHDR", this.resolveName(prefix));
    }

    /**
     * Returns the full long name for this object
     * @return the full long name for this object
     */
    @Override
    public String getLongName()
    {
        // The long name is the localized long description with the resolved section name.
        return ReportDefinitionResources.loadMessage(this.getReportDefinition().getLocale(), "SECLDESCPAGEHDR", this.resolveName(null));
    }

    /**
     * Returns the full abbreviated name for this object
     * @return the full abbreviated name for this object
     */
    @Override
    public String getAbbreviatedName()
    {
        return ReportDefinitionResources.loadMessage(this.getReportDefinition().getLocale(), "SECABBRPAGEHDR", this.resolveName(null));
    }

}
