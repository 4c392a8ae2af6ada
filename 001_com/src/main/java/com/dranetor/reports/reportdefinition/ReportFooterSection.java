/*
 * Represents the report-level footer section, whose section code is built from the report area
 * kind and the report index. It saves itself as a record tagged 8303 that holds the base section
 * fields, followed by the section properties and then an empty record tagged 8304 that closes it.
 * loadSection creates an empty instance and reads these parts back in the same order.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;

class ReportFooterSection extends Section {
   /**
    * Used only by loadSection; readFields sets the state afterwards.
    */
   private ReportFooterSection() { }

   ReportFooterSection(int reportIndex,Area area) {
      super(new SectionCode(AreaPairKind.report,0,false,reportIndex),
            area);
   }

   boolean isReportLevel() {
      return true;
   }

   @Override
   void saveRecord(ITslvOutputRecordArchive archive,
                   ReportDefinitionModel reportDefinition)
      throws SaveLoadException,ArchiveException {
      archive.startRecord((short) 8303,(short) 3072,(byte) 4);
      super.saveRecord(archive,reportDefinition);
      archive.endRecord();
      super.saveProperties(archive,reportDefinition);
      archive.startRecord((short) 8304,(short) 3072,(byte) 0);
      archive.endRecord();
   }

   static Section loadSection(ITslvInputRecordArchive archive,
                              ReportDefinitionModel reportDefinition,Area area)
      throws SaveLoadException,ArchiveException {
      ReportFooterSection section=new ReportFooterSection();
      section.readFields(archive,reportDefinition,area);
      return section;
   }

   void readFields(ITslvInputRecordArchive archive,
                   ReportDefinitionModel reportDefinition,Area area)
      throws SaveLoadException,ArchiveException {
      // The area is set before the base record and properties are read.
      this.area=area;
      assert area!=null;
      super.loadRecord(archive,reportDefinition);
      // Skipping the rest of the record lets a load tolerate bytes in the 8303 record beyond what
      // the base class reads.
      archive.skipRestOfRecord();
      super.loadProperties(archive,reportDefinition);
      // Expects the closing record that saveRecord writes after the properties; its contents are
      // skipped.
      archive.loadNextRecord((short) 8304,(short) 3072,(short) 8001);
      archive.skipRestOfRecord();
   }

   @Override
   String getTypeName() {
        // Builds the display name from a localized resource plus this section's display suffix.
        return ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(), "SECLDESCSUMPAGE", this.getDisplaySuffix());
   }
}
