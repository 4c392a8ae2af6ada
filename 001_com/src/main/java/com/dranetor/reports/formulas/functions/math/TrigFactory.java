/*
 * Implements Sin, Cos, Tan and Atn as four function definitions behind one shared factory
 * instance. They share TrigFunctionBase, which fixes the single number argument and reports a
 * number result. Each subclass's evaluate reads that argument as a double, applies the matching
 * java.lang.Math function and wraps the result as a number value.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class TrigFactory implements FormulaFunctionFactory
{
  private static TrigFactory INSTANCE = new TrigFactory();
  private TrigFactory()
  {
  }
  public static TrigFactory getInstance()
  {
    return INSTANCE;
  }

  public FormulaFunctionDefinition getFunctionInstance(int index)
  {
    // Index 0 is Sin, 1 Cos, 2 Tan and 3 Atn; any other index throws
    // ArrayIndexOutOfBoundsException.
    return FUNCTIONS[index];
  }

  public int getNFunctionInstances()
  {
    return FUNCTIONS.length;
  }

  private abstract static class TrigFunctionBase extends FormulaFunctionBase
  {
    public TrigFunctionBase(String internalName, String name)
    {
      super(internalName, name, ARGUMENTS);
    }
    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      return FormulaValueType.number;
    }

    /**
     * All four subclasses share this one static argument list. It is set when the base class
     * initializes, which happens before any subclass constructor runs, so it is never null when
     * passed to super.
     */
    private static FormulaFunctionArgumentDefinition[] ARGUMENTS = { CommonArguments.numX };
  }

  private static class SinFunction extends TrigFunctionBase
  {
    public SinFunction()
    {
      super("Sin","sin");
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      // Math.sin works in radians, so an argument of Math.PI / 2 gives 1.
      return NumberValue.fromDouble(Math.sin(((NumberValue)args[0].getFormulaValue()).getDouble()));
    }
  }

  private static class CosFunction extends TrigFunctionBase
  {
    public CosFunction()
    {
      super("Cos","cos");
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      // Math.cos also works in radians, and an infinite or NaN argument gives NaN.
      return NumberValue.fromDouble(Math.cos(((NumberValue)args[0].getFormulaValue()).getDouble()));
    }
  }

  private static class TanFunction extends TrigFunctionBase
  {
    public TanFunction()
    {
      super("Tan","tan");
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      // Near odd multiples of pi/2 the tangent becomes very large instead of failing, because such
      // angles cannot be stored exactly in a double.
      return NumberValue.fromDouble(Math.tan(((NumberValue)args[0].getFormulaValue()).getDouble()));
    }
  }

  private static class AtnFunction extends TrigFunctionBase
  {
    public AtnFunction()
    {
      super("Atn","atn");
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      // Math.atan returns radians between -pi/2 and pi/2; an argument of 1 gives about 0.785.
      return NumberValue.fromDouble(Math.atan(((NumberValue)args[0].getFormulaValue()).getDouble()));
    }
  }

  private static final FormulaFunctionDefinition[] FUNCTIONS = new FormulaFunctionDefinition[] { new SinFunction(),
                                                                                                 new CosFunction(),
                                                                                                 new TanFunction(),
                                                                                                 new AtnFunction()
  };
}
