/*
 * Field definition for a built-in special variable. A SpecialVarType index fixes the value type,
 * size, display name and stored form. The public constructor sets type and size from that index.
 * read uses the private constructor and fills the type from the stream. Equality, hashing and the
 * print-time, page-dependent and sortable answers all come from the special variable type alone.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.serialization.BinaryReader2;
import com.dranetor.reports.common.serialization.BinaryWriter2;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.ValueType;
import java.util.Set;

public class SpecialVarField extends FieldDefinition2 {
   private SpecialVarType specialVarType;

   private SpecialVarField(FieldManagerBase fieldManager) {
      super(fieldManager);
   }

   SpecialVarField(FieldManagerBase fieldManager, SpecialVarType type) {
      super(fieldManager);
      this.specialVarType = type;
      // Indices not listed hit the assertion with no value type or size set. Example: index 24
      // gives a STRING of size 28, while index 10 gives a STRING of size 131070.
      switch (type.getIndex()) {
         case 0:
         case 2:
         case 4:
         case 16:
            this.setValueType(ValueType.DATE);
            this.valueSize = FieldMaskFactory.getValueSize(ValueType.DATE);
            break;
         case 1:
         case 3:
         case 5:
            this.setValueType(ValueType.TIME);
            this.valueSize = FieldMaskFactory.getValueSize(ValueType.TIME);
            break;
         case 6:
         case 7:
         case 8:
         case 9:
         case 18:
         case 20:
         case 29:
         case 30:
            this.setValueType(ValueType.INTEGER);
            this.valueSize = FieldMaskFactory.getValueSize(ValueType.INTEGER);
            break;
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 17:
         case 19:
         case 21:
         case 22:
         case 23:
            this.setValueType(ValueType.STRING);
            this.valueSize = 131070;
            break;
         case 24:
         case 25:
            this.setValueType(ValueType.STRING);
            this.valueSize = 28;
            break;
         case 26:
         case 27:
         case 28:
            this.setValueType(ValueType.BOOLEAN);
            this.valueSize = FieldMaskFactory.getValueSize(ValueType.BOOLEAN);
            break;
         default:
            Assertions.checkWithMessage(false, "Unexpected SpecialVarFieldType");
      }

   }

   public Expression getFormulaSource() {
      return FieldFactory.forSpecialVar(this.specialVarType);
   }

   public boolean isDatabase() {
      return true;
   }

   public boolean isPrintTime() {
      return this.specialVarType.isPrintTime();
   }

   public boolean isPageDependent() {
      return this.specialVarType.isPageDependent();
   }

   public boolean isSortable() {
      return this.specialVarType.isSortable();
   }

   public String getRawName() {
      // Indices up to 25 load resource key SPECIALVARTYPE plus the index. Higher ones shift into
      // the 1000 range as index - 25 + 1000, so 26 reads SPECIALVARTYPE1001 and 30 reads
      // SPECIALVARTYPE1005.
      return this.specialVarType.getIndex() <= 25 ? ReportDefinitionResources.loadString(this.parent.getReportDefinition().getLocale(), "SPECIALVARTYPE" + String.valueOf(this.specialVarType.getIndex())) : ReportDefinitionResources.loadString(this.parent.getReportDefinition().getLocale(), "SPECIALVARTYPE" + String.valueOf(this.specialVarType.getIndex() - 25 + 1000));
   }

   public String getBaseName() {
      return this.getFormulaName();
   }

   public String getBracedName() {
      return this.specialVarType.toString();
   }

   public SpecialVarType getSpecialVarType() {
      return this.specialVarType;
   }

   /**
    * Two fields are equal whenever their special variable types are the same object, whichever
    * field manager holds them; hashCode follows the same type, so the two stay consistent.
    */
   public boolean equals(Object other) {
      if (!(other instanceof SpecialVarField)) {
         return false;
      } else {
         SpecialVarField otherField = (SpecialVarField)other;
         return this.specialVarType == otherField.specialVarType;
      }
   }

   public int hashCode() {
      return this.specialVarType.hashCode();
   }

   /**
    * pageNofM depends on the page number and total page count fields, so both are created if
    * missing and collected as well.
    */
   public void collect(Set set, DependencyCollector collector) {
      super.collect(set, collector);
      if (this.getSpecialVarType() == SpecialVarType.pageNofM) {
         collectField(this.parent.getOrCreateSpecialVariableField(SpecialVarType.pageNumber), set, collector);
         collectField(this.parent.getOrCreateSpecialVariableField(SpecialVarType.totalPageCount), set, collector);
      }

   }

   /**
    * Types above index 25 are the ones writeField refuses to store.
    */
   boolean isExtendedType() {
      return this.specialVarType.getIndex() > 25;
   }

   void writeField(BinaryWriter2 writer) throws ReportException, ArchiveException {
      Assertions.check(!this.isExtendedType());
      // Record 120 holds the base field data followed by the type index as a 32-bit int; readField
      // reads them back in that order.
      writer.startRecord(120, 1792, 2);
      super.writeField(writer);
      writer.storeInt32(this.specialVarType.getIndex());
      writer.endRecord();
   }

   static SpecialVarField read(BinaryReader2 reader, FieldManagerBase fieldManager) throws ReportException, ArchiveException {
      // The private constructor leaves the type null until readField fills it.
      SpecialVarField field = new SpecialVarField(fieldManager);
      field.readField(reader);
      return field;
   }

   void readField(BinaryReader2 reader) throws ReportException, ArchiveException {
      // The field must already have a parent before reading.
      Assertions.check(this.parent != null);
      reader.startRecord(120, 1792, 101);
      super.readField(reader);
      this.specialVarType = SpecialVarType.fromIndex(reader.readInt());
      reader.endRecord();
   }

   void writeType(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
      super.writeType(writer);
      // The index is appended after the base type data, the same order used in the record.
      writer.storeInt32(this.specialVarType.getIndex());
   }
}
