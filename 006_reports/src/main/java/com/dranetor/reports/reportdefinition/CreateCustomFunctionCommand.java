/*
 * Undoable report command that adds a custom function with a given name, formula text and formula
 * kind to the format context. The static create method returns null instead of a command when the
 * report, name or kind is null. execute creates the function. undo looks the function up by name
 * and uses CrystalAssert to check that any function found has the stored text and kind; a missing
 * function also passes.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formulas.FormulaInfo;

public class CreateCustomFunctionCommand
  extends ReportCommand3
{
  private final String functionName;
  private final String formulaText;
  private final FormulaInfo.Kind formulaType;
  
  public static CommandResult create(ReportDocument report, String functionName, String formulaText, FormulaInfo.Kind formulaType)
  {
    if ((report == null) || (functionName == null) || (formulaType == null)) {
      return null;
    }
    return new CreateCustomFunctionCommand(report, functionName, formulaText, formulaType);
  }
  

  private CreateCustomFunctionCommand(ReportDocument report, String functionName, String formulaText, FormulaInfo.Kind formulaType)
  {
    super(report, "NewCustomFunctionCommand");
    
    this.functionName = functionName;
    this.formulaText = formulaText;
    this.formulaType = formulaType;
  }
  
  public void execute()
    throws CrystalException
  {
    getFormatContext().createCustomFunction(this.functionName, this.formulaText, this.formulaType);
  }
  

  public boolean isUndoable()
  {
    return true;
  }
  

  public void undo()
    throws CrystalException
  {
    com.jalrolor.reports.reportdefinition.CustomFunctionFieldDefinition cf = getFormatContext().getCustomFunction(this.functionName);
    CrystalAssert.check((cf == null) || ((this.formulaText.equals(cf.getFormulaText())) && (this.formulaType == cf.getFormulaType())));
  }
}
