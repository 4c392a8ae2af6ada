/*
 * Holds a report's field catalogue as nine lists: database, formula, custom function, special
 * variable, summary, group name, parameter, running total and SQL expression fields. It offers
 * counting, index access, name lookup and get-or-create on these lists. Persistence has two
 * phases: writeFieldDefinitions stores a defaults flag and the nine list sizes in one record, then
 * writeFieldContents writes every entry. On load, readFieldDefinitions reads the counts and passes
 * each to fillWithNulls, and loadFieldDefinitions must follow to replace one entry per list slot
 * in the same list order. The document reference set while reading is what built-in formula lookup
 * and the usage checks consult.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;

public abstract class DataDefinition implements ReportObjectFactory
{
    /**
     * Uses a fixed category name rather than the class name, so logging configuration must target
     * that category to see the load traces.
     */
    private static final Logger logger;
    /**
     * Null after construction, and within this class only readFieldDefinitions assigns it.
     * createReport, the built-in formula indices, the parameter usage methods and
     * hasNullFormulaField all depend on it being set.
     */
    protected ReportDocument reportDefinition;
    protected DataInterface dataInterface;
    protected List databaseFields;
    protected List formulaFields;
    protected List customFunctionFields;
    protected List specialVarFields;
    protected List summaryFields;
    protected List groupNameFields;
    protected List parameterFields;
    protected List runningTotalFields;
    protected List sqlExpressionFields;
    /**
     * Null means no index exists and findFormulaField scans the formula list. A built index maps
     * lower-cased raw names to formulas.
     */
    protected Map formulaIndex;
    /**
     * Written as the first value of the definitions record and restored first when reading.
     */
    protected boolean saveDefaults;
    protected boolean nullHandled;
    
    /**
     * Every list starts empty, so the closing setNullHandled(true) has nothing to clear and only
     * sets the flag.
     */
    DataDefinition(final DataInterface dataInterface) {
        this.reportDefinition = null;
        this.dataInterface = null;
        this.databaseFields = new ArrayList();
        this.formulaFields = new ArrayList();
        this.customFunctionFields = new ArrayList();
        this.specialVarFields = new ArrayList();
        this.summaryFields = new ArrayList();
        this.groupNameFields = new ArrayList();
        this.parameterFields = new ArrayList();
        this.runningTotalFields = new ArrayList();
        this.sqlExpressionFields = new ArrayList();
        this.formulaIndex = null;
        this.saveDefaults = false;
        this.nullHandled = false;
        this.dataInterface = dataInterface;
        this.setNullHandled(true);
    }
    
    /**
     * Returns null until readFieldDefinitions has stored a document.
     */
    public ReportDefinition createReport() {
        return this.reportDefinition;
    }
    
    public int getDatabaseFieldCount() {
        return this.databaseFields.size();
    }
    
    /**
     * Has no empty-list guard, unlike the summary, group name, parameter, running total and SQL
     * expression getters, so a bad index throws IndexOutOfBoundsException.
     */
    public DatabaseFieldDefinition getDatabaseField(final int n) {
        return (DatabaseFieldDefinition)this.databaseFields.get(n);
    }
    
    public abstract CellValue readField(final ITslvInputRecordArchive input) throws ReportException, ReadException;
    
    /**
     * Relies on the entries' equals method and returns -1 when no entry matches.
     */
    public int indexOfDatabaseField(final DatabaseFieldDefinition entry) {
        return this.databaseFields.indexOf(entry);
    }
    
    /**
     * Returns the first entry whose raw or resolved name equals obj ignoring case, or null if none
     * matches. A null obj throws NullPointerException on the first entry, and with an empty list
     * the method just returns null.
     */
    public DatabaseFieldDefinition findDatabaseField(final String obj) {
        final Iterator<DatabaseFieldDefinition> iterator = this.databaseFields.iterator();
        while (iterator.hasNext()) {
            final DatabaseFieldDefinition databaseFieldDefinition = iterator.next();
            if (obj.equalsIgnoreCase(databaseFieldDefinition.getRawName()) || obj.equalsIgnoreCase(databaseFieldDefinition.getResolvedName())) {
                return databaseFieldDefinition;
            }
        }
        return null;
    }
    
    /**
     * Counts only report formulas, the same filter getFormulaField uses, so a loop from 0 to this
     * count through getFormulaField visits each report formula once.
     */
    public int getFormulaFieldCount() {
        return this.countFormulaFields(true, false);
    }
    
    /**
     * With b false the whole list size is returned. With b true only report formulas count, plus
     * group-name formulas when b2 is true. For example, with one report formula and one group-name
     * formula, (true, false) gives 1 and (true, true) gives 2.
     */
    public int countFormulaFields(final boolean b, final boolean b2) {
        if (!b) {
            return this.formulaFields.size();
        }
        int n = 0;
        for (final FormulaUtil formulaUtil : (List<FormulaUtil>)this.formulaFields) {
            if (formulaUtil.isReportFormula() || (b2 && formulaUtil.isGroupName())) {
                ++n;
            }
        }
        return n;
    }
    
    public FormulaUtil getFormulaField(final int n) {
        return this.getFormulaFieldAt(n, true, false);
    }
    
    /**
     * n is -1 for "no formula" and gives null. With b false, a plain n is a direct list position,
     * while the built-in range below is decoded first. With b true, bit 0x8000 is not treated
     * specially and n is a position among the filtered formulas.
     */
    public FormulaUtil getFormulaFieldAt(final int n, final boolean b, final boolean b2) {
        if (n == -1) {
            return null;
        }
        // Indices with bit 0x8000 set select one of the report's built-in formulas.
        if (!b && (n & 0x8000) != 0x0) {
            // The low 15 bits choose the formula: 0x8001 gives the primary, 0x8003 the total and
            // 0x800A the tertiary formula. Any other code, including negative n such as -2, whose
            // low bits are 0x7FFE, gives null.
            switch (n & 0x7FFF) {
                case 1: {
                    return this.reportDefinition.getPrimaryFormula();
                }
                case 2: {
                    return this.reportDefinition.getSecondaryFormula();
                }
                case 3: {
                    return this.reportDefinition.getTotalFormula();
                }
                case 4: {
                    return this.reportDefinition.getGroupSearchFormula();
                }
                case 10: {
                    return this.reportDefinition.getTertiaryFormula();
                }
                default: {
                    return null;
                }
            }
        }
        else {
            // This bound uses the full list size even when counting filtered entries. An n below
            // the size but past the last matching entry falls through the loop to the null at the
            // end.
            if (n >= this.formulaFields.size()) {
                return null;
            }
            if (!b) {
                return (FormulaUtil)this.formulaFields.get(n);
            }
            // Walks the list counting only matching entries. Given formulas [A report, B not
            // report, C report], n = 1 with b true skips B and returns C.
            int n2 = 0;
            for (final FormulaUtil formulaUtil : (List<FormulaUtil>)this.formulaFields) {
                if (formulaUtil.isReportFormula() || (b2 && formulaUtil.isGroupName())) {
                    if (n2 == n) {
                        return formulaUtil;
                    }
                    ++n2;
                }
            }
            return null;
        }
    }
    
    /**
     * Must be rebuilt after formulas are added or loaded, because addFormulaField and
     * loadFieldDefinitions do not update the map.
     */
    void buildFormulaIndex() {
        final int size = this.formulaFields.size();
        this.formulaIndex = new HashMap(size);
        for (int i = 0; i < size; ++i) {
            final FormulaUtil formulaUtil = (FormulaUtil)this.formulaFields.get(i);
            // Two raw names that differ only in case share one key, so the later formula replaces
            // the earlier one. The unindexed scan in findFormulaField would return the earlier one
            // instead.
            this.formulaIndex.put(formulaUtil.getRawName().toLowerCase(), formulaUtil);
        }
    }
    
    void clearFormulaIndex() {
        this.formulaIndex = null;
    }
    
    public FormulaUtil findFormulaField(final String s) {
        final String string = new StringBuffer().append('@').append(s).toString();
        // While an index exists, a miss returns null without falling back to the list, so formulas
        // added after the index was built are not found.
        if (this.formulaIndex != null) {
            return (FormulaUtil)this.formulaIndex.get(string.toLowerCase());
        }
        for (final FormulaUtil formulaUtil : (List<FormulaUtil>)this.formulaFields) {
            if (string.equalsIgnoreCase(formulaUtil.getRawName())) {
                return formulaUtil;
            }
        }
        return null;
    }
    
    /**
     * Appends without touching formulaIndex, so a built index goes stale until buildFormulaIndex
     * runs again.
     */
    public void addFormulaField(final FormulaUtil formulaUtil) {
        this.formulaFields.add(formulaUtil);
    }
    
    public int getCustomFunctionFieldCount() {
        return this.customFunctionFields.size();
    }
    
    public CustomFunctionFormula getCustomFunctionField(final int n) {
        return (CustomFunctionFormula)this.customFunctionFields.get(n);
    }
    
    public int getSummaryFieldCount() {
        return this.summaryFields.size();
    }
    
    /**
     * Returns null only when the list is empty; on a non-empty list an out-of-range n still
     * throws.
     */
    public ReportObject getSummaryField(final int n) {
        return (this.getSummaryFieldCount() == 0) ? null : (ReportObject)this.summaryFields.get(n);
    }
    
    /**
     * Entries without a primary part are not counted, nor are entries whose primary part is not
     * visible.
     */
    public int countVisibleSummaryFields() {
        int n = 0;
        for (int size = this.summaryFields.size(), i = 0; i < size; ++i) {
            final AreaPair primaryPart = ((ReportObject)this.summaryFields.get(i)).getPrimaryPart();
            if (primaryPart != null && primaryPart.isVisible()) {
                ++n;
            }
        }
        return n;
    }
    
    public int getRunningTotalFieldCount() {
        return this.runningTotalFields.size();
    }
    
    public RunningTotalField getRunningTotalField(final int n) {
        return (this.getRunningTotalFieldCount() == 0) ? null : (RunningTotalField)this.runningTotalFields.get(n);
    }
    
    public RunningTotalField findRunningTotalField(final String s) {
        // Running total raw names carry a '#' prefix, so "Sales" is matched against "#Sales"
        // ignoring case.
        final String string = new StringBuffer().append('#').append(s).toString();
        for (final RunningTotalField runningTotalField : (List<RunningTotalField>)this.runningTotalFields) {
            if (string.equalsIgnoreCase(runningTotalField.getRawName())) {
                return runningTotalField;
            }
        }
        return null;
    }
    
    public int getGroupNameFieldCount() {
        return this.groupNameFields.size();
    }
    
    public GroupNameField getGroupNameField(final int n) {
        return (this.getGroupNameFieldCount() == 0) ? null : (GroupNameField)this.groupNameFields.get(n);
    }
    
    /**
     * Matches on both the group index and the identical kind instance, and returns the first such
     * entry.
     */
    public GroupNameField findGroupNameField(final BorderStyle kind, final int groupIndex) {
        for (final GroupNameField groupNameField : (List<GroupNameField>)this.groupNameFields) {
            if (groupNameField.getGroupIndex() == groupIndex && groupNameField.getKind() == kind) {
                return groupNameField;
            }
        }
        return null;
    }
    
    public int getParameterFieldCount() {
        return this.parameterFields.size();
    }
    
    public ParameterFieldDefinition getParameterField(final int n) {
        return (this.getParameterFieldCount() == 0) ? null : (ParameterFieldDefinition)this.parameterFields.get(n);
    }
    
    /**
     * Counts only parameters the stored document reports as used; getUsedParameterField indexes
     * the same filtered sequence.
     */
    public int countUsedParameterFields() {
        int n = 0;
        for (final ParameterFieldDefinition parameterFieldDefinition : (List<ParameterFieldDefinition>)this.parameterFields) {
            if (this.reportDefinition.usesField(parameterFieldDefinition)) {
                ++n;
            }
        }
        return n;
    }
    
    /**
     * Given parameters [P used, Q unused, R used], n = 1 returns R; an n at or past the used count
     * returns null.
     */
    public ParameterFieldDefinition getUsedParameterField(final int n) {
        int n2 = 0;
        for (final ParameterFieldDefinition parameterFieldDefinition : (List<ParameterFieldDefinition>)this.parameterFields) {
            if (this.reportDefinition.usesField(parameterFieldDefinition)) {
                if (n2 == n) {
                    return parameterFieldDefinition;
                }
                ++n2;
            }
        }
        return null;
    }
    
    public ParameterFieldDefinition findParameterField(final String s) {
        // Parameter raw names carry a '?' prefix before the case-insensitive comparison.
        final String string = new StringBuffer().append('?').append(s).toString();
        for (final ParameterFieldDefinition parameterFieldDefinition : (List<ParameterFieldDefinition>)this.parameterFields) {
            if (string.equalsIgnoreCase(parameterFieldDefinition.getRawName())) {
                return parameterFieldDefinition;
            }
        }
        return null;
    }
    
    /**
     * Returns the first parameter with a matching id, or null when none matches.
     */
    public ParameterFieldDefinition findParameterFieldById(final int id) {
        for (final ParameterFieldDefinition parameterFieldDefinition : (List<ParameterFieldDefinition>)this.parameterFields) {
            if (id == parameterFieldDefinition.getParameterId()) {
                return parameterFieldDefinition;
            }
        }
        return null;
    }
    
    public int getSqlExpressionFieldCount() {
        return this.sqlExpressionFields.size();
    }
    
    public SqlExpressionField getSqlExpressionField(final int n) {
        return (this.getSqlExpressionFieldCount() == 0) ? null : (SqlExpressionField)this.sqlExpressionFields.get(n);
    }
    
    public SqlExpressionField findSqlExpressionField(final String s) {
        // SQL expression raw names carry a '%' prefix before the case-insensitive comparison.
        final String string = new StringBuffer().append('%').append(s).toString();
        for (final SqlExpressionField sqlExpressionField : (List<SqlExpressionField>)this.sqlExpressionFields) {
            if (string.equalsIgnoreCase(sqlExpressionField.getRawName())) {
                return sqlExpressionField;
            }
        }
        return null;
    }
    
    public CellValue lookupField(final String s) throws ReportDefinitionException {
        return null;
    }
    
    /**
     * Builds a candidate and keeps it only if no equal entry exists; otherwise the stored instance
     * is returned, so equal requests share one object. The group level comes from areaPair2 when
     * it is a group area pair and is 0 otherwise.
     */
    public ReportObject getOrCreateSummaryField(final ObjectKind objectKind, final boolean b, final int n, final CellValue cellValue, final CellValue cellValue2, final AreaPair areaPair, final AreaPair areaPair2) {
        int n2 = 0;
        if (areaPair2 != null && areaPair2 instanceof AreaPair.GroupAreaPair) {
            n2 = ((AreaPair.GroupAreaPair)areaPair2).getLevel();
        }
        ReportObject reportObject = new ReportObject(this, areaPair, cellValue, objectKind, cellValue2, n, n2, b);
        if (this.summaryFields.contains(reportObject)) {
            reportObject = (ReportObject)this.summaryFields.get(this.summaryFields.indexOf(reportObject));
        }
        else {
            this.summaryFields.add(reportObject);
        }
        return reportObject;
    }
    
    public GroupNameField getOrCreateGroupNameField(final AreaPair.GroupAreaPair groupAreaPair) {
        // The candidate always uses the first kind value and the pair's group index; an equal
        // stored entry is reused in place of a new one.
        GroupNameField groupNameField = new GroupNameField(this, BorderStyle.KIND_0_VALUE, groupAreaPair.getGroupIndex());
        if (this.groupNameFields.contains(groupNameField)) {
            groupNameField = (GroupNameField)this.groupNameFields.get(this.groupNameFields.indexOf(groupNameField));
        }
        else {
            this.groupNameFields.add(groupNameField);
        }
        return groupNameField;
    }
    
    boolean isNullHandled() {
        return this.nullHandled;
    }
    
    /**
     * Switching to false clears the formula text of every entry in eight lists, but the SQL
     * expression fields are left alone. Switching to true only records the flag.
     */
    void setNullHandled(final boolean nullHandled) {
        this.nullHandled = nullHandled;
        if (!nullHandled) {
            final Iterator<DatabaseFieldDefinition> iterator = this.databaseFields.iterator();
            while (iterator.hasNext()) {
                iterator.next().clearFormulaText();
            }
            final Iterator<FormulaUtil> iterator2 = this.formulaFields.iterator();
            while (iterator2.hasNext()) {
                iterator2.next().clearFormulaText();
            }
            final Iterator<CustomFunctionFormula> iterator3 = this.customFunctionFields.iterator();
            while (iterator3.hasNext()) {
                iterator3.next().clearFormulaText();
            }
            final Iterator<SpecialVarField> iterator4 = this.specialVarFields.iterator();
            while (iterator4.hasNext()) {
                iterator4.next().clearFormulaText();
            }
            final Iterator<ReportObject> iterator5 = this.summaryFields.iterator();
            while (iterator5.hasNext()) {
                iterator5.next().clearFormulaText();
            }
            final Iterator<GroupNameField> iterator6 = this.groupNameFields.iterator();
            while (iterator6.hasNext()) {
                iterator6.next().clearFormulaText();
            }
            final Iterator<ParameterFieldDefinition> iterator7 = this.parameterFields.iterator();
            while (iterator7.hasNext()) {
                iterator7.next().clearFormulaText();
            }
            final Iterator<RunningTotalField> iterator8 = this.runningTotalFields.iterator();
            while (iterator8.hasNext()) {
                iterator8.next().clearFormulaText();
            }
        }
    }
    
    /**
     * Keeps at most one field per special type: an existing match is returned, and only otherwise
     * is a new field created and appended.
     */
    public SpecialVarField getOrCreateSpecialVarField(final SpecialFieldType specialFieldType) {
        SpecialVarField specialVarField = this.findSpecialVarField(specialFieldType);
        if (specialVarField == null) {
            specialVarField = new SpecialVarField(this, specialFieldType);
            if (specialVarField == null) {
                return null;
            }
            this.specialVarFields.add(specialVarField);
        }
        return specialVarField;
    }
    
    private SpecialVarField findSpecialVarFieldByName(final String anotherString) {
        for (int size = this.specialVarFields.size(), i = 0; i < size; ++i) {
            final SpecialVarField specialVarField = (SpecialVarField)this.specialVarFields.get(i);
            if (specialVarField.getTypeName().compareTo(anotherString) == 0) {
                return specialVarField;
            }
        }
        return null;
    }
    
    /**
     * Compares types by identity and returns the first match, or null.
     */
    public SpecialVarField findSpecialVarField(final SpecialFieldType specialVarType) {
        for (int size = this.specialVarFields.size(), i = 0; i < size; ++i) {
            final SpecialVarField specialVarField = (SpecialVarField)this.specialVarFields.get(i);
            if (specialVarField.getSpecialVarType() == specialVarType) {
                return specialVarField;
            }
        }
        return null;
    }
    
    public int getFieldKind() {
        return 13;
    }
    
    public int getSpecialVarFieldCount() {
        return this.specialVarFields.size();
    }
    
    public SpecialVarField getSpecialVarField(final int n) {
        return (SpecialVarField)this.specialVarFields.get(n);
    }
    
    void writeFieldDefinitions(final ITslvOutputRecordArchive reportEventListener, final ReportDocument reportDocument) throws ReportException, ReadException {
        // The record holds the defaults flag followed by nine counts in the order database,
        // formula, special variable, summary, group name, parameter, running total, SQL expression
        // and custom function. readFieldDefinitions reads them in this same order.
        reportEventListener.startRecord(110, 1792, 1);
        reportEventListener.storeBoolean(this.saveDefaults);
        final int size = this.databaseFields.size();
        final int size2 = this.formulaFields.size();
        final int size3 = this.specialVarFields.size();
        final int size4 = this.summaryFields.size();
        final int size5 = this.groupNameFields.size();
        final int size6 = this.parameterFields.size();
        final int size7 = this.runningTotalFields.size();
        final int size8 = this.sqlExpressionFields.size();
        final int size9 = this.customFunctionFields.size();
        reportEventListener.storeInt32(size);
        reportEventListener.storeInt32(size2);
        reportEventListener.storeInt32(size3);
        reportEventListener.storeInt32(size4);
        reportEventListener.storeInt32(size5);
        reportEventListener.storeInt32(size6);
        reportEventListener.storeInt32(size7);
        reportEventListener.storeInt32(size8);
        reportEventListener.storeInt32(size9);
        reportEventListener.endRecord();
    }
    
    void readFieldDefinitions(final ITslvInputRecordArchive reportInputStream, final ReportDocument reportDocument) throws ReportException, ReadException {
        reportInputStream.loadRecord(110, 1792, 101);
        // This is the only place in this class that sets the document reference and data
        // interface; later lookups depend on them.
        this.reportDefinition = reportDocument;
        this.dataInterface = this.reportDefinition.getDataInterface();
        this.saveDefaults = reportInputStream.loadBoolean();
        final int databaseFieldCount = reportInputStream.loadInt32();
        final int formulaFieldCount = reportInputStream.loadInt32();
        final int specialVarFieldCount = reportInputStream.loadInt32();
        final int summaryFieldCount = reportInputStream.loadInt32();
        final int groupNameFieldCount = reportInputStream.loadInt32();
        final int parameterFieldCount = reportInputStream.loadInt32();
        final int runningTotalFieldCount = reportInputStream.loadInt32();
        final int sqlExpressionFieldCount = reportInputStream.loadInt32();
        // The custom function count is only read when the record has data left.
        int customFunctionFieldCount = 0;
        if (reportInputStream.getNBytesLeftInRecord() > 0) {
            customFunctionFieldCount = reportInputStream.loadInt32();
        }
        // Discards any trailing bytes, so a record with more data than read here still leaves the
        // stream at the next record.
        reportInputStream.skipRestOfRecord();
        // Each count read above is passed here for its own list; loadFieldDefinitions later fills
        // one entry for each element these lists hold.
        FieldTypeMapper.fillWithNulls(this.databaseFields, databaseFieldCount);
        FieldTypeMapper.fillWithNulls(this.formulaFields, formulaFieldCount);
        FieldTypeMapper.fillWithNulls(this.specialVarFields, specialVarFieldCount);
        FieldTypeMapper.fillWithNulls(this.summaryFields, summaryFieldCount);
        FieldTypeMapper.fillWithNulls(this.groupNameFields, groupNameFieldCount);
        FieldTypeMapper.fillWithNulls(this.parameterFields, parameterFieldCount);
        FieldTypeMapper.fillWithNulls(this.runningTotalFields, runningTotalFieldCount);
        FieldTypeMapper.fillWithNulls(this.sqlExpressionFields, sqlExpressionFieldCount);
        FieldTypeMapper.fillWithNulls(this.customFunctionFields, customFunctionFieldCount);
    }
    
    /**
     * Entries are written list by list in the same order loadFieldDefinitions reads them back.
     * Changing the order here alone would make each reader consume another field type's data.
     */
    void writeFieldContents(final ITslvOutputRecordArchive reportEventListener) throws ReportException, ReadException {
        for (final DatabaseFieldDefinition databaseFieldDefinition : (List<DatabaseFieldDefinition>)this.databaseFields) {
            databaseFieldDefinition.writeFieldRecord(reportEventListener);
        }
        final Iterator<FormulaUtil> iterator2 = this.formulaFields.iterator();
        while (iterator2.hasNext()) {
            iterator2.next().writeFieldRecord(reportEventListener);
        }
        final Iterator<SpecialVarField> iterator3 = this.specialVarFields.iterator();
        while (iterator3.hasNext()) {
            iterator3.next().writeBody(reportEventListener);
        }
        final Iterator<ReportObject> iterator4 = this.summaryFields.iterator();
        while (iterator4.hasNext()) {
            iterator4.next().writeFieldRecord(reportEventListener);
        }
        final Iterator<GroupNameField> iterator5 = this.groupNameFields.iterator();
        while (iterator5.hasNext()) {
            iterator5.next().writeFieldRecord(reportEventListener);
        }
        final Iterator<ParameterFieldDefinition> iterator6 = this.parameterFields.iterator();
        while (iterator6.hasNext()) {
            iterator6.next().writeData(reportEventListener);
        }
        final Iterator<RunningTotalField> iterator7 = this.runningTotalFields.iterator();
        while (iterator7.hasNext()) {
            iterator7.next().writeFieldRecord(reportEventListener);
        }
        final Iterator<SqlExpressionField> iterator8 = this.sqlExpressionFields.iterator();
        while (iterator8.hasNext()) {
            iterator8.next().writeFieldRecord(reportEventListener);
        }
        final Iterator<CustomFunctionFormula> iterator9 = this.customFunctionFields.iterator();
        while (iterator9.hasNext()) {
            iterator9.next().writeFieldRecord(reportEventListener);
        }
    }
    
    void loadFieldDefinitions(final ITslvInputRecordArchive reportInputStream, final List list) throws ReportException, ReadException {
        // Sizes are captured before reading, so each loop replaces exactly the slots
        // readFieldDefinitions prepared, using set rather than add.
        final int size = this.databaseFields.size();
        final int size2 = this.formulaFields.size();
        final int size3 = this.specialVarFields.size();
        final int size4 = this.summaryFields.size();
        final int size5 = this.groupNameFields.size();
        final int size6 = this.parameterFields.size();
        final int size7 = this.runningTotalFields.size();
        final int size8 = this.sqlExpressionFields.size();
        final int size9 = this.customFunctionFields.size();
        if (DataDefinition.logger.isDebugEnabled()) {
            DataDefinition.logger.debug(new StringBuffer().append("# Loading database field definitions. Total: ").append(size).toString());
        }
        for (int i = 0; i < size; ++i) {
            final DatabaseFieldDefinition databaseField = DatabaseFieldDefinition.readDatabaseField(reportInputStream, this);
            this.databaseFields.set(i, databaseField);
        }
        if (DataDefinition.logger.isDebugEnabled()) {
            DataDefinition.logger.debug(new StringBuffer().append("# Loading formula field definitions. Total: ").append(size2).toString());
        }
        for (int j = 0; j < size2; ++j) {
            // The shared list is handed to the formula, summary, parameter, running total, SQL
            // expression and custom function readers. The database, special variable and group
            // name readers do not receive it.
            final FormulaUtil formulaField = FormulaUtil.readFormulaField(reportInputStream, this, list);
            this.formulaFields.set(j, formulaField);
        }
        if (DataDefinition.logger.isDebugEnabled()) {
            DataDefinition.logger.debug(new StringBuffer().append("# Loading special variable field definitions. Total: ").append(size3).toString());
        }
        for (int k = 0; k < size3; ++k) {
            final SpecialVarField specialVarField = SpecialVarField.readSpecialVarField(reportInputStream, this);
            this.specialVarFields.set(k, specialVarField);
            if (DataDefinition.logger.isDebugEnabled()) {
                DataDefinition.logger.debug(new StringBuffer().append("Loaded: ").append(specialVarField).toString());
            }
        }
        if (DataDefinition.logger.isDebugEnabled()) {
            DataDefinition.logger.debug(new StringBuffer().append("# Loading summary field definitions. Total: ").append(size4).toString());
        }
        for (int l = 0; l < size4; ++l) {
            final ReportObject read = ReportObject.readSummaryField(reportInputStream, this, list, false);
            this.summaryFields.set(l, read);
        }
        if (DataDefinition.logger.isDebugEnabled()) {
            DataDefinition.logger.debug(new StringBuffer().append("# Loading group name field definitions. Total: ").append(size5).toString());
        }
        for (int n = 0; n < size5; ++n) {
            final GroupNameField groupNameField = GroupNameField.readGroupNameField(reportInputStream, this);
            this.groupNameFields.set(n, groupNameField);
            if (DataDefinition.logger.isDebugEnabled()) {
                DataDefinition.logger.debug(new StringBuffer().append("Loaded: ").append(groupNameField).toString());
            }
        }
        if (DataDefinition.logger.isDebugEnabled()) {
            DataDefinition.logger.debug(new StringBuffer().append("# Loading parameter field definitions. Total: ").append(size6).toString());
        }
        for (int n2 = 0; n2 < size6; ++n2) {
            final ParameterFieldDefinition parameterFieldDefinition = ParameterFieldDefinition.readParameterField(reportInputStream, this, list);
            this.parameterFields.set(n2, parameterFieldDefinition);
        }
        if (DataDefinition.logger.isDebugEnabled()) {
            DataDefinition.logger.debug(new StringBuffer().append("# Loading running total field definitions. Total: ").append(size7).toString());
        }
        for (int n3 = 0; n3 < size7; ++n3) {
            final RunningTotalField runningTotalField = RunningTotalField.read(reportInputStream, this, list);
            this.runningTotalFields.set(n3, runningTotalField);
        }
        if (DataDefinition.logger.isDebugEnabled()) {
            DataDefinition.logger.debug(new StringBuffer().append("# Loading sql expression field definitions. Total: ").append(size8).toString());
        }
        for (int n4 = 0; n4 < size8; ++n4) {
            final SqlExpressionField sqlExpressionField = SqlExpressionField.readFrom(reportInputStream, this, list);
            this.sqlExpressionFields.set(n4, sqlExpressionField);
        }
        if (DataDefinition.logger.isDebugEnabled()) {
            DataDefinition.logger.debug(new StringBuffer().append("# Loading custom function field definitions. Total: ").append(size9).toString());
        }
        for (int n5 = 0; n5 < size9; ++n5) {
            final CustomFunctionFormula customFunctionFormula = CustomFunctionFormula.read(reportInputStream, this, list);
            this.customFunctionFields.set(n5, customFunctionFormula);
        }
    }
    
    /**
     * Returns true if any report formula that the document uses depends on shared variables. The
     * loop keeps going after the first hit, but the result stays true.
     */
    boolean hasNullFormulaField() {
        boolean b = false;
        for (int formulaFieldCount = this.getFormulaFieldCount(), i = 0; i < formulaFieldCount; ++i) {
            final FormulaUtil formulaField = this.getFormulaField(i);
            if (this.reportDefinition.usesField(formulaField)) {
                if (formulaField.dependsOnSharedVariables()) {
                    b = true;
                }
            }
        }
        return b;
    }
    
    static {
        logger = Logger.getLogger("com.dranetor.reports.reportdefinition.fieldmanagerbase");
    }
}
