package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;
import com.jalrolor.reports.common.enums.ReportKind;

/**
 *    Represents a details section in the report.
 */
class DetailsSection extends Section
{
  //constructor for load
  private DetailsSection()
  {
    // The kind and header flag are fixed here because load reads only the contents.
    sectionCode = new SectionCode(AreaPairKind.detailArea, 0, true, 0);

  }


  DetailsSection(int index, Area section)
  {
    // Details sections always use group number 0.
    super(new SectionCode(AreaPairKind.detailArea,0,true,index),section);

  }

  //child method for section cloning
  @Override
  Section createSection(int index)
  {
    return new DetailsSection(index,area);
  }


  /**
   * Write the DetailsSection to the archive: part of Report Document Object Model.
   * @param outarchive the archive to write onto
   * @exception SaveLoadException
   * @exception ArchiveException
   */
  @Override
void writeSectionRecord(ITslvOutputRecordArchive outarchive, ReportDefinition reportDefinition)
    throws SaveLoadException, ArchiveException
  {
    // The content record is followed by the section format and an empty closing record, the order
    // load reads back.
    outarchive.writeRecordInfo(149, 1792, 4);
    super.writeSectionRecord(outarchive, reportDefinition);
    outarchive.endRecord();
    super.writeRecords(outarchive, reportDefinition);
    outarchive.writeRecordInfo(150, 1792, 0);
    outarchive.endRecord();

  }

  /**
   * Read in the contents of a DetailSection from the archive: part of Report Document Object Model.
   * Note: this method is static and returns the new object.
   * @param inarchive the archive to read from
   * @param reportDefinition - Report Definition
   * @param areaPair - the area of the section
   * @return the DetailsSection created.
   * @exception SaveLoadException
   * @exception ArchiveException
   */
  static Section read(ITslvInputRecordArchive inarchive,ReportDefinition reportDefinition,Area areaPair)
             throws SaveLoadException, ArchiveException
  {
    DetailsSection section = new DetailsSection();
    section.load(inarchive,reportDefinition,areaPair);
    return section;
  }

  void load(ITslvInputRecordArchive inarchive,ReportDefinition reportDefinition, Area areapair)
             throws SaveLoadException, ArchiveException
  {
      this.area = areapair;
      // The area must be set before readContent.
      CrystalAssert.assertTrue(areapair != null);
    //do minimal processing for a detail area pair
    super.readSectionRecord(inarchive,reportDefinition);
    inarchive.endRecord();
    super.readRecords(inarchive,reportDefinition);

    // Expects the empty closing record written at the end of writeContent.
    inarchive.readRecordInfoAt(150, 1792, 101);
    inarchive.endRecord();
  }

  @Override
public int getColumnCount()
  {
    ReportDefinition reportDefinition = getReportDefinition();
    CrystalAssert.assertTrue(reportDefinition != null);


    // Cross-tab reports always use the base column count; otherwise a nonzero multi-column detail
    // width wins, e.g. width 3 gives 3.
    if(reportDefinition.getReportKind() == ReportKind.CROSSTAB)
        return (super.getColumnCount());
    else
    {
        MultiColumnInfo m = reportDefinition.getMultiColumnInfo();
        if(m.getDetailWidth()==0)
            return (super.getColumnCount());
        else
            return (m.getDetailWidth());
    }
  }

/**
 * Details sections are never split, whatever the parent width or column count.
 */
boolean isSplittable(int parentWidth, int parentColumnCount)
  {
    return false;
  }

  /**
   * Returns whether the section is repeatable.
   * @return True if the section is repeatable.
   */
boolean isRepeatable()
  {
    // Repeatable only when neither suppressed nor hidden.
    return !isSuppressed() && ! getSectionProperties().isHideArea();
  }


  @Override
String getDescriptionTitle(String conditionStr)
  {
      return ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(),
        "SECLDESCDETAILS", resolveName(conditionStr));
  }

  @Override
public String getLongName()
  {
      return getTitle();
  }

  @Override
public String getAbbreviatedName()
  {
    return ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(),
      "SECABBRDETAILS", resolveName(null));
  }



public boolean isDetailsSection() { return true;}


  /**
   * A tall details section is one that runs over more than one page.
   */
  boolean isTall()
  {
    return isMultiPage();
  }

}
