/*
 * Record for a system field that adds only a wrapping record (tag 23) around the base FieldRecord
 * content. FieldStore creates these in addSystemField and restores them through read.
 */
package com.jalrolor.reports.records;

import com.jalrolor.reports.print.io.DataReader;
import com.jalrolor.reports.print.io.DataWriter;
import com.jalrolor.reports.print.SerializationException;
import com.jalrolor.reports.crosstab.FieldManager;
import com.jalrolor.reports.crosstab.SystemFieldDef;

public class MarkerRecord extends FieldRecord {
   /**
    * Used only by read, which fills every value through readContent.
    */
   private MarkerRecord() {
   }

   MarkerRecord(SystemFieldDef field, int startIndex, int length) {
      super(field, startIndex, length);
   }

   @Override
   protected void writeContent(DataWriter formatWriter, FieldManager fieldManager) throws SerializationException {
      // The base content must sit between startRecord and endRecord, the same way readContent
      // expects it.
      formatWriter.startRecord(23, 1793, 4);
      super.writeContent(formatWriter, fieldManager);
      formatWriter.endRecord();
   }

   public static MarkerRecord read(DataReader formatReader, FieldManager fieldManager) throws SerializationException {
      MarkerRecord record = new MarkerRecord();
      record.readContent(formatReader, fieldManager);
      return record;
   }

   @Override
   protected void readContent(DataReader formatReader, FieldManager fieldManager) throws SerializationException {
      formatReader.startRecord(23, 1793, 2);
      super.readContent(formatReader, fieldManager);
      formatReader.endRecord();
   }
}
