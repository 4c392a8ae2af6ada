/*
 * Provides the Chr and ChrW formula functions through a single shared factory, which hands out
 * index 0 for Chr and index 1 for ChrW. Both take one numeric argument and report a string result
 * type. Their shared validate rejects codes outside 0 to 65535 whenever the argument value is
 * present. ChrW turns the code into a one-character string, with 0 giving an empty string. Chr
 * adds a limit of 127 and then delegates to ChrW, so for the codes it accepts the two give the
 * same text.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class ChrFunctionFactory implements FormulaFunctionFactory {
  private ChrFunctionFactory() {
  }

  public static ChrFunctionFactory getInstance() {
    return instance;
  }

  private static ChrFunctionFactory instance = new ChrFunctionFactory();

  /***
   * Returns FormulaFunctionDefinition interface for function of idx.
   */
  @Override
  public FormulaFunctionDefinition getFunctionInstance(int idx) {
    // The index-to-function mapping must stay in step with getNFunctionInstances returning 2; any
    // other index throws IndexOutOfBoundsException.
    switch (idx) {
      case 0:
        return chrFunction;
      case 1:
        return chrWFunction;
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

  private static abstract class ChrBaseFunction extends FormulaFunctionBase {
    /**
     * Both subclasses share this single numeric argument definition.
     */
    private static FormulaFunctionArgumentDefinition[] numberA = { CommonArguments.numX };

    public ChrBaseFunction(String name, String shortname) {
      super(name, shortname, numberA);
    }

    @Override
    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment)
      throws FormulaFunctionCallException {
      // The range check runs only when a value is present; with a null value, validate just
      // reports the string type. A code such as 70000 or -1 throws "NumericOverflow" for argument
      // index 0.
      if (args[0].getFormulaValue() != null) {
        NumberValue numRetVal = (NumberValue)args[0].getFormulaValue();

        int nArg = numRetVal.getInt();

        if (nArg > 65535 || nArg < 0) {
          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "NumericOverflow", 0);
        }
      }

      return FormulaValueType.string;
    }
  }

  /***
   * The Chr function gets the character associated with the specified character code. It
   * returns an error for any input value > 127.
   */
  private static class ChrFunction extends ChrBaseFunction {
    public ChrFunction() {
      super("Chr", "chr");
    }

    @Override
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment)
      throws FormulaFunctionCallException {
      // Evaluate calls validate again, so the 0 to 65535 range is enforced even if validate was
      // not called before evaluation.
      validate(args, formulaEnvironment);
      NumberValue numArg = (NumberValue)args[0].getFormulaValue();
      int nArg = numArg.getInt();

      // This is stricter than validate: for example, 200 passes the shared range check but fails
      // here with "DoNotUseChr", while 65 continues on to ChrW.
      if (nArg > 127) {
        throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(), "DoNotUseChr");
      }

      // for '0' to '127', ChrW() == Chr() so we just call ChrW.
      return chrWFunction.evaluate(args, formulaEnvironment);
    }
  }

  /***
   * ChrW function to return a string given an int representing a UTF16 code
   */
  private static class ChrWFunction extends ChrBaseFunction {
    public ChrWFunction() {
      super("ChrW", "chrw");
    }

    @Override
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment)
      throws FormulaFunctionCallException {
      // After this check, nArg is in 0 to 65535, so the narrowing cast to char below keeps its
      // value.
      validate(args, formulaEnvironment);

      NumberValue numArg = (NumberValue)args[0].getFormulaValue();

      int nArg = numArg.getInt();

      // Treat 0 as empty, not char 0x0000
      if (nArg == 0) {
        return StringValue.empty;
      } else {
        StringBuilder sb = new StringBuilder();
        // The int is narrowed to a single UTF-16 char; for example, 65 becomes "A" and 233 becomes
        // "é".
        char c = (char)nArg;
        sb.append(c);
        return StringValue.fromString(sb.toString());
      }
    }
  }

  /**
   * Chr's evaluate delegates through this shared static field, so both functions use the same ChrW
   * object.
   */
  private static ChrFunction chrFunction = new ChrFunction();
  private static ChrWFunction chrWFunction = new ChrWFunction();
}
