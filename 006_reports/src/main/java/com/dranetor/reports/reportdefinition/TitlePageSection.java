package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.formatting.SectionType;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

//  This class represents a title page section.
class TitlePageSection extends Formatting
{
   /**
    * Used only by readSection. The owner is set afterwards by readContent, and the format is
    * marked as a fixed title-page section.
    */
   private TitlePageSection()
   {
      //  For reading
      format.setSectionType(SectionType.titlePage);
      format.setFixed(true);
   }

   /**
    * Creates a title page section.
    * @param key - The key of this section.
    * @param owner - The owning area context.
    */
   TitlePageSection(int key, ReportAreaContext owner)
   {
      super(new SectionCode(SectionType.titlePage, 0, true, key), owner);
   }


   Formatting createSection(int key)
   {
      // The new section shares this section's owner.
      return new TitlePageSection(key, owner);
   }	

   //Formatting Overrides

   boolean canSplit()
{
      return true;
   }
   
   // Report Definition Overrides
   //  This section can contain objects.
   boolean canAddObjects()
   {
      return true;
   }

   /**
    * Writes the report section data to the stream.
    * @param binaryWriter - The current ITslvOutputRecordArchive.
    * @exception ReportException - Error writing the data.
    */
   void writeSectionHeader(ITslvOutputRecordArchive binaryWriter, ReportDocument2 document) throws ReportException, ArchiveException
   {
      // Record 141 wraps the base header and is closed before the body is written. An empty record
      // 142 then marks the end. readContent must consume these in the same order.
      binaryWriter.startRecord(141, 1792, 4);

      super.writeSectionHeader(binaryWriter, document);

      //  Write out the data
      binaryWriter.endRecord();
      super.writeSectionBody(binaryWriter, document);

      //  Write out the end of this object
      binaryWriter.startRecord(142, 1792, 0);
      binaryWriter.endRecord();
   }

   /**
    * Reads the report section data from a stream.
    * @param reader - The current ITslvInputRecordArchive.
    * @param owner - The area context of which this is to become a part.
    * @exception ReportException - Error reading the data.
    */
   static Formatting readSection(ITslvInputRecordArchive reader, ReportDocument2 document, ReportAreaContext owner) throws ReportException, ArchiveException
   {
      TitlePageSection code = new TitlePageSection();
      code.readContent(reader, document, owner);
      return code;
   }


   void readContent(ITslvInputRecordArchive reader, ReportDocument2 document, ReportAreaContext owner) throws ReportException, ArchiveException
   {

      //  Set the section's owner to the one passed in
      this.owner = owner;
      // The owner must be set before the header and body are read. A null owner fails this
      // assertion.
      Assertions.check(this.owner != null);

      super.readSectionHeader(reader, document);

      // Closes the header record, mirroring the endRecord that follows super.writeSectionHeader in
      // writeSectionHeader.
      reader.skipRestOfRecord();

      super.readSectionBody(reader, document);

      reader.loadRecord(142, 1792, 101);
      reader.skipRestOfRecord();
   }

   String buildText(String descriptor)
   {
      // Builds the title-page wording from this message key in the locale of the report part.
      return ReportDefinitionResources.loadMessage(getReportPart().getLocale(), "SECLDESCTITLEPAGE", getTextOrDefault(descriptor));
   }
   
   public String getDescriptor()
   {
      return getText();
   }

   public String getSectionLabel()
	{
		return ReportDefinitionResources.loadMessage(getReportPart().getLocale(), "SECABBRTITLEPAGE", getTextOrDefault(null));
	} 
}
