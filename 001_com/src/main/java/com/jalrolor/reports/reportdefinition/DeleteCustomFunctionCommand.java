/*
 * Deletes a named custom function from the current report definition as an undoable command. redo
 * removes the function and keeps the removed definition in customFunction. undo adds a new
 * function under the same name and copies the kept definition into it. Undo therefore needs a
 * prior successful redo, and each undo uses up the kept definition.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteCustomFunctionCommand extends ReportCommand
{
  private static String commandName = "DeleteCustomFunctionCommand";
  private static Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
  
  public static Command create(ReportDocument theDocument, String inName)
  {
    // Logging runs before the null check, so a call with null arguments is still logged as a
    // create attempt.
    if (log.isEnabled(logLevel)) {
      Object[] inputParameters = { "name=" + inName };
      CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, theDocument, inputParameters);
    }
    // Null arguments give a null command instead of an exception. Nothing here checks that the
    // function exists, so an unknown name only shows up when redo has nothing to remove.
    if ((theDocument == null) || (inName == null))
    {
      return null;
    }
    DeleteCustomFunctionCommand obj = new DeleteCustomFunctionCommand(theDocument, inName);
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logCreateCommand(log, logLevel, commandName, obj, false, theDocument, null);
    }
    return obj;
  }
  
  private DeleteCustomFunctionCommand(ReportDocument theDocument, String inName)
  {
    super(theDocument, commandName);
    functionName = inName;
  }
  
  @Override
  protected void redo()
    throws CrystalException
  {
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logPerform(log, logLevel, commandName, this, true, getReportDocument());
    }
    ReportDefinition definition = getCurrentReportDefinition();
    // The removed definition is kept so undo can rebuild it; the assertion expects
    // removeCustomFunction to return a non-null result.
    customFunction = definition.removeCustomFunction(functionName);
    CrystalAssert.assertTrue(customFunction != null);
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logPerform(log, logLevel, commandName, this, false, getReportDocument());
    }
  }
  
  @Override
  public boolean isUndoable()
  {
    return true;
  }
  
  @Override
  protected void undo()
    throws CrystalException
  {
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(log, logLevel, commandName, this, true, getReportDocument());
    }
    if (customFunction != null)
    {
      ReportDefinition definition = getCurrentReportDefinition();
      // The new function is created from the kept text and syntax, and copyFrom is then applied
      // from the kept definition onto it.
      CustomFunctionFieldDefinition added = definition.addCustomFunction(functionName, customFunction.getFormulaText(), customFunction.getSyntax());
      
      added.copyFrom(customFunction);
      // Clearing the kept definition means a second undo without a new redo reaches the exception
      // below.
      customFunction = null;
    }
    else {
      throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CantUndoDueToPerformFailure");
    }
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(log, logLevel, commandName, this, false, getReportDocument());
    }
  }
  
  private final String functionName;
  private CustomFunctionFieldDefinition customFunction;
}
