/*
 * Supplies the IIf formula function, which returns one of two values depending on a boolean
 * condition. The singleton factory reports one instance and returns the same shared definition for
 * it. Validation only checks that the true and false parts share a common type. Evaluation reruns
 * that check, reads the condition and coerces the selected part to the common type, so both
 * branches yield the same result type.
 */
package com.jalrolor.reports.formulas.functions.programmingshortcut;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueTypeReference;
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class IIfFunctionFactory implements FormulaFunctionFactory
{
  private static final FormulaFunctionFactory instance = new IIfFunctionFactory();
  public static final FormulaFunctionDefinition iifFunction = new IIfFunction();


  private IIfFunctionFactory() {}
  public static FormulaFunctionFactory getInstance()
  {
    return instance;
  }

  public int getNFunctionInstances()
  {
    return 1;
  }
  public FormulaFunctionDefinition getFunctionInstance(int i)
  {
    // The requested position i is ignored, because only one instance is reported.
    return iifFunction;
  }

  private static class IIfFunction extends FormulaFunctionBase
  {
    private static final FormulaFunctionArgumentDefinition conditionArgument = new CommonArguments("condition", FormulaValueTypeReference.booleanValue);
    private static final FormulaFunctionArgumentDefinition truePartArgument = new CommonArguments("truePart", FormulaValueTypeReference.anyValue);
    private static final FormulaFunctionArgumentDefinition falsePartArgument = new CommonArguments("falsePart", FormulaValueTypeReference.anyValue);
    private static final FormulaFunctionArgumentDefinition[] arguments =
    {
      conditionArgument, truePartArgument, falsePartArgument
    };
    public IIfFunction()
    {
      super("IIf", "iif", arguments);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      // Both branches are typed before the condition is known. Incompatible parts therefore fail
      // even when only one of them would be selected.
      FormulaValueType resultType = FormulaValueUtil.commonType(args[1].getFormulaValueType(), args[2].getFormulaValueType());
      if (resultType==null)
        throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(), "IncompatibleThenElseTypes");
      return resultType;
    }
    
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      FormulaValueType resultType = validate(args, environment);
      BooleanValue conditionV = (BooleanValue) args[0].getFormulaValue();
      // A true condition selects args[1] and a false one selects args[2]. Only the selected
      // argument's value is fetched here.
      return FormulaValue.coerce(args[conditionV.getBoolean()?1:2].getFormulaValue(), resultType);
    }
  }
}
