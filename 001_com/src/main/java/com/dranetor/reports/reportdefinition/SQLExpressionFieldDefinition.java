/*
 * Models a report field whose value is a SQL expression that the query supplies as records are
 * read. setFormula clears the resolved flag, and refreshDependencies then asks the data model to
 * build and validate the expression. It copies the resulting type and size, maps each referenced
 * name to a database field and makes those fields the dependencies. setDependencies keeps each
 * database field's dependent link in step with that set. dependeeChanged drops deleted fields or
 * re-resolves when a dependency changes. On load, readRecord only gathers dependency references
 * into fieldRefs, so collectReferences must run afterwards to turn them into database fields.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.ISQLExpressionField;
import com.torvevia.reports.datamodel.IDFMSQLExpressionField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.SQLExpressionField;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SQLExpressionFieldDefinition extends FieldDefinition implements ISQLExpressionField {
    /**
     * Marks a SQL expression name in formulas, so a field named Total is referenced as %Total.
     */
    public static final char PREFIX_CHAR = '%';

    /**
     * SQL expression text; stays null until setFormula receives a non-null value or readRecord
     * loads one.
     */
    private String formula;

    // Database fields referenced by the SQL expression
    private Set<DatabaseFieldDefinition> dependencies;

    // Set while dependencies are being collected, to detect cycles
    private boolean collectingDependencies;

    /**
     * True once type, size and dependencies match the current formula; cleared by a formula
     * change, clearDependencies, or a change to a dependency.
     */
    private boolean resolved;

    /**
     * Used only by load; readRecord then fills the rest from the archive.
     */
    private SQLExpressionFieldDefinition(FieldManagerBase definitionOwner) {
        super(definitionOwner);
        this.dependencies = new HashSet();
        this.resolved = false;
        this.collectingDependencies = false;
    }

    /**
     * A new field starts with no formula, no dependencies and unresolved, so refreshDependencies
     * has to run before its type is known.
     */
    SQLExpressionFieldDefinition(FieldManagerBase definitionOwner, String name) {
        super(definitionOwner);
        this.dependencies = new HashSet();
        this.resolved = false;
        this.collectingDependencies = false;
        this.name = name;
    }

    @Override
    void detachDependencies() {
        clearDependencies();
        super.detachDependencies();
    }

    @Override
    public SQLExpressionField toSQLExpressionField() throws DataProcessingException {
        return new SQLExpressionField(getName(), getFormulaForm(), getFormula(), getDescription(), getValueType(), getDataSize());
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public FieldID getFieldID() {
        // Keyed by the bare name, without the '%' prefix, so SQLExpressionFieldID.resolve can find
        // it with findSQLExpressionField.
        return SQLExpressionFieldID.create(this.name);
    }

    @Override
    public boolean isSqlExpressionField() {
        return true;
    }

    @Override
    public boolean isDataDependent() {
        return true;
    }

    /** The query gives its value with each record read, as it gives a database field's. */
    @Override
    public boolean isEvaluatedWhileReadingRecords() {
        return true;
    }

    public String getFormula() {
        return this.formula;
    }

    @Override
    public String getSQLExpression() {
        return getFormula();
    }

    void markResolved() {
        this.resolved = true;
    }

    void setFormula(String formula) {
        // A null formula is ignored on first set; afterwards any change, letter case included,
        // clears the resolved flag so type and dependencies are recomputed.
        if (this.formula == null) {
            if (formula != null) {
                this.formula = formula;
                markUnresolved();
            }
        } else if (!this.formula.equals(formula)) {
            this.formula = formula;
            markUnresolved();
        }
    }

    /** Formulas write a SQL expression as {%name}: its formula identifier is the reference name. */
    @Override
    String getRawName() {
        return getReferenceName();
    }

    @Override
    String getReferenceName() {
        // Char plus String gives a String, e.g. name Total gives "%Total".
        return '%' + this.name;
    }

    /**
     * The bare name: the processing field (toSQLExpressionField), the runtime (DFRuntime, DFQuery) and the data layer
     * keep a SQL expression under it, and the field key and DPOMCollection.findField look it up by the display name.
     */
    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public String getPrefixedKey() {
        return super.qualifiedName('%');
    }

    public boolean isResolved() {
        return this.resolved;
    }

    void markUnresolved() {
        this.resolved = false;
    }

    @Override
    public void collectInto(Set<FieldDefinition> dependencies, DependencyFieldSetOptions options) throws DependencyCycleException {
        try {
            if (this.collectingDependencies) {
                throwCycle();
            }
            this.collectingDependencies = true;
            super.collectInto(dependencies, options);
            // With recursive options, each referenced database field's own dependencies are added
            // too.
            if (options.recursive) {
                for (FieldDefinition subField : this.dependencies) {
                    FieldDefinition.addDependencies(subField, dependencies, options);
                }
            }
        } finally {
            this.collectingDependencies = false;
        }
    }

    /**
     * Registers this field with each dependency, so every field in the set lists this expression
     * among its dependents.
     */
    void linkDependents(Set dependencies) {
        for (FieldDefinition field : (Set<FieldDefinition>) dependencies) {
            field.addDependent(this);
        }
    }

    void unlinkDependents(Set dependencies) {
        for (FieldDefinition field : (Set<FieldDefinition>) dependencies) {
            field.removeDependent(this);
        }
    }

    @Override
    public void dependeeChanged(Object sender, ChangeType type, Object changedObject) {
        super.dependeeChanged(sender, type, changedObject);
        assert sender instanceof FieldDefinition;
        FieldDefinition formulaField = (FieldDefinition) sender;
        // While the document loads, dependencies come from the archive, so changes are ignored
        // rather than re-resolved.
        if (this.fieldManager.reportDefinition.getReportDocument().isLoading()) {
            return;
        }
        // A field about to be deleted is removed from the set and loses its dependent link;
        // resolved is cleared so the next refresh recomputes type and size without it.
        if (type == ChangeType.toBeDeleted) {
            while (this.dependencies.contains(formulaField)) {
                this.dependencies.remove(formulaField);
                formulaField.removeDependent(this);
            }
            this.resolved = false;
        } else if (this.dependencies.contains(formulaField)) {
            this.resolved = false;
            // While updates are deferred listeners are only notified; refreshDependencies would
            // return early anyway.
            if (this.fieldManager.reportDefinition.isDeferringUpdates()) {
                notifyUnknownChange();
                return;
            }
            try {
                refreshDependencies();
            } catch (ReportDefinitionException e) {
                // If the refresh fails, resolved stays false from the line above, so a later
                // refreshDependencies call retries.
                assert false;
            }
        }
    }

    /**
     * Does nothing when already resolved or while updates are deferred; either way the field keeps
     * its current type, size and dependencies.
     */
    public void refreshDependencies() throws ReportDefinitionException {
        if (isResolved()) {
            return;
        }
        try {
            ReportDefinitionModel declareModel = this.fieldManager.reportDefinition;
            if (declareModel.isDeferringUpdates()) {
                return;
            }
            // Any CrystalException from building, validating or looking up fields is logged and
            // rethrown as ReportDefinitionException, and resolved stays false.
            IDFMSQLExpressionField dests = declareModel.getDataModel().createSQLExpressionField(this, false);
            dests.validate();
            setValueType(dests.getValueType());
            setDataSize(dests.getFieldSize());
            List sourceNames = dests.getReferencedNames();
            Set fields = new HashSet();
            // getDatabaseField puts a referenced field that is not in use yet into the manager.
            for (String sourceName : (List<String>) sourceNames) {
                fields.add(this.fieldManager.getDatabaseField(sourceName));
            }
            // A field the manager does not hold still gets its type and size and becomes resolved,
            // but its dependencies and links stay as they were.
            if (fieldManager.containsField(this)) {
                setDependencies(fields);
            }
            this.resolved = true;
        } catch (CrystalException e2) {
            ExceptionLogger.logError(e2);
            throw new ReportDefinitionException("JRC00001463", "", e2);
        }
    }

    /**
     * Sets type and size directly and notifies listeners; the resolved flag and dependencies are
     * left unchanged.
     */
    public void setResultType(ValueType valueType, int length) {
        setValueType(valueType);
        setDataSize(length);
        notifyUnknownChange();
    }

    public Set<DatabaseFieldDefinition> getDependencies() {
        // Returns the field's own set, so a caller's edits skip the dependent links that
        // setDependencies maintains.
        return this.dependencies;
    }

    public void setDependencies(Set<DatabaseFieldDefinition> dependencies) {
        // Old links are removed before new ones are added; the contents are then copied into this
        // field's own set, so later edits to the caller's set do not affect it.
        unlinkDependents(this.dependencies);
        linkDependents(dependencies);
        this.dependencies.clear();
        this.dependencies.addAll(dependencies);
    }

    void clearDependencies() {
        unlinkDependents(this.dependencies);
        this.dependencies.clear();
        // Unlike setDependencies, clearing also marks the field unresolved, so a later refresh
        // rebuilds the set.
        markUnresolved();
    }

    @Override
    void writeRecord(ITslvOutputRecordArchive archive) throws ArchiveException {
        // Field order must match readRecord: base data, formula, resolved flag, dependency count
        // as unsigned 16-bit, then one reference per dependency.
        archive.startRecord(8070, 3072, 4);
        super.writeRecord(archive);
        archive.storeString(this.formula);
        archive.storeBoolean(this.resolved);
        archive.storeInt16u(this.dependencies.size());
        for (FieldDefinition field : this.dependencies) {
            this.fieldManager.writeFieldRef(field, archive);
        }
        archive.endRecord();
    }

    @Override
    void saveTo(IOutputArchive archive) throws ArchiveException {
        // Writes only the name and formula after the base data; resolved and dependencies are not
        // part of this form.
        super.saveTo(archive);
        archive.storeString(this.name);
        archive.storeString(this.formula);
    }

    void readRecord(ITslvInputRecordArchive archive, List<FieldDefinitionReference> fieldRefs) throws SaveLoadException, ArchiveException {
        // Reads in the order writeRecord writes, then skips anything left in the record after the
        // known fields.
        archive.loadNextRecord(8070, 3072, 8001);
        super.readRecord(archive);
        this.formula = archive.loadString();
        this.resolved = archive.loadBoolean();
        // References are only collected into fieldRefs here; collectReferences later turns them
        // into database fields.
        readDependencies(archive, fieldRefs);
        archive.skipRestOfRecord();
    }

    public static SQLExpressionFieldDefinition load(ITslvInputRecordArchive archive, FieldManagerBase context, List fieldRefs) throws SaveLoadException, ArchiveException {
        SQLExpressionFieldDefinition definition = new SQLExpressionFieldDefinition(context);
        definition.readRecord(archive, fieldRefs);
        return definition;
    }

    void readDependencies(ITslvInputRecordArchive archive, List<FieldDefinitionReference> fieldRefs) throws SaveLoadException, ArchiveException {
        int nFieldDefRefs = archive.loadInt16u();
        FieldManagerBase dc = this.fieldManager;
        assert dc != null;
        for (int i = 0; i < nFieldDefRefs; i++) {
            ((FieldDefinitionArchiver) dc).readFieldReference(fieldRefs, archive, this);
        }
    }

    @Override
    void collectReferences(List<FieldDefinitionReference> fieldRefs) throws SaveLoadException {
        // Each reference must point back to this field. One whose index equals MAX_UINT16 is
        // skipped. Any other is looked up by kind and index, and a missing field stops the load
        // with SaveLoadException. The found fields replace the dependencies through
        // setDependencies, which also links this field as their dependent.
        Set set = new HashSet();
        FieldManagerBase dc = this.fieldManager;
        assert dc != null;
        int n = fieldRefs.size();
        for (int i = 0; i < n; i++) {
            FieldDefinitionReference fieldRef = fieldRefs.get(i);
            CrystalAssert.ASSERT(fieldRef.parentFieldDef != null && this == fieldRef.parentFieldDef, "Failed Assert: ldRef.parentFieldDef != null && this == fieldRef.parentFieldDef");
            Object pobj = null;
            if (fieldRef.fieldIndex != FieldDefinition.MAX_UINT16) {
                DatabaseFieldDefinition fieldDef = (DatabaseFieldDefinition) dc.findDefinition(fieldRef.fieldKind, fieldRef.fieldIndex);
                if (fieldDef == null) {
                    throw new SaveLoadException("JRC00001469", "", ReportDefinitionResources.getFactory(), "InvalidSqlExprFieldDefIndex");
                }
                set.add(fieldDef);
            }
        }
        setDependencies(set);
    }

    @Override
    public boolean supportsSql() {
        // The data source evaluates SQL expressions when the report's data model has an active
        // database connection.
        IReportDataFoundation dataModel = this.fieldManager.reportDefinition.getDataModel();
        // False when the report has no data model or the model has no active connection.
        return dataModel != null && dataModel.getActiveConnection() != null;
    }
}
