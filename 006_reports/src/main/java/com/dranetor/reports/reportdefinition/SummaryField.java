/*
 * Models a report summary that applies an operation, identified by a Comparator2 code, to a
 * summarized field and optionally a secondary field, with a numeric parameter, a scope, a
 * percentage flag and a cross-tab percentage type. The constructor and setters link fields through
 * FieldDefinition2.replaceReference, registering this object as listener except for the secondary
 * slot when one field fills both slots. Changes to the operation, percentage or summarized field
 * recompute the result value type. handleObjectEvent drops references or switches to COUNT when a
 * referenced field is deleted or changed. writeField and readFrom exchange one record; references
 * read with deferred resolution are later resolved in onFieldsLoaded.
 */
package com.dranetor.reports.reportdefinition;

import java.util.List;
import java.util.Set;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;

import org.apache.log4j.Logger;

/**
 * Equality and hashing compare the referenced fields and the nested type constants by identity,
 * and treat secondaryIndex as significant only while a percentage or cross-tab percentage is in
 * effect.
 */
public class SummaryField extends FieldDefinition2 implements ReportSerializable {
   /**
    * Source of the summarized values and of the result type; while null, updateValueType reports
    * UNSPECIFIED.
    */
   protected FieldDefinition2 summarizedField = null;
   protected Comparator2 operation = null;
   /**
    * Second input, named in getBracedName only for CORRELATION, COVARIANCE and WEIGHTED_AVERAGE;
    * it may be the very same object as summarizedField.
    */
   protected FieldDefinition2 secondaryField = null;
   /**
    * Numeric argument shown in the PthPercentile, NthLargest, NthSmallest and NthMostFrequent
    * forms; writeField and readFrom store it for every operation.
    */
   protected int operationParameter = 0;
   protected boolean percentage = false;
   /**
    * Meaningful only while percentage is set or crossTabType is not NOT_PERCENTAGE; the percentage
    * and cross-tab setters reset it to 0 otherwise.
    */
   protected int secondaryIndex = 0;
   protected ScopeType scopeType = null;
   protected CrossTabSummaryType crossTabType = null;

   /**
    * Leaves every summary member at its declared default, so scope and cross-tab type stay null
    * until set or read.
    */
   protected SummaryField(FieldManagerBase manager) {
      super(manager);
   }

   /**
    * Delegates with FIRST scope, NOT_PERCENTAGE, index 0 and no percentage.
    */
   SummaryField(FieldManagerBase manager, FieldDefinition2 summarized, Comparator2 operation, FieldDefinition2 secondary, int operationParameter) {
      this(manager, summarized, operation, secondary, operationParameter, ScopeType.FIRST, CrossTabSummaryType.NOT_PERCENTAGE, 0, false);
   }

   /**
    * The operation must be non-null whenever summarized is, because updateValueType reads its code
    * at the end.
    */
   SummaryField(FieldManagerBase manager, FieldDefinition2 summarized, Comparator2 operation, FieldDefinition2 secondary, int operationParameter, ScopeType scopeType, CrossTabSummaryType crossTabType, int secondaryIndex, boolean percentage) {
      super(manager);
      this.operation = operation;
      this.operationParameter = operationParameter;
      this.scopeType = scopeType;
      this.crossTabType = crossTabType;
      this.secondaryIndex = secondaryIndex;
      this.percentage = percentage;
      // A field used in both slots is only listened to once.
      SummaryField secondaryListener = summarized == secondary?null:this;
      // The secondary slot is linked first; when both arguments are the same field, it gets a null
      // listener so the field carries a single registration, held by the summarized slot.
      this.secondaryField = FieldDefinition2.replaceReference(this.secondaryField, secondary, secondaryListener);
      this.summarizedField = FieldDefinition2.replaceReference(this.summarizedField, summarized, this);
      this.updateValueType();
   }

   /**
    * Starts from the summarized field's type and size, then adjusts them by operation code (the
    * codes are named in getBracedName). Most branches force NUMBER with FieldMaskFactory's size
    * for it; others keep the inherited type and size.
    */
   private void updateValueType() {
      if(this.summarizedField == null) {
         this.setValueType(ValueType.UNSPECIFIED);
         this.valueSize = 131070;
      } else {
         // Captured before the overwrite so the count branches can keep an earlier LONG_INTEGER
         // result.
         ValueType previousType = this.getValueType();
         this.setValueType(this.summarizedField.getValueType());
         this.valueSize = this.summarizedField.getValueSize();
         switch(this.operation.getCode()) {
         case 0:
         case 1:
            // Codes 0 and 1 keep CURRENCY only for non-percentage summaries: a sum of a currency
            // field stays currency with the field's size, but a percentage sum becomes NUMBER.
            if(!this.isPercentage() && this.getValueType() == ValueType.CURRENCY) {
               return;
            }

            this.setValueType(ValueType.NUMBER);
            this.valueSize = FieldMaskFactory.getValueSize(this.getValueType());
            return;
         case 2:
         case 7:
         case 10:
         case 11:
            this.setValueType(ValueType.NUMBER);
            this.valueSize = FieldMaskFactory.getValueSize(this.getValueType());
            return;
         case 3:
         case 8:
         case 12:
         case 13:
         case 14:
            // Codes 3, 8, 12, 13 and 14 keep a currency type and size; every other inherited type
            // becomes NUMBER.
            if(this.getValueType() != ValueType.CURRENCY) {
               this.setValueType(ValueType.NUMBER);
               this.valueSize = FieldMaskFactory.getValueSize(this.getValueType());
            }
            break;
         case 4:
         case 5:
            // && binds tighter than ||, so this reads "percentage, or (not currency and
            // isDoType)": a non-percentage maximum of a currency field keeps CURRENCY, while a
            // percentage maximum always becomes NUMBER.
            if(this.isPercentage() || this.getValueType() != ValueType.CURRENCY && this.summarizedField.isDoType()) {
               this.setValueType(ValueType.NUMBER);
               this.valueSize = FieldMaskFactory.getValueSize(this.getValueType());
            }
            break;
         case 6:
         case 9:
            if(this.isPercentage()) {
               this.setValueType(ValueType.NUMBER);
               this.valueSize = FieldMaskFactory.getValueSize(this.getValueType());
            } else {
               // Counts ignore the summarized type: the result is INTEGER unless this summary was
               // already LONG_INTEGER before the update, in which case that is kept.
               this.setValueType(previousType == ValueType.LONG_INTEGER?ValueType.LONG_INTEGER:ValueType.INTEGER);
               this.valueSize = FieldMaskFactory.getValueSize(this.getValueType());
            }
            break;
         case 15:
         case 16:
         case 17:
         case 18:
            // Like codes 4 and 5 but without the percentage override.
            if(this.getValueType() != ValueType.CURRENCY && this.summarizedField.isDoType()) {
               this.setValueType(ValueType.NUMBER);
               this.valueSize = FieldMaskFactory.getValueSize(this.getValueType());
            }
         }
      }

   }

   private void onDefinitionChanged() {
      this.updateValueType();
   }

   /**
    * Always true for a summary, regardless of the summarized field's type.
    */
   public boolean isIntKind() {
      return true;
   }

   public FieldDefinition2 getSummarizedField() {
      return this.summarizedField;
   }

   /**
    * Detaching the old field first removes this summary's single registration on it; when that
    * field also fills the secondary slot, setSecondarySize(this) is then called on it. The new
    * field gets a null listener if it already fills the secondary slot, keeping one registration
    * per field.
    */
   void setSummarizedField(FieldDefinition2 field) {
      if(this.summarizedField != field) {
         boolean shared = this.summarizedField == this.secondaryField && this.secondaryField != null;
         this.summarizedField = FieldDefinition2.replaceReference(this.summarizedField, null, this);
         if(shared) {
            this.secondaryField.setSecondarySize(this);
         }

         SummaryField listener = field == this.secondaryField?null:this;
         this.summarizedField = FieldDefinition2.replaceReference(this.summarizedField, field, listener);
         // Recomputes the type, which depends on the summarized field.
         this.onDefinitionChanged();
      }
   }

   public Comparator2 getOperation() {
      return this.operation;
   }

   /**
    * Recomputes the value type; no reference changes are needed.
    */
   void setOperation(Comparator2 operation) {
      this.operation = operation;
      this.onDefinitionChanged();
   }

   public boolean isPercentage() {
      return this.percentage;
   }

   void setPercentage(boolean percentage) {
      this.percentage = percentage;
      // Turning the percentage off clears the index unless a cross-tab percentage still uses it, so
      // equals and hashCode, which ignore it then, stay consistent.
      if(!this.percentage && this.crossTabType == CrossTabSummaryType.NOT_PERCENTAGE) {
         this.secondaryIndex = 0;
      }

      // Percentage affects the result type for codes 0, 1, 4, 5, 6 and 9.
      this.onDefinitionChanged();
   }

   /**
    * Events from any other source are ignored. Deletion of either referenced field drops both
    * references and forwards DELETED; a change to one may force COUNT.
    */
   public void handleObjectEvent(Object source, ObjectKey event, Object data) {
      if(source == this.summarizedField || source == this.secondaryField) {
         FieldDefinition2 field = (FieldDefinition2)source;
         // Taken before any change so the secondary detach uses the same listener the slot was
         // registered with.
         SummaryField secondaryListener = this.summarizedField == this.secondaryField?null:this;
         if(event == ObjectKey.DELETED) {
            this.summarizedField = FieldDefinition2.replaceReference(this.summarizedField, null, this);
            this.secondaryField = FieldDefinition2.replaceReference(this.secondaryField, null, secondaryListener);
            this.handleEvent(ObjectKey.DELETED);
         } else if(event == ObjectKey.CHANGED || event == ObjectKey.PROPERTY_CHANGED) {
            // A field whose isYType is true can only be counted: the summarized field is kept, but
            // the secondary field and parameter are cleared.
            if(field.isYType()) {
               this.operation = Comparator2.COUNT;
               this.secondaryField = FieldDefinition2.replaceReference(this.secondaryField, null, secondaryListener);
               this.operationParameter = 0;
            } else if((this.operation == Comparator2.SUM || this.operation == Comparator2.AVERAGE || this.operation == Comparator2.VARIANCE || this.operation == Comparator2.STD_DEV || this.operation == Comparator2.POPULATION_VARIANCE || this.operation == Comparator2.POPULATION_STD_DEV || this.operation == Comparator2.CORRELATION || this.operation == Comparator2.COVARIANCE || this.operation == Comparator2.WEIGHTED_AVERAGE || this.operation == Comparator2.MEDIAN || this.operation == Comparator2.PTH_PERCENTILE) && !field.isDoType()) {
               // These operations need a numeric field; fall back to a count.
               this.operation = Comparator2.COUNT;
               this.secondaryField = FieldDefinition2.replaceReference(this.secondaryField, null, secondaryListener);
               this.operationParameter = 0;
            }

            // Both change branches, and an unchanged operation, end with a type recomputation,
            // since the field's own type may have changed.
            this.onDefinitionChanged();
         }

      }
   }

   public FieldDefinition2 getSecondaryField() {
      return this.secondaryField;
   }

   /**
    * Mirrors setSummarizedField. The value type does not depend on the secondary field, so no
    * recomputation follows.
    */
   void setSecondaryField(FieldDefinition2 field) {
      if(this.secondaryField != field) {
         boolean shared = this.summarizedField == this.secondaryField && this.secondaryField != null;
         this.secondaryField = FieldDefinition2.replaceReference(this.secondaryField, null, this);
         if(shared) {
            this.summarizedField.setSecondarySize(this);
         }

         SummaryField listener = this.summarizedField == field?null:this;
         this.secondaryField = FieldDefinition2.replaceReference(this.secondaryField, field, listener);
      }

   }

   public int getOperationParameter() {
      return this.operationParameter;
   }

   /**
    * Unlike setOperation, this does not recompute the value type, since no branch of
    * updateValueType reads the parameter.
    */
   void setOperationParameter(int operationParameter) {
      this.operationParameter = operationParameter;
   }

   /**
    * Builds the formula text from an operation prefix, the summarized field's braced name and, for
    * two-field operations, the secondary name. Example: code 14, parameter 90, summarized name
    * "{a}" gives "PthPercentile (90, {a}".
    */
   public String getBracedName() {
      String parameter = String.valueOf(this.operationParameter);
      String prefix;
      switch(this.operation.getCode()) {
      case 0:
         prefix = "Sum (";
         break;
      case 1:
         prefix = "Average (";
         break;
      case 2:
         prefix = "Variance (";
         break;
      case 3:
         prefix = "StdDev (";
         break;
      case 4:
         prefix = "Maximum (";
         break;
      case 5:
         prefix = "Minimum (";
         break;
      case 6:
         prefix = "Count (";
         break;
      case 7:
         prefix = "PopulationVariance (";
         break;
      case 8:
         prefix = "PopulationStdDev (";
         break;
      case 9:
         prefix = "DistinctCount (";
         break;
      case 10:
         prefix = "Correlation (";
         break;
      case 11:
         prefix = "Covariance (";
         break;
      case 12:
         prefix = "WeightedAverage (";
         break;
      case 13:
         prefix = "Median (";
         break;
      case 14:
         prefix = "PthPercentile (" + parameter + ", ";
         break;
      case 15:
         prefix = "NthLargest (" + parameter + ", ";
         break;
      case 16:
         prefix = "NthSmallest (" + parameter + ", ";
         break;
      case 17:
         prefix = "Mode (";
         break;
      case 18:
         prefix = "NthMostFrequent (" + parameter + ", ";
         break;
      default:
         // An unknown code fails the assertion, is logged and yields an empty string.
         CrystalAssert.check(false);
         Logger.getLogger("com.dranetor.reports.printengine.SummaryFieldBase").error("Unknown summary operation in getFormulaForm");
         return "";
      }

      String fieldName = this.summarizedField.getBracedName();
      // An empty summarized name makes the whole form empty rather than a prefix with no field.
      if("".equals(fieldName)) {
         return "";
      } else {
         prefix = prefix + fieldName;
         if(this.operation == Comparator2.CORRELATION || this.operation == Comparator2.COVARIANCE || this.operation == Comparator2.WEIGHTED_AVERAGE) {
            // A missing secondary field still appends the separator, giving for instance
            // "Correlation ({a}, ".
            String secondaryName = this.secondaryField != null?this.secondaryField.getBracedName():"";
            prefix = prefix + ", " + secondaryName;
         }

         return prefix;
      }
   }

   public int getSecondaryIndex() {
      return this.secondaryIndex;
   }

   /**
    * Plain assignment; the index is kept regardless of the percentage and cross-tab settings.
    */
   void setSecondaryIndex(int secondaryIndex) {
      this.secondaryIndex = secondaryIndex;
   }

   public CrossTabSummaryType getCrossTabType() {
      return this.crossTabType;
   }

   void setCrossTabType(CrossTabSummaryType crossTabType) {
      this.crossTabType = crossTabType;
      // As in setPercentage, the index only matters for percentages.
      if(this.crossTabType == CrossTabSummaryType.NOT_PERCENTAGE && !this.percentage) {
         this.secondaryIndex = 0;
      }

   }

   public ScopeType getScopeType() {
      return this.scopeType;
   }

   void setScopeType(ScopeType scopeType) {
      this.scopeType = scopeType;
   }

   public int getUnsetIndex() {
      return -1;
   }

   /**
    * True only for a present summarized field whose default format is UNSPECIFIED with an
    * operation among MAXIMUM, MINIMUM, NTH_LARGEST, NTH_SMALLEST, MODE and NTH_MOST_FREQUENT; a
    * null field fails the assertion and returns false.
    */
   public boolean isResolved() {
      CrystalAssert.check(this.summarizedField != null);
      return this.summarizedField == null?false:(this.summarizedField.getDefaultFormat() == ValueType.UNSPECIFIED && (this.operation == Comparator2.MAXIMUM || this.operation == Comparator2.MINIMUM || this.operation == Comparator2.NTH_LARGEST || this.operation == Comparator2.NTH_SMALLEST || this.operation == Comparator2.MODE || this.operation == Comparator2.NTH_MOST_FREQUENT)?true:false);
   }

   /**
    * Resolves references recorded by readFrom with deferred resolution. Each must name this
    * summary as parent, and the parent must be an AttributeCodec that looks fields up by index and
    * kind.
    */
   void onFieldsLoaded(List references) throws ReportException {
      for(int i = 0; i < references.size(); ++i) {
         FieldReference reference = (FieldReference)references.get(i);
         CrystalAssert.check(reference != null);
         CrystalAssert.check(this == reference.parentField, "Failed Assert: this == fieldRef.parentFieldDef");
         AttributeCodec codec = (AttributeCodec)this.getParent();
         CrystalAssert.check(codec != null);
         FieldDefinition2 field = null;
         // A kind equal to FieldDefinition2.maxValueBytes marks an empty slot and leaves the field
         // null; any other kind that fails to resolve raises InvalidSummaryFieldDefIndex.
         if(reference.kind != FieldDefinition2.maxValueBytes) {
            field = codec.findField(reference.index, reference.kind);
            if(field == null) {
               throw new ReportException(ReportDefinitionResources.getFactory(), "InvalidSummaryFieldDefIndex");
            }

            CrystalAssert.check(field != null);
         }

         // The first reference is the summarized field, the second the secondary field.
         if(i == 0) {
            this.setSummarizedField(field);
         } else if(i == 1) {
            this.setSecondaryField(field);
         }
      }

   }

   /**
    * Referenced fields are added only when the collector asks for them; collectField receives the
    * secondary field even when it is null.
    */
   public void collect(Set fields, DependencyCollector collector) {
      super.collect(fields, collector);
      if(collector.includeReferencedFields) {
         FieldDefinition2.collectField(this.summarizedField, fields, collector);
         FieldDefinition2.collectField(this.secondaryField, fields, collector);
      }

   }

   /**
    * Writes in exactly the order readFrom reads: operation code, a zero int16 that readFrom
    * discards, parameter, both references, percentage flag and index, scope code, cross-tab code
    * and index.
    */
   void writeField(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
      writer.startRecord(126, 1792, 4);
      super.writeField(writer);
      writer.storeInt16s(this.operation.getCode());
      writer.storeInt16s(0);
      writer.storeInt32(this.operationParameter);
      this.fieldManager.writeFieldReference(this.summarizedField, writer);
      this.fieldManager.writeFieldReference(this.secondaryField, writer);
      // Parameter fields always store false and no index, so a reader sees no percentage for them.
      if(this.isParameter()) {
         writer.storeBoolean(false);
      } else {
         writer.storeBoolean(this.percentage);
      }

      if(this.percentage && !this.isParameter()) {
         writer.storeInt32(this.secondaryIndex);
      }

      writer.storeInt16s(this.scopeType.getCode());
      writer.storeInt16s(this.crossTabType.getCode());
      // When a percentage and a cross-tab percentage both apply, the index is written twice;
      // readFrom reads both and keeps the second, which equals the first.
      if(this.crossTabType != CrossTabSummaryType.NOT_PERCENTAGE) {
         writer.storeInt32(this.secondaryIndex);
      }

      writer.endRecord();
   }

   /**
    * Writes a type description unlike the record layout: nested type descriptions of the
    * referenced fields, with the secondary one behind a presence flag. The summarized field must
    * be non-null here.
    */
   void writeType(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
      super.writeType(writer);
      writer.storeInt16s(this.operation.getCode());
      this.summarizedField.writeType(writer);
      boolean hasSecondary = this.secondaryField != null;
      writer.storeBoolean(hasSecondary);
      if(hasSecondary) {
         this.secondaryField.writeType(writer);
      }

      writer.storeInt32(this.operationParameter);
      writer.storeInt16s(this.scopeType.getCode());
      writer.storeBoolean(this.percentage);
      // The index follows only for percentage summaries that are special.
      if(this.percentage && this.isSpecial()) {
         writer.storeInt32(this.secondaryIndex);
      }

   }

   /**
    * With resolveNow the two references are read and applied through the setters immediately,
    * registering listeners; otherwise the codec appends them to references for onFieldsLoaded, in
    * summarized-then-secondary order.
    */
   void readFrom(ITslvInputRecordArchive reader, List references, boolean resolveNow) throws ReportException, ArchiveException {
      reader.loadRecord(126, 1792, 101);
      super.readField(reader);
      this.operation = Comparator2.fromCode(reader.loadInt16s());
      // Discards the reserved int16 that writeField stores as zero.
      reader.loadInt16s();
      this.operationParameter = reader.loadInt32();
      CrystalAssert.check(this.fieldManager != null);
      if(resolveNow) {
         CrystalAssert.check(this.summarizedField == null);
         FieldDefinition2 field = null;
         this.setSummarizedField(this.fieldManager.readFieldReference(reader));
      } else {
         CrystalAssert.check(this.summarizedField == null);
         ((AttributeCodec)this.fieldManager).readFieldReference(references, reader, this);
      }

      if(resolveNow) {
         CrystalAssert.check(this.secondaryField == null);
         FieldDefinition2 field = null;
         this.setSecondaryField(this.fieldManager.readFieldReference(reader));
      } else {
         CrystalAssert.check(this.secondaryField == null);
         ((AttributeCodec)this.fieldManager).readFieldReference(references, reader, this);
      }

      // The remaining values are optional and read only while the record has data left.
      if(reader.getNBytesLeftInRecord() > 0) {
         this.percentage = reader.loadBoolean();
         if(this.percentage) {
            this.secondaryIndex = reader.loadInt32();
         }
      }

      if(reader.getNBytesLeftInRecord() > 0) {
         this.scopeType = ScopeType.fromCode(reader.loadInt16s());
      }

      // A cross-tab index read here replaces any index read with the percentage flag.
      if(reader.getNBytesLeftInRecord() > 0) {
         this.crossTabType = CrossTabSummaryType.fromCode(reader.loadInt16s());
         if(this.crossTabType != CrossTabSummaryType.NOT_PERCENTAGE) {
            this.secondaryIndex = reader.loadInt32();
         }
      }

      // Skips any bytes of the record that were not read.
      reader.skipRestOfRecord();
   }

   /**
    * Requires the exact same class. Fields, operation, scope and cross-tab type are compared by
    * identity, and secondaryIndex only where percentage or a cross-tab percentage makes it
    * significant.
    */
   public boolean equals(Object other) {
      if(other != null && this.getClass() == other.getClass()) {
         SummaryField field = (SummaryField)other;
         return this.summarizedField == field.summarizedField && this.operation == field.operation && this.secondaryField == field.secondaryField && this.operationParameter == field.operationParameter && this.percentage == field.percentage && (!this.percentage || this.secondaryIndex == field.secondaryIndex) && (this.crossTabType == CrossTabSummaryType.NOT_PERCENTAGE || this.secondaryIndex == field.secondaryIndex) && this.scopeType == field.scopeType && this.crossTabType == field.crossTabType;
      } else {
         return false;
      }
   }

   /**
    * Folds each non-null member with multiplier 19 from a seed of 87, and the boolean as 1231 or
    * 1237. Example: with only operationParameter 2 and percentage false set, hash = 19 * (19 * 87
    * + 2) + 1237 = 32682. The index is mixed in under the same condition equals uses.
    */
   public int hashCode() {
      int hash = 87;
      if(this.summarizedField != null) {
         hash = 19 * hash + this.summarizedField.hashCode();
      }

      if(this.operation != null) {
         hash = 19 * hash + this.operation.hashCode();
      }

      if(this.secondaryField != null) {
         hash = 19 * hash + this.secondaryField.hashCode();
      }

      hash = 19 * (19 * hash + this.operationParameter) + (this.percentage?1231:1237);
      if(this.percentage || this.crossTabType != CrossTabSummaryType.NOT_PERCENTAGE) {
         hash = 19 * hash + this.secondaryIndex;
      }

      if(this.scopeType != null) {
         hash = 19 * hash + this.scopeType.hashCode();
      }

      if(this.crossTabType != null) {
         hash = 19 * hash + this.crossTabType.hashCode();
      }

      return hash;
   }

   /**
    * Looks up the localized message under "SUMMARYTYPE" plus the operation code, in the report
    * definition's locale.
    */
   protected String getLocalizedForm(String fieldName, String secondaryName) {
      String key;
      switch(this.operation.getCode()) {
      case 10:
      case 11:
      case 12:
         // Codes 10 to 12 take the two field names.
         key = "SUMMARYTYPE" + String.valueOf(this.operation.getCode());
         return ReportDefinitionResources.loadMessage(this.fieldManager.getReportDefinition().getLocale(), key, new Object[]{fieldName, secondaryName});
      case 14:
      case 15:
      case 16:
      case 18:
         key = "SUMMARYTYPE" + String.valueOf(this.operation.getCode());
         // Parameterized codes take the parameter first, then the field name.
         return ReportDefinitionResources.loadMessage(this.fieldManager.getReportDefinition().getLocale(), key, new Object[]{String.valueOf(this.operationParameter), fieldName});
      default:
         key = "SUMMARYTYPE" + String.valueOf(this.operation.getCode());
         String message = ReportDefinitionResources.loadMessage(this.fieldManager.getReportDefinition().getLocale(), key, new Object[]{fieldName});
         // Only single-field forms are wrapped in the PERCENTAGESUMMARY message; for code 6 with
         // percentage set, the SUMMARYTYPE6 text becomes the argument of that message.
         if(this.percentage) {
            message = ReportDefinitionResources.loadMessage(this.fieldManager.getReportDefinition().getLocale(), "PERCENTAGESUMMARY", new Object[]{message});
         }

         return message;
      }
   }

   /**
    * Fixed set of instances compared by identity, so callers use == against the constants.
    */
   public static final class CrossTabSummaryType {
      public static final int NOT_PERCENTAGE_CODE = 0;
      public static final int ROW_PERCENTAGE_CODE = 1;
      public static final int COL_PERCENTAGE_CODE = 2;
      public static final CrossTabSummaryType NOT_PERCENTAGE = new CrossTabSummaryType(0);
      public static final CrossTabSummaryType ROW_PERCENTAGE = new CrossTabSummaryType(1);
      public static final CrossTabSummaryType COL_PERCENTAGE = new CrossTabSummaryType(2);
      private final int code;

      private CrossTabSummaryType(int code) {
         this.code = code;
      }

      public static CrossTabSummaryType fromCode(int code) {
         switch(code) {
         case 0:
            return NOT_PERCENTAGE;
         case 1:
            return ROW_PERCENTAGE;
         case 2:
            return COL_PERCENTAGE;
         default:
            CrystalAssert.check(false);
            // An unknown code fails the assertion and returns a fresh instance that equals none of
            // the constants, so writeField stores a cross-tab index for it.
            return new CrossTabSummaryType(code);
         }
      }

      /**
       * Lets callers check a code before passing it to fromCode.
       */
      public static boolean isValidCode(int code) {
         switch(code) {
         case 0:
         case 1:
         case 2:
            return true;
         default:
            return false;
         }
      }

      public int getCode() {
         return this.code;
      }

      /**
       * An unknown code fails the assertion and prints as an empty string.
       */
      public String toString() {
         switch(this.code) {
         case 0:
            return "notPercentage";
         case 1:
            return "rowPercentage";
         case 2:
            return "colPercentage";
         default:
            CrystalAssert.check(false, "Unexpected CrossTabSummaryType");
            return "";
         }
      }
   }

   /**
    * Same pattern as CrossTabSummaryType, with two scopes; FIRST is the default used by the short
    * constructor.
    */
   public static final class ScopeType {
      public static final int FIRST_CODE = 0;
      public static final int SECOND_CODE = 1;
      public static final ScopeType FIRST;
      public static final ScopeType SECOND;
      private int code;

      private ScopeType(int code) {
         this.code = 0;
         this.code = code;
      }

      static {
         FIRST = new ScopeType(0);
         SECOND = new ScopeType(1);
      }

      public static final ScopeType fromCode(int code) {
         switch(code) {
         case 0:
            return FIRST;
         case 1:
            return SECOND;
         default:
            CrystalAssert.check(false);
            // As for the cross-tab type, an unknown code yields a fresh instance outside the
            // constants, and isSecond returns false for it.
            return new ScopeType(code);
         }
      }

      public int getCode() {
         return this.code;
      }

      public boolean isSecond() {
         return this.code == 1;
      }
   }
}
