package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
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
import com.dranetor.reports.formulas.functions.CommonArguments;

import java.util.Locale;

/**
 * A factory class for the "instrrev" functions.
 */
class InStrRevFactory implements com.dranetor.reports.formulas.functions.FormulaFunctionFactory
{
  /**
   * The singleton instance of this class.
   */
  private static InStrRevFactory instance = new InStrRevFactory();

  /**
   * Default constructor. This is private as this is a "singleton" class.
   */
  private InStrRevFactory()
  {
  }

  /**
   * This method returns the singleton instance of this class.
   * @return the singleton instance
   */
  public static InStrRevFactory getInstance()
  {
    return instance;
  }

  /**
   * Indexes 0..2 choose the 2-, 3- or 4-argument form.
   */
  public FormulaFunctionDefinition getFunctionInstance(int index) {
    return functions[index];
  }

  public int getNFunctionInstances() {
    return functions.length;
  }

  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    new FormulaFunctionArgumentDefinition[][]
      {
        // No optional arguments
        new FormulaFunctionArgumentDefinition[]
            {
              CommonArguments.str1,
              CommonArguments.str2,
        },
        // One optional arguments
        new FormulaFunctionArgumentDefinition[]
            {
              CommonArguments.str1,
              CommonArguments.str2,
              CommonArguments.numberStart
        },

        // Two optional arguments
        new FormulaFunctionArgumentDefinition[]
            {
              CommonArguments.str1,
              CommonArguments.str2,
              CommonArguments.numberStart,
              CommonArguments.numberCompare
        }
    };

  private static final FormulaFunctionDefinition[] functions =
    new FormulaFunctionDefinition[]
      {
        new InStrRevFunction(argumentDefinitions[0]),
        new InStrRevFunction(argumentDefinitions[1]),
        new InStrRevFunction(argumentDefinitions[2])
      };

  private static class InStrRevFunction extends FormulaFunctionBase
  {
    public InStrRevFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
      super("InStrRev","instrrev",argumentDefinitions);
    }

    public FormulaValueType validate(FormulaValueReference[] formulaValueReferences,
                                     FormulaEnvironment formulaEnvironment)
                      throws FormulaFunctionCallException
    {
      // The dependency on string comparison is recorded for every form, even when no compare
      // argument is given.
      formulaEnvironment.getFormulaInfo().dependsOnStringComparison(true);

      if (   formulaValueReferences.length >= 3 )  {

        if ( formulaValueReferences[2].getFormulaValue() != null ) {
          // start position must be -1 or at least 1
          int startPosition = ((NumberValue) formulaValueReferences[2].getFormulaValue()).getInt();
          // Allowed start positions are -1, meaning the end of the string, or 1 and above; 0 and
          // anything below -1 are rejected.
          if ( startPosition == 0 || startPosition  < -1 ) {

              throw new FormulaFunctionArgumentException(
                   "JRC00002476",
                      "",
                      FormulaResources.getResources(),
                      "InvalidStartPosition2" , 2);
          }
        }

        if ( formulaValueReferences.length == 4 )   {
          if ( formulaValueReferences[3].getFormulaValue() != null )  {
            int compareVal = ((NumberValue) formulaValueReferences[3].getFormulaValue()).getInt();
            if ( compareVal != 0 && compareVal != 1 ) {
              throw new FormulaFunctionArgumentException(
                               "JRC00002477",
                                "",
                                FormulaResources.getResources(),
                                "BadCompareValue" , 3);
            }
          }
        }
      }
      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] formulaValueReferences,
                                 FormulaEnvironment formulaEnvironment)
                      throws FormulaFunctionCallException
    {
      validate(formulaValueReferences,formulaEnvironment);
      String str1;
      String str2;
      // -1 is the default start, meaning the search begins at the last character.
      int startPosition=-1;
      int compareVal = 0;
      int nArgs = formulaValueReferences.length;
      if ( nArgs >= 3 ) {
        startPosition = ((NumberValue) formulaValueReferences[2].getFormulaValue()).getInt();
        if (  nArgs == 4 )  {
            // Validate has limited this to 0 or 1, so the mapping keeps only 1 as
            // case-insensitive.
            compareVal = ((NumberValue) formulaValueReferences[3].getFormulaValue()).getInt() == 1 ? 1 : 0;
         }
      }
     str1 = ((StringValue)formulaValueReferences[0].getFormulaValue()).getString();
     str2 = ((StringValue)formulaValueReferences[1].getFormulaValue()).getString();

      int leftStrLen=str1.length();
      int num=0;

      // A start position past the end of the string returns 0 without searching.
      if (startPosition>leftStrLen) {
        num=0;   // start position beyond the end of the string: nothing is found
      }
      else
      {
        if (startPosition!=-1) {
          // Cutting str1 to its first startPosition characters makes sure a match ends at or
          // before that position.
          str1=StringUtil.left(str1,startPosition);
        }else {
          startPosition=leftStrLen;// start from last char
        }

        if (compareVal == 1)  {
            Locale locale = formulaEnvironment.getFormulaContext().getLocale();
            str1 = str1.toLowerCase(locale);
            str2 = str2.toLowerCase(locale);
        }
        // The search starts at the last index where str2 fits, or at the last character for an
        // empty str2, so the result stays within the text. For example, "abcabc" searched for
        // "bc" with start -1 gives index 4, which is returned as 5.
        num = str1.lastIndexOf(str2,str1.length() - Math.max(str2.length(), 1));
        if (num==-1)
          num=0; // if it is not found then return zero
        else
          ++num; // convert to a 1-based position
      }

      return NumberValue.fromLong(num);
    }
  }
}
