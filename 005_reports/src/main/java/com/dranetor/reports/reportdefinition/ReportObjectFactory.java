/*
 * Declares what a report's field manager provides. It creates and finds fields of each kind:
 * database, formula, custom function, special variable, summary, group name, parameter, running
 * total and SQL expression. It also reads and writes field definitions and references, and is
 * notified when database fields are added, replaced or changed. Most kinds are exposed as a count
 * paired with an indexed getter.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.grid.GridReader;
import com.dranetor.reports.common.grid.GridStream;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.queryengine.IDatabaseField;

import java.io.IOException;

public interface ReportObjectFactory {
    ReportDefinition createReport();

    CellValue loadField(String str) throws ReportDefinitionException;

    /**
     * createIfMissing selects between a plain lookup and lookup-or-create for the summary field
     * described by the remaining arguments.
     */
    ReportObject getOrCreateSummaryField(ObjectKind objectKind, boolean createIfMissing, int operation, CellValue cellValue, CellValue secondValue, AreaPair areaPair, AreaPair groupAreaPair);

    GroupNameField getOrCreateGroupNameField(AreaPair.GroupAreaPair groupAreaPair);

    FormulaUtil createFormulaField(String str, FormulaType.FormulaKind formulaKind);

    FormulaUtil createFieldWithOptions(String str, FormulaType.FormulaKind formulaKind, ConditionalFormula.FormatFormulaType formatFormulaType, FormulaTypeId formulaTypeId, CellValue cellValue, ReportObject2 reportObject2);

    void addFormulaField(FormulaUtil formulaUtil);

    /**
     * There are two read paths for a field definition, one from a record archive and one by index
     * through a grid reader. writeFieldDefinition and writeFieldReference write to the matching
     * archive and grid stream types.
     */
    CellValue readFieldDefinition(ITslvInputRecordArchive reportInputStream) throws ReportException, ReadException;

    CellValue readFieldDefinitionByIndex(GridReader reader) throws ReportException, ReadException;

    void writeFieldDefinition(CellValue cellValue, ITslvOutputRecordArchive reportEventListener) throws ReportException, ReadException;

    void writeFieldReference(CellValue cellValue, GridStream gridStream) throws IOException;

    int getDatabaseFieldCount();

    DatabaseFieldDefinition getDatabaseField(int i);

    int indexOfDatabaseField(DatabaseFieldDefinition databaseFieldDefinition);

    /**
     * Pairs with getFormulaFieldAt, which takes the same two flags.
     */
    int countFormulaFields(boolean firstOption, boolean secondOption);

    FormulaUtil getFormulaFieldAt(int i, boolean firstOption, boolean secondOption);

    int getCustomFunctionFieldCount();

    CustomFunctionFormula getCustomFunctionField(int i);

    int getFieldKind();

    SpecialVarField getOrCreateSpecialVarField(SpecialFieldType specialFieldType);

    int getSpecialVarFieldCount();

    SpecialVarField getSpecialVarField(int i);

    int getSummaryFieldCount();

    ReportObject getSummaryField(int i);

    int getGroupNameFieldCount();

    GroupNameField getGroupNameField(int i);

    int getParameterFieldCount();

    ParameterFieldDefinition getParameterField(int i);

    /**
     * Visible parameter fields have their own count and getter, separate from
     * getParameterFieldCount and getParameterField.
     */
    int countVisibleParameterFields();

    ParameterFieldDefinition getVisibleParameterField(int i);

    int getRunningTotalFieldCount();

    RunningTotalField getRunningTotalField(int i);

    int getSqlExpressionFieldCount();

    SqlExpressionField getSqlExpressionField(int i);

    DatabaseFieldDefinition findDatabaseField(String str);

    FormulaUtil findFormulaField(String str);

    SpecialVarField findSpecialVarField(SpecialFieldType specialFieldType);

    GroupNameField findGroupNameField(BorderStyle borderStyle, int i);

    ParameterFieldDefinition findParameterField(String str);

    ParameterFieldDefinition findParameterFieldById(int i);

    SqlExpressionField findSqlExpressionField(String str);

    /**
     * Notification hooks for changes to the underlying database fields. onFieldReplaced receives
     * the old field first and its replacement second.
     */
    void onFieldAdded(IDatabaseField field);

    void onFieldReplaced(IDatabaseField field, IDatabaseField replacement);

    void onFieldsChanged(boolean value);
}
