/*
 * Registers two formula functions, both named GroupName, that turn a report field reference into a
 * grouping operand built by the report formula client. One overload takes only the field and
 * always asks for condition format 0. The other also takes a condition string, which it parses
 * into a condition format for a few field value types and rejects for all the rest. One shared
 * provider instance hands out both definitions by index.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.grouping;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.FormulaFieldFunctionBase;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FormulaFormatter;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

public class GroupNameFunctions implements FormulaFunctionProvider
{

  /**
   * Shared first argument of both overloads: a reference to a field of any type, named condFld.
   */
  private static final FormulaFunctionArgumentDefinition conditionField = new CommonArguments("condFld", FormulaValueTypeReference.anyField);

  private static FormulaFunctionProvider instance = new GroupNameFunctions();

  /**
   * The order here fixes the indices that getFunction returns: 0 is the overload with a condition
   * string and 1 is the field-only one. Both carry the same name, so only their argument lists
   * tell them apart.
   */
  private static FormulaFunctionDefinition[] functions = {new GroupNameConditionFunction(),  new GroupNameFunction() };


  /**
   * Private so that the static instance is the only provider created.
   */
  private GroupNameFunctions()
  {
    super();
  }

  public static FormulaFunctionProvider getInstance()
  {
    return instance;
  }

  public int getFunctionCount()
  {
    return functions.length;
  }

  public FormulaFunctionDefinition getFunction(int n)
  {
    // There is no range check, so any n outside 0..1 throws ArrayIndexOutOfBoundsException.
    return functions[n];
  }


  /**
     * {@link FormulaFunctionDefinition} for the <code>GroupName</code> function.
     * 
     */
  private static class GroupNameFunction extends FormulaFieldFunctionBase
  {

    private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = {conditionField};


    public GroupNameFunction()
    {
      super("GroupName", "groupname", argumentDefinitions);
    }

    public OperandField evaluateOperand(FormulaValueReference[] argumentValues, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      ReportFormulaClient formulaClient = (ReportFormulaClient)environment.getFormulaClient();

      // The casts expect argument 0 to be an OperandFieldReference whose field is a
      // FieldDefinition2; anything else throws ClassCastException.
      FieldDefinition2 fd = (FieldDefinition2)(((OperandFieldReference) argumentValues[0]).getOperandField());
      
      // Passes condition format 0 because this overload has no condition string to parse.
      return formulaClient.createValue(fd, 0);
    }


  }

  /**
   * {@link FormulaFunctionDefinition} for the <code>GroupName</code> function with a condition string.
   * 
   */
  private static class GroupNameConditionFunction extends FormulaFieldFunctionBase
  {

    /**
     * Optional second argument, a string, with a default expression used when the caller leaves it
     * out.
     */
    private static final FormulaFunctionArgumentDefinition conditionArgument = new CommonArguments("cond", FormulaValueTypeReference.stringValue, "\"\"");

    private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = {conditionField, conditionArgument};


    public GroupNameConditionFunction()

    {
      super("GroupName", "groupname", argumentDefinitions);
    }

    public OperandField evaluateOperand(FormulaValueReference[] argumentValues, FormulaEnvironment environment) throws FormulaFunctionCallException
    {

      ReportFormulaClient formulaClient = (ReportFormulaClient)environment.getFormulaClient();


      FieldDefinition2 fd = (FieldDefinition2)(((OperandFieldReference) argumentValues[0]).getOperandField());

      // get the condition string
      String conditionString = ((StringValue)argumentValues[1].getFormulaValue()).getString();

      // Every case below either assigns the parsed format or throws, so this initial value is
      // never returned unchanged.
      int conditionFormat = 0;

      // only some value types accept a condition string
      switch (fd.getFormulaValueType().value())
      {
        case 8:
        case 9:
        case 10:
        case 15:

          try
          {
            conditionFormat = FormulaFormatter.parseConditionName(conditionString, fd.getFormulaValueType().toValueType());
          }
          catch (IllegalArgumentException e)
          {
            // A parse failure becomes an argument error that points at position 1, the condition
            // string.
            throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "InvalidGroupingConditionString", 1);
          }
          break;

        default:
          throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "GroupingConditionStringNotAllowed", 1);
      }


      // return the new value
      return formulaClient.createValue(fd, conditionFormat);
    }


  }

}
