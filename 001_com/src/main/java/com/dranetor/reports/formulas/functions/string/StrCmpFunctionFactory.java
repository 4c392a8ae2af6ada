/*
 * Compares two strings for the StrCmp formula function and returns -1, 0 or 1. Two definitions
 * share the name and identifier, one with two arguments and one adding a numeric case flag.
 * validate marks the formula as depending on string comparison and checks the flag. evaluate then
 * obtains a case-sensitive or case-insensitive comparator from the formula info and reduces the
 * comparison result to its sign.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Function which lists strcmp functions.
 */
class StrCmpFunctionFactory  implements FormulaFunctionFactory {
  private StrCmpFunctionFactory() {
  }

  private static StrCmpFunctionFactory instance =
      new StrCmpFunctionFactory();

  public static StrCmpFunctionFactory getInstance() {
    return instance;
  }
  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
    // strcmp (string1, string2)
    {
        CommonArguments.str1,
        CommonArguments.str2
    },
    //strcmp(string1, string2, caseInsensitive)
    {
        CommonArguments.str1,
        CommonArguments.str2,
        CommonArguments.numberCompare
    }
};
  /**
   * Both entries use the same class; only the argument row decides whether the case flag is
   * accepted.
   */
  private static final FormulaFunctionDefinition[] functionDefinitions = {
      // strcmp (string1, string2)
      new StrCmpFunction( argumentDefinitions[0]),
      //strcmp(string1, string2, caseInsensitive)
      new StrCmpFunction(argumentDefinitions[1])
  };

  public int getNFunctionInstances() {
    return functionDefinitions.length;
  }

  /**
   * An index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
   */
  public FormulaFunctionDefinition getFunctionInstance(int i) {
    return functionDefinitions[i];
  }

  private static class StrCmpFunction  extends FormulaFunctionBase {
    public StrCmpFunction( FormulaFunctionArgumentDefinition[] arguments){
      super("StrCmp", "strcmp", arguments );
    }
    public FormulaValueType validate(FormulaValueReference[] args,FormulaEnvironment formula) throws FormulaFunctionCallException {
      // Set on every validation, before any argument check, so the formula is marked even when the
      // flag is rejected.
      formula.getFormulaInfo().dependsOnStringComparison(true);
      // The flag is checked only when its value is present; any number other than 0 or 1 is
      // rejected as argument index 2.
      if(args.length == 3 && args[2].getFormulaValue() != null) {
        int caseInsensitive = ((NumberValue)args[2].getFormulaValue()).getInt();
        if(caseInsensitive!=0 &&
           caseInsensitive!=1) {
          throw new FormulaFunctionArgumentException("JRC00002488","",
                           FormulaResources.getResources(),
                           "BadCompareValue", 2);
        }
      }
      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] args,FormulaEnvironment formula) throws FormulaFunctionCallException {
      validate(args, formula);
      StringValue str1=(StringValue)args[0].getFormulaValue();
      StringValue str2=(StringValue)args[1].getFormulaValue();
      // Two-argument calls always compare with case sensitivity; in the three-argument form a flag
      // of 0 keeps it.
      boolean caseSensitive=true;

      if (args.length == 3) {
        int caseInsensitive = ((NumberValue)args[2].getFormulaValue()).getInt();
        // 1 selects a case-insensitive comparison
        caseSensitive= (caseInsensitive!=1);
      }


      // signum maps any negative or positive comparator result to -1 or 1, so a result of -7
      // becomes -1.
      return NumberValue.fromLong(Integer.signum(FormulaValueUtil.compareNullable(str1,str2,
                                             formula.getFormulaInfo().getStringComparator(caseSensitive))));
    }
  }
}
