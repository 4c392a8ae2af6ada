/*
 * Describes one calculated member of a cross tab: its name, position, enabled and visible flags,
 * three formulas for group name, member name and insert condition, and an ordered list of further
 * formula fields. The create methods build grid formulas through an IFieldManager, take their text
 * from resources for the given locale and bind each formula to this cross tab and member. write
 * and read handle the same values in the same order inside record 384, followed by an empty record
 * 385, so a change to one needs the same change in the other. collectDependencies walks every
 * formula and uses the building flag to detect re-entry.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalResourcesFactory;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CalculatedMemberDefinition
{
  private String name;
  private Boolean enabled;
  /**
   * Package-visible; written to the archive and restored by read.
   */
  int position;
  /**
   * Set while collectDependencies runs; a nested call that finds it set reports a dependency
   * cycle.
   */
  private Boolean building = Boolean.valueOf(false);
  private CrystalResourcesFactory resources;
  private CrossTabObject crossTab;
  private FormulaFieldDefinition groupNameField;
  private FormulaFieldDefinition memberNameField;
  private FormulaFieldDefinition insertConditionField;
  /**
   * enabled and visible start null, and write unboxes both, so both must be set before saving.
   */
  private Boolean visible;
  /**
   * Kept in index order; setField appends or replaces entries, and read appends after any fields
   * already held.
   */
  private List<FormulaFieldDefinition> fields = new ArrayList<>();
  
  /**
   * The create methods and getFieldByKey use these same strings as literals instead of these
   * fields.
   */
  private final String GROUP_NAME_KEY = "CustomMember_GroupName";
  private final String MEMBER_NAME_KEY = "CustomMember_MemberName";
  private final String INSERT_CONDITION_KEY = "CustomMember_InsertCondition";
  private final String VALUE_KEY = "CustomMember_Value";
  
  public CalculatedMemberDefinition(CrossTabObject crossTab)
  {
    this.resources = ReportDefinitionResources.getFactory();
    this.crossTab = crossTab;
  }
  
  public CalculatedMemberDefinition(CalculatedMemberDefinition calcMember)
  {
    // The copy shares formula objects and the cross tab with the source; position is not copied.
    this.resources = calcMember.resources;
    this.crossTab = calcMember.crossTab;
    this.name = calcMember.getName();
    this.groupNameField = calcMember.getGroupNameField();
    this.memberNameField = calcMember.getMemberNameField();
    this.insertConditionField = calcMember.getInsertConditionField();
    this.visible = calcMember.getVisible();
    this.enabled = calcMember.getEnabled();
    
    for (int index = 0; index < calcMember.getFieldCount(); index++) {
      this.fields.add(index, calcMember.getField(index));
    }
  }
  
  public GridFormulaFieldDefinition createGroupNameFormula(IFieldManager fd, Locale locale)
  {
    // The text is the locale's GroupNameFormulaText in crystalSyntax; unlike the other create
    // methods, this one sets no value type.
    String context = this.resources.getInstance(locale).loadString("GroupNameFormulaText");
    GridFormulaFieldDefinition formula = fd.createCrossTabGridFormulaField("CustomMember_GroupName", FormulaFieldDefinitionBase.FormulaType.valueGridFormula, this.crossTab, this);
    formula.setFormulaText(context, FormulaInfo.Syntax.crystalSyntax);
    return formula;
  }
  
  public GridFormulaFieldDefinition createMemberNameFormula(IFieldManager fd, FormulaValueType valueType, Locale locale)
  {
    // The message is formatted with the value type's string, and the formula is then given that
    // same value type.
    String context = this.resources.getInstance(locale).loadMessage("GroupValueFormulaText", valueType.toString());
    GridFormulaFieldDefinition formula = fd.createCrossTabGridFormulaField("CustomMember_MemberName", FormulaFieldDefinitionBase.FormulaType.valueGridFormula, this.crossTab, this);
    
    formula.setFormulaText(context, FormulaInfo.Syntax.crystalSyntax);
    formula.setValueType(valueType);
    return formula;
  }
  
  public GridFormulaFieldDefinition createInsertConditionFormula(IFieldManager fd, Locale locale)
  {
    String context = this.resources.getInstance(locale).loadString("InsertConditionFormulaText");
    GridFormulaFieldDefinition formula = fd.createCrossTabGridFormulaField("CustomMember_InsertCondition", FormulaFieldDefinitionBase.FormulaType.valueGridFormula, this.crossTab, this);
    
    formula.setFormulaText(context, FormulaInfo.Syntax.crystalSyntax);
    // Insert-condition formulas are typed bool.
    formula.setValueType(FormulaValueType.bool);
    return formula;
  }
  
  public GridFormulaFieldDefinition createValueFormula(IFieldManager fd, FormulaValueType valueType, Locale locale)
  {
    // Built like createMemberNameFormula, but from ValueFormulaText and under the value key.
    String context = this.resources.getInstance(locale).loadMessage("ValueFormulaText", valueType.toString());
    GridFormulaFieldDefinition formula = fd.createCrossTabGridFormulaField("CustomMember_Value", FormulaFieldDefinitionBase.FormulaType.valueGridFormula, this.crossTab, this);
    
    formula.setFormulaText(context, FormulaInfo.Syntax.crystalSyntax);
    formula.setValueType(valueType);
    return formula;
  }
  
  public void collectDependencies(Set dependents, DependencyFieldSetOptions options)
    throws DependencyCycleException
  {
    try
    {
      // A flag that is already set means collection has come back to this member through its own
      // formulas, which is a dependency cycle.
      if (this.building.booleanValue()) {
        throw new DependencyCycleException(this.resources, "CalculatedMemberBuildDependencyError");
      }
      this.building = Boolean.valueOf(true);
      
      FieldDefinition.collectDependencies(this.groupNameField, dependents, options);
      FieldDefinition.collectDependencies(this.memberNameField, dependents, options);
      FieldDefinition.collectDependencies(this.insertConditionField, dependents, options);
      
      for (FormulaFieldDefinition fieldDef : this.fields) {
        FieldDefinition.collectDependencies(fieldDef, dependents, options);
      }
    } finally {
      // Cleared on every exit, including when an exception is thrown, so a later call starts
      // fresh.
      this.building = Boolean.valueOf(false);
    }
  }
  
  public void write(ITslvOutputRecordArchive archive) throws SaveLoadException
  {
    // The archiver is taken from the group name formula's field manager, so groupNameField must be
    // set and its manager must be a FieldDefinitionArchiver; read takes the archiver from the
    // report definition instead.
    FieldDefinitionArchiver fieldDefArchiver = (FieldDefinitionArchiver)this.groupNameField.getFieldManager();
    
    archive.startRecord(384, 1792, 4);
    
    archive.storeString(this.name);
    
    archive.storeInt(this.position);
    
    archive.storeBoolean(this.enabled.booleanValue());
    
    archive.storeBoolean(this.visible.booleanValue());
    
    // Member name is written before group name, and read keeps that order.
    fieldDefArchiver.writeField(this.memberNameField, archive);
    
    fieldDefArchiver.writeField(this.groupNameField, archive);
    
    fieldDefArchiver.writeField(this.insertConditionField, archive);
    
    // The count precedes the formulas so read knows how many to load; e.g. two value formulas
    // write 2, then both formulas.
    int size = this.fields.size();
    archive.storeInt(size);
    for (FormulaFieldDefinition fd : this.fields)
      fieldDefArchiver.writeField(fd, archive);
    archive.endRecord();
    // The empty record 385 closes the member, and read expects it right after record 384.
    archive.startRecord(385, 1792, 4);
    archive.endRecord();
  }
  
  public void read(ITslvInputRecordArchive archive, ReportDefinition context) throws SaveLoadException
  {
    archive.startRecord(384, 1792, 383);
    
    this.name = archive.loadString();
    this.position = archive.loadInt();
    this.enabled = archive.loadBoolean();
    this.visible = archive.loadBoolean();
    
    FieldDefinitionArchiver fieldDefArchiver = (FieldDefinitionArchiver)context.getFieldManager();
    
    // Each formula read is cast to FormulaFieldDefinition, so any other type here throws
    // ClassCastException.
    this.memberNameField = ((FormulaFieldDefinition)fieldDefArchiver.readField(archive));
    this.groupNameField = ((FormulaFieldDefinition)fieldDefArchiver.readField(archive));
    this.insertConditionField = ((FormulaFieldDefinition)fieldDefArchiver.readField(archive));
    
    int fieldCount = archive.loadInt();
    
    // Loaded formulas are appended after any fields the object already holds.
    for (int i = 0; i < fieldCount; i++) {
      FormulaFieldDefinition fd = (FormulaFieldDefinition)fieldDefArchiver.readField(archive);
      
      this.fields.add(fd);
    }
    
    archive.endRecord();
    archive.startRecord(385, 1792, 383);
    archive.endRecord();
  }
  
  public void setName(String calcMemName)
  {
    this.name = calcMemName;
  }
  
  public void setInsertConditionField(FormulaFieldDefinition insertCondition)
  {
    this.insertConditionField = insertCondition;
  }
  
  public void setGroupNameField(FormulaFieldDefinition fieldDef)
  {
    this.groupNameField = fieldDef;
  }
  
  public void setMemberNameField(FormulaFieldDefinition fieldDef)
  {
    this.memberNameField = fieldDef;
  }
  
  public void setVisible(Boolean isVisible)
  {
    this.visible = isVisible;
  }
  
  /**
   * An empty list or an index equal to the size appends; 0 to size-1 replaces; anything else
   * throws. With two fields, index 2 appends, 1 replaces, and 5 or -1 throws; on an empty list any
   * index, even 7, appends.
   */
  public void setField(int index, FormulaFieldDefinition fieldDef)
  {
    if ((this.fields.size() == 0) || (index == this.fields.size()))
    {
      this.fields.add(fieldDef);
    }
    else if ((index >= 0) && (index <= this.fields.size()))
    {
      this.fields.set(index, fieldDef);
    }
    else {
      throw new IllegalArgumentException("index out of range");
    }
  }
  
  public void setEnabled(Boolean isEnabled)
  {
    this.enabled = isEnabled;
  }
  
  public void setPosition(int position)
  {
    this.position = position;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public FormulaFieldDefinition getGroupNameField()
  {
    return this.groupNameField;
  }
  
  public FormulaFieldDefinition getMemberNameField()
  {
    return this.memberNameField;
  }
  
  public FormulaFieldDefinition getInsertConditionField()
  {
    return this.insertConditionField;
  }
  
  public Boolean getVisible()
  {
    return this.visible;
  }
  
  public FormulaFieldDefinition getField(int index)
  {
    // Throws IndexOutOfBoundsException outside 0 to getFieldCount()-1.
    return this.fields.get(index);
  }
  
  public Boolean getEnabled()
  {
    return this.enabled;
  }
  
  public int getFieldCount()
  {
    return this.fields.size();
  }
  
  public int getPosition()
  {
    return this.position;
  }
  
  /**
   * Matches only the group name, member name and insert condition keys; any other key gives null,
   * and a null key throws NullPointerException.
   */
  public FormulaFieldDefinition getFieldByKey(String key)
  {
    if (key.equals("CustomMember_GroupName"))
      return getGroupNameField();
    if (key.equals("CustomMember_MemberName"))
      return getMemberNameField();
    if (key.equals("CustomMember_InsertCondition")) {
      return getInsertConditionField();
    }
    return null;
  }
}
