/*
 * Holds one cell's settings (value type, sort kind, limit, offset, count, filter, flags, summary
 * field and a suppressed flag), compares and hashes them, and reads and writes them as one archive
 * record. writeTo and readFrom use the same field order, and the summary field goes through the
 * FormulaContext2 so the context can store or resolve it.
 */
package com.dranetor.reports.saveddata.batch;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.CommandKind;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FormulaContext2;
import com.dranetor.reports.reportdefinition.SortOrder;

public class CellFormat {
   private ValueType valueType;
   private CommandKind sortOrder;
   private int limit;
   private int offset;
   private int count;
   private SortOrder filter;
   private int flags;
   private FieldDefinition2 summary;
   private boolean suppressed;

   /**
    * Leaves valueType, sortOrder and filter null; hashCode and writeTo call methods on them, so a
    * default instance needs readFrom first.
    */
   public CellFormat() {
      this.valueType = null;
      this.sortOrder = null;
      this.limit = 0;
      this.offset = 0;
      this.count = 0;
      this.filter = null;
      this.flags = 0;
      this.summary = null;
      this.suppressed = false;
   }

   public CellFormat(ValueType valueType, CommandKind sortOrder, int limit, int offset, int count, SortOrder filter, int flags, FieldDefinition2 summary) {
      this.valueType = valueType;
      this.sortOrder = sortOrder;
      this.limit = limit;
      this.offset = offset;
      this.count = count;
      this.filter = filter;
      this.flags = flags;
      this.summary = summary;
      this.suppressed = false;
   }

   /**
    * Copies every field, including suppressed; the summary object is shared, not copied.
    */
   public CellFormat(CellFormat source) {
      this.valueType = source.valueType;
      this.sortOrder = source.sortOrder;
      this.limit = source.limit;
      this.offset = source.offset;
      this.count = source.count;
      this.filter = source.filter;
      this.flags = source.flags;
      this.summary = source.summary;
      this.suppressed = source.suppressed;
   }

   /**
    * offset is never compared. Under TYPE_1 limit is ignored and count counts only when both
    * summaries are null, so two TYPE_1 formats with null summaries and counts 3 and 4 differ.
    * Outside TYPE_1 limit is compared, count is ignored, and summary.equals is called directly, so
    * this summary must be non-null there.
    */
   public boolean equals(Object obj) {
      if (obj != null && this.getClass() == obj.getClass()) {
         CellFormat other = (CellFormat)obj;
         if (this.sortOrder == CommandKind.TYPE_1) {
            if (this.summary == null && other.summary == null && this.count != other.count) {
               return false;
            } else {
               return this.valueType == other.valueType && this.sortOrder == other.sortOrder && this.filter == other.filter && this.flags == other.flags && (this.summary == other.summary || this.summary != null && this.summary.equals(other.summary)) && this.suppressed == other.suppressed;
            }
         } else {
            return this.valueType == other.valueType && this.sortOrder == other.sortOrder && this.limit == other.limit && this.filter == other.filter && this.flags == other.flags && this.summary.equals(other.summary) && this.suppressed == other.suppressed;
         }
      } else {
         return false;
      }
   }

   public int hashCode() {
      int hash = 87;
      hash = 73 * hash + this.valueType.hashCode();
      hash = 73 * hash + this.sortOrder.hashCode();
      hash = 73 * hash + this.filter.hashCode();
      hash = 73 * hash + this.flags;
      hash = 73 * hash + (this.suppressed ? 1231 : 1237);
      // Follows the split in equals: limit and summary join the hash only outside TYPE_1, and
      // under TYPE_1 count takes the place of a null summary.
      if (this.sortOrder == CommandKind.TYPE_1) {
         if (this.summary != null) {
            hash = 73 * hash + this.summary.hashCode();
         } else {
            hash = 73 * hash + this.count;
         }
      } else {
         hash = 73 * hash + this.limit;
         hash = 73 * hash + this.summary.hashCode();
      }

      return hash;
   }

   /**
    * The field order here must match readFrom exactly, since the reader loads fields by position.
    */
   public void writeTo(ITslvOutputRecordArchive writer, FormulaContext2 context) throws ReportException {
      writer.startRecord(38, 1794, 1);
      writer.storeInt16s(this.valueType.getCode());
      writer.storeInt16s(this.sortOrder.getCode());
      writer.storeInt32(this.limit);
      writer.storeInt32(this.offset);
      writer.storeInt32(this.count);
      writer.storeInt16s(this.filter.getCode());
      writer.storeInt16s(this.flags);
      context.writeField(this.summary, writer);
      writer.storeBoolean(this.suppressed);
      writer.endRecord();
   }

   public void readFrom(ITslvInputRecordArchive reader, FormulaContext2 context) throws ReportException {
      // Both branches read offset as one 32-bit value, so records older than 1794 are read the
      // same way.
      RecordInfo info = reader.loadRecord(38, 1794, 2);
      this.valueType = ValueType.fromCode(reader.loadInt16s());
      this.sortOrder = CommandKind.fromCode(reader.loadInt16s());
      this.limit = reader.loadInt32();
      if (info.version >= 1794) {
         this.offset = reader.loadInt32();
      } else {
         this.offset = reader.loadInt32();
      }

      this.count = reader.loadInt32();
      this.filter = SortOrder.fromCode(reader.loadInt16s());
      this.flags = reader.loadInt16s();
      this.summary = context.readFieldFrom(reader);
      // Shorter records without the trailing flag leave suppressed at its current value, false for
      // a fresh instance.
      if (reader.getNBytesLeftInRecord() > 0) {
         this.suppressed = reader.loadBoolean();
      }

      // Drops any bytes beyond the fields read, so records with extra trailing fields still load.
      reader.skipRestOfRecord();
   }

   public ValueType getValueType() {
      return this.valueType;
   }

   public CommandKind getSortOrder() {
      return this.sortOrder;
   }

   public int getLimit() {
      return this.limit;
   }

   public int getOffset() {
      return this.offset;
   }

   public int getCount() {
      return this.count;
   }

   public SortOrder getFilter() {
      return this.filter;
   }

   public int getFlags() {
      return this.flags;
   }

   public void setSuppressed(boolean suppressed) {
      this.suppressed = suppressed;
   }

   public boolean isSuppressed() {
      return this.suppressed;
   }

   FieldDefinition2 getSummary() {
      return this.summary;
   }
}
