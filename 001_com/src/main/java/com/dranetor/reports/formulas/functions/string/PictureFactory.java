package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;

/**
 * A factory class for the "picture" function.
 * Based on arrangement of x's in second argument pattern, the first argument string
 * is formated 
 */
class PictureFactory
                   implements com.dranetor.reports.formulas.functions.FormulaFunctionFactory
{
  /**
   * The singleton instance of this class.
   */
  private static PictureFactory instance = new PictureFactory();

  /**
   * Pattern characters are lower-cased before they are compared, so both 'x' and 'X' act as
   * placeholders.
   */
  private static final char placeholderChar = 'x';
  /**
   * Default constructor. This is private as this is a "singleton" class.
   */
  private PictureFactory()
  {
  }

  /**
   * This method returns the singleton instance of this class.
   * @return the singleton instance
   */
  public static PictureFactory getInstance()
  {
    return instance;
  }

  /**
   * Only index 0 exists; this must agree with getNFunctionInstances returning 1.
   */
  public FormulaFunctionDefinition getFunctionInstance(int index) {
    if ( index == 0 ) {
         return pictureFunction;
    }
    else {
      throw new IndexOutOfBoundsException();
    }
  }

  public int getNFunctionInstances() {
    return 1;
  }

  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    new FormulaFunctionArgumentDefinition[][]
      {
        // StringType-StringType
        new FormulaFunctionArgumentDefinition[]
            {
              CommonArguments.string,
              CommonArguments.picture
        }
    };

  /** The different functions that this class implements. */
  private static final FormulaFunctionDefinition pictureFunction =  new PictureFunction(argumentDefinitions[0]);

  private static class PictureFunction extends FormulaFunctionBase
  {
    public PictureFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
      super("Picture","picture",argumentDefinitions);
    }

    /**
     * No argument values are checked; any two strings are accepted.
     */
    public FormulaValueType validate(FormulaValueReference[] formulaValueReferences,
                                     FormulaEnvironment formulaEnvironment)
                      throws FormulaFunctionCallException
    {
      return FormulaValueType.string;
    }

    public FormulaValue evaluate(FormulaValueReference[] formulaValueReferences,
                                 FormulaEnvironment formulaEnvironment)
                      throws FormulaFunctionCallException
    {
      validate(formulaValueReferences, formulaEnvironment);

      String inputStr = ((StringValue)formulaValueReferences[0].getFormulaValue()).getString();
      String patternStr = ((StringValue)formulaValueReferences[1].getFormulaValue()).getString();

      StringBuilder outputStr = new StringBuilder();

      int nCharFromInput = 0;

      // Each placeholder takes the next input character, and every other pattern character is
      // copied as it is. For example, input "1234" with pattern "(xx) xx" gives "(12) 34".
      for ( int i=0;i < patternStr.length() ;i++ ) {
        if ( StringUtil.toLowerCaseEng(patternStr.charAt(i)) == placeholderChar )  {
       // put the next charcter from the input string in the output string if possible
       if ( nCharFromInput < inputStr.length() ) {
           outputStr.append(inputStr.charAt(nCharFromInput++));
       }
      }
      else {
        outputStr.append(patternStr.charAt(i));
      }
     }

     // Input left over after the pattern is used up is appended unchanged, so no input is lost;
     // for example "12345" with "xx-x" gives "12-345".
     if ( nCharFromInput < inputStr.length() ) {
       // pickup the rest of the input string
       outputStr.append( inputStr.substring(nCharFromInput));
     }

     return StringValue.fromString(outputStr.toString());

    }
  }
}
