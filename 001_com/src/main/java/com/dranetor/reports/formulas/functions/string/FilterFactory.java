/*
 * Supplies the Filter formula function in three overloads that take 2, 3 or 4 arguments: a string
 * array, a search string, an optional include flag and an optional compare mode.
 * getFunctionInstance returns one of three shared FilterFunction objects, each built from the
 * matching row of argumentDefinitions. evaluate first calls validate, which rejects a compare mode
 * other than 0 or 1. It then keeps, in input order, each non-null element for which "contains the
 * search string" equals the include flag. Compare mode 1 lowercases both sides with the context
 * locale before searching.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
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

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A factory class for the "filter" functions.</p>
 *
 * <p>The filter input arg is a Array of Strings and the output is also an array or strings satisfying the
 * filter test</p>
 */
class FilterFactory implements com.dranetor.reports.formulas.functions.FormulaFunctionFactory
{
  /**
   * The singleton instance of this class.
   */
  private static FilterFactory instance = new FilterFactory();

  /**
   * Default constructor. This is private as this is a "singleton" class.
   */
  private FilterFactory()
  {
  }

  /**
   * This method returns the singleton instance of this class.
   * @return the singleton instance
   */
  public static FilterFactory getInstance()
  {
    return instance;
  }

  public FormulaFunctionDefinition getFunctionInstance(int index) {
    // The index must be 0 to 2; any other value makes the array access throw
    // ArrayIndexOutOfBoundsException.
    return functions[index];
  }

  public int getNFunctionInstances() {
    return functions.length;
  }

  /**
   * Row i holds i + 2 arguments, so the rows run from the two-argument form up to the
   * four-argument form.
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    new FormulaFunctionArgumentDefinition[][]
      {
        new FormulaFunctionArgumentDefinition[]
            {
              CommonArguments.strArrayList,
              CommonArguments.searchString,
        },
        new FormulaFunctionArgumentDefinition[]
            {
              CommonArguments.strArrayList,
              CommonArguments.searchString,
              CommonArguments.include,
        },
        new FormulaFunctionArgumentDefinition[]
            {
              CommonArguments.strArrayList,
              CommonArguments.searchString,
              CommonArguments.include,
              CommonArguments.numberCompare
        }
    };

  /**
   * Each entry uses the argumentDefinitions row with the same index, so getFunctionInstance(0) is
   * the two-argument form.
   */
  private static final FormulaFunctionDefinition[] functions =
    new FormulaFunctionDefinition[]
      {
        new FilterFunction(argumentDefinitions[0]),
        new FilterFunction(argumentDefinitions[1]),
        new FilterFunction(argumentDefinitions[2])
      };

  private static class FilterFunction extends FormulaFunctionBase
  {
    private final static FormulaValue[] emptyValues = new FormulaValue[0];

    public FilterFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
      super("Filter","filter",argumentDefinitions);
    }

    public FormulaValueType validate(FormulaValueReference[] formulaValueReferences,
                                     FormulaEnvironment formulaEnvironment)
                      throws FormulaFunctionCallException
   {
      // do a value check on the last arg - if present
      if ( formulaValueReferences.length == 4 )   {
    	// A null value, meaning the argument is not yet known, skips the check; evaluate calls
    	// validate again once the values are present.
    	if ( formulaValueReferences[3].getFormulaValue() != null )  {
          int compareVal = ((NumberValue) formulaValueReferences[3].getFormulaValue()).getInt();

          // For example, a compare value of 2 throws, reporting argument position 3.
          if ( compareVal != 0 && compareVal != 1 ) {
             throw new FormulaFunctionArgumentException(
                                "JRC00002474",
                                "",
                                FormulaResources.getResources(),
                                "BadCompareValue" , 3);
          }
    	}
      }
      return FormulaValueType.stringArray;
    }

    public FormulaValue evaluate(FormulaValueReference[] formulaValueReferences,
                                 FormulaEnvironment formulaEnvironment)
                      throws FormulaFunctionCallException
    {
      // Repeating the range check here means the rest of evaluate only sees compare values of 0 or
      // 1.
      validate(formulaValueReferences, formulaEnvironment);

      FormulaValue[] inputValues = ((ArrayValue)formulaValueReferences[0].getFormulaValue()).getArray();
      String findStr = ((StringValue)formulaValueReferences[1].getFormulaValue()).getString();
      // Without a third argument, matching strings are kept.
      boolean include = true;

      if ( formulaValueReferences.length >= 3 )  {
         include = ((BooleanValue)formulaValueReferences[2].getFormulaValue()).getBoolean() ? true : false;
      }

      // fourth arg - by default we do case sensitive searches if fourth arg is missing
      boolean bCaseInSensitiveSearch = false;

      if (  formulaValueReferences.length == 4 )  {
        int compareVal = ((NumberValue) formulaValueReferences[3].getFormulaValue()).getInt();
        if ( compareVal == 1 ) {
            // caseInsensitive when 1 , as every other value is invalid
            bCaseInSensitiveSearch = true;
        }
      }

      int arraySize = inputValues.length;
      // The search string is lowercased once, before the loop, while each element is lowercased
      // inside it.
      if ( bCaseInSensitiveSearch )  {
         findStr = findStr.toLowerCase(formulaEnvironment.getFormulaContext().getLocale());
      }

      List<FormulaValue> accumValues = new ArrayList<FormulaValue>();

      for ( int i=0 ; i < arraySize ; i++ ) {

         // Null elements are dropped whatever the include flag says.
         if ( inputValues[i] != null )  {
            String inputStr = ((StringValue)inputValues[i]).getString();
            int index;
            if ( bCaseInSensitiveSearch )  {
               // The lowercased copy is used only for the search; the element's original text is
               // what goes into the result.
               index = inputStr.toLowerCase(formulaEnvironment.getFormulaContext().getLocale()).indexOf(findStr);
            }
            else  {
               index = inputStr.indexOf(findStr);
            }

            // Both sides are booleans, so include=true keeps matches and include=false keeps
            // non-matches. For example, ["Apple","pear","Grape"] with "ap" in case-sensitive mode
            // keeps only "Grape"; with mode 1 it keeps "Apple" and "Grape". An empty search string
            // gives index 0 for every element, so it matches them all.
            if ( (index != -1 ) == include )  {
               // we have to include this string
               accumValues.add(StringValue.fromString(inputStr));
            }
         }
      }

      // An empty result returns a shared zero-length array whose element type is given explicitly
      // as string.
      if ( accumValues.size() == 0 )  {
         // use static empty values to avoid allocation
         return ArrayValue.fromArray(
                                emptyValues,
                                FormulaValueType.string);
      }
      else  {
         return ArrayValue.fromList(accumValues);
      }
   }
  }
}
