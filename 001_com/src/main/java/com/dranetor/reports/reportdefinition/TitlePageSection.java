package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;

/**
 * The title page section of a report document, placed in the report area.
 */
class TitlePageSection extends Section
{

  /**
   * Only loadSection uses this constructor, and loadFromArchive sets the parent.
   */
  private TitlePageSection() {}

  /**
   * Creates an instance positioned at the index given.
   * @param index  the section index
   * @param parent the parent area
   */
  TitlePageSection(int index, Area parent)
  {
    // The section code is always of the report area pair kind, so the title page lives in the
    // report area.
    super(new SectionCode(AreaPairKind.report, 0, true, index), parent);

  }

  /**
   * @return <code>true</code> as this is the title page.
   */
  boolean isTitlePage()
  {
    return true;
  }

  /**
   * Save the section to archive.
   * @param outputArchive the output archive
   * @param rptdefModel   the report definition model
   * @exception SaveLoadException     if a serialization exception occurs
   * @exception com.dranetor.reports.common.archive.ArchiveException if <code>outputArchive</code> throws an
   *                                  exception
   */
  @Override
  void saveRecord(ITslvOutputRecordArchive outputArchive, ReportDefinitionModel rptdefModel)
      throws SaveLoadException, ArchiveException
  {
    // Writes the property header record, then the contents, then an empty closing record.
    // loadFromArchive reads in this same order and expects 8302 last, so ids and order must stay
    // in step.
    outputArchive.startRecord(8301, 3072, 4);
    super.saveRecord(outputArchive, rptdefModel);
    outputArchive.endRecord();
    super.saveProperties(outputArchive, rptdefModel);
    outputArchive.startRecord(8302, 3072, 0);
    outputArchive.endRecord();
  }

  /**
   * Create an instance and immediately load it.
   * @param inputArchive the input archive
   * @param rptdefModel  the report definition model
   * @param parent       the parent area
   * @exception SaveLoadException     if a serialization exception occurs
   * @exception com.dranetor.reports.common.archive.ArchiveException if <code>inputArchive</code> throws an
   *                                  exception
   */
  static Section loadSection(ITslvInputRecordArchive inputArchive, ReportDefinitionModel rptdefModel, Area parent)
      throws SaveLoadException, ArchiveException
  {
    TitlePageSection section = new TitlePageSection();
    section.loadFromArchive(inputArchive, rptdefModel, parent);
    return section;

  }

  /**
   * Load the title page from the archive. The title page section ends with an 8302 record.
   * @param inputArchive  the input archive
   * @param rptdefModel   the report definition model
   * @param parentSection the parent area
   * @exception SaveLoadException     if a serialization exception occurs
   * @exception com.dranetor.reports.common.archive.ArchiveException if <code>inputArchive</code> throws an
   *                                  exception
   */

  void loadFromArchive(ITslvInputRecordArchive inputArchive, ReportDefinitionModel rptdefModel, Area parentSection)
      throws SaveLoadException, ArchiveException
  {
    // The parent is set before properties and contents are loaded, so the loaders run with it
    // assigned.
    area = parentSection;
    assert parentSection != null;

    super.loadRecord(inputArchive, rptdefModel);
    // Skips any unread data left in the header record so the contents start on a record boundary.
    inputArchive.skipRestOfRecord();
    super.loadProperties(inputArchive, rptdefModel);
    // Expects the closing record written by save; anything else at this point fails the load.
    inputArchive.loadNextRecord(8302, 3072, 8001);
    inputArchive.skipRestOfRecord();
  }

  /**
   * Gets a description of the section.
   * @return the localized description
   */
  @Override
  String getTypeName()
  {
    return ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(), "SECLDESCTITLEPAGE",
      getDisplaySuffix());
  }
}
