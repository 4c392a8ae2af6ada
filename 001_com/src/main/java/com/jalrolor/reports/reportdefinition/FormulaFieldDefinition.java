/*
 * Describes a named formula field that compiles and evaluates through the formula service of the
 * report document, reached via its field manager. It carries two extra flags (record dependence
 * and designer visibility) and an optional linked definition, and joins dependency collection with
 * cycle detection. It saves and loads in two forms: a tagged archive, where writeDefinition writes
 * a presence flag and saveType writes the fields, and a record archive, where the two flags follow
 * the base fields inside one record and may be absent. Record loading reads into a plain
 * definition first, then swaps in a format or group-sort subclass where the read type calls for
 * one and repoints references made during the read.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FieldExpression;
import com.jalrolor.reports.formulas.FormulaContext;
import com.jalrolor.reports.formulas.FormulaDefinition;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.formulas.FormulaInfo;

import java.util.List;
import java.util.Set;

public class FormulaFieldDefinition extends FormulaFieldDefinitionBase implements FormulaDefinition
{
  public static final char FORMULA_PREFIX = '@';
  /**
   * Set only while addToDependencySet runs on this definition; finding it already set means the
   * collection came back round to this formula.
   */
  private boolean collectingDependencies = false;
  /**
   * Optional second definition whose dependencies are collected with this one's; copies get their
   * own copy of it rather than sharing it.
   */
  private FormulaFieldDefinition linkedDefinition;
  // Kept with the formula and archived after its record: whether it depends on the current record,
  // and whether it is shown in the designer.
  private boolean recordDependent = false;
  private boolean visibleInDesigner = false;

  public FormulaFieldDefinition(FieldManagerBase fieldManager, String formulaName, FormulaFieldDefinitionBase.FormulaType formulaType)
  {
    super(fieldManager, formulaName, formulaType);
    // New formulas start with exceptions as their null treatment.
    initNullTreatment(FormulaInfo.NullTreatment.asExceptions);
  }

  /**
   * Copies flags and null treatment from the source and deep-copies the linked definition through
   * copyDefinition, which also registers that copy with its field manager.
   */
  FormulaFieldDefinition(FormulaFieldDefinition source) {
    super(source);
    initNullTreatment(source.getNullTreatment());
    this.recordDependent = source.recordDependent;
    this.visibleInDesigner = source.visibleInDesigner;
    this.linkedDefinition = copyDefinition(source.linkedDefinition);
  }

  @Override
  public boolean isFormulaField() {
    return true;
  }

  void initNullTreatment(FormulaInfo.NullTreatment nullTreatment) {
    getFormulaInfo().setNullTreatment(nullTreatment);
  }

  boolean isRecordDependent() {
    return this.recordDependent;
  }

  void setRecordDependent(boolean value) {
    this.recordDependent = value;
  }

  @Override
  public boolean isVisibleInDesigner() {
    return this.visibleInDesigner;
  }

  void setVisibleInDesigner(boolean value) {
    this.visibleInDesigner = value;
  }

  void setLinkedDefinition(FormulaFieldDefinition definition) {
    this.linkedDefinition = definition;
  }

  FormulaFieldDefinition getLinkedDefinition() {
    return this.linkedDefinition;
  }

  /**
   * A null source gives null; a format formula is copied by its own copyOf; any other definition
   * is copied here and the copy is added to its field manager as a formula field.
   */
  static FormulaFieldDefinition copyDefinition(FormulaFieldDefinition source) {
    if (source == null) {
      return null;
    }

    if ((source instanceof FormatFormulaFieldDefinition)) {
      return FormatFormulaFieldDefinition.copyOf((FormatFormulaFieldDefinition)source);
    }

    FormulaFieldDefinition copy = new FormulaFieldDefinition(source);
    copy.fieldManager.addFormulaField(copy);
    return copy;
  }

  @Override
  public void compile(FormulaContext context)
    throws FormulaException
  {
    super.compile(context);
    FormulaValueType valueType = getFormulaValueType();
    // Range and array results are refused after a successful base compile, and the formula info is
    // invalidated before the exception is thrown.
    if ((valueType.isRange()) || (valueType.isArray())) {
      getFormulaInfo().invalidate();
      throw new FormulaException(ReportDefinitionResources.getFactory(), "FormulaResultTypeNotAllowed", getFormulaInfo());
    }
  }

  public FieldExpression getFieldExpression(FormulaContext context, boolean flag, FieldExpression.Options options)
  {
    // Delegates to the report document's formula service, passing this definition with the
    // caller's context, flag and options unchanged.
    return this.fieldManager.getReportDefinition().getReportDocument().getFormulaService().getFieldExpression(this, context, flag, options);
  }

  /**
   * No formula, or one without code, leaves the property at its fixed value.
   */
  public static boolean isEmptyFormula(FormulaFieldDefinitionBase definition)
  {
    return (definition == null) || definition.getFormulaInfo().hasNoCode();
  }

  public static boolean isNullOrInvalid(FormulaFieldDefinition definition)
  {
    return (definition == null) || (definition.hasNoValidCode());
  }

  public boolean hasNoValidCode()
  {
    // True when the code failed to validate or there is no code at all.
    return (!getFormulaInfo().hasValidCode()) || (getFormulaInfo().hasNoCode());
  }

  /**
   * True when the formula info lists variables (the non-local variables its code refers to).
   */
  public boolean hasVariables()
  {
    return !getFormulaInfo().getVariables().isEmpty();
  }

  /**
   * Whether a saved-data item loading this formula leaves it alone. Nothing marks a formula so, so
   * a loaded formula is always taken (false).
   */
  public boolean isSkipped()
  {
    return this.skipped;
  }

  /**
   * Whether this formula still waits to be resolved when a saved-data item loads it; nothing marks
   * a formula so (false).
   */
  public boolean isPending()
  {
    return this.pending;
  }

  private boolean skipped = false;
  private boolean pending = false;

  /**
   * A formula without side effects on variables or shared variables can be evaluated whenever its
   * value is asked for, outside the ordered print-time evaluation.
   */
  public boolean isOnDemand()
  {
    return !hasSideEffectsOnVariables() && !getFormulaInfo().hasSideEffectsOnSharedVariables();
  }

  @Override
  public FormulaValue evaluate(FormulaContext context)
    throws FormulaException
  {
    return this.fieldManager.getReportDefinition().getReportDocument().getFormulaService().evaluate(this, context);
  }

  public boolean evaluateBoolean(FormulaContext context)
    throws FormulaException, ReportDefinitionException
  {
    FormulaValue value = evaluate(context);
    // A null result counts as false; any other non-boolean result raises
    // FormulaDoesntEvalToBoolean with the formula's name.
    if (value == null) {
      return false;
    }
    if ((value instanceof BooleanValue)) {
      return ((BooleanValue)value).getBoolean();
    }

    throw new ReportDefinitionException(ReportDefinitionResources.getFactory(), "FormulaDoesntEvalToBoolean", getName());
  }

  public String evaluateString(FormulaContext context)
    throws FormulaException, ReportDefinitionException
  {
    FormulaValue value = evaluate(context);
    // A null result becomes the empty string; a non-string result raises FormulaDoesntEvalToString
    // with the formula's name.
    if (value == null) {
      return "";
    }
    if ((value instanceof StringValue)) {
      return ((StringValue)value).getString();
    }

    throw new ReportDefinitionException(ReportDefinitionResources.getFactory(), "FormulaDoesntEvalToString", getName());
  }

  /**
   * The flag catches re-entry while this formula is already collecting, so throwDependencyCycle() runs for a
   * dependency cycle; finally clears it even when an exception escapes.
   */
  @Override
  public void addToDependencySet(Set fieldSet, DependencyFieldSetOptions options)
    throws DependencyCycleException
  {
    try
    {
      if (this.collectingDependencies) {
        throwDependencyCycle();
      }
      this.collectingDependencies = true;
      super.addToDependencySet(fieldSet, options);
      // The linked definition's dependencies go into the same set while the guard is still set, so
      // a cycle that runs through it back to this formula is caught too.
      FieldDefinition.collectDependencies(this.linkedDefinition, fieldSet, options);
    } finally {
      this.collectingDependencies = false;
    }
  }

  public static void writeDefinition(IOutputArchive archive, FormulaFieldDefinition definition) throws SaveLoadException, ArchiveException
  {
    // The presence flag comes first so readDefinition can return null without reading a body.
    boolean present = definition != null;
    archive.writeBoolean(present);
    if (present)
      definition.saveType(archive);
  }

  @Override
  void saveType(IOutputArchive archive)
    throws SaveLoadException, ArchiveException
  {
    // Field order after the base is fixed: name, formula text, syntax code, formula type code,
    // reserved tag, then the record-dependent and designer-visible flags.
    super.saveType(archive);

    archive.writeString(this.name);

    archive.writeString(getFormulaText());
    archive.writeTag(getSyntax().value());
    archive.writeTag(getFormulaType().getCode());
    archive.writeTag(getArchiveReserved());

    archive.writeBoolean(isRecordDependent());
    archive.writeBoolean(isVisibleInDesigner());
  }

  static FormulaFieldDefinition readDefinition(IInputArchive archive, IFieldManager fieldManager, Object owner) throws SaveLoadException, ArchiveException
  {
    // A field manager is required because it loads the definition body.
    CrystalAssert.a(fieldManager != null);
    FormulaFieldDefinition definition = null;
    // Only when the presence flag is true is a body read; otherwise null is returned.
    if (archive.readBoolean()) {
      definition = (FormulaFieldDefinition)FieldDefinition.swapDefinition(definition, fieldManager.loadFieldDefinition(archive, null), owner);
    }

    return definition;
  }

  @Override
  void writeRecord(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
    archive.startRecord(119, 1792, 4);
    super.writeRecord(archive);
    // The two flags follow the base fields in the same record; readers test the remaining record
    // length before each, so records written without them still load.
    archive.writeBoolean(isRecordDependent());
    archive.writeBoolean(isVisibleInDesigner());
    archive.endRecord();
  }

  public static FormulaFieldDefinition readFromRecords(ITslvInputRecordArchive archive, FieldManagerBase fieldManager, List referenceList) throws SaveLoadException, ArchiveException
  {
    // The name and type are placeholders that readRecordFields overwrites from the record.
    FormulaFieldDefinition definition = new FormulaFieldDefinition(fieldManager, "", FormulaFieldDefinitionBase.FormulaType.reportFormula);

    // Size before reading, so only references added by this read are later repointed; for example
    // with 3 entries before and 2 added, indices 3 and 4 are checked.
    int i = referenceList.size();
    definition.readRecordFields(archive, fieldManager, referenceList);

    FormulaFieldDefinition result = null;
    if (definition.getFormulaType() == FormulaFieldDefinitionBase.FormulaType.formatFormula) {
      result = new FormatFormulaFieldDefinition(definition);
    }
    // Tested after the format-type check, so a definition that is both ends up as a group-sort
    // definition.
    if (definition.isGroupSortOrder()) {
      result = new ConditionalGroupSortFormulaFieldDefinition(definition);
    }
    if (result == null) {
      result = definition;
    } else {
      // References added while reading must point at the replacement definition.
      for (int j = i; j < referenceList.size(); j++) {
        FieldDefinitionReference reference = (FieldDefinitionReference)referenceList.get(j);
        if (reference.definition == definition) {
          reference.definition = result;
        }
      }
    }

    return result;
  }

  void readRecordFields(ITslvInputRecordArchive archive, FieldManagerBase fieldManager, List referenceList) throws SaveLoadException, ArchiveException {
    // The manager passed in replaces the one given at construction and must not be null.
    this.fieldManager = fieldManager;
    CrystalAssert.a(this.fieldManager != null);

    archive.startRecord(119, 1792, 101);
    super.readRecordWithList(archive, referenceList);

    // Each flag is read only if the record still has bytes left; otherwise it keeps its default of
    // false.
    if (archive.getRemainingRecordLength() > 0) {
      setRecordDependent(archive.readBoolean());
    }
    if (archive.getRemainingRecordLength() > 0) {
      setVisibleInDesigner(archive.readBoolean());
    }
    archive.endRecord();
  }

  /**
   * Same reading path without a reference list: only a format formula is swapped in, and no
   * references need repointing.
   */
  public static FormulaFieldDefinition readFromArchive(ITslvInputRecordArchive archive, FieldManagerBase fieldManager) throws SaveLoadException, ArchiveException
  {
    FormulaFieldDefinition definition = new FormulaFieldDefinition(fieldManager, "", FormulaFieldDefinitionBase.FormulaType.reportFormula);
    definition.readRecordBody(archive, fieldManager);

    FormulaFieldDefinition result = definition;
    if (definition.getFormulaType() == FormulaFieldDefinitionBase.FormulaType.formatFormula) {
      result = new FormatFormulaFieldDefinition(definition);
    }
    return result;
  }

  void readRecordBody(ITslvInputRecordArchive archive, FieldManagerBase fieldManager) throws SaveLoadException, ArchiveException {
    this.fieldManager = fieldManager;
    CrystalAssert.a(this.fieldManager != null);

    archive.startRecord(119, 1792, 101);
    super.readRecord(archive);

    if (archive.getRemainingRecordLength() > 0) {
      setRecordDependent(archive.readBoolean());
    }
    if (archive.getRemainingRecordLength() > 0) {
      setVisibleInDesigner(archive.readBoolean());
    }
    archive.endRecord();
  }

    /**
     * True when a parameter field carries this formula's name (formula "@x" and parameter "?x").
     */
    boolean matchesParameterField() {
        FieldManagerBase manager = getFieldManager();
        // Without a field manager there is nothing to look in, so the answer is false.
        return manager != null && manager.findParameterField(getAliasWithoutPrefix('@')) != null;
    }
}
