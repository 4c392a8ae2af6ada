package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;

/**
 *    Represents a group header section in the report.
 */
class GroupHeaderSection extends Section
{
  //constructor for load
  private GroupHeaderSection()
  {
    // The section code is fixed here because load fills in only the contents, not the kind or the
    // header flag.
    sectionCode = new SectionCode(AreaPairKind.groupAreaPair, 0, true, 0);
  }


  GroupHeaderSection(int index, int groupNum, Area section)
  {
    super(new SectionCode(AreaPairKind.groupAreaPair, groupNum, true, index),section);

  }

  //child method for section cloning
  @Override
  Section createSection(int index)
  {
    return new GroupHeaderSection(index,getGroupNumber(),area);
  }


boolean isGroupHeaderSection()
  {
    return true;
  }

boolean isGroupArea() {return true;};

  /**
   * Write the GroupHeaderSection to the archive: part of Report Document Object Model.
   * @param outarchive the archive to write onto
   * @exception SaveLoadException
   * @exception ArchiveException
   */
  @Override
void writeSectionRecord(ITslvOutputRecordArchive outarchive, ReportDefinition reportDefinition)
    throws SaveLoadException, ArchiveException
  {
    // Two records are written: the content record, then the section format followed by an empty
    // closing record; load reads them back in this order.
    outarchive.writeRecordInfo(151, 1792, 4);

    super.writeSectionRecord(outarchive, reportDefinition);
    outarchive.endRecord();

    super.writeRecords(outarchive, reportDefinition);
    outarchive.writeRecordInfo(152, 1792, 0);
    outarchive.endRecord();
  }

  /**
   * Read in the contents of a GroupHeaderSection from the archive: part of Report Document Object Model.
   * Note: this method is static and returns the new object.
   * @param inarchive the archive to read from
   * @param reportDefinition - Report Definition where the GroupHeaderSection is used.
   * @param areaPair - Area - the area of the section
   * @return the section created.
   * @exception SaveLoadException
   * @exception ArchiveException
   */
  static Section read(ITslvInputRecordArchive inarchive,ReportDefinition reportDefinition,Area areaPair)
             throws SaveLoadException, ArchiveException
  {
    GroupHeaderSection section = new GroupHeaderSection();
    section.load(inarchive,reportDefinition,areaPair);
    return section;
  }


  void load(ITslvInputRecordArchive inarchive,ReportDefinition reportDefinition, Area areapair)
             throws SaveLoadException, ArchiveException
  {
      // The area is assigned before the base contents are read.
      this.area = areapair;
      CrystalAssert.assertTrue(areapair != null);
    super.readSectionRecord(inarchive,reportDefinition);
    inarchive.endRecord();
    super.readRecords(inarchive,reportDefinition);

    // Expects the empty closing record written at the end of writeContent.
    inarchive.readRecordInfoAt(152, 1792, 101);
    inarchive.endRecord();
  }

String getGroupDescription(String conditionStr)
  {
    return describe(DescriptionKind.FOOTER, conditionStr);
  }

  @Override
String getDescriptionTitle(String conditionStr)
  {
    return describe(DescriptionKind.HEADER, conditionStr);
  }

  @Override
public String getLongName()
  {
    return describe(DescriptionKind.TITLE, null);
  }

  @Override
public String getAbbreviatedName()
  {

    return ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(), "SECABBRGROUPHDR",
      new Object[] { new Integer(getGroupNumber()+1), resolveName(null) } );
  }

  private String describe(DescriptionKind kind, String conditionStr)
  {
    CrystalAssert.assertWithMessage(getAreaPair().isGroupArea(), "Failed Assert: getAreaPair ().isGroupArea ()");
    // The cast depends on the area pair being a group area, as the assertion above checks.
    AreaPair.GroupAreaPair pair = (AreaPair.GroupAreaPair)getAreaPair();
    String tmp = ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(), "SECLDESCGROUPHDR",
      new Object[] { new Integer(getGroupNumber() + 1), resolveName(conditionStr)});

    // Kind values 0, 1 and 2 select title, header and footer text; any other value asserts and
    // returns the plain description.
    switch (kind.getValue())
    {
      case 0:
        return pair.describeField(tmp, DescriptionKind.TITLE);

      case 1:
        return pair.describeField(tmp, DescriptionKind.HEADER);

      case 2:
         return pair.describeField(tmp, DescriptionKind.FOOTER);

      default:
         CrystalAssert.assertWithMessage(false, "Unexpected DescriptionKind");
         return tmp;
    }

  }

}
