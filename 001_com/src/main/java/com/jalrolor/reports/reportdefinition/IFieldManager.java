/*
 * Creation methods cover summary, hierarchical and cross-tab summaries, group names, database,
 * formula and format-formula fields, and grid formula fields for cross-tab and flash grids.
 * Lookups run by name, formula text, formula form, FieldID, type and level, or index, with count
 * and index pairs for indexed access. Fields persist in two forms: TSLV record archives through
 * readField and writeField, and the LE file types through loadFieldDefinition and
 * saveFieldDefinition. Maintenance methods refresh, replace, rename and unregister fields, check
 * use and deletability, and attach IFieldManagerClient objects.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.filemanagement.ILEInput;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.queryengine.IDatabaseField;

import java.io.IOException;
import java.util.List;

/**
 * The IFieldManager interface encapsulates field management.
 * <p>
 * Objects implementing this interface compartmentalize field creation, access and update.
 * Fields managed include: FormulaField, SQLExpressionField, DatabaseField, GroupNameField,
 * SummaryField, and ParameterField.
 * <p>
 * Provisions for writing fields to and reading them from archives are provided.
 *
 */
public interface IFieldManager {
    IReportDefinition getReportDefinition();
    FieldDefinition findField(String formulaText);
    FieldDefinition findFieldByName(String name);
    SummaryFieldDefinition getSummaryField(SummaryFieldID sumFieldId);
    /**
     * createField is a flag passed with the definition's flags, group and data fields, and the
     * area pair range that bound the summary.
     */
    SummaryFieldDefinition createSummaryField(SummaryOperation operation, boolean createField,int flags,FieldDefinition groupField,
            FieldDefinition dataField,AreaPair startAreaPair,AreaPair endAreaPair);
    SummaryFieldDefinition createHierarchicalSummaryField(AreaPair startAreaPair,FieldDefinition groupField,SummaryOperation operation,
            FieldDefinition dataField,int expressionIndex,SummaryFieldDefinitionBase.HierarchicalSummaryType hierarchicalType,int level,boolean createField);
    /**
     * As the name states, this returns an existing cross-tab summary or adds one, keyed by group
     * field, operation, data field, expression index, summary type and level.
     */
    SummaryFieldDefinition getOrAddCrossTabSummaryField(CrossTabObject crossTab,FieldDefinition groupField,SummaryOperation operation,FieldDefinition dataField,
            int expressionIndex,SummaryFieldDefinitionBase.SummaryType summaryType,int level);
    GroupNameFieldDefinition createGroupNameField(AreaPair.GroupAreaPair groupareaPair);
    DatabaseFieldDefinition createDatabaseField(String fullName) throws FieldNotFoundException;
    SummaryFieldDefinition addSummaryField(SummaryFieldDefinition sourceSummaryField);
    FormulaFieldDefinition createFormulaField(String name,FormulaFieldDefinitionBase.FormulaType formulaType);
    FormatFormulaFieldDefinition createFormatFormulaField(String name,FormatFormulaNameIndex index,
            FieldDefinition inputField,ReportObject obj);
    DatabaseFieldDefinition addDatabaseField(IDatabaseField databaseField,boolean deriveName);
    DatabaseFieldDefinition getDatabaseField(IDatabaseField dbField, boolean fCreate);
    GridFormulaFieldDefinition createGridFormulaField(String name,FormulaFieldDefinitionBase.FormulaType formulaType,
			CrossTabObject obj);
	CrossTabGridFormulaFieldDefinition createCrossTabGridFormulaField(String name,FormulaFieldDefinitionBase.FormulaType formulaType,
		CrossTabObject obj,CalculatedMemberDefinition calculatedMemberDefinition);
	FlashGridFormulaFieldDefinition createFlashGridFormulaField(String name,FormulaFieldDefinitionBase.FormulaType formulaType,
		   CrossTabObject obj,FlashDataBinding dataBinding);
    /**
     * readField and writeField use TSLV record archives. The loadFieldDefinition overloads read
     * from a plain IInputArchive with a Section, or from an ILEInput; saveFieldDefinition writes
     * to an LEBufferedRandomAccessFile and may throw IOException.
     */
    FieldDefinition readField(ITslvInputRecordArchive archive)  throws SaveLoadException, ArchiveException;
    FieldDefinition loadFieldDefinition(IInputArchive archive,Section section) throws SaveLoadException,ArchiveException;
	FieldDefinition loadFieldDefinition(ILEInput input) throws SaveLoadException, ArchiveException;
    void writeField(FieldDefinition field,ITslvOutputRecordArchive out) throws SaveLoadException, ArchiveException;
    void saveFieldDefinition(FieldDefinition field, LEBufferedRandomAccessFile out) throws IOException;
    boolean containsField(FieldDefinition field);
    List<FormulaFieldDefinition> getFormulaFields();
    int getFormulaFieldCount();
    int getDatabaseFieldCount();
    DatabaseFieldDefinition getDatabaseField(int index);
    int indexOfDatabaseField(DatabaseFieldDefinition field);
    /**
     * countFormulaFields and findFormulaField take the same include and excludeDuplicates flags,
     * for counting and indexed access under one filter.
     */
    int countFormulaFields(boolean include,boolean excludeDuplicates);
    FormulaFieldDefinition findFormulaField(int index,boolean include,	boolean excludeDuplicates);
    int getGroupCount();
    CustomFunctionFieldDefinition getCustomFunctionField(int index);
    int getCustomFunctionFieldCount();
    SpecialVarFieldDefinition getSpecialVarField(SpecialVarFieldType specialVarFieldType);
    int getSpecialVarFieldCount();
    int getSpecialVarFieldSlotCount();
    SpecialVarFieldDefinition getSpecialVarField(int index);
    /**
     * getGroupNameField has three overloads: group type and level, plain index, and group area
     * pair.
     */
    GroupNameFieldDefinition getGroupNameField(GroupType groupType,int level);
    int getGroupNameFieldCount();
    SummaryFieldDefinition getSummaryFieldAt(int index);
    int getSummaryFieldCount();
    GroupNameFieldDefinition getGroupNameField(int index);
    /** The group-name field of the given group, or null. */
    GroupNameFieldDefinition getGroupNameField(AreaPair.GroupAreaPair groupAreaPair);
    /** The field whose formula form ({name} with its prefix) is the given text, or null. */
    FieldDefinition getFieldByFormulaForm(String formulaForm);
    int getParameterFieldCount();
    ParameterFieldDefinition getParameterField(int index);
    /**
     * Used parameter fields have their own count and index pair, separate from
     * getParameterFieldCount and getParameterField.
     */
    int getUsedParameterFieldCount();
    ParameterFieldDefinition getUsedParameterField(int index);
    int getRunningTotalFieldCount();
    RunningTotalFieldDefinition getRunningTotalField(int index);
    int getSQLExpressionFieldCount();
    SQLExpressionFieldDefinition getSQLExpressionFieldAt(int index);
    DatabaseFieldDefinition findDatabaseField(String name);
    FormulaFieldDefinition getFormulaFieldByName(String name);
    CustomFunctionFieldDefinition findCustomFunctionField(String name);
    SpecialVarFieldDefinition findSpecialVarFieldByFormula(String name);
    SpecialVarFieldDefinition findSpecialVarField(SpecialVarFieldType specialVarFieldType);
    GroupNameFieldDefinition findGroupNameField(GroupType groupType,int level);
    ParameterFieldDefinition getParameterFieldByName(String name);
    ParameterFieldDefinition findParameterField(String name);
    ParameterFieldDefinition findParameterFieldById(int index);
    RunningTotalFieldDefinition findRunningTotalField(String name);
    SQLExpressionFieldDefinition findSQLExpressionField(String name);
    FieldDefinition getFieldByID(FieldID fieldID);
    /**
     * Has the same signature as IDataSourceManager.refreshDatabaseField.
     */
    void refreshDatabaseField(IDatabaseField databaseField);
    void refreshParameters(boolean fRefreshPickRows);
    void setModified(boolean modified);
    /**
     * completeRefresh is passed through when one database field is replaced by another.
     */
    void replaceDatabaseField(IDatabaseField source, IDatabaseField target, boolean completeRefresh);
    void setReadOnly(boolean readOnly);
    void renameField(String oldName, String newName, FieldDefinitionType fieldDefType);
    /**
     * Sets one client, while registerClient and removeClient below add and remove clients.
     */
    void setFieldManagerClient(IFieldManagerClient client);	
    boolean isFieldInUse(FieldDefinition fd);
    void unregisterDatabaseField(IDatabaseField dbField);
    boolean canDeleteField(FieldDefinition fd);
    OlapGridSummaryFieldDefinition getOlapGridSummaryField();
	void registerClient(IFieldManagerClient client);
	void removeClient(IFieldManagerClient client);
}
