/*
 * Defines the field for an OLAP grid summary: numeric, size 8, named from a locale resource, and
 * reported as a database field. Its archive record wraps the base field record in record 125, and
 * its field ID is an OLAP dimension ID built from the formula identifier.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.ValueType;

public class OlapGridSummaryFieldDefinition extends FieldDefinition {
   private static final String SUMMARY_FIELD_FORMAT_KEY = "OLAPGRID_SUMMARYFIELD_FORMAT";

   OlapGridSummaryFieldDefinition(FieldDefinitionArchiver arch) {
      super(arch);
      // The name comes from the resources for the report's locale, so it changes with that locale.
      this.name = ReportDefinitionResources.loadString(arch.getReportDefinition().getLocale(), "OLAPGRID_SUMMARYFIELD_FORMAT");
      this.valueType = ValueType.numberType;
      this.size = 8;
   }

   @Override
   public boolean isDatabaseField() {
      return true;
   }

   static OlapGridSummaryFieldDefinition load(ITslvInputRecordArchive iar, FieldDefinitionArchiver arch) throws ArchiveException, SaveLoadException {
      OlapGridSummaryFieldDefinition def = new OlapGridSummaryFieldDefinition(arch);
      // Reads the wrapping record into the new definition before returning it.
      def.readRecord(iar);
      return def;
   }

   @Override
   void readRecord(ITslvInputRecordArchive iar) throws ArchiveException, SaveLoadException {
      iar.startRecord(125, 1792, 101);
      super.readRecord(iar);
      iar.endRecord();
   }

   @Override
   void writeRecord(ITslvOutputRecordArchive oar) throws ArchiveException, SaveLoadException {
      oar.startRecord(125, 1792, 2);
      super.writeRecord(oar);
      oar.endRecord();
   }

   @Override
   public FieldID getFieldID() {
      return OlapDimensionFieldID.create(this.getFormulaIdentifier());
   }
}
