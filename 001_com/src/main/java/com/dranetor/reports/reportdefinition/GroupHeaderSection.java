package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;

/**
 * A GroupHeaderSection represents... a group header section.
 */
class GroupHeaderSection extends Section
{
    /**
     * Used only by loadSection; readBody fills in the state.
     */
    private GroupHeaderSection()
    {
    }

    /**
     * Constructor
     * @param kind
     * @param zeroBasedGroupIndex
     */
    GroupHeaderSection(int kind, int zeroBasedGroupIndex, Area hostArea)
    {
        // The group index selects the group area pair. true is the flag the header sections pass
        // and PageFooterSection passes as false.
        super(new SectionCode(AreaPairKind.group, zeroBasedGroupIndex, true, kind), hostArea);
    }

    boolean isGroup()
    {
        return true;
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
        archive.startRecord(8401, 3072, 4);

        // write basic information
        super.saveRecord(archive, formulaContext2);

        // end record
        archive.endRecord();

        // save reportObject data properties
        super.saveProperties(archive, formulaContext2);
        //we don't have any data for the data record
        archive.startRecord(8402,3072, 0);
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
        GroupHeaderSection headerSection = new GroupHeaderSection();

        // load the section itself
        headerSection.readBody(archive, formulaContext2, area);
        return headerSection;
    }

    /**
     * Reads/populates the Section object from its archive.
     * Assumes the old record header has already been read.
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
        archive.loadNextRecord(8402, 3072, 8001);
        archive.skipRestOfRecord(); // Use the saved size

    }

    /**
     * @see com.dranetor.reports.reportdefinition.Section#getTypeName()
     */
    @Override
    String getTypeName()
    {
        return buildDescription(DescriptionKind.THIRD);
    }

    /**
     * Constructs and returns the description of this object with the given kind.
     * @param descriptionKind
     */
    private String buildDescription(DescriptionKind descriptionKind)
    {
        // The cast relies on a group header always sitting in a GroupAreaPair.
        assert getAreaPair() instanceof AreaPair.GroupAreaPair;
        AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair) this.getAreaPair();
        // The number shown is one more than getKind(); for example, kind 0 is displayed as 1.
        Integer groupNumber = new Integer(getKind() + 1);
        String suffix = getDisplaySuffix();
        String localizedName = ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(),
                                   "SECLDESCGROUPHDR",
                                   new Object[]
                                   {
                                       groupNumber,
                                       suffix});
        String description;
        // 0, 1 and 2 select the normal, short and long forms. Any other value falls back to the
        // plain localized name and fails the assertion when assertions are enabled.
        switch (descriptionKind.getCode())
        {
            case 0:
                description = groupAreaPair.describeWithCondition(localizedName, DescriptionKind.FIRST);
                break;
            case 1:
                description = groupAreaPair.describeFull(localizedName);
                break;
            case 2:
                description = groupAreaPair.describeCompact(localizedName);
                break;
            default:
                description = localizedName;
                assert false : "Unexpected DescriptionKind";
        }
        return description;
    }

}
