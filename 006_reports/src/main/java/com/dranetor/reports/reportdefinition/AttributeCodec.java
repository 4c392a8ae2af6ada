/*
 * Keeps a report's field definitions on top of FieldManagerBase. It finds fields by spec or name,
 * creates them on demand, removes them, and writes and reads references to them. Each CommandKind
 * code selects one per-kind list. In a stream, a field is named by that code plus its position in
 * the list: getFieldIndex computes the position and fieldByKind turns it back into a field.
 * Database fields are also kept in databaseFieldMap under a lowercased name, and the methods here
 * that add, remove or rename database fields update both the map and the list. On load, references
 * are read, grouped by owner and handed over through assignFieldRefs, while renames and removals
 * are passed on to the report's formulas and to reportFields.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.buffer.BinaryReader;
import com.dranetor.reports.common.storage.FieldStreamWriter;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.records.RecordWriter;
import com.dranetor.reports.common.storage.ReportDataReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.stream.StreamReader;
import com.dranetor.reports.common.stream.StreamWriter;
import com.dranetor.reports.common.value.BasicValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.queryengine.IDatabaseField;
import com.dranetor.reports.queryengine.IParameter;
import com.dranetor.reports.reportdefinition.Format2.FormatType;
import com.dranetor.reports.reportdefinition.FormulaAttribute.ValueKind;
import com.dranetor.reports.reportdefinition.SummaryScope.ScopeType;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.DataInterfaceException2;
import com.dranetor.reports.reportdefinition.notifications.IndexValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

class AttributeCodec extends FieldManagerBase
{
    private static final Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.fieldmanagerbase");
    /**
     * Summary fields queued by addPendingFieldDef; clearPendingFieldDefs empties the queue.
     */
    private List pendingFieldDefs;
    /**
     * Fields of kind 6, addressed by their position in this list through getFieldDefAt and
     * getFieldIndex.
     */
    private List fieldDefsByIndex;
    /**
     * Fields of kind 7, addressed by their position in this list through getParameterFieldAt and
     * getFieldIndex.
     */
    private List parameterFields2;
    /**
     * The single kind-8 field. It is read from the stream when the loaded data flags it, or else
     * created on first use by getFieldDefinitionCollector.
     */
    private OlapGridSummaryField fieldDefsReferences;
    /**
     * Registered HasSection objects. A section owned by this manager whose objects all match
     * counts as referenced, so its fields survive removeUnreferencedFields.
     */
    private List fieldDefsWithListeners;
    
    /**
     * Starts with empty lists and leaves fieldDefsReferences null until it is loaded or first
     * requested.
     */
    public AttributeCodec(final DataInterface dataInterface) {
        super(dataInterface);
        this.pendingFieldDefs = new ArrayList();
        this.fieldDefsByIndex = new ArrayList();
        this.parameterFields2 = new ArrayList();
        this.fieldDefsWithListeners = new ArrayList();
    }
    
    /**
     * Resolves a field spec such as "{?Region}": a null spec throws and an empty one returns null.
     * Surrounding braces are dropped, and the first character then picks the lookup, with that
     * character removed from the name passed on. Example: "{?Region}" becomes "?Region", which
     * calls getParameterFieldByName("Region"), while "{Orders.Id}" goes to the database lookup as
     * "Orders.Id".
     */
    public FieldDefinition2 getFieldByName(final String s) throws ReportDefinitionException {
        if (s == null) {
            throw new NullPointerException();
        }
        if (AttributeCodec.log.isDebugEnabled()) {
            AttributeCodec.log.debug(new StringBuffer().append("FieldManager.decodeFieldSpec() called for name '").append(s).append("'.").toString());
        }
        String substring = s;
        if (substring.length() == 0) {
            return null;
        }
        // Braces are stripped only when something lies between them, so "{}" is left whole and
        // goes to the database lookup as "{}".
        if (substring.length() > 2 && substring.charAt(0) == '{' && substring.charAt(substring.length() - 1) == '}') {
            substring = substring.substring(1, substring.length() - 1);
        }
        // The first character of the spec tells the kind of field.
        switch (substring.charAt(0)) {
            case '?': {
                return this.getParameterFieldByName(substring.substring(1));
            }
            case '@': {
                return this.getFormulaFieldByName(substring.substring(1));
            }
            case '%': {
                return this.getSqlExpressionFieldByName(substring.substring(1));
            }
            case '#': {
                return this.getRunningTotalFieldByName(substring.substring(1));
            }
            default: {
                // Any spec without a known prefix character is taken to be a database field name.
                return this.getDatabaseFieldByName2(substring);
            }
        }
    }
    
    /**
     * Despite its name, this finds or creates a GroupElement in groupNameFields, keyed by the
     * group name type and the number n. A second call with the same pair returns the first element
     * instead of adding another.
     */
    public GroupElement getOrCreateFormulaField(final GroupNameType groupNameType, final int n) {
        GroupElement groupElement = this.findGroupNameField(groupNameType, n);
        if (groupElement == null) {
            groupElement = new GroupElement(this, groupNameType, n);
            this.groupNameFields.add(groupElement);
        }
        return groupElement;
    }
    
    /**
     * Looks up a database field by the lowercased full name of the query field, so the match
     * ignores case. When create is false a miss returns null. Otherwise a new DataTable is
     * initialized and then added to both databaseFields and databaseFieldMap, keeping the list and
     * the map in step.
     */
    public DataTable getDatabaseField(final IDatabaseField queryField, final boolean create) {
        final String lowerCase = queryField.getFullName().toLowerCase();
        DataTable dataTable = (DataTable)this.databaseFieldMap.get(lowerCase);
        if (dataTable != null) {
            return dataTable;
        }
        if (!create) {
            return null;
        }
        dataTable = new DataTable(this, this.dataSource, queryField);
        dataTable.initialize();
        this.databaseFields.add(dataTable);
        this.databaseFieldMap.put(lowerCase, dataTable);
        return dataTable;
    }
    
    /**
     * The map is tried first with the lowercased name. On a miss, the data source resolves the
     * name, and a failure there is logged and rethrown as "DatabaseFieldDoesNotExist".
     */
    public DataTable getDatabaseFieldByName2(final String s) throws ReportDefinitionException {
        if (s == null) {
            throw new NullPointerException();
        }
        DataTable dataTable = (DataTable)this.databaseFieldMap.get(s.toLowerCase());
        if (dataTable != null) {
            return dataTable;
        }
        IDatabaseField queryField;
        try {
            queryField = this.dataSource.findField(s);
        }
        catch (DataInterfaceException2 dataInterfaceException2) {
            AttributeCodec.log.error((Object)dataInterfaceException2);
            throw new ReportDefinitionException(ReportDefinitionResources.getFactory(), "DatabaseFieldDoesNotExist", s);
        }
        // The entry is stored under the query field's full name, which can differ from the
        // spelling in s.
        dataTable = this.getDatabaseField(queryField, true);
        return dataTable;
    }
    
    DataTable getDatabaseFieldByTable(final String fieldName, final String tableName) throws ReportDefinitionException {
        // Builds the lookup key as "table.field" with only the table name trimmed, so " Orders "
        // and "Id" give the key "orders.id" after lowercasing.
        final String string = new StringBuffer().append(tableName.trim()).append(".").append(fieldName).toString();
        DataTable dataTable = (DataTable)this.databaseFieldMap.get(string.toLowerCase());
        if (dataTable != null) {
            return dataTable;
        }
        IDatabaseField queryField;
        try {
            queryField = this.dataSource.findField(fieldName, tableName);
        }
        catch (DataInterfaceException2 dataInterfaceException2) {
            AttributeCodec.log.error((Object)dataInterfaceException2);
            // The error names only the field, not its table.
            throw new ReportDefinitionException(ReportDefinitionResources.getFactory(), "DatabaseFieldDoesNotExist", fieldName);
        }
        dataTable = this.getDatabaseField(queryField, true);
        return dataTable;
    }
    
    /**
     * Drops the field from the list and removes the map entry keyed by its lowercased formula
     * name. The entry is found only when that name still equals the key the field was stored
     * under.
     */
    void removeDatabaseField(final DataTable dataTable) {
        this.databaseFields.remove(dataTable);
        final String lowerCase = dataTable.getFormulaName().toLowerCase();
        this.databaseFieldMap.remove(lowerCase);
    }
    
    /**
     * Removes a formula field from formulaFields.
     */
    void removeFormulaFieldOfType(final BoxElement boxElement) {
        this.formulaFields.remove(boxElement);
    }
    
    /**
     * Removes a custom function from customFunctionFields.
     */
    void removeCustomFunctionField(final CustomFunction customFunction) {
        this.customFunctionFields.remove(customFunction);
    }
    
    /**
     * Removes the given SubreportLink from parameterFields. refreshParameterValues and removeField
     * for kind 5 rely on this.
     */
    void removeRunningTotalField(final SubreportLink subreportLink) {
        this.parameterFields.remove(subreportLink);
    }
    
    /**
     * Removes a field from specialVariableFields.
     */
    void removeSpecialField(final SpecialVarField specialVarField) {
        this.specialVariableFields.remove(specialVarField);
    }
    
    /**
     * Removes the given TextObject from runningTotalFields. removeField uses it for kind 9.
     */
    void removeGroupNameField(final TextObject textObject) {
        this.runningTotalFields.remove(textObject);
    }
    
    /**
     * Removes the given GroupElement from groupNameFields. removeField uses it for kind 4.
     */
    void removeParameterField(final GroupElement groupElement) {
        this.groupNameFields.remove(groupElement);
    }
    
    int getParameterCount() {
        return this.parameterFields2.size();
    }
    
    Format getParameterFieldAt(final int n) {
        // Returns null when the list is empty. Otherwise an index outside the list throws from
        // List.get.
        return (this.getParameterCount() == 0) ? null : (Format)this.parameterFields2.get(n);
    }
    
    ReportObjectRef getFieldDefAt(final int n) {
        // Returns null when the list is empty. Otherwise an index outside the list throws from
        // List.get.
        return (this.getFieldDefCount() == 0) ? null : (ReportObjectRef)this.fieldDefsByIndex.get(n);
    }
    
    int getFieldDefCount() {
        return this.fieldDefsByIndex.size();
    }
    
    /**
     * Removes an ObjectRef from sqlExpressionFields. removeField uses it for kind 10.
     */
    void removeFieldDefReference(final ObjectRef objectRef) {
        this.sqlExpressionFields.remove(objectRef);
    }
    
    /**
     * Dispatches on the field's kind code to the list that owns it. The cast in each case assumes
     * the kind code and the Java class agree, so a mismatch fails with a ClassCastException.
     */
    void removeField(final FieldDefinition2 fieldDefinition2) {
        switch (fieldDefinition2.getFieldKind().getCode()) {
            case 0: {
                this.removeDatabaseField((DataTable)fieldDefinition2);
                break;
            }
            case 1: {
                this.removeFormulaFieldOfType((BoxElement)fieldDefinition2);
                break;
            }
            case 3: {
                this.removeSpecialField((SpecialVarField)fieldDefinition2);
                break;
            }
            case 4: {
                this.removeParameterField((GroupElement)fieldDefinition2);
                break;
            }
            case 5: {
                this.removeRunningTotalField((SubreportLink)fieldDefinition2);
                break;
            }
            case 10: {
                this.removeFieldDefReference((ObjectRef)fieldDefinition2);
                break;
            }
            case 9: {
                this.removeGroupNameField((TextObject)fieldDefinition2);
                break;
            }
            // Summary fields and kinds 6, 7, 8 and 11 cannot be removed through this method, so
            // these cases only assert.
            case 2:
            case 6:
            case 7:
            case 11:
            case 8: {
                CrystalAssert.check(false);
                break;
            }
            default: {
                CrystalAssert.check(false);
                break;
            }
        }
    }
    
    /**
     * Gathers every field reached from fields still in use. First come the dependencies of running
     * totals that are not placed in reportFields, with each running total taken out of the set
     * again. Next come the objects of registered sections owned by this manager whose objects all
     * match. Last, with includeSummaries switched on, come the dependencies of SQL expression
     * fields that are placed in the report.
     */
    private Set collectReferencedFields() {
        final Set list = new HashSet(0);
        final DependencyCollector dependencyCollector = new DependencyCollector();
        for (final TextObject textObject : (List<TextObject>)this.runningTotalFields) {
            if (!this.reportFields.containsObject(textObject)) {
                textObject.collect(list, dependencyCollector);
                // Removing the running total right after collecting it keeps it out of the set,
                // even if a running total reaches itself through its own dependencies.
                list.remove(textObject);
            }
        }
        for (final HasSection hasSection : (List<HasSection>)this.fieldDefsWithListeners) {
            final FilteredObjectSet section = hasSection.getSection();
            if (this != section.owner || !section.allMatch()) {
                continue;
            }
            list.addAll(section);
        }
        // The flag is set only for the last pass, so the running-total pass runs without it.
        dependencyCollector.includeSummaries = true;
        for (final ObjectRef objectRef : (List<ObjectRef>)this.sqlExpressionFields) {
            if (this.reportFields.containsObject(objectRef)) {
                objectRef.collect(list, dependencyCollector);
            }
        }
        return list;
    }
    
    /**
     * Deletes database, formula, summary and group name fields that are neither placed in
     * reportFields nor in the set from collectReferencedFields. Other kinds are never removed
     * here. Each loop removes through its iterator, so the list is not changed behind an open
     * iterator.
     */
    void removeUnreferencedFields() {
        final Set collectReferencedFields = this.collectReferencedFields();
        final Iterator iterator = this.databaseFields.iterator();
        while (iterator.hasNext()) {
            final DataTable dataTable = (DataTable)iterator.next();
            if (this.reportFields.containsObject(dataTable) || collectReferencedFields.contains(dataTable)) {
                continue;
            }
            iterator.remove();
            // The map entry goes too, so a later lookup by name cannot return a field that is no
            // longer in databaseFields.
            this.databaseFieldMap.remove(dataTable.getFormulaName().toLowerCase());
        }
        final Iterator<BoxElement> iterator2 = this.formulaFields.iterator();
        while (iterator2.hasNext()) {
            final BoxElement boxElement = iterator2.next();
            // Only formula fields whose type code is 5, 6 or 9 can be removed; all other formula
            // types are kept whatever their use.
            if (!this.isFormulaFieldTypeSupported(boxElement.getFormulaType()) || this.reportFields.containsObject(boxElement) || collectReferencedFields.contains(boxElement)) {
                continue;
            }
            iterator2.remove();
        }
        final Iterator<SummaryField2> iterator3 = this.summaryFields.iterator();
        while (iterator3.hasNext()) {
            final SummaryField2 summaryField2 = iterator3.next();
            if (this.reportFields.containsObject(summaryField2) || collectReferencedFields.contains(summaryField2)) {
                continue;
            }
            iterator3.remove();
        }
        final Iterator<GroupElement> iterator4 = this.groupNameFields.iterator();
        while (iterator4.hasNext()) {
            final GroupElement groupElement = iterator4.next();
            if (this.reportFields.containsObject(groupElement) || collectReferencedFields.contains(groupElement)) {
                continue;
            }
            iterator4.remove();
        }
    }
    
    /**
     * True only for format type codes 5, 6 and 9.
     */
    private boolean isFormulaFieldTypeSupported(final FormatType formatType) {
        switch (formatType.getCode()) {
            case 6:
            case 9:
            case 5: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Layout: a boolean that is true for a null field, then, for a non-null field, the kind code
     * and the list index from getFieldIndex. An index of -1 asserts and then throws
     * "FailedToStoreFieldDefByIndex", so nothing past the boolean is written for a field this
     * manager does not hold.
     */
    public void writeFieldXml(final FieldDefinition2 fieldDefinition2, final FieldStreamWriter writer) throws ReportException, SerializationException {
        final boolean isNull = fieldDefinition2 == null;
        writer.writeBoolean(isNull);
        if (!isNull) {
            final CommandKind fieldKind = fieldDefinition2.getFieldKind();
            final int fieldIndex = this.getFieldIndex(fieldDefinition2);
            CrystalAssert.check(fieldIndex != -1, "Field definition not found");
            if (fieldIndex == -1) {
                throw new ReportException(ReportDefinitionResources.getFactory(), "FailedToStoreFieldDefByIndex");
            }
            writer.writeEnum(fieldKind.getCode());
            writer.writeInt(fieldIndex);
        }
    }
    
    /**
     * Record layout: formula name, kind code, then the stored index, which readField(BinaryReader)
     * resolves. A FormulaFieldProxy is written as its target's index. Special fields go through
     * getStoredFieldIndex and may be written as one of the two legacy slots.
     */
    public void writeFieldRef(final FieldDefinition2 fieldDefinition2, final RecordWriter writer) throws ReportException, SerializationException {
        if (fieldDefinition2 != null) {
            final CommandKind fieldKind = fieldDefinition2.getFieldKind();
            writer.writeString(fieldDefinition2.getFormulaName());
            writer.writeEnum(fieldKind.getCode());
            int n = -1;
            if (fieldDefinition2 instanceof FormulaFieldProxy) {
                n = this.getStoredFieldIndex(((FormulaFieldProxy)fieldDefinition2).getTarget());
            }
            else {
                n = this.getStoredFieldIndex(fieldDefinition2);
            }
            if (n == -1) {
                CrystalAssert.check(false, "Field definition not found");
                // When no index is found, the null marker is written instead, so the reader gets
                // back null and not some other field.
                n = FieldDefinition2.maxValueBytes;
            }
            writer.writeInt(n);
        }
        else {
            // A null field is written as an empty name, kind 0 and the maxValueBytes marker, which
            // readField(BinaryReader) turns back into null.
            writer.writeString("");
            writer.writeEnum(0);
            writer.writeInt(FieldDefinition2.maxValueBytes);
        }
    }
    
    /**
     * Same layout as writeFieldXml, written to a StreamWriter. Here an index of -1 is only
     * asserted and is then written as is, so readFieldRef will fail to resolve it later.
     */
    public void writeFieldIndex(final FieldDefinition2 fieldDefinition2, final StreamWriter writer) throws IOException {
        CrystalAssert.check(writer != null);
        boolean isNull = false;
        if (fieldDefinition2 == null) {
            isNull = true;
        }
        writer.writeBoolean(isNull);
        if (!isNull) {
            final CommandKind fieldKind = fieldDefinition2.getFieldKind();
            final int fieldIndex = this.getFieldIndex(fieldDefinition2);
            CrystalAssert.check(fieldIndex != -1, "Field definition not found");
            writer.writeEnum(fieldKind.getCode());
            writer.writeInt(fieldIndex);
        }
    }
    
    /**
     * Reads the writeFieldXml layout. A leading true means null; otherwise the kind code and index
     * are resolved through fieldByKind, and the result is asserted but not checked.
     */
    public FieldDefinition2 readField(final ReportDataReader reportDataReader) throws ReportException, SerializationException {
        FieldDefinition2 fieldByKind = null;
        if (!reportDataReader.readBoolean()) {
            fieldByKind = this.fieldByKind(CommandKind.fromCode(reportDataReader.readEnum()), reportDataReader.readInt());
            CrystalAssert.check(fieldByKind != null);
        }
        return fieldByKind;
    }
    
    /**
     * Reads the writeFieldRef layout after the field header. The name that writeFieldRef wrote
     * first is not read here, so readFieldHeader is expected to consume it. An index equal to
     * maxValueBytes means a null field, whatever kind code was read.
     */
    public FieldDefinition2 readField(final BinaryReader binaryReader) throws ReportException, SerializationException {
        binaryReader.readFieldHeader();
        final CommandKind fromCode = CommandKind.fromCode(binaryReader.readEnum());
        final int index = binaryReader.readInt();
        if (index == FieldDefinition2.maxValueBytes) {
            return null;
        }
        final FieldDefinition2 fieldByKind = this.fieldByKind(fromCode, index);
        // Any index that fails to resolve stops the load with SaveLoadException, so a damaged
        // reference never comes back as null.
        if (fieldByKind == null) {
            CrystalAssert.check(false, "FailedToLoadFieldDefByIndex");
            throw new SaveLoadException(ReportDefinitionResources.getFactory(), "FailedToLoadFieldDefByIndex");
        }
        return fieldByKind;
    }
    
    /**
     * Reads the layout of writeFieldIndex. An index that resolves to nothing throws SaveLoadException,
     * and an IOException from the stream is wrapped in a ReportException.
     */
    public FieldDefinition2 readFieldRef(final StreamReader reader) throws ReportException, SerializationException {
        CrystalAssert.check(reader != null);
        FieldDefinition2 fieldByKind = null;
        try {
            if (!reader.readBoolean()) {
                fieldByKind = this.fieldByKind(CommandKind.fromCode(reader.readEnum()), reader.readInt());
                if (fieldByKind == null) {
                    throw new SaveLoadException(ReportDefinitionResources.getFactory(), "Error loading field definition by index.");
                }
            }
        }
        catch (IOException ex) {
            AttributeCodec.log.error((Object)ex);
            throw new ReportException(ReportDefinitionResources.getFactory(), "Error loading field definition by index.", ex);
        }
        return fieldByKind;
    }
    
    /**
     * Inverse of getFieldIndex: the kind code picks the list and n is the position in it. Kind 8
     * ignores n and returns the single collector, created on first use. An unknown kind asserts
     * and returns null, which the readers above treat as a load error.
     */
    FieldDefinition2 fieldByKind(final CommandKind commandKind, final int n) {
        FieldDefinition2 fieldDefinition2 = null;
        switch (commandKind.getCode()) {
            case 0: {
                fieldDefinition2 = this.getDatabaseField(n);
                break;
            }
            case 1: {
                fieldDefinition2 = this.getFormulaFieldAt(n, false, false);
                break;
            }
            case 5: {
                fieldDefinition2 = this.getParameterField(n);
                break;
            }
            case 10: {
                fieldDefinition2 = this.getSqlExpressionField(n);
                break;
            }
            case 11: {
                fieldDefinition2 = this.getCustomFunctionField(n);
                break;
            }
            case 4: {
                fieldDefinition2 = this.getGroupNameField(n);
                break;
            }
            case 9: {
                fieldDefinition2 = this.getRunningTotalField(n);
                break;
            }
            case 2: {
                fieldDefinition2 = this.getSummaryField(n);
                break;
            }
            case 3: {
                fieldDefinition2 = this.getSpecialVariableFieldAt(n);
                break;
            }
            case 6: {
                fieldDefinition2 = this.getFieldDefAt(n);
                break;
            }
            case 7: {
                fieldDefinition2 = this.getParameterFieldAt(n);
                break;
            }
            case 8: {
                fieldDefinition2 = this.getFieldDefinitionCollector();
                break;
            }
            default: {
                CrystalAssert.check(false, "Unexpected FieldDefinitionType");
                break;
            }
        }
        return fieldDefinition2;
    }
    
    /**
     * Returns the field's position in the list for its kind, or -1 when it is not there. Kind 8 is
     * always 0, matching fieldByKind. The list is searched with indexOf, so the cost grows with
     * the list size.
     */
    int getFieldIndex(final FieldDefinition2 fieldDefinition2) {
        int index = -1;
        switch (fieldDefinition2.getFieldKind().getCode()) {
            case 0: {
                index = this.databaseFields.indexOf(fieldDefinition2);
                break;
            }
            case 1: {
                // Example: a formula of type code 3 gives 0x8000 | 3 = 0x8003, which is 32771.
                // Formula types 1, 2, 3, 4 and 10 therefore never depend on their list position.
                final FormatType formulaType = ((Format2)fieldDefinition2).getFormulaType();
                switch (formulaType.getCode()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 10: {
                        // These formula types are stored by their type code with the high bit set.
                        return 0x8000 | formulaType.getCode();
                    }
                    default: {
                        index = this.formulaFields.indexOf(fieldDefinition2);
                        break;
                    }
                }
                break;
            }
            case 5: {
                index = this.parameterFields.indexOf(fieldDefinition2);
                break;
            }
            case 10: {
                index = this.sqlExpressionFields.indexOf(fieldDefinition2);
                break;
            }
            case 11: {
                index = this.customFunctionFields.indexOf(fieldDefinition2);
                break;
            }
            case 4: {
                index = this.groupNameFields.indexOf(fieldDefinition2);
                break;
            }
            case 9: {
                index = this.runningTotalFields.indexOf(fieldDefinition2);
                break;
            }
            case 2: {
                index = this.summaryFields.indexOf(fieldDefinition2);
                break;
            }
            case 3: {
                index = this.specialVariableFields.indexOf(fieldDefinition2);
                break;
            }
            case 6: {
                index = this.fieldDefsByIndex.indexOf(fieldDefinition2);
                break;
            }
            case 7: {
                index = this.parameterFields2.indexOf(fieldDefinition2);
                break;
            }
            case 8: {
                index = 0;
                break;
            }
            default: {
                CrystalAssert.check(false, "Unexpected FieldDefinitionType");
                break;
            }
        }
        return index;
    }
    
    /**
     * For special fields, true only when the index equals the result type of one of the eight
     * listed special types. Every other kind gives true.
     */
    boolean isSpecialFieldIndex(final FieldDefinition2 fieldDefinition2) {
        final int fieldIndex = this.getFieldIndex(fieldDefinition2);
        switch (fieldDefinition2.getFieldKind().getCode()) {
            case 3: {
                return fieldIndex == SpecialVarType.hPageNumber.getResultType() || fieldIndex == SpecialVarType.currentCeUserName.getResultType() || fieldIndex == SpecialVarType.currentCeUserId.getResultType() || fieldIndex == SpecialVarType.currentCeUserTimeZone.getResultType() || fieldIndex == SpecialVarType.printTimeZone.getResultType() || fieldIndex == SpecialVarType.dataTimeZone.getResultType() || fieldIndex == SpecialVarType.contentLocale.getResultType() || fieldIndex == SpecialVarType.selectionLocale.getResultType();
            }
            default: {
                return true;
            }
        }
    }
    
    /**
     * A field counts as stored when getStoredFieldIndex finds it, that is, when its index is not
     * -1.
     */
    public boolean isFieldStored(final FieldDefinition2 fieldDefinition2) {
        return this.getStoredFieldIndex(fieldDefinition2) != -1;
    }
    
    /**
     * Same as getFieldIndex except for special fields, whose index may be swapped for one of the
     * two legacy slots. A -1 for a missing field passes through unchanged for every kind.
     */
    int getStoredFieldIndex(final FieldDefinition2 fieldDefinition2) {
        final int fieldIndex = this.getFieldIndex(fieldDefinition2);
        switch (fieldDefinition2.getFieldKind().getCode()) {
            case 3: {
                // Extended special types are not expected here; the check is only an assertion.
                CrystalAssert.check(!((SpecialVarField)fieldDefinition2).isExtendedType());
                // Newer special fields are stored as one of two older special fields.
                if (fieldIndex == SpecialVarType.hPageNumber.getResultType() || fieldIndex == SpecialVarType.currentCeUserId.getResultType()) {
                    return SpecialVarType.legacyNumberField.getResultType();
                }
                if (fieldIndex == SpecialVarType.currentCeUserName.getResultType() || fieldIndex == SpecialVarType.currentCeUserTimeZone.getResultType() || fieldIndex == SpecialVarType.printTimeZone.getResultType() || fieldIndex == SpecialVarType.dataTimeZone.getResultType() || fieldIndex == SpecialVarType.contentLocale.getResultType() || fieldIndex == SpecialVarType.selectionLocale.getResultType()) {
                    return SpecialVarType.legacyTextField.getResultType();
                }
                return fieldIndex;
            }
            default: {
                return fieldIndex;
            }
        }
    }
    
    /**
     * Writes record 111 with the field counts, two zero ints and a false references flag, then the
     * field list through getFormulaFieldByReference, then the empty record 112. Because the flag
     * is always false, what this writes never carries the kind-8 collector block that
     * readFieldData can read.
     */
    void writeFieldData(final RecordWriter writer, final ReportDocument2 reportDocument2) throws ReportException, SerializationException {
        writer.startRecord(111, 1792, 1);
        super.writeFieldCounts(writer, reportDocument2);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeBoolean(false);
        writer.endRecord();
        super.getFormulaFieldByReference(writer);
        writer.startRecord(112, 1792, 0);
        writer.endRecord();
    }
    
    /**
     * Factory for loading: builds a manager on the document's data interface and fills it with
     * readFieldData.
     */
    static AttributeCodec load(final BinaryReader binaryReader, final ReportDocument2 document) throws ReportException, SerializationException {
        final AttributeCodec fieldManager = new AttributeCodec(document.getDataInterface());
        fieldManager.readFieldData(binaryReader, document);
        return fieldManager;
    }
    
    /**
     * Mirror of writeFieldData. The two ints are read and dropped, and the flag decides whether
     * the kind-8 collector block follows the field list. References gathered while the fields are
     * read are handed to their owners only at the end, once every list is filled, because each
     * reference is an index into those lists.
     */
    void readFieldData(final BinaryReader binaryReader, final ReportDocument2 reportDocument2) throws ReportException, SerializationException {
        final List list = new ArrayList();
        binaryReader.startRecord(111, 1792, 101);
        super.readFieldCounts(binaryReader, reportDocument2);
        binaryReader.readInt();
        binaryReader.readInt();
        final boolean hasReferences = binaryReader.readBoolean();
        binaryReader.endRecord();
        super.readFields(binaryReader, list);
        if (hasReferences) {
            this.fieldDefsReferences = OlapGridSummaryField.read(binaryReader, this);
        }
        binaryReader.startRecord(112, 1792, 101);
        binaryReader.endRecord();
        if (AttributeCodec.log.isDebugEnabled()) {
            AttributeCodec.log.debug((Object)"Set field definitions by the references.");
        }
        this.assignFieldRefs(list);
    }
    
    /**
     * Reads one field reference (header, kind code, index) without resolving it yet, and queues it
     * with its owner. assignFieldRefs later hands it over once all fields exist.
     */
    void addFieldRef(final List list, final BinaryReader binaryReader, final FieldDefinition2 fieldDefinition2) throws ReportException, SerializationException {
        binaryReader.readFieldHeader();
        final CommandKind fromCode = CommandKind.fromCode(binaryReader.readEnum());
        final int index = binaryReader.readInt();
        final ReportPartRef partRef = new ReportPartRef();
        if (fieldDefinition2 != null) {
            partRef.owner = fieldDefinition2;
        }
        partRef.state = fromCode;
        partRef.index = index;
        list.add(partRef);
    }
    
    /**
     * Walks the queued references and passes each run of entries with the same owner (compared by
     * identity) to that owner's onFieldsLoaded. Example: owners A, A, B give A a list of two and B
     * a list of one. Entries for one owner must be adjacent, or that owner is called once per run.
     * A null owner throws NullPointerException.
     */
    void assignFieldRefs(final List list) throws ReportException, SerializationException {
        final List list2 = new ArrayList();
        final int size = list.size();
        for (int i = 0; i < size; ++i) {
            final ReportPartRef partRef = (ReportPartRef)list.get(i);
            final FieldDefinition2 owner = partRef.owner;
            if (owner == null) {
                throw new NullPointerException();
            }
            list2.add(partRef);
            // References are grouped by owner; hand each group over once it is complete.
            if (i == size - 1 || owner != ((ReportPartRef)list.get(i + 1)).owner) {
                ((ReportPartRef)list2.get(0)).owner.onFieldsLoaded(list2);
                // The same list object is reused for the next group, so an owner that keeps a
                // reference to it would see it emptied.
                list2.clear();
            }
        }
    }
    
    /**
     * Lets every summary field resolve its source and then every running total resolve its fields,
     * in that order.
     */
    void updateFieldReferences() {
        for (int summaryFieldCount = this.getSummaryFieldCount(), i = 0; i < summaryFieldCount; ++i) {
            this.getSummaryField(i).resolveSource();
        }
        for (int runningTotalFieldCount = this.getRunningTotalFieldCount(), j = 0; j < runningTotalFieldCount; ++j) {
            this.getRunningTotalField(j).resolveFields();
        }
    }
    
    void onLoadComplete() {
    }
    
    /**
     * Queues a summary field in pendingFieldDefs; clearPendingFieldDefs empties the queue again.
     */
    void addPendingFieldDef(final SummaryField2 summaryField2) {
        this.pendingFieldDefs.add(summaryField2);
    }
    
    void clearPendingFieldDefs() {
        this.pendingFieldDefs.clear();
    }
    
    /**
     * Does nothing when no field exists for the query field. Otherwise report objects and
     * bookmarks that use the field are removed, listeners are told it is deleted, and only then is
     * it dropped from the list and the map.
     */
    public void removeDatabaseFieldRefs(final IDatabaseField queryField) {
        final DataTable field = this.getDatabaseField(queryField, false);
        if (field == null) {
            return;
        }
        this.reportFields.removeObjectsUsing(field);
        this.reportFields.removeBookmarksUsing(field);
        field.notifyChange(ObjectKey.deleted);
        this.removeDatabaseField(field);
    }
    
    /**
     * Moves an existing database field to a new query field while keeping the same DataTable
     * object, so everything holding it stays valid. The old type and length come from the stored
     * field when one is found by name, and otherwise from the old query field; they are used to
     * pick the change notice at the end.
     */
    public void renameDatabaseField(final IDatabaseField oldField, final IDatabaseField newField, final boolean renameInReport) {
        final DataTable byName = this.findDatabaseFieldByName(oldField.getFullName());
        ValueType oldValueType;
        int oldLength;
        if (byName == null) {
            oldValueType = oldField.getValueType();
            oldLength = oldField.getLength();
        }
        else {
            oldValueType = byName.getValueType();
            oldLength = byName.getLength();
        }
        final ValueType newValueType = newField.getValueType();
        final int newLength = newField.getLength();
        // A throwaway field built from the old query field keeps the old names for
        // replaceFieldUsages, since the stored field is renamed in place below.
        final DataTable dataTable = new DataTable(this, this.dataSource, oldField);
        dataTable.initialize();
        final DataTable database = this.getDatabaseField(oldField, false);
        if (database == null) {
            return;
        }
        if (renameInReport) {
            this.reportFields.renameDatabaseField(database, newField.getSource());
        }
        // The map entry must be removed under the old name before refreshName, and added again
        // under the new name after it, or the map would keep a stale key.
        final String lowerCase = database.getFormulaName().toLowerCase();
        this.databaseFieldMap.remove(lowerCase);
        database.setQueryField(newField);
        database.refreshName();
        final String lowerCase2 = database.getFormulaName().toLowerCase();
        this.databaseFieldMap.put(lowerCase2, database);
        this.replaceFieldUsages(dataTable, database, true, false, false, false);
        // Only one notice is sent: a type change wins over a length change. When neither changed,
        // no notice is sent.
        if (oldValueType != newValueType) {
            database.notifyChange(ObjectKey.valueType, oldValueType);
        }
        else if (oldLength != newLength) {
            database.notifyChange(ObjectKey.fieldLength, new IndexValue(oldLength));
        }
    }
    
    /**
     * Walks backwards because a parameter may be removed from parameterFields inside the loop;
     * starting from the end keeps the indices still to be visited valid. Only
     * DB_TABLE_PARAM_INSTANCE parameters are checked. A parameter whose lookup throws
     * QueryEngineException is left unchanged. A parameter with no matching table parameter is announced
     * as deleted and removed, and a refresh of the root document is requested. Otherwise its
     * visibility follows the first match.
     */
    public void refreshParameterValues(final boolean b) {
        final ReportDocument rootDocument = this.getReportDefinition().getReportRoot();
        final int size = this.parameterFields.size();
        if (size > 0) {
            // One list is reused for every parameter and cleared before each lookup.
            final List list = new ArrayList();
            for (int i = size - 1; i >= 0; --i) {
                final SubreportLink subreportLink = (SubreportLink)this.parameterFields.get(i);
                if (subreportLink.getValueMode() == ParameterType.DB_TABLE_PARAM) {
                    list.clear();
                    try {
                        if (subreportLink.getValueMode() == ParameterType.DB_TABLE_PARAM) {
                            this.dataSource.collectTableParameters(subreportLink.getParameterName(), list, true);
                        }
                        else if (subreportLink.getValueMode() == ParameterType.DB_CONNECTION_PARAM) {
                            this.dataSource.collectConnectionParameters(subreportLink.getParameterName(), list);
                        }
                    }
                    catch (QueryEngineException ex) {
                        continue;
                    }
                    if (list.size() > 0) {
                        subreportLink.setVisible(((IParameter)list.get(0)).isVisible());
                    }
                    else {
                        subreportLink.notifyChange(ObjectKey.deleted);
                        this.removeRunningTotalField(subreportLink);
                        rootDocument.requestRefresh(true);
                    }
                }
            }
        }
    }
    
    /**
     * Runs four checks in order, and the first failure throws: valid formula-language name, not
     * already a custom function, not a name the root formula service defines, and not a variable
     * name in the root linkage info. Example: a syntactically valid name that is already a custom
     * function fails with "CustomFunctionFieldNameIsDuplicate" before the formula service is
     * consulted.
     */
    public void checkCustomFunctionName(final String s) throws ReportModificationException {
        if (!FormulaService.isValidFormulaLanguageName(s)) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsInvalid", s);
        }
        if (this.getCustomFunctionFieldByName(s) != null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsDuplicate", s);
        }
        final ReportDocument rootDocument = this.getReportDefinition().getReportRoot();
        if (rootDocument.getFormulaService().isDefinedFormulaLanguageName(s)) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsAlreadyDefined", s);
        }
        if (rootDocument.getLinkageInfo().isVariableName(s)) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsAVariableName", s);
        }
    }
    
    /**
     * The name is checked before anything is created, so a failed check leaves
     * customFunctionFields unchanged.
     */
    public CustomFunction createCustomFunction(final String s) throws ReportModificationException {
        this.checkCustomFunctionName(s);
        final CustomFunction customFunction = new CustomFunction(this, s);
        this.customFunctionFields.add(customFunction);
        return customFunction;
    }
    
    /**
     * Shortcut for a plain formula: notAFormatFormula, the Locking property and no link field or
     * target.
     */
    public BoxElement createFormulaField(final String name, final FormatType formatType) {
        return this.createFormulaField(name, formatType, ValueKind.notAFormatFormula, ReportObjectProperty.Locking, null, null);
    }
    
    /**
     * Only regular formulas are reused by name. Every other type always gets a new field, so
     * several non-regular formulas may share a name. notAFormatFormula yields a BoxElement; any
     * other value kind yields a FormulaAttribute that carries the source property and link.
     */
    public BoxElement createFormulaField(final String name, final FormatType formatType, final ValueKind valueKind, final ReportObjectProperty sourceProperty, final FieldDefinition2 linkField, final ConnectionTarget linkTarget) {
        BoxElement attributeFormula = null;
        if (formatType == FormatType.regular) {
            final BoxElement formulaFieldByName = this.getFormulaFieldByName(name);
            if (formulaFieldByName != null) {
                return formulaFieldByName;
            }
        }
        if (valueKind == ValueKind.notAFormatFormula) {
            attributeFormula = new BoxElement(this, name, formatType);
        }
        else {
            attributeFormula = new FormulaAttribute(this, name, formatType, valueKind, sourceProperty, linkField, linkTarget);
        }
        this.formulaFields.add(attributeFormula);
        return attributeFormula;
    }
    
    /**
     * Returns the SQL expression field with this name, or adds a new one to sqlExpressionFields.
     */
    public ObjectRef getOrCreateObjectRef(final String s) {
        ObjectRef objectRef = null;
        objectRef = this.getSqlExpressionFieldByName(s);
        if (objectRef != null) {
            return objectRef;
        }
        objectRef = new ObjectRef(this, s);
        this.sqlExpressionFields.add(objectRef);
        return objectRef;
    }
    
    /**
     * Unpacks the sort field set and value spec into getOrCreateParameterField, with includeNull
     * always false.
     */
    public SubreportLink createParameterFieldFromSpec(final String name, final String caption, final boolean hasDefault, final SortFieldSet set, final ValueSpec valueSpec) {
        return this.getOrCreateParameterField(name, valueSpec.valueType, caption, set.getNames(), hasDefault, set.getName(), valueSpec.hideAskOnRefreshPrompt, valueSpec.commaAsDecimalPointOnUserInterface, valueSpec.allowNullValue, valueSpec.allowEmptyValue, valueSpec.editMask, valueSpec.partialEditMask, valueSpec.intValue, valueSpec.suppressLabel, valueSpec.promptsX3, valueSpec.doubleValue1, valueSpec.doubleValue2, valueSpec.stringValue, valueSpec.dateValue1, valueSpec.dateValue2, valueSpec.timeValue1, valueSpec.timeValue2, valueSpec.dateTimeValue1, valueSpec.dateTimeValue2, set.getTypes(), false, set.getDirection(), set.isAscending());
    }
    
    /**
     * The name must not be empty. An existing parameter keeps its identity and is updated in
     * place, and its value list is replaced. The display width, the prompt and mask flags, and the
     * source name are applied only when a new parameter is built. New parameters start as
     * REPORT_PARAM.
     */
    public SubreportLink getOrCreateParameterField(final String name, final ValueType valueType, final String caption, final List values, final boolean hasDefault, final String sourceName, final boolean hideAskOnRefreshPrompt, final boolean commaAsDecimalPointOnUserInterface, final boolean allowNullValue, final boolean allowEmptyValue, final boolean editMask, final boolean partialEditMask, final int valueFieldDisplayWidth, final boolean suppressLabel, final boolean promptsX3, final double lowerBound, final double upperBound, final String defaultText, final DateValue startDate, final DateValue endDate, final TimeValue startTime, final TimeValue endTime, final DateTimeValue startDateTime, final DateTimeValue endDateTime, final List descriptions, final boolean includeNull, final SortMethod sortDirection, final boolean sortAscending) {
        CrystalAssert.check(name.length() > 0);
        SubreportLink subreportLink = this.getParameterFieldByName(name);
        if (subreportLink != null) {
            subreportLink.setCaption(caption);
            subreportLink.setValueType2(valueType);
            subreportLink.setHasDefault(includeNull);
            subreportLink.updateValueSource(sortDirection, sortAscending, false);
            subreportLink.clearValues();
            if (values != null) {
                // descriptions must run parallel to values: entry i describes value i, so a
                // shorter list throws from List.get.
                CrystalAssert.check(descriptions != null);
                for (int size = values.size(), i = 0; i < size; ++i) {
                    subreportLink.addValue((BasicValue)values.get(i), (String)descriptions.get(i));
                }
            }
            subreportLink.setSuppressBlank(promptsX3);
            subreportLink.setLowerBound(lowerBound);
            subreportLink.setUpperBound(upperBound);
            subreportLink.setDefaultText(defaultText);
            subreportLink.setStartDate(startDate);
            subreportLink.setEndDate(endDate);
            subreportLink.setStartTime(startTime);
            subreportLink.setEndTime(endTime);
            subreportLink.setStartDateTime(startDateTime);
            subreportLink.setEndDateTime(endDateTime);
        }
        else {
            subreportLink = new SubreportLink(this, name, valueType, caption, values, hasDefault, sourceName, hideAskOnRefreshPrompt, commaAsDecimalPointOnUserInterface, allowNullValue, allowEmptyValue, editMask, partialEditMask, valueFieldDisplayWidth, suppressLabel, promptsX3, lowerBound, upperBound, defaultText, startDate, endDate, startTime, endTime, startDateTime, endDateTime, ParameterType.REPORT_PARAM, false, descriptions, includeNull, sortDirection, sortAscending);
            this.parameterFields.add(subreportLink);
        }
        return subreportLink;
    }
    
    /**
     * A running total that already has this name is returned unchanged, and the other arguments
     * are ignored.
     */
    public TextObject getOrCreateTextObject(final String name, final FieldDefinition2 summarizedField, final Comparator2 function, final FieldDefinition2 secondField, final int operationParameter, final RunningTotalCondition evaluateCondition, final RunningTotalCondition resetCondition) {
        TextObject runningTotalField = null;
        runningTotalField = this.getRunningTotalFieldByName(name);
        if (runningTotalField == null) {
            runningTotalField = new TextObject(this, summarizedField, function, secondField, operationParameter, name, evaluateCondition, resetCondition);
            this.runningTotalFields.add(runningTotalField);
        }
        return runningTotalField;
    }
    
    /**
     * Reads one field definition inline from a section stream and finds or creates the matching
     * field. Summaries and running totals read their summarized fields by calling this method
     * again. Unsupported kinds assert and return null.
     */
    public FieldDefinition2 readFieldInSection(final ReportDataReader reportDataReader, final Formatting formatting) throws ReportException, SerializationException {
        FieldDefinition2 field = null;
        switch (CommandKind.fromCode(reportDataReader.readEnum()).getCode()) {
            case 0: {
                // The table name is written before the field name.
                final String tableName = reportDataReader.readString();
                final String fieldName = reportDataReader.readString();
                try {
                    field = this.getDatabaseFieldByTable(fieldName, tableName);
                    break;
                }
                catch (ReportDefinitionException ex) {
                    throw new ReportException(ex);
                }
            }
            case 1: {
                final String name = reportDataReader.readString();
                final String text = reportDataReader.readString();
                final FormulaInfo.Syntax syntax = FormulaInfo.Syntax.fromCode(reportDataReader.readEnum());
                final FormatType formatType = FormatType.fromCode(reportDataReader.readEnum());
                final ValueKind valueKind = ValueKind.fromCode(reportDataReader.readEnum());
                final boolean locked = reportDataReader.readBoolean();
                final boolean sharedSideEffects = reportDataReader.readBoolean();
                CrystalAssert.check(formatType.getCode() >= 0);
                CrystalAssert.check(formatType.getCode() <= 17);
                CrystalAssert.check(valueKind.getCode() >= 0 && valueKind.getCode() <= 37);
                // Formula types 5, 6, 8, 9, 12 and 13 always get a new field. Other types reuse
                // any formula that has the same name, and in that case the stored text, syntax,
                // lock and side-effect settings are read but not applied.
                if (formatType.getCode() != 5 && formatType.getCode() != 9 && formatType.getCode() != 8 && formatType.getCode() != 6 && formatType.getCode() != 12 && formatType.getCode() != 13) {
                    field = this.getFormulaFieldByName(name);
                }
                else {
                    field = null;
                }
                if (field == null) {
                    final BoxElement formulaField = this.createFormulaField(name, formatType, valueKind, null, null, null);
                    formulaField.setText(text, syntax);
                    formulaField.setLocked(locked);
                    formulaField.setSharedSideEffects(sharedSideEffects);
                    field = formulaField;
                }
                break;
            }
            case 2: {
                // Summaries need the enclosing formatting for their value grid. The second field
                // is read with a null formatting, so it cannot itself be a summary.
                CrystalAssert.check(formatting != null);
                final AreaPair valueGrid = formatting.getValueGrid();
                final int groupLevel = valueGrid.getNestingLevel();
                final Comparator2 function = Comparator2.fromCode(reportDataReader.readEnum());
                final FieldDefinition2 summarizedField = this.readFieldInSection(reportDataReader, formatting);
                final boolean hasSecondField = reportDataReader.readBoolean();
                FieldDefinition2 secondField = null;
                if (hasSecondField) {
                    secondField = this.readFieldInSection(reportDataReader, null);
                }
                final int operationParameter = reportDataReader.readInt();
                ScopeType.fromCode(reportDataReader.readEnum());
                // When grouped, an extra int follows in the stream and must be read to stay
                // aligned.
                final boolean grouped = reportDataReader.readBoolean();
                if (grouped && reportDataReader.readInt() >= groupLevel) {
                    Math.max(0, groupLevel - 1);
                }
                field = this.getOrCreateSummaryField(function, grouped, operationParameter, summarizedField, secondField, valueGrid, valueGrid);
                break;
            }
            case 3: {
                field = this.getOrCreateSpecialVariableField(SpecialVarType.fromIndex(reportDataReader.readEnum()));
                break;
            }
            case 4: {
                final GroupNameType groupNameType = GroupNameType.fromCode(reportDataReader.readEnum());
                final int index = reportDataReader.readInt();
                // Group name fields are keyed by their type and the index read from the stream.
                this.getReportDefinition().getAreaCount();
                field = this.getOrCreateFormulaField(groupNameType, index);
                break;
            }
            case 5: {
                final String name = reportDataReader.readString();
                // This int is read only to keep the stream aligned.
                reportDataReader.readInt();
                final String caption = reportDataReader.readString();
                final boolean hasDefault = reportDataReader.readBoolean();
                final String sourceName = reportDataReader.readString();
                final ValueType valueType = ValueType.fromCode(reportDataReader.readEnum());
                final int valueCount = reportDataReader.readInt();
                final List values = new ArrayList();
                for (int n = 0; n < valueCount; ++n) {
                    values.add(FieldDefinition2.readValue(reportDataReader, valueType, true));
                }
                final boolean hideAskOnRefreshPrompt = reportDataReader.readBoolean();
                final boolean promptsX3 = reportDataReader.readBoolean();
                // The upper bound comes before the lower bound in the stream, and both are passed
                // on in the order the parameter creator expects.
                final double upperBound = reportDataReader.readDouble();
                final double lowerBound = reportDataReader.readDouble();
                final String defaultText = reportDataReader.readString();
                final DateValue startDate = DateValue.fromCRDate(reportDataReader.readDateTimePart());
                final DateValue endDate = DateValue.fromCRDate(reportDataReader.readDateTimePart());
                final TimeValue startTime = TimeValue.fromCRTime(reportDataReader.readDateTimePart());
                final TimeValue endTime = TimeValue.fromCRTime(reportDataReader.readDateTimePart());
                final DateTimeValue startDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(reportDataReader.readDateTimePart()), TimeValue.fromCRTime(reportDataReader.readDateTimePart()));
                final DateTimeValue endDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(reportDataReader.readDateTimePart()), TimeValue.fromCRTime(reportDataReader.readDateTimePart()));
                ParameterType parameterType = ParameterType.fromValue(reportDataReader.readEnum());
                // QUERY_PARAM is loaded as DB_TABLE_PARAM.
                if (parameterType == ParameterType.QUERY_PARAM) {
                    parameterType = ParameterType.DB_TABLE_PARAM;
                }
                final boolean visible = reportDataReader.readBoolean();
                final boolean commaAsDecimalPointOnUserInterface = reportDataReader.readBoolean();
                final boolean allowNullValue = reportDataReader.readBoolean();
                final boolean allowEmptyValue = reportDataReader.readBoolean();
                final boolean editMask = reportDataReader.readBoolean();
                final boolean partialEditMask = reportDataReader.readBoolean();
                final int valueFieldDisplayWidth = reportDataReader.readInt();
                final boolean suppressLabel = reportDataReader.readBoolean();
                final String promptText = reportDataReader.readString();
                final SubreportLink.VendorType vendor = SubreportLink.VendorType.fromCode(reportDataReader.readEnum());
                final boolean includeNull = reportDataReader.readBoolean();
                final SortMethod sortDirection = SortMethod.fromValue(reportDataReader.readEnum());
                final boolean sortAscending = reportDataReader.readBoolean();
                // The descriptions follow the other properties and there is one for each value, as
                // getOrCreateParameterField requires.
                final List descriptions = new ArrayList();
                for (int i = 0; i < valueCount; ++i) {
                    descriptions.add(reportDataReader.readString());
                }
                final SubreportLink parameterField = this.getOrCreateParameterField(name, valueType, caption, values, hasDefault, sourceName, hideAskOnRefreshPrompt, commaAsDecimalPointOnUserInterface, allowNullValue, allowEmptyValue, editMask, partialEditMask, valueFieldDisplayWidth, suppressLabel, promptsX3, lowerBound, upperBound, defaultText, startDate, endDate, startTime, endTime, startDateTime, endDateTime, descriptions, includeNull, sortDirection, sortAscending);
                parameterField.setVisible(visible);
                parameterField.setValueMode(parameterType);
                parameterField.setPromptText(promptText);
                parameterField.setVendor(vendor);
                field = parameterField;
                break;
            }
            case 9: {
                final Comparator2 function = Comparator2.fromCode(reportDataReader.readEnum());
                final FieldDefinition2 summarizedField = this.readFieldInSection(reportDataReader, null);
                final boolean hasSecondField = reportDataReader.readBoolean();
                FieldDefinition2 secondField = null;
                if (hasSecondField) {
                    secondField = this.readFieldInSection(reportDataReader, null);
                }
                final int operationParameter = reportDataReader.readInt();
                // This enum and boolean are read only to keep the stream aligned.
                reportDataReader.readEnum();
                reportDataReader.readBoolean();
                final String name = reportDataReader.readString();
                final RunningTotalCondition evaluateCondition = new RunningTotalCondition();
                final RunningTotalCondition resetCondition = new RunningTotalCondition();
                evaluateCondition.read(reportDataReader, this);
                resetCondition.read(reportDataReader, this);
                field = this.getOrCreateTextObject(name, summarizedField, function, secondField, operationParameter, evaluateCondition, resetCondition);
                break;
            }
            case 11: {
                CrystalAssert.check(false);
                break;
            }
            default: {
                CrystalAssert.check(false);
                break;
            }
        }
        return field;
    }
    
    /**
     * Renames a symbol in the three report-level formulas, in every formula field and then in
     * reportFields. Custom function names are not handled here.
     */
    public void renameFieldReferences(final String oldName, final String newName, final CommandKind commandKind) {
        CrystalAssert.check(commandKind.getCode() != 11);
        ((Format2)this.reportFields.getFormulaRoot()).renameFormulaSymbol(oldName, newName, commandKind);
        ((Format2)this.reportFields.getFormulaList()).renameFormulaSymbol(oldName, newName, commandKind);
        ((Format2)this.reportFields.getFormulaCache()).renameFormulaSymbol(oldName, newName, commandKind);
        for (int i = 0; i < this.formulaFields.size(); ++i) {
            ((Format2)this.formulaFields.get(i)).renameFormulaSymbol(oldName, newName, commandKind);
        }
        // For database fields the old name is a table alias. Each field on that alias is re-keyed
        // in databaseFieldMap: the entry is removed before refreshName and added again after it,
        // so the key follows the new formula name.
        if (commandKind.getCode() == 0) {
            for (int i = 0; i < this.databaseFields.size(); ++i) {
                final DataTable dataTable = (DataTable)this.databaseFields.get(i);
                if (oldName.equals(dataTable.getTableAlias())) {
                    final String lowerCase = dataTable.getFormulaName().toLowerCase();
                    this.databaseFieldMap.remove(lowerCase);
                    dataTable.setTableAlias(newName);
                    dataTable.refreshName();
                    final String lowerCase2 = dataTable.getFormulaName().toLowerCase();
                    this.databaseFieldMap.put(lowerCase2, dataTable);
                }
            }
        }
        this.reportFields.renameFieldReferences(oldName, newName, commandKind);
    }
    
    /**
     * Swaps references to one field for another across the report formulas, every formula field
     * and reportFields. byFormulaName picks formula names over display names and is passed in two
     * argument positions. When useFormulaNamesForParameters is set, a final pass always uses the
     * display names.
     */
    void replaceFieldUsages(final FieldDefinition2 oldField, final FieldDefinition2 newField, final boolean byFormulaName, final boolean updateDisplayText, final boolean updateSortFields, final boolean useFormulaNamesForParameters) {
        final String oldDisplayName = oldField.getDisplayName();
        final String newDisplayName = newField.getDisplayName();
        final String oldFormulaName = oldField.getFormulaName();
        final String newFormulaName = newField.getFormulaName();
        String s = oldDisplayName;
        String s2 = newDisplayName;
        if (byFormulaName) {
            s = oldFormulaName;
            s2 = newFormulaName;
        }
        ((Format2)this.reportFields.getFormulaRoot()).renameField(s, s2, byFormulaName, updateDisplayText, updateSortFields, byFormulaName);
        ((Format2)this.reportFields.getFormulaList()).renameField(s, s2, byFormulaName, updateDisplayText, updateSortFields, byFormulaName);
        ((Format2)this.reportFields.getFormulaCache()).renameField(s, s2, byFormulaName, updateDisplayText, updateSortFields, byFormulaName);
        for (int i = 0; i < this.formulaFields.size(); ++i) {
            ((Format2)this.formulaFields.get(i)).renameField(s, s2, byFormulaName, updateDisplayText, updateSortFields, byFormulaName);
        }
        this.reportFields.updateFieldReferences(s, s2, byFormulaName, updateDisplayText, updateSortFields, byFormulaName);
        if (useFormulaNamesForParameters) {
            this.reportFields.renameFieldUsages(oldDisplayName, newDisplayName, byFormulaName);
        }
    }
    
    /**
     * Null is ignored. The same section may be added twice, and removeFieldListener then removes
     * only one of the copies.
     */
    public void addFieldListener(final HasSection hasSection) {
        if (hasSection == null) {
            return;
        }
        this.fieldDefsWithListeners.add(hasSection);
    }
    
    public void removeFieldListener(final HasSection hasSection) {
        if (hasSection == null) {
            return;
        }
        this.fieldDefsWithListeners.remove(hasSection);
    }
    
    /**
     * True when any of the eleven per-kind lists holds the field, as judged by the list's
     * contains.
     */
    public boolean containsField(final FieldDefinition2 fieldDefinition2) {
        return this.databaseFields.contains(fieldDefinition2) || this.formulaFields.contains(fieldDefinition2) || this.customFunctionFields.contains(fieldDefinition2) || this.specialVariableFields.contains(fieldDefinition2) || this.summaryFields.contains(fieldDefinition2) || this.groupNameFields.contains(fieldDefinition2) || this.parameterFields.contains(fieldDefinition2) || this.runningTotalFields.contains(fieldDefinition2) || this.sqlExpressionFields.contains(fieldDefinition2) || this.fieldDefsByIndex.contains(fieldDefinition2) || this.parameterFields2.contains(fieldDefinition2);
    }
    
    /**
     * Lazily creates the single kind-8 collector unless readFieldData has already loaded one, so
     * every call returns the same object.
     */
    OlapGridSummaryField getFieldDefinitionCollector() {
        if (this.fieldDefsReferences == null) {
            this.fieldDefsReferences = new OlapGridSummaryField(this);
        }
        return this.fieldDefsReferences;
    }
}
