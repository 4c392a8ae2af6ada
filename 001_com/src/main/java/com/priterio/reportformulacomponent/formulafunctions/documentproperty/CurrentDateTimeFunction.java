/*
 * Defines a formula function with no arguments that yields a date-time built from the current
 * values of the printDate and printTime special variable fields. validate records both fields as
 * operands of the formula and declares a dateTime result. evaluate looks both values up in the
 * formula context and merges them. allowCompileTimeEvaluation permits early evaluation once either
 * value is present.
 */
package com.priterio.reportformulacomponent.formulafunctions.documentproperty;

import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.priterio.reportformulacomponent.formulafunctions.SpecialVariableFieldFunction;

/**
 * This function returns the date and time the report is printed.
 */
final class CurrentDateTimeFunction extends FormulaFunctionBase
{
// ------------------------- Construction --------------------------

  CurrentDateTimeFunction()
  {
    // Registered with display name CurrentDateTime and lowercase identifier currentdatetime, and
    // declared to take no arguments.
    super(FORMULA_FUNCTION_NAME, FUNCTION_IDENTIFIER, CommonArguments.noArguments);
  }

// ----------------------- Private constants -----------------------

  private final static String FORMULA_FUNCTION_NAME = "CurrentDateTime";
  private final static String FUNCTION_IDENTIFIER = "currentdatetime";

// --------------------- Interface FormulaFunction ---------------------

  public boolean isFieldValue() { return true; }

  public boolean allowCompileTimeEvaluation(FormulaValueReference[] valueReferences,
                                      FormulaEnvironment formulaEnvironment)
  {
    try
    {
      // True when at least one of the two print fields already has a current value in the formula
      // context, and false when both lookups return null.
      return
          ( ( formulaEnvironment.getFormulaContext().getCurValue(SpecialVariableFieldFunction.getFieldDefinition(
                SpecialVarFieldType.printDate, formulaEnvironment)) != null )
            ||
            ( formulaEnvironment.getFormulaContext().getCurValue(SpecialVariableFieldFunction.getFieldDefinition(
                SpecialVarFieldType.printTime, formulaEnvironment)) != null )
          );
    }
    catch (FormulaClientException fce)
    {
      // A failed field lookup is treated as not evaluable at compile time; when Java assertions
      // are enabled, the assert stops execution here instead.
      assert(false);
      return false;
    }
  }

  public boolean allowInCustomFunctions(  FormulaValueReference[] valueReferences,
                                          FormulaEnvironment formulaEnvironment)
  {
    return true;
  }

  public FormulaValueType validate(FormulaValueReference[] valueReferences,
                                   FormulaEnvironment formulaEnvironment)
      throws FormulaFunctionCallException
  {
    // Both fields are added so that the formula's info lists the print date and print time as
    // dependencies, even though the function itself takes no arguments.
    formulaEnvironment.getFormulaInfo().addOperandField(SpecialVariableFieldFunction.getFieldDefinition(
          SpecialVarFieldType.printDate, formulaEnvironment));
    formulaEnvironment.getFormulaInfo().addOperandField(SpecialVariableFieldFunction.getFieldDefinition(
          SpecialVarFieldType.printTime, formulaEnvironment));

    return FormulaValueType.dateTime;
  }

  public FormulaValue evaluate(FormulaValueReference[] valueReferences,
                               FormulaEnvironment formulaEnvironment)
      throws FormulaFunctionCallException
  {
    try
    {
      // The casts expect the printDate value to be a DateValue and the printTime value to be a
      // TimeValue; a value of any other type raises ClassCastException.
      return DateTimeValue.fromDateAndTimeValues(
          (DateValue)formulaEnvironment.getFormulaContext().getCurValue(
              SpecialVariableFieldFunction.getFieldDefinition(SpecialVarFieldType.printDate, formulaEnvironment)),
          (TimeValue)formulaEnvironment.getFormulaContext().getCurValue(
              SpecialVariableFieldFunction.getFieldDefinition(SpecialVarFieldType.printTime, formulaEnvironment)) );
    }
    catch (FormulaClientException fce)
    {
      // Lookup failures are rethrown as a call exception that carries this error code, an empty
      // message and the original exception as its cause.
      throw new FormulaFunctionCallException("RCIRFC00000005", "", fce);
    }
  }
}
