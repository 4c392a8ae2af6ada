/*
 * Pairs a parameter field definition with a row-or-column kind and a text, and reads and writes
 * that triple as one archive record through the report's field manager. Two instances are equal
 * when their kind and text match and both refer to the very same field object. RowColumnKind
 * offers two shared instances, ROW and COLUMN, and fromValue returns one of them for the values 0
 * and 1, so kinds can be compared by reference.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithDependencies;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class OlapGridRowColumnParameter extends CDObjectWithDependencies {
   private OlapGridRowColumnParameter.RowColumnKind kind;
   private String text;
   private ParameterFieldDefinition field;

   /**
    * Used by load. The field stays null here because readFrom asserts that it is unset before it
    * reads one.
    */
   private OlapGridRowColumnParameter() {
      this.kind = OlapGridRowColumnParameter.RowColumnKind.ROW;
      this.text = "";
      this.field = null;
   }

   OlapGridRowColumnParameter(OlapGridRowColumnParameter.RowColumnKind kind, String text, ParameterFieldDefinition field) {
      this.kind = kind;
      this.text = text;
      CrystalAssert.assertTrue(field != null);
      this.field = field;
   }

   @Override
   public boolean equals(Object o) {
      if (o == null) {
         return false;
      } else if (this == o) {
         return true;
      } else if (!(o instanceof OlapGridRowColumnParameter)) {
         return false;
      } else {
         OlapGridRowColumnParameter other = (OlapGridRowColumnParameter)o;
         // The kinds must be the same instance. Two null texts match; otherwise this text must be
         // non-null and equal to the other's. The field is compared by reference, not with equals.
         return this.kind != other.kind ? false : (this.text == null && other.text == null ? this.field == other.field : (this.text == null || !this.text.equals(other.text) ? false : this.field == other.field));
      }
   }

   @Override
   public int hashCode() {
      // Hashes the kind value, then the text and the field when they are present. Equal objects
      // share kind, text and the same field reference, so they hash alike. Example: ROW with a
      // null text and a null field gives 37*17+0 = 629.
      int result = 17;
      result = 37 * result + this.kind.getValue();
      if (this.text != null) {
         result = 37 * result + this.text.hashCode();
      }

      if (this.field != null) {
         result = 37 * result + this.field.hashCode();
      }

      return result;
   }

   void setKind(OlapGridRowColumnParameter.RowColumnKind kind) {
      this.kind = kind;
   }

   OlapGridRowColumnParameter.RowColumnKind getKind() {
      return this.kind;
   }

   void setText(String text) {
      this.text = text;
   }

   String getText() {
      return this.text;
   }

   /**
    * The name is written into the referenced field object itself, so every holder of that same
    * field sees the change. The field must already be set, because it is dereferenced without a
    * check.
    */
   void setFieldName(String name) {
      CrystalAssert.assertTrue(name != null);
      this.field.setName(name);
   }

   String getFieldName() {
      CrystalAssert.assertTrue(this.field != null);
      return this.field.getName();
   }

   ParameterFieldDefinition getField() {
      return this.field;
   }

   void setField(ParameterFieldDefinition field) {
      this.field = field;
   }

   static OlapGridRowColumnParameter load(ITslvInputRecordArchive archive, ReportDefinition reportDefinition) throws ArchiveException, SaveLoadException {
      OlapGridRowColumnParameter result = new OlapGridRowColumnParameter();
      result.readFrom(archive, reportDefinition);
      return result;
   }

   /**
    * The field is read first, through the report's field manager, which must be a
    * FieldDefinitionArchiver, and it must be a parameter field. The kind value and the text
    * follow. write emits them in the same order.
    */
   void readFrom(ITslvInputRecordArchive archive, ReportDefinition reportDefinition) throws ArchiveException, SaveLoadException {
      archive.readRecordInfoAt(364, 1792, 101);
      FieldDefinitionArchiver loader = (FieldDefinitionArchiver)reportDefinition.getFieldManager();
      CrystalAssert.assertTrue(loader != null);
      CrystalAssert.assertTrue(this.field == null);
      FieldDefinition fd = loader.readField(archive);
      CrystalAssert.assertTrue(fd instanceof ParameterFieldDefinition);
      this.field = (ParameterFieldDefinition)fd;
      this.kind = OlapGridRowColumnParameter.RowColumnKind.fromValue(archive.readCount());
      this.text = archive.readString();
      archive.endRecord();
   }

   void write(ITslvOutputRecordArchive archive, ReportDefinition reportDefinition) throws ArchiveException, SaveLoadException {
      archive.writeRecordInfo(364, 1792, 4);
      ((FieldDefinitionArchiver)reportDefinition.getFieldManager()).writeField(this.field, archive);
      archive.writeLength(this.kind.getValue());
      archive.writeString(this.text);
      archive.endRecord();
   }

   static final class RowColumnKind {
      static final int ROW_VALUE = 0;
      static final int COLUMN_VALUE = 1;
      static final OlapGridRowColumnParameter.RowColumnKind ROW = new OlapGridRowColumnParameter.RowColumnKind(0);
      static final OlapGridRowColumnParameter.RowColumnKind COLUMN = new OlapGridRowColumnParameter.RowColumnKind(1);
      private final int value;

      private RowColumnKind(int value) {
         this.value = value;
      }

      static OlapGridRowColumnParameter.RowColumnKind fromValue(int value) {
         switch(value) {
         case 0:
            return ROW;
         case 1:
            return COLUMN;
         default:
            // An out-of-range value fails the assertion. If execution continues, a new instance
            // carrying the raw value is returned; it is neither the ROW nor the COLUMN instance,
            // and toString prints it as "?".
            CrystalAssert.assertTrue(false);
            return new OlapGridRowColumnParameter.RowColumnKind(value);
         }
      }

      public static boolean isValid(int value) {
         return value >= 0 && value <= 1;
      }

      public int getValue() {
         return this.value;
      }

      @Override
      public String toString() {
         switch(this.value) {
         case 0:
            return "row";
         case 1:
            return "column";
         default:
            return "?";
         }
      }
   }
}
