/*
 * Deletes a formula field by name as an undoable command. create rejects null arguments and calls
 * validate at once, so a command is only returned for a formula that exists and is used neither by
 * report objects nor by the field manager. redo removes the formula and keeps the removed
 * definition. undo adds a formula field back under the same name from the kept text, syntax and
 * null treatment. A kept definition exists only between a redo and the next undo.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteFormulaCommand extends ReportCommand
{
  private static String commandName = "DeleteFormulaCommand";
  private static Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
  
  public static Command create(ReportDocument theDocument, String inName)
    throws InvalidArgumentException
  {
    if (log.isEnabled(logLevel)) {
      Object[] inputParameters = { "name=" + inName };
      CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, theDocument, inputParameters);
    }
    if ((theDocument == null) || (inName == null))
    {
      throw new InvalidArgumentException();
    }
    DeleteFormulaCommand obj = new DeleteFormulaCommand(theDocument, inName);
    // Validating here makes an unknown or in-use formula fail at creation with
    // InvalidArgumentException rather than during redo.
    obj.validate();
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logCreateCommand(log, logLevel, commandName, obj, false, theDocument, null);
    }
    return obj;
  }
  
  private DeleteFormulaCommand(ReportDocument theDocument, String inName)
  {
    super(theDocument, commandName);
    formulaName = inName;
  }
  
  /**
   * Looks the formula up by name in the current definition's field manager; the name is passed as
   * the message argument so the error can show it.
   */
  public void validate() throws InvalidArgumentException
  {
    ReportDefinition definition = getCurrentReportDefinition();
    FieldDefinitionArchiver fields = (FieldDefinitionArchiver)definition.getFieldManager();
    FormulaFieldDefinition formulaField = fields.getFormulaFieldByName(formulaName);
    if (formulaField == null) {
      throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "FormulaFieldDoesNotExist", formulaName);
    }
    
    Set fromObjects = new HashSet();
    fromObjects.add(formulaField);
    
    // The set holds just this one formula, so any object found using it, or the field manager
    // reporting it in use, blocks the deletion.
    if ((definition.findObjectsUsingFields(fromObjects).size() > 0) || (fields.isFieldInUse(formulaField)))
    {
      throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", formulaField.getName());
    }
  }
  
  @Override
  protected void redo()
    throws CrystalException
  {
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logPerform(log, logLevel, commandName, this, true, getReportDocument());
    }
    ReportDefinition definition = getCurrentReportDefinition();
    // redo does not call validate again, so the check made at creation is the one that applies;
    // the assertion expects the formula still to be present.
    formula = definition.removeFormula(formulaName);
    CrystalAssert.assertTrue(formula != null);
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
    if (formula != null)
    {
      ReportDefinition definition = getCurrentReportDefinition();
      // The kept object itself is not reinserted; a field is added from these four values only.
      definition.addFormulaField(formulaName, formula.getFormulaText(), formula.getSyntax(), formula.getNullTreatment());
      
      // Clearing formula makes a second undo without a redo in between throw the exception below.
      formula = null;
    }
    else {
      throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CantUndoDueToPerformFailure");
    }
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(log, logLevel, commandName, this, false, getReportDocument());
    }
  }
  
  private final String formulaName;
  private FormulaFieldDefinition formula;
}
