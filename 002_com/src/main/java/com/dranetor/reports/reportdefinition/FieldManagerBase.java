/*
 * Keeps a report's field definitions, grouped by kind into lists, with lookup maps beside some of
 * them, and offers counting, indexed access, lookup, find-or-create and persistence over them.
 * Formula, parameter, running total and SQL expression lookups put a prefix character in front of
 * the bare name and compare it, ignoring case, with each definition's short form; the formula
 * lookup uses a map once one is built and a linear scan otherwise. Summary, group name and special
 * variable fields come from find-or-create methods, which return an existing equal definition
 * instead of adding a second one. Saving runs store, which writes the counts, and then
 * storeObjectMembers, which writes the definitions. Loading mirrors this: load reads the counts
 * and pads the lists with null slots, and loadObjectMembers then fills those slots in the same
 * category order.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.enums.HierarchicalSummaryType;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.formulas.FormulaService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Declared abstract, so it is only instantiated through a subclass, and both constructors are
 * package-private, so only subclasses in this package can call them.
 */
public abstract class FieldManagerBase implements IFieldManager
{
    /**
     * Used only for debug messages while loading; each call is guarded by isDebugEnabled, so the
     * message strings are built only when debug output is on.
     */
    private static final Logger logger;
    /**
     * Owning report definition, set by the constructors and again by load. It answers in-use
     * checks, area pair and cross-tab lookups and the report-level formulas.
     */
    protected ReportDefinition reportDefinition;
    /**
     * Each list holds one kind of definition in report order; the getNth methods index into these
     * lists, and load and loadObjectMembers reserve and fill them slot by slot.
     */
    protected List<DatabaseFieldDefinition> databaseFieldDefs;
    protected List<FormulaFieldDefinition> formulaFieldDefs;
    protected List<CustomFunctionFieldDefinition> customFunctionFieldDefs;
    protected List<SpecialVarFieldDefinition> specialVarFieldDefs;
    protected List<SummaryFieldDefinition> summaryFieldDefs;
    protected List<GroupNameFieldDefinition> groupNameFieldDefs;
    protected List<ParameterFieldDefinition> parameterFieldDefs;
    protected List<RunningTotalFieldDefinition> runningTotalFieldDefs;
    protected List<SQLExpressionFieldDefinition> sqlExpressionFields;
    /**
     * Keyed by the lower-cased template name, which findTemplateFieldDef also lower-cases before
     * the lookup.
     */
    protected Map<String, TemplateFieldDefinition> templateFieldDefs;
    /**
     * Null until buildFormulaFieldMap runs, and null again after discardFormulaFieldMap. While
     * present it maps lower-cased short forms to formulas and is the only source
     * findFormulaFieldDef consults.
     */
    protected Map<String, FormulaFieldDefinition> formulaFieldDefMap;
    /**
     * Maps the lower-cased, trimmed long form of a database field to its definition;
     * loadObjectMembers adds only the first definition for each key, so the map is smaller than
     * the list when long forms repeat.
     */
    protected Map<String, DatabaseFieldDefinition> databaseFieldDefMap;
    /**
     * Maps a database field key with its CR LF sequences replaced by single spaces back to the key
     * as registered, so a name written with spaces still finds a field whose name spans lines.
     */
    protected Map<String, String> databaseFieldDefCarriageReturnMap;
    /**
     * Maps the lower-cased full names of summaries added through
     * getSummaryField(SummaryFieldDefinition); placeholder-operation summaries are kept out, and
     * loading adds nothing to it.
     */
    protected Map<String, SummaryFieldDefinition> summaryFieldDefMap;
    /**
     * Lookup by type for special variable fields, kept in step with specialVarFieldDefs by
     * makeSpecialVarFieldDef and loadObjectMembers.
     */
    protected Map<SpecialVarFieldType, SpecialVarFieldDefinition> specialVarFieldDefMap;
    protected boolean sortedParameterFieldDefs;
    /**
     * Read through getCacheLongFieldNames; the first constructor turns it on and the copy
     * constructor carries over the original's value.
     */
    protected boolean cacheLongFieldNames;
    /**
     * Count read by load and used by loadObjectMembers to know how many stored special variable
     * records to read before the summaries.
     */
    protected int nSpecialVarFieldDefsToLoad;
    /**
     * Next candidate parameter ID; getNextParameterID keeps it within 0 to 65534, and
     * updateNextParameterID only ever raises it.
     */
    private int nextParameterID;
    /**
     * Set to CR LF in the static block and used by updateDatabaseFieldDefMap as the pattern whose
     * matches are replaced with a space when building database key aliases.
     */
    protected static String carriageReturnString;
    
    /**
     * Starts each collection empty except the formula map, which stays null until built, and then
     * turns long-name caching on; called with true, the setter only records the flag, so nothing
     * is discarded.
     */
    FieldManagerBase(final ReportDefinition reportDefinition) {
        this.reportDefinition = null;
        this.databaseFieldDefs = new ArrayList<DatabaseFieldDefinition>();
        this.formulaFieldDefs = new ArrayList<FormulaFieldDefinition>();
        this.customFunctionFieldDefs = new ArrayList<CustomFunctionFieldDefinition>();
        this.specialVarFieldDefs = new ArrayList<SpecialVarFieldDefinition>();
        this.summaryFieldDefs = new ArrayList<SummaryFieldDefinition>();
        this.groupNameFieldDefs = new ArrayList<GroupNameFieldDefinition>();
        this.parameterFieldDefs = new ArrayList<ParameterFieldDefinition>();
        this.runningTotalFieldDefs = new ArrayList<RunningTotalFieldDefinition>();
        this.sqlExpressionFields = new ArrayList<SQLExpressionFieldDefinition>();
        this.templateFieldDefs = new HashMap<String, TemplateFieldDefinition>();
        this.formulaFieldDefMap = null;
        this.databaseFieldDefMap = new HashMap<String, DatabaseFieldDefinition>();
        this.databaseFieldDefCarriageReturnMap = new HashMap<String, String>();
        this.summaryFieldDefMap = new HashMap<String, SummaryFieldDefinition>();
        this.specialVarFieldDefMap = new HashMap<SpecialVarFieldType, SpecialVarFieldDefinition>();
        this.sortedParameterFieldDefs = false;
        this.cacheLongFieldNames = false;
        this.nSpecialVarFieldDefsToLoad = 0;
        this.nextParameterID = 0;
        this.reportDefinition = reportDefinition;
        this.setCacheLongFieldNames(true);
    }
    
    /**
     * Each list and map gets its own container filled with the same definition objects, so adding
     * or removing entries in the copy leaves the original's collections alone, while edits to a
     * definition show in both. The custom function list differs: the copy keeps the very same list
     * object, so additions through either manager appear in both. nextParameterID restarts at 0,
     * and getNextParameterID copes with that by skipping IDs already in use.
     */
    FieldManagerBase(final FieldManagerBase original) {
        this.reportDefinition = null;
        this.databaseFieldDefs = new ArrayList<DatabaseFieldDefinition>();
        this.formulaFieldDefs = new ArrayList<FormulaFieldDefinition>();
        this.customFunctionFieldDefs = new ArrayList<CustomFunctionFieldDefinition>();
        this.specialVarFieldDefs = new ArrayList<SpecialVarFieldDefinition>();
        this.summaryFieldDefs = new ArrayList<SummaryFieldDefinition>();
        this.groupNameFieldDefs = new ArrayList<GroupNameFieldDefinition>();
        this.parameterFieldDefs = new ArrayList<ParameterFieldDefinition>();
        this.runningTotalFieldDefs = new ArrayList<RunningTotalFieldDefinition>();
        this.sqlExpressionFields = new ArrayList<SQLExpressionFieldDefinition>();
        this.templateFieldDefs = new HashMap<String, TemplateFieldDefinition>();
        this.formulaFieldDefMap = null;
        this.databaseFieldDefMap = new HashMap<String, DatabaseFieldDefinition>();
        this.databaseFieldDefCarriageReturnMap = new HashMap<String, String>();
        this.summaryFieldDefMap = new HashMap<String, SummaryFieldDefinition>();
        this.specialVarFieldDefMap = new HashMap<SpecialVarFieldType, SpecialVarFieldDefinition>();
        this.sortedParameterFieldDefs = false;
        this.cacheLongFieldNames = false;
        this.nSpecialVarFieldDefsToLoad = 0;
        this.nextParameterID = 0;
        this.cacheLongFieldNames = original.cacheLongFieldNames;
        this.customFunctionFieldDefs = original.customFunctionFieldDefs;
        this.databaseFieldDefMap.putAll(original.databaseFieldDefMap);
        this.databaseFieldDefCarriageReturnMap.putAll((Map<? extends String, ? extends String>)original.databaseFieldDefCarriageReturnMap);
        this.databaseFieldDefs.addAll(original.databaseFieldDefs);
        // The formula map is copied only when the original has built one, so a copy of a manager
        // without a map keeps using the linear scan.
        if (original.formulaFieldDefMap != null) {
            this.formulaFieldDefMap = new HashMap<String, FormulaFieldDefinition>(original.formulaFieldDefMap);
        }
        this.formulaFieldDefs.addAll(original.formulaFieldDefs);
        this.groupNameFieldDefs.addAll(original.groupNameFieldDefs);
        this.nSpecialVarFieldDefsToLoad = original.nSpecialVarFieldDefsToLoad;
        this.parameterFieldDefs.addAll(original.parameterFieldDefs);
        this.reportDefinition = original.reportDefinition;
        this.runningTotalFieldDefs.addAll(original.runningTotalFieldDefs);
        this.sortedParameterFieldDefs = original.sortedParameterFieldDefs;
        this.specialVarFieldDefMap.putAll(original.specialVarFieldDefMap);
        this.specialVarFieldDefs.addAll(original.specialVarFieldDefs);
        this.sqlExpressionFields.addAll(original.sqlExpressionFields);
        this.summaryFieldDefs.addAll(original.summaryFieldDefs);
        this.summaryFieldDefMap.putAll(original.summaryFieldDefMap);
        this.templateFieldDefs.putAll(original.templateFieldDefs);
    }
    
    public IReportDefinition getReportDefinition() {
        return this.reportDefinition;
    }
    
    /**
     * Returns the first ID, counting up from nextParameterID, that no parameter holds, and leaves
     * nextParameterID one past it; the counter is reset to 0 whenever it falls outside 0 to 65534.
     * Example: with the counter at 3 and IDs 3 and 4 taken, 3 and 4 are rejected, 5 is returned
     * and the counter ends at 6.
     */
    int getNextParameterID() {
        if (this.nextParameterID < 0 || this.nextParameterID >= 65535) {
            this.nextParameterID = 0;
        }
        int candidateID;
        // The range check repeats inside the loop because each rejected candidate advances the
        // counter. Example: if 65534 is taken, the counter reaches 65535, is reset, and the next
        // candidate is 0.
        for (candidateID = this.nextParameterID++; this.findParameterFieldDef(candidateID) != null; candidateID = this.nextParameterID++) {
            if (this.nextParameterID < 0 || this.nextParameterID >= 65535) {
                this.nextParameterID = 0;
            }
        }
        return candidateID;
    }
    
    /**
     * Called with an ID already in use so that fresh IDs start above it; it never lowers the
     * counter. Example: counter 5 and inUseID 7 give 8, while counter 9 and inUseID 7 leave 9.
     */
    void updateNextParameterID(final int inUseID) {
        if (this.nextParameterID < inUseID + 1) {
            this.nextParameterID = inUseID + 1;
        }
    }
    
    protected IReportDataFoundation getReportDataFoundation() {
        return this.reportDefinition.getReportDataFoundation();
    }
    
    public int getNDatabaseFields() {
        return this.databaseFieldDefs.size();
    }
    
    /**
     * Throws IndexOutOfBoundsException for an n outside the list; the summary, parameter and
     * similar getters instead return null when their list is empty.
     */
    public DatabaseFieldDefinition getNthDatabaseField(final int n) {
        return this.databaseFieldDefs.get(n);
    }
    
    /**
     * Goes through List.indexOf, so the match uses equals, and the result is -1 when the field is
     * absent.
     */
    public int getDatabaseFieldDefinitionIndex(final DatabaseFieldDefinition field) {
        return this.databaseFieldDefs.indexOf(field);
    }
    
    /**
     * Turns a key written with spaces back into the CR LF key it was registered under. The lookup
     * lower-cases and trims its argument, but a key with no alias comes back unchanged, case and
     * spacing included. Example: with alias "tbl.first name" for "tbl.first\r\nname", the input
     * "TBL.First Name " returns "tbl.first\r\nname".
     */
    String getOriginalName(final String fieldMapKey) {
        String editedKey = fieldMapKey;
        if (this.databaseFieldDefCarriageReturnMap.containsKey(fieldMapKey.toLowerCase().trim())) {
            editedKey = this.databaseFieldDefCarriageReturnMap.get(fieldMapKey.toLowerCase().trim());
        }
        return editedKey;
    }
    
    /**
     * Resolves the alias first, then tries the map with the lower-cased, trimmed key, and
     * otherwise compares the untrimmed key, ignoring case, with each field's short form. The map
     * is keyed by long forms when filled during loading, while the scan matches short forms, so a
     * name in either form can succeed; null comes back when neither matches.
     */
    public DatabaseFieldDefinition findDatabaseFieldDef(final String formulaForm) {
        final String key = this.getOriginalName(formulaForm);
        if (this.databaseFieldDefMap != null) {
            final DatabaseFieldDefinition fieldDef = this.databaseFieldDefMap.get(key.toLowerCase().trim());
            if (fieldDef != null) {
                return fieldDef;
            }
        }
        for (final DatabaseFieldDefinition fieldDef2 : this.databaseFieldDefs) {
            if (key.equalsIgnoreCase(fieldDef2.getShortForm())) {
                return fieldDef2;
            }
        }
        return null;
    }
    
    /**
     * Custom functions come first, followed by the whole result of getAllFormulas.
     */
    public List<FormulaFieldDefinitionBase> getAllFormulasAndCustomFunctions() {
        final List<FormulaFieldDefinitionBase> formulasAndCustomFunctions = new ArrayList<FormulaFieldDefinitionBase>();
        formulasAndCustomFunctions.addAll(this.customFunctionFieldDefs);
        formulasAndCustomFunctions.addAll(this.getAllFormulas());
        return formulasAndCustomFunctions;
    }
    
    /**
     * Gathers the formula list, the parameters' LOV formulas and the template fields, then the six
     * report-level selection and search formulas, in that order. The six report-level entries are
     * added whatever their getters return, so the list always ends with them.
     */
    public List<FormulaFieldDefinition> getAllFormulas() {
        final List<FormulaFieldDefinition> formulas = new ArrayList<FormulaFieldDefinition>();
        formulas.addAll(this.formulaFieldDefs);
        formulas.addAll(this.getLOVFormulas());
        // Template definitions are added in the map's iteration order, which a HashMap does not
        // specify.
        formulas.addAll((Collection<? extends FormulaFieldDefinition>)this.templateFieldDefs.values());
        formulas.add(this.reportDefinition.getRecordSelectionFormula());
        formulas.add(this.reportDefinition.getGroupSelectionFormula());
        formulas.add(this.reportDefinition.getRecordSearchFormula());
        formulas.add(this.reportDefinition.getSavedDataSelectionFormula());
        formulas.add(this.reportDefinition.getGroupSearchFormula());
        formulas.add(this.reportDefinition.getViewTimeRecordSelectionFormula());
        return formulas;
    }
    
    /**
     * The set keeps a formula shared by several parameters only once, and the resulting order
     * follows the HashSet and is unspecified.
     */
    private Set<FormulaFieldDefinition> getLOVFormulas() {
        final Set<FormulaFieldDefinition> lovFormulas = new HashSet<FormulaFieldDefinition>();
        for (final ParameterFieldDefinition parameterFieldDefinition : this.parameterFieldDefs) {
            lovFormulas.addAll(parameterFieldDefinition.getLOVFormulas());
        }
        return lovFormulas;
    }
    
    /**
     * Keeps only formulas whose isReportFormula is true, in list order; group name formulas are
     * not included here.
     */
    public List<FormulaFieldDefinition> getReportFormulas() {
        final List<FormulaFieldDefinition> reportFormulas = new ArrayList<FormulaFieldDefinition>();
        for (final FormulaFieldDefinition fieldDef : this.formulaFieldDefs) {
            if (fieldDef.isReportFormula()) {
                reportFormulas.add(fieldDef);
            }
        }
        return reportFormulas;
    }
    
    /**
     * Counts report formulas only, the same filter getNthFormulaField(int) applies, so the two
     * index the same sequence.
     */
    public int getNFormulaFields() {
        return this.getNFormulaFields(true, false);
    }
    
    /**
     * When nothingButReportFormulas is false, includeNameFormulas is ignored and every formula
     * counts. Otherwise a formula counts if it is a report formula, or a group name formula while
     * includeNameFormulas is true. Passing the same flags to getNthFormulaField keeps counts and
     * indices in agreement.
     */
    public int getNFormulaFields(final boolean nothingButReportFormulas, final boolean includeNameFormulas) {
        if (!nothingButReportFormulas) {
            return this.formulaFieldDefs.size();
        }
        int nFormulasSoFar = 0;
        for (final FormulaFieldDefinition fieldDef : this.formulaFieldDefs) {
            if (fieldDef.isReportFormula() || (includeNameFormulas && fieldDef.isGroupNameFormula())) {
                ++nFormulasSoFar;
            }
        }
        return nFormulasSoFar;
    }
    
    public FormulaFieldDefinition getNthFormulaField(final int n) {
        return this.getNthFormulaField(n, true, false);
    }
    
    /**
     * Returns null for -1, for a flagged index with an unknown code, for an index past the list
     * and for an index past the last matching formula. The 0x8000 flag is honoured only when
     * reportFormulasOnly is false; when it is true, a flagged value is treated as a plain index
     * and gives null unless the list is that long.
     */
    public FormulaFieldDefinition getNthFormulaField(final int n, final boolean reportFormulasOnly, final boolean includeNameFormulas) {
        if (n == -1) {
            return null;
        }
        // Indices flagged with 0x8000 address the report's built-in selection and search formulas.
        if (!reportFormulasOnly && (n & 0x8000) != 0x0) {
            // The low fifteen bits select the formula. Example: 0x8003 masks to 3 and returns the
            // record search formula, and 0x800A masks to 10 and returns the view-time record
            // selection formula.
            switch (n & 0x7FFF) {
                case 1: {
                    return this.reportDefinition.getRecordSelectionFormula();
                }
                case 2: {
                    return this.reportDefinition.getGroupSelectionFormula();
                }
                case 3: {
                    return this.reportDefinition.getRecordSearchFormula();
                }
                case 4: {
                    return this.reportDefinition.getGroupSearchFormula();
                }
                case 10: {
                    return this.reportDefinition.getViewTimeRecordSelectionFormula();
                }
                case 23: {
                    return this.reportDefinition.getSavedDataSelectionFormula();
                }
                default: {
                    return null;
                }
            }
        }
        else {
            // This compares against the full list size before any filtering, so an n at or beyond
            // the list length gives null in both modes.
            if (n >= this.formulaFieldDefs.size()) {
                return null;
            }
            if (!reportFormulasOnly) {
                return this.formulaFieldDefs.get(n);
            }
            // Counting starts at -1 so that the first match is index 0. Example: for [A report, B
            // group name, C report], n 1 returns C when includeNameFormulas is false and B when it
            // is true.
            int nFormulasSoFar = -1;
            for (final FormulaFieldDefinition fieldDef : this.formulaFieldDefs) {
                if (fieldDef.isReportFormula() || (includeNameFormulas && fieldDef.isGroupNameFormula())) {
                    ++nFormulasSoFar;
                    if (nFormulasSoFar == n) {
                        return fieldDef;
                    }
                    continue;
                }
            }
            return null;
        }
    }
    
    /**
     * Rebuilds the map from scratch, keyed by lower-cased short form. If two formulas share a key,
     * the later one wins, whereas the list scan in findFormulaFieldDef would return the earlier
     * one.
     */
    void buildFormulaFieldMap() {
        final int nFormulaFields = this.formulaFieldDefs.size();
        this.formulaFieldDefMap = new HashMap<String, FormulaFieldDefinition>(nFormulaFields);
        for (int i = 0; i < nFormulaFields; ++i) {
            final FormulaFieldDefinition fieldDef = this.formulaFieldDefs.get(i);
            this.formulaFieldDefMap.put(fieldDef.getShortForm().toLowerCase(), fieldDef);
        }
    }
    
    /**
     * Once the map is dropped, findFormulaFieldDef scans the list again and so sees formulas added
     * since the last build.
     */
    void discardFormulaFieldMap() {
        this.formulaFieldDefMap = null;
    }
    
    public FormulaFieldDefinition findFormulaFieldDef(final String formulaLanguageName) {
        final String formulaForm = '@' + formulaLanguageName;
        if (this.formulaFieldDefMap != null) {
            return this.formulaFieldDefMap.get(formulaForm.toLowerCase());
        }
        for (final FormulaFieldDefinition fieldDef : this.formulaFieldDefs) {
            if (formulaForm.equalsIgnoreCase(fieldDef.getShortForm())) {
                return fieldDef;
            }
        }
        return null;
    }
    
    /**
     * Appends to the list only; a formula map that is already built is left as it was.
     */
    void addFormulaFieldDef(final FormulaFieldDefinition newFieldDef) {
        this.formulaFieldDefs.add(newFieldDef);
    }
    
    /**
     * Runs four checks in order, and the first failure throws its own exception. The name must be
     * a valid formula language name and must not match an existing custom function, ignoring case.
     * It must also not be a name the document's formula service already defines, or a non-local
     * variable name. Returning normally means the name passed all four.
     */
    public void checkCustomFunctionFieldDefName(final String aName) throws ReportModificationException {
        if (!FormulaService.isValidFormulaLanguageName(aName)) {
            throw new ReportModificationException("JRC00001132", "", ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsInvalid", aName);
        }
        if (this.findCustomFunctionFieldDef(aName) != null) {
            throw new ReportModificationException("JRC00001133", "", ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsDuplicate", aName);
        }
        final ReportDocument repDoc = this.getReportDefinition().getDocument();
        if (repDoc.getFormulaService().isDefinedFormulaLanguageName(aName)) {
            throw new ReportModificationException("JRC00001134", "", ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsAlreadyDefined", aName);
        }
        if (repDoc.getVariableManager().isNonLocalVariableName(aName)) {
            throw new ReportModificationException("JRC00001135", "", ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsANonLocalVariableName", aName);
        }
    }
    
    /**
     * Appends without checking the name; the naming rules are applied in
     * checkCustomFunctionFieldDefName.
     */
    void addCustomFunctionFieldDef(final CustomFunctionFieldDefinition newCustomFunctionDef) {
        this.customFunctionFieldDefs.add(newCustomFunctionDef);
    }
    
    /**
     * Compares the bare name, with no prefix, ignoring case; a null name returns null before the
     * loop.
     */
    public CustomFunctionFieldDefinition findCustomFunctionFieldDef(final String functionName) {
        if (functionName == null) {
            return null;
        }
        for (final CustomFunctionFieldDefinition fieldDef : this.customFunctionFieldDefs) {
            if (functionName.equalsIgnoreCase(fieldDef.getName())) {
                return fieldDef;
            }
        }
        return null;
    }
    
    /**
     * Returns the list itself, not a copy, so a caller's changes go straight into this manager and
     * into any manager made from it by the copy constructor, which shares this list.
     */
    public List<CustomFunctionFieldDefinition> getCustomFunctions() {
        return this.customFunctionFieldDefs;
    }
    
    /**
     * Lower-cases the name to match how the template map is keyed; a null name returns null.
     */
    public TemplateFieldDefinition findTemplateFieldDef(final String name) {
        if (name == null) {
            return null;
        }
        return this.templateFieldDefs.get(name.toLowerCase());
    }
    
    public int getNSummaryFields() {
        return this.summaryFieldDefs.size();
    }
    
    /**
     * Gives null only when the list is empty; on a non-empty list an out-of-range n still throws
     * IndexOutOfBoundsException. The running total, group name, parameter and SQL expression
     * getters below behave the same way.
     */
    public SummaryFieldDefinition getNthSummaryField(final int n) {
        return (this.getNSummaryFields() == 0) ? null : this.summaryFieldDefs.get(n);
    }
    
    /**
     * Counts summaries whose area pair is a group area pair; summaries with a null area pair or
     * another kind are left out, and the instanceof test on its own already rejects null.
     */
    public int getNSummaryFieldsInGroups() {
        int nInGroups = 0;
        for (int i = 0, totalSummaries = this.summaryFieldDefs.size(); i < totalSummaries; ++i) {
            final SummaryFieldDefinition summaryFieldDefinition = this.summaryFieldDefs.get(i);
            final AreaPair areaPair = summaryFieldDefinition.getAreaPair();
            if (areaPair != null && areaPair instanceof AreaPair.GroupAreaPair) {
                ++nInGroups;
            }
        }
        return nInGroups;
    }
    
    /**
     * The returned view cannot be changed by the caller, but it reflects later changes to this
     * list.
     */
    public List<RunningTotalFieldDefinition> getRunningTotals() {
        return Collections.unmodifiableList((List<? extends RunningTotalFieldDefinition>)this.runningTotalFieldDefs);
    }
    
    public RunningTotalFieldDefinition getNthRunningTotalField(final int n) {
        return (this.runningTotalFieldDefs.size() == 0) ? null : this.runningTotalFieldDefs.get(n);
    }
    
    /**
     * Puts '#' in front of the name and compares it, ignoring case, with each short form, so the
     * caller passes the name without its prefix.
     */
    public RunningTotalFieldDefinition findRunningTotalFieldDef(final String fullName) {
        final String formulaForm = '#' + fullName;
        for (final RunningTotalFieldDefinition fieldDef : this.runningTotalFieldDefs) {
            if (formulaForm.equalsIgnoreCase(fieldDef.getShortForm())) {
                return fieldDef;
            }
        }
        return null;
    }
    
    public int getNGroupNameFields() {
        return this.groupNameFieldDefs.size();
    }
    
    public GroupNameFieldDefinition getNthGroupNameField(final int n) {
        return (this.getNGroupNameFields() == 0) ? null : this.groupNameFieldDefs.get(n);
    }
    
    /**
     * Both the group number and the group type must match; the first match in list order is
     * returned.
     */
    public GroupNameFieldDefinition findGroupNameField(final GroupType groupType, final int groupN) {
        for (final GroupNameFieldDefinition fieldDef : this.groupNameFieldDefs) {
            if (fieldDef.getGroupN() == groupN && fieldDef.getGroupType() == groupType) {
                return fieldDef;
            }
        }
        return null;
    }
    
    /**
     * A read-only view of the current list object. reorderParameters installs a new list, after
     * which a view taken earlier still shows the old order.
     */
    public List<ParameterFieldDefinition> getParameters() {
        return Collections.unmodifiableList((List<? extends ParameterFieldDefinition>)this.parameterFieldDefs);
    }
    
    public int getNParameterFields() {
        return this.parameterFieldDefs.size();
    }
    
    public ParameterFieldDefinition getNthParameterField(final int n) {
        return (this.getNParameterFields() == 0) ? null : this.parameterFieldDefs.get(n);
    }
    
    /**
     * Asks the report definition about each parameter, so the result depends on the report's
     * current usage and costs one check per parameter.
     */
    public int getNParameterFieldsInUse() {
        int nInUse = 0;
        for (final ParameterFieldDefinition parameter : this.parameterFieldDefs) {
            if (this.reportDefinition.fieldIsInUse(parameter)) {
                ++nInUse;
            }
        }
        return nInUse;
    }
    
    /**
     * n is zero-based among in-use parameters only; the counter advances after the comparison, so
     * the first in-use parameter answers n 0. Returns null when fewer than n + 1 parameters are in
     * use.
     */
    public ParameterFieldDefinition getNthParameterFieldInUse(final int n) {
        int nInUse = 0;
        for (final ParameterFieldDefinition parameter : this.parameterFieldDefs) {
            if (this.reportDefinition.fieldIsInUse(parameter)) {
                if (nInUse == n) {
                    return parameter;
                }
                ++nInUse;
            }
        }
        return null;
    }
    
    /**
     * Matches against getOriginalName rather than the short form, with no prefix and ignoring
     * case.
     */
    public ParameterFieldDefinition findParameterFieldDefByOriginalName(final String originalName) {
        for (final ParameterFieldDefinition fieldDef : this.parameterFieldDefs) {
            if (originalName.equalsIgnoreCase(fieldDef.getOriginalName())) {
                return fieldDef;
            }
        }
        return null;
    }
    
    /**
     * Puts '?' in front of the name before comparing with short forms and returns the first match.
     */
    public ParameterFieldDefinition findParameterFieldDef(final String fullName) {
        final String formulaForm = '?' + fullName;
        for (final ParameterFieldDefinition fieldDef : this.parameterFieldDefs) {
            if (formulaForm.equalsIgnoreCase(fieldDef.getShortForm())) {
                return fieldDef;
            }
        }
        return null;
    }
    
    /**
     * Skips null entries, which the list holds after load has padded it and before
     * loadObjectMembers has filled it; getNextParameterID calls this to test each candidate ID.
     */
    public ParameterFieldDefinition findParameterFieldDef(final int parameterFieldID) {
        for (final ParameterFieldDefinition fieldDef : this.parameterFieldDefs) {
            if (fieldDef != null && parameterFieldID == fieldDef.getID()) {
                return fieldDef;
            }
        }
        return null;
    }
    
    /**
     * Moves a parameter by removing it and reinserting it at newIndex, which counts positions
     * after the removal. Example: moving A in [A, B, C] to 2 gives [B, C, A]. An absent parameter,
     * a negative index or an unchanged position leaves the list alone; newIndex must not exceed
     * the list's last index.
     */
    public void updateParameterIndex(final ParameterFieldDefinition parameterFieldDefinition, final int newIndex) {
        final int curIndex = this.parameterFieldDefs.indexOf(parameterFieldDefinition);
        if (curIndex >= 0 && newIndex >= 0 && curIndex != newIndex) {
            this.parameterFieldDefs.remove(curIndex);
            this.parameterFieldDefs.add(newIndex, parameterFieldDefinition);
        }
    }
    
    public int getNSQLExpressionFields() {
        return this.sqlExpressionFields.size();
    }
    
    public SQLExpressionFieldDefinition getNthSQLExpressionField(final int n) {
        return (this.getNSQLExpressionFields() == 0) ? null : this.sqlExpressionFields.get(n);
    }
    
    /**
     * Puts '%' in front of the name before comparing with short forms, ignoring case.
     */
    public SQLExpressionFieldDefinition findSQLExpressionFieldDef(final String fullName) {
        final String formulaForm = '%' + fullName;
        for (final SQLExpressionFieldDefinition fieldDef : this.sqlExpressionFields) {
            if (formulaForm.equalsIgnoreCase(fieldDef.getShortForm())) {
                return fieldDef;
            }
        }
        return null;
    }
    
    /**
     * The ID resolves itself against this manager; a null ID returns null.
     */
    public FieldDefinition findFieldDefinition(final FieldID fieldID) {
        if (fieldID == null) {
            return null;
        }
        return fieldID.getFieldDefinition(this);
    }
    
    public FieldDefinition decodeFieldSpec(final String fieldSpec) {
        return null;
    }
    
    /**
     * Linear search using compareSummaries, so a match follows that method's idea of equal
     * summaries rather than object identity.
     */
    private SummaryFieldDefinition findExistingSummaryFieldDefinition(final SummaryFieldDefinition summaryFieldDefinition) {
        for (final SummaryFieldDefinition fieldDef : this.summaryFieldDefs) {
            if (fieldDef.compareSummaries(summaryFieldDefinition)) {
                return fieldDef;
            }
        }
        return null;
    }
    
    /**
     * Looks a summary up without registering one. It builds a throwaway definition from the ID's
     * parts, searches for an equal existing summary, disposes the throwaway and returns the match
     * or null. The ID is expected to describe exactly one of three kinds: an area pair summary, a
     * cross-tab summary or a detail value grid summary.
     */
    public SummaryFieldDefinition findSummaryFieldDef(final SummaryFieldID summaryFieldID) {
        SummaryFieldDefinition resultFD = null;
        final FieldDefinition summarizedFieldDefinition = this.findFieldDefinition(summaryFieldID.getSummarizedFieldID());
        final SummaryOperation summaryOperation = summaryFieldID.getSummaryOperation();
        final FieldDefinition secondarySummarizedFieldDefinition = this.findFieldDefinition(summaryFieldID.getSecondSummarizedFieldID());
        final int summaryOperationParameter = summaryFieldID.getSummaryOperationParameter();
        final int secondGroupLevelNForPercentage = summaryFieldID.getSecondGroupLevelForPercentage();
        if (summaryFieldID.isAreaPairSummary()) {
            final AreaPairCode areaPairID = summaryFieldID.getAreaPairCode();
            final AreaPair areaPair = this.reportDefinition.getAreaPair(areaPairID.getAreaPairKind(), areaPairID.getGroupN());
            resultFD = new SummaryFieldDefinition(this, areaPair, summarizedFieldDefinition, summaryOperation, secondarySummarizedFieldDefinition, summaryOperationParameter, summaryFieldID.getHierarchicalSummaryType(), secondGroupLevelNForPercentage, summaryFieldID.getPercentageType());
        }
        else if (summaryFieldID.isCrossTabSummary()) {
            final int gridID = summaryFieldID.getCrossTabID();
            CrossTabObject cto = null;
            // Finds the cross-tab by grid ID; if none matches, cto stays null and is passed to the
            // constructor as null.
            for (int nCTO = this.reportDefinition.getNCrossTabObjects(), i = 0; i < nCTO; ++i) {
                final CrossTabObject nthObj = this.reportDefinition.getNthCrossTabObject(i);
                assert nthObj != null;
                if (nthObj.getGridID() == gridID) {
                    cto = nthObj;
                    break;
                }
            }
            resultFD = new SummaryFieldDefinition(this, cto, summarizedFieldDefinition, summaryOperation, secondarySummarizedFieldDefinition, summaryOperationParameter, summaryFieldID.getPercentageType(), secondGroupLevelNForPercentage);
        }
        else if (summaryFieldID.isDetailValueGridSummary()) {
            // The named object is expected to be a visualization or map object whose grid
            // definition is a detail value grid; the asserts check this only when assertions are
            // enabled.
            final Object object = this.reportDefinition.getDocument().lookupNamedObject(summaryFieldID.getValueGridObjectName());
            assert object != null && object instanceof ReportObject;
            final ReportObject objectWithGrid = (ReportObject)object;
            DetailValueGridDefinition dvg = null;
            if (objectWithGrid instanceof VisualizationObject) {
                final ValueGridDefinition vg = ((VisualizationObject)objectWithGrid).getGridDefinition();
                assert vg instanceof DetailValueGridDefinition;
                dvg = (DetailValueGridDefinition)vg;
            }
            else if (objectWithGrid instanceof MapObject) {
                final ValueGridDefinition vg = ((MapObject)objectWithGrid).getGridDefinition();
                assert vg instanceof DetailValueGridDefinition;
                dvg = (DetailValueGridDefinition)vg;
            }
            else {
                assert false;
            }
            resultFD = new SummaryFieldDefinition(this, dvg, summarizedFieldDefinition, summaryOperation, secondarySummarizedFieldDefinition, summaryOperationParameter, summaryFieldID.getHierarchicalSummaryType(), secondGroupLevelNForPercentage, summaryFieldID.getPercentageType());
        }
        // The throwaway is disposed whether or not a match was found, because it was never added
        // to the manager.
        final SummaryFieldDefinition summaryField = this.findExistingSummaryFieldDefinition(resultFD);
        resultFD.dispose();
        return summaryField;
    }
    
    public SummaryFieldDefinition getSummaryField(final SummaryOperation summaryOperation, final boolean isPercentage, final int summaryParameter, final FieldDefinition summarizedFieldDefinition, final FieldDefinition secondarySummarizedFieldDefinition, final AreaPair areaPair, final AreaPair secondaryFieldAreaPair) {
        // Same as the next overload, with HierarchicalSummaryType.none as the display option.
        return this.getSummaryField(summaryOperation, isPercentage, summaryParameter, summarizedFieldDefinition, secondarySummarizedFieldDefinition, areaPair, secondaryFieldAreaPair, HierarchicalSummaryType.none);
    }
    
    /**
     * Takes the second group level from a group area pair, or uses 0 otherwise, and builds a
     * candidate that getSummaryField either registers or replaces with an equal existing summary.
     * The candidate is disposed only when an existing summary came back, so a newly registered one
     * stays live. A true isPercentage maps to otherPercentage and false to notPercentage.
     */
    public SummaryFieldDefinition getSummaryField(final SummaryOperation summaryOperation, final boolean isPercentage, final int summaryParameter, final FieldDefinition summarizedFieldDefinition, final FieldDefinition secondarySummarizedFieldDefinition, final AreaPair areaPair, final AreaPair secondaryFieldAreaPair, final HierarchicalSummaryType summaryDisplayOption) {
        int secondGroupLevelNForPercentage = 0;
        if (secondaryFieldAreaPair != null && secondaryFieldAreaPair instanceof AreaPair.GroupAreaPair) {
            secondGroupLevelNForPercentage = ((AreaPair.GroupAreaPair)secondaryFieldAreaPair).getGroupLevel();
        }
        final SummaryFieldDefinition summaryField = new SummaryFieldDefinition(this, areaPair, summarizedFieldDefinition, summaryOperation, secondarySummarizedFieldDefinition, summaryParameter, summaryDisplayOption, secondGroupLevelNForPercentage, isPercentage ? SummaryFieldDefinitionBase.SummaryType.otherPercentage : SummaryFieldDefinitionBase.SummaryType.notPercentage);
        final SummaryFieldDefinition existingSummaryField = this.getSummaryField(summaryField);
        if (existingSummaryField != summaryField) {
            summaryField.dispose();
        }
        return existingSummaryField;
    }
    
    /**
     * Takes the second group level as given instead of deriving it from an area pair; otherwise it
     * finds or registers the same way as the overload above.
     */
    public SummaryFieldDefinition getSummaryField(final AreaPair areaPair, final FieldDefinition summarizedField, final SummaryOperation summaryOperation, final FieldDefinition secondarySummarizedField, final int summaryParameter, final HierarchicalSummaryType summaryDisplayOption, final int secondGroupLevelNForPercentage, final boolean percentage) {
        final SummaryFieldDefinition summaryField = new SummaryFieldDefinition(this, areaPair, summarizedField, summaryOperation, secondarySummarizedField, summaryParameter, summaryDisplayOption, secondGroupLevelNForPercentage, percentage ? SummaryFieldDefinitionBase.SummaryType.otherPercentage : SummaryFieldDefinitionBase.SummaryType.notPercentage);
        final SummaryFieldDefinition existingSummaryField = this.getSummaryField(summaryField);
        if (existingSummaryField != summaryField) {
            summaryField.dispose();
        }
        return existingSummaryField;
    }
    
    /**
     * Cross-tab version of find-or-register; the percentage type is passed through as given rather
     * than derived from a boolean.
     */
    public SummaryFieldDefinition getCrossTabSummaryField(final CrossTabObject crossTabObj, final FieldDefinition summarizedField, final SummaryOperation summaryOperation, final FieldDefinition secondarySummarizedField, final int summaryParameter, final SummaryFieldDefinitionBase.SummaryType percen, final int secondGroupLevelNForPercentage) {
        final SummaryFieldDefinition summaryField = new SummaryFieldDefinition(this, crossTabObj, summarizedField, summaryOperation, secondarySummarizedField, summaryParameter, percen, secondGroupLevelNForPercentage);
        final SummaryFieldDefinition existingSummaryField = this.getSummaryField(summaryField);
        if (existingSummaryField != summaryField) {
            summaryField.dispose();
        }
        return existingSummaryField;
    }
    
    /**
     * Find-or-register: returns an existing equal summary, or appends the given one and returns
     * it. Callers compare the result with what they passed to tell whether their definition was
     * kept.
     */
    public SummaryFieldDefinition getSummaryField(final SummaryFieldDefinition summaryDef) {
        final SummaryFieldDefinition summaryFieldDef = this.findExistingSummaryFieldDefinition(summaryDef);
        if (summaryFieldDef == null) {
            this.summaryFieldDefs.add(summaryDef);
            // Placeholder-operation summaries stay out of the full-name map, which is why
            // hasDuplicateSummaryFields leaves them out of its count too.
            if (summaryDef.getSummaryOperation() != SummaryOperation.placeHolderOperation) {
                this.summaryFieldDefMap.put(summaryDef.getFullName().toLowerCase(), summaryDef);
            }
            return summaryDef;
        }
        return summaryFieldDef;
    }
    
    /**
     * Find-or-create for a group section name field. A candidate is built for comparison and, if
     * an existing field matches, it is dropped without being added; otherwise the candidate is
     * appended and returned.
     */
    public GroupNameFieldDefinition getGroupNameField(final int groupN) {
        final GroupNameFieldDefinition newFD = new GroupNameFieldDefinition(this, GroupType.groupSection, groupN);
        for (final GroupNameFieldDefinition fieldDef : this.groupNameFieldDefs) {
            if (fieldDef.compareGroupNames(newFD)) {
                return fieldDef;
            }
        }
        this.groupNameFieldDefs.add(newFD);
        return newFD;
    }
    
    boolean getCacheLongFieldNames() {
        return this.cacheLongFieldNames;
    }
    
    /**
     * Turning caching off makes the definitions in the collections below drop their cached long
     * forms so that later reads recompute them; turning it on only records the flag.
     */
    void setCacheLongFieldNames(final boolean value) {
        this.cacheLongFieldNames = value;
        if (!value) {
            for (final DatabaseFieldDefinition fieldDef : this.databaseFieldDefs) {
                fieldDef.discardCachedLongForm();
            }
            for (final FormulaFieldDefinition fieldDef2 : this.formulaFieldDefs) {
                fieldDef2.discardCachedLongForm();
            }
            for (final CustomFunctionFieldDefinition fieldDef3 : this.customFunctionFieldDefs) {
                fieldDef3.discardCachedLongForm();
            }
            for (final SpecialVarFieldDefinition fieldDef4 : this.specialVarFieldDefs) {
                fieldDef4.discardCachedLongForm();
            }
            for (final SummaryFieldDefinition fieldDef5 : this.summaryFieldDefs) {
                fieldDef5.discardCachedLongForm();
            }
            for (final GroupNameFieldDefinition fieldDef6 : this.groupNameFieldDefs) {
                fieldDef6.discardCachedLongForm();
            }
            for (final ParameterFieldDefinition fieldDef7 : this.parameterFieldDefs) {
                fieldDef7.discardCachedLongForm();
            }
            for (final RunningTotalFieldDefinition fieldDef8 : this.runningTotalFieldDefs) {
                fieldDef8.discardCachedLongForm();
            }
            for (final TemplateFieldDefinition fieldDef9 : this.templateFieldDefs.values()) {
                fieldDef9.discardCachedLongForm();
            }
        }
    }
    
    /**
     * Find-or-create keyed by type; a new definition goes into both the list and the map so that
     * the two lookups agree.
     */
    public SpecialVarFieldDefinition makeSpecialVarFieldDef(final SpecialVarFieldType fieldType) {
        SpecialVarFieldDefinition svFD = this.findSpecialVarFieldDef(fieldType);
        if (svFD == null) {
            svFD = new SpecialVarFieldDefinition(this, fieldType);
            this.specialVarFieldDefs.add(svFD);
            this.specialVarFieldDefMap.put(fieldType, svFD);
        }
        return svFD;
    }
    
    /**
     * Matches the formula form exactly with compareTo, so unlike the other finders this one is
     * case-sensitive, and it scans the list instead of using the type map.
     */
    public SpecialVarFieldDefinition findSpecialVarFieldDef(final String formulaLanguageName) {
        for (int nSVFields = this.specialVarFieldDefs.size(), i = 0; i < nSVFields; ++i) {
            final SpecialVarFieldDefinition fieldDef = this.specialVarFieldDefs.get(i);
            if (fieldDef.getFormulaForm().compareTo(formulaLanguageName) == 0) {
                return fieldDef;
            }
        }
        return null;
    }
    
    public SpecialVarFieldDefinition findSpecialVarFieldDef(final SpecialVarFieldType fieldType) {
        return this.specialVarFieldDefMap.get(fieldType);
    }
    
    /**
     * Returns a fixed count that does not depend on the definitions held.
     */
    public int getNConstantSpecialVarFieldTypes() {
        return 21;
    }
    
    public int getNSpecialVarFields() {
        return this.specialVarFieldDefs.size();
    }
    
    public SpecialVarFieldDefinition getNthSpecialVarField(final int n) {
        return this.specialVarFieldDefs.get(n);
    }
    
    /**
     * Writes the sorted-parameters flag and then nine counts as unsigned 16-bit values, in the
     * order load reads them; storeObjectMembers writes the definitions themselves afterwards.
     */
    void store(final V saver, final ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
        saver.A(8050, 3072, 1);
        saver.storeBoolean(this.sortedParameterFieldDefs);
        final int nDBFields = this.databaseFieldDefs.size();
        final int nFormulaFields = this.formulaFieldDefs.size();
        // Only special variable types with a value up to 17 are persisted.
        int nSpecialVarFields = 0;
        // This count must equal the number of records storeObjectMembers writes, which applies the
        // same test; otherwise loading would read the wrong number of special variable records.
        for (final SpecialVarFieldDefinition fieldDef : this.specialVarFieldDefs) {
            if (fieldDef.getSpecialVarFieldType().value() <= 17) {
                ++nSpecialVarFields;
            }
        }
        final int nSummaryFields = this.summaryFieldDefs.size();
        final int nGroupsThatHaveNameFields = this.groupNameFieldDefs.size();
        final int nParameterFields = this.parameterFieldDefs.size();
        final int nRunningTotalFields = this.runningTotalFieldDefs.size();
        final int nSQLExpressionFields = this.sqlExpressionFields.size();
        final int nCustomFunctionFields = this.customFunctionFieldDefs.size();
        saver.storeInt16u(nDBFields);
        saver.storeInt16u(nFormulaFields);
        saver.storeInt16u(nSpecialVarFields);
        saver.storeInt16u(nSummaryFields);
        saver.storeInt16u(nGroupsThatHaveNameFields);
        saver.storeInt16u(nParameterFields);
        saver.storeInt16u(nRunningTotalFields);
        saver.storeInt16u(nSQLExpressionFields);
        // Custom functions are counted last; load reads this count only when loader.F() is
        // positive and uses zero otherwise.
        saver.storeInt16u(nCustomFunctionFields);
        saver.A();
    }
    
    /**
     * Reads the header written by store, adopts the given report definition and pads each list
     * with null slots sized by the stored counts, so that loadObjectMembers can fill them by
     * index. It must run before loadObjectMembers, which takes its counts from the list sizes.
     */
    void load(final L loader, final ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
        loader.A(8050, 3072, 8001);
        this.reportDefinition = reportDefinition;
        this.sortedParameterFieldDefs = loader.loadBoolean();
        final int nDBFields = loader.loadInt16u();
        final int nFormulaFields = loader.loadInt16u();
        // Kept in a field rather than used for padding, because the special variable list is
        // always padded to 33 slots; loadObjectMembers uses this count to read only the stored
        // records.
        this.nSpecialVarFieldDefsToLoad = loader.loadInt16u();
        final int nSummaryFields = loader.loadInt16u();
        final int nGroupsThatHaveNameFields = loader.loadInt16u();
        final int nParameterFields = loader.loadInt16u();
        final int nRunningTotalFields = loader.loadInt16u();
        final int nSQLExpressionFields = loader.loadInt16u();
        int nCustomFunctionFields = 0;
        if (loader.F() > 0) {
            nCustomFunctionFields = loader.loadInt16u();
        }
        loader.A();
        Utils.AddNullsToList(this.databaseFieldDefs, nDBFields);
        Utils.AddNullsToList(this.formulaFieldDefs, nFormulaFields);
        Utils.AddNullsToList(this.specialVarFieldDefs, 33);
        Utils.AddNullsToList(this.summaryFieldDefs, nSummaryFields);
        Utils.AddNullsToList(this.groupNameFieldDefs, nGroupsThatHaveNameFields);
        Utils.AddNullsToList(this.parameterFieldDefs, nParameterFields);
        Utils.AddNullsToList(this.runningTotalFieldDefs, nRunningTotalFields);
        Utils.AddNullsToList(this.sqlExpressionFields, nSQLExpressionFields);
        Utils.AddNullsToList(this.customFunctionFieldDefs, nCustomFunctionFields);
    }
    
    /**
     * Writes the definitions in the same category order as the counts in store and the reads in
     * loadObjectMembers; a change to the order here needs the same change in both places.
     */
    void storeObjectMembers(final V saver) throws SaveLoadException, ArchiveException {
        for (final DatabaseFieldDefinition fieldDef : this.databaseFieldDefs) {
            fieldDef.store(saver);
        }
        for (final FormulaFieldDefinition fieldDef2 : this.formulaFieldDefs) {
            fieldDef2.store(saver);
        }
        for (final SpecialVarFieldDefinition fieldDef3 : this.specialVarFieldDefs) {
            // Same filter as the count in store, so the number of records written matches the
            // stored count.
            if (fieldDef3.getSpecialVarFieldType().value() <= 17) {
                fieldDef3.store(saver);
            }
        }
        for (final SummaryFieldDefinition fieldDef4 : this.summaryFieldDefs) {
            fieldDef4.store(saver);
        }
        for (final GroupNameFieldDefinition fieldDef5 : this.groupNameFieldDefs) {
            fieldDef5.store(saver);
        }
        for (final ParameterFieldDefinition fieldDef6 : this.parameterFieldDefs) {
            fieldDef6.store(saver);
        }
        for (final RunningTotalFieldDefinition fieldDef7 : this.runningTotalFieldDefs) {
            fieldDef7.store(saver);
        }
        for (final SQLExpressionFieldDefinition sqlExpressionFieldDefinition : this.sqlExpressionFields) {
            sqlExpressionFieldDefinition.store(saver);
        }
        for (final CustomFunctionFieldDefinition customFunctionFieldDefinition : this.customFunctionFieldDefs) {
            customFunctionFieldDefinition.store(saver);
        }
    }
    
    /**
     * Adding registers the key and, if the key contains CR LF, also an alias with each CR LF
     * replaced by a space, which getOriginalName maps back. Example: the key "tbl.a\r\nb" also
     * records "tbl.a b" pointing to "tbl.a\r\nb". A null definition removes the key and the first
     * alias that points at it.
     */
    protected void updateDatabaseFieldDefMap(final String fieldMapKey, final DatabaseFieldDefinition dbFD) {
        if (dbFD != null) {
            this.databaseFieldDefMap.put(fieldMapKey, dbFD);
            if (fieldMapKey.contains(FieldManagerBase.carriageReturnString)) {
                this.databaseFieldDefCarriageReturnMap.put(fieldMapKey.replaceAll(FieldManagerBase.carriageReturnString, " "), fieldMapKey);
            }
        }
        else {
            this.databaseFieldDefMap.remove(fieldMapKey);
            if (this.databaseFieldDefCarriageReturnMap.containsValue(fieldMapKey)) {
                // The loop stops right after the removal, because continuing a HashMap key-set
                // iteration after removing through the map would throw
                // ConcurrentModificationException.
                final Iterator<String> iterator = this.databaseFieldDefCarriageReturnMap.keySet().iterator();
                while (iterator.hasNext()) {
                    final String fieldMapKeyWithoutCarriageReturn = iterator.next();
                    final String fieldMapKeyWithCarriageReturn = this.databaseFieldDefCarriageReturnMap.get(fieldMapKeyWithoutCarriageReturn);
                    if (fieldMapKeyWithCarriageReturn != null && fieldMapKeyWithCarriageReturn.equals(fieldMapKey)) {
                        this.databaseFieldDefCarriageReturnMap.remove(fieldMapKeyWithoutCarriageReturn);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Fills the null slots reserved by load, category by category, in the order storeObjectMembers
     * wrote them. The loaders for formulas, summaries, parameters, running totals, SQL expressions
     * and custom functions also receive the deferredReferences list.
     */
    void loadObjectMembers(final L loader, final List<FieldDefinitionReference> deferredReferences) throws SaveLoadException, ArchiveException {
        final int nDBFields = this.databaseFieldDefs.size();
        final int nFormulaFields = this.formulaFieldDefs.size();
        final int nSVFields = this.specialVarFieldDefs.size();
        final int nSummaryFields = this.summaryFieldDefs.size();
        final int nGroupsThatHaveNameFields = this.groupNameFieldDefs.size();
        final int nParameterFields = this.parameterFieldDefs.size();
        final int nRunningTotalFields = this.runningTotalFieldDefs.size();
        final int nSQLExpressionFields = this.sqlExpressionFields.size();
        final int nCustomFunctionFields = this.customFunctionFieldDefs.size();
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug("# Loading database field definitions. Total: " + nDBFields);
        }
        for (int i = 0; i < nDBFields; ++i) {
            final DatabaseFieldDefinition databaseFieldDefinition = DatabaseFieldDefinition.Load(loader, this);
            this.databaseFieldDefs.set(i, databaseFieldDefinition);
            // Only the first definition for each lower-cased, trimmed long form goes into the map,
            // so later duplicates stay only in the list, where hasDuplicateDatabaseFields can
            // detect them.
            final String fieldMapKey = databaseFieldDefinition.getLongForm().toLowerCase().trim();
            if (this.databaseFieldDefMap.get(fieldMapKey) == null) {
                this.updateDatabaseFieldDefMap(fieldMapKey, databaseFieldDefinition);
            }
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug("# Loading formula field definitions. Total: " + nFormulaFields);
        }
        for (int j = 0; j < nFormulaFields; ++j) {
            final FormulaFieldDefinition formulaFieldDefinition = FormulaFieldDefinition.Load(loader, this, deferredReferences);
            this.formulaFieldDefs.set(j, formulaFieldDefinition);
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug("# Loading special variable field definitions. Total: " + nSVFields);
        }
        // Stored records fill slots 0 to nSpecialVarFieldDefsToLoad - 1 of the 33 padded slots,
        // and each is also entered in the map under its type.
        for (int k = 0; k < this.nSpecialVarFieldDefsToLoad; ++k) {
            final SpecialVarFieldDefinition specialVarFieldDefinition = SpecialVarFieldDefinition.Load(loader, this);
            this.specialVarFieldDefs.set(k, specialVarFieldDefinition);
            this.specialVarFieldDefMap.put(specialVarFieldDefinition.getSpecialVarFieldType(), specialVarFieldDefinition);
            if (FieldManagerBase.logger.isDebugEnabled()) {
                FieldManagerBase.logger.debug("Loaded: " + specialVarFieldDefinition);
            }
        }
        // Create a definition for each special variable type that was not stored, in the free slots.
        for (int k = 0; k < 33; ++k) {
            // Example: with 18 stored records in slots 0 to 17, each type index from 0 to 32 that
            // is missing from the map gets a new definition in the first null slot, so distinct
            // missing types fill slots from 18 onward. A definition is appended only when no null
            // slot is left.
            final SpecialVarFieldType specialVarFieldType = SpecialVarFieldType.fromFieldIndex(k);
            if (!this.specialVarFieldDefMap.containsKey(specialVarFieldType)) {
                final SpecialVarFieldDefinition specialVarFieldDef = new SpecialVarFieldDefinition(this, specialVarFieldType);
                final int freeSlot = this.specialVarFieldDefs.indexOf(null);
                if (freeSlot >= 0) {
                    this.specialVarFieldDefs.set(freeSlot, specialVarFieldDef);
                }
                else {
                    this.specialVarFieldDefs.add(specialVarFieldDef);
                }
                this.specialVarFieldDefMap.put(specialVarFieldType, specialVarFieldDef);
            }
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug("# Loading summary field definitions. Total: " + nSummaryFields);
        }
        // Summaries are loaded without filling the full-name map, so findSummaryFieldDefByFullName
        // scans the list until getSummaryField adds entries.
        for (int k = 0; k < nSummaryFields; ++k) {
            final SummaryFieldDefinition summaryFieldDefinition = SummaryFieldDefinition.Load(loader, this, deferredReferences, false);
            this.summaryFieldDefs.set(k, summaryFieldDefinition);
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug("# Loading group name field definitions. Total: " + nGroupsThatHaveNameFields);
        }
        for (int k = 0; k < nGroupsThatHaveNameFields; ++k) {
            final GroupNameFieldDefinition groupNameFieldDefinition = GroupNameFieldDefinition.Load(loader, this);
            this.groupNameFieldDefs.set(k, groupNameFieldDefinition);
            if (FieldManagerBase.logger.isDebugEnabled()) {
                FieldManagerBase.logger.debug("Loaded: " + groupNameFieldDefinition);
            }
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug("# Loading parameter field definitions. Total: " + nParameterFields);
        }
        for (int k = 0; k < nParameterFields; ++k) {
            final ParameterFieldDefinition parameterFieldDefinition = ParameterFieldDefinition.Load(loader, this, deferredReferences);
            this.parameterFieldDefs.set(k, parameterFieldDefinition);
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug("# Loading running total field definitions. Total: " + nRunningTotalFields);
        }
        for (int k = 0; k < nRunningTotalFields; ++k) {
            final RunningTotalFieldDefinition runningTotalFieldDefinition = RunningTotalFieldDefinition.Load(loader, this, deferredReferences);
            this.runningTotalFieldDefs.set(k, runningTotalFieldDefinition);
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug("# Loading sql expression field definitions. Total: " + nSQLExpressionFields);
        }
        for (int k = 0; k < nSQLExpressionFields; ++k) {
            final SQLExpressionFieldDefinition sqlExpressionFieldDefinition = SQLExpressionFieldDefinition.Load(loader, this, deferredReferences);
            this.sqlExpressionFields.set(k, sqlExpressionFieldDefinition);
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug("# Loading custom function field definitions. Total: " + nCustomFunctionFields);
        }
        for (int k = 0; k < nCustomFunctionFields; ++k) {
            final CustomFunctionFieldDefinition customFunctionFieldDefinition = CustomFunctionFieldDefinition.Load(loader, this, deferredReferences);
            this.customFunctionFieldDefs.set(k, customFunctionFieldDefinition);
        }
    }
    
    /**
     * Looks only at report formulas, through the default getNFormulaFields and getNthFormulaField,
     * and returns true at the first one that is in use and depends on shared variables.
     */
    boolean isDependentOnSharedVariables() {
        boolean result = false;
        for (int i = 0, nFormulaFields = this.getNFormulaFields(); i < nFormulaFields; ++i) {
            final FormulaFieldDefinition formulaFieldDefinition = this.getNthFormulaField(i);
            if (this.reportDefinition.fieldIsInUse(formulaFieldDefinition) && formulaFieldDefinition.isDependentOnSharedVariables()) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * Rebuilds the parameter list in the order given, matching by name: each ID's position becomes
     * the slot for the parameter with that name. Example: IDs [B, A] applied to the list [A, B]
     * give [B, A]. The asserts require one ID per parameter with no repeated name; afterwards the
     * field refers to a new list.
     */
    void reorderParameters(final List<ParameterFieldID> sortedParameterFieldIDs) {
        final int nParameters = this.parameterFieldDefs.size();
        assert sortedParameterFieldIDs != null && sortedParameterFieldIDs.size() == nParameters;
        int i = 0;
        final Map<String, Integer> lookupMap = new HashMap<String, Integer>();
        for (final ParameterFieldID prmFieldID : sortedParameterFieldIDs) {
            lookupMap.put(prmFieldID.getName(), i++);
        }
        assert lookupMap.size() == nParameters;
        final List<ParameterFieldDefinition> newPrmOrder = new ArrayList<ParameterFieldDefinition>(nParameters);
        for (int k = 0; k < nParameters; ++k) {
            newPrmOrder.add(null);
        }
        for (final ParameterFieldDefinition prmFieldDef : this.parameterFieldDefs) {
            newPrmOrder.set(lookupMap.get(prmFieldDef.getName()), prmFieldDef);
        }
        this.parameterFieldDefs = newPrmOrder;
    }
    
    public FieldDefinition decodeFormulaFieldSpec(final String fieldSpec, final String exprText) {
        final String fieldName = this.getFieldName(fieldSpec);
        final FormulaFieldDefinition definedFormulaField = this.findFormulaFieldDef(fieldName);
        if (definedFormulaField == null) {
            return null;
        }
        if (definedFormulaField.getText().equals(exprText)) {
            return definedFormulaField;
        }
        // The scan can succeed where the lookup failed, because findFormulaFieldDef returns only
        // one formula per name while the list can hold several with that name.
        for (final FormulaFieldDefinition fieldDef : this.formulaFieldDefs) {
            if (fieldName.equalsIgnoreCase(fieldDef.getName()) && fieldDef.getText().equals(exprText)) {
                return fieldDef;
            }
        }
        return null;
    }
    
    String getFieldName(final String fieldSpec) {
        return this.getFieldMapKey(fieldSpec).substring(1);
    }
    
    String getFieldMapKey(final String fieldSpec) {
        if (fieldSpec.length() > 2 && fieldSpec.charAt(0) == '{' && fieldSpec.charAt(fieldSpec.length() - 1) == '}') {
            return fieldSpec.substring(1, fieldSpec.length() - 1);
        }
        return fieldSpec;
    }
    
    /**
     * True when the list and map sizes differ. That happens when long forms repeat, since only the
     * first of each enters the map, or when updateDatabaseFieldDefMap changed the map without a
     * matching list change.
     */
    public boolean hasDuplicateDatabaseFields() {
        final int nDBFields = this.databaseFieldDefs.size();
        return nDBFields != this.databaseFieldDefMap.size();
    }
    
    /**
     * Compares the non-placeholder count with the map size. Example: five summaries, one of them a
     * placeholder, and three map keys give true, because two summaries share a full name. An empty
     * map always gives false, which covers a freshly loaded report.
     */
    public boolean hasDuplicateSummaryFields() {
        int nDuplicateCount = 0;
        for (final SummaryFieldDefinition sfd : this.summaryFieldDefs) {
            if (sfd.getSummaryOperation() == SummaryOperation.placeHolderOperation) {
                ++nDuplicateCount;
            }
        }
        return !this.summaryFieldDefMap.isEmpty() && this.summaryFieldDefs.size() - nDuplicateCount != this.summaryFieldDefMap.size();
    }
    
    /**
     * Uses the map when it has entries and falls back to a scan on a miss, so summaries that are
     * not in the map, such as loaded ones, are still found; placeholder summaries never match
     * either way.
     */
    public SummaryFieldDefinition findSummaryFieldDefByFullName(final String fullName) {
        if (this.summaryFieldDefMap == null || this.summaryFieldDefMap.isEmpty()) {
            for (final SummaryFieldDefinition fieldDef : this.summaryFieldDefs) {
                if (fieldDef.getSummaryOperation() == SummaryOperation.placeHolderOperation) {
                    continue;
                }
                if (!fullName.equalsIgnoreCase(fieldDef.getFullName())) {
                    continue;
                }
                return fieldDef;
            }
            return null;
        }
        final SummaryFieldDefinition fieldDef2 = this.summaryFieldDefMap.get(fullName.toLowerCase());
        if (fieldDef2 == null) {
            for (final SummaryFieldDefinition fieldDef : this.summaryFieldDefs) {
                if (fieldDef.getSummaryOperation() == SummaryOperation.placeHolderOperation) {
                    continue;
                }
                if (!fullName.equalsIgnoreCase(fieldDef.getFullName())) {
                    continue;
                }
                return fieldDef;
            }
            return null;
        }
        return fieldDef2;
    }
    
    static {
        logger = Logger.getLogger((Class)FieldManagerBase.class);
        FieldManagerBase.carriageReturnString = "\r\n";
    }
}
