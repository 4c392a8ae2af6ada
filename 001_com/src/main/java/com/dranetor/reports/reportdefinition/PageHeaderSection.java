package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;

/**
 * A PageHeaderSection represents a page header section.
 */
class PageHeaderSection extends Section
{

    /**
     * Used only by loadSection; readBody fills in the state.
     */
    private PageHeaderSection()
    {
    }

    /**
     * Constructor.
     * @param kind
     */
    PageHeaderSection(int kind, Area hostArea)
    {

        // Page headers always use index 0 of the page area pair, with the header flag true.
        super(new SectionCode(AreaPairKind.page, 0, true, kind), hostArea);
        // any additional properties should be initialized here
    }

    /**
     * Saves the Section object to its archive.
     * @throws ArchiveException
     */
    @Override
    void saveRecord(
            ITslvOutputRecordArchive archive,
            ReportDefinitionModel formulaContext2) throws SaveLoadException, ArchiveException
    {
        // save record header
        archive.startRecord(8305, 3072, 4);

        // write basic information
        super.saveRecord(archive, formulaContext2);

        // end record
        archive.endRecord();

        // save reportObject data properties
        super.saveProperties(archive, formulaContext2);
        //we don't have any data for the data record
        archive.startRecord(8306,3072, 0);
        archive.endRecord();
    }

    /**
     * Loads Section object from its archive.
     */
    static Section loadSection(ITslvInputRecordArchive archive,
            ReportDefinitionModel formulaContext2,
            Area area) throws SaveLoadException, ArchiveException
    {

        // create and initialize a new Section object from the Archive
        PageHeaderSection pageHeaderSection = new PageHeaderSection();

        // load the section itself
        pageHeaderSection.readBody(archive, formulaContext2, area);
        return pageHeaderSection;
    }

    /**
     * Reads/populates the Section object from its archive. Assumes the old
     * record header has already been read.
     */
    void readBody(ITslvInputRecordArchive archive,
            ReportDefinitionModel formulaContext2,
            Area area) throws SaveLoadException, ArchiveException
    {
        this.area = area;
        // area must not be null; it is stored before the base record is loaded.
        assert area != null;
        super.loadRecord(archive, formulaContext2);

        // read past backward compatible section
        archive.skipRestOfRecord();

        // read report object data properties
        super.loadProperties(archive, formulaContext2);

        //we don't expect any data for the data record
        // read past data record
        archive.loadNextRecord(8306, 3072, 8001);
        archive.skipRestOfRecord(); // Use the saved size
    }

    /**
     * @see com.dranetor.reports.reportdefinition.Section#getTypeName()
     */
    @Override
    String getTypeName()
    {
        return ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(),
                                   "SECLDESCPAGEHDR",
                                   getDisplaySuffix());
    }

    /**
     * Returns false for every height pair, so this section is always reported as unsplittable.
     */
    boolean canSplit(int maxSectionHeight, int actualHeight)
    {
        return false;
    }

}
