/*
 * Turns a special variable field type into formula functions that take no arguments: one kind
 * evaluates to the field's current value, and the other hands back the field itself as an operand.
 * Both kinds resolve the field the same way on every call, by asking the environment's formula
 * client, cast to the report component's client, for the definition matching the stored type.
 */
package com.priterio.reportformulacomponent.formulafunctions;

import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FieldFormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.priterio.reportformulacomponent.RFCFormulaClient;
import com.priterio.reportformulacomponent.RFCSpecialVarFieldDefinition;

public abstract class SpecialVariableFieldFunction
{
  // Returns a function that yields the field's current value, or one that yields the field itself.
  public static FormulaFunctionDefinition createFunction(String identifier, String name, SpecialVarFieldType fieldType, boolean returnsValue)
  {
    return returnsValue ? new ValueFunction(identifier, name, fieldType) : new FieldFunction(identifier, name, fieldType);
  }
  
  /**
   * Looks the definition up afresh each time instead of caching it; the cast throws
   * ClassCastException if the environment carries a different kind of formula client.
   */
  public static RFCSpecialVarFieldDefinition getFieldDefinition(SpecialVarFieldType fieldType, FormulaEnvironment environment)
  {
    return ((RFCFormulaClient)environment.getFormulaClient()).getFieldManager().getSpecialVarField(fieldType);
  }
  
  private static final class ValueFunction
    extends FormulaFunctionBase
  {
    /**
     * Set once in the constructor and used to resolve the field on every later call.
     */
    private SpecialVarFieldType fieldType;
    
    private ValueFunction(String identifier, String name, SpecialVarFieldType fieldType)
    {
      super(identifier, name, CommonArguments.noArguments);
      this.fieldType = fieldType;
    }
    
    @Override
    public boolean isFieldValue()
    {
      return true;
    }
    
    @Override
    public boolean allowCompileTimeEvaluation(FormulaValueReference[] references, FormulaEnvironment environment)
    {
      try
      {
        // Compile-time evaluation is allowed only when the context already holds a non-null
        // current value for the field; otherwise evaluation waits until run time.
        return environment.getFormulaContext().getCurValue(SpecialVariableFieldFunction.getFieldDefinition(this.fieldType, environment)) != null;
      }
      catch (FormulaClientException e)
      {
        // With assertions enabled, a client failure stops here; without them, execution falls
        // through and compile-time evaluation is refused.
        assert (false);
      }
      return false;
    }
    
    @Override
    public boolean allowInCustomFunctions(FormulaValueReference[] references, FormulaEnvironment environment)
    {
      return true;
    }
    
    @Override
    public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      RFCSpecialVarFieldDefinition definition = SpecialVariableFieldFunction.getFieldDefinition(this.fieldType, environment);
      // Registers the field with the formula info before returning its type, so the formula
      // records it among its operand fields.
      environment.getFormulaInfo().addOperandField(definition);
      return definition.getFormulaValueType();
    }
    
    @Override
    public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      try
      {
        return environment.getFormulaContext().getCurValue(SpecialVariableFieldFunction.getFieldDefinition(this.fieldType, environment));
      }
      catch (FormulaClientException e)
      {
        // Client failures are rethrown as a function-call error that keeps the original exception
        // as its cause.
        throw new FormulaFunctionCallException("RCIRFC00000001", "", e);
      }
    }
  }
  
  private static final class FieldFunction
    extends FieldFormulaFunctionBase
  {
    private SpecialVarFieldType fieldType;
    
    private FieldFunction(String identifier, String name, SpecialVarFieldType fieldType)
    {
      super(identifier, name, CommonArguments.noArguments);
      this.fieldType = fieldType;
    }
    
    @Override
    public OperandField evaluateField(FormulaValueReference[] references, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      // Returns the definition itself as the operand, without reading any current value from the
      // context.
      return SpecialVariableFieldFunction.getFieldDefinition(this.fieldType, environment);
    }
  }
}
