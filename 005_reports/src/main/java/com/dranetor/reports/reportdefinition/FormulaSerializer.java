package com.dranetor.reports.reportdefinition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.io2.RecordReader;
import com.dranetor.reports.common.records.RecordWriter;
import com.dranetor.reports.common.storage.StorageException;
import com.dranetor.reports.common.storage.StorageLoadException;
import com.dranetor.reports.queryengine.DatabaseField;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.DataInterfaceException;

/**
 * Field manager: holds the field definitions of a report and reads and writes references to them.
 */
class FormulaSerializer extends FieldManagerBase {
    /**
     * Logger.
     */
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.fieldmanagerbase");

    // Items added for saving
    private List pendingItems = new ArrayList();

    public FormulaSerializer(DataInterface dataInterface) {
        super(dataInterface);
    }

    /**
     * Decodes a field from a spec string.  An optional pair of braces is stripped and the
     * first character selects the kind of field.
     * @throws FieldDefinitionException if a database field does not exist.
     */
    public CellValue decodeFieldSpec(String p0) throws FieldDefinitionException {
        // Null is rejected up front; an empty spec below returns null instead of throwing.
        if (p0 == null) {
            throw new NullPointerException();
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer().append("FieldManager.decodeFieldSpec() called for name '").append(p0).append("'.").toString());
        }
        // An empty name selects no field, and charAt(0) below would fail on it.
        if (p0.length() == 0) {
            return null;
        }
        // Braces are stripped only when something lies between them, so "{}" stays as it is and is
        // looked up as a database field name.
        if (p0.length() > 2 && p0.charAt(0) == '{' && p0.charAt(p0.length() - 1) == '}') {
            p0 = p0.substring(1, p0.length() - 1);
        }
        // The first character picks the collection and is dropped from the name passed on; any
        // other first character means the whole string is a database field name.
        switch (p0.charAt(0)) {
            case '#': {
                return this.findRunningTotalFieldByName(p0.substring(1));
            }
            case '?': {
                return this.findParameterFieldByName(p0.substring(1));
            }
            case '@': {
                return this.findFormulaFieldByName(p0.substring(1));
            }
            case '%': {
                return this.findSqlExpressionFieldByName(p0.substring(1));
            }
            default: {
                return this.getDatabaseFieldByName(p0);
            }
        }
    }

    /**
     * Find a field in our copy of the database fields (compared by full name, ignoring case).
     *
     * @param field     Field to find in our copy of the collection.
     * @param addIfNew  If field given can't be found it will be added to collection and a reference returned.
     *                  If this is false and field is not found, a null is returned.
     */
    DatabaseFieldDefinition findOrAddDatabaseField(DatabaseField field, boolean addIfNew) {
        DatabaseFieldDefinition dbField;
        // Linear scan, so lookup cost grows with the number of database fields held.
        Iterator i = this.databaseFields.iterator();
        while (i.hasNext()) {
            dbField = (DatabaseFieldDefinition)i.next();
            // Matching is by full name ignoring case, so two fields differing only in case share
            // one definition.
            if (dbField.getDatabaseField().getFullName().equalsIgnoreCase(field.getFullName())) {
                return dbField;
            }
        }
        if (addIfNew) {
            // A new definition is initialized before it is added, so the collection never holds an
            // uninitialized entry.
            dbField = new DatabaseFieldDefinition(this, this.dataInterface, field);
            dbField.initialize();
            this.databaseFields.add(dbField);
            return dbField;
        }
        return null;
    }

    DatabaseFieldDefinition getDatabaseFieldByName(String p0) throws FieldDefinitionException {
        DatabaseField adf;
        if (p0 == null) {
            throw new NullPointerException();
        }
        try {
            // A lookup failure is logged and reported as a missing field; the data interface
            // exception is not chained.
            adf = this.dataInterface.findDatabaseField(p0);
        }
        catch (DataInterfaceException e) {
            logger.error(e);
            throw new FieldDefinitionException(ReportDefinitionResources.getFactory(), "DatabaseFieldDoesNotExist", p0);
        }
        // Always adds when not found, so repeated lookups of one name return the same definition.
        return this.findOrAddDatabaseField(adf, true);
    }

    DatabaseFieldDefinition getDatabaseFieldByTable(String p0, String p1) throws FieldDefinitionException {
        DatabaseField adf;
        try {
            adf = this.dataInterface.findDatabaseField(p0, p1);
        }
        catch (DataInterfaceException e) {
            logger.error(e);
            // The error names only the first argument, not the second.
            throw new FieldDefinitionException(ReportDefinitionResources.getFactory(), "DatabaseFieldDoesNotExist", p0);
        }
        return this.findOrAddDatabaseField(adf, true);
    }

    void removeDatabaseField(DatabaseFieldDefinition fd) {
        this.databaseFields.remove(fd);
    }

    void removeFormulaField(FormulaUtil formula) {
        this.formulaFields.remove(formula);
    }

    void removeSummaryField(ParameterFieldDefinition fd) {
        this.parameterFields.remove(fd);
    }

    void removeParameterField(SpecialVarField fd) {
        this.specialVarFields.remove(fd);
    }

    void removeRunningTotalField(RunningTotalField fd) {
        this.runningTotalFields.remove(fd);
    }

    void removeGroupNameField(GroupNameField fd) {
        this.groupNameFields.remove(fd);
    }

    void removeUnboundField(UnboundField fd) {
        this.unboundFields.remove(fd);
    }

    void pruneUnusedFields() {
        // Only formulas of a summarizable value type are pruned; formulas of other types stay even
        // when unused.
        Iterator it = this.formulaFields.iterator();
        while (it.hasNext()) {
            FormulaUtil formula = (FormulaUtil)it.next();
            if (this.isSummarizableType(formula.getValueType()) && !this.reportContext.isFormulaUsed(formula)) {
                it.remove();
            }
        }
        // Container placements and group name fields are pruned purely on whether the report
        // context uses them.
        it = this.containerPlacements.iterator();
        while (it.hasNext()) {
            ContainerPlacement item = (ContainerPlacement)it.next();
            if (!this.reportContext.isFormulaUsed(item)) {
                it.remove();
            }
        }
        it = this.groupNameFields.iterator();
        while (it.hasNext()) {
            GroupNameField fd = (GroupNameField)it.next();
            if (!this.reportContext.isFormulaUsed(fd)) {
                it.remove();
            }
        }
    }

    private boolean isSummarizableType(FormulaDefinition.ValueType defKind) {
        // Value codes 5, 6, 9, 12 and 13 count as summarizable; all others do not.
        switch (defKind.getValue()) {
            case 5: 
            case 6: 
            case 9: 
            case 12: 
            case 13: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Writes out the information needed to find the definition again: name, type and index.
     * @param stream Destination stream
     * @param fieldValue field definition or null in which case an empty name, type 0 and the invalid index are written.
     */
    public void writeFieldDefinition(CellValue fieldValue, RecordWriter stream) throws ReportException, StorageException {
        // Both branches write the same layout of string, byte and int, so readFieldDefinition can
        // always read the three values back.
        if (fieldValue != null) {
            // Get the type
            PartKind fdt = fieldValue.getPartKind();
            // Write the name
            stream.storeString(fieldValue.getFieldName());
            // Write the type
            stream.storeInt8u(fdt.getByte());
            // Find the index in the appropriate collection
            int index = this.getFieldIndex(fieldValue);
            // A field missing from its collection is written with the invalid index, so
            // readFieldDefinition returns null for it instead of failing.
            if (index == -1) {
                CrystalAssert.check(false, "Field definition not found");
                index = CellValue.INVALID_INDEX;
            }
            stream.storeInt32(index);
        } else {
            // Write out an empty name
            stream.storeString("");
            // Write the invalid type
            stream.storeInt8u(0);
            // Write the invalid index
            stream.storeInt32(CellValue.INVALID_INDEX);
        }
    }

    /**
     * Writes a null flag and, for a non-null field, its type and index.
     */
    public void writeFieldReference(CellValue fieldValue, ITslvOutputRecordArchive stream) throws IOException {
        CrystalAssert.check(stream != null);
        // Write null flag and crack out early if we are null
        boolean isNull = false;
        // The null flag is written first so the reader knows whether type and index follow.
        if (fieldValue == null) {
            isNull = true;
        }
        stream.storeBoolean(isNull);
        if (isNull) {
            return;
        }
        // Get the type
        PartKind fdt = fieldValue.getPartKind();
        // Find the index in the appropriate collection
        int index = this.getFieldIndex(fieldValue);
        // The index is written as it stands, so a -1 from getFieldIndex reaches the stream.
        CrystalAssert.check(index != 65535);
        // Write the type
        stream.storeInt8u(fdt.getByte());
        // Write the index
        stream.storeInt32(index);
    }

    /**
     * Reads a reference written by writeFieldDefinition and looks up the field definition.
     * @param inputStream Source data stream
     * @return The field definition, or null for the invalid index.
     */
    public CellValue readFieldDefinition(RecordReader inputStream) throws ReportException, StorageException {
        // Skip the name
        inputStream.loadString();
        // Get the type
        PartKind fdt = PartKind.fromCode(inputStream.loadInt8u());
        // The invalid index marks a null field as written by writeFieldDefinition.
        int index = inputStream.loadInt32();
        if (index == CellValue.INVALID_INDEX) {
            return null;
        }
        // Get appropriate field definition
        CellValue result = this.getFieldByType(fdt, index);
        // A valid index that resolves to nothing means the stream does not match the loaded
        // collections, so loading stops.
        if (result != null) {
            return result;
        } else {
            CrystalAssert.check(false, "FailedToLoadFieldDefByIndex");
            throw new StorageLoadException(ReportDefinitionResources.getFactory(), "FailedToLoadFieldDefByIndex");
        }
    }

    public CellValue readFieldDefinitionByIndex(ITslvInputRecordArchive inputStream) throws ReportException, StorageException {
        CrystalAssert.check(inputStream != null);
        CellValue fdef = null;
        try {
            // A true flag means a null reference, and nothing more is read for it.
            if (!inputStream.loadBoolean()) {
                fdef = this.getFieldByType(PartKind.fromCode(inputStream.loadInt8u()), inputStream.loadInt32());
                if (fdef == null) {
                    throw new StorageLoadException(ReportDefinitionResources.getFactory(), "Error loading field definition by index.");
                }
            }
            return fdef;
        }
        catch (IOException ioe) {
            logger.error(ioe);
            // Stream errors are rethrown as ReportException with the cause attached.
            throw new ReportException(ReportDefinitionResources.getFactory(), "Error loading field definition by index.", ioe);
        }
    }

    /**
     * Gets a field definition by type and index.
     * @param type field definition type.
     * @param index of field (0 based).
     * @return the field.
     */
    CellValue getFieldByType(PartKind type, int index) {
        // Type codes here must stay in step with getFieldIndex and with the codes written by the
        // write methods.
        switch (type.getByte()) {
            case 4: {
                // A type code with no collection hits the assertion and returns null, which the
                // readers turn into a load error.
                return this.getGroupNameField(index);
            }
            case 9: {
                return this.getRunningTotalField(index);
            }
            case 0: {
                return this.getDatabaseFieldDefinition(index);
            }
            case 5: {
                return this.getParameterField(index);
            }
            case 11: {
                return this.getSqlExpressionField(index);
            }
            case 10: {
                return this.getUnboundField(index);
            }
            case 2: {
                return this.getContainerPlacement(index);
            }
            case 1: {
                // Formula indices are looked up as they stand; an index with bit 0x8000 set from
                // getFieldIndex is not decoded here.
                return this.getFormulaField(index, false, false);
            }
            case 3: {
                return this.getSpecialVarField(index);
            }
            default: 
        }
        CrystalAssert.check(false, "Unexpected FieldDefinitionType");
        return null;
    }

    /**
     * Get the index into a collection of field definitions for a field definition.
     * Some formula value types are encoded as the type value with bit 0x8000 set.
     * @return Index into collection of that field definition, or -1.
     */
    int getFieldIndex(CellValue fieldDef) {
        // Returns -1 when a field is not in its collection; the callers treat that as not found.
        switch (fieldDef.getPartKind().getByte()) {
            case 4: {
                return this.groupNameFields.indexOf(fieldDef);
            }
            case 9: {
                return this.runningTotalFields.indexOf(fieldDef);
            }
            case 0: {
                return this.databaseFields.indexOf(fieldDef);
            }
            case 5: {
                return this.parameterFields.indexOf(fieldDef);
            }
            case 11: {
                return this.sqlExpressionFields.indexOf(fieldDef);
            }
            case 10: {
                return this.unboundFields.indexOf(fieldDef);
            }
            case 2: {
                return this.containerPlacements.indexOf(fieldDef);
            }
            case 7: {
                CrystalAssert.check(false);
                return -1;
            }
            case 6: {
                CrystalAssert.check(false);
                return -1;
            }
            case 1: {
                FormulaDefinition fdEx = (FormulaDefinition)fieldDef;
                FormulaDefinition.ValueType kind = fdEx.getValueType();
                switch (kind.getValue()) {
                    // Formula value types 1, 2, 3, 4 and 10 are encoded as codes instead of list
                    // positions, for example type 3 gives 0x8003 = 32771.
                    case 1: 
                    case 2: 
                    case 3: 
                    case 4: 
                    case 10: {
                        return 0x8000 | kind.getValue();
                    }
                }
                return this.formulaFields.indexOf(fdEx);
            }
            case 3: {
                return this.specialVarFields.indexOf(fieldDef);
            }
            case 8: {
                // Type 8 always maps to index 0.
                return 0;
            }
            default: 
        }
        CrystalAssert.check(false, "Unexpected FieldDefinitionType");
        return -1;
    }

    /**
     * Write a field manager into report file.
     * @param p Stream.
     * @param rptDoc Parent report document.
     */
    void writeFieldManager(RecordWriter p, ReportDocument rptDoc) throws ReportException, StorageException {
        // Record 111 opens the field manager and record 112 closes it; readFieldManager expects
        // the same order.
        p.writeRecordHeader(111, 1792, 1);
        super.writeFieldManager(p, rptDoc);
        CrystalAssert.check(false);
        // Zero formula and parameter counts and a false flag are written, so the reader's loops
        // and subreport check do nothing on such a file.
        int numFormulas = 0;
        p.writeInt(numFormulas);
        int numParms = 0;
        p.writeInt(numParms);
        boolean andThenFalse = false;
        p.writeBoolean(andThenFalse);
        p.endRecord();
        super.writeFieldDefinitions(p);
        CrystalAssert.check(false);
        CrystalAssert.check(false);
        CrystalAssert.check(false);
        p.writeRecordHeader(112, 1792, 0);
        p.endRecord();
    }

    /**
     * Creates a field manager and reads it from the stream.
     * @param p Source stream.
     */
    static FormulaSerializer createFieldManager(RecordReader p, ReportDocument reportDoc) throws ReportException, StorageException {
        FormulaSerializer fm = new FormulaSerializer(reportDoc.getDataInterface());
        fm.readFieldManager(p, reportDoc);
        return fm;
    }

    /**
     * Reads in a field manager and then resolves the field references read with it.
     * @param p Source stream.
     */
    void readFieldManager(RecordReader p, ReportDocument reportDoc) throws ReportException, StorageException {
        List refs = new ArrayList();
        p.readRecordHeader(111, 1792, 101);
        super.readFieldManager(p, reportDoc);
        // These three values must be read in the same order writeFieldManager writes them.
        int numFormulas = p.readInt();
        int numParms = p.readInt();
        boolean andThenFalse = p.readBoolean();
        p.endRecord();
        // References are only collected here and resolved after the closing record, once every
        // definition exists.
        super.readFieldDefinitions(p, refs);
        for (int i = 0; i < numFormulas; ++i) {
            CrystalAssert.check(false);
        }
        int i = 0;
        while (i < numParms) {
            CrystalAssert.check(false);
            ++i;
        }
        if (andThenFalse) {
            if (this.reportContext.getSubreportLinkCount() > 0) {
                CrystalAssert.check(false);
            }
        }
        p.readRecordHeader(112, 1792, 101);
        p.endRecord();
        if (logger.isDebugEnabled()) {
            logger.debug("Set field definitions by the references.");
        }
        this.resolveFieldReferences(refs);
    }

    /**
     * Reads in a field reference (type and index into a field definition
     * collection) and adds it to the list.  The reference is resolved later by
     * resolveFieldReferences.
     * @param p Source stream
     */
    void readFieldReference(List references, RecordReader p, CellValue setField) throws ReportException, StorageException {
        // Read a single field definition reference
        p.readString();
        // Type id
        PartKind kind = PartKind.fromCode(p.readByte());
        int index = p.readInt();
        // Add in to list
        AreaPairState od = new AreaPairState();
        // Without a set field the owner stays null and resolveFieldReferences throws on it.
        if (setField != null) {
            od.area = setField;
        }
        od.kind = kind;
        od.index = index;
        references.add(od);
    }

    /**
     * Resolve the field references accumulated for all owners just after reading all definitions.
     * Consecutive references of the same owner are handed to that owner together.
     * @param refs List of AreaPairState objects.
     */
    void resolveFieldReferences(List refs) throws ReportException, StorageException {
        List srcFrs = new ArrayList();
        int count = refs.size();
        // Owners are grouped by runs of consecutive references, compared by identity; an owner
        // whose references are split up is called once per run.
        for (int i = 0; i < count; ++i) {
            //Lift out the next one and see if it's from the same owner
            AreaPairState next = (AreaPairState)refs.get(i);
            CellValue area = next.area;
            // Every reference must have an owner to hand it to.
            if (area == null) {
                throw new NullPointerException();
            }
            srcFrs.add(next);
            if (i == count - 1 || area != ((AreaPairState)refs.get(i + 1)).area) {
                //Hand the field references out to the owner
                ((AreaPairState)srcFrs.get(0)).area.setFieldDefinitions(srcFrs);
                srcFrs.clear();
            }
        }
    }

    /**
     * Resets field values of container placements and running total fields.
     */
    void resetFields() {
        int fc = this.getContainerPlacementCount();
        for (int i = 0; i < fc; ++i) {
            this.getContainerPlacement(i).clearValues();
        }
        fc = this.getRunningTotalFieldCount();
        for (int i = 0; i < fc; ++i) {
            RunningTotalField rtf = this.getRunningTotalField(i);
            rtf.reset();
        }
    }

    void onFieldsLoaded() {
    }

    /**
     * Adds an item to the pending items list.
     */
    void addPendingItem(ContainerPlacement iben) {
        this.pendingItems.add(iben);
    }

    /**
     * Clear the pending items list.
     */
    void clearPendingItems() {
        this.pendingItems.clear();
    }

    /**
     * Called when a new field is added.
     * @param field New added field.
     */
    public void onFieldAdded(DatabaseField field) {
    }

    /**
     * Called when a field is replaced by another one.
     * @param oldField Field being replaced.
     * @param newField Replacing field.
     */
    public void onFieldReplaced(DatabaseField oldField, DatabaseField newField) {
    }

    /**
     * Called when fields change.
     */
    public void onFieldsChanged(boolean isCommand) {
    }

    /**
     * Create a formula field with given name and return type.
     * @param fieldName The name to use.
     * @param ret  Its return type.
     */
    public FormulaUtil createFormulaField(String fieldName, FormulaDefinition.ValueType ret) {
        return this.createFieldWithOptions(fieldName, ret, ConditionalFormula.ConditionType.NOT_CONDITIONAL, FormulaTypeId.DEFAULT, null, null);
    }

    /**
     * Create a formula field or conditional formula field with given name and return type.
     * For the shared return type an existing formula of that name is returned if there is one.
     * @param fieldName The name to use.
     * @param ret  Its return type.
     */
    public FormulaUtil createFieldWithOptions(String fieldName, FormulaDefinition.ValueType ret, ConditionalFormula.ConditionType cfType, FormulaTypeId ft, CellValue colForHilite, ReportObject consPtr) {
        FormulaUtil field = null;
        // A shared formula is reused by name; other return types always add a new formula, even
        // when the name already exists.
        if (ret == FormulaDefinition.ValueType.SHARED) {
            field = this.findFormulaFieldByName(fieldName);
            if (field != null) {
                return field;
            }
        }
        // Any condition type other than NOT_CONDITIONAL makes a conditional formula; the extra
        // arguments are used only then.
        field = cfType == ConditionalFormula.ConditionType.NOT_CONDITIONAL ? new FormulaUtil(this, fieldName, ret) : new ConditionalFormula(this, fieldName, ret, cfType, ft, colForHilite, consPtr);
        this.formulaFields.add(field);
        return field;
    }
}
