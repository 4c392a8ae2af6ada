/*
 * Record for an SQL expression field that stores the expression text and an enabled flag after the
 * base FieldRecord content, inside a record tagged 63. loadFields and createItem build it from the
 * field's expression text, and FieldStore restores it through read.
 */
package com.jalrolor.reports.records;

import com.jalrolor.reports.print.io.DataReader;
import com.jalrolor.reports.print.io.DataWriter;
import com.jalrolor.reports.print.SerializationException;
import com.jalrolor.reports.crosstab.FieldManager;
import com.jalrolor.reports.crosstab.FormulaField2;

public class TextRecord extends FieldRecord {
   /**
    * Set only by readContent, so a record built through the public constructor keeps false.
    */
   private boolean enabled = false;
   private String text = "";

   /**
    * Used only by read, which fills every value through readContent.
    */
   private TextRecord() {
   }

   public TextRecord(FormulaField2 field, int startIndex, int endIndex, String text) {
      super(field, startIndex, endIndex);
      this.text = text;
   }

   public boolean getEnabled() {
      return this.enabled;
   }

   public String getText() {
      return this.text;
   }

   @Override
   protected void writeContent(DataWriter formatWriter, FieldManager fieldManager) throws SerializationException {
      formatWriter.startRecord(63, 1793, 4);
      super.writeContent(formatWriter, fieldManager);
      // The flag is written before the text, and readContent reads them in the same order.
      formatWriter.writeBoolean(this.enabled);
      formatWriter.writeString(this.text);
      formatWriter.endRecord();
   }

   public static TextRecord read(DataReader formatReader, FieldManager fieldManager) throws SerializationException {
      TextRecord record = new TextRecord();
      record.readContent(formatReader, fieldManager);
      return record;
   }

   @Override
   protected void readContent(DataReader formatReader, FieldManager fieldManager) throws SerializationException {
      formatReader.startRecord(63, 1793, 2);
      super.readContent(formatReader, fieldManager);
      this.enabled = formatReader.readBoolean();
      this.text = formatReader.readString();
      formatReader.endRecord();
   }
}
