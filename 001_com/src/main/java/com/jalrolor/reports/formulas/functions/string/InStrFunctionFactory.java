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

import java.util.ArrayList;

/**
 * Singleton factory holding four InStr overloads, one per combination of optional Start and
 * Compare arguments.
 */
class InStrFunctionFactory implements FormulaFunctionFactory {
  private InStrFunctionFactory() {
  }

  public static InStrFunctionFactory getInstance() {
    return instance;
  }

  private static InStrFunctionFactory instance = new InStrFunctionFactory();

  /***
   * Returns FormulaFunctionDefinition interface for function of idx.
   */
  @Override
  public FormulaFunctionDefinition getFunctionInstance(int idx) {
    // The index maps into the list built in the static block, in the order the argument sets are
    // listed there.
    return (InStrFunction)functions.get(idx);
  }

  /***
   * Returns number of function defintions in this class.
   */
  @Override
  public int getNFunctionInstances() {
    return functions.size();
  }

  /***
   * The InStr function returns the 1-based position of the first occurrence of str2 within str1, or 0 if not found.
   * An optional start position (must be greater than 0) precedes the strings; an optional compare flag follows
   * them, where 1 means case-insensitive and anything else case-sensitive.
   */
  private static class InStrFunction extends FormulaFunctionBase {
    public InStrFunction(FormulaFunctionArgumentDefinition[] argDefs) {
      super("InStr", "instr", argDefs);
    }

    @Override
    public FormulaValueType validate(FormulaValueReference[] argVals, FormulaEnvironment formulaEnvironment)
      throws FormulaFunctionCallException {
      // Marks the formula as depending on string comparison, since Compare can switch to
      // case-insensitive matching.
      formulaEnvironment.getFormulaInfo().dependsOnStringComparison(true);
      // Start is only checked when at least three arguments are given and its value is already
      // known; with exactly three it may be Compare-less Start or Start-less Compare, so the type
      // test below decides.
      if (argVals.length >= 3 && argVals[0].getFormulaValue() != null) {
        // if Start (argVals[0]) is a number less than or = 0, throw exception.
        FormulaValue fv = argVals[0].getFormulaValue();
        if (fv.getFormulaValueType() == FormulaValueType.number) {
          if (((NumberValue)fv).getInt() <= 0) {
            throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "InvalidStartPosition",
              0);
          }
        }
      }
      return FormulaValueType.number;
    }

    @Override
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment)
      throws FormulaFunctionCallException {
      validate(args, formulaEnvironment);

      // Arguments are consumed in order: optional Start, str1, str2, optional Compare.
      int curArg = 0;
      int totalNArgsSent = args.length;
      int start = 1;
      // Determine if Start was sent.
      FormulaValue val = args[curArg].getFormulaValue();
      // A leading number means Start was sent, since the other leading argument is always a
      // string.
      if (val.getFormulaValueType() == FormulaValueType.number) {
        start = ((NumberValue)val).getInt();
        curArg++;
      }

      // get String1, the source string.
      StringValue strVal = (StringValue)args[curArg++].getFormulaValue();
      String str1 = strVal.getString();

      // get String2, the compare string
      strVal = (StringValue)args[curArg].getFormulaValue();
      String str2 = strVal.getString();

      // Compare ==1 is case insensitive, otherwise case sensitive.
      // if Compare wasn't sent, default to case sensitive.
      boolean caseInsensitive = false;

      // Moves past str2; anything left must be Compare.
      curArg++;
      if (curArg < totalNArgsSent) {
        // if Compare was sent, get it.
        NumberValue numVal = (NumberValue)args[curArg].getFormulaValue();
        // Compare is rounded to the nearest whole number; only 1 selects case-insensitive.
        double d = numVal.getInt();
        d += 0.5;
        d = Math.floor(d);
        caseInsensitive = (d == 1) ? true : false;
      }

      // Converts the 1-based Start to a 0-based index; Start 1 searches from the first character.
      start--;
      int idx = -1;
      // A start past the end of str1 gives idx -1 and thus a result of 0 without searching.
      if (start < str1.length()) {
        if (caseInsensitive) {
          // Both strings are lowered with the client locale so the match and the returned position
          // refer to the same text.
          str1 = str1.toLowerCase(formulaEnvironment.getFormulaClient().getLocale());
          str2 = str2.toLowerCase(formulaEnvironment.getFormulaClient().getLocale());
        }
        idx = str1.indexOf(str2, start);
      }
      // Converts back to 1-based; not found (-1) becomes 0. E.g. InStr("abcabc","c") gives 3.
      return NumberValue.fromLong(idx + 1);
    }
  }

  /**
   * Filled once by the static block below; treated as read-only afterwards.
   */
  static private ArrayList functions = new ArrayList();

  static {
    // Add instances of InStrFunction with each variation of arguments
    final FormulaFunctionArgumentDefinition[][] args = new FormulaFunctionArgumentDefinition[][] {
      { CommonArguments.str1, CommonArguments.str2 },
      { CommonArguments.numberStart, CommonArguments.str1, CommonArguments.str2 },
      { CommonArguments.str1, CommonArguments.str2, CommonArguments.numberCompare },
      { CommonArguments.numberStart, CommonArguments.str1, CommonArguments.str2,
        CommonArguments.numberCompare } };
    for (int a = 0; a < args.length; ++a) {
      functions.add(new InStrFunction(args[a]));
    }
  }
}
