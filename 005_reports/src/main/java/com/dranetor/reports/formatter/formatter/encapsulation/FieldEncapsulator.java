/*
 * Writes a report field definition into an output record archive, choosing the layout from the
 * field's runtime type. The entry point tests the field against each known type in turn and hands
 * it to a type-specific writer. Database, group-name, parameter, special-variable and
 * running-total fields each get their own record, while formula, SQL-expression and summary fields
 * get only the shared block. Each writer emits the same five-value common block first, and each
 * record writer ends with a bitfield saying whether the document's field registry holds the field.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaType;
import com.dranetor.reports.reportdefinition.GroupNameField;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.RunningTotalField;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SqlExpressionField;
import com.dranetor.reports.reportdefinition.SummaryFieldDef;

class FieldEncapsulator {
   // Writes the field according to its concrete type; some types only write the common part.
   static void encapsulateField(CellValue field, FormatterContext formatContext, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException {
      // The checks run top to bottom and the first match wins, so a field that is an instance of
      // several listed types is written by the earliest branch; reordering branches changes the
      // output.
      if (field instanceof DatabaseFieldDefinition) {
         encapsulateDatabaseField((DatabaseFieldDefinition)field, formatContext, listener);
      } else if (field instanceof FormulaType) {
         // Formula, SQL-expression and summary fields open no record of their own, so their common
         // block lands in whatever record the caller currently has open.
         encapsulateFieldCommon((FormulaType)field, formatContext, listener);
      } else if (field instanceof SqlExpressionField) {
         encapsulateFieldCommon((SqlExpressionField)field, formatContext, listener);
      } else if (field instanceof GroupNameField) {
         encapsulateGroupNameField((GroupNameField)field, formatContext, listener);
      } else if (field instanceof ParameterFieldDefinition) {
         encapsulateParameterField((ParameterFieldDefinition)field, formatContext, listener);
      } else if (field instanceof SpecialVarField) {
         encapsulateSpecialVarField((SpecialVarField)field, formatContext, listener);
      } else if (field instanceof RunningTotalField) {
         encapsulateRunningTotalField((RunningTotalField)field, formatContext, listener);
      } else {
         // Anything not matched above and not a summary field is rejected with an
         // IllegalArgumentException rather than skipped.
         if (!(field instanceof SummaryFieldDef)) {
             throw new IllegalArgumentException("Failed to encapsulate Field Definition");   
         }

         encapsulateFieldCommon((SummaryFieldDef)field, formatContext, listener);
      }

   }

   /**
    * Writes the shared values in a fixed order: resolved name, raw name, value type code, size,
    * heading text. Anything reading the archive depends on this order, so changing it alters the
    * layout of every field type at once.
    */
   private static void encapsulateFieldCommon(CellValue field, FormatterContext formatContext, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException {
      listener.storeString((field.getResolvedName()));
      listener.storeString((field.getRawName()));
      listener.storeEnum(field.getValueTypeRef().getCode());
      listener.storeInt32(field.getSize());
      listener.storeString(field.getHeadingText());
   }

   private static void encapsulateDatabaseField(DatabaseFieldDefinition field, FormatterContext formatContext, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException {
      // Passes the constant 1360 as the second argument, whereas the group-name, parameter and
      // special-variable writers pass the context's format id there.
      listener.startRecord(600, 1360, 2);
      encapsulateFieldCommon(field, formatContext, listener);
      listener.storeString(field.getTableName());
         // Bit 1 marks a field held in the document's field registry and bit 2 a stored field; a
         // registered, stored field writes 3, while an unregistered, non-stored one writes 0.
         int extraDataBitfield = 0;
         if (field.getDocument().getFieldRegistry().contains(field)) {
          extraDataBitfield |= 1;
         }

         if (field.isStoredField()) {
          extraDataBitfield |= 2;
         }

         listener.storeInt32(extraDataBitfield);
      listener.endRecord();
   }

   private static void encapsulateGroupNameField(GroupNameField groupNameField, FormatterContext formatContext, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException {
      listener.startRecord(606, formatContext.getFormatId(), 2);
      encapsulateFieldCommon(groupNameField, formatContext, listener);
      // After the common block come the group-name type code, the group number and the second
      // name, then a bitfield that only ever sets bit 1.
      listener.storeEnum(groupNameField.getGroupNameType().getCode());
      listener.storeInt32(groupNameField.getGroupNumber());
      listener.storeString(groupNameField.getName2());
         int extraDataBitfield = 0;
         if (groupNameField.getDocument().getFieldRegistry().contains(groupNameField)) {
          extraDataBitfield |= 1;
         }

         listener.storeInt32(extraDataBitfield);
      listener.endRecord();
   }

   private static void encapsulateParameterField(ParameterFieldDefinition parameter, FormatterContext formatContext, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException {
      listener.startRecord(607, formatContext.getFormatId(), 2);
      encapsulateFieldCommon(parameter, formatContext, listener);
         int extraDataBitfield = 0;
         if (parameter.getDocument().getFieldRegistry().contains(parameter)) {
          extraDataBitfield |= 1;
         }

         listener.storeInt32(extraDataBitfield);
      listener.endRecord();
   }

   private static void encapsulateSpecialVarField(SpecialVarField spv, FormatterContext formatContext, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException {
      listener.startRecord(605, formatContext.getFormatId(), 2);
      encapsulateFieldCommon(spv, formatContext, listener);
      listener.storeEnum(spv.getSpecialVarType().getCode());
         int extraDataBitfield = 0;
         if (spv.getDocument().getFieldRegistry().contains(spv)) {
          extraDataBitfield |= 1;
         }

         listener.storeInt32(extraDataBitfield);
      listener.endRecord();
   }

   private static void encapsulateRunningTotalField(RunningTotalField runningTotalField, FormatterContext formatContext, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException {
      // Like the database writer, this passes the constant 1360 instead of the format id, and it
      // adds nothing beyond the registry bit.
      listener.startRecord(610, 1360, 2);
      encapsulateFieldCommon(runningTotalField, formatContext, listener);
         int extraDataBitfield = 0;
         if (runningTotalField.getDocument().getFieldRegistry().contains(runningTotalField)) {
          extraDataBitfield |= 1;
         }

         listener.storeInt32(extraDataBitfield);
      listener.endRecord();
   }
}
