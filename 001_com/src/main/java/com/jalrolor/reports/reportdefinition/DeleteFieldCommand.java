/*
 * Shared base for commands that delete one field definition, identified by the fieldId a subclass
 * sets. validate rejects a field that cannot be resolved, or one that report objects or the field
 * manager still use. prepare runs validate and snapshots the field through a stream wrapper; redo
 * validates again, notifies the field's dependents and removes it; undo reloads the snapshot.
 * prepare must therefore run before undo, and release ends the command's use.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashSet;
import java.util.Set;

public abstract class DeleteFieldCommand
  extends ReportCommand
{
  protected FieldID fieldId;
  private FieldDefinitionStreamWrapper streamWrapper = null;
  
  protected DeleteFieldCommand(ReportDocument theDocument, String inName) {
    super(theDocument, inName);
  }
  
  /**
   * Builds a one-element set so findObjectsUsingFields is asked about this single field; any hit,
   * or a true isFieldInUse, is reported with the field's name.
   */
  public void validate() throws InvalidArgumentException
  {
    FieldDefinitionArchiver fields = getFieldManager();
    FieldDefinition field = fieldId.resolve(fields);
    if (field == null) {
      throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "FieldDoesNotExist");
    }
    Set fromObjects = new HashSet();
    fromObjects.add(field);
    
    if ((getCurrentReportDefinition().findObjectsUsingFields(fromObjects).size() > 0) || (fields.isFieldInUse(field)))
    {
      String[] args = { field.getName() };
      throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", args);
    }
  }
  
  @Override
  protected void prepare()
    throws CrystalException
  {
    validate();
    FieldDefinition field = fieldId.resolve(getFieldManager());
    
    // Only the first prepare snapshots the field, so a repeated prepare keeps the definition as it
    // was first saved.
    if (streamWrapper == null)
    {
      streamWrapper = FieldDefinitionStreamWrapper.create(getCommandName(), getFieldManager());
      streamWrapper.saveDefinition(field);
    }
  }
  
  @Override
  protected void redo() throws CrystalException
  {
    validate();
    
    FieldDefinitionArchiver fields = getFieldManager();
    FieldDefinition field = fieldId.resolve(fields);
    
    // Dependents are told of the deletion while the field is still in the field manager.
    field.notifyDependentsOfType(ChangeType.FIELD_DELETED);
    
    fields.removeField(field);
  }
  
  @Override
  protected void undo() throws CrystalException {
    streamWrapper.loadDefinition((Section) null);
  }
  
  @Override
  protected void release()
  {
    // After release, fieldId and the wrapper are null, so the command cannot be validated,
    // performed or undone again.
    fieldId = null;
    streamWrapper.release();
    streamWrapper = null;
    super.release();
  }
  
  @Override
  public boolean isUndoable() {
    return true;
  }
  
  protected FieldDefinitionArchiver getFieldManager() {
    ReportDefinition reportDefinition2 = getCurrentReportDefinition();
    CrystalAssert.assertTrue(reportDefinition2 != null);
    return (FieldDefinitionArchiver)reportDefinition2.getFieldManager();
  }
}
