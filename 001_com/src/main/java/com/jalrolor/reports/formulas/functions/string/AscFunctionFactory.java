/*
 * Provides the Asc and AscW formula functions through a single shared factory instance, which
 * hands out index 0 for Asc and index 1 for AscW. Both functions take one string argument and
 * report a number result type. AscW returns the UTF-16 code of the first character, or 0 for an
 * empty string. Asc computes its result by calling AscW and then rejects any code above 127, so
 * the two results agree wherever Asc succeeds.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class AscFunctionFactory implements FormulaFunctionFactory {
  private AscFunctionFactory() {
  }

  public static AscFunctionFactory getInstance() {
    return instance;
  }

  private static AscFunctionFactory instance = new AscFunctionFactory();

  /***
   * Returns FormulaFunctionDefinition interface for function of idx.
   */
  @Override
  public FormulaFunctionDefinition getFunctionInstance(int idx) {
    // The index-to-function mapping here must stay in step with getNFunctionInstances returning 2;
    // any other index throws IndexOutOfBoundsException.
    switch (idx) {
      case 0:
        return ascFunction;
      case 1:
        return ascWFunction;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /***
   * Returns number of function defintions in this class.
   */
  @Override
  public int getNFunctionInstances() {
    return 2;
  }

  /***
   * Base class for Asc and AscW: takes one string argument and returns a number.
   */
  private static abstract class AscBaseFunction extends FormulaFunctionBase {
    /**
     * Both Asc and AscW share this one-element argument list, so each takes exactly one string
     * argument.
     */
    static private FormulaFunctionArgumentDefinition[] strA = { CommonArguments.string };

    public AscBaseFunction(String name, String shortname) {
      super(name, shortname, strA);
    }

    @Override
    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment)
      throws FormulaFunctionCallException {
      // No argument checks happen here; every call reports a number result, whatever the input.
      return FormulaValueType.number;
    }
  }

  /***
   * The Asc function returns the code of the first character; it fails for codes above 127.
   */
  private static class AscFunction extends AscBaseFunction {
    public AscFunction() {
      super("Asc", "asc");
    }

    @Override
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment)
      throws FormulaFunctionCallException {
      // Asc reuses AscW's result, so the cast relies on AscW always returning a NumberValue. For
      // example, "A" gives 65 and is returned unchanged, while "é" gives 233 and is rejected.
      NumberValue numRetValue = (NumberValue)ascWFunction.evaluate(args, formulaEnvironment);

      if (numRetValue.getLong() > 127) {
        throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(), "DoNotUseAsc");
      }

      return numRetValue;
    }
  }

  private static class AscWFunction extends AscBaseFunction {
    public AscWFunction() {
      super("AscW", "ascw");
    }

    @Override
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment)
      throws FormulaFunctionCallException {
      StringValue strArg = (StringValue)args[0].getFormulaValue();

      String strValue = strArg.getString();

      // An empty string returns zero instead of reaching charAt(0), which would throw on an empty
      // string.
      if (strValue.length() == 0) {
        return NumberValue.zero;
      } else {
        // Only the first char is read, and it is widened to long, so the result lies in 0 to
        // 65535. For example, "abc" gives 97.
        long val = strValue.charAt(0);
        return NumberValue.fromLong(val);
      }
    }
  }

  /**
   * Asc's evaluate reaches AscW through this shared static field, so both functions use the same
   * AscW object.
   */
  private static AscFunction ascFunction = new AscFunction();
  private static AscWFunction ascWFunction = new AscWFunction();
}
