/*
 * Tracks the one field definition chosen for bursting, plus a maximum length taken from its type:
 * 8 for a string-typed field, 0 otherwise. setFieldDefinition goes through
 * FieldDefinition.swapDefinition with this object as the listener, so changes to that field reach
 * onChange or onDependeeChanged. On deletion the reference is cleared and the deletion is passed
 * on to this object's dependents. Saving writes the field through its own field manager inside
 * record 332. Loading reads the field back and sets it, which derives the length again.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithDependencies;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.ValueType;

import java.util.Set;

public class BurstingField extends CDObjectWithDependencies
  implements IDependeeChangedListener
{
  private FieldDefinition fieldDefinition = null;
  /**
   * 8 for a string field, 0 otherwise; left unchanged when the field is set to null.
   */
  private int maxLength = 0;
  
  /**
   * Used only by fromRecord, so reading starts from an object with no field registered.
   */
  private BurstingField()
  {
  }
  
  BurstingField(FieldDefinition field)
  {
    setFieldDefinition(field);
  }
  
  /**
   * maxLength is copied after setFieldDefinition, so the source's value replaces the one
   * setFieldDefinition derives.
   */
  BurstingField(BurstingField copyFrom)
  {
    setFieldDefinition(copyFrom.fieldDefinition);
    this.maxLength = copyFrom.maxLength;
  }
  
  /**
   * Clears the field; maxLength keeps its old value, because setFieldDefinition derives it only
   * for a non-null field.
   */
  void reset()
  {
    setFieldDefinition(null);
  }
  
  public void onChange(Object changed, ChangeType changeType, Object notification)
  {
    // Only notifications about the current field are handled; on deletion the field is cleared
    // before dependents are told.
    if ((changeType == ChangeType.OBJECT_DELETED) && (changed == this.fieldDefinition))
    {
      setFieldDefinition(null);
      notifyDependentsOfType(ChangeType.OBJECT_DELETED);
    }
    else if ((changeType == ChangeType.VALUE_TYPE_CHANGED) && (changed == this.fieldDefinition)) {
      // A type change derives the length from the field's result value type, whereas
      // setFieldDefinition uses getValueType.
      if (this.fieldDefinition.getResultValueType() == ValueType.stringType) this.maxLength = 8; else {
        this.maxLength = 0;
      }
    }
  }
  
  public FieldDefinition getFieldDefinition() {
    return this.fieldDefinition;
  }
  
  public int getMaxLength() {
    return this.maxLength;
  }
  
  public void setFieldDefinition(FieldDefinition field)
  {
    // swapDefinition moves this listener from the old field to the new one.
    this.fieldDefinition = FieldDefinition.swapDefinition(this.fieldDefinition, field, this);
    if (field != null) {
      if (this.fieldDefinition.getValueType() == ValueType.stringType) this.maxLength = 8; else {
        this.maxLength = 0;
      }
    }
  }
  

  @Override
  public boolean equals(Object rhs)
  {
    // Objects of the same class with equal field definitions are equal, and two objects that both
    // lack a field are equal.
    if ((rhs != null) && (rhs.getClass() == getClass())) {
      BurstingField rhsBurstingField = (BurstingField)rhs;
      if ((this.fieldDefinition == null) && (rhsBurstingField.fieldDefinition == null)) {
        return true;
      }
      if (((this.fieldDefinition == null) && (rhsBurstingField.fieldDefinition != null)) || ((this.fieldDefinition != null) && (rhsBurstingField.fieldDefinition == null)))
      {
        return false;
      }
      if (!this.fieldDefinition.equals(rhsBurstingField.fieldDefinition)) {
        return false;
      }
      return true;
    }
    return false;
  }
  

  @Override
  public int hashCode()
  {
    int result = 17;
    result = 37 * result + this.maxLength;
    if (this.fieldDefinition != null)
      result = 37 * result + this.fieldDefinition.hashCode();
    return result;
  }
  
  /**
   * The field must be set, since it is written by the field manager reached through the field
   * itself.
   */
  void writeRecord(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
    archive.startRecord(332, 1793, 1);
    this.fieldDefinition.getFieldManager().writeField(this.fieldDefinition, archive);
    archive.endRecord();
  }
  
  void readRecord(ITslvInputRecordArchive archive, FieldDefinitionArchiver fieldDefArchiver) throws SaveLoadException, ArchiveException
  {
    archive.startRecord(332, 1793, 2);
    // Going through setFieldDefinition registers this listener on the loaded field and derives
    // maxLength from its type.
    this.setFieldDefinition(fieldDefArchiver.readField(archive));
    archive.endRecord();
  }
  
  static BurstingField fromRecord(ITslvInputRecordArchive archive, FieldDefinitionArchiver fieldDefArchiver) throws SaveLoadException, ArchiveException
  {
    BurstingField returnVal = new BurstingField();
    returnVal.readRecord(archive, fieldDefArchiver);
    return returnVal;
  }
  
  /**
   * Deleting the bursting field clears it, as a sort field does with its field; dependents are told
   * after the field has been dropped.
   */
  public void onDependeeChanged(Object dependee, ChangeType changeType, Object parm)
  {
    if (changeType == ChangeType.DELETED && dependee == this.fieldDefinition)
    {
      setFieldDefinition(null);
      notifyDependentsOfType(ChangeType.DELETED);
    }
  }
  
  void collectDependencies(Set dependents, DependencyFieldSetOptions options)
  {
    FieldDefinition.buildDependencyFieldSet(this.fieldDefinition, dependents, options);
  }
  

  public static BurstingField create(FieldDefinition creator)
  {
    return new BurstingField(creator);
  }
}
