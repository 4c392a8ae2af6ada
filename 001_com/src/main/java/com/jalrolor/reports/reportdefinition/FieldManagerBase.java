package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.MissingFeatureType;
import com.jalrolor.reports.formulas.FormulaService;
import com.jalrolor.reports.queryengine.IParameter;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class of FieldManager containing lists of fields and field lookup methods.
 */
public abstract class FieldManagerBase implements IFieldManager {

    private static final Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.fieldmanagerbase");
    protected ReportDefinition reportDefinition;
    protected DataInterface dataInterface;

    protected List databaseFields;

    protected List formulaFields;

    // Custom function Fields
    protected List customFunctionFields;

    // Special variable fields
    protected List specialVarFields;
    protected List summaryFields;
    protected List groupNameFields;
    protected List parameterFields;

    // Running Total Fields (named with a leading '#')
    protected List runningTotalFields;

    // sql expression fields (named with a leading '%')
    protected List sqlExpressionFields;

    // Fast lookup of formula field name to definition
    protected Map formulaFieldsByName = null;

    /**
         * A hashtable of all database field objects index by their qualified name
         */
    protected Map databaseFieldsByName = new HashMap();

    /**
         * Flag written to and read from the field manager header record.
         */
    protected boolean savedFlag = false;

    /**
         * When cleared, all field definitions are disabled.
         */
    protected boolean enabled = false;

    /**
         * Number of special var fields read from the field manager header record.
         */
    protected int specialVarCount = 0;

    /**
         * next candidate field id
         */
    private int nextFieldId = 0;

    /**
         * Class constructor.
         */
    public FieldManagerBase(DataInterface dataInterface) {
        databaseFields = new ArrayList();

        formulaFields = new ArrayList();

        // custom function fields
        customFunctionFields = new ArrayList();

        // Variable fields
        specialVarFields = new ArrayList();

        summaryFields = new ArrayList();
        groupNameFields = new ArrayList();
        parameterFields = new ArrayList();
        runningTotalFields = new ArrayList();
        sqlExpressionFields = new ArrayList();

        this.dataInterface = dataInterface;
        reportDefinition = (ReportDefinition) dataInterface.getReportDefinition();

        setEnabled(true);
    }

    @Override
    public IReportDefinition getReportDefinition() {
        return reportDefinition;
    }

    /**
         * Allocates a field id that is not used by any parameter field.
         * @return the new unique field id.
         */
    int allocateFieldId() {
        if (nextFieldId < 0 || nextFieldId >= 65535) {
            // need to start from begining if field id is not in the right range.
            nextFieldId = 0;
        }
        int fieldId = nextFieldId++;
        while (findParameterFieldById(fieldId) != null) {
            if (nextFieldId < 0 || nextFieldId >= 65535) {
                // need to start from begining if field id is not in the
                // right range.
                nextFieldId = 0;
            }
            fieldId = nextFieldId++;
        }
        return fieldId;
    }

    void ensureNextFieldId(int fieldId) {
        if (nextFieldId < fieldId + 1) {
            nextFieldId = fieldId + 1;
        }
    }

    @Override
    public int getDatabaseFieldCount() {
        return databaseFields.size();
    }

    @Override
    public DatabaseFieldDefinition getDatabaseField(int index) {
        return (DatabaseFieldDefinition) databaseFields.get(index);
    }

    /**
         * Instantiates a field of the appropriate type.
         */
    @Override
    public abstract FieldDefinition readField(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException;

    @Override
    public int indexOfDatabaseField(DatabaseFieldDefinition databaseField) {
        return databaseFields.indexOf(databaseField);
    }

    @Override
    public DatabaseFieldDefinition findDatabaseField(String qualifiedName) {
        if (databaseFieldsByName != null) {
            // Perform a fast lookup to locate the field definition
            DatabaseFieldDefinition ret = (DatabaseFieldDefinition) databaseFieldsByName.get(qualifiedName.toLowerCase());
            if (ret != null) {
                return ret;
            }
        }

        // Field not found using fast lookup, or fast lookup is disabled. Do the slow/boring way.

        for (DatabaseFieldDefinition field : (List<DatabaseFieldDefinition>) databaseFields) {
            String fieldName = field.getName();
            if (fieldName != null && qualifiedName.equalsIgnoreCase(fieldName)) {
                return field;
            }
        }

        // NOT FOUND
        return null;
    }

    /**
         * Gets a list of field definitions that are in use.
         */
    public List getFieldsInUse() {
        List fieldsInUse = new ArrayList();
        fieldsInUse.addAll(customFunctionFields);
        fieldsInUse.addAll(formulaFields);
        fieldsInUse.add(reportDefinition.getSortDistinctFormula());
        fieldsInUse.add(reportDefinition.getRecordSelectionFormula());
        fieldsInUse.add(reportDefinition.getGroupSelectionFormula());
        fieldsInUse.add(reportDefinition.getGroupSortFormula());
        fieldsInUse.add(reportDefinition.getParameterParentFormula());
        return fieldsInUse;
    }

    /**
         * Returns an internal reference to the formula field list.
         */
    @Override
    public List<FormulaFieldDefinition> getFormulaFields() {
        return formulaFields;
    }

    /**
         * Returns the number of visible formula fields in this report.
         */
    public int countVisibleFormulaFields() {
        return countFormulaFields(true, false);
    }

    /**
         * Returns the number of formula fields in this report.
         */
    @Override
    public int countFormulaFields(boolean visibleOnly, boolean readOnlyOnly) {
        if (!visibleOnly) {
            return formulaFields.size();

        } else {
            // Return the number of visible formula fields
            int count = 0;
            for (FormulaFieldDefinition field : (List<FormulaFieldDefinition>) formulaFields) {
                if (field.isReportFormula() || (readOnlyOnly && field.isReadOnly())) {
                    ++count;
                }
            }
            return count;
        }
    }

    /**
         * Returns the specified visible formula field as passed in the field index argument.
         */
    public FormulaFieldDefinition getFormulaField(int index) {
        return findFormulaField(index, true, false);
    }

    /**
         * Finds the specified formula field definition.
         */
    @Override
    public FormulaFieldDefinition findFormulaField(int index, boolean visibleOnly, boolean readOnlyOnly) {
        // Is it a special calculated field?
        if (index == -1) {

            // INVALID INDEX
            return null;

        } else if (!visibleOnly && (index & 0x8000) != 0) {

            // Get the reporting time field definition
            switch (index & 0x7FFF) {

            // POINTER_SORT_DISTINCT
            case 1:
                return reportDefinition.getSortDistinctFormula();

            // POINTER_RECORD_SELECTION
            case 2:
                return reportDefinition.getRecordSelectionFormula();

            // POINTER_GROUP_SELECTION
            case 3:
                return reportDefinition.getGroupSelectionFormula();

            // POINTER_GROUP_SORT
            case 4:
                return reportDefinition.getGroupSortFormula();

            // PARAMETER_PARENT_FIELD (make this specific for parameter field)
            case 10:
                return reportDefinition.getParameterParentFormula();

            // POINTER_REPOSITORY_FILTER_SELECTION
            case 23:
                return reportDefinition.getRepositoryFilterFormula();

            // INVALID INDEX
            default:
                return null;
            }

        } else {

            // Bounds check the index value
            if (index >= formulaFields.size()) {
                return null;
            }

            // Is visibility a concern here?
            if (!visibleOnly) {
                return (FormulaFieldDefinition) formulaFields.get(index);

            } else {

                // Find the specified visible formula field
                int count = 0;
                for (FormulaFieldDefinition field : (List<FormulaFieldDefinition>) formulaFields) {
                    if (field.isReportFormula() || (readOnlyOnly && field.isReadOnly())) {
                        if (count == index) {
                            return field;
                        }
                        ++count;
                    }
                }

                // NOT FOUND
                return null;
            }
        }
    }

    /**
         * Runs through the formula fields and initializes a hashtable for fast name lookup on field definitions.
         */
    void buildFormulaFieldIndex() {
        // Create the hashtable
        int fieldCount = formulaFields.size();
        formulaFieldsByName = new HashMap(fieldCount);

        // Add each field definition to the hashtable
        for (int fieldId = 0; fieldId < fieldCount; ++fieldId) {
            FormulaFieldDefinition field = (FormulaFieldDefinition) formulaFields.get(fieldId);
            formulaFieldsByName.put(field.getBaseName().toLowerCase(), field);
        }
    }

    /**
         * Clears the cached hashtable index.
         */
    void clearFormulaFieldIndex() {
        formulaFieldsByName = null;
    }

    /**
         * Finds the specified formula field definition.
         */
    @Override
    public FormulaFieldDefinition getFormulaFieldByName(String name) {
        // Prepend the at sign
        String searchName = '@' + name;

        // Perform a fast lookup if enabled
        if (formulaFieldsByName != null) {
            return (FormulaFieldDefinition) formulaFieldsByName.get(searchName.toLowerCase());

        } else {
            // Note: This lookup ignores ambiguity
            for (FormulaFieldDefinition field : (List<FormulaFieldDefinition>) formulaFields) {
                if (searchName.equalsIgnoreCase(field.getBaseName())) {
                    return field;
                }
            }
        }

        // NOT FOUND
        return null;
    }

    /**
         * Adds a formula field definition to this field manager.
         */
    void addFormulaField(FormulaFieldDefinition field) {
        // Append the new formula field
        formulaFields.add(field);
    }

    /**
         * Verify that the name argument represents a valid custom function name. If no,throw exception. Otherwise, return.
         */
    void validateCustomFunctionName(String name) throws ReportModificationException {
        // Make sure the field name parameter is valid
        if (!FormulaService.isValidFormulaLanguageName(name)) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsInvalid", name);
        }

        // Make sure the field name isn't a duplicate
        if (findCustomFunctionField(name) != null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsDuplicate", name);
        }

        // already defined formula names
        ReportDocument reportDocument = getReportDefinition().getReportDocument();
        if (reportDocument.getFormulaService().isDefinedFormulaLanguageName(name)) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsAlreadyDefined", name);
        }

        // non-local variable names
        if (reportDocument.getVariableManager().hasVariable(name)) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsANonLocalVariableName", name);
        }

    }

    /**
         * Adds a custom function field.
         */
    void addCustomFunctionField(CustomFunctionFieldDefinition custFuncDef) {
        // Append the custom function field
        customFunctionFields.add(custFuncDef);
    }

    /**
         * Lookup the custom function field with the given name.
         */
    @Override
    public CustomFunctionFieldDefinition findCustomFunctionField(String functionName) {
        if (functionName == null) {
            return null;
        }
        for (CustomFunctionFieldDefinition field : (List<CustomFunctionFieldDefinition>) customFunctionFields) {
            if (functionName.equalsIgnoreCase(field.getName())) {
                return field;
            }
        }
        return null;
    }

    /**
         * Returns the number of custom function  field definitions managed by this FieldManager.
         */
    @Override
    public int getCustomFunctionFieldCount() {
        return customFunctionFields.size();
    }

    /**
         * Gets a specific custom function field definition.
         */
    @Override
    public CustomFunctionFieldDefinition getCustomFunctionField(int index) {
        return (CustomFunctionFieldDefinition) customFunctionFields.get(index);
    }

    /**
         * Returns the number of summary field definitions managed by this FieldManager.
         */
    @Override
    public int getSummaryFieldCount() {
        return summaryFields.size();
    }

    /**
         * Returns the specific summary field definition.
         */
    @Override
    public SummaryFieldDefinition getSummaryFieldAt(int index) {
        return (getSummaryFieldCount() == 0) ? null : (SummaryFieldDefinition) summaryFields.get(index);
    }

    /**
         * Returns a count of summary fields that are attached to summary areas.
         */
    public int countAreaSummaryFields() {
        int count = 0;

        // For each summary field
        for (int i = 0, nSums = summaryFields.size(); i < nSums; i++) {

            // Is this summary field attached to a summary area?
            SummaryFieldDefinition summaryField = (SummaryFieldDefinition) summaryFields.get(i);
            AreaPair areaPair = summaryField.getAreaPair();
            if (areaPair != null && areaPair.isReportArea()) {
                ++count;
            }
        }

        return count;
    }

    /**
         * Returns the number of running total field definitions managed by this FieldManager.
         */
    @Override
    public int getRunningTotalFieldCount() {
        return runningTotalFields.size();
    }

    /**
         * Returns the specific running total field definition.
         */
    @Override
    public RunningTotalFieldDefinition getRunningTotalField(int index) {
        return (getRunningTotalFieldCount() == 0) ? null : (RunningTotalFieldDefinition) runningTotalFields.get(index);
    }

    /**
         * Finds the specified running total field definition.
         */
    @Override
    public RunningTotalFieldDefinition findRunningTotalField(String name) {
        // Prepend the pound sign (running total fields aren't in {} brackets)
        String runningTotalName = '#' + name;

        // Perform a slow and boring lookup
        for (RunningTotalFieldDefinition field : (List<RunningTotalFieldDefinition>) runningTotalFields) {
            if (runningTotalName.equalsIgnoreCase(field.getPrefixedName())) {
                return field;
            }
        }

        // NOT FOUND
        return null;
    }

    /**
         * Returns the number of group name field definitions managed by this FieldManager.
         */
    @Override
    public int getGroupNameFieldCount() {
        return groupNameFields.size();
    }

    /**
     * The group-name field whose group number is the pair's group level.
     */
    @Override
    public GroupNameFieldDefinition getGroupNameField(AreaPair.GroupAreaPair groupAreaPair) {
        if (groupAreaPair == null) {
            return null;
        }
        for (GroupNameFieldDefinition field : (List<GroupNameFieldDefinition>) groupNameFields) {
            if (field != null && field.getGroupNum() == groupAreaPair.getGroupLevel()) {
                return field;
            }
        }
        return null;
    }

    /**
     * Searches every field list for the field whose formula form equals the text in any letter case.
     */
    @Override
    public FieldDefinition getFieldByFormulaForm(String formulaForm) {
        if (formulaForm == null) {
            return null;
        }
        List[] lists = { databaseFields, formulaFields, customFunctionFields, specialVarFields, summaryFields,
                groupNameFields, parameterFields, runningTotalFields, sqlExpressionFields };
        for (List list : lists) {
            if (list == null) {
                continue;
            }
            for (Object o : list) {
                if (o instanceof FieldDefinition && formulaForm.equalsIgnoreCase(((FieldDefinition) o).getFormulaForm())) {
                    return (FieldDefinition) o;
                }
            }
        }
        return null;
    }

    /**
         * Returns the specific group name field definition.
         */
    @Override
    public GroupNameFieldDefinition getGroupNameField(int index) {
        return (index >= getGroupNameFieldCount()) ? null : (GroupNameFieldDefinition) groupNameFields.get(index);
    }

    /**
         * Finds the specific group name field definition given the group index level and the group type.
         */
    @Override
    public GroupNameFieldDefinition findGroupNameField(GroupType groupType, int groupIndex) {

        // Walk the various grouping fields to see if they are used.
        for (GroupNameFieldDefinition groupNameField : (List<GroupNameFieldDefinition>) groupNameFields) {

            // Is the group definition attached to a group on the report?
            if (groupNameField.getGroupNum() == groupIndex && groupNameField.getGroupType() == groupType) {
                return groupNameField;
            }
        }

        // NOT FOUND
        return null;
    }

    /**
         * Returns the number of parameter field definitions managed by this FieldManager.
         */
    @Override
    public int getParameterFieldCount() {
        return parameterFields.size();
    }

    /**
         * Returns the specific parameter field definition.
         */
    @Override
    public ParameterFieldDefinition getParameterField(int index) {
        return (getParameterFieldCount() == 0) ? null : (ParameterFieldDefinition) parameterFields.get(index);
    }

    /**
         * Returns the count of parameter field definitions used by the report.
         */
    @Override
    public int getUsedParameterFieldCount() {
        int count = 0;
        for (ParameterFieldDefinition parameterField : (List<ParameterFieldDefinition>) parameterFields) {
            if (reportDefinition.isFieldInUse(parameterField)) {
                count++;
            }
        }
        return count;
    }

    /**
         * Returns the Nth parameter field definitions used by the report.
         */
    @Override
    public ParameterFieldDefinition getUsedParameterField(int index) {
        int usedCount = 0;
        for (ParameterFieldDefinition parameterField : (List<ParameterFieldDefinition>) parameterFields) {
            if (reportDefinition.isFieldInUse(parameterField)) {
                if (usedCount == index) {
                    return parameterField;
                } else {
                    usedCount++;
                }
            }
        }

        // not found
        return null;
    }

    /**
         * Returns the parameter field definition having the given name.
         */
    @Override
    public ParameterFieldDefinition getParameterFieldByName(String name) {
        for (ParameterFieldDefinition parameterField : (List<ParameterFieldDefinition>) parameterFields) {
            // Note: This lookup ignores ambiguity
            if (name.equalsIgnoreCase(parameterField.getName())) {
                return parameterField;
            }
        }

        // NOT FOUND
        return null;
    }

    /**
         * Returns the parameter field definition having the given variable name.
         */
    @Override
    public ParameterFieldDefinition findParameterField(String variableName) {
        // Prepend the question mark
        String name = '?' + variableName;

        // Perform a slow and boring lookup
        for (ParameterFieldDefinition parameterField : (List<ParameterFieldDefinition>) parameterFields) {

            // Is the name as passed in the variable name of this definition?
            if (name.equalsIgnoreCase(parameterField.getName())) {
                return parameterField;
            }
        }

        // NOT FOUND
        return null;
    }

    /**
         * Returns the parameter field definition with the given field id.
         */
    @Override
    public ParameterFieldDefinition findParameterFieldById(int fieldId) {
        for (ParameterFieldDefinition parameterField : (List<ParameterFieldDefinition>) parameterFields) {
            if (parameterField != null && fieldId == parameterField.getPosition()) {
                return parameterField;
            }
        }

        // NOT FOUND
        return null;
    }

    /**
         * Returns the number of sql expression field definitions managed by this FieldManager.
         */
    @Override
    public int getSQLExpressionFieldCount() {
        return sqlExpressionFields.size();
    }

    /**
         * Returns the specific sql expression field definition.
         */
    @Override
    public SQLExpressionFieldDefinition getSQLExpressionFieldAt(int index) {
        return (getSQLExpressionFieldCount() == 0) ? null : (SQLExpressionFieldDefinition) sqlExpressionFields.get(index);
    }

    /**
         * Finds the specified sql expression field definition.
         */
    @Override
    public SQLExpressionFieldDefinition findSQLExpressionField(String name) {
        // Prepend the %
        String sqlExpressionName = '%' + name;

        // Perform a slow and boring lookup
        for (SQLExpressionFieldDefinition field : (List<SQLExpressionFieldDefinition>) sqlExpressionFields) {
            if (sqlExpressionName.equalsIgnoreCase(field.getPrefixedName())) {
                return field;
            }
        }

        // NOT FOUND
        return null;
    }

    /**
         * Returns the field definition of the provided field id.
         */
    @Override
    public FieldDefinition getFieldByID(FieldID fieldId) {
        // Let the field id do the dirty work
        return (fieldId == null) ? null : fieldId.resolve(this);
    }

    /**
         * Always returns null here.
         */
    @Override
    public FieldDefinition findFieldByName(String name) {
        return null;
    }

    /**
         * Returns the summary field definition of the provided field id.
         */
    @Override
    public SummaryFieldDefinition getSummaryField(SummaryFieldID fieldId) {

        SummaryFieldDefinition searchField = null;

        FieldID summarizedFieldPtr = fieldId.getSummarizedFieldId();
        FieldDefinition summarizedField = getFieldByID(summarizedFieldPtr);

        SummaryOperation summaryOperation = fieldId.getSummaryOperation();

        FieldID summaryConditionFieldPtr = fieldId.getConditionFieldId();
        FieldDefinition summarizedConditionField = getFieldByID(summaryConditionFieldPtr);

        int summarySecondaryType = fieldId.getSummarySecondaryType();

        int summaryAlertsIndex = fieldId.getSummaryAlertsIndex();

        if (fieldId.isGroupSummary()) {

            AreaPairCode areaPairCode = fieldId.getAreaPairCode();
            AreaPair areaPair = reportDefinition.getAreaPair(areaPairCode.getKind(), areaPairCode.getIndex());

            searchField = new SummaryFieldDefinition(this, areaPair, summarizedField, summaryOperation, summarizedConditionField, summarySecondaryType, fieldId.getHierarchicalSummaryType(),
                    summaryAlertsIndex, fieldId.getSummaryType());

        } else if (fieldId.isCrossTabSummary()) {

            int crossTabObjectIndex = fieldId.getCrossTabObjectIndex();

            CrossTabObject crossTabObject = null;
            int nCrossTabs = reportDefinition.getCrossTabObjectCount();
            for (int i = 0; i < nCrossTabs; i++) {
                CrossTabObject curCrossTabObject = reportDefinition.getCrossTab(i);
                CrystalAssert.assertTrue(curCrossTabObject != null);
                // check the cross tab index, which is same value as object index, not array index
                if (curCrossTabObject.getCrossTabIndex() == crossTabObjectIndex) {
                    crossTabObject = curCrossTabObject;
                    break;
                }
            }

            searchField = new SummaryFieldDefinition(this, crossTabObject, summarizedField, summaryOperation,
                    summarizedConditionField, summarySecondaryType, fieldId.getSummaryType(), summaryAlertsIndex);

        } else if (fieldId.isChartOrMapSummary()) {

            String chartMapName = fieldId.getChartMapName();
            Object namedObject = reportDefinition.getReportDocument().lookupNamedObject(chartMapName);
            // it should be a ReportObject
            CrystalAssert.assertTrue(namedObject != null && namedObject instanceof ReportObject);
            ReportObject reportObject = (ReportObject) namedObject;
            DetailValueGridDefinition detailValueGridDefinition = null;
            if (reportObject.isChartLike()) {
                ChartObject chartObject = (ChartObject) reportObject;
                ValueGridDefinition tempDef = chartObject.getValueGridDefinition();
                CrystalAssert.assertTrue(tempDef instanceof DetailValueGridDefinition);
                detailValueGridDefinition = (DetailValueGridDefinition) tempDef;
            } else if (reportObject.isMapObject()) {
                MapObject mapObject = (MapObject) reportObject;
                ValueGridDefinition tempDef = mapObject.getValueGridDefinition();
                CrystalAssert.assertTrue(tempDef instanceof DetailValueGridDefinition);
                detailValueGridDefinition = (DetailValueGridDefinition) tempDef;
            } else {
                CrystalAssert.assertTrue(false);
            }

            searchField = new SummaryFieldDefinition(this, detailValueGridDefinition, summarizedField, summaryOperation, summarizedConditionField, summarySecondaryType,
                    summaryAlertsIndex, fieldId.getSummaryType());

        }

        for (SummaryFieldDefinition summaryField : (List<SummaryFieldDefinition>) summaryFields) {
            if (summaryField.isSameSummary(searchField)) {
                return summaryField;
            }
        }

        // NOT FOUND
        return null;
    }

    /**
         * Returns the group summary field definition of the provided parameters or a new one if it is not found.
         */
    @Override
    public SummaryFieldDefinition createSummaryField(SummaryOperation summaryOperation, boolean filtered, int summarySecondaryType, FieldDefinition summarizedField,
            FieldDefinition summarizedConditionField, AreaPair areaPair, AreaPair conditionAreaPair) {

        int summaryAlertsIndex = 0;
        if (conditionAreaPair != null && conditionAreaPair instanceof AreaPair.GroupAreaPair) {
            AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair) conditionAreaPair;
            summaryAlertsIndex = groupAreaPair.getGroupLevel();
        }
        // Walk the various summary fields to see if one matches
        SummaryFieldDefinition searchField = new SummaryFieldDefinition(this, areaPair, summarizedField, summaryOperation, summarizedConditionField, summarySecondaryType,
                SummaryFieldDefinitionBase.HierarchicalSummaryType.DEFAULT, summaryAlertsIndex, filtered ? SummaryFieldDefinitionBase.SummaryType.filtered
                        : SummaryFieldDefinitionBase.SummaryType.unfiltered);
        for (SummaryFieldDefinition summaryField : (List<SummaryFieldDefinition>) summaryFields) {
            if (summaryField.isSameSummary(searchField)) {
                return summaryField;
            }
        }

        // If not found, Add the new group summary field
        summaryFields.add(searchField);
        return searchField;
    }

    /**
         * Returns the hierarhical summary field definition of the provided parameters or a new one if it is not found.
         */
    @Override
    public SummaryFieldDefinition createHierarchicalSummaryField(AreaPair areaPair, FieldDefinition summarizedField, SummaryOperation summaryOperation,
            FieldDefinition summarizedConditionField, int summarySecondaryType, SummaryFieldDefinitionBase.HierarchicalSummaryType type, int summaryAlertsIndex, boolean filtered) {

        SummaryFieldDefinition searchField = new SummaryFieldDefinition(this, areaPair, summarizedField, summaryOperation, summarizedConditionField, summarySecondaryType, type,
                summaryAlertsIndex, filtered ? SummaryFieldDefinitionBase.SummaryType.filtered : SummaryFieldDefinitionBase.SummaryType.unfiltered);

        for (SummaryFieldDefinition summaryField : (List<SummaryFieldDefinition>) summaryFields) {
            if (summaryField.isSameSummary(searchField)) {
                return summaryField;
            }
        }

        // not found, add the new field to the collection
        summaryFields.add(searchField);
        return searchField;
    }

    /**
         * Returns the crosstab summary field definition of the provided parameters or a new one if it is not found.
         */
    @Override
    public SummaryFieldDefinition getOrAddCrossTabSummaryField(CrossTabObject crData, FieldDefinition summarizedField, SummaryOperation summaryOperation,
            FieldDefinition summarizedConditionField, int summarySecondaryType, SummaryFieldDefinitionBase.SummaryType summaryType, int summaryAlertsIndex) {

        // Create a summary field definition as a compare key
        SummaryFieldDefinition searchField = new SummaryFieldDefinition(this, crData, summarizedField, summaryOperation, summarizedConditionField, summarySecondaryType,
                summaryType, summaryAlertsIndex);

        // Walk the various summary fields to see if one matches
        for (SummaryFieldDefinition summaryField : (List<SummaryFieldDefinition>) summaryFields) {
            if (summaryField.isSameSummary(searchField)) {
                return summaryField;
            }
        }

        // Add the new summary field
        summaryFields.add(searchField);
        return searchField;

    }

    /**
         * Adds the summary field to the collection unless a matching one exists, and returns the field kept in the collection.
         */
    @Override
    public SummaryFieldDefinition addSummaryField(SummaryFieldDefinition summaryField) {
        for (SummaryFieldDefinition curSummaryField : (List<SummaryFieldDefinition>) summaryFields) {
            if (curSummaryField.isSameSummary(summaryField)) {
                return curSummaryField;
            }
        }
        // Add the new summary field
        summaryFields.add(summaryField);
        return summaryField;

    }

    /**
         * Returns the group name field definition of the provided parameters or a new one if it is not found.
         */
    @Override
    public GroupNameFieldDefinition createGroupNameField(AreaPair.GroupAreaPair groupAreaPair) {

        GroupNameFieldDefinition searchField = new GroupNameFieldDefinition(this, GroupType.STANDARD, groupAreaPair.getGroupLevel());

        // Walk the various group name fields to see if one matches
        for (GroupNameFieldDefinition groupNameField : (List<GroupNameFieldDefinition>) groupNameFields) {
            if (groupNameField.matchesGroup(searchField)) {
                return groupNameField;
            }
        }

        // There wasn't a match, so add the new field to the collection
        groupNameFields.add(searchField);
        return searchField;
    }

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean value) {
        enabled = value;
        if (!enabled) {
            // Disable all field definitions
            for (DatabaseFieldDefinition field : (List<DatabaseFieldDefinition>) databaseFields) {
                ((FieldDefinition) field).clearCachedFormulaText();
            }
            for (FormulaFieldDefinition field : (List<FormulaFieldDefinition>) formulaFields) {
                ((FieldDefinition) field).clearCachedFormulaText();
            }
            for (CustomFunctionFieldDefinition field : (List<CustomFunctionFieldDefinition>) customFunctionFields) {
                ((FieldDefinition) field).clearCachedFormulaText();
            }
            for (SpecialVarFieldDefinition field : (List<SpecialVarFieldDefinition>) specialVarFields) {
                ((FieldDefinition) field).clearCachedFormulaText();
            }
            for (SummaryFieldDefinition field : (List<SummaryFieldDefinition>) summaryFields) {
                ((FieldDefinition) field).clearCachedFormulaText();
            }
            for (GroupNameFieldDefinition field : (List<GroupNameFieldDefinition>) groupNameFields) {
                ((FieldDefinition) field).clearCachedFormulaText();
            }
            for (ParameterFieldDefinition field : (List<ParameterFieldDefinition>) parameterFields) {
                ((FieldDefinition) field).clearCachedFormulaText();
            }
            for (RunningTotalFieldDefinition field : (List<RunningTotalFieldDefinition>) runningTotalFields) {
                ((FieldDefinition) field).clearCachedFormulaText();
            }
        }
    }

    /**
         * Gets or automatically adds the specified reporting time field.
         */
    @Override
    public SpecialVarFieldDefinition getSpecialVarField(SpecialVarFieldType fieldType) {
        // Find an existing field definition
        SpecialVarFieldDefinition field = findSpecialVarField(fieldType);

        // Add the field if required
        if (field == null) {
            field = new SpecialVarFieldDefinition(this, fieldType);
            if (field == null) {
                return null;
            }
            specialVarFields.add(field);
        }
        return field;
    }

    /**
         * Finds the specified special variable field definition.
         */
    @Override
    public SpecialVarFieldDefinition findSpecialVarFieldByFormula(String formulaForm) {
        for (int i = 0, fieldCount = specialVarFields.size(); i < fieldCount; i++) {
            SpecialVarFieldDefinition field = (SpecialVarFieldDefinition) specialVarFields.get(i);
            if (field.getFormulaForm().compareTo(formulaForm) == 0) {
                return field;
            }
        }

        // NOT FOUND
        return null;
    }

    /**
         * Finds the specified special variable field definition.
         */
    @Override
    public SpecialVarFieldDefinition findSpecialVarField(SpecialVarFieldType fieldType) {
        for (int i = 0, fieldCount = specialVarFields.size(); i < fieldCount; i++) {
            SpecialVarFieldDefinition field = (SpecialVarFieldDefinition) specialVarFields.get(i);
            if (field.getType() == fieldType) {
                return field;
            }
        }

        // NOT FOUND
        return null;
    }

    /**
         * Returns the number of special variable fields supported by this report.
         */
    @Override
    public int getSpecialVarFieldSlotCount() {
        return 20;
    }

    /**
         * Returns the number of special variable fields in this report.
         */
    @Override
    public int getSpecialVarFieldCount() {
        return specialVarFields.size();
    }

    /**
         * Returns the special variable field by specified index
         */
    @Override
    public SpecialVarFieldDefinition getSpecialVarField(int index) {
        return (SpecialVarFieldDefinition) specialVarFields.get(index);
    }

    /**
     * Marks the field definitions as changed from what was loaded (the header flag), as a database
     * verification that replaced or resynced tables does.
     */
    public void setModified(boolean modified) {
        this.savedFlag = modified;
    }

    /**
         * Write the header of the binary FieldManager representation to the record archive.
         */
    void writeHeader(ITslvOutputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
        archive.startRecord(110, 1792, 1);

        archive.storeBoolean(this.savedFlag);

        final int nDatabaseFields = this.databaseFields.size();
        final int nFormulaFields = this.formulaFields.size();
        int nLegacyRewriteTimeFields = 0;
        // Only special var fields with a type value up to 17 are written.
        for (Object specialVarObj : this.specialVarFields) {
            SpecialVarFieldDefinition varFieldDef = (SpecialVarFieldDefinition) specialVarObj;
            if (varFieldDef.getType().getTypeCode() <= 17) {
                nLegacyRewriteTimeFields++;
            }
        }

        final int nSummaryFields = this.summaryFields.size();
        final int nGroupNameFields = this.groupNameFields.size();
        final int nParameterFields = this.parameterFields.size();
        final int nRunningTotalFields = this.runningTotalFields.size();
        final int nSqlExpressionFields = this.sqlExpressionFields.size();
        final int nCustomFunctionFields = this.customFunctionFields.size();

        archive.storeInt(nDatabaseFields);
        archive.storeInt(nFormulaFields);
        archive.storeInt(nLegacyRewriteTimeFields);
        archive.storeInt(nSummaryFields);
        archive.storeInt(nGroupNameFields);
        archive.storeInt(nParameterFields);
        archive.storeInt(nRunningTotalFields);
        archive.storeInt(nSqlExpressionFields);
        archive.storeInt(nCustomFunctionFields);

        archive.endRecord();
    }

    /**
         * Read the header of the binary FieldManager representation from the record archive.
         */
    void readHeader(ITslvInputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
        archive.startRecord(110, 1792, 101);

        this.reportDefinition = reportDefinition;
        this.dataInterface = this.reportDefinition.getDataInterface();

        this.savedFlag = archive.loadBoolean();

        // Retrieve the field counts
        int nDatabaseFields = archive.loadInt();
        int nFormulaFields = archive.loadInt();
        specialVarCount = archive.loadInt();
        int nSummaryFields = archive.loadInt();
        int nGroupNameFields = archive.loadInt();
        int nParameterFields = archive.loadInt();
        int nRunningTotalFields = archive.loadInt();
        int nSqlExpressionFields = archive.loadInt();

        // The custom function field count is only read if the record still has data.
        int nCustomFunctionFields = 0;
        if (archive.getRemainingRecordLength() > 0) {
            nCustomFunctionFields = archive.loadInt();
        }

        archive.endRecord();

        Utils.padList(this.databaseFields, nDatabaseFields);
        Utils.padList(this.formulaFields, nFormulaFields);
        Utils.padList(this.specialVarFields, 31);
        Utils.padList(this.summaryFields, nSummaryFields);
        Utils.padList(this.groupNameFields, nGroupNameFields);
        Utils.padList(this.parameterFields, nParameterFields);
        Utils.padList(this.runningTotalFields, nRunningTotalFields);
        Utils.padList(this.sqlExpressionFields, nSqlExpressionFields);
        Utils.padList(this.customFunctionFields, nCustomFunctionFields);
        if (nSqlExpressionFields > 0) {
            ReportDocument reportDocument = reportDefinition.getReportDocument();
            reportDocument.setMissingFeature(MissingFeatureType.sqlExpressionFieldFeature, true);
        }

    }

    /**
         * Writes all field definitions in the field manager to the record file.
         */
    void writeFieldDefinitions(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {

        // Save the database field definitions
        for (Object databaseFieldObj : this.databaseFields) {
            DatabaseFieldDefinition dbFieldDef = (DatabaseFieldDefinition) databaseFieldObj;
            dbFieldDef.writeRecord(archive);
        }

        // Save the formula field definitions
        for (Object formulaFieldObj : this.formulaFields) {
            FormulaFieldDefinition formulaDef = (FormulaFieldDefinition) formulaFieldObj;
            formulaDef.writeRecord(archive);
        }

        // Save the report field definitions
        for (Object specialVarField : this.specialVarFields) {
            SpecialVarFieldDefinition varFieldDef = (SpecialVarFieldDefinition) specialVarField;

            // Only special var fields with a type value up to 17 are written.
            if (varFieldDef.getType().getTypeCode() <= 17) {
                varFieldDef.writeRecord(archive);
            }
        }

        // Save the summary field definitions
        for (Object summaryField : this.summaryFields) {
            SummaryFieldDefinition summaryFieldDefinition = (SummaryFieldDefinition) summaryField;
            summaryFieldDefinition.writeRecord(archive);
        }

        // Save the group name field definitions
        for (Object groupNameField : this.groupNameFields) {
            GroupNameFieldDefinition groupNameFieldDefinition = (GroupNameFieldDefinition) groupNameField;
            groupNameFieldDefinition.writeRecord(archive);
        }

        // Save the parameter field definitions
        for (Object parameterField : this.parameterFields) {
            ParameterFieldDefinition parameterFieldDef = (ParameterFieldDefinition) parameterField;
            parameterFieldDef.writeRecord(archive);
        }

        // Save the running total field definitions
        for (Object runningTotalField : this.runningTotalFields) {
            RunningTotalFieldDefinition runningTotalFieldDef = (RunningTotalFieldDefinition) runningTotalField;
            runningTotalFieldDef.writeRecord(archive);
        }

        // Save the sql Expression field definitions
        for (Object sqlExpressionField : this.sqlExpressionFields) {
            SQLExpressionFieldDefinition sqlExpressionFieldDefinition = (SQLExpressionFieldDefinition) sqlExpressionField;
            sqlExpressionFieldDefinition.writeRecord(archive);
        }

        // Save the custom function field definitions
        for (Object function : this.customFunctionFields) {
            CustomFunctionFieldDefinition customFunctionFieldDef = (CustomFunctionFieldDefinition) function;
            customFunctionFieldDef.writeRecord(archive);
        }

    } // end writeFieldDefinitions

    /**
         * Reads all field definitions in the field manager from the record file.
         */
    void readFieldDefinitions(ITslvInputRecordArchive archive, List hiddenSubreports) throws SaveLoadException, ArchiveException {
        int nDatabaseFields = this.databaseFields.size();
        int nFormulaFields = this.formulaFields.size();
        int nSpecialVarFields = this.specialVarFields.size();
        int nSummaryFields = this.summaryFields.size();
        int nGroupNameFields = this.groupNameFields.size();
        int nParameterFields = this.parameterFields.size();
        int nRunningTotalFields = this.runningTotalFields.size();
        int nSqlExpressionFields = this.sqlExpressionFields.size();
        int nCustomFunctionFields = this.customFunctionFields.size();

        ReportDocument reportDoc = reportDefinition.getReportDocument();

        // Load the field definitions
        if (logger.isDebugEnabled()) {
            logger.debug("# Loading database field definitions. Total: " + nDatabaseFields);
        }
        for (int i = 0; i < nDatabaseFields; i++) {
            DatabaseFieldDefinition dbFieldDef = DatabaseFieldDefinition.loadFromArchive(archive, this);

            this.databaseFields.set(i, dbFieldDef);
            String fieldNameLC = dbFieldDef.getQualifiedName().toLowerCase();
            if (databaseFieldsByName.get(fieldNameLC) == null) {
                databaseFieldsByName.put(fieldNameLC, dbFieldDef);
            }

        }

        if (logger.isDebugEnabled()) {
            logger.debug("# Loading formula field definitions. Total: " + nFormulaFields);
        }
        for (int i = 0; i < nFormulaFields; i++) {
            FormulaFieldDefinition formulaDef = FormulaFieldDefinition.readFromRecords(archive, this, hiddenSubreports);
            this.formulaFields.set(i, formulaDef);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("# Loading special variable field definitions. Total: " + nSpecialVarFields);
        }
        for (int i = 0; i < this.specialVarCount; i++) {
            SpecialVarFieldDefinition specialVarDef = SpecialVarFieldDefinition.load(archive, this);
            this.specialVarFields.set(i, specialVarDef);

            if (logger.isDebugEnabled()) {
                logger.debug("Loaded: " + specialVarDef);
            }
        }

        // Fill in any blanks in the specVar list.
        for (int i = 0; i < 31; i++) {
            SpecialVarFieldType varType = SpecialVarFieldType.fromIndex(i);
            if (this.specialVarFields.get(i) == null) {
                SpecialVarFieldDefinition specialVarDef = new SpecialVarFieldDefinition(this, varType);
                this.specialVarFields.set(i, specialVarDef);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("# Loading summary field definitions. Total: " + nSummaryFields);
        }
        for (int i = 0; i < nSummaryFields; i++) {
            SummaryFieldDefinition summaryFieldDef = SummaryFieldDefinition.loadSummary(archive, this, hiddenSubreports, false);
            this.summaryFields.set(i, summaryFieldDef);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("# Loading group name field definitions. Total: " + nGroupNameFields);
        }
        for (int i = 0; i < nGroupNameFields; i++) {

            GroupNameFieldDefinition groupNameInfoFieldDef = GroupNameFieldDefinition.readFrom(archive, this);
            this.groupNameFields.set(i, groupNameInfoFieldDef);

            if (logger.isDebugEnabled()) {
                logger.debug("Loaded: " + groupNameInfoFieldDef);
            }

        }

        if (logger.isDebugEnabled()) {
            logger.debug("# Loading parameter field definitions. Total: " + nParameterFields);
        }
        for (int i = 0; i < nParameterFields; i++) {
            ParameterFieldDefinition parameterFieldDef = ParameterFieldDefinition.createFromArchive(archive, this, hiddenSubreports);
            this.parameterFields.set(i, parameterFieldDef);
        }
        resetUnmatchedParameterTypes(dataInterface, this.parameterFields);

        if (logger.isDebugEnabled()) {
            logger.debug("# Loading running total field definitions. Total: " + nRunningTotalFields);
        }
        for (int i = 0; i < nRunningTotalFields; i++) {
            RunningTotalFieldDefinition rtFieldDef = RunningTotalFieldDefinition.load(archive, this, hiddenSubreports);
            this.runningTotalFields.set(i, rtFieldDef);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("# Loading sql expression field definitions. Total: " + nSqlExpressionFields);
        }
        for (int i = 0; i < nSqlExpressionFields; i++) {
            SQLExpressionFieldDefinition sqlExpressionFieldDef = SQLExpressionFieldDefinition.load(archive, this, hiddenSubreports);
            this.sqlExpressionFields.set(i, sqlExpressionFieldDef);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("# Loading custom function field definitions. Total: " + nCustomFunctionFields);
        }
        for (int i = 0; i < nCustomFunctionFields; i++) {
            CustomFunctionFieldDefinition customFunctionFieldDef = CustomFunctionFieldDefinition.load(archive, this, hiddenSubreports);
            this.customFunctionFields.set(i, customFunctionFieldDef);
            if (customFunctionFieldDef.isFromRepository()) {
                reportDoc.setMissingFeature(MissingFeatureType.repositoryObjectFeature, true);
            }
        }
    } // end readFieldDefinitions

    /**
         * Sets parameters of undetermined type that match no query parameter to the non-query parameter type.
         */
    private static void resetUnmatchedParameterTypes(DataInterface dataInterface, List<ParameterFieldDefinition> parameterFields) {
        Set<String> queryParameterNames = null;
        // Look for parameters that have the undetermined type but that match existing query parameters
        for (ParameterFieldDefinition parameterField : parameterFields) {
            if (parameterField.getParameterType() == ParameterType.QUERY_OBSOLETE) {
                if (queryParameterNames == null) {
                    queryParameterNames = getQueryParameterNames(dataInterface);
                    if (queryParameterNames == null) {
                        return;
                    }
                }
                String name1 = parameterField.getName();
                String name2 = parameterField.getName();
                boolean isQueryParam = (name1 != null && queryParameterNames.contains(name1)) || (name2 != null && queryParameterNames.contains(name2));
                if (!isQueryParam) {
                    // Set the type to an unambiguous non-query parmameter setting
                    parameterField.setParameterType(ParameterType.REPORT);
                }
            }
        }
    }

    /**
         * Retrieve the set of query parameter names for the report.
         */
    private static Set<String> getQueryParameterNames(DataInterface dataInterface) {
        List queryParams = null;
        try {
            queryParams = dataInterface.getAllParameters(false);
        } catch (QueryEngineException e) {
            assert false; // Should not happen
            logger.warn("Unable to retrieve the query parameters", e);
            return null;
        }

        // Create and populate a set containing the names of the query parameters
        Set<String> names = new HashSet<String>();
        for (Object queryParam1 : queryParams) {
            IParameter queryParam = (IParameter) queryParam1;
            String queryParamName = queryParam.getName();
            if (queryParamName != null) {
                names.add(queryParamName);
            }
        }
        return (names);
    }

    /**
         * Return true iff a visible formula field in use matches a parameter field
         */
    boolean hasMatchingFormulaField() {
        boolean res = false;
        int nFormulas = countVisibleFormulaFields();
        for (int i = 0; i < nFormulas; i++) {
            FormulaFieldDefinition ff = getFormulaField(i);
            if (reportDefinition.isFieldInUse(ff) && ff.matchesParameterField()) {
                res = true;
            }
        }
        return res;
    }
}
