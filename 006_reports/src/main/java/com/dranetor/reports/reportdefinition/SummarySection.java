package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.format.AreaKind;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

/**
 * Summary section of a report part.
 */
class SummarySection extends Formatting
{
  private SummarySection()
  {
    // Used only for reading: the page kind and flag are set here, and readContent fills in the
    // rest.
    this.format.setKind(AreaKind.PAGE);

    this.format.setFlag(false);
  }

  /**
   * Section constructor with known area.
   *
   * @param sectionNumber Section id
   * @param area Owner area.
   */
  SummarySection(int sectionNumber, ReportAreaContext area)
  {
    super(new SectionCode(AreaKind.PAGE, 0, false, sectionNumber), area);
  }

  Formatting copyWith(int sectionNumber)
  {
    return new SummarySection(sectionNumber, this.owner);
  }

  boolean canSplit()
  {
    return true;
  }

  boolean canAddObjects()
  {
    return true;
  }

  /**
   * Write the section header.
   *
   * @exception com.dranetor.reports.common.ReportException
   * @exception ArchiveException
   *
   * @param writer Output stream
   * @param document Owner report part.
   */
  void writeSectionHeader(ITslvOutputRecordArchive writer, ReportDocument2 document)
         throws com.dranetor.reports.common.ReportException, ArchiveException
  {
    // The header record wraps only the base header. The body follows outside it, then an empty
    // record 144 closes the section. Reading must follow this order.
    writer.startRecord(143, 1792, 4);

    super.writeSectionHeader(writer, document);

    writer.endRecord();

    super.writeSectionBody(writer, document);

    writer.startRecord(144, 1792, 0);

    writer.endRecord();
  }

  /**
   * Reader for Summary Section definitions.
   *
   * @exception com.dranetor.reports.common.ReportException
   * @exception ArchiveException
   *
   * @param reader   Record input stream
   * @param document Owner report part.
   * @param area     Report area context
   * @return Summary section definition.
   */
  static Formatting readSection(ITslvInputRecordArchive reader, ReportDocument2 document, ReportAreaContext area)
         throws com.dranetor.reports.common.ReportException, ArchiveException
  {
    // The section is made empty and the stream fills it.
    SummarySection section = new SummarySection();

    section.readContent(reader, document, area);

    return section;
  }

  /**
   * Reader for Summary Section merged in common definition.
   *
   * @exception com.dranetor.reports.common.ReportException
   * @exception ArchiveException
   *
   * @param reader   Input stream
   * @param document Owner report part.
   * @param owner    Report area context
   */
  void readContent(ITslvInputRecordArchive reader, ReportDocument2 document, ReportAreaContext owner)
         throws com.dranetor.reports.common.ReportException, ArchiveException
  {
    // The owner is set before the base header and body are read.
    this.owner = owner;
    CrystalAssert.check((owner != null));

    super.readSectionHeader(reader, document);

    // The header record's start is not read here. It must already be open on entry, and this
    // closes it.
    reader.skipRestOfRecord();

    super.readSectionBody(reader, document);

    // Consumes the empty closing record written after the body.
    reader.loadRecord(144, 1792, 101);

    reader.skipRestOfRecord();
  }

  /**
   * Build string representing section.
   *
   * @param context Name context.
   * @return String representing the section.
   */
  String buildText(String context)
  {
    return ReportDefinitionResources.loadMessage(getReportPart().getLocale(),
                                                "SECLDESCSUMPAGE", getTextOrDefault(context));
  }

  /**
   * Get section text.
   */
  public String getDescriptor()
  {
    return getText();
  }

  /**
   * Localizable label that describes the type of section it is.
   *
   * @return the description.
   */
  public String getSectionLabel()
  {
    return ReportDefinitionResources.loadMessage(getReportPart().getLocale(),
                                                "SECABBRSUMPAGE", getTextOrDefault(null));
  }
}
