/*
 * Holds the condition attached to a running total: no condition, a change of a field, a change of
 * a group, or a formula. Each setter registers the condition as a dependent of the object it
 * references. onChange uses that link to drop a reference and reset the type, and
 * onDependeeChanged passes field and formula changes on to the condition's own dependents. Two
 * archive forms, writeRecord/loadRecord and saveTo/loadFrom, each write the type tag before the
 * payload for that type. After loadRecord, a group condition holds only a level until
 * resolveGroupPair attaches the pair.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithDependencies;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.List;
import java.util.Set;

public class RunningTotalCondition extends CDObjectWithDependencies
 implements IDependeeChangedListener
{
  /**
   * Type-safe wrapper around an int code. The class compares types by reference (==), which works
   * because fromValue hands back the four shared constants for codes 0 to 3.
   */
  public static final class ConditionType
  {

    public static final int CODE_NO_CONDITION = 0;
    public static final int CODE_ON_FIELD_CHANGE = 1;
    public static final int CODE_ON_GROUP_CHANGE = 2;
    public static final int CODE_ON_FORMULA = 3;


    public static final ConditionType NO_CONDITION = new ConditionType(0);
    public static final ConditionType ON_FIELD_CHANGE = new ConditionType(1);
    public static final ConditionType ON_GROUP_CHANGE = new ConditionType(2);
    public static final ConditionType ON_FORMULA = new ConditionType(3);


    private final int value;

    /**
     * Codes 0 to 3 return the shared constants, so == comparisons elsewhere hold. Any other code
     * gets a fresh instance that equals no constant; setConditionType asserts on it and toString
     * renders it as an empty string.
     */
    public static ConditionType fromValue(int value)
    {
      switch (value)
      {
        case 0: return (NO_CONDITION);
        case 1: return (ON_FIELD_CHANGE);
        case 2: return (ON_GROUP_CHANGE);
        case 3: return (ON_FORMULA);
      }
      return new ConditionType(value);
    }


    /**
     * Accepts exactly the codes that fromValue maps to shared constants.
     */
    public static boolean isValid(int conditionCode)
    {
      switch (conditionCode)
      {

      case 0:
      case 1:
      case 2:
      case 3:
        return (true);
      }
      return (false);
    }


    public int getValue()
    {
      return value;
    }



    @Override
    public String toString()
    {
      switch (getValue())
      {

      case 0: return "NoCondition";
      case 1: return "OnChangeOfField";
      case 2: return "OnChangeOfGroup";
      case 3: return "OnFormula";
      }
      return "";
    }

    private ConditionType(int value)
    {
      this.value = value;
    }
  }


  private ConditionType conditionType = ConditionType.NO_CONDITION;
  private FieldDefinition field = null;
  /**
   * Holds the group pair's level, either from setGroupPair or read from an archive. Lookups use
   * groupIndex - 1, so level 1 maps to pair index 0, and 0 stands for no pair.
   */
  private int groupIndex = 0;
  private AreaPair.GroupAreaPair groupPair = null;
  private FormulaFieldDefinition formula = null;



  RunningTotalCondition()
  {
  }


  /**
   * The type is assigned directly, while the references go through the setters so each non-null
   * one registers this condition as its dependent. Nothing here checks that the references fit the
   * type.
   */
  RunningTotalCondition(ConditionType conditionType, FieldDefinition field, AreaPair.GroupAreaPair groupPair, FormulaFieldDefinition formula)
  {
    this.conditionType = conditionType;
    setField(field);
    setGroupPair(groupPair);
    setFormula(formula);
  }


  /**
   * Detaches from all referenced objects but leaves the condition type as it was.
   */
  void clear()
  {
    setField(null);
    setGroupPair(null);
    setFormula(null);
  }


  /**
   * The copy shares the same field, group pair and formula objects as the other condition and
   * registers itself as an extra dependent of each.
   */
  RunningTotalCondition(RunningTotalCondition other)
  {
    this(other.conditionType, other.field, other.groupPair, other.formula);
  }



  public ConditionType getConditionType()
  {
    return conditionType;
  }


  public FieldDefinition getField()
  {
    return field;
  }


  public int getGroupIndex()
  {
    return groupIndex;
  }


  public AreaPair.GroupAreaPair getGroupPair()
  {
    return groupPair;
  }


  public FormulaFieldDefinition getFormula()
  {
    return formula;
  }


  /**
   * The identity check skips re-registration when the same field is set again. Otherwise the old
   * field's dependent link is removed before the new one is added, so a replaced field stops
   * notifying this condition.
   */
  void setField(FieldDefinition field)
  {
    if (this.field == field)
    {
      return;
    }
    if (this.field != null)
    {
      this.field.removeDependent(this);
    }
    this.field = field;
    if (this.field != null)
    {
      this.field.addDependent(this);
    }
  }


  /**
   * There is no identity check here, so setting the same pair removes and re-adds the dependent
   * link. groupIndex falls to 0 when a pair is removed and takes the new pair's level when one is
   * set.
   */
  void setGroupPair(AreaPair.GroupAreaPair pair)
  {
    if (groupPair != null)
    {
      groupPair.removeDependent(this);
      groupIndex = 0;
    }
    groupPair = pair;
    if (groupPair != null)
    {
      groupPair.addDependent(this);
      groupIndex = groupPair.getLevel();
    }
  }


  void setFormula(FormulaFieldDefinition formula)
  {
    if (this.formula != null)
    {
      this.formula.removeDependent(this);
    }
    this.formula = formula;
    if (formula != null)
    {
      formula.addDependent(this);
    }
  }


  /**
   * Switching type drops every reference that does not belong to the new type. For example,
   * switching to ON_FIELD_CHANGE keeps the field but clears the formula and the group pair.
   * Setting the current type returns early and keeps all references.
   */
  void setConditionType(ConditionType conditionType)
  {
    if (conditionType == this.conditionType)
    {
      return;
    }
    this.conditionType = conditionType;
    switch (conditionType.getValue())
    {

    case 0:
      setField(null);
      setFormula(null);
      setGroupPair(null);
      break;


    case 1:
      setFormula(null);
      setGroupPair(null);
      break;


    case 3:
      setField(null);
      setGroupPair(null);
      break;


    case 2:
      setField(null);
      setFormula(null);
      break;


    default:
      // Reached only for codes that fromValue did not map to a constant; conditionType has already
      // been assigned at this point.
      CrystalAssert.assertTrue(false, "Invalid ConditionType");
    }
  }


  /**
   * A change of the condition's field or formula is passed on to the condition's own dependents,
   * the running total that holds it.
   */
  public void onDependeeChanged(Object dependee, ChangeType changeType, Object parm)
  {
    if (dependee == field || dependee == formula)
    {
      notifyDependentsOfType(changeType);
    }
  }


  /**
   * The field counts only when it is a FormulaFieldDefinitionBase reporting itself volatile; the
   * group pair is never considered.
   */
  boolean hasVolatileSource()
  {
    if (field instanceof FormulaFieldDefinitionBase && ((FormulaFieldDefinitionBase) field).isVolatile())
    {
      return true;
    }
    if (formula != null && formula.isVolatile())
    {
      return true;
    }
    return false;
  }


  /**
   * Only the field and the formula contribute; a group condition adds nothing here.
   */
  public void addDependencies(Set dependencies, DependencyFieldSetOptions options)
   throws DependencyCycleException
  {
    FieldDefinition.collectDependencies(field, dependencies, options);
    FieldDefinition.collectDependencies(formula, dependencies, options);
  }


  @Override
  public boolean equals(Object object)
  {
    if (object == null)
    {
      return false;
    }
    if (object.getClass() != getClass())
    {
      return false;
    }
    RunningTotalCondition other = (RunningTotalCondition)object;
    // Formula conditions compare by formula text and syntax, so two distinct formula objects with
    // equal text and syntax are equal. All other types compare the type, and the field and group
    // pair by identity.
    if (conditionType == ConditionType.ON_FORMULA)
    {
      if (other.conditionType != ConditionType.ON_FORMULA)
      {
        return false;
      }
      return formula.getFormulaText().equals(other.formula.getFormulaText()) && formula.getSyntax() == other.formula.getSyntax();
    }
    return conditionType == other.conditionType && field == other.field && groupPair == other.groupPair;
  }


  @Override
  public int hashCode()
  {
    // Mixes the type and each non-null reference with multiplier 101. The formula adds only its
    // text hash, so formulas that equals treats as equal (same text) hash alike.
    int hashcode = 43;

    hashcode = 101 * hashcode + conditionType.hashCode();
    if (field != null)
    {
      hashcode = 101 * hashcode + field.hashCode();
    }
    if (groupPair != null)
    {
      hashcode = 101 * hashcode + groupPair.hashCode();
    }
    if (formula != null)
    {
      hashcode = 101 * hashcode + formula.getFormulaText().hashCode();
    }
    return hashcode;
  }


  /**
   * Checks all three references in turn. When the source is one of them and the change code is 2,
   * that reference is detached and the type is set straight to NO_CONDITION. This bypasses
   * setConditionType, so the other references stay attached.
   */
  public void onChange(Object source, ChangeType changeType, Object origValue)
  {
    if (source == field)
    {
      if (changeType.getCode() == 2)
      {
        setField(null);
        conditionType = ConditionType.NO_CONDITION;
      }
    }
    if (source == groupPair)
    {
      if (changeType.getCode() == 2)
      {
        setGroupPair(null);
        conditionType = ConditionType.NO_CONDITION;
      }
    }
    if (source == formula)
    {
      if (changeType.getCode() == 2)
      {
        setFormula(null);
        conditionType = ConditionType.NO_CONDITION;
      }
    }
  }


  /**
   * Layout: the type tag, then the field through the archiver, the group level as an int, or the
   * formula through the archiver. NO_CONDITION writes only the tag. loadRecord reads this layout
   * back.
   */
  void writeRecord(ITslvOutputRecordArchive streamWriter, FieldDefinitionArchiver writer) throws SaveLoadException, ArchiveException
  {
    streamWriter.writeTag(conditionType.getValue());
    switch (conditionType.getValue())
    {

    case 1:
      writer.writeField(field, streamWriter);
      break;


    case 2:
      streamWriter.storeInt(groupPair.getLevel());
      break;


    case 3:
      writer.writeField(formula, streamWriter);
      break;
    }
  }


  /**
   * Same tag-then-payload layout as writeRecord, but field and formula are written with saveType;
   * loadFrom reads it back.
   */
  void saveTo(IOutputArchive writer) throws SaveLoadException, ArchiveException
  {
    writer.writeTag(conditionType.getValue());
    switch (conditionType.getValue())
    {

    case 1:
      field.saveType(writer);
      break;


    case 2:
      writer.storeInt(groupPair.getLevel());
      break;


    case 3:
      formula.saveType(writer);
      break;
    }
  }


  static RunningTotalCondition read(ITslvInputRecordArchive streamReader, FieldDefinitionArchiver reader, List allConditionFieldDefinitions, RunningTotalFieldDefinition runningTotal) throws SaveLoadException, ArchiveException
  {
    RunningTotalCondition runningTotalCondition = new RunningTotalCondition();
    runningTotalCondition.loadRecord(streamReader, reader, allConditionFieldDefinitions, runningTotal);
    return runningTotalCondition;
  }


  /**
   * This record reader stores only the group index for group conditions. The pair is attached
   * later by resolveGroupPair. Field conditions are handed to the reader with the collected
   * definitions, and the field is not set here. Formulas are set through setFormula, which
   * registers this condition as their dependent.
   */
  void loadRecord(ITslvInputRecordArchive streamReader, FieldDefinitionArchiver reader, List allConditionFieldDefinitions, RunningTotalFieldDefinition runningTotal) throws SaveLoadException, ArchiveException
  {
    // The tag is read with readLength. An unknown code yields a fresh ConditionType, and no
    // payload is read for it.
    conditionType = ConditionType.fromValue(streamReader.readLength());
    switch (conditionType.getValue())
    {

    case 1:
      reader.readFieldReference(allConditionFieldDefinitions, streamReader, runningTotal);
      break;


    case 2:
      groupIndex = streamReader.loadInt();
      break;


    case 3:
      setFormula((FormulaFieldDefinition)reader.readField(streamReader));
      break;
    }
  }


  /**
   * Goes through setConditionType, so references that do not match the loaded type are released
   * before the payload is applied. Unlike loadRecord, an unknown code throws.
   */
  void loadFrom(IInputArchive reader, FieldDefinitionArchiver fieldReader) throws SaveLoadException, ArchiveException
  {
    setConditionType(ConditionType.fromValue(reader.readLength()));
    switch (conditionType.getValue())
    {

    case 1:
      setField(fieldReader.loadFieldDefinition(reader, null));
      break;


    case 2:
      groupIndex = reader.loadInt();
      // The pair is resolved at once from the field reader's report definition using level minus
      // one; for example, a stored level 2 calls getGroupAreaPair(1).
      ReportDefinition reportDefinition = (ReportDefinition)fieldReader.getReportDefinition();
      CrystalAssert.assertTrue(reportDefinition != null);
      setGroupPair(reportDefinition.getGroupAreaPair(groupIndex - 1));
      break;


    case 3:
      setFormula((FormulaFieldDefinition)fieldReader.loadFieldDefinition(reader, null));
      break;


    case 0:
      break;


    default:
      throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingRunningTotalCondition");
    }
  }


  /**
   * Must run after loadRecord. For group conditions it attaches the pair for the stored level,
   * using groupIndex - 1 as the index; other types are left unchanged.
   */
  void resolveGroupPair(IReportDefinition rd)
  {
    if (conditionType == ConditionType.ON_GROUP_CHANGE)
    {
      setGroupPair(rd.getGroupAreaPair(groupIndex - 1));
    }
  }
}
