/*
 * Declares the report's field registry. It looks up field definitions by name, alias, qualified
 * name, id, index or type across database, formula, summary, group name, parameter, running total,
 * SQL expression, special and custom function fields. It also declares factories that create such
 * fields, loading and saving of field references through archives and streams, and registration of
 * clients. The default methods at the end hold no state. Most forward unchanged to one abstract
 * method. getFieldByFormulaForm adds a fallback lookup, findDatabaseField turns a not-found
 * exception into null, and isValidParameter adds a membership check.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.filemanagement.ILEInput;
import com.priterio.reportformulacomponent.RFCFieldManager;

import java.util.List;

public interface IFieldManager extends RFCFieldManager {
   IReportDefinition getReportDefinition();

   /**
    * First lookup tried by getFieldByFormulaForm; only a null result here lets the special field
    * lookup run.
    */
   FieldDefinition getFieldByName(String name);

   FieldDefinition getFieldByAlias(String alias);

   FieldDefinition getFieldByQualifiedName(String qualifiedName);

   SummaryFieldDefinition getSummaryField(SummaryFieldID summaryFieldId);

   SummaryFieldDefinition createSummaryField(SummaryOperation operation, boolean flag, int operationParameter, FieldDefinition summarizedField, FieldDefinition secondaryField, AreaPair areaPair, AreaPair otherAreaPair);

   SummaryFieldDefinition createHierarchicalSummaryField(AreaPair areaPair, FieldDefinition summarizedField, SummaryOperation operation, FieldDefinition secondaryField, int operationParameter, HierarchicalSummaryType hierarchicalType, int level, boolean flag);

   SummaryFieldDefinition createCrossTabSummaryField(CrossTabObject crossTab, FieldDefinition summarizedField, SummaryOperation operation, FieldDefinition secondaryField, int operationParameter, SummaryFieldDefinitionBase.SummaryType summaryType, int index);

   GroupNameFieldDefinition getGroupNameField(int groupIndex);

   /**
    * Reports a missing field by throwing the checked FieldNotFoundException; findDatabaseField
    * wraps this call and returns null instead.
    */
   DatabaseFieldDefinition getDatabaseField(String name) throws FieldNotFoundException;

   /**
    * The database field definition for a data foundation field; when none is in use yet and
    * create is true, one is made and added.
    */
   DatabaseFieldDefinition getDatabaseField(IDFField field, boolean create);

   SummaryFieldDefinition addSummaryField(SummaryFieldDefinition summaryField);

   FormulaFieldDefinition getFormulaField(String name, FormulaType formulaType);

   FormulaFieldDefinition createFormulaField(String name, FormulaType formulaType);

   FormatFormulaFieldDefinition createFormatFormulaField(String name, FormatFormulaNameIndex nameIndex, FieldDefinition field, ReportObject reportObject);

   DatabaseFieldDefinition createDatabaseField(IDFField dataField, boolean flag);

   GridFormulaFieldDefinition createGridFormulaField(String name, FormulaType formulaType, CrossTabObject crossTab);

   CrossTabGridFormulaFieldDefinition createCrossTabGridFormulaField(String name, FormulaType formulaType, CrossTabObject crossTab, CalculatedMemberDefinition calculatedMember);

   FlashGridFormulaFieldDefinition createFlashGridFormulaField(String name, FormulaType formulaType, CrossTabObject crossTab, FlashDataBinding dataBinding);

   FieldDefinition loadFieldDefinition(ITslvInputRecordArchive archive) throws ArchiveException;

   FieldDefinition loadFieldDefinitionFromStream(ILEInput input) throws SaveLoadException, ArchiveException;

   FieldDefinition loadSectionFieldDefinition(IInputArchive archive, Section section) throws SaveLoadException, ArchiveException;

   void saveFieldDefinition(FieldDefinition field, ITslvOutputRecordArchive archive) throws ArchiveException;

   boolean isFieldInUse(FieldDefinition field);

   /**
    * True when the field is one of this manager's fields (in any of its field lists).
    */
   boolean containsField(FieldDefinition fieldDef);

   int getFieldCount();

   DatabaseFieldDefinition getDatabaseFieldAt(int index);

   int indexOfDatabaseField(DatabaseFieldDefinition field);

   int countFormulaFields(boolean firstOption, boolean secondOption);

   FormulaFieldDefinition getFormulaFieldAt(int index, boolean firstOption, boolean secondOption);

   List<FormulaFieldDefinition> getFormulaFields();

   List<CustomFunctionFieldDefinition> getCustomFunctionFields();

   List<FormulaFieldDefinitionBase> getFormulaFieldBases();

   int getSpecialVarFieldCount();

   @Override
   SpecialVarFieldDefinition getSpecialVarField(SpecialVarFieldType type);

   int getSummaryFieldCount();

   SpecialVarFieldDefinition getSpecialVarFieldAt(int index);

   GroupNameFieldDefinition getGroupNameFieldOfType(GroupType groupType, int groupIndex);

   int getGroupCount();

   SummaryFieldDefinition getSummaryFieldAt(int index);

   int getRunningTotalFieldCount();

   GroupNameFieldDefinition getGroupNameFieldAt(int index);

   int getFormulaFieldCount();

   ParameterFieldDefinition getParameterFieldAt(int index);

   /**
    * Source list for isValidParameter, whose test goes through List.contains and so through the
    * elements' equals.
    */
   List<ParameterFieldDefinition> getParameterFields();

   int getParameterFieldCount();

   ParameterFieldDefinition getParameterFieldById(int id);

   int getSQLExpressionFieldCount();

   DSParameterFormulaDefinition getDSParameterFormulaAt(int index);

   int getCustomFunctionFieldCount();

   RunningTotalFieldDefinition getRunningTotalFieldAt(int index);

   List<RunningTotalFieldDefinition> getRunningTotalFields();

   int getReportObjectCount();

   SQLExpressionFieldDefinition getSQLExpressionFieldAt(int index);

   DatabaseFieldDefinition getDatabaseFieldByKey(String key);

   FormulaFieldDefinition getFormulaFieldByName(String name);

   CustomFunctionFieldDefinition getCustomFunctionFieldByName(String name);

   /**
    * Fallback of getFieldByFormulaForm, reached only when getFieldByName returned null for the
    * same string.
    */
   SpecialVarFieldDefinition getSpecialVarFieldByName(String name);

   SpecialVarFieldDefinition getSpecialVarFieldOfType(SpecialVarFieldType type);

   GroupNameFieldDefinition getGroupNameFieldByType(GroupType groupType, int groupIndex);

   /**
    * Finds the group name field of the group, creating and adding it when there is none yet.
    */
   GroupNameFieldDefinition getOrCreateGroupNameField(GroupType groupType, int groupIndex);

   ParameterFieldDefinition getParameterFieldByName(String name);

   ParameterFieldDefinition findParameterFieldByName(String name);

   ParameterFieldDefinition getParameterFieldByNumber(int number);

   RunningTotalFieldDefinition getRunningTotalFieldByName(String name);

   SQLExpressionFieldDefinition getSQLExpressionFieldByName(String name);

   FieldDefinition getFieldById(FieldID fieldId);

   void addDatabaseField(IDFField dataField);

   void linkDatabaseFields(IDFField sourceField, IDFField targetField, boolean flag);

   void reloadFields() throws CrystalException;

   void defineDatabaseField(String tableName, String fieldName, FieldDefinitionType fieldType);

   /**
    * Replaces the references to a renamed field or table alias of the given kind in the report's
    * formulas and field names.
    */
   void renameField(String oldName, String newName, FieldDefinitionType type);

   /**
    * Target of addClient; setFieldManagerClient is a separate method that addClient never calls.
    */
   void registerClient(IFieldManagerClient client);

   void setFieldManagerClient(IFieldManagerClient client);

   /**
    * Removes one registration of the client; null is ignored.
    */
   void removeClient(IFieldManagerClient client);

   /**
    * Makes sure the database fields named as browse fields of the parameter fields are in the
    * field manager.
    */
   void checkParameterBrowseFields();

   boolean isFieldReferenced(FieldDefinition field);

   boolean canDeleteField(FieldDefinition field);

   void resetFieldCaches();

   void removeDatabaseField(IDFField dataField);

   boolean isFormulaTypeSupported(FormulaType formulaType);

   FieldDefinition findFieldByTableAndColumn(String tableName, String columnName);

   // ---- the lookups and the field records above, under the names their callers use ----

   default FieldDefinition findField(FieldID fieldId) {
      // findField, getField(FieldID) and getFieldDefinition all return getFieldById unchanged, so
      // the three agree unless an implementation overrides one of them.
      return getFieldById(fieldId);
   }

   /**
    * The field a formula names: the name forms getFieldByName decodes ({?parameter}, {@formula},
    * {table.field}, ...) first, then the special fields by their formula form.
    */
   default FieldDefinition getFieldByFormulaForm(String formulaForm) {
      // getFieldByName runs first, so a name it resolves never reaches the special fields. When
      // both lookups return null, the result is null.
      FieldDefinition field = getFieldByName(formulaForm);
      return (field != null) ? field : getSpecialVarFieldByName(formulaForm);
   }

   default FieldDefinition getField(FieldID fieldId) {
      return getFieldById(fieldId);
   }

   default FieldDefinition getFieldDefinition(FieldID fieldId) {
      return getFieldById(fieldId);
   }

   /**
    * @return the database field of that name, or null when there is none.
    */
   default DatabaseFieldDefinition findDatabaseField(String name) throws FieldNotFoundException {
      try {
         // Only FieldNotFoundException is caught and turned into null; an unchecked exception from
         // getDatabaseField still propagates to the caller.
         return getDatabaseField(name);
      } catch (FieldNotFoundException e) {
         return null;
      }
   }

   /**
    * True when the parameter is one of this manager's parameter fields.
    */
   default boolean isValidParameter(ParameterFieldDefinition parameter) {
      // The null check comes first, so null yields false without calling getParameterFields;
      // otherwise the result is List.contains on the returned list.
      return parameter != null && getParameterFields().contains(parameter);
   }

   default ParameterFieldDefinition findParameterField(String name) {
      // Forwards to getParameterFieldByName, not findParameterFieldByName; those are two separate
      // abstract methods, and an implementation may give them different results.
      return getParameterFieldByName(name);
   }

   default ParameterFieldDefinition getParameterFieldByIndex(int index) {
      // Plain alias of getParameterFieldAt; valid index values and out-of-range behaviour are
      // whatever that method defines.
      return getParameterFieldAt(index);
   }

   default RunningTotalFieldDefinition findRunningTotalField(String name) {
      // findRunningTotalField, getRunningTotalCount and getRunningTotal forward to the name, count
      // and index methods for running totals.
      return getRunningTotalFieldByName(name);
   }

   default int getRunningTotalCount() {
      return getRunningTotalFieldCount();
   }

   default RunningTotalFieldDefinition getRunningTotal(int index) {
      return getRunningTotalFieldAt(index);
   }

   default SQLExpressionFieldDefinition getSqlExpressionField(String name) {
      // getSqlExpressionField and findSQLExpressionField both forward to
      // getSQLExpressionFieldByName, so they return the same field unless one is overridden.
      return getSQLExpressionFieldByName(name);
   }

   default SQLExpressionFieldDefinition findSQLExpressionField(String name) {
      return getSQLExpressionFieldByName(name);
   }

   default FormulaFieldDefinition findFormula(String name) {
      // Goes to getFormulaFieldByName, not to getFormulaField(String, FormulaType), so no formula
      // type takes part in this lookup.
      return getFormulaFieldByName(name);
   }

   default FormulaFieldDefinition findFormulaField(int index, boolean firstOption, boolean secondOption) {
      // findFormulaField and the three-argument getField both forward to getFormulaFieldAt with
      // the same flags; getField(int, boolean, boolean) and getField(FieldID) are chosen by
      // argument types at compile time.
      return getFormulaFieldAt(index, firstOption, secondOption);
   }

   default FormulaFieldDefinition getField(int index, boolean firstOption, boolean secondOption) {
      return getFormulaFieldAt(index, firstOption, secondOption);
   }

   default CustomFunctionFieldDefinition getCustomFunctionByName(String name) {
      // getCustomFunctionByName and getCustomFunctionDefinitionByName are both plain aliases of
      // getCustomFunctionFieldByName.
      return getCustomFunctionFieldByName(name);
   }

   default CustomFunctionFieldDefinition getCustomFunctionDefinitionByName(String name) {
      return getCustomFunctionFieldByName(name);
   }

   default void addClient(IFieldManagerClient client) {
      registerClient(client);
   }

   default FieldDefinition loadField(IInputArchive archive, Section section) throws SaveLoadException, ArchiveException {
      // This overload takes a Section and goes to loadSectionFieldDefinition, so it can also throw
      // SaveLoadException; the record-archive overload below cannot.
      return loadSectionFieldDefinition(archive, section);
   }

   default FieldDefinition loadField(ITslvInputRecordArchive archive) throws ArchiveException {
      // loadField, loadFieldRecord, loadRecordField and readFieldReference with a record archive
      // all forward to loadFieldDefinition, so changing how a field is read means changing that
      // one method.
      return loadFieldDefinition(archive);
   }

   default FieldDefinition loadFieldRecord(ITslvInputRecordArchive archive) throws ArchiveException {
      return loadFieldDefinition(archive);
   }

   default FieldDefinition loadRecordField(ITslvInputRecordArchive archive) throws ArchiveException {
      return loadFieldDefinition(archive);
   }

   default FieldDefinition readFieldReference(ITslvInputRecordArchive archive) throws ArchiveException {
      return loadFieldDefinition(archive);
   }

   default void saveField(FieldDefinition field, ITslvOutputRecordArchive archive) throws ArchiveException {
      // saveField, saveFieldRecord, saveFieldReference and writeFieldReference all pass their
      // arguments unchanged to saveFieldDefinition.
      saveFieldDefinition(field, archive);
   }

   default void saveFieldRecord(FieldDefinition field, ITslvOutputRecordArchive archive) throws ArchiveException {
      saveFieldDefinition(field, archive);
   }

   default void saveFieldReference(FieldDefinition field, ITslvOutputRecordArchive archive) throws ArchiveException {
      saveFieldDefinition(field, archive);
   }

   default void writeFieldReference(FieldDefinition field, ITslvOutputRecordArchive archive) throws ArchiveException {
      saveFieldDefinition(field, archive);
   }
}
