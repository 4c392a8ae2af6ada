package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.section.SectionKind;

/**
 * Page footer section.
 */
class PageFooterSection extends Formatting {

   /**
    * Constructor used only for loading; the section code is set here, and readFields sets the area
    * context afterwards.
    */
   private PageFooterSection() {
      sectionCode.setKind(SectionKind.PAGE_FOOTER);
      sectionCode.setSubsection(false);
   }

   /**
    * Creates a page footer section
    * @param iIndex the index of the section
    * @param areacontext area context.
    */
   PageFooterSection(int iIndex, ReportAreaContext areacontext) {
      super(new SectionCode(SectionKind.PAGE_FOOTER, 0, false, iIndex), areacontext);
   }

   /**
    * Make a copy with a new index for a new report.
    *
    * @param newIndex  The index to assign the copy
    * @see com.dranetor.reports.reportdefinition.Formatting#copyWithIndex
    */
   Formatting copyWithIndex(int newIndex) {
      // The copy shares this section's area context and gets only the new index.
      return new PageFooterSection(newIndex, areaContext);
   }

   /**
    * Checks whether a section can be merged.
    * This section can't be merged.
    * @param index not used
    * @param context not used
    * @return false
    * @see com.dranetor.reports.reportdefinition.Formatting#canMerge
    */
   boolean canMerge(int index, int context) {
      return false;
   }

   /**
    * Writes a page footer section.
    * @param binarywriter the <code>ITslvOutputRecordArchive</code> used to write binary data representing this object.
    * @param rd report definition to write.
    */
   void writeContent(ITslvOutputRecordArchive binarywriter, ReportDefinition rd)
         throws ReportException, ArchiveException {
      // The content record wraps only the content. The body is written outside it, followed by an
      // empty closing record 148.
      binarywriter.startRecord(147, 1792, 4);
      super.writeContent(binarywriter, rd);
      binarywriter.endRecord();
      super.writeBody(binarywriter, rd);
      binarywriter.startRecord(148, 1792, 0);
      binarywriter.endRecord();
   }

   /**
    * Factory method
    * @param binaryreader  the <code>ITslvInputRecordArchive</code> used to read binary data representing this object.
    * @param rd the report definition the section is read for.
    * @param areacontext context.
    * @return the report section created
    */
   static Formatting load(ITslvInputRecordArchive binaryreader, ReportDefinition rd, ReportAreaContext areacontext)
         throws ReportException, ArchiveException {

      PageFooterSection pagefooter = new PageFooterSection();
      pagefooter.readFields(binaryreader, rd, areacontext);
      return pagefooter;
   }

   /**
    * Reads the content of a page footer section.
    * @param binaryreader the <code>ITslvInputRecordArchive</code> used to read binary data representing this object.
    * @param rd the report definition the section is read for.
    * @param areacontext context.
    */
   void readFields(ITslvInputRecordArchive binaryreader, ReportDefinition rd, ReportAreaContext areacontext)
         throws ReportException, ArchiveException {

      this.areaContext = areacontext;
      Assertions.check(areacontext != null);

      // No beginRecord comes first here, so the reader must already be inside record 147 when this
      // is called; endRecord then closes it.
      super.readContent(binaryreader, rd);
      binaryreader.skipRestOfRecord();
      super.readBody(binaryreader, rd);
      // Mirrors the empty trailing record 148 that writeContent produces.
      binaryreader.loadRecord(148, 1792, 101);
      binaryreader.skipRestOfRecord();
   }

   /**
    * @see com.dranetor.reports.reportdefinition.Formatting#getLocalizedDescription
    */
   String getLocalizedDescription(String sKey) {
      return ReportDefinitionResources.loadMessage(getOwnerDocument().getLocale(), "SECLDESCPAGEFTR", getMessageArgument(sKey));
   }

   /**
    * See {@link Formatting#getSectionName()}
    * @see #getAbbreviation
    */
   public String getDisplayName() {
      return getSectionName();
   }

   /**
    * Returns the localized abbreviation of the page footer.
    * @see #getDisplayName
    */
   public String getAbbreviation() {
      return ReportDefinitionResources.loadMessage(getOwnerDocument().getLocale(), "SECABBRPAGEFTR", getMessageArgument(null));
   }

}
