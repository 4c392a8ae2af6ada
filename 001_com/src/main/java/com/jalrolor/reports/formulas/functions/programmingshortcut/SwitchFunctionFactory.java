/*
 * Supplies the Switch formula function, which takes condition/value pairs and returns the value
 * paired with the first true condition. The singleton factory returns one shared definition.
 * Validation checks that the arguments form complete pairs and that every even-position argument
 * is boolean. It then folds the odd-position values into a common type. Evaluation reruns that
 * validation and scans the pairs in order.
 */
package com.jalrolor.reports.formulas.functions.programmingshortcut;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class SwitchFunctionFactory implements FormulaFunctionFactory
{
  private static final FormulaFunctionFactory instance = new SwitchFunctionFactory();
  public static final FormulaFunctionDefinition switchFunction = new SwitchFunction();


  private SwitchFunctionFactory() {}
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
    return switchFunction;
  }

  private static class SwitchFunction extends FormulaFunctionBase
  {
    private static final FormulaFunctionArgumentDefinition[] parameters =
    {
      CommonArguments.remainingValues
    };
    public SwitchFunction()
    {
      super("Switch", "switch", parameters);
    }


    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      // A nonzero, even count guarantees complete pairs. For example, Switch(c1, v1, c2, v2)
      // passes with four arguments, while zero or three arguments are both rejected with the same
      // message.
      if (args.length == 0 || args.length%2!=0)
         throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(), "NotEnoughArguments");
      for (int i=0; i<args.length; i+=2)
      {
        if (args[i].getFormulaValueType()!=FormulaValueType.bool)
          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "NonBooleanSwitchCondition", i);
      }
      // well, now the hard part.  make sure we have at least one result, and that all the result types match up
      FormulaValueType resultType = args[1].getFormulaValueType();
      // Starts from the first value and widens with each later value at odd positions 3, 5 and so
      // on. A null result means there is no common type, and the error reports that position.
      for (int i=3; i<args.length; i+=2)
      {
        resultType = FormulaValueUtil.commonType(resultType, args[i].getFormulaValueType());
        if (resultType==null)
          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "IncompatibleSwitchTypes", i);
      }
      return resultType;
    }
    
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
      FormulaValueType resultType = validate(args, environment);
      // Conditions are tested left to right, and later pairs are not read once one matches. For
      // example, with c1 false and c2 true, the result is v2 coerced to the common type.
      for (int i=0; i<args.length; i+=2)
      {
        BooleanValue booleanV = (BooleanValue)args[i].getFormulaValue();
        if (booleanV.getBoolean())
          return FormulaValue.coerce(args[i+1].getFormulaValue(), resultType);
      }
      // none of the conditions are true
      return FormulaValue.makeZeroValue(resultType);
    }

  }
}
