/*
 * Provides the trigonometric formula functions Sin, Cos, Tan and Atn, one instance each in a
 * static array served by the singleton factory. They share TrigFunctionBase, which fixes the
 * single number argument and reports a number result type. Each subclass's evaluate reads that
 * argument as a double, applies the matching java.lang.Math method, and wraps the result with
 * NumberValue.fromDouble.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class TrigFactory implements FormulaFunctionFactory
{
  private static TrigFactory S_instance;
  /**
   * Entry order gives the indices: 0 Sin, 1 Cos, 2 Tan, 3 Atn; an index outside 0-3 makes
   * getFunctionInstance throw ArrayIndexOutOfBoundsException.
   */
  private static final FormulaFunctionDefinition[] S_functions = { new SinFunction(), new CosFunction(), new TanFunction(), new AtnFunction() };

  private TrigFactory() {}

  public static TrigFactory getInstance()
  {
    return S_instance;
  }

  public FormulaFunctionDefinition getFunctionInstance(int functionInstanceIndex)
  {
    return S_functions[functionInstanceIndex];
  }

  public int getNFunctionInstances()
  {
    return S_functions.length;
  }

  static { S_instance = new TrigFactory();
  }

  private static abstract class TrigFunctionBase
    extends FormulaFunctionBase
  {
    /**
     * One signature array shared by all four subclasses through the constructor.
     */
    private static FormulaFunctionArgumentDefinition[] S_argDefinitions = { CommonArguments.numX };

    public TrigFunctionBase(String fullName, String shortName)
    {
      super(fullName, shortName, S_argDefinitions);
    }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      return FormulaValueType.number;
    }
  }

  private static class SinFunction extends TrigFunctionBase
  {
    public SinFunction()
    {
      super("Sin", "sin");
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      NumberValue xV = (NumberValue)args[0].getFormulaValue();
      // Math.sin takes radians, so Sin(0) is 0 and an angle in degrees must be converted first.
      double result = Math.sin(xV.getDouble());
      return NumberValue.fromDouble(result);
    }
  }

  private static class CosFunction extends TrigFunctionBase
  {
    public CosFunction()
    {
      super("Cos", "cos");
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      NumberValue xV = (NumberValue)args[0].getFormulaValue();
      // Cos also works in radians; Cos(0) is 1.
      double result = Math.cos(xV.getDouble());
      return NumberValue.fromDouble(result);
    }
  }

  private static class TanFunction extends TrigFunctionBase
  {
    public TanFunction()
    {
      super("Tan", "tan");
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      NumberValue xV = (NumberValue)args[0].getFormulaValue();
      // Near odd multiples of π/2 the double argument never lands exactly on the pole, so Math.tan
      // returns very large finite values there rather than infinity.
      double result = Math.tan(xV.getDouble());
      return NumberValue.fromDouble(result);
    }
  }

  private static class AtnFunction extends TrigFunctionBase
  {
    public AtnFunction()
    {
      super("Atn", "atn");
    }

    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      NumberValue xV = (NumberValue)args[0].getFormulaValue();
      // Math.atan returns an angle in radians between -π/2 and π/2; Atn(1) is about 0.785.
      double result = Math.atan(xV.getDouble());
      return NumberValue.fromDouble(result);
    }
  }
}
