/*
 * Undoable command that adds a running total to the report definition. create checks the arguments
 * and turns the field definitions into expressions. apply adds the total with all stored settings,
 * and undo removes it again by its name.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class RunningTotalCommand extends ReportDefinitionCommand {
   private String name = null;
   /**
    * The expressions are taken from the field definitions when the command is created, not when it
    * is applied.
    */
   private Expression field = null;
   private SummaryOperation evalType = SummaryOperation.DEFAULT;
   private Expression secondField = null;
   private int resetLevel = 0;
   private ConditionSpec evalCondition = null;
   private ConditionSpec resetCondition = null;

   public static CommandResult create(ReportDocument reportdocument,
         String string, FieldDefinition fieldDefinition, SummaryOperation operation,
         FieldDefinition secondFieldDefinition, int i, ConditionSpec evalSpec, ConditionSpec resetSpec) {
      CrystalAssert
            .check((reportdocument != null && string != null && fieldDefinition != null
                  && operation != null && evalSpec != null
                  && resetSpec != null)
                  || (fieldDefinition != null && fieldDefinition.getExpression() == null));
      // Returns null when a required argument is null or the first field has no expression; the
      // second field and its expression may be null.
      if (reportdocument == null || string == null || fieldDefinition == null
            || operation == null || evalSpec == null || resetSpec == null
            || fieldDefinition.getExpression() == null)
         return null;
      return new RunningTotalCommand(reportdocument, string, fieldDefinition.getExpression(),
            operation, secondFieldDefinition == null ? null : secondFieldDefinition.getExpression(),
            i, evalSpec, resetSpec);
   }

   private RunningTotalCommand(ReportDocument reportdocument,
         String string, Expression expression, SummaryOperation operation,
         Expression secondExpression, int i, ConditionSpec evalSpec, ConditionSpec resetSpec) {
      super(reportdocument, "NewRunningTotalCommand");
      name = string;
      field = expression;
      evalType = operation;
      secondField = secondExpression;
      resetLevel = i;
      evalCondition = evalSpec;
      resetCondition = resetSpec;
   }

   public void apply() throws CrystalException {
      ReportDefinition definition = getReportDefinition();
      CrystalAssert.check(definition != null);
      definition.addRunningTotal(name, field, evalType, secondField,
            resetLevel, evalCondition, resetCondition);
   }

   public boolean isUndoable() {
      return true;
   }

   public void undo() throws CrystalException {
      ReportDefinition definition = getReportDefinition();
      CrystalAssert.check(definition != null);
      // Only the name identifies the total to remove, wrapped as a NamedValue expression.
      definition.removeRunningTotal(NamedValue.of(name));
   }
}
