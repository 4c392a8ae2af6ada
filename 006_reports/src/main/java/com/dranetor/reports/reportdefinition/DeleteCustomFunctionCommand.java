/*
 * Undoable command keyed by a custom function name. execute looks the function up by name in the
 * format context and keeps it; undo uses that kept function to create one with the same name,
 * library and type and copy its content over. When execute recorded no function, undo throws a
 * report modification error instead.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

public class DeleteCustomFunctionCommand extends ReportCommand3
{
  private final String functionName;
  private CustomFunction function;

  public static CommandResult create(ReportDocument report, String functionName) {
    if ((report != null) && (functionName != null) ) {
      return new DeleteCustomFunctionCommand(report, functionName);
    }
    return null;
  }

  private DeleteCustomFunctionCommand(ReportDocument report, String functionName) {
    super(report, "DeleteCustomFunctionCommand");
    this.functionName = functionName;
  }

  public void execute()
    throws ReportCommandException
  {
    this.function = getFormatContext().getCustomFunction(this.functionName);
    Assertions.check(this.function != null);
  }

  public boolean isUndoable()
  {
    return true;
  }

  public void undo()
    throws ReportCommandException
  {
    if (this.function != null) {
      CustomFunction restored = getFormatContext().createCustomFunction(this.functionName, this.function.getFunctionLibrary(), this.function.getFunctionType());
      restored.copyFrom(this.function);
      // Dropping the reference makes a second undo throw rather than create the function again.
      this.function = null;
    }
    else {
      throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CantUndoDueToPerformFailure");
    }
  }
}
