/*
 * Supplies one formula function, Choose, which picks one of its trailing arguments using a 1-based
 * numeric index. The factory is a singleton that reports one instance and returns the same shared
 * definition for it. Validation folds the types of all candidate arguments into one common result
 * type. Evaluation reruns that validation, reads the index and coerces the chosen argument to the
 * common type, so every branch yields the same type.
 */
package com.jalrolor.reports.formulas.functions.programmingshortcut;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueTypeReference;
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class ChooseFunctionFactory implements FormulaFunctionFactory
{
  private static final FormulaFunctionFactory instance = new ChooseFunctionFactory();
  public static final FormulaFunctionDefinition chooseFunction = new ChooseFunction();


  private ChooseFunctionFactory() {}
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
    // The requested position i is ignored, because getNFunctionInstances reports only one
    // instance.
    return chooseFunction;
  }

  private static class ChooseFunction extends FormulaFunctionBase
  {
    private static final FormulaFunctionArgumentDefinition indexArgument = new CommonArguments("index", FormulaValueTypeReference.numberValue);
    private static final FormulaFunctionArgumentDefinition[] arguments =
    {
      indexArgument,
      CommonArguments.remainingValues
    };
    public ChooseFunction()
    {
      super("Choose", "choose", arguments);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      // The index plus at least one candidate are required, because args[1] is read right after
      // this check.
      if (args.length < 2)
         throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(), "NotEnoughArguments");
      // well, now the hard part.  make sure we have at least one result, and that all the result types match up
      FormulaValueType resultType = args[1].getFormulaValueType();
      for (int i=2; i<args.length; i++)
      {
        // Widens the running type one candidate at a time. A null result means no common type
        // exists, and the exception carries the position of the offending argument.
        resultType = FormulaValueUtil.commonType(resultType, args[i].getFormulaValueType());
        if (resultType==null)
          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "IncompatibleChooseTypes", i);
      }
      return resultType;
    }
    
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      FormulaValueType resultType = validate(args, environment);
      NumberValue indexV = (NumberValue) args[0].getFormulaValue();
      int index = indexV.getInt();
      // Example: Choose(2, a, b) has args.length 3, so index 2 passes and returns b coerced to the
      // common type. Index 0, 3 or a negative index returns the zero value of that type instead of
      // failing.
      if (1 <= index && index < args.length)
        return FormulaValue.coerce(args[index].getFormulaValue(), resultType);
      else
        return FormulaValue.makeZeroValue(resultType);
    }
  }
}
