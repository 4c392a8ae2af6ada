/*
 * Keeps a report's field definitions in one list per kind: database, formula, custom function,
 * special variable, summary, group name, parameter, running total and SQL expression. It answers
 * lookups by position, by name with the kind's prefix character, or by id. Summaries and group
 * names are checked against the held ones before they are stored, so equivalent definitions are
 * not kept twice. Special-variable definitions are mirrored in a map by type. Saving writes a
 * header record of per-kind counts and then every definition in a fixed kind order. Loading must
 * read that header first, because it sizes the lists that readFieldDefinitions then fills in the
 * same order.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.formulas.FormulaService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Subclasses supply findFieldDefinition, addParameterField, the index-based lookups and field
 * removal. The lists below are protected so that those subclasses can fill and edit them directly.
 */
public abstract class FieldManagerBase implements IFieldManager {

   
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.fieldmanagerbase");
    
    /**
     * Set by the constructor and replaced by readHeaderRecord with the definition being loaded.
     * The built-in selection and search formulas, area pairs, cross-tabs, report objects and
     * in-use checks all come from it.
     */
    protected ReportDefinitionModel reportDefinition = null;

    /**
     * The field of that name, group name and summary names included (FieldDefinitionArchiver).
     */
    public abstract FieldDefinition findFieldDefinition(String name);

    /**
     * One list per field kind; positional getters index straight into these lists, and their order
     * within each kind is the order in which definitions are written and read back.
     */
    protected List<DatabaseFieldDefinition> databaseFields = new ArrayList<>();
    protected List<FormulaFieldDefinition> formulaFields = new ArrayList<>();
    protected List<CustomFunctionFieldDefinition> customFunctionFields = new ArrayList<>();
    protected List<SpecialVarFieldDefinition> specialVarFields = new ArrayList<>();
    protected List<SummaryFieldDefinition> summaryFields = new ArrayList<>();
    protected List<GroupNameFieldDefinition> groupNameFields = new ArrayList<>();
    protected List<ParameterFieldDefinition> parameterFields = new ArrayList<>();
    protected List<RunningTotalFieldDefinition> runningTotalFields = new ArrayList<>();
    protected List<SQLExpressionFieldDefinition> sqlExpressionFields = new ArrayList<>();
    /**
     * Read only by getAllFormulaFieldBases; the count and positional lookups for data-source
     * parameter formulas scan formulaFields for that subclass instead of using this list.
     */
    protected List<DSParameterFormulaDefinition> dsParameterFormulaFields = new ArrayList<>();

    /**
     * Maps each lower-cased qualified name to its formula. It stays null until
     * buildFormulaNameIndex runs. While it is non-null, findFormulaFieldByName answers from it
     * alone, so formulas added afterwards are not found by name until the index is rebuilt or
     * cleared.
     */
    protected Map<String, FormulaFieldDefinition> formulaFieldsByName = null;
    /**
     * Maps each lower-cased qualified name to its database field and is filled while loading. When
     * two loaded fields share a name, the first one is kept. Fields missing from the map are still
     * reached by the linear scan in findDatabaseField.
     */
    protected Map<String, DatabaseFieldDefinition> databaseFieldsByName = new HashMap<>();
    /**
     * Kept in step with specialVarFields by getOrAddSpecialVarField and readFieldDefinitions, so
     * each type maps to the very object stored in the list.
     */
    protected Map<SpecialVarFieldType, SpecialVarFieldDefinition> specialVarFieldsByType = new HashMap<>();

    
    /**
     * Stored as the first value of the header record and restored from it on load.
     */
    protected boolean needsRefresh = false;
    /**
     * Number of special-variable records announced by the header. readFieldDefinitions reads
     * exactly this many, which can be fewer than the length of the special-variable list.
     */
    protected int specialVarCount = 0;

    /**
     * Switching this off through setUpdatesEnabled also clears the cached state of the definitions
     * of most kinds.
     */
    protected boolean updatesEnabled = false;
    
    /**
     * Next candidate for allocateId; reserveId can only raise it, and allocateId moves it forward
     * or wraps it back to 0.
     */
    private int nextId = 0; 


    /**
     * Updates start enabled. Passing true only sets the flag and clears no cache, so construction
     * just records the report definition.
     */
    FieldManagerBase(ReportDefinitionModel reportdefinition2)
    {
        reportDefinition = reportdefinition2;
        
        this.setUpdatesEnabled(true);
    }

    @Override
    public IReportDefinition getReportDefinition() {
        return reportDefinition;
    }

    
    // Hands out the next id not used by a parameter field, wrapping around at 65535.
    int allocateId()
    {
            // A value outside 0..65534 restarts the counter at 0 before it is used. For example,
            // with nextId 65535 the method resets to 0 and returns 0 if no parameter has sequence
            // number 0, leaving nextId at 1.
            if(nextId < 0 || nextId >= 65535) {
                    nextId = 0;
            }
            int retVal = nextId++;
            // An id counts as taken when getParameterFieldById finds a parameter with that
            // sequence number. Each collision moves on to the next value, wrapping again at 65535.
            while(getParameterFieldById(retVal) != null)
            {
                    if(nextId < 0 || nextId >= 65535) {
                            nextId = 0;
                    }
                    retVal = nextId++;
            }
            return retVal;
    }

    /**
     * Keeps later allocations above an id that is already taken. With nextId 3, reserveId(10) sets
     * it to 11; a following reserveId(2) leaves it at 11.
     */
    void reserveId(int id) {
            if(nextId < id + 1) {
                    nextId = id + 1;
            }
    }

    protected IReportDataFoundation getDataFoundation() {
        return reportDefinition.getDataFoundation();
    }

    
    
    public int getDatabaseFieldCount() {
            return databaseFields.size();
    }

    @Override
    public DatabaseFieldDefinition getDatabaseFieldAt(int index)
    {
            return databaseFields.get(index);
    }

    public int indexOfDatabaseField(DatabaseFieldDefinition databaseField)
    {
            return databaseFields.indexOf(databaseField);
    }

    @Override
    public DatabaseFieldDefinition findDatabaseField(String s)
    {
            // The map is tried first. Its key is the lower-cased argument, matching how
            // readFieldDefinitions filled it, and s must not be null because toLowerCase is called
            // on it.
            if(databaseFieldsByName != null)
            {
                    DatabaseFieldDefinition databasefielddefinition = databaseFieldsByName.get(s.toLowerCase());
                    if(databasefielddefinition != null) {
                            return databasefielddefinition;
                    }
            }
            // Fallback for fields absent from the map. It compares qualified names ignoring case
            // and returns the first match in list order.
            for(Iterator<DatabaseFieldDefinition> iterator = databaseFields.iterator(); iterator.hasNext(); )
            {
                    DatabaseFieldDefinition databasefielddefinition1 = iterator.next();
                    if(s.equalsIgnoreCase(databasefielddefinition1.getQualifiedName())) {
                            return databasefielddefinition1;
                    }
            }

            return null;
    }
    
    
    public List<FormulaFieldDefinitionBase> getAllFormulaFieldBases()
    {
        // The order is custom functions, formulas, data-source parameter formulas, then the six
        // report-level formulas, each added exactly as the report definition returns it.
        List<FormulaFieldDefinitionBase> retval = new ArrayList<>();
        retval.addAll(customFunctionFields);
        retval.addAll(formulaFields);
        retval.addAll(dsParameterFormulaFields);
        retval.add(reportDefinition.getRecordSelectionFormula());
        retval.add(reportDefinition.getGroupSelectionFormula());
        retval.add(reportDefinition.getRecordSearchFormula());
        retval.add(reportDefinition.getSavedDataSelectionFormula());
        retval.add(reportDefinition.getGroupSearchFormula());
        retval.add(reportDefinition.getViewTimeRecordSelectionFormula());
        return retval;
    }
    
    /**
     * Keeps the formulas whose isStandardFormula is true, in list order. Group-name formulas are
     * left out here, although countFormulaFields can include them.
     */
    public List<FormulaFieldDefinition> getVisibleFormulaFields()
    {
        List<FormulaFieldDefinition> list = new ArrayList<>();
        FormulaFieldDefinition formulafielddefinition;
        for(Iterator<FormulaFieldDefinition> iterator = formulaFields.iterator(); iterator.hasNext();) {
            formulafielddefinition = iterator.next();
            if(!formulafielddefinition.isStandardFormula()) {
                continue;
            }
            list.add(formulafielddefinition);
        }

        return list;
    }

    /**
     * Same count as countFormulaFields(true, false), which is the position space that
     * getFormulaField indexes into.
     */
    public int getVisibleFormulaFieldCount()
    {
        return countFormulaFields(true, false);
    }

    @Override
    public int countFormulaFields(boolean standardOnly, boolean includeGroupNameFormulas)
    {
        int i = 0;
        if(!standardOnly) {
            return formulaFields.size();
        }
        
        for(FormulaFieldDefinition formulaField : formulaFields) {
            if(formulaField.isStandardFormula() || includeGroupNameFormulas && formulaField.isGroupNameFormula()) {
                i++;
            }
        }

        return i;
    }

    /**
     * Positions count standard formulas only, so any index below getVisibleFormulaFieldCount finds
     * a formula, and the count itself gives null.
     */
    public FormulaFieldDefinition getFormulaField(int index)
    {
        return findFormulaField(index, true, false);
    }

    public FormulaFieldDefinition findFormulaField(int index, boolean standardOnly, boolean includeGroupNameFormulas)
    {
        // -1 stands for no formula and gives null in both modes.
        if(index == -1) {
            return null;
        }
        // With the 0x8000 bit set, the low bits select one of the report's built-in formulas.
        else if(!standardOnly && (index & 0x8000) != 0) {
            // The marker is honoured only when standardOnly is false; otherwise the value is
            // treated as a plain position. For example, 0x8003 masks to 3 and returns the record
            // search formula, and 0x8017 masks to 23 and returns the saved-data selection formula.
            // Low bits with no case give null.
            switch(index & 0x7fff)
            {
            default:
                return null;
            case 1:
                return reportDefinition.getRecordSelectionFormula();
            case 2:
                return reportDefinition.getGroupSelectionFormula();
            case 3:
                return reportDefinition.getRecordSearchFormula();
            case 4:
                return reportDefinition.getGroupSearchFormula();
            case 23:
                return reportDefinition.getSavedDataSelectionFormula();
            case 10:
                return reportDefinition.getViewTimeRecordSelectionFormula();
            }
        }
        // A standard-only position can never reach the list size, so an index at or past the size
        // is out of range in both modes and can be rejected before counting.
        if(index >= formulaFields.size()) {
            return null;
        }
        if(!standardOnly) {
            return formulaFields.get(index);
        }
        // When standardOnly is set, index counts only standard formulas, plus summary-type formulas
        // when includeGroupNameFormulas is set. For example, with the list [standard, hidden,
        // standard], index 1 returns the third entry.
        int j = 0;
        FormulaFieldDefinition formulafielddefinition;
        for(Iterator<FormulaFieldDefinition> iterator = formulaFields.iterator(); iterator.hasNext();)
        {
            formulafielddefinition = iterator.next();
            if(formulafielddefinition.isStandardFormula() || includeGroupNameFormulas && formulafielddefinition.isGroupNameFormula())
            {
                if(j == index) {
                    return formulafielddefinition;
                }
                j++;
            }
        }

        return null;
    }

    
    /**
     * Rebuilds the map from scratch, sized for the list. A later formula with the same lower-cased
     * qualified name overwrites an earlier one, so the index returns the last of any duplicates
     * while the linear scan returns the first.
     */
    void buildFormulaNameIndex()
    {
        int i = formulaFields.size();
        formulaFieldsByName = new HashMap<>(i);
        for(int j = 0; j < i; j++)
        {
            FormulaFieldDefinition formulafielddefinition = formulaFields.get(j);
            String s = formulafielddefinition.getQualifiedName();
            s = s.toLowerCase();
            formulaFieldsByName.put(s, formulafielddefinition);
        }

    }

    /**
     * Sends findFormulaFieldByName back to the linear scan, which sees every formula currently in
     * the list.
     */
    void clearFormulaNameIndex()
    {
        formulaFieldsByName = null;
    }

    public FormulaFieldDefinition findFormulaFieldByName(String fieldName)
    {
        // Callers pass the name without its '@'; the prefix is added so the name can be compared
        // with qualified names. For example, "Total" becomes "@Total" and the map key "@total".
        fieldName = '@' + fieldName;
        String s = fieldName.toLowerCase();
        // With the index built, a miss returns null at once, with no fallback to the scan.
        if(formulaFieldsByName != null) {
            return formulaFieldsByName.get(s);
        }

        FormulaFieldDefinition formulafielddefinition;
        for(Iterator<FormulaFieldDefinition> iterator = formulaFields.iterator(); iterator.hasNext();)
        {
            formulafielddefinition = iterator.next();
            if(fieldName.equalsIgnoreCase(formulafielddefinition.getQualifiedName())) {
                return formulafielddefinition;
            }
        }

        return null;
    }

    /**
     * Does not touch formulaFieldsByName. If the index is built, it has to be rebuilt or cleared
     * before the new formula can be found by name.
     */
    void addFormulaField(FormulaFieldDefinition formulafielddefinition)
    {
        formulaFields.add(formulafielddefinition);
    }

    
    /**
     * The checks run in a fixed order and the first failure throws: the formula service's validity
     * check on the name, an existing custom function of that name ignoring case, a name the
     * document's formula service already defines, and then a global variable of the report
     * document. Passing all four returns normally.
     */
    void validateFormulaName(String funcName) throws ReportModificationException
    {
        if(!FormulaService.isValidFormulaLanguageName(funcName)) {
            throw new ReportModificationException("JRC00001132", "", 
                    ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsInvalid",
                    funcName);
        }
        else if(findCustomFunctionField(funcName) != null) {
            throw new ReportModificationException("JRC00001133", "", 
                    ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsDuplicate",
                    funcName);
        }
        else {
            ReportDocument reportdocument = getReportDefinition().getReportDocument();
            if(reportdocument.getFormulaService().isDefinedFormulaLanguageName(funcName)) {
                throw new ReportModificationException("JRC00001134", "", 
                        ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsAlreadyDefined",
                        funcName);
            }
            else if(reportdocument.getGlobalVariables().hasVariable(funcName)) {
                throw new ReportModificationException("JRC00001135", "", 
                            ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsANonLocalVariableName", 
                            funcName);
            }
        }
    }
    
    
    void addCustomFunctionField(CustomFunctionFieldDefinition customfunctionfielddefinition) {
        customFunctionFields.add(customfunctionfielddefinition);
    }

    /**
     * Matches on getName rather than the qualified name, ignoring case. A null name gets null.
     */
    public CustomFunctionFieldDefinition findCustomFunctionField(String s)
    {
        if(s == null) {
            return null;
        }
        for(Iterator<CustomFunctionFieldDefinition> iterator = customFunctionFields.iterator(); iterator.hasNext();)
        {
            CustomFunctionFieldDefinition customfunctionfielddefinition = iterator.next();
            if(s.equalsIgnoreCase(customfunctionfielddefinition.getName())) {
                return customfunctionfielddefinition;
            }
        }

        return null;
    }

    /**
     * Returns the live list, so changes made through it change this manager. The running-total and
     * parameter getters, by contrast, return read-only views.
     */
    @Override
    public List<CustomFunctionFieldDefinition> getCustomFunctionFields() {
        return customFunctionFields;
    }

    @Override
    public int getSummaryFieldCount() {
        return summaryFields.size();
    }

    /**
     * Returns null only when there are no summaries at all. Otherwise an index outside 0..count-1
     * throws IndexOutOfBoundsException from the list.
     */
    @Override
    public SummaryFieldDefinition getSummaryFieldAt(int ordinalPosition) {
        return getSummaryFieldCount() == 0 ? null : summaryFields.get(ordinalPosition);
    }
    
    /**
     * Counts the summaries placed in a group area. Summaries with no area pair, or with a
     * non-group area pair, are not counted.
     */
    public int getGroupAreaSummaryCount()
    {
        int count = 0;
        int size = summaryFields.size();
        for(int i = 0; i < size; i++)
        {
            SummaryFieldDefinition field = summaryFields.get(i);
            AreaPair summaryArea = field.getAreaPair();
            
            if(summaryArea == null) {
                continue;
            }
            if(summaryArea instanceof AreaPair.GroupAreaPair) {
                count++;
            }
        }

        return count;
    }

    /**
     * A read-only view over the current list object: additions made later show through it, but
     * writes through the view throw UnsupportedOperationException.
     */
    @Override
    public List<RunningTotalFieldDefinition> getRunningTotalFields() {
        return Collections.unmodifiableList(runningTotalFields);
    }

    @Override
    public int getRunningTotalCount() {
        return runningTotalFields.size();
    }

    /**
     * Same guard as getSummaryFieldAt: null when the list is empty, otherwise the list's own
     * bounds check applies.
     */
    @Override
    public RunningTotalFieldDefinition getRunningTotalFieldAt(int index) {
        return getRunningTotalCount() == 0 ? null : runningTotalFields.get(index);
    }

    @Override
    public RunningTotalFieldDefinition findRunningTotalField(String fieldName) {
        // '#' is prepended so the name matches the qualified form; "Sales" is compared with
        // "#Sales", ignoring case.
        fieldName = '#' + fieldName;
        for(RunningTotalFieldDefinition runningTotalField : runningTotalFields)
        {
            if(fieldName.equalsIgnoreCase(runningTotalField.getQualifiedName())) {
                return runningTotalField;
            }
        }

        return null;
    }

    public int getGroupNameFieldCount() {
        return groupNameFields.size();
    }

    @Override
    public GroupNameFieldDefinition getGroupNameField(int index) {
        return getGroupNameFieldCount() == 0 ? null : groupNameFields.get(index);
    }

    /**
     * Returns the first field whose group index and group type both match. Group name fields
     * created by getOrAddGroupNameField always have SECTION_TYPE.
     */
    public GroupNameFieldDefinition findGroupNameField(GroupType grountype, int index)
    {
        for(GroupNameFieldDefinition field : groupNameFields)
        {
            if(field.getGroupIndex() == index
                    && field.getGroupType() == grountype) {
                return field;
            }
        }
        return null;
    }

    /**
     * A read-only view of the list object held now. reorderParameterFields swaps in a new list,
     * after which a view taken earlier still shows the old order.
     */
    @Override
    public List<ParameterFieldDefinition> getParameterFields() {
        return Collections.unmodifiableList(parameterFields);
    }

    @Override
    public int getParameterFieldCount() {
        return parameterFields.size();
    }

    @Override
    public ParameterFieldDefinition getParameterFieldAt(int index)
    {
        return getParameterFieldCount() == 0 ? null : parameterFields.get(index);
    }

    /**
     * Counts through reportDefinition.fieldIsInUse, so the result changes as the report starts or
     * stops using a parameter.
     */
    public int countUsableParameterFields()
    {
        int count = 0;
        for(ParameterFieldDefinition field : parameterFields)
        {
            if(reportDefinition.fieldIsInUse(field)) {
                count++;
            }
        }
        return count;
    }

    /**
     * index counts only in-use parameters. With [A in use, B unused, C in use], index 1 returns C
     * and index 2 returns null.
     */
    public ParameterFieldDefinition findUsableParameterField(int index)
    {
        int count = 0;
        for(ParameterFieldDefinition field : parameterFields)
        {
            if(reportDefinition.fieldIsInUse(field))
            {
                if(count == index) {
                    return field;
                }
                count++;
            }
        }

        return null;
    }

    /**
     * Matches getParamName, with no prefix, ignoring case; name must not be null.
     */
    @Override
    public ParameterFieldDefinition findParameterFieldByName(String name)
    {
        for(Iterator<ParameterFieldDefinition> iterator = parameterFields.iterator(); iterator.hasNext();)
        {
            ParameterFieldDefinition parameterfielddefinition = iterator.next();
            if(name.equalsIgnoreCase(parameterfielddefinition.getParamName())) {
                return parameterfielddefinition;
            }
        }

        return null;
    }

    /**
     * Adds a parameter field with the given name, value type, prompt and default values (or
     * updates the one of that name), as when a deleted parameter is restored.
     */
    public abstract ParameterFieldDefinition addParameterField(String name,
            com.dranetor.reports.common.value.ValueType valueType, String promptText,
            List<com.dranetor.reports.common.value.CrystalValue> defaultValues, boolean allowMultipleValues,
            com.dranetor.sdk.occa.report.data.ParameterValueRangeKind rangeKind, boolean allowCustomValues)
            throws ReportModificationException;

    /**
     * The parameter whose original name is given; the original name is the one kept as the
     * parameter name (getParamName), whatever the field is called now.
     */
    public ParameterFieldDefinition findParameterFieldDefByOriginalName(String originalName)
    {
        return findParameterFieldByName(originalName);
    }

    /**
     * '?' is prepended and the result compared with qualified names, so "Region" matches "?Region"
     * ignoring case.
     */
    @Override
    public ParameterFieldDefinition getParameterFieldByName(String fieldName)
    {
        fieldName = '?' + fieldName;
        for(Iterator<ParameterFieldDefinition> iterator = parameterFields.iterator(); iterator.hasNext();)
        {
            ParameterFieldDefinition parameterfielddefinition = iterator.next();
            if(fieldName.equalsIgnoreCase(parameterfielddefinition.getQualifiedName())) {
                return parameterfielddefinition;
            }
        }

        return null;
    }

    /**
     * Linear search on sequence number that skips null entries and returns the first match.
     * allocateId relies on it to test whether an id is already taken.
     */
    @Override
    public ParameterFieldDefinition getParameterFieldById(int id)
    {
        for(Iterator<ParameterFieldDefinition> iterator = parameterFields.iterator(); iterator.hasNext();)
        {
            ParameterFieldDefinition parameterfielddefinition = iterator.next();
            if(parameterfielddefinition != null && id == parameterfielddefinition.getSequenceNumber()) {
                return parameterfielddefinition;
            }
        }

        return null;
    }

   
    /**
     * Counts the formulaFields entries that are DSParameterFormulaDefinition instances.
     * getDSParameterFormulaAt uses the same filter, so its valid positions are 0..count-1.
     */
    public int countDSParameterFormulas()
    {
        int i = 0;
        Iterator<FormulaFieldDefinition> iterator = formulaFields.iterator();
        while(iterator.hasNext()) 
        {
            FormulaFieldDefinition formulafielddefinition = iterator.next();
            if(formulafielddefinition instanceof DSParameterFormulaDefinition) {
                i++;
            }
        }
        return i;
    }

    /**
     * i counts only data-source parameter formulas. With [plain, ds, plain, ds], i = 1 returns the
     * fourth entry and i = 2 returns null.
     */
    @Override
    public DSParameterFormulaDefinition getDSParameterFormulaAt(int i)
    {
        int j = 0;
        Iterator<FormulaFieldDefinition> iterator = formulaFields.iterator();
        while(iterator.hasNext()) 
        {
            FormulaFieldDefinition formulafielddefinition = iterator.next();
            if(formulafielddefinition instanceof DSParameterFormulaDefinition)
            {
                if(j == i) {
                    return (DSParameterFormulaDefinition)formulafielddefinition;
                }
                j++;
            }
        }
        return null;
    }

    
    public int getSqlExpressionFieldCount() {
        return sqlExpressionFields.size();
    }


    @Override
    public SQLExpressionFieldDefinition getSQLExpressionFieldAt(int i)
    {
        return getSqlExpressionFieldCount() == 0 ? null : sqlExpressionFields.get(i);
    }

    /**
     * '%' is prepended; "Margin" matches the qualified name "%Margin", ignoring case.
     */
    @Override
    public SQLExpressionFieldDefinition getSQLExpressionFieldByName(String fieldName)
    {
        fieldName = '%' + fieldName;
        for(SQLExpressionFieldDefinition field : sqlExpressionFields)
        {
            if(fieldName.equalsIgnoreCase(field.getQualifiedName())) {
                return field;
            }
        }

        return null;
    }

    /**
     * The id resolves itself against this manager, so each FieldID kind chooses its own lookup. A
     * null id gives null.
     */
    public FieldDefinition findField(FieldID fieldid)
    {
        if(fieldid == null) {
            return null;
        }
        return fieldid.resolve(this);
    }

    /**
     * Answers null at this level; getFieldByQualifiedName also comes through here.
     */
    @Override
    public FieldDefinition getFieldByName(String s) {
        return null;
    }

    /**
     * A linear scan that returns the first held summary for which isEquivalentTo holds. Every
     * addSummaryField overload calls it before storing, which keeps equivalent summaries from
     * being stored twice.
     */
    private SummaryFieldDefinition findEquivalentSummaryField(SummaryFieldDefinition summaryfielddefinition)
    {
            for(int i = 0; i < summaryFields.size(); i++)
            {
                    SummaryFieldDefinition summaryfielddefinition1 = summaryFields.get(i);
                    if(summaryfielddefinition1.isEquivalentTo(summaryfielddefinition)) {
                            return summaryfielddefinition1;
                    }
            }
            return null;
    }

    /**
     * Builds a candidate summary from the id and returns the equivalent one already held, or null;
     * the candidate itself is never stored. The id's kind decides the scope. A group summary takes
     * its area pair from the id's area code. A cross-tab summary takes the cross-tab with the id's
     * cross-tab id. A value-grid summary takes the grid of the named visualization or map object.
     */
    public SummaryFieldDefinition findOrAddSummaryField(SummaryFieldID id) 
    {
        SummaryFieldDefinition summary_field_definition = null;
        // Both the summarized field and the second field resolve through findField, so a null id
        // for either gives a null field.
        FieldDefinition def_aggregate_field = findField(id.getSummarizedFieldID());
        SummaryOperation summary_operation = id.getSummaryOperation();
        FieldDefinition def_collate_summary_field = findField(id.getSecondSummarizedFieldID());
        int custom_field_data = id.getSummaryOperationParameter();
        int packed_binding = id.getSecondGroupLevelForPercentage();
        if(id.isGroupSummary()) {
            AreaPairCode code = id.getAreaPairCode();
            AreaPair area_pair = reportDefinition.getAreaPair(code.getKind(), code.getGroupIndex());
            summary_field_definition = new SummaryFieldDefinition(
                    this, area_pair, def_aggregate_field, 
                    summary_operation, def_collate_summary_field, 
                    custom_field_data, id.getHierarchicalSummaryType(), packed_binding, 
                    id.getPercentageSummaryType());
        }
        else if(id.isCrossTabSummary()) {
            int scope_id = id.getCrossTabID();
            CrossTabObject crosstab = null;
            int crosstab_count = reportDefinition.getNCrossTabObjects();
            // Linear search by cross-tab id. When none matches, crosstab stays null and the
            // candidate is built with no cross-tab.
            for(int i = 0; i < crosstab_count; i++)
            {
               CrossTabObject candidate = reportDefinition.getCrossTabObject(i);
               assert candidate != null;
                if(candidate.getCrossTabId() == scope_id) {
                    crosstab = candidate;
                    break;
                }
            }

            summary_field_definition = new SummaryFieldDefinition(
                            this, crosstab, def_aggregate_field, 
                            summary_operation, def_collate_summary_field, 
                            custom_field_data, id.getPercentageSummaryType(), packed_binding);
        }
        else if(id.isValueGridSummary()) {
            Object obj = reportDefinition.getReportObject(id.getValueGridObjectName());
            // The asserts run only with assertions enabled. Without them, a non-ReportObject fails
            // the cast, and an object that is neither a visualization nor a map leaves valGridDef
            // null.
            assert obj != null && obj instanceof ReportObject;
            ReportObject repObj = (ReportObject)obj;
            DetailValueGridDefinition valGridDef = null;
            if(repObj instanceof VisualizationObject) {
                ValueGridDefinition baseGridDef = ((VisualizationObject)repObj).getValueGridDefinition();
                assert baseGridDef instanceof DetailValueGridDefinition;
                valGridDef = (DetailValueGridDefinition)baseGridDef;
            } else if(repObj instanceof MapObject) {
                ValueGridDefinition baseGridDef = ((MapObject) repObj).getValueGridDefinition();
                assert baseGridDef instanceof DetailValueGridDefinition;
                valGridDef = (DetailValueGridDefinition)baseGridDef;
            } else {
                assert false;
            }

            summary_field_definition = new SummaryFieldDefinition(
                    this, valGridDef, def_aggregate_field, 
                    summary_operation, def_collate_summary_field, 
                    custom_field_data, packed_binding, id.getPercentageSummaryType());
        }
        return findEquivalentSummaryField(summary_field_definition);
    }

    public SummaryFieldDefinition addSummaryField(SummaryOperation summary_operation, boolean isGrandTotal, 
            int group_number, FieldDefinition def_aggregate_field,
            FieldDefinition def_collate_summary_field, AreaPair location,
            AreaPair top_level_summary_area_pair)
    {
        // isGrandTotal is the percentage flag of the summary (SummaryFieldID passes "percentage type
        // is not none"); a percentage summary of this kind is an other-percentage summary.
        // The nesting level comes from the top-level area pair only when it is a group area pair;
        // otherwise it is 0. group_number is passed in the same position that the other overloads
        // use for custom field data.
        int nestingLevel = 0;
        // For example, a top-level GroupAreaPair at nesting level 2 gives nestingLevel 2, while a
        // null or non-group area pair leaves it at 0.
        if(top_level_summary_area_pair != null) 
        {
            if(top_level_summary_area_pair instanceof AreaPair.GroupAreaPair) {
                    nestingLevel = ((AreaPair.GroupAreaPair)top_level_summary_area_pair).getNestingLevel();
            }
        }
    
        SummaryFieldDefinition summary_field_definition = 
                new SummaryFieldDefinition(
                        this, location, def_aggregate_field, 
                        summary_operation, def_collate_summary_field,
                        group_number, HierarchicalSummaryType.NO_HIERARCHY, nestingLevel,
                        (isGrandTotal ? SummaryFieldDefinitionBase.SummaryType.OTHER_PERCENTAGE_TYPE : SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE));
        // A held equivalent wins and the new candidate is dropped, so callers must use the
        // returned object rather than keep one they built.
        SummaryFieldDefinition summary_field_definition1 = findEquivalentSummaryField(summary_field_definition);
        if(summary_field_definition1 == null) {
            summaryFields.add(summary_field_definition);
            return summary_field_definition;
        }
        else {
            return summary_field_definition1;
        }
    }

    /**
     * Same deduplication as the other overloads, but the caller supplies the hierarchy mode and
     * nesting level directly. isGrandTotal again chooses between other-percentage and
     * not-percentage.
     */
    public SummaryFieldDefinition addSummaryField(AreaPair location, FieldDefinition def_aggregate_field, 
            SummaryOperation summary_operation, FieldDefinition def_collate_summary_field,
            int group_number, HierarchicalSummaryType hierarchicalSummarizationMode,
            int nestingLevel, boolean isGrandTotal)
    {
        SummaryFieldDefinition summary_field_definition = 
                new SummaryFieldDefinition(this, location, def_aggregate_field,
                        summary_operation, def_collate_summary_field, group_number,
                        hierarchicalSummarizationMode, nestingLevel,
                        (isGrandTotal ? SummaryFieldDefinitionBase.SummaryType.OTHER_PERCENTAGE_TYPE : SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE));
        SummaryFieldDefinition summary_field_definition1 = findEquivalentSummaryField(summary_field_definition);
        if(summary_field_definition1 == null) {
            summaryFields.add(summary_field_definition);
            return summary_field_definition;
        }
        return summary_field_definition1;
    }

    
    /**
     * Cross-tab variant: the percentage type is passed through as given rather than derived from a
     * boolean flag.
     */
    public SummaryFieldDefinition addSummaryField(CrossTabObject location, FieldDefinition def_aggregate_field, 
            SummaryOperation summary_operation, FieldDefinition def_collate_summary_field,
            int custom_field_data, SummaryFieldDefinitionBase.SummaryType summaryType, int nestingLevel) 
    {
        SummaryFieldDefinition summaryfielddefinition = 
                        new SummaryFieldDefinition(
                                this, location, def_aggregate_field, 
                                summary_operation, def_collate_summary_field,
                                custom_field_data, summaryType, nestingLevel);
        
        SummaryFieldDefinition summaryfielddefinition1 = findEquivalentSummaryField(summaryfielddefinition);
        if(summaryfielddefinition1 == null)
        {
            summaryFields.add(summaryfielddefinition);
            return summaryfielddefinition;
        }
        else {
            return summaryfielddefinition1;
        }
    }

    /**
     * Stores an already built definition unless an equivalent one is held. In that case the
     * argument is not stored and the held one is returned.
     */
    public SummaryFieldDefinition addSummaryField(SummaryFieldDefinition summaryfielddefinition)
    {
        SummaryFieldDefinition summaryfielddefinition1 = findEquivalentSummaryField(summaryfielddefinition);
        if(summaryfielddefinition1 == null) {
            summaryFields.add(summaryfielddefinition);
            return summaryfielddefinition;
        }
        else {
            return summaryfielddefinition1;
        }
    }

    /**
     * A probe definition of SECTION_TYPE at the given position is always built and compared using
     * isSameGroup. It is stored only when no held field matches, so repeated calls with one
     * position return the same object.
     */
    public GroupNameFieldDefinition getOrAddGroupNameField(int ordinalPosition)
    {
        GroupNameFieldDefinition definition = new GroupNameFieldDefinition(this, GroupType.SECTION_TYPE, ordinalPosition);
        for(int i = 0; i < groupNameFields.size(); i++)
        {
                GroupNameFieldDefinition groupnamefielddefinition1 = groupNameFields.get(i);
                if(groupnamefielddefinition1.isSameGroup(definition)) {
                        return groupnamefielddefinition1;
                }
        }

        groupNameFields.add(definition);
        return definition;
    }

    boolean isUpdatesEnabled()
    {
            return updatesEnabled;
    }

    /**
     * Turning updates off clears the cache of each database, formula, custom function, special
     * variable, summary, group name, parameter and running total definition. SQL expression fields
     * and the separate data-source parameter list are not visited. Turning updates on only sets
     * the flag.
     */
    void setUpdatesEnabled(boolean flag)
    {
            updatesEnabled = flag;
            if(!flag) {
                    // Each loop does its work in the update clause, where next() advances and
                    // clearCache runs on that element, so the bodies are empty.
                    for(Iterator<DatabaseFieldDefinition> iterator = databaseFields.iterator(); iterator.hasNext(); iterator.next().clearCache()) { }
                    for(Iterator<FormulaFieldDefinition> formulaFieldIterator = formulaFields.iterator(); formulaFieldIterator.hasNext(); formulaFieldIterator.next().clearCache()) { }
                    for(Iterator<CustomFunctionFieldDefinition> customFunctionFieldIterator = customFunctionFields.iterator(); customFunctionFieldIterator.hasNext(); customFunctionFieldIterator.next().clearCache()) { }
                    for(Iterator<SpecialVarFieldDefinition> specialVarFieldIterator = specialVarFields.iterator(); specialVarFieldIterator.hasNext(); specialVarFieldIterator.next().clearCache()) { }
                    for(Iterator<SummaryFieldDefinition> summaryFieldIterator = summaryFields.iterator(); summaryFieldIterator.hasNext(); summaryFieldIterator.next().clearCache()) { }
                    for(Iterator<GroupNameFieldDefinition> groupNameFieldIterator = groupNameFields.iterator(); groupNameFieldIterator.hasNext(); groupNameFieldIterator.next().clearCache()) { }
                    for(Iterator<ParameterFieldDefinition> parameterFieldIterator = parameterFields.iterator(); parameterFieldIterator.hasNext(); parameterFieldIterator.next().clearCache()) { }
                    for(Iterator<RunningTotalFieldDefinition> runningTotalFieldIterator = runningTotalFields.iterator(); runningTotalFieldIterator.hasNext(); runningTotalFieldIterator.next().clearCache()) { }
            }
    }

    /**
     * Creates the definition on the first request for a type and records it in both the list and
     * the map, so later calls return the same object.
     */
    public SpecialVarFieldDefinition getOrAddSpecialVarField(SpecialVarFieldType specialVarFieldType)
    {
        SpecialVarFieldDefinition field = findSpecialVarField(specialVarFieldType);
        if(field == null)
        {
            field = new SpecialVarFieldDefinition(this, specialVarFieldType);
            specialVarFields.add(field);
            specialVarFieldsByType.put(specialVarFieldType, field);
        }
        return field;
    }

    /**
     * Exact, case-sensitive match on the formula form, unlike the other name lookups here.
     * formulaName must not be null, since String.compareTo throws on null.
     */
    public SpecialVarFieldDefinition findSpecialVarFieldByFormulaForm(String formulaName)
    {
        int size = specialVarFields.size();
        for(int i = 0; i < size; i++)
        {
            SpecialVarFieldDefinition specialVarField = specialVarFields.get(i);
            if(specialVarField.getFormulaForm().compareTo(formulaName) == 0) {
                return specialVarField;
            }
        }

        return null;
    }

    /**
     * Map lookup only; gives null when no definition of that type exists yet.
     */
    public SpecialVarFieldDefinition findSpecialVarField(SpecialVarFieldType specialVarFieldType) {
        return specialVarFieldsByType.get(specialVarFieldType);
    }

    /**
     * A fixed value, independent of getSpecialVarFieldCount and of the types actually held.
     */
    public int getSpecialVarTypeCount() {
        return 21;
    }

    public int getSpecialVarFieldCount() {
        return specialVarFields.size();
    }

    /**
     * Unlike the summary and running-total getters, an empty list is not answered with null; any
     * out-of-range position throws IndexOutOfBoundsException.
     */
    public SpecialVarFieldDefinition getSpecialVarField(int index) {
        return specialVarFields.get(index);
    }

    void writeHeaderRecord(ITslvOutputRecordArchive record, ReportDefinitionModel definition2)
            throws SaveLoadException, ArchiveException
    {
        // Writes the per-kind counts that readHeaderRecord reads back; the two methods must keep
        // the same value order.
        record.startRecord(8050, 3072, 1);
        record.storeBoolean(needsRefresh);
        int databaseFieldCount = databaseFields.size();
        int formulaFieldCount = formulaFields.size();
        int additionalSpecialVarFields = 0;
        // Only special variable types with a value up to 17 are stored.
        for(SpecialVarFieldDefinition special : specialVarFields) {
            if(special.getSpecialVarFieldType().value() <= 17) {
                additionalSpecialVarFields++;
            }
        }
        int summaryFieldCount = summaryFields.size();
        int groupNameFieldCount = groupNameFields.size();
        int parameterFieldCount = parameterFields.size();
        int runningTotalFieldCount = runningTotalFields.size();
        int sqlExpressionFieldCount = sqlExpressionFields.size();
        int customFunctionFieldCount = customFunctionFields.size();
        record.storeInt16u(databaseFieldCount);
        record.storeInt16u(formulaFieldCount);
        // This count equals the number of special-variable records that writeFieldDefinitions
        // emits, since both use the same filter on the type value, and readFieldDefinitions reads
        // back exactly that many.
        record.storeInt16u(additionalSpecialVarFields);
        record.storeInt16u(summaryFieldCount);
        record.storeInt16u(groupNameFieldCount);
        record.storeInt16u(parameterFieldCount);
        record.storeInt16u(runningTotalFieldCount);
        record.storeInt16u(sqlExpressionFieldCount);
        // Written last. readHeaderRecord reads it only when bytes remain in the record, and
        // otherwise takes 0.
        record.storeInt16u(customFunctionFieldCount);
        record.endRecord();
    }
    

    void readHeaderRecord(ITslvInputRecordArchive arr_record, ReportDefinitionModel definition2)
            throws SaveLoadException, ArchiveException
    {
        int customFunctionCount;
        arr_record.loadNextRecord(8050, 3072, 8001);
        // The manager is rebound to the definition being loaded before any count is read or any
        // field is created.
        this.reportDefinition = definition2;
        needsRefresh = arr_record.loadBoolean();
        int databaseCount = arr_record.loadInt16u();
        int formulaCount = arr_record.loadInt16u();
        // Kept in a field rather than a local because readFieldDefinitions needs it to know how
        // many special-variable records follow.
        specialVarCount = arr_record.loadInt16u();
        int summaryCount = arr_record.loadInt16u();
        int groupNameCount = arr_record.loadInt16u();
        int parameterCount = arr_record.loadInt16u();
        int runningTotalCount = arr_record.loadInt16u();
        int sqlExpressionCount = arr_record.loadInt16u();
        customFunctionCount = 0;
        // Older records end before the custom function count.
        if(arr_record.getNBytesLeftInRecord() > 0) {
            customFunctionCount = arr_record.loadInt16u();
        }
        // Skips any values after the known ones, so the archive is positioned at the end of this
        // record before the field records are read.
        arr_record.skipRestOfRecord();
        // Sizes each list to its stored count. readFieldDefinitions takes its loop bounds from
        // these list sizes, so this method must run first. The special-variable list is padded to
        // 33, the number of type indexes that readFieldDefinitions fills in.
        Utils.padList(databaseFields, databaseCount);
        Utils.padList(formulaFields, formulaCount);
        Utils.padList(specialVarFields, 33);
        Utils.padList(summaryFields, summaryCount);
        Utils.padList(groupNameFields, groupNameCount);
        Utils.padList(parameterFields, parameterCount);
        Utils.padList(runningTotalFields, runningTotalCount);
        Utils.padList(sqlExpressionFields, sqlExpressionCount);
        Utils.padList(customFunctionFields, customFunctionCount);
        // A report holding SQL expression fields is marked on its document with the
        // sqlExpressionField missing feature.
        if(sqlExpressionCount > 0) {
            reportDefinition.getReportDocument().setMissingFeature(MissingFeatureType.sqlExpressionField, true);
        }
    }
   
    void writeFieldDefinitions(ITslvOutputRecordArchive record) throws 
            SaveLoadException, ArchiveException 
    {
        // The kind order here is the order in which readFieldDefinitions reads: database, formula,
        // special variable, summary, group name, parameter, running total, SQL expression, custom
        // function. Changing one order without the other misaligns every record after the change.
        for(Iterator<DatabaseFieldDefinition> iterator = databaseFields.iterator(); iterator.hasNext(); ) {
            iterator.next().writeRecord(record);
        }
        for(Iterator<FormulaFieldDefinition> formulaFieldIterator = formulaFields.iterator(); formulaFieldIterator.hasNext();) {
            formulaFieldIterator.next().writeRecord(record);
        }
        for(Iterator<SpecialVarFieldDefinition> specialVarFieldIterator = specialVarFields.iterator(); specialVarFieldIterator.hasNext();) {
            SpecialVarFieldDefinition specialvarfielddefinition = specialVarFieldIterator.next();
            // Same filter as the header count. Types that get no record here are created again by
            // readFieldDefinitions when they are missing after loading.
            if(specialvarfielddefinition.getSpecialVarFieldType().value() <= 17) {
                specialvarfielddefinition.writeRecord(record);
            }
        }

        for(Iterator<SummaryFieldDefinition> summaryFieldIterator = summaryFields.iterator(); summaryFieldIterator.hasNext();) {
            summaryFieldIterator.next().writeRecord(record);
        }

        for(Iterator<GroupNameFieldDefinition> groupNameFieldIterator = groupNameFields.iterator(); groupNameFieldIterator.hasNext();) {
            groupNameFieldIterator.next().writeRecord(record);
        }

        for(Iterator<ParameterFieldDefinition> parameterFieldIterator = parameterFields.iterator(); parameterFieldIterator.hasNext();) {
            parameterFieldIterator.next().writeRecord(record);
        }

        for(Iterator<RunningTotalFieldDefinition> runningTotalFieldIterator = runningTotalFields.iterator(); runningTotalFieldIterator.hasNext();) {
            runningTotalFieldIterator.next().writeRecord(record);
        }

        // Writes in the update clause, as the cache loops in setUpdatesEnabled do.
        for(Iterator<SQLExpressionFieldDefinition> sqlExpressionFieldIterator = sqlExpressionFields.iterator(); sqlExpressionFieldIterator.hasNext(); 
                sqlExpressionFieldIterator.next().writeRecord(record)) { }

        for(Iterator<CustomFunctionFieldDefinition> customFunctionFieldIterator = customFunctionFields.iterator(); customFunctionFieldIterator.hasNext();) {
            customFunctionFieldIterator.next().writeRecord(record);
        }
    }

    void readFieldDefinitions(ITslvInputRecordArchive record, List<FieldDefinitionReference> reports2Reference)
            throws SaveLoadException, ArchiveException
    {
        // Counts come from the list sizes set by readHeaderRecord, and each loaded definition
        // replaces the entry at its own position.
        int databaseFieldsCount = databaseFields.size();
        int formulaFieldsCount = formulaFields.size();
        int specialVarFieldsCount = specialVarFields.size();
        int summaryFieldsCount = summaryFields.size();
        int groupNameFieldsCount = groupNameFields.size();
        int parameterFieldsCount = parameterFields.size();
        int runningTotalFieldsCount = runningTotalFields.size();
        int sqlExpressionFieldsCount = sqlExpressionFields.size();
        int customFunctionFieldsCount = customFunctionFields.size();
        if(logger.isDebugEnabled()) {
            logger.debug("# Loading database field definitions. Total: " + databaseFieldsCount);
        }
        for(int i = 0; i < databaseFieldsCount; i++)
        {
            DatabaseFieldDefinition dataField = DatabaseFieldDefinition.load(record, this);
            databaseFields.set(i, dataField);
            // The first name wins: a later field whose lower-cased qualified name is already a key
            // is stored in the list but not in the map.
            String s = dataField.getQualifiedName().toLowerCase();
            DatabaseFieldDefinition dataField1 = databaseFieldsByName.get(s);
            if(dataField1 == null)  {
                databaseFieldsByName.put(s, dataField);
            }
        }
        
        if(logger.isDebugEnabled()) {
            logger.debug("# Loading formula field definitions. Total: " + formulaFieldsCount);
        }
        for(int j = 0; j < formulaFieldsCount; j++)
        {
            // formulaFieldsByName is not rebuilt here; it stays as it was until
            // buildFormulaNameIndex runs.
            FormulaFieldDefinition formulafielddefinition = FormulaFieldDefinition.load(record, this, reports2Reference);
            formulaFields.set(j, formulafielddefinition);
        }
        
        // The logged total is the list length after padding, while the loop below uses
        // specialVarCount from the header.
        if(logger.isDebugEnabled()) {
            logger.debug("# Loading special variable field definitions. Total: " + specialVarFieldsCount);
        }
        
        // Loaded definitions fill slots 0..specialVarCount-1, and each is entered in the map under
        // the type it carries.
        for(int k = 0; k < specialVarCount; k++)
        {
            SpecialVarFieldDefinition specialvarfielddefinition = SpecialVarFieldDefinition.load(record, this);
            specialVarFields.set(k, specialvarfielddefinition);
            specialVarFieldsByType.put(specialvarfielddefinition.getSpecialVarFieldType(), specialvarfielddefinition);
            if(logger.isDebugEnabled()) {
                logger.debug("Loaded: " + specialvarfielddefinition);
            }
        }

        // Create a definition for each type not stored in the archive, in the free slots.
        for(int l = 0; l < 33; l++)
        {
            SpecialVarFieldType specialvarfieldtype = SpecialVarFieldType.fromFieldIndex(l);
            SpecialVarFieldDefinition fielddefinition = specialVarFieldsByType.get(specialvarfieldtype);
            if(fielddefinition == null)
            {
                fielddefinition = new SpecialVarFieldDefinition(this, specialvarfieldtype);
                // The first null slot is reused, and when no null slot is left the definition is
                // appended. For example, with specialVarCount 5 and slots 5 onward null, the first
                // missing type goes to slot 5.
                int freeSlot = specialVarFields.indexOf(null);
                if(freeSlot >= 0) specialVarFields.set(freeSlot, fielddefinition); else specialVarFields.add(fielddefinition);
                specialVarFieldsByType.put(specialvarfieldtype, fielddefinition);
            }
        }

        if(logger.isDebugEnabled()) {
            logger.debug("# Loading summary field definitions. Total: " + summaryFieldsCount);
        }
        for(int summaryIndex = 0; summaryIndex < summaryFieldsCount; summaryIndex++)
        {
            // reports2Reference is passed to the formula, summary, parameter, running total, SQL
            // expression and custom function loads, but not to the database, special variable or
            // group name loads.
            SummaryFieldDefinition summaryfielddefinition = SummaryFieldDefinition.load(record, this, reports2Reference, false);
            summaryFields.set(summaryIndex, summaryfielddefinition);
        }
       
        if(logger.isDebugEnabled()) {
            logger.debug("# Loading group name field definitions. Total: " + groupNameFieldsCount);
        }
        for(int groupNameIndex = 0; groupNameIndex < groupNameFieldsCount; groupNameIndex++)
        {
            GroupNameFieldDefinition groupnamefielddefinition = GroupNameFieldDefinition.load(record, this);
            groupNameFields.set(groupNameIndex, groupnamefielddefinition);
            if(logger.isDebugEnabled()) {
                logger.debug("Loaded: " + groupnamefielddefinition);
            }
        }

        if(logger.isDebugEnabled()) {
            logger.debug("# Loading parameter field definitions. Total: " + parameterFieldsCount);
        }
        for(int parameterIndex = 0; parameterIndex < parameterFieldsCount; parameterIndex++)
        {
            ParameterFieldDefinition parameterfielddefinition = ParameterFieldDefinition.load(record, this, reports2Reference);
            parameterFields.set(parameterIndex, parameterfielddefinition);
        }

        if(logger.isDebugEnabled()) {
            logger.debug("# Loading running total field definitions. Total: " + runningTotalFieldsCount);
        }
        for(int runningTotalIndex = 0; runningTotalIndex < runningTotalFieldsCount; runningTotalIndex++)
        {
            RunningTotalFieldDefinition runningtotalfielddefinition = RunningTotalFieldDefinition.load(record, this, reports2Reference);
            runningTotalFields.set(runningTotalIndex, runningtotalfielddefinition);
        }

        if(logger.isDebugEnabled()) {
            logger.debug("# Loading sql expression field definitions. Total: " + sqlExpressionFieldsCount);
        }
        for(int sqlExpressionIndex = 0; sqlExpressionIndex < sqlExpressionFieldsCount; sqlExpressionIndex++)
        {
            SQLExpressionFieldDefinition sqlexpressionfielddefinition = SQLExpressionFieldDefinition.load(record, this, reports2Reference);
            sqlExpressionFields.set(sqlExpressionIndex, sqlexpressionfielddefinition);
        }

        if(logger.isDebugEnabled()) {
            logger.debug("# Loading custom function field definitions. Total: " + customFunctionFieldsCount);
        }
        for(int customFunctionIndex = 0; customFunctionIndex < customFunctionFieldsCount; customFunctionIndex++)
        {
            CustomFunctionFieldDefinition customfunctionfielddefinition = CustomFunctionFieldDefinition.loadFromArchive(record, this, reports2Reference);
            customFunctionFields.set(customFunctionIndex, customfunctionfielddefinition);
        }
    }

    /**
     * True as soon as one visible formula is both in use by the report and dependent on a shared
     * variable. Each getFormulaField(j) call rescans the list from the start, so the check is
     * quadratic in the number of formulas.
     */
    boolean hasFlaggedFormula()
    {
        boolean flag = false;
        int i = getVisibleFormulaFieldCount();
        for(int j = 0; j < i; j++)
        {
            FormulaFieldDefinition formulafielddefinition = getFormulaField(j);
            if(reportDefinition.fieldIsInUse(formulafielddefinition) 
                    && formulafielddefinition.isSharedVariableDependent())
            {
                flag = true;
                break;
            }
        }

        return flag;
    }
    

    // Puts the parameter fields into the order given by the list of parameter ids.
    void reorderParameterFields(List<ParameterFieldID> neworderlist)
    {
        int oldparamcount = parameterFields.size();
        // The list must name each held parameter exactly once; the size and distinct-name asserts
        // check this only with assertions enabled. A held parameter whose getName is absent from
        // the list makes map.get return null, and unboxing that in set throws
        // NullPointerException.
        assert neworderlist != null && neworderlist.size() == oldparamcount;
        Map<Object, Integer> map = new HashMap<>();
        int position = 0;
        for(Iterator<ParameterFieldID> changeIter = neworderlist.iterator(); changeIter.hasNext();) {
            ParameterFieldID parameterfieldid = changeIter.next();
            // Positions are keyed by name. For example, held [A, B, C] with new order [C, A, B]
            // maps C to 0, A to 1 and B to 2, and yields [C, A, B].
            map.put(parameterfieldid.getName(), position++);
        }
        assert map.size() == oldparamcount;
        List<ParameterFieldDefinition> parameterfielddefinition = new ArrayList<>(oldparamcount);
        
        for(int i = 0; i < oldparamcount; i++) {
            parameterfielddefinition.add(null);
        }
        for(Iterator<ParameterFieldDefinition> paramIter = parameterFields.iterator(); paramIter.hasNext();)
        {
            ParameterFieldDefinition parameterfielddefinition1 = paramIter.next();
            Integer integer = map.get(parameterfielddefinition1.getName());
            parameterfielddefinition.set(integer, parameterfielddefinition1);
        }

        // A new list object replaces the field, so read-only views taken earlier from
        // getParameterFields keep showing the old list.
        parameterFields = parameterfielddefinition;
    }

    public FieldDefinition findFormulaFieldByNameAndKind(String s, String report2InternalFormulaKindString)
    {
        s = stripSigil(s);
        FormulaFieldDefinition formulafielddefinition = findFormulaFieldByName(s);
        if(formulafielddefinition == null) {
            return null;
        }
        if(formulafielddefinition.getFormulaText().equals(report2InternalFormulaKindString)) {
            return formulafielddefinition;
        }
    
        for(Iterator<FormulaFieldDefinition> iterator = formulaFields.iterator(); iterator.hasNext();)
        {
            FormulaFieldDefinition formulafielddefinition1 = iterator.next();
            if(s.equalsIgnoreCase(formulafielddefinition1.getName())
                    && formulafielddefinition1.getFormulaText().equals(report2InternalFormulaKindString)) {
                return formulafielddefinition1;
            }
        }

        return null;
    }

    /**
     * Removes the braces, then the first character whatever it is. An empty string left after
     * brace removal makes substring throw StringIndexOutOfBoundsException.
     */
    String stripSigil(String s) {
        return stripBraces(s).substring(1);
    }

    String stripBraces(String s)
    {
        // Braces are removed only from strings longer than two characters: "{}" stays as it is,
        // and "{x}" becomes "x".
        if(s.length() > 2 && s.charAt(0) == '{' && s.charAt(s.length() - 1) == '}') {
            return s.substring(1, s.length() - 1);
        }
        else {
            return s;
        }
    }

    // ---- IFieldManager under the names its callers use; each one answers from the lists above ----

    @Override
    public int getFieldCount() {
        // Counts database fields only.
        return getDatabaseFieldCount();
    }

    @Override
    public DatabaseFieldDefinition getDatabaseFieldByKey(String fullyQualifiedName) {
        return findDatabaseField(fullyQualifiedName);
    }

    @Override
    public List<FormulaFieldDefinitionBase> getFormulaFieldBases() {
        return getAllFormulaFieldBases();
    }

    @Override
    public List<FormulaFieldDefinition> getFormulaFields() {
        return getVisibleFormulaFields();
    }

    @Override
    public int getFormulaFieldCount() {
        return countFormulaFields(true, false);
    }

    /**
     * countRuntimeFormulas is passed as standardOnly and includeHiddenFormulas as
     * includeGroupNameFormulas. A true first flag therefore selects standard-only counting and
     * turns off the 0x8000 built-in lookup.
     */
    @Override
    public FormulaFieldDefinition getFormulaFieldAt(int index, boolean countRuntimeFormulas, boolean includeHiddenFormulas) {
        return findFormulaField(index, countRuntimeFormulas, includeHiddenFormulas);
    }

    @Override
    public FormulaFieldDefinition getFormulaFieldByName(String formulaName) {
        return findFormulaFieldByName(formulaName);
    }

    @Override
    public CustomFunctionFieldDefinition getCustomFunctionFieldByName(String name) {
        return findCustomFunctionField(name);
    }

    @Override
    public int getCustomFunctionFieldCount() {
        return customFunctionFields.size();
    }

    @Override
    public int getGroupCount() {
        return summaryFields.size();
    }

    @Override
    public RunningTotalFieldDefinition getRunningTotalFieldByName(String runningTotalName) {
        return findRunningTotalField(runningTotalName);
    }

    @Override
    public int getRunningTotalFieldCount() {
        return getRunningTotalCount();
    }

    @Override
    public GroupNameFieldDefinition getGroupNameFieldAt(int index) {
        return getGroupNameField(index);
    }

    /**
     * This method and getGroupNameFieldOfType both search with findGroupNameField, so they give
     * the same answer.
     */
    @Override
    public GroupNameFieldDefinition getGroupNameFieldByType(GroupType groupType, int groupNumber) {
        return findGroupNameField(groupType, groupNumber);
    }

    @Override
    public GroupNameFieldDefinition getGroupNameFieldOfType(GroupType groupType, int groupNumber) {
        return findGroupNameField(groupType, groupNumber);
    }

    /**
     * Goes through getFieldByName, which answers null at this level.
     */
    @Override
    public FieldDefinition getFieldByQualifiedName(String qualifiedName) {
        return getFieldByName(qualifiedName);
    }

    /**
     * Same search as getParameterFieldById, skipping null entries.
     */
    @Override
    public ParameterFieldDefinition getParameterFieldByNumber(int parameterNumber) {
        for (ParameterFieldDefinition field : parameterFields) {
            if ((field != null) && (parameterNumber == field.getSequenceNumber())) {
                return field;
            }
        }
        return null;
    }

    @Override
    public int getSQLExpressionFieldCount() {
        return getSqlExpressionFieldCount();
    }

    @Override
    public int getReportObjectCount() {
        return getSqlExpressionFieldCount();
    }

    @Override
    public FieldDefinition getFieldById(FieldID id) {
        return findField(id);
    }

    /**
     * Returns the held summary equivalent to the id, or null, via findOrAddSummaryField.
     */
    @Override
    public SummaryFieldDefinition getSummaryField(SummaryFieldID fieldId) {
        return findOrAddSummaryField(fieldId);
    }

    /**
     * summaryOptions becomes the percentage flag and condition the value passed in the
     * group-number position. condFieldAreaPair supplies the nesting level when it is a group area
     * pair.
     */
    @Override
    public SummaryFieldDefinition createSummaryField(SummaryOperation summaryOperation, boolean summaryOptions, int condition, FieldDefinition summarizedField, FieldDefinition conditionField, AreaPair areaPair, AreaPair condFieldAreaPair) {
        return addSummaryField(summaryOperation, summaryOptions, condition, summarizedField, conditionField, areaPair, condFieldAreaPair);
    }

    @Override
    public SummaryFieldDefinition createHierarchicalSummaryField(AreaPair areaPair, FieldDefinition onField, SummaryOperation summaryOperation, FieldDefinition withField, int condition, HierarchicalSummaryType hierarchyType, int hierarchySectionIndex, boolean summaryOptions) {
        return addSummaryField(areaPair, onField, summaryOperation, withField, condition, hierarchyType, hierarchySectionIndex, summaryOptions);
    }

    @Override
    public SummaryFieldDefinition createCrossTabSummaryField(CrossTabObject crossTabObject, FieldDefinition summarizedField, SummaryOperation summaryOperation, FieldDefinition secondaryField, int condition, SummaryFieldDefinitionBase.SummaryType summaryType, int index) {
        return addSummaryField(crossTabObject, summarizedField, summaryOperation, secondaryField, condition, summaryType, index);
    }

    /**
     * Adds the special variable when it is missing, unlike getSpecialVarFieldOfType, which only
     * looks it up.
     */
    @Override
    public SpecialVarFieldDefinition getSpecialVarField(SpecialVarFieldType specialVarType) {
        return getOrAddSpecialVarField(specialVarType);
    }

    /**
     * Matches on formula form, case-sensitively.
     */
    @Override
    public SpecialVarFieldDefinition getSpecialVarFieldByName(String fullyQualifiedName) {
        return findSpecialVarFieldByFormulaForm(fullyQualifiedName);
    }

    @Override
    public SpecialVarFieldDefinition getSpecialVarFieldOfType(SpecialVarFieldType specialVarType) {
        return findSpecialVarField(specialVarType);
    }

    @Override
    public SpecialVarFieldDefinition getSpecialVarFieldAt(int arrayIndex) {
        return getSpecialVarField(arrayIndex);
    }

    /**
     * fieldName is handled by findFormulaFieldByNameAndKind as a sigiled formula name, and
     * formulaKind is the text that each candidate's formula text must equal.
     */
    @Override
    public FieldDefinition findFieldByTableAndColumn(String fieldName, String formulaKind) {
        return findFormulaFieldByNameAndKind(fieldName, formulaKind);
    }

    // ---- the lookups and field records of the field manager under the names its records call ----

    /**
     * The column comes first, as in FieldDefinitionArchiver.getDatabaseFieldByTable; a field not in
     * use yet is added, as getDatabaseField does.
     */
    public DatabaseFieldDefinition findDatabaseField(String columnName, String tableName) throws FieldNotFoundException {
        // Joins table and column with a dot, so ("Amount", "Orders") looks up "Orders.Amount".
        return getDatabaseField(tableName + "." + columnName);
    }

    public FormulaFieldDefinition findFormulaField(String name) {
        return findFormulaFieldByName(name);
    }

    public SQLExpressionFieldDefinition findSQLExpression(String name) {
        return getSQLExpressionFieldByName(name);
    }

    public ParameterFieldDefinition findParameterByNumber(int number) {
        return getParameterFieldByNumber(number);
    }

    public boolean isInUse(FieldDefinition field) {
        return isFieldInUse(field);
    }

    /**
     * @return the index of the field among the fields of its kind, or -1 when this manager does not
     *         hold it.
     */
    abstract int getFieldIndex(FieldDefinition field);

    /**
     * @return the field of that kind at that index, or null.
     */
    abstract FieldDefinition getFieldByIndex(FieldDefinitionType type, int index);

    abstract void removeField(FieldDefinition field);

    abstract void removeParameterField(ParameterFieldDefinition field, boolean notify);

    /**
     * A field counts as registered whenever the subclass finds it among the fields of its kind.
     */
    public boolean isRegistered(FieldDefinition field) {
        return getFieldIndex(field) >= 0;
    }

    public int getDefinitionId(FieldDefinition field) {
        return getFieldIndex(field);
    }

    public FieldDefinition findDefinition(FieldDefinitionType type, int id) {
        return getFieldByIndex(type, id);
    }

    /**
     * Section-aware load delegated to loadSectionFieldDefinition; the record-archive overload
     * below takes the plain loadFieldDefinition path.
     */
    public FieldDefinition loadFieldReference(IInputArchive archive, Section section) throws SaveLoadException, ArchiveException {
        return loadSectionFieldDefinition(archive, section);
    }

    public void writeFieldRef(FieldDefinition field, ITslvOutputRecordArchive archive) throws ArchiveException {
        saveFieldDefinition(field, archive);
    }

    public FieldDefinition readFieldRef(ITslvInputRecordArchive archive) throws ArchiveException {
        return loadFieldDefinition(archive);
    }

    public FieldDefinition loadFieldReference(ITslvInputRecordArchive archive) throws ArchiveException {
        return loadFieldDefinition(archive);
    }

    public void writeSummaryField(SummaryFieldDefinition field, ITslvOutputRecordArchive archive) throws ArchiveException {
        saveFieldDefinition(field, archive);
    }

    public SummaryFieldDefinition loadSummaryField(ITslvInputRecordArchive archive) throws ArchiveException {
        // The cast assumes the next reference is a summary; any other kind throws
        // ClassCastException.
        return (SummaryFieldDefinition) loadFieldDefinition(archive);
    }

    // Format formulas in records: the property records call these under four names.
    public void writeFormula(FormatFormulaFieldDefinition formula, ITslvOutputRecordArchive archive) throws ArchiveException {
        saveFieldDefinition(formula, archive);
    }

    public FormatFormulaFieldDefinition readFormula(ITslvInputRecordArchive archive) throws ArchiveException {
        // The cast requires the record to hold a format formula reference; any other kind throws
        // ClassCastException.
        return (FormatFormulaFieldDefinition) loadFieldDefinition(archive);
    }

    /**
     * Each alias pair below routes through writeFormula and readFormula, so every name writes and
     * reads the same record form.
     */
    public void saveFormula(FormatFormulaFieldDefinition formula, ITslvOutputRecordArchive archive) throws ArchiveException {
        writeFormula(formula, archive);
    }

    public FormatFormulaFieldDefinition loadFormula(ITslvInputRecordArchive archive) throws ArchiveException {
        return readFormula(archive);
    }

    public void saveFormulaRecord(FormatFormulaFieldDefinition formula, ITslvOutputRecordArchive archive) throws ArchiveException {
        writeFormula(formula, archive);
    }

    public FormatFormulaFieldDefinition loadFormulaRecord(ITslvInputRecordArchive archive) throws ArchiveException {
        return readFormula(archive);
    }

    public void writeFormulaField(FormatFormulaFieldDefinition formula, ITslvOutputRecordArchive archive) throws ArchiveException {
        writeFormula(formula, archive);
    }

    public FormatFormulaFieldDefinition readFormulaField(ITslvInputRecordArchive archive) throws ArchiveException {
        return readFormula(archive);
    }
}
