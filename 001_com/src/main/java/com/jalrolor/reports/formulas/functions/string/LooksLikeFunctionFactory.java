package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.BooleanValue;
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
 * Singleton factory exposing a single LooksLike definition at index 0.
 */
class LooksLikeFunctionFactory implements FormulaFunctionFactory {
  private LooksLikeFunctionFactory() {
  }

  public static LooksLikeFunctionFactory getInstance() {
    return instance;
  }

  private static LooksLikeFunctionFactory instance = new LooksLikeFunctionFactory();

  /***
     * Returns FormulaFunctionDefinition interface for function of idx.
     */
  @Override
  public FormulaFunctionDefinition getFunctionInstance(int idx) {
    if (idx != 0) {
      throw new IndexOutOfBoundsException();
    }
    return function;
  }

  /***
     * Returns number of function defintions in this class.
     */
  @Override
  public int getNFunctionInstances() {
    return 1;
  }

  private static final FormulaFunctionArgumentDefinition[][] argset = new FormulaFunctionArgumentDefinition[][] { { CommonArguments.string,
    CommonArguments.mask } };

  private static final FormulaFunctionDefinition function = new LooksLikeFunction(argset[0]);

  /***
     * The LooksLike function tells whether a string matches a mask. In the mask, '?' matches any single
     * character and '*' matches the rest of the string.
     */
  private static class LooksLikeFunction extends FormulaFunctionBase {
    public LooksLikeFunction(FormulaFunctionArgumentDefinition[] argDefs) {
      super("LooksLike", "lookslike", argDefs);
    }

    @Override
    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment)
      throws FormulaFunctionCallException {
      // Marks the formula as depending on string comparison, as the match is made char by char.
      formulaEnvironment.getFormulaInfo().dependsOnStringComparison(true);
      return FormulaValueType.bool;
    }

    private static final char QUESTION_MARK = '?';
    private static final char STAR = '*';

    @Override
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment)
      throws FormulaFunctionCallException {
      validate(args, formulaEnvironment);
      // Get String arg....


      StringValue argVal = (StringValue)args[0].getFormulaValue();
      String strToExamine = argVal.getString();


      // Get the Mask arg
      argVal = (StringValue)args[1].getFormulaValue();

      String matchStr = argVal.getString();

      // Never used; matching works directly on the mask.
      StringBuilder pattern = new StringBuilder();
      // j is the position in strToExamine and advances together with i, since each non-star mask
      // char consumes one char.
      int j = 0;
      for (int i = 0; i < matchStr.length(); i++, j++) {
        // A star accepts whatever remains, including nothing; e.g. "ab*" matches "ab" and "abxyz".
        if (matchStr.charAt(i) == STAR) {
          // Ok, all the rest is fine.
          return BooleanValue.TRUE;
        } else {
          if (matchStr.charAt(i) == QUESTION_MARK) {
            if (j >= strToExamine.length()) {
              // If mask is '?' and looking past end of strToExamine, return false.
              return BooleanValue.FALSE;
            }

            // If mask is '?', continue.
          } else {
            // Literal mask characters must match exactly, so the comparison is case-sensitive.
            if (j >= strToExamine.length() || matchStr.charAt(i) != strToExamine.charAt(j)) {
              // If a mismatch occurs, return false.
              return BooleanValue.FALSE;
            }

            // Character matches, continue
          }
        }
      }

      // The whole mask matched; it is a match only if the whole string was consumed too.
      return BooleanValue.fromBoolean(j == strToExamine.length());
    }
  }
}
