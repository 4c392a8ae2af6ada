/*
 * Keeps a report's field definitions in nine positional lists: database, formula, custom function,
 * special variable, summary, group name, parameter, running total and SQL expression. It resolves
 * fields by index, by name or from an expression reference through getFieldFor. Name lookups add
 * each kind's prefix character and ignore case. Database and formula lookups first try
 * lowercase-keyed maps and then scan the lists. The getOrCreate and add methods return an equal
 * instance that is already registered instead of appending a duplicate. Saving and loading come in
 * matched pairs, each run in a fixed order: writeFieldCounts then writeFields, and readFieldCounts
 * then readFields.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import org.apache.log4j.Logger;

public abstract class FieldManagerBase implements FormulaContext2
{
    private static final Logger logger;
    /**
     * The report document the fields belong to; the constructor takes it from the data interface
     * and readFieldCounts replaces it, and reserved formulas, area pairs, cross tabs and field-use
     * checks all come from it.
     */
    protected ReportDocument2 reportFields;
    protected DataInterface dataSource;
    /**
     * The lists are positional: index getters read them directly, and readFields fills each slot
     * by index in the stored order.
     */
    protected List databaseFields;
    protected List formulaFields;
    protected List customFunctionFields;
    protected List specialVariableFields;
    protected List summaryFields;
    protected List groupNameFields;
    protected List parameterFields;
    protected List runningTotalFields;
    protected List sqlExpressionFields;
    /**
     * Maps lowercase formula names to formula fields; it is null until buildFormulaFieldMap runs
     * and again after clearFormulaFieldMap, and while it is null the formula lookups scan the
     * list.
     */
    protected Map formulaFieldMap;
    /**
     * Maps lowercase database lookup names to fields; only readFields fills it, and for a repeated
     * name the first field keeps the entry.
     */
    protected Map databaseFieldMap;
    /**
     * Carried as the first value of the counts record; in this class only readFieldCounts sets it.
     */
    protected boolean newFormat;
    protected boolean ready;
    /**
     * The number of special variable fields stored in the archive, from 0 to 31; readFieldCounts
     * reads it and readFields uses it as the count to load.
     */
    protected int specialFieldCount;
    
    /**
     * Starts with empty lists; the report from the data interface must be a ReportDocument2, or
     * the cast throws ClassCastException.
     */
    FieldManagerBase(final DataInterface dataSource) {
        super();
        this.reportFields = null;
        this.dataSource = null;
        this.databaseFields = new ArrayList();
        this.formulaFields = new ArrayList();
        this.customFunctionFields = new ArrayList();
        this.specialVariableFields = new ArrayList();
        this.summaryFields = new ArrayList();
        this.groupNameFields = new ArrayList();
        this.parameterFields = new ArrayList();
        this.runningTotalFields = new ArrayList();
        this.sqlExpressionFields = new ArrayList();
        this.formulaFieldMap = null;
        this.databaseFieldMap = new HashMap();
        this.newFormat = false;
        this.ready = false;
        this.specialFieldCount = 0;
        this.dataSource = dataSource;
        this.reportFields = (ReportDocument2)dataSource.getReport();
        // With true, setReady only stores the flag, so no cached names are cleared here.
        this.setReady(true);
    }
    
    @Override
    public ReportDefinitionModel getReportDefinition() {
        return this.reportFields;
    }
    
    @Override
    public int getDatabaseFieldCount() {
        return this.databaseFields.size();
    }
    
    @Override
    public DatabaseField getDatabaseField(final int n) {
        return (DatabaseField)this.databaseFields.get(n);
    }
    
    public abstract FieldDefinition2 readField(final ITslvInputRecordArchive reader) throws ReportException, ArchiveException;
    
    @Override
    public int indexOfDatabaseField(final DatabaseField o) {
        return this.databaseFields.indexOf(o);
    }
    
    @Override
    public DatabaseField getDatabaseFieldFor(final DatabaseFieldRef databaseFieldRef) {
        return this.getDatabaseFieldByName(databaseFieldRef.getFieldName());
    }
    
    @Override
    public DatabaseField getDatabaseFieldByName(final String s) {
        // Tries the map first; on a miss it scans the list comparing formula names without regard
        // to case, which also finds fields that have no map entry. The map is keyed by lookup name
        // while the scan compares formula names, and s must not be null because toLowerCase is
        // called on it.
        if (this.databaseFieldMap != null) {
            final DatabaseField databaseField = (DatabaseField)this.databaseFieldMap.get(s.toLowerCase());
            if (databaseField != null) {
                return databaseField;
            }
        }
        for (final DatabaseField o : (List<DatabaseField>)this.databaseFields) {
            if (s.equalsIgnoreCase(o.getFormulaName())) {
                return o;
            }
        }
        return null;
    }
    
    @Override
    public int getVisibleFormulaFieldCount() {
        return this.countFormulaFields(true, false);
    }
    
    @Override
    public int countFormulaFields(final boolean b, final boolean b2) {
        if (!b) {
            return this.formulaFields.size();
        }
        int n = 0;
        final Iterator<Object> iterator = this.formulaFields.iterator();
        while (iterator.hasNext()) {
            final FormulaField formulaField = (FormulaField)iterator.next();
            if (formulaField.isInUse() || (b2 && formulaField.isReferenced())) {
                ++n;
            }
        }
        return n;
    }
    
    @Override
    public FormulaField getFormulaField(final int n) {
        return this.getFormulaFieldAt(n, true, false);
    }
    
    /**
     * Resolves n in one of three ways. The value -1 gives null. When b is false and bit 0x8000 is
     * set, the low 15 bits pick a reserved formula of the report. Otherwise n indexes the whole
     * list (b false) or the fields that pass the countFormulaFields filter (b true).
     */
    public FormulaField getFormulaFieldAt(final int n, final boolean b, final boolean b2) {
        if (n == -1) {
            return null;
        }
        // Codes with bit 0x8000 set refer to the report's reserved formulas
        if (!b && (n & 0x8000) != 0x0) {
            // For example, 0x8003 masks to 3 and returns reserved formula 3, while 0x8005 masks to
            // 5 and returns null, as does every code other than 1, 2, 3, 4 and 10.
            switch (n & 0x7FFF) {
                case 1: {
                    return this.reportFields.getReservedFormula1();
                }
                case 2: {
                    return this.reportFields.getReservedFormula2();
                }
                case 3: {
                    return this.reportFields.getReservedFormula3();
                }
                case 4: {
                    return this.reportFields.getReservedFormula4();
                }
                case 10: {
                    return this.reportFields.getReservedFormula10();
                }
                default: {
                    return null;
                }
            }
        }
        else {
            // An index at or past the list size returns null instead of throwing, in both the
            // direct and the filtered case.
            if (n >= this.formulaFields.size()) {
                return null;
            }
            if (!b) {
                return (FormulaField)this.formulaFields.get(n);
            }
            // Counts matching fields until it reaches the n-th one: with [A in use, B unused, C in
            // use] and b true, n 1 returns C and n 2 returns null.
            int n2 = 0;
            final Iterator<Object> iterator = this.formulaFields.iterator();
            while (iterator.hasNext()) {
                final FormulaField formulaField = (FormulaField)iterator.next();
                if (!formulaField.isInUse() && (!b2 || !formulaField.isReferenced())) {
                    continue;
                }
                if (n2 == n) {
                    return formulaField;
                }
                ++n2;
            }
            return null;
        }
    }
    
    /**
     * Keys are lowercase formula names, so lookups ignore case, and for a repeated name the later
     * field replaces the earlier entry. The map is a snapshot: fields added after it is built are
     * missing from it until it is rebuilt.
     */
    void buildFormulaFieldMap() {
        final int size = this.formulaFields.size();
        this.formulaFieldMap = new HashMap(size);
        for (int i = 0; i < size; ++i) {
            final FormulaField formulaField = (FormulaField)this.formulaFields.get(i);
            this.formulaFieldMap.put(formulaField.getFormulaName().toLowerCase(), formulaField);
        }
    }
    
    void clearFormulaFieldMap() {
        this.formulaFieldMap = null;
    }
    
    @Override
    public FormulaField getFormulaFieldByReference(final ExpressionBase expressionBase) {
        // The reference must have the FORMULA format type, and its text gets the '@' prefix, so
        // Total looks up key @total. A map hit counts only if the field's format type also
        // matches; the list scan applies the same two tests.
        final Format2.FormatType formatType = expressionBase.getFormatType();
        Assertions.assertTrue(formatType == Format2.FormatType.FORMULA);
        final String text = ((NamedStringElement)expressionBase).getText();
        final String string = new StringBuffer().append('@').append(text).toString();
        if (this.formulaFieldMap != null) {
            final FormulaField formulaField = (FormulaField)this.formulaFieldMap.get(string.toLowerCase());
            if (formulaField != null && formulaField.getFormatType() == formatType) {
                return formulaField;
            }
        }
        for (final FormulaField candidate : (List<FormulaField>)this.formulaFields) {
            if (string.equalsIgnoreCase(candidate.getFormulaName()) && candidate.getFormatType() == formatType) {
                return candidate;
            }
        }
        return null;
    }
    
    @Override
    public FormulaField getFormulaFieldByName(final String s) {
        // When the map exists its answer is final: a miss returns null without scanning the list,
        // so a field added after buildFormulaFieldMap cannot be found by name until the map is
        // rebuilt.
        final String string = new StringBuffer().append('@').append(s).toString();
        if (this.formulaFieldMap != null) {
            return (FormulaField)this.formulaFieldMap.get(string.toLowerCase());
        }
        for (final FormulaField formulaField : (List<FormulaField>)this.formulaFields) {
            if (string.equalsIgnoreCase(formulaField.getFormulaName())) {
                return formulaField;
            }
        }
        return null;
    }
    
    void addFormulaField(final FormulaField formulaField) {
        this.formulaFields.add(formulaField);
    }
    
    void addCustomFunctionField(final CustomFunction customFunction) {
        this.customFunctionFields.add(customFunction);
    }
    
    @Override
    public CustomFunction getCustomFunctionFieldFor(final ConstantString constantString) {
        return this.getCustomFunctionFieldByName(constantString.getText());
    }
    
    @Override
    public CustomFunction getCustomFunctionFieldByName(final String anotherString) {
        // A null name matches nothing; other names are compared without a prefix and without
        // regard to case, and the first match in list order wins.
        if (anotherString == null) {
            return null;
        }
        for (final CustomFunction customFunction : (List<CustomFunction>)this.customFunctionFields) {
            if (anotherString.equalsIgnoreCase(customFunction.getName())) {
                return customFunction;
            }
        }
        return null;
    }
    
    @Override
    public int getCustomFunctionFieldCount() {
        return this.customFunctionFields.size();
    }
    
    @Override
    public CustomFunction getCustomFunctionField(final int n) {
        return (CustomFunction)this.customFunctionFields.get(n);
    }
    
    @Override
    public int getSummaryFieldCount() {
        return this.summaryFields.size();
    }
    
    @Override
    public SummaryField2 getSummaryField(final int n) {
        // An empty list gives null for any n; a non-empty list is indexed directly, so an n out of
        // range throws IndexOutOfBoundsException. The other kind getters written with the same
        // ternary follow this rule.
        return (this.getSummaryFieldCount() == 0) ? null : (SummaryField2)this.summaryFields.get(n);
    }
    
    public int countActiveSummaryFields() {
        int n = 0;
        // Summaries whose getAreaPair returns null, or whose area pair is inactive, are not
        // counted.
        for (int size = this.summaryFields.size(), i = 0; i < size; ++i) {
            final AreaPair areaPair = ((SummaryField2)this.summaryFields.get(i)).getAreaPair();
            if (areaPair != null && areaPair.isActive()) {
                ++n;
            }
        }
        return n;
    }
    
    @Override
    public int getRunningTotalFieldCount() {
        return this.runningTotalFields.size();
    }
    
    @Override
    public TextObject getRunningTotalField(final int n) {
        return (this.getRunningTotalFieldCount() == 0) ? null : (TextObject)this.runningTotalFields.get(n);
    }
    
    @Override
    public TextObject getRunningTotalFieldFor(final NamedValue namedValue) {
        return this.getRunningTotalFieldByName(namedValue.getValue());
    }
    
    @Override
    public TextObject getRunningTotalFieldByName(final String s) {
        // Running total names are stored with a '#' prefix, so the name Sales matches #sales or
        // #SALES.
        final String string = new StringBuffer().append('#').append(s).toString();
        for (final TextObject textObject : (List<TextObject>)this.runningTotalFields) {
            if (string.equalsIgnoreCase(textObject.getFormulaName())) {
                return textObject;
            }
        }
        return null;
    }
    
    @Override
    public int getGroupNameFieldCount() {
        return this.groupNameFields.size();
    }
    
    @Override
    public GroupElement getGroupNameField(final int n) {
        return (this.getGroupNameFieldCount() == 0) ? null : (GroupElement)this.groupNameFields.get(n);
    }
    
    @Override
    public GroupElement getGroupNameFieldFor(final IndexedFieldRef indexedFieldRef) {
        return this.findGroupNameField(indexedFieldRef.getField(), indexedFieldRef.getIndex());
    }
    
    public GroupElement findGroupNameField(final ValueKind valueKind, final int index) {
        // Both the index and the value kind must match, and the first such entry in list order is
        // returned.
        for (final GroupElement groupElement : (List<GroupElement>)this.groupNameFields) {
            if (groupElement.getIndex() == index && groupElement.getValueKind() == valueKind) {
                return groupElement;
            }
        }
        return null;
    }
    
    @Override
    public int getParameterFieldCount() {
        return this.parameterFields.size();
    }
    
    @Override
    public SubreportLink getParameterField(final int n) {
        return (this.getParameterFieldCount() == 0) ? null : (SubreportLink)this.parameterFields.get(n);
    }
    
    public int countVisibleParameterFields() {
        // Counts only the parameters the report marks as used; getVisibleParameterField applies
        // the same filter, so its indexes run from 0 to this count minus one.
        int n = 0;
        for (final SubreportLink subreportLink : (List<SubreportLink>)this.parameterFields) {
            if (this.reportFields.isFieldUsed(subreportLink)) {
                ++n;
            }
        }
        return n;
    }
    
    public SubreportLink getVisibleParameterField(final int n) {
        int n2 = 0;
        for (final SubreportLink subreportLink : (List<SubreportLink>)this.parameterFields) {
            if (this.reportFields.isFieldUsed(subreportLink)) {
                if (n2 == n) {
                    return subreportLink;
                }
                ++n2;
            }
        }
        return null;
    }
    
    @Override
    public SubreportLink getParameterFieldFor(final StringLiteral stringLiteral) {
        return this.getParameterFieldByName(stringLiteral.getValue());
    }
    
    @Override
    public SubreportLink getParameterFieldByName(final String s) {
        // Parameter names carry a '?' prefix and are compared without regard to case.
        final String string = new StringBuffer().append('?').append(s).toString();
        for (final SubreportLink subreportLink : (List<SubreportLink>)this.parameterFields) {
            if (string.equalsIgnoreCase(subreportLink.getFormulaName())) {
                return subreportLink;
            }
        }
        return null;
    }
    
    @Override
    public SubreportLink getParameterFieldById(final int n) {
        for (final SubreportLink subreportLink : (List<SubreportLink>)this.parameterFields) {
            if (n == subreportLink.getId()) {
                return subreportLink;
            }
        }
        return null;
    }
    
    @Override
    public int getSqlExpressionFieldCount() {
        return this.sqlExpressionFields.size();
    }
    
    @Override
    public ObjectRef getSqlExpressionField(final int n) {
        return (this.getSqlExpressionFieldCount() == 0) ? null : (ObjectRef)this.sqlExpressionFields.get(n);
    }
    
    @Override
    public ObjectRef getSqlExpressionFieldFor(final SqlExpressionFieldRef sqlExpressionFieldRef) {
        return this.getSqlExpressionFieldByName(sqlExpressionFieldRef.getName());
    }
    
    @Override
    public ObjectRef getSqlExpressionFieldByName(final String s) {
        // SQL expression names carry a '%' prefix and are compared without regard to case.
        final String string = new StringBuffer().append('%').append(s).toString();
        for (final ObjectRef objectRef : (List<ObjectRef>)this.sqlExpressionFields) {
            if (string.equalsIgnoreCase(objectRef.getFormulaName())) {
                return objectRef;
            }
        }
        return null;
    }
    
    public FieldDefinition2 getFieldFor(final Expression expression) {
        // Dispatches on the kind code and casts the expression to the matching reference type, so
        // an expression whose class does not fit its code throws ClassCastException. A null
        // expression, and any code outside the listed cases such as 6, 7 or 8, gives null.
        if (expression == null) {
            return null;
        }
        final CommandKind kind = expression.getKind();
        Assertions.assertTrue(kind != null);
        switch (kind.getCode()) {
            case 0:
                return this.getDatabaseFieldFor((DatabaseFieldRef)expression);
            case 1:
                return this.getFormulaFieldByReference((ExpressionBase)expression);
            case 2:
                // Summaries are only looked up here: createSummaryField returns an equal summary
                // that is already registered, or null, and never adds one.
                return this.createSummaryField((ComparisonCondition)expression);
            case 10:
                return this.getSqlExpressionFieldFor((SqlExpressionFieldRef)expression);
            case 3:
                return this.getSpecialVariableFieldFor((FieldFactory)expression);
            case 5:
                return this.getParameterFieldFor((StringLiteral)expression);
            case 9:
                return this.getRunningTotalFieldFor((NamedValue)expression);
            case 4:
                return this.getGroupNameFieldFor((IndexedFieldRef)expression);
            case 11:
                return this.getCustomFunctionFieldFor((ConstantString)expression);
            default:
                return null;
        }
    }
    
    @Override
    public FieldDefinition2 getFieldByName(final String s) throws ReportDefinitionException {
        return null;
    }
    
    public SummaryField2 createSummaryField(final ComparisonCondition comparisonCondition) {
        // Builds a candidate SummaryField2 and uses it only as a search key. Both fields are
        // resolved recursively through getFieldFor, and the target is an area pair, a cross tab or
        // a grid source, depending on the condition.
        SummaryField2 summaryField2 = null;
        final FieldDefinition2 fieldFor = this.getFieldFor(comparisonCondition.getSummarizedField());
        final Comparator2 comparator = comparisonCondition.getComparator();
        final FieldDefinition2 fieldFor2 = this.getFieldFor(comparisonCondition.getSecondField());
        final int operationCode = comparisonCondition.getOperationCode();
        final int groupLevel = comparisonCondition.getGroupLevel();
        final boolean option = comparisonCondition.isOptionEnabled();
        if (comparisonCondition.hasAreaPair()) {
            // The area pair is fetched from the report by area kind and area index.
            final DatabaseTable areaRef = comparisonCondition.getAreaPairRef();
            summaryField2 = new SummaryField2(this, this.reportFields.getAreaPair(areaRef.getAreaKind(), areaRef.getAreaIndex()), fieldFor, comparator, fieldFor2, operationCode, groupLevel, option);
        }
        else if (comparisonCondition.isCrossTabSummary()) {
            final int crossTabId = comparisonCondition.getCrossTabId();
            CrossTabObject field = null;
            // Finds the cross tab by id; if none matches, field stays null and the candidate is
            // built with a null cross tab.
            for (int crossTabCount = this.reportFields.getCrossTabCount(), i = 0; i < crossTabCount; ++i) {
                final CrossTabObject crossTab = this.reportFields.getCrossTab(i);
                Assertions.assertTrue(crossTab != null);
                if (crossTab.getId() == crossTabId) {
                    field = crossTab;
                    break;
                }
            }
            // The cross-tab constructor takes the cross-tab summary type and the group level in
            // place of the option flag.
            summaryField2 = new SummaryField2(this, field, fieldFor, comparator, fieldFor2, operationCode, comparisonCondition.getCrossTabSummaryType(), groupLevel);
        }
        else if (comparisonCondition.isGridSummary()) {
            // The object key must resolve to a ConnectionTarget. A linked target gives its report
            // part through LinkedObject and a summary reference gives it through SummaryFieldRef,
            // and either part must be a GridSource.
            final Object target = this.reportFields.getReportObjects().find(comparisonCondition.getObjectKey());
            Assertions.assertTrue(target != null && target instanceof ConnectionTarget);
            GridSource gridSource = null;
            if (((ConnectionTarget)target).isLinked()) {
                final ReportPartBase gridSource2 = ((LinkedObject)target).getReportPart();
                Assertions.assertTrue(gridSource2 instanceof GridSource);
                gridSource = (GridSource)gridSource2;
            }
            else if (((ConnectionTarget)target).isSummaryReference()) {
                final ReportPartBase gridSource3 = ((SummaryFieldRef)target).getReportPart();
                Assertions.assertTrue(gridSource3 instanceof GridSource);
                gridSource = (GridSource)gridSource3;
            }
            else {
                Assertions.assertTrue(false);
            }
            summaryField2 = new SummaryField2(this, gridSource, fieldFor, comparator, fieldFor2, operationCode, groupLevel, option);
        }
        // The match uses SummaryField2 equality, not identity, so the result is the registered
        // instance and not the candidate.
        if (this.summaryFields.contains(summaryField2)) {
            summaryField2 = (SummaryField2)this.summaryFields.get(this.summaryFields.indexOf(summaryField2));
        }
        else {
            summaryField2 = null;
        }
        return summaryField2;
    }
    
    @Override
    public SummaryField2 getOrCreateSummaryField(final Comparator2 comparator2, final boolean b, final int n, final FieldDefinition2 fieldDefinition2, final FieldDefinition2 fieldDefinition3, final AreaPair areaPair, final AreaPair areaPair2) {
        // The group level comes from areaPair2 when it is a group area pair and is 0 otherwise;
        // areaPair2 has no other role. The summary is anchored to areaPair, with n in the place
        // where createSummaryField passes the operation code and b in the place of the option
        // flag.
        int groupLevel = 0;
        if (areaPair2 != null && areaPair2 instanceof AreaPair.GroupAreaPair) {
            groupLevel = ((AreaPair.GroupAreaPair)areaPair2).getGroupLevel();
        }
        SummaryField2 summaryField2 = new SummaryField2(this, areaPair, fieldDefinition2, comparator2, fieldDefinition3, n, groupLevel, b);
        // Reuses an equal registered summary or appends the new one, so callers share one instance
        // per equal summary.
        if (this.summaryFields.contains(summaryField2)) {
            summaryField2 = (SummaryField2)this.summaryFields.get(this.summaryFields.indexOf(summaryField2));
        }
        else {
            this.summaryFields.add(summaryField2);
        }
        return summaryField2;
    }
    
    @Override
    public SummaryField2 getOrCreateSummaryFieldWithAction(final AreaPair areaPair, final FieldDefinition2 fieldDefinition2, final Comparator2 comparator2, final FieldDefinition2 fieldDefinition3, final int n, final SummaryField.ScopeType scopeType, final int n2, final boolean b) {
        SummaryField2 summaryField2 = new SummaryField2(this, areaPair, fieldDefinition2, comparator2, fieldDefinition3, n, n2, b);
        if (this.summaryFields.contains(summaryField2)) {
            summaryField2 = (SummaryField2)this.summaryFields.get(this.summaryFields.indexOf(summaryField2));
        }
        else {
            // The scope type is set only on a newly added summary; an equal summary that already
            // exists is returned with its scope type unchanged.
            summaryField2.setScopeType(scopeType);
            this.summaryFields.add(summaryField2);
        }
        return summaryField2;
    }
    
    @Override
    public SummaryField2 getOrCreateSummaryFieldFor(final CrossTabObject crossTabObject, final FieldDefinition2 fieldDefinition2, final Comparator2 comparator2, final FieldDefinition2 fieldDefinition3, final int n, final SummaryField.CrossTabSummaryType crossTabSummaryType, final int n2) {
        // Applies the same reuse-or-append rule, keyed on a cross tab and a cross-tab summary type
        // instead of an area pair.
        SummaryField2 summaryField2 = new SummaryField2(this, crossTabObject, fieldDefinition2, comparator2, fieldDefinition3, n, crossTabSummaryType, n2);
        if (this.summaryFields.contains(summaryField2)) {
            summaryField2 = (SummaryField2)this.summaryFields.get(this.summaryFields.indexOf(summaryField2));
        }
        else {
            this.summaryFields.add(summaryField2);
        }
        return summaryField2;
    }
    
    public SummaryField2 addSummaryField(final SummaryField2 summaryField2) {
        // Callers must keep the returned object: when an equal summary is already registered, the
        // argument is dropped and the registered one is returned.
        SummaryField2 summaryField3 = summaryField2;
        if (this.summaryFields.contains(summaryField3)) {
            summaryField3 = (SummaryField2)this.summaryFields.get(this.summaryFields.indexOf(summaryField3));
        }
        else {
            this.summaryFields.add(summaryField3);
        }
        return summaryField3;
    }
    
    @Override
    public GroupElement getOrCreateGroupNameField(final AreaPair.GroupAreaPair groupAreaPair) {
        // Group name fields made here always use ValueKind.NONE and the group index, so
        // findGroupNameField(ValueKind.NONE, index) finds them.
        GroupElement groupElement = new GroupElement(this, ValueKind.NONE, groupAreaPair.getGroupIndex());
        if (this.groupNameFields.contains(groupElement)) {
            groupElement = (GroupElement)this.groupNameFields.get(this.groupNameFields.indexOf(groupElement));
        }
        else {
            this.groupNameFields.add(groupElement);
        }
        return groupElement;
    }
    
    boolean isReady() {
        return this.ready;
    }
    
    void setReady(final boolean b) {
        // The assignment stores the flag before the test. True returns at once. False goes on to
        // clear the cached formula name of every field in the database, formula, custom function,
        // special variable, summary, group name, parameter and running total lists.
        if (this.ready = b) {
            return;
        }
        final Iterator<FieldDefinition2> iterator = this.databaseFields.iterator();
        while (iterator.hasNext()) {
            final FieldDefinition2 field = iterator.next();
            field.clearCachedFormulaName();
        }
        final Iterator<FieldDefinition2> iterator2 = this.formulaFields.iterator();
        while (iterator2.hasNext()) {
            final FieldDefinition2 field2 = iterator2.next();
            field2.clearCachedFormulaName();
        }
        final Iterator<FieldDefinition2> iterator3 = this.customFunctionFields.iterator();
        while (iterator3.hasNext()) {
            final FieldDefinition2 field3 = iterator3.next();
            field3.clearCachedFormulaName();
        }
        final Iterator<FieldDefinition2> iterator4 = this.specialVariableFields.iterator();
        while (iterator4.hasNext()) {
            final FieldDefinition2 field4 = iterator4.next();
            field4.clearCachedFormulaName();
        }
        final Iterator<FieldDefinition2> iterator5 = this.summaryFields.iterator();
        while (iterator5.hasNext()) {
            final FieldDefinition2 field5 = iterator5.next();
            field5.clearCachedFormulaName();
        }
        final Iterator<FieldDefinition2> iterator6 = this.groupNameFields.iterator();
        while (iterator6.hasNext()) {
            final FieldDefinition2 field6 = iterator6.next();
            field6.clearCachedFormulaName();
        }
        final Iterator<FieldDefinition2> iterator7 = this.parameterFields.iterator();
        while (iterator7.hasNext()) {
            final FieldDefinition2 field7 = iterator7.next();
            field7.clearCachedFormulaName();
        }
        final Iterator<FieldDefinition2> iterator8 = this.runningTotalFields.iterator();
        while (iterator8.hasNext()) {
            final FieldDefinition2 field8 = iterator8.next();
            field8.clearCachedFormulaName();
        }
    }
    
    public SpecialVarField getOrCreateSpecialVariableField(final SpecialVarType specialVarType) {
        // Through this method, at most one field is added per special variable type: an existing
        // field of that type is returned, and otherwise a new one is appended.
        SpecialVarField specialVariableField = this.getSpecialVariableField(specialVarType);
        if (specialVariableField == null) {
            specialVariableField = new SpecialVarField(this, specialVarType);
            if (specialVariableField == null) {
                return null;
            }
            this.specialVariableFields.add(specialVariableField);
        }
        return specialVariableField;
    }
    
    public SpecialVarField getSpecialVariableFieldFor(final FieldFactory fieldFactory) {
        return this.getSpecialVariableField(fieldFactory.getSpecialVarType());
    }
    
    private SpecialVarField getSpecialVariableFieldByName(final String s) {
        for (int size = this.specialVariableFields.size(), i = 0; i < size; ++i) {
            final SpecialVarField specialVarField = (SpecialVarField)this.specialVariableFields.get(i);
            if (specialVarField.getName().compareTo(s) == 0) {
                return specialVarField;
            }
        }
        return null;
    }
    
    public SpecialVarField getSpecialVariableField(final SpecialVarType specialVarType) {
        // The first field of the given type in list order is returned.
        for (int size = this.specialVariableFields.size(), i = 0; i < size; ++i) {
            final SpecialVarField specialVarField = (SpecialVarField)this.specialVariableFields.get(i);
            if (specialVarField.getSpecialVarType() == specialVarType) {
                return specialVarField;
            }
        }
        return null;
    }
    
    public int getMaxSpecialVariableFieldCount() {
        return 20;
    }
    
    public int getSpecialVariableFieldCount() {
        return this.specialVariableFields.size();
    }
    
    public SpecialVarField getSpecialVariableFieldAt(final int n) {
        return (SpecialVarField)this.specialVariableFields.get(n);
    }
    
    void writeFieldCounts(final ITslvOutputRecordArchive binaryWriter, final ReportDocument2 reportDocument2) throws ReportException, ArchiveException {
        // Writes one record holding the flag and nine counts, in the order readFieldCounts reads
        // them: database, formula, special variable, summary, group name, parameter, running
        // total, SQL expression, custom function. It must come before writeFields, whose output
        // these counts describe.
        binaryWriter.startRecord(110, 1792, 1);
        binaryWriter.storeBoolean(this.newFormat);
        final int size = this.databaseFields.size();
        final int size2 = this.formulaFields.size();
        // Counts only special variable fields whose type code is 17 or less, the same filter
        // writeFields uses; with types 3, 17 and 20 registered, the count is 2.
        int n = 0;
        final Iterator<SpecialVarField> iterator = this.specialVariableFields.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getSpecialVarType().getCode() <= 17) {
                ++n;
            }
        }
        final int size3 = this.summaryFields.size();
        final int size4 = this.groupNameFields.size();
        final int size5 = this.parameterFields.size();
        final int size6 = this.runningTotalFields.size();
        final int size7 = this.sqlExpressionFields.size();
        final int size8 = this.customFunctionFields.size();
        binaryWriter.storeInt32(size);
        binaryWriter.storeInt32(size2);
        binaryWriter.storeInt32(n);
        binaryWriter.storeInt32(size3);
        binaryWriter.storeInt32(size4);
        binaryWriter.storeInt32(size5);
        binaryWriter.storeInt32(size6);
        binaryWriter.storeInt32(size7);
        binaryWriter.storeInt32(size8);
        binaryWriter.endRecord();
    }
    
    void readFieldCounts(final ITslvInputRecordArchive binaryReader, final ReportDocument2 reportFields) throws ReportException, ArchiveException {
        // Reads the counts record and prepares the lists for readFields, which must follow it; it
        // also rebinds the report and the data interface to the given document.
        binaryReader.loadRecord(110, 1792, 101);
        this.reportFields = reportFields;
        this.dataSource = this.reportFields.getDataInterface();
        this.newFormat = binaryReader.loadBoolean();
        final int databaseCount = binaryReader.loadInt32();
        final int formulaCount = binaryReader.loadInt32();
        this.specialFieldCount = binaryReader.loadInt32();
        // A special count outside 0 to 31 throws IndexOutOfBoundsException, because readFields
        // stores that many entries into the 31 special slots.
        if (this.specialFieldCount < 0 || this.specialFieldCount > 31) {
            throw new IndexOutOfBoundsException(new StringBuffer().append("Special variable field count out of range: ").append(this.specialFieldCount).toString());
        }
        final int summaryCount = binaryReader.loadInt32();
        final int groupNameCount = binaryReader.loadInt32();
        final int parameterCount = binaryReader.loadInt32();
        final int runningTotalCount = binaryReader.loadInt32();
        final int sqlExpressionCount = binaryReader.loadInt32();
        // The custom function count is only present when the record has more data
        int customFunctionCount = 0;
        // A record that ends after the SQL expression count therefore loads with no custom
        // functions.
        if (binaryReader.getNBytesLeftInRecord() > 0) {
            customFunctionCount = binaryReader.loadInt32();
        }
        // Skipping leaves the reader at the next record even when this one holds more values than
        // are read here.
        binaryReader.skipRestOfRecord();
        // readFields stores each slot by index with set, so each list needs at least its count of
        // slots here. The special list gets 31 slots because readFields fills every one it does
        // not load with a default.
        FieldMaskFactory.ensureSize(this.databaseFields, databaseCount);
        FieldMaskFactory.ensureSize(this.formulaFields, formulaCount);
        FieldMaskFactory.ensureSize(this.specialVariableFields, 31);
        FieldMaskFactory.ensureSize(this.summaryFields, summaryCount);
        FieldMaskFactory.ensureSize(this.groupNameFields, groupNameCount);
        FieldMaskFactory.ensureSize(this.parameterFields, parameterCount);
        FieldMaskFactory.ensureSize(this.runningTotalFields, runningTotalCount);
        FieldMaskFactory.ensureSize(this.sqlExpressionFields, sqlExpressionCount);
        FieldMaskFactory.ensureSize(this.customFunctionFields, customFunctionCount);
    }
    
    void writeFields(final ITslvOutputRecordArchive binaryWriter) throws ReportException, ArchiveException {
        // Writes each list in the order readFields reads them, with special variable fields
        // limited to type codes of 17 or less as in the counts; changing the order or the filter
        // breaks reading.
        final Iterator<DatabaseField> iterator = this.databaseFields.iterator();
        while (iterator.hasNext()) {
            iterator.next().writeField(binaryWriter);
        }
        final Iterator<FormulaField> iterator2 = this.formulaFields.iterator();
        while (iterator2.hasNext()) {
            iterator2.next().writeField(binaryWriter);
        }
        final Iterator<SpecialVarField> iterator3 = this.specialVariableFields.iterator();
        while (iterator3.hasNext()) {
            final SpecialVarField specialVarField = iterator3.next();
            if (specialVarField.getSpecialVarType().getCode() <= 17) {
                specialVarField.writeField(binaryWriter);
            }
        }
        final Iterator<SummaryField2> iterator4 = this.summaryFields.iterator();
        while (iterator4.hasNext()) {
            iterator4.next().writeField(binaryWriter);
        }
        final Iterator<GroupElement> iterator5 = this.groupNameFields.iterator();
        while (iterator5.hasNext()) {
            iterator5.next().writeField(binaryWriter);
        }
        final Iterator<SubreportLink> iterator6 = this.parameterFields.iterator();
        while (iterator6.hasNext()) {
            iterator6.next().writeField(binaryWriter);
        }
        final Iterator<TextObject> iterator7 = this.runningTotalFields.iterator();
        while (iterator7.hasNext()) {
            iterator7.next().writeField(binaryWriter);
        }
        final Iterator<ObjectRef> iterator8 = this.sqlExpressionFields.iterator();
        while (iterator8.hasNext()) {
            iterator8.next().writeField(binaryWriter);
        }
        final Iterator<CustomFunction> iterator9 = this.customFunctionFields.iterator();
        while (iterator9.hasNext()) {
            iterator9.next().writeField(binaryWriter);
        }
    }
    
    void readFields(final ITslvInputRecordArchive binaryReader, final List list) throws ReportException, ArchiveException {
        // The loop bounds are the current list sizes, set by readFieldCounts, except for special
        // variables, which use specialFieldCount. The list argument is passed on to the formula,
        // summary, parameter, running total, SQL expression and custom function readers.
        final int size = this.databaseFields.size();
        final int size2 = this.formulaFields.size();
        final int size3 = this.specialVariableFields.size();
        final int size4 = this.summaryFields.size();
        final int size5 = this.groupNameFields.size();
        final int size6 = this.parameterFields.size();
        final int size7 = this.runningTotalFields.size();
        final int size8 = this.sqlExpressionFields.size();
        final int size9 = this.customFunctionFields.size();
        // The debug check means the message strings are built only when debug logging is on.
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading database field definitions. Total: ").append(size).toString());
        }
        for (int i = 0; i < size; ++i) {
            final DatabaseField databaseField = DatabaseField.read(binaryReader, this);
            this.databaseFields.set(i, databaseField);
            final String lowerCase = databaseField.getLookupName().toLowerCase();
            // When two database fields share a lowercase lookup name, the first keeps the map
            // entry; the others can still be found by the list scan, which compares formula names.
            if (this.databaseFieldMap.get(lowerCase) == null) {
                this.databaseFieldMap.put(lowerCase, databaseField);
            }
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading formula field definitions. Total: ").append(size2).toString());
        }
        for (int j = 0; j < size2; ++j) {
            final FormulaField formulaField = FormulaField.read(binaryReader, this, list);
            this.formulaFields.set(j, formulaField);
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading special variable field definitions. Total: ").append(size3).toString());
        }
        // Stored special fields fill slots 0 to specialFieldCount minus one in stored order, not
        // the slot of their own type code.
        for (int k = 0; k < this.specialFieldCount; ++k) {
            final SpecialVarField read = SpecialVarField.read(binaryReader, this);
            this.specialVariableFields.set(k, read);
            if (FieldManagerBase.logger.isDebugEnabled()) {
                FieldManagerBase.logger.debug(new StringBuffer().append("Loaded: ").append(read).toString());
            }
        }
        // Special variable fields that were not stored get a fresh default
        for (int l = 0; l < 31; ++l) {
            // Each slot l still null gets a default for type code l; with 2 stored fields, slots 2
            // to 30 get defaults for codes 2 to 30.
            final SpecialVarType specialVarType = SpecialVarType.fromCode(l);
            if (this.specialVariableFields.get(l) == null) {
                final SpecialVarField specialVarField = new SpecialVarField(this, specialVarType);
                this.specialVariableFields.set(l, specialVarField);
            }
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading summary field definitions. Total: ").append(size4).toString());
        }
        for (int n = 0; n < size4; ++n) {
            final SummaryField2 summaryField = SummaryField2.createSummary(binaryReader, this, list, false);
            this.summaryFields.set(n, summaryField);
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading group name field definitions. Total: ").append(size5).toString());
        }
        for (int n2 = 0; n2 < size5; ++n2) {
            final GroupElement groupElement = GroupElement.read(binaryReader, this);
            this.groupNameFields.set(n2, groupElement);
            if (FieldManagerBase.logger.isDebugEnabled()) {
                FieldManagerBase.logger.debug(new StringBuffer().append("Loaded: ").append(groupElement).toString());
            }
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading parameter field definitions. Total: ").append(size6).toString());
        }
        for (int n3 = 0; n3 < size6; ++n3) {
            final SubreportLink parameterField = SubreportLink.read(binaryReader, this, list);
            this.parameterFields.set(n3, parameterField);
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading running total field definitions. Total: ").append(size7).toString());
        }
        for (int n4 = 0; n4 < size7; ++n4) {
            final TextObject runningTotalField = TextObject.read(binaryReader, this, list);
            this.runningTotalFields.set(n4, runningTotalField);
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading sql expression field definitions. Total: ").append(size8).toString());
        }
        for (int n5 = 0; n5 < size8; ++n5) {
            final ObjectRef sqlExpressionField = ObjectRef.read(binaryReader, this, list);
            this.sqlExpressionFields.set(n5, sqlExpressionField);
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading custom function field definitions. Total: ").append(size9).toString());
        }
        for (int n6 = 0; n6 < size9; ++n6) {
            final CustomFunction content = CustomFunction.readContent(binaryReader, this, list);
            this.customFunctionFields.set(n6, content);
        }
    }
    
    boolean hasValueFormulaFields() {
        // Returns true when at least one in-use formula field is both used by the report and a
        // value formula.
        boolean b = false;
        for (int visibleFormulaFieldCount = this.getVisibleFormulaFieldCount(), i = 0; i < visibleFormulaFieldCount; ++i) {
            final FormulaField formulaField = this.getFormulaField(i);
            if (this.reportFields.isFieldUsed(formulaField) && formulaField.isValueFormula()) {
                b = true;
            }
        }
        return b;
    }
    
    static {
        // readFields logs its loading steps through this logger.
        logger = Logger.getLogger("com.dranetor.reports.reportdefinition.fieldmanagerbase");
    }
}
