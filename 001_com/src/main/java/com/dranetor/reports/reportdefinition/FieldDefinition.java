package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.IExtendedFieldProperties;
import com.torvevia.reports.dpom.processingplan.ConstantValueField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.SQLExpressionField;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.changeDataInformation.ChangeDataSize;
import com.priterio.reportformulacomponent.RFCFieldDefinition;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base for all field kinds in a report definition. Equality and hashing are by identity, so two
 * definitions with the same name stay distinct in sets and maps.
 */
public abstract class FieldDefinition extends CDObjectWithDependencies
    implements IDependeeChangedListener, IField, IExtendedFieldProperties, RFCFieldDefinition
{
    private static final Logger LOG = Logger.getLogger("com.dranetor.reports.reportdefinition.fielddefinition");
    protected String name = "";
    protected String cachedFormulaIdentifier = null;
    protected FieldKey cachedFieldKey = null;
    protected ValueType valueType;
    protected int nBytesInField;
    protected FieldManagerBase fieldManager;
    protected String alias;
    protected int maxDataSize;
    private boolean toBeDeleted;
    public static String TEMPLATE_FIELD_TAG;
    public static String READING_RECORDS_MARKER;
    public static String TEMPLATE_FIELD_DESCRIPTION;
    public static int MAX_UINT16;
    
    protected FieldDefinition(final FieldManagerBase fieldManager) {
        this.valueType = ValueType.string;
        // The default size of 131070 bytes is 2 × 65535, the largest count of two-byte characters
        // a 16-bit unsigned size can hold.
        this.nBytesInField = 131070;
        // Cleared here and then set from the argument below, so it may still end up null if the
        // caller passes null.
        this.fieldManager = null;
        this.alias = "";
        this.maxDataSize = 0;
        this.toBeDeleted = false;
        this.fieldManager = fieldManager;
    }
    
    /**
     * Starts from the defaults of the other constructor, then copies state. toBeDeleted is not
     * copied, so a copy always starts unmarked. The cached key is shared with the source.
     */
    FieldDefinition(final FieldDefinition fieldDefinition) {
        this(fieldDefinition.fieldManager);
        this.name = fieldDefinition.name;
        this.cachedFormulaIdentifier = fieldDefinition.cachedFormulaIdentifier;
        this.cachedFieldKey = fieldDefinition.cachedFieldKey;
        this.valueType = fieldDefinition.valueType;
        this.nBytesInField = fieldDefinition.nBytesInField;
        this.alias = fieldDefinition.alias;
        this.maxDataSize = fieldDefinition.maxDataSize;
    }
    
    /**
     * The flag is set before notifying, so listeners that query isToBeDeleted during the callback
     * already see true.
     */
    void markToBeDeleted() {
        this.toBeDeleted = true;
        this.notifyChanged(ChangeType.toBeDeleted);
    }
    
    public boolean isToBeDeleted() {
        return this.toBeDeleted;
    }
    
    public boolean isDeferred() {
        return this.isDeferredFlag();
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FieldDefinition:<name=");
        sb.append(this.getName());
        sb.append(">");
        return sb.toString();
    }
    
    public void dependeeChanged(final Object o, final ChangeType changeType, final Object o2) {
    }
    
    public IFieldManager getFieldManager() {
        return this.fieldManager;
    }
    
    public int getDataSize() {
        return this.getNBytes();
    }
    
    public FieldKey getFieldKey() {
        if (this.cachedFieldKey == null) {
            // the key is only cached while the field manager allows it
            if (this.fieldManager != null && this.fieldManager.isUpdatesEnabled()) {
                return this.cachedFieldKey = new FieldKey(this.getFieldDefinitionType(), this.getDisplayName());
            }
            // With updates disabled, every call builds a fresh key and nothing is cached.
            return new FieldKey(this.getFieldDefinitionType(), this.getDisplayName());
        }
        else {
            return this.cachedFieldKey;
        }
    }
    
    public abstract FieldID getFieldID();
    
    /**
     * The checks run in a fixed order and the first true predicate wins. A subclass that answers
     * true to several gets the earliest one, for example database before formula. The base class
     * answers false to all of them and so is genericField.
     */
    public FieldDefinitionType getFieldDefinitionType() {
        if (this.isDatabaseField()) {
            return FieldDefinitionType.DATABASE;
        }
        if (this.isFormulaField()) {
            return FieldDefinitionType.FORMULA;
        }
        if (this.isParameterField()) {
            return FieldDefinitionType.PARAMETER;
        }
        if (this.isSummary()) {
            return FieldDefinitionType.SUMMARY;
        }
        if (this.isSpecialVarField()) {
            return FieldDefinitionType.SPECIAL_VARIABLE;
        }
        if (this.isGroupNameField()) {
            return FieldDefinitionType.GROUP_NAME;
        }
        if (this.isRunningTotalField()) {
            return FieldDefinitionType.RUNNING_TOTAL;
        }
        if (this.isSqlExpressionField()) {
            return FieldDefinitionType.SQL_EXPRESSION;
        }
        if (this.isCustomFunctionField()) {
            return FieldDefinitionType.CUSTOM_FUNCTION;
        }
        return FieldDefinitionType.UNKNOWN;
    }
    
    public String getName() {
        return this.name;
    }
    
    /**
     * Clearing the caches keeps the identifier and key from still reflecting the old name.
     */
    void setName(final String name) {
        this.name = name;
        this.clearCache();
    }
    
    void setCachedId(final String cachedFormulaIdentifier) {
        this.cachedFormulaIdentifier = cachedFormulaIdentifier;
    }
    
    void clearCache() {
        this.cachedFormulaIdentifier = null;
        this.cachedFieldKey = null;
    }
    
    public String getFormulaName() {
        return this.getFormulaIdentifier();
    }
    
    /**
     * A field without a description of its own has an empty one; subclasses that keep one
     * override this.
     */
    public String getDescription() {
        return "";
    }
    
    public String getDisplayName() {
        return this.getFormulaName();
    }
    
    String getRawName() {
        return this.name;
    }
    
    /**
     * The name by which formulas refer to the field. Kinds whose names carry a sigil (formulas,
     * parameters) override this.
     */
    public String getQualifiedName() {
        return this.getFormulaIdentifier();
    }
    
    /**
     * The name behind the given sigil, as in "@Total" for a formula named "Total".
     */
    String qualifiedName(final char prefix) {
        return prefix + this.name;
    }
    
    /**
     * The name a field reference is written with; the same as the qualified name.
     */
    String getReferenceName() {
        return this.getQualifiedName();
    }
    
    public String getBaseName() {
        return this.name;
    }
    
    /**
     * A null or empty identifier yields "" rather than "{}". The capacity adds 2 for the braces,
     * so "Qty" becomes "{Qty}" with no regrowth.
     */
    public String getFormulaForm() {
        final String formulaIdentifier = this.getFormulaIdentifier();
        if (formulaIdentifier == null || formulaIdentifier.length() == 0) {
            return "";
        }
        final StringBuilder sb = new StringBuilder(formulaIdentifier.length() + 2);
        sb.append("{");
        sb.append(formulaIdentifier);
        sb.append("}");
        return sb.toString();
    }
    
    public final String getFormulaIdentifier() {
        if (this.cachedFormulaIdentifier == null) {
            // As with the key, the identifier is cached only while the manager exists and has
            // updates enabled. Otherwise the raw name is returned on every call.
            if (this.fieldManager != null && this.fieldManager.isUpdatesEnabled()) {
                this.setCachedId(this.getRawName());
                return this.cachedFormulaIdentifier;
            }
            return this.getRawName();
        }
        else {
            return this.cachedFormulaIdentifier;
        }
    }
    
    public String getDisplayText() {
        return this.getNameFor(false);
    }
    
    public String getNameFor(final boolean b) {
        return this.getBaseName();
    }
    
    public ValueType getBaseType() {
        return this.getBaseValueType();
    }
    
    public boolean isDatabaseField() {
        return false;
    }
    
    boolean isPlaceholder() {
        return false;
    }
    
    public boolean isFormulaField() {
        return false;
    }
    
    public boolean isFormatFormulaField() {
        return false;
    }
    
    public boolean isParameterField() {
        return false;
    }
    
    public boolean isSummary() {
        return false;
    }
    
    public boolean isSpecialVarField() {
        return false;
    }
    
    /**
     * Whether the field's value is known per group rather than per record (a summary or a group
     * name), so that a link on it belongs in the group selection formula.
     */
    public boolean isGroupLevel() {
        return isSummary() || isGroupNameField();
    }

    /**
     * Whether a subreport link on this field stands in the primary link formula (the group
     * selection formula, for group-level fields) rather than the secondary one (the record
     * selection formula).
     */
    public boolean usesPrimaryLinkFormula() {
        return isGroupLevel();
    }

    /**
     * The field that a subreport link formula compares with the link parameter when it links on
     * this field: the field itself.
     */
    public FieldDefinition getMatchingFormula() {
        return this;
    }

    /**
     * The groups this field's value is taken over; a plain field has none (summaries name their
     * group).
     */
    public java.util.List<GroupOptions> getGroups() {
        return java.util.Collections.<GroupOptions>emptyList();
    }

    /**
     * The field whose value type types an argument that is matched against this grouping field's
     * group values (GetIndexOf, GetRowPathIndexOf, GetColumnPathIndexOf): the field itself. A
     * grid's group values keep the grouping field's value type (CrossTabObject
     * getGroupDefaultValueType), and the argument check takes all numeric types as one.
     */
    public FieldDefinition asIntegerField() {
        return this;
    }

    public boolean isGroupNameField() {
        return false;
    }
    
    public boolean isRunningTotalField() {
        return false;
    }
    
    public boolean isHierarchicalField() {
        return false;
    }
    
    public boolean isSqlExpressionField() {
        return false;
    }
    
    public boolean isGridFormulaField() {
        return false;
    }

    /**
     * Whether the field takes its values across a grid rather than from one record or group (the
     * grid formula fields); standard value grids cannot use such fields.
     */
    public boolean isDiagonal() {
        return this.isGridFormulaField();
    }

    /**
     * The operation parameter the field carries; a plain field carries none (summaries say
     * otherwise).
     */
    public int getFieldParameter() {
        return 0;
    }

    /**
     * Whether a formula gives the field's value though it is not a formula field itself: grid
     * formula fields and custom functions.
     */
    public boolean isFormulaBasedField() {
        return this.isGridFormulaField() || this.isCustomFunctionField();
    }

    /**
     * Whether a formula gives the field's value (a record sort accepts such fields besides the
     * data dependent ones).
     */
    public boolean isFormulaDependent() {
        return this.isFormulaField() || this.isFormulaBasedField();
    }

    /**
     * Whether the field's value depends on the grouping; a plain field does not (formulas say
     * otherwise).
     */
    public boolean isGroupDependent() {
        return false;
    }

    /**
     * Whether the field's value depends on a running total: a running total itself (formulas
     * that use one say so too).
     */
    public boolean isRunningTotalDependent() {
        return this.isRunningTotalField();
    }
    
    public boolean isCrossTabField() {
        return false;
    }
    
    public boolean isTemplateField() {
        return false;
    }
    
    public boolean isDeferredFlag() {
        return false;
    }
    
    public boolean isCustomFunctionField() {
        return false;
    }
    
    public ValueType getValueType() {
        return this.valueType;
    }
    
    /**
     * The old base type is read before the assignment. Dependents are notified, with that old base
     * type, only when the base type changes. A change that keeps the base type is silent.
     */
    public void setValueType(final ValueType valueType) {
        final ValueType baseValueType = this.valueType.getBaseValueType();
        this.valueType = valueType;
        if (valueType.getBaseValueType() != baseValueType) {
            this.notifyDependents(ChangeType.changeValueType, baseValueType);
        }
    }
    
    public ValueType getBaseValueType() {
        return this.valueType.getBaseValueType();
    }
    
    public FormulaValueType getFormulaValueType() {
        return this.valueType.convertToFormulaValueType();
    }
    
    void setFormulaValueType(final FormulaValueType formulaValueType) {
        this.setValueType(formulaValueType.toValueType());
    }
    
    public boolean isRange() {
        return this.valueType.isRange();
    }
    
    public boolean isArray() {
        return this.valueType.isArray();
    }
    
    public boolean isRangeArray() {
        return this.valueType.isRangeArray();
    }
    
    public boolean isNumeric() {
        return this.valueType.isNumeric();
    }
    
    public boolean isMemo() {
        return this.valueType == ValueType.memo;
    }
    
    public boolean isBlob() {
        return this.valueType == ValueType.blob;
    }
    
    public boolean isBlobType() {
        return this.isBlob();
    }
    
    /**
     * Precedence is constant, then while reading records, then while printing. A field that is
     * none of these is reported as before reading records.
     */
    public EvaluationType getEvaluationType() {
        return this.isConstant() ? EvaluationType.CONSTANT : (this.isEvaluatedWhileReadingRecords() ? EvaluationType.RECURRING : (this.isEvaluatedWhilePrintingRecords() ? EvaluationType.PRINT_TIME : EvaluationType.CONSTANT));
    }
    
    public boolean isConstant() {
        return false;
    }

    /**
     * True for a field whose value is only known while the records are printed.
     */
    public boolean isPrintTimeField() {
        return this.getEvaluationType() == EvaluationType.PRINT_TIME;
    }

    /**
     * True for a field whose value is taken anew with each record read.
     */
    public boolean isRecurringField() {
        return this.getEvaluationType() == EvaluationType.RECURRING;
    }
    
    public boolean isEvaluatedWhileReadingRecords() {
        return false;
    }
    
    public boolean isEvaluatedWhilePrintingRecords() {
        return false;
    }
    
    public boolean isNumericEvaluated() {
        return this.isEvaluatedWhileReadingRecords() && this.isNumeric();
    }
    
    /**
     * A summary can be taken of a field whose value is read with each record and is neither memo
     * nor blob: database and recurring formula fields, not constants, parameters or fields that
     * are evaluated while printing.
     */
    public boolean isSummarizable() {
        return this.isPlainEvaluatedFlag();
    }
    
    public boolean isPlainEvaluated() {
        return this.isPlainEvaluatedFlag();
    }
    
    public boolean isPlainEvaluatedFlag() {
        // True only for fields evaluated while reading records that are neither memo nor blob.
        return this.isEvaluatedWhileReadingRecords() && !this.isMemo() && !this.isBlobType();
    }
    
    public int getNBytes() {
        return this.nBytesInField;
    }
    
    /**
     * Dependents are told only of a real change, and receive the previous size.
     */
    public void setDataSize(final int nBytesInField) {
        final int previous = this.nBytesInField;
        this.nBytesInField = nBytesInField;
        if (this.nBytesInField != previous) {
            this.notifyDependents(ChangeType.changeDataSize, new ChangeDataSize(previous));
        }
    }
    
    public int getMaxDataSize() {
        return this.maxDataSize;
    }
    
    /**
     * This is a high-water mark. Smaller values are ignored, so it never decreases.
     */
    void updateMaxDataSize(final int n) {
        if (n > this.maxDataSize) {
            this.maxDataSize = n;
        }
    }
    
    void saveTo(final IOutputArchive outputArchive) throws ArchiveException {
        outputArchive.storeEnum(this.getFieldDefinitionType().getCode());
    }
    
    void writeRecord(final ITslvOutputRecordArchive tslvOutputRecordArchive) throws ArchiveException {
        tslvOutputRecordArchive.startRecord(8053, 3072, 2);
        tslvOutputRecordArchive.storeString(this.name);
        final ValueType baseValueType = this.valueType.getBaseValueType();
        tslvOutputRecordArchive.storeEnum(baseValueType.value());
        // Worked example: a string field of 131070 bytes gives 65535 characters. That is clamped
        // to 255 in the 16-bit slot, while the following Int32 keeps 131070.
        int n = this.getNBytes();
        // string sizes are archived as two-byte character counts
        if (baseValueType == ValueType.string) {
            // An odd byte count for a string cannot be expressed as whole characters and trips
            // this assert.
            CrystalAssert.ASSERT(n % 2 == 0, "Failed Assert: tempNBytesInField % 2 == 0");
            n /= 2;
        }
        // The 16-bit slot never holds more than 255.
        tslvOutputRecordArchive.storeInt16u((n > 255) ? 255 : n);
        tslvOutputRecordArchive.storeString(this.alias);
        tslvOutputRecordArchive.storeInt32(this.nBytesInField);
        tslvOutputRecordArchive.endRecord();
    }
    
    void readRecord(final ITslvInputRecordArchive tslvInputRecordArchive) throws ArchiveException, SaveLoadException {
        tslvInputRecordArchive.loadNextRecord(8053, 3072, 8001);
        this.name = tslvInputRecordArchive.loadString();
        if (FieldDefinition.LOG.isDebugEnabled() && !this.getName().trim().equals("")) {
            FieldDefinition.LOG.debug("Loading field definition: " + this.getName());
        }
        this.valueType = ValueType.fromInt(tslvInputRecordArchive.loadEnum());
        // The short slot is doubled back to bytes for strings, so a stored 255 becomes 510 until
        // the Int32 below overrides it.
        int n = tslvInputRecordArchive.loadInt16u();
        if (this.valueType == ValueType.string) {
            n *= 2;
        }
        this.nBytesInField = n;
        this.alias = tslvInputRecordArchive.loadString();
        // Mirrors setAlias: an alias equal to the name is kept as empty.
        if (this.alias != null && this.name != null && this.alias.equals(this.name)) {
            this.alias = "";
        }
        // newer records carry the full size as a 32-bit value
        if (tslvInputRecordArchive.getNBytesLeftInRecord() > 0) {
            this.nBytesInField = tslvInputRecordArchive.loadInt32();
        }
        tslvInputRecordArchive.skipRestOfRecord();
    }
    
    void collectReferences(final List<FieldDefinitionReference> list) throws ArchiveException, SaveLoadException {
    }
    
    public String getSecondaryName() {
        return "";
    }
    
    public String getBaseNameFor(final boolean b) {
        return this.name;
    }
    
    /**
     * Moves the listener from the old dependee to the new one and always returns the second
     * argument for the caller to store. Passing the same object, or a null listener, changes no
     * registrations. Either definition may be null.
     */
    public static FieldDefinition swapDependee(final FieldDefinition fieldDefinition, final FieldDefinition fieldDefinition2, final IDependeeChangedListener dependeeChangedListener) {
        if (fieldDefinition2 != fieldDefinition && dependeeChangedListener != null) {
            if (fieldDefinition != null) {
                fieldDefinition.removeDependent(dependeeChangedListener);
            }
            if (fieldDefinition2 != null) {
                fieldDefinition2.addDependent(dependeeChangedListener);
            }
        }
        return fieldDefinition2;
    }
    
    public String getAliasOrName() {
        if (this.alias == null || this.alias.length() == 0) {
            return this.getBaseName();
        }
        return this.alias;
    }
    
    /**
     * Applies only when there is no alias yet. It drops one leading c from the base name and
     * stores the result as the alias. If nothing was stripped, the result may equal the name, and
     * setAlias then stores it as empty. The stripped string is returned either way.
     */
    String stripLeadingChar(final char c) {
        String s = "";
        if (this.alias == null || this.alias.length() == 0) {
            s = this.getBaseName();
            if (s.length() > 0 && s.charAt(0) == c) {
                s = s.substring(1);
            }
            this.setAlias(s);
        }
        else {
            s = this.alias;
        }
        return s;
    }
    
    /**
     * Null is treated as empty. Database fields compare against getBaseNameFor(false), falling
     * back to the raw name when that is empty.
     */
    public void setAlias(final String alias) {
        String newAlias = alias;
        if (newAlias == null) {
            newAlias = "";
        }
        String s = "";
        if (this.isDatabaseField()) {
            s = this.getBaseNameFor(false);
        }
        if (s == null || s.length() == 0) {
            s = this.name;
        }
        // an alias equal to the name is stored as empty
        if (newAlias.equals(s)) {
            this.alias = "";
        }
        else {
            this.alias = newAlias;
        }
    }
    
    /**
     * A field of the definition is kept with the report; only values known at print time (page
     * numbers and the like) are produced anew each time and need not be kept.
     */
    public boolean isPersistent() {
        return !this.isEvaluatedWhilePrintingRecords();
    }
    
    /**
     * Any field value can be null unless a subclass says otherwise.
     */
    public boolean isNullable() {
        return true;
    }
    
    /**
     * Memo and blob values cannot be compared, so they cannot be sorted on.
     */
    public boolean isSortable() {
        return !this.isMemo() && !this.isBlobType();
    }
    
    /**
     * A field can be grouped on exactly when it can be sorted on.
     */
    public boolean isGroupable() {
        return this.isSortable();
    }
    
    /**
     * Every field of the definition has a formula name (see getFormulaForm) and can be named in
     * formula text.
     */
    public boolean isFormulaReferenced() {
        return true;
    }
    
    /**
     * Special fields are the auto-created special variable fields (record number, print date...).
     */
    public boolean isSpecial() {
        return this.isSpecialVarField();
    }
    
    public boolean isReadOnly() {
        return false;
    }
    
    public boolean isSystemField() {
        return false;
    }
    
    public ValueType getEffectiveType() {
        return this.getBaseValueType();
    }

    /**
     * The value type whose format properties apply to the field's values.
     */
    public ValueType getValueTypeForFormatOption() {
        return this.getEffectiveType();
    }
    
    public boolean isHidden() {
        return false;
    }

    /**
     * Whether a null value of the field is read as its type's default value; only database fields
     * follow the report option that asks for it.
     */
    public boolean isNullConvertedToDefault() {
        return false;
    }

    /**
     * Whether the field keeps its value type whatever changes; a kind whose type cannot change
     * says so, the others follow the changes of what they are built on.
     */
    public boolean isValueTypeFixed() {
        return false;
    }

    /**
     * Whether an object showing the field has to evaluate it: a field whose value is only known
     * while the records are printed.
     */
    public boolean requiresEvaluation() {
        return this.isEvaluatedWhilePrintingRecords();
    }
    
    /**
     * A dependency cycle only raises an assert here. The set keeps whatever was added before the
     * cycle was found.
     */
    public static void buildDependencySet(final FieldDefinition fieldDefinition, final Set<FieldDefinition> set, final DependencyFieldSetOptions dependencyFieldSetOptions) {
        try {
            FieldDefinition.addDependencies(fieldDefinition, set, dependencyFieldSetOptions);
        }
        catch (DependencyCycleException ex) {
            CrystalAssert.ASSERT(false, "BuildDependencyFieldSet failed");
        }
    }
    
    /**
     * A null field contributes nothing.
     */
    static void addDependencies(final FieldDefinition fieldDefinition, final Set<FieldDefinition> set, final DependencyFieldSetOptions dependencyFieldSetOptions) throws DependencyCycleException {
        if (fieldDefinition != null) {
            fieldDefinition.collectInto(set, dependencyFieldSetOptions);
        }
    }
    
    public void collectInto(final Set<FieldDefinition> set, final DependencyFieldSetOptions dependencyFieldSetOptions) throws DependencyCycleException {
        // With printTimeFormulasOnly set, only formula fields evaluated while printing records are
        // added.
        if (dependencyFieldSetOptions.printTimeFormulasOnly && (!this.isFormulaField() || !this.isEvaluatedWhilePrintingRecords())) {
            return;
        }
        set.add(this);
    }
    
    /**
     * The exception carries this field, so the caller can tell where the cycle was found.
     */
    final void throwCycle() throws DependencyCycleException {
        throw new DependencyCycleException("JRC00001112", "", this);
    }
    
    public boolean isInSet(final Set<FieldDefinition> set) {
        return set.contains(this);
    }
    
    public boolean isEnabled() {
        return true;
    }
    
    public boolean isObsolete() {
        return false;
    }
    
    public final boolean isReportSpecific() {
        return this.checkReportSpecific();
    }
    
    /**
     * Requires a non-null field manager attached to a report definition.
     */
    public boolean checkReportSpecific() {
        return this.fieldManager.getReportDefinition().getReportOptions().isReportSpecific();
    }
    
    /**
     * Returns null for non-constant fields. Constant formulas and ConstantValueFields are returned
     * as they are. Parameters become a constant field, special variables become a processing-plan
     * field, and any other constant is returned unchanged. A DataProcessingException is rethrown
     * as an unchecked FieldFetchException.
     */
    public static IField resolveField(final IField field) {
        if (field instanceof ConstantValueField || (field instanceof FieldDefinition && ((FieldDefinition)field).getEvaluationType() == EvaluationType.CONSTANT)) {
            try {
                if (field instanceof ConstantValueField || field instanceof FormulaFieldDefinition) {
                    return field;
                }
                if (field instanceof ParameterFieldDefinition) {
                    return ((ParameterFieldDefinition)field).createConstantField(null);
                }
                if (!(field instanceof SpecialVarFieldDefinition)) {
                    return field;
                }
                return ((SpecialVarFieldDefinition)field).toField();
            }
            catch (DataProcessingException ex) {
                throw new FieldFetchException("JRC99999999", null, ex);
            }
        }
        return null;
    }
    
    /**
     * The base class has no processing-plan form and returns null.
     */
    public Field toField() throws DataProcessingException {
        return null;
    }

    /**
     * The base class is no SQL expression and has no SQL expression form: null.
     */
    public SQLExpressionField toSQLExpressionField() throws DataProcessingException {
        return null;
    }

    /**
     * Whether the field's value is held in the constant record (IField.isAggregate), as the processing plan's
     * constant field for it is: a constant field (a constant special field such as RecordSelection or
     * DataDate); other fields are read from the row.
     */
    public boolean isAggregate() {
        return isConstant();
    }

    /**
     * Detaches this field from the fields it depends on; the base holds no dependees.
     */
    void detachDependencies() {
    }

    /**
     * True when the field refers to a condition field; the base refers to none.
     */
    boolean referencesConditionField() {
        return false;
    }

    /**
     * True when the field's value comes from the data source itself (SQL expressions).
     */
    public boolean isDataDependent() {
        return false;
    }

    /**
     * True when the data source can evaluate the field in its SQL.
     */
    public boolean supportsSql() {
        return false;
    }

    /**
     * True for a field the engine provides itself (special fields of an intrinsic kind).
     */
    public boolean isIntrinsic() {
        return false;
    }

    /**
     * The name behind the kind's sigil; fields whose names carry none give their base name.
     */
    public String getPrefixedFormula() {
        return this.getBaseName();
    }

    /**
     * The key with the kind's sigil; the base gives its qualified name.
     */
    public String getPrefixedKey() {
        return this.getQualifiedName();
    }

    /**
     * The short name of the field: its base name unless a kind says otherwise.
     */
    public String getShortName() {
        return this.getBaseName();
    }

    /**
     * The plain name of the field, without qualification: its base name.
     */
    public String getSimpleName() {
        return this.getBaseName();
    }

    /**
     * The label shown for the field: its display name unless a kind says otherwise.
     */
    public String getLabel() {
        return this.getDisplayName();
    }

    /**
     * The display name with its qualification (as the table for database fields): the qualified
     * name.
     */
    public String getQualifiedDisplayName() {
        return this.getQualifiedName();
    }

    /**
     * The name a summary of this field shows; inside a group or not, the display name for plain
     * fields.
     */
    public String getSummaryName(final boolean isInGroup) {
        return this.getDisplayName();
    }
    
    /**
     * Final so that no subclass can bring in value equality and break identity-based sets such as
     * the one built by collectInto.
     */
    @Override
    public final int hashCode() {
        return this.identityHash();
    }
    
    int identityHash() {
        return super.hashCode();
    }
    
    @Override
    public final boolean equals(final Object o) {
        return this.identityEquals(o);
    }
    
    boolean identityEquals(final Object o) {
        return super.equals(o);
    }
    
    static {
        FieldDefinition.TEMPLATE_FIELD_TAG = "<TemplateField";
        FieldDefinition.READING_RECORDS_MARKER = "\nWhileReadingRecords;Space(10)";
        FieldDefinition.TEMPLATE_FIELD_DESCRIPTION = "Crystal Report Template Field";
        FieldDefinition.MAX_UINT16 = 65535;
    }
}
