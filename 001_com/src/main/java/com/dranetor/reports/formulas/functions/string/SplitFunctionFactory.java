package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.ArrayValue;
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
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** 
 * A factory class which returns instances of the string function
 * <i>Split</i>.
 */
class SplitFunctionFactory implements FormulaFunctionFactory
{
  private static SplitFunctionFactory instance;

  static
  {
    instance = new SplitFunctionFactory();
  }

  private SplitFunctionFactory()
  {
  }

  public static SplitFunctionFactory getInstance()
  {
    return( instance );
  }

  public FormulaFunctionDefinition getFunctionInstance(int nIndex)
  {
    return( functionTable[nIndex] );
  }

  public int getNFunctionInstances()
  {
    return( functionTable.length );
  }


  private static final FormulaFunctionArgumentDefinition[][] argumentTable = 
  {
      {CommonArguments.inputString},
      {CommonArguments.inputString, CommonArguments.delimiter},
      {CommonArguments.inputString, CommonArguments.delimiter, CommonArguments.count},
      {CommonArguments.inputString, CommonArguments.delimiter, CommonArguments.count, CommonArguments.numberCompare},
  };

  private static final FormulaFunctionDefinition[] functionTable =
  {
    new SplitFunction(argumentTable[0]),
    new SplitFunction(argumentTable[1]),
    new SplitFunction(argumentTable[2]),
    new SplitFunction(argumentTable[3])
  };

  /**
   * This is the actual Split function.
   */
  private static class SplitFunction
      extends FormulaFunctionBase
  {
    private static final FormulaValue[] EMPTY_VALUES = new FormulaValue[0];

    /**
     * The Constructor.
     *
     *  @param arguments The arguments for the function
     */
    public SplitFunction(FormulaFunctionArgumentDefinition[] arguments)
    {
      super("Split", "split", arguments);
    }

    /**
     * Validate that the arguments are correct.  The count must be -1, 0 or
     * a positive integer, and the compare value must be 0 or 1.
     *  @return FormulaValueType   the type of the result of evaluate
     *  @param args the argument list.  The FormulaValue object
     *    referenced by each of the array elements may be null.
     *  @param environment the environment in which to evaluate this function
     *  @exception FormulaFunctionCallException thrown to describe the errors
     */
    public FormulaValueType validate(
        FormulaValueReference args[], FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
      // these are required for this function
      environment.getFormulaInfo().dependsOnStringComparison(true);

      if (args.length >= 3)
      {
        FormulaValue value = args[2].getFormulaValue();
        if (value != null)
        {
          int count = ((NumberValue)value).getInt();
          // A count of -1 means "no limit", 0 is accepted, and any value below -1 is rejected.
          if (count < -1)
          {
            throw new FormulaFunctionArgumentException(
                "JRC00002486",
                "",
                FormulaResources.getResources(),
                "ArgumentOutOfRange",
                2);
          }
        }
      }
      if (args.length == 4)
      {
        FormulaValue value = args[3].getFormulaValue();
        if (value != null)
        {
          int compare = ((NumberValue)value).getInt();
          if ( (compare != 0) && (compare != 1))
          {
            throw new FormulaFunctionArgumentException(
                "JRC00002487",
                "",
                FormulaResources.getResources(),
                "BadCompareValue",
                3);
          }
        }
      }
      return FormulaValueType.stringArray;
    }

    /**
     * Evaluate the Split function.
     *
     *  @param args  the arguments to the function.
     *  @param environment the environment in which to evaluate this function
     *  @return  the FormulaValue that is the result, which is an ArrayValue.
     *  @exception FormulaFunctionCallException thrown if evaluation fails
     */
    public FormulaValue evaluate(
        FormulaValueReference args[], FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
      validate(args, environment);
      String ss = ( (StringValue)args[0].getFormulaValue()).getString();
      String delimiter = " ";

      if (args.length >= 2)
      {
        delimiter = ( (StringValue)args[1].getFormulaValue()).getString();
      }

      boolean allSs = true;
      int remainingSs = -1;

      if (args.length >= 3)
      {
        remainingSs = ( (NumberValue)args[2].getFormulaValue()).getInt();
      }

      // Any count other than -1 caps the result. The loop stops once only one element is left to
      // produce, so the remainder of the input becomes the last element.
      if (remainingSs != -1)
      {
        allSs = false;
      }

      boolean compareInsensitively = false;

      if (args.length == 4)
      {
        compareInsensitively =
            ( ( (NumberValue)args[3].getFormulaValue()).getInt() == 1);
      }

      // An empty input gives an empty array rather than an array holding one empty string.
      if (ss.length() == 0)
      {
        return( ArrayValue.fromArray(EMPTY_VALUES, FormulaValueType.string) );
      }

      StringValue substring = null;
      // The default delimiter is a single space, which applies when only the input string is
      // given.
      int dLength = delimiter.length();
      String sMatch = ss;
      int pos = 0;

      if (dLength > 0)
      {
        List subStrings = new ArrayList();

        // Only the copies used for matching are lowercased, with the report locale. Positions
        // found in sMatch are used to cut the original string ss, so lowercasing keeps each
        // string's length unchanged.
        if (compareInsensitively)
        {
          Locale locale = environment.getFormulaContext().getLocale();
          sMatch = lowerSameLength(sMatch, locale);
          delimiter = lowerSameLength(delimiter, locale);
        }

        // The count is tested before indexOf so that no search is done once the limit is reached.
        // For example, splitting "a,b,c" on "," with a count of 2 gives ["a", "b,c"], and a count
        // of 0 or 1 gives the whole string as the single element.
        while ( (allSs || (remainingSs > 1)) &&
               ( (pos = sMatch.indexOf(delimiter)) != -1))
        {
          remainingSs--;
          substring = StringValue.fromString( StringUtil.left(ss, pos));
          subStrings.add(substring);
          pos += dLength;
          // ss and sMatch are advanced past the delimiter together so that their positions stay
          // aligned.
          ss = StringUtil.mid(ss, pos);
          sMatch = StringUtil.mid(sMatch, pos);
        }
        // Whatever follows the last delimiter, even if it is empty, is always added as the final
        // element; for example, "a," gives ["a", ""].
        substring = StringValue.fromString( ss);
        subStrings.add(substring);
        return( ArrayValue.fromList(subStrings) );
      }
      else
      {
        // an empty delimiter yields the whole input as the only element
        return( ArrayValue.fromSingleValue( args[0].getFormulaValue() ) );
      }
    }

    // Lowercases each character with the locale, keeping any character whose lowercase form has
    // a different length, so positions stay aligned with the original.
    private static String lowerSameLength(String s, Locale locale)
    {
      StringBuilder sb = new StringBuilder(s.length());
      for (int i = 0; i < s.length(); i++)
      {
        String c = s.substring(i, i + 1);
        String l = c.toLowerCase(locale);
        sb.append(l.length() == 1 ? l : c);
      }
      return sb.toString();
    }
  }
}
