/*
 * Formula field context bound to one report definition. Both field-value lookups return null,
 * while the current date and time come from the report definition.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FieldFetchException;
import com.dranetor.reports.formulas.FormulaFieldContext;
import com.dranetor.reports.formulas.OperandField;

public class ReportFormulaContext extends FormulaFieldContext implements DateTimeProvider
{
   private final ReportDefinition reportDefinition;
   
   
   public ReportFormulaContext( ReportDefinition reportDefinition)
   {
      this.reportDefinition = reportDefinition;
   }
   
   
   public FormulaValue getFieldValue( OperandField field) throws FieldFetchException
   {
      return null;
   }

   
   public FormulaValue getFieldValueForFormula(OperandField formulaField) throws FieldFetchException
   {
      return null;
   }

   
   /**
    * Final, so subclasses cannot replace it. Each call asks the report definition again instead of
    * keeping a copy.
    */
   public final DateTimeValue getDateTime()
   {
      return this.reportDefinition.getReportDateTime();
   }
}
