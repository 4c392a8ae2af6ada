/*
 * Holds the values bound to one parameter, identified by its SubreportLink definition, plus a flag
 * saying whether a value was supplied at all. Callers add values through addValue, check
 * completeness with hasRequiredValues and read them back singly or folded by getCombinedValue.
 * writeTo and readFrom persist the field as one archive record carrying the parameter id, value
 * type code, a count, the values with ranges as start/end pairs, one flag byte per range and the
 * set flag. Loading resolves the stored id against the parameter fields of a FieldCollection, so
 * that collection must already hold the matching definition.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.lookup.KeyMatcher;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.SubreportLink;

import java.util.ArrayList;
import java.util.List;

class ReportField implements ReportSerializable, KeyMatcher {
   private static final int SINGLE_VALUE_TAG = 1792;
   private static final int LEGACY_VALUE_TAG = 1793;
   private static final int MIXED_VALUE_TAG = 1794;
   /**
    * Record type id written by writeTo; the static block at the end of the class sets it to
    * MIXED_VALUE_TAG.
    */
   private static final int EXTENDED_VALUE_TAG;
   /**
    * Bits of the per-range flag byte; writeTo and loadFrom use the literal values 1, 2, 4 and 8
    * for them.
    */
   private static final int INCLUDE_END_FLAG = 1;
   private static final int INCLUDE_START_FLAG = 2;
   private static final int END_NULL_FLAG = 4;
   private static final int START_NULL_FLAG = 8;
   private SubreportLink definition = null;
   /**
    * Holds Value objects; for ranged definitions an entry is either a RangeValue or a single
    * discrete value.
    */
   private List values = new ArrayList();
   /**
    * True once a value was supplied, including a null for a nullable parameter, so an empty list
    * can still count as answered.
    */
   private boolean valueSet = false;

   /**
    * Used only by readFrom; definition stays null until loadFrom resolves it.
    */
   private ReportField() {
   }

   public ReportField(SubreportLink definition) {
      this.definition = definition;
   }

   /**
    * When source is null the definition argument is ignored too, leaving an empty field with a
    * null definition. The copy shares the source's Value objects.
    */
   public ReportField(SubreportLink definition, ReportField source) {
      if (source != null) {
         this.definition = definition;
         this.values.addAll(source.values);
         this.valueSet = source.valueSet;
      }

   }

   /**
    * Reads source.definition, so a null source throws NullPointerException here.
    */
   public ReportField(ReportField source) {
      this(source.definition, source);
   }

   public void onChange(Object source, ObjectKey key, Object value) {
   }

   public void copyFrom(ReportField source) {
      this.definition = source.definition;
      this.values.clear();
      this.values.addAll(source.values);
      this.valueSet = source.valueSet;
   }

   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      } else if (!(obj instanceof ReportField)) {
         return false;
      } else {
         ReportField other = (ReportField)obj;
         // Definitions are compared by identity, not by equals.
         if (this.definition != other.definition) {
            return false;
         } else {
            int size = this.values.size();
            if (size != other.values.size()) {
               return false;
            } else if (this.valueSet != other.valueSet) {
               return false;
            } else {
               for(int i = 0; i < size; ++i) {
                  if (this.values.get(i) == null) {
                     if (other.values.get(i) != null) {
                        return false;
                     }
                  } else if (!this.values.get(i).equals(other.values.get(i))) {
                     return false;
                  }
               }

               return true;
            }
         }
      }
   }

   public int hashCode() {
      int result = 17;
      // Built from the values list only; fields that are equal have element-wise equal lists, so
      // equal hashes follow.
      return 37 * this.values.hashCode();
   }

   public boolean matchesValue(Object obj) {
      if (obj == null) {
         return false;
      } else if (!(obj instanceof Integer)) {
         return false;
      } else {
         Integer id = (Integer)obj;
         // The Integer is unboxed for the comparison, so only a numerically equal id matches.
         return this.definition.getId() == id;
      }
   }

   public SubreportLink getDefinition() {
      return this.definition;
   }

   void markValueSet() {
      this.valueSet = true;
   }

   boolean isValueSet() {
      return this.valueSet;
   }

   /**
    * Example: an unused parameter that is not always prompted passes with no values. A nullable
    * one with an empty list passes only if valueSet is true. Any other parameter needs at least
    * one value.
    */
   boolean hasRequiredValues() {
      if (this.definition == null) {
         return false;
      } else if (!this.definition.getReport().getFieldUsage().isFieldUsed(this.definition) && !this.definition.isAlwaysPrompted()) {
         return true;
      } else if (this.definition.isNullable()) {
         if (this.values.isEmpty() && !this.isValueSet()) {
            return false;
         }
      } else if (this.values.isEmpty()) {
         return false;
      }

      return this.definition.isRangeValue() == this.isRanged();
   }

   public int getValueCount() {
      return this.values.size();
   }

   public Value getValue(int index) {
      return (Value)this.values.get(index);
   }

   /**
    * Returns null when empty. A lone value is returned unwrapped only when the definition
    * disallows multiple values. A single value under a multi-value definition still becomes a
    * one-element ArrayValue.
    */
   public Value getCombinedValue() {
      if (this.values.size() == 0) {
         return null;
      } else if (this.values.size() == 1 && !this.definition.allowsMultipleValues()) {
         return (Value)this.values.get(0);
      } else {
         CrystalAssert.checkWithMessage(this.definition.allowsMultipleValues(), "There is more than one value for a parameter which does not allow multiple values");
         return (Value)(this.definition.isMixedRange() ? ArrayValue.fromMixedRangeList(this.values) : ArrayValue.fromList(this.values));
      }
   }

   void addValue(Value value) {
      // Single-value definitions are cleared first, so the last value added wins.
      if (this.definition != null && !this.definition.allowsMultipleValues()) {
         this.clearValues();
      }

      // A null is never stored; it only marks the field as set when the definition is nullable.
      if (value != null || value == null && this.definition.isNullable()) {
         this.valueSet = true;
      }

      if (value != null) {
         this.values.add(value);
      }

   }

   boolean isRanged() {
      return this.definition == null ? false : this.definition.isRangeValue();
   }

   void clearValues() {
      this.values.clear();
      // Resetting the flag makes hasRequiredValues treat the field as unanswered again.
      this.valueSet = false;
   }

   void writeTo(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
      writer.startRecord(49, EXTENDED_VALUE_TAG, 4);
      writer.storeInt16s(this.definition.getId());
      ValueType valueType = this.definition.getValueType();
      writer.storeInt8u(valueType.getTypeCode());
      boolean ranged = this.isRanged();
      writer.storeBoolean(ranged);
      int count = this.getValueCount();
      // ranged values are stored as start/end pairs
      int storedCount = ranged ? 2 * count : count;
      // Example: three ranges give a stored count of 6.
      writer.storeInt32(storedCount);

      for(int i = 0; i < count; ++i) {
         Value value = this.getValue(i);
         if (!ranged) {
            FieldDefinition2.writeValue(value, writer, valueType);
         } else if (value instanceof RangeValue) {
            RangeValue range = (RangeValue)value;
            FormulaValue start = range.getStartValue();
            FormulaValue end = range.getEndValue();
            CrystalAssert.check(start != null || end != null);
            // An open-ended range has its missing bound written as a copy of the other, so every
            // pair has two entries. The null flags written below record which bound is absent.
            FieldDefinition2.writeValue(start != null ? start : end, writer, valueType);
            FieldDefinition2.writeValue(end != null ? end : start, writer, valueType);
         } else {
            // A discrete value in a ranged field is written as a degenerate range from the value
            // to itself.
            FieldDefinition2.writeValue(value, writer, valueType);
            FieldDefinition2.writeValue(value, writer, valueType);
         }
      }

      // One flag byte per range; non-ranged fields write a zero count and no flags.
      int flagCount = ranged ? count : 0;
      writer.storeInt32(flagCount);

      for(int i = 0; i < flagCount; ++i) {
         int flags = 0;
         Value value = this.getValue(i);
         if (value instanceof RangeValue) {
            RangeValue range = (RangeValue)value;
            if (range.getIncludeStart()) {
               flags |= 2;
            }

            if (range.getIncludeEnd()) {
               flags |= 1;
            }

            if (range.getStartValue() == null) {
               flags |= 8;
            }

            if (range.getEndValue() == null) {
               flags |= 4;
            }
         } else {
            // Discrete values get both inclusion bits, a flag value of 3.
            flags = flags | 2 | 1;
         }

         writer.storeInt8u(flags);
      }

      // loadFrom reads this boolean when bytes remain and discards it.
      writer.storeBoolean(false);
      writer.storeBoolean(this.valueSet);
      writer.endRecord();
   }

   static ReportField readFrom(ITslvInputRecordArchive reader, FieldCollection fields) throws ReportException, ArchiveException {
      ReportField field = new ReportField();
      field.loadFrom(reader, fields);
      return field;
   }

   private void loadFrom(ITslvInputRecordArchive reader, FieldCollection fields) throws ReportException, ArchiveException {
      // header.typeId tells which layout follows; SINGLE_VALUE_TAG records carry one value and
      // nothing else.
      RecordInfo header = reader.loadRecord(49, 1794, 2);
      int id = reader.loadInt16u();
      CrystalAssert.check(id >= 0 && id < 65535);
      // An id with no matching parameter field aborts the load with SaveLoadException.
      SubreportLink link = fields.getParameterFields().getById(id);
      if (link == null) {
         throw new SaveLoadException(DataEngineResources.getFactory(), "FailedtoLoadParameterValue");
      } else {
         // loadFrom expects a fresh field from the private constructor.
         CrystalAssert.check(this.definition == null);
         this.definition = link;
         ValueType valueType = ValueType.fromTypeCode(reader.loadInt8u());
         fields.getParameterFields();
         if (header.typeId == 1792) {
            Value value = FieldDefinition2.readValue(reader, valueType, header.typeId >= 1794);
            CrystalAssert.check(this.values.isEmpty());
            // Going through addValue applies the nullable and single-value rules to the loaded
            // value.
            this.addValue(value);
         } else {
            // The stored ranged flag is skipped; isRanged is taken from the resolved definition
            // instead.
            reader.loadBoolean();
            int valueCount = reader.loadInt32();
            ArrayList readValues = new ArrayList();

            for(int i = 0; i < valueCount; ++i) {
               Value value = FieldDefinition2.readValue(reader, valueType, header.typeId >= 1794);
               readValues.add(value);
            }

            int flagCount = reader.loadInt32();
            // Each flag takes one byte, so a negative count or one larger than the bytes left in
            // the record is rejected before the array is allocated.
            if (flagCount < 0 || flagCount > reader.getNBytesLeftInRecord()) {
               throw new SaveLoadException(DataEngineResources.getFactory(), "FailedtoLoadParameterValue");
            }

            int[] flagArray = new int[flagCount];

            for(int i = 0; i < flagCount; ++i) {
               flagArray[i] = reader.loadInt8u();
            }

            // Records may end before these trailing booleans; when the set flag is absent,
            // valueSet stays true.
            if (reader.getNBytesLeftInRecord() > 0) {
               reader.loadBoolean();
            }

            this.valueSet = true;
            if (reader.getNBytesLeftInRecord() > 0) {
               this.valueSet = reader.loadBoolean();
            }

            // Example: the pair (5, 5) with flags 3 under a definition allowing discrete values
            // becomes the plain value 5. The pair (9, 9) with flags 9 becomes a range with no
            // start, ending at 9 inclusive.
            if (this.isRanged()) {
               CrystalAssert.check(readValues.size() % 2 == 0);
               CrystalAssert.check(flagCount == readValues.size() / 2);
               int rangeCount = readValues.size() / 2;

               for(int i = 0; i < rangeCount; ++i) {
                  FormulaValue start = (FormulaValue)readValues.get(2 * i);
                  FormulaValue end = (FormulaValue)readValues.get(2 * i + 1);
                  boolean includeStart = true;
                  boolean includeEnd = true;
                  boolean hasStart = true;
                  boolean hasEnd = true;
                  if (i < flagCount) {
                     int flags = flagArray[i];
                     includeStart = (flags & 2) != 0;
                     includeEnd = (flags & 1) != 0;
                     hasStart = (flags & 8) == 0;
                     hasEnd = (flags & 4) == 0;
                  }

                  CrystalAssert.check(hasStart || hasEnd);
                  if (start == null && end == null) {
                     CrystalAssert.check(false);
                     this.values.add(null);
                  } else if (this.definition.allowsDiscreteValues() && start != null && start.equals(end) && hasStart && hasEnd && includeStart && includeEnd) {
                     this.values.add(start);
                  } else {
                     RangeValue range = RangeValue.fromStartAndEndValues(hasStart ? start : null, hasEnd ? end : null, includeStart, includeEnd);
                     this.values.add(range);
                  }
               }
            } else {
               // Non-ranged records store no flags and the values are taken as read.
               CrystalAssert.check(flagCount == 0);
               this.values.addAll(readValues);
            }
         }

         // Skips any unread trailing bytes so the reader ends at the record boundary.
         reader.skipRestOfRecord();
      }
   }

   static {
      EXTENDED_VALUE_TAG = MIXED_VALUE_TAG;
   }
}
