/*
 * Undoable report command for one named SQL expression. The static factory returns null when the
 * document or the name is null. prepare looks the expression up in the field manager and asserts
 * that it exists. undo adds it back under the same name, using its stored formula text.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class DeleteSqlExpressionCommand extends ReportCommand3
{
  private final String name;
  
  private com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition sqlExpression;
  
  private DeleteSqlExpressionCommand(ReportDocument doc, String name)
  {
    super(doc, "DeleteSQLExpressionCommand");
    this.name = name;
  }
  
  public static CommandResult create(ReportDocument doc, String name)
  {
    if (null == doc || null == name)
        return null;
    return new DeleteSqlExpressionCommand(doc, name);
  }

  public boolean isUndoable()
  {
    return true;
  }
  
  public void prepare() throws CrystalException
  {
    // Keeps the looked-up definition so that undo can rebuild it from its formula text, which
    // means undo relies on prepare having run first.
    sqlExpression = getFieldManager().getSqlExpression(name);
    CrystalAssert.check(null != sqlExpression);
  }
  
  public void undo() throws CrystalException
  {
    if (null != sqlExpression)
      getFieldManager().addSqlExpression(name, sqlExpression.getFormulaText());
    else 
      throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CantUndoDueToPerformFailure");
    sqlExpression = null;
  }
}
