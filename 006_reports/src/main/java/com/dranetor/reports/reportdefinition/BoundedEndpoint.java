/*
 * Holds one numeric amount and an on/off flag, reports its field type as NUMBER (accepting any
 * numeric type the base class does not), and shows the amount formatted for display as its name.
 * Two archive paths move the same pair: save/load writes and reads them as a flat sequence, while
 * writeHeader/readBody wraps them in their own record after the base class's data.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.reportdefinition.FormatOptions;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;

class BoundedEndpoint extends HighlightingItem2 {
   private NumberValue amount = NumberValue.zero;
   private boolean enabled = true;

   public BoundedEndpoint() {
   }

   ValueType getFieldType() {
      return ValueType.NUMBER;
   }

   boolean isFieldType(ValueType type) {
      return super.isFieldType(type) || type.isNumeric();
   }

   public Value getValueType() {
      return this.amount;
   }

   /**
    * The enum tag 2 goes first, but load starts at the flag, so the tag must be consumed before
    * load is called.
    */
   public void save(ITslvOutputRecordArchive out) throws ReportException, ArchiveException {
      out.storeEnum(2);
      out.storeBoolean(this.enabled);
      out.storeDouble(this.amount.getScaledDouble());
   }

   public void load(ITslvInputRecordArchive in) throws ArchiveException, ReportException {
      this.enabled = in.loadBoolean();
      this.amount = NumberValue.fromScaledDouble(in.loadDouble());
   }

   public BoundedEndpoint(double diff, boolean isPercentage) {
      this.amount = NumberValue.fromScaledDouble(diff);
      this.enabled = isPercentage;
   }

   boolean isSpecial() {
      return true;
   }

   protected void writeHeader(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
      // The flag and amount follow the base class's fields in the same record; readBody reads them
      // back in this order after writeEnd.
      writer.startRecord(346, 1792, 4);
      super.writeHeader(writer);
      writer.storeBoolean(this.enabled);
      writer.storeDouble(this.amount.getScaledDouble());
      writer.endRecord();
   }

   protected void readBody(ITslvInputRecordArchive reader) throws ReportException {
      this.writeEnd(reader);
      this.enabled = reader.loadBoolean();
      this.amount = NumberValue.fromScaledDouble(reader.loadDouble());
      // Skipping leftover bytes lets a record that carries extra trailing data still load.
      reader.skipRestOfRecord();
   }

   public final String getName() {
      return ValueFormatter.formatNumericForDisplay(ValueType.NUMBER, this.amount, FormatOptions.DEFAULT);
   }
}
