package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Singleton factory with two Join overloads: with and without a delimiter.
 */
class JoinFunctionFactory implements FormulaFunctionFactory {
  private JoinFunctionFactory() {
  }

  public static JoinFunctionFactory getInstance() {
    return instance;
  }

  private static JoinFunctionFactory instance = new JoinFunctionFactory();

  /***
   * Returns FormulaFunctionDefinition interface for function of idx.
   */
  @Override
  public FormulaFunctionDefinition getFunctionInstance(int idx) {
    return functions[idx];
  }

  /***
   * Returns number of function defintions in this class.
   */
  @Override
  public int getNFunctionInstances() {
    return functions.length;
  }

  private static final FormulaFunctionArgumentDefinition[][] argset = new FormulaFunctionArgumentDefinition[][] {
    { CommonArguments.strArrayList }, { CommonArguments.strArrayList, CommonArguments.delimiter } };

  /**
   * Index 0 uses the default delimiter and index 1 takes it explicitly; args.length tells them
   * apart in evaluate.
   */
  private static final FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[] {
    new JoinFunction(argset[0]),
    new JoinFunction(argset[1]) };

  private static class JoinFunction extends FormulaFunctionBase {
    public JoinFunction(FormulaFunctionArgumentDefinition[] argDefs) {
      super("Join", "join", argDefs);
    }

    @Override
    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment)
      throws FormulaFunctionCallException {
      return FormulaValueType.string;
    }

    /***
     * Returns a string (FormulaValue) object joining the strings of an array. First arg (args[0].getFormulaValue) is the
     * string array to be joined. Second arg (args[1].getFormulaValue), if present, is the delimiter; it defaults to a space.
     */

    @Override
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment)
      throws FormulaFunctionCallException {
      validate(args, formulaEnvironment);

      StringValue predicateVal = null;
      ArrayValue arrayVal = (ArrayValue)args[0].getFormulaValue();

      FormulaValue[] array = arrayVal.getArray();

      // arg[0] is array of strings.
      String delim = " ";
      // Only the two-argument form overrides the default single-space delimiter.
      if (args.length == 2) {
        predicateVal = (StringValue)args[1].getFormulaValue();
        delim = predicateVal.getString();
      }

      // An empty array gives an empty string; an array of only nulls also ends empty through the
      // loop.
      if (array.length == 0) {
        return StringValue.empty;
      }

      boolean appendDelim = false;
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < array.length; i++) {
        // Null elements add neither text nor a delimiter, so {"a", null, "b"} joins to "a b", not
        // "a  b".
        if (array[i] != null) {

          /***
           * Iterate the array and build a string. Null elements are skipped; the delimiter goes before every non-null element but the first.
           */
          if (appendDelim) {
            sb.append(delim);
          } else {
            appendDelim = true;
          }
          sb.append(((StringValue)array[i]).getString());
        }
      }

      return StringValue.fromString(sb.toString());
    }
  }
}
