/*
 * Deletes a parameter field through the DeleteFieldCommand steps, with the field found through a
 * ParameterFieldID for the given name. create validates at once, adding a report definition
 * isFieldInUse check to the base checks. redo and undo wrap the base steps, notify all listeners
 * of PARAMETER_DELETED or PARAMETER_ADDED, and mark the document modified. The nested
 * ValidatingParameterCommand moves the in-use checks from creation to perform.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteParameterCommand extends DeleteFieldCommand
{
  private static String commandName = "DeleteParameterCommand";
  private static Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
  
  public static Command create(ReportDocument theDocument, String inName)
    throws InvalidArgumentException
  {
    if (log.isEnabled(logLevel)) {
      Object[] inputParameters = { "parameterFieldName=" + inName };
      CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, theDocument, inputParameters);
    }
    if ((theDocument == null) || (inName == null))
    {
      throw new InvalidArgumentException();
    }
    DeleteFieldCommand obj = new DeleteParameterCommand(theDocument, inName);
    // An unknown or in-use parameter therefore fails here with InvalidArgumentException.
    obj.validate();
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logCreateCommand(log, logLevel, commandName, obj, false, theDocument, null);
    }
    return obj;
  }
  
  private DeleteParameterCommand(ReportDocument theDocument, String inName)
  {
    super(theDocument, commandName);
    fieldId = ParameterFieldID.of(inName);
  }
  
  @Override
  public void validate() throws InvalidArgumentException
  {
    super.validate();
    
    FieldDefinitionArchiver fields = getFieldManager();
    FieldDefinition field = fieldId.resolve(fields);
    // The cast follows super.validate, which has already thrown for an unresolved field. The id is
    // a ParameterFieldID, so the field is expected to be a parameter.
    ParameterFieldDefinition pfldDefn = (ParameterFieldDefinition)field;
    if (getCurrentReportDefinition().isFieldInUse(pfldDefn)) {
      String[] args = { field.getName() };
      throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", args);
    }
  }
  
  @Override
  protected void redo()
    throws CrystalException
  {
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logPerform(log, logLevel, commandName, this, true, getReportDocument());
    }
    // The base redo calls validate again, which dispatches to the override above, so the in-use
    // checks are repeated before removal.
    super.redo();
    getReportDocument().notifyAllListeners(ChangeType.PARAMETER_DELETED, null);
    getReportDocument().setModifiedFlag(true);
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logPerform(log, logLevel, commandName, this, false, getReportDocument());
    }
  }
  
  @Override
  protected void undo() throws CrystalException {
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(log, logLevel, commandName, this, true, getReportDocument());
    }
    // The base undo reloads the definition saved in prepare, so prepare must have run.
    super.undo();
    getReportDocument().notifyAllListeners(ChangeType.PARAMETER_ADDED, null);
    getReportDocument().setModifiedFlag(true);
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(log, logLevel, commandName, this, false, getReportDocument());
    }
  }
  
  static class ValidatingParameterCommand extends DeleteParameterCommand
  {
    public static Command create(ReportDocument theDocument, String inName) throws InvalidArgumentException
    {
      if ((theDocument == null) || (inName == null))
      {
        throw new InvalidArgumentException();
      }
      // validate here resolves to the override below, so only existence is checked at creation.
      DeleteFieldCommand obj = new ValidatingParameterCommand(theDocument, inName);
      obj.validate();
      return obj;
    }
    
    public ValidatingParameterCommand(ReportDocument theDocument, String inName) {
      super(theDocument, inName);
    }
    
    // Only checks that the parameter exists; the full check runs when the command is performed
    @Override
    public void validate() throws InvalidArgumentException
    {
      FieldDefinitionArchiver fields = getFieldManager();
      FieldDefinition field = fieldId.resolve(fields);
      if (field == null) {
        throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "FieldDoesNotExist");
      }
    }
    
    @Override
    protected void redo()
      throws CrystalException
    {
      // super.validate runs the outer class's full check once. super.redo then reaches
      // DeleteFieldCommand.redo, whose validate call dispatches back to the existence-only
      // override, so the usage checks are not run a second time there; prepare likewise runs only
      // the existence check.
      super.validate();
      super.redo();
    }
  }
}
