package com.jalrolor.reports.formulas.functions.range;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueTypeReference;
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * <p>
 * This is the factory for IncludesBoundFunction. It provides a way of producing instances
 * of the class.
 * </p>
 */
class IncludesBoundFunctionFactory implements FormulaFunctionFactory
{

  private static IncludesBoundFunctionFactory instance = new IncludesBoundFunctionFactory();

  private IncludesBoundFunctionFactory() {}

  public static IncludesBoundFunctionFactory getInstance()
  {
    return instance;
  }

  /**
   * <p>
   * One argument list per supported type of x.
   * </p>
   *
   * <p> It is ordered as follows:
   * <ul>
   *   <li> (NumberRange) </li>
   *   <li> (CurrencyRange) </li>
   *   <li> (DateRange) </li>
   *   <li> (TimeRange) </li>
   *   <li> (DateTimeRange) </li>
   *   <li> (StringRange) </li>
   *   <li> (NumberRangeArray) </li>
   *   <li> (CurrencyRangeArray) </li>
   *   <li> (DateRangeArray) </li>
   *   <li> (TimeRangeArray) </li>
   *   <li> (DateTimeRangeArray) </li>
   *   <li> (StringRangeArray) </li>
   * </ul>
   * </p>
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentsByType = {
    {new CommonArguments("x",FormulaValueTypeReference.numberRangeValue)},
    {new CommonArguments("x",FormulaValueTypeReference.currencyRangeValue)},
    {new CommonArguments("x",FormulaValueTypeReference.dateRangeValue)},
    {new CommonArguments("x",FormulaValueTypeReference.timeRangeValue)},
    {new CommonArguments("x",FormulaValueTypeReference.dateTimeRangeValue)},
    {new CommonArguments("x",FormulaValueTypeReference.stringRangeValue)},
    {new CommonArguments("x",FormulaValueTypeReference.numberRangeArrayValue)},
    {new CommonArguments("x",FormulaValueTypeReference.currencyRangeArrayValue)},
    {new CommonArguments("x",FormulaValueTypeReference.dateRangeArrayValue)},
    {new CommonArguments("x",FormulaValueTypeReference.timeRangeArrayValue)},
    {new CommonArguments("x",FormulaValueTypeReference.dateTimeRangeArrayValue)},
    {new CommonArguments("x",FormulaValueTypeReference.stringRangeArrayValue)}
  };

  /**
   * <p> Identifiers of the lower and upper bound variants of this function</p>
   */
  private static final String includesLowerBoundName = "includeslowerbound";
  /**
   * These names must match the identifiers passed in the static block, as evaluate compares them
   * by reference.
   */
  private static final String includesUpperBoundName = "includesupperbound";

  /**
   * <p> All different instances of IncludesBoundFunction with various types.</p>
   */
  private static ArrayList functionInstances = new ArrayList();

  /**
   * The same layout as HasBound applies: lower-bound overloads at positions 0 to 11, upper-bound
   * overloads at 12 to 23.
   */
  static
  {
    // build IncludesLowerBoundFunctions
    for (int i=0; i < argumentsByType.length; i++)
    {
      functionInstances.add(new IncludesBoundFunction("IncludesLowerBound",
                                                        "includeslowerbound",
                                                        argumentsByType[i]));

    }

    // build IncludesUpperBoundFunctions
    for (int i=0; i < argumentsByType.length; i++)
    {
      functionInstances.add(new IncludesBoundFunction("IncludesUpperBound",
                                                        "includesupperbound",
                                                        argumentsByType[i]));
    }
  }

  /**
   * <p> Returns the ith function instance of this function.</p>
   */
  public FormulaFunctionDefinition getFunctionInstance(int i){
    // An index outside 0 to size minus 1 makes ArrayList throw IndexOutOfBoundsException.
    return (IncludesBoundFunction) functionInstances.get(i);
  }

  /**
   * <p> Tells how many instances of IncludesBoundFunction there are.</p>
   *
   * @return an int that is the number of function instances
   */
  public int getNFunctionInstances(){
    return functionInstances.size();
  }

  /**
   *
   * <p>
   * This class implements the IncludesLowerBound and IncludesUpperBound functions.
   * </p>
   */
  private static class IncludesBoundFunction extends FormulaFunctionBase
  {

    /**
     * <p> This is the constructor for IncludesBoundFunction. It calls its super class constructor.</p>
     *
     * @param name a <code>String</code> containing the name of the function
     * @param identifier a <code>String</code> containing the identifier of the function
     * @param arguments a <code>FormulaFunctionArgumentDefinition[]</code> that is
     * the argument definitions of the function
     */
    public IncludesBoundFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments)
    {
      super(name, identifier, arguments);
    }

    /**
     * <p> Always returns <code>FormulaValueType.bool</code>.</p>
     *
     * @param arguments a <code>FormulaValueReference[]</code> that is
     * the aruments to the function.
     * @return the <code>FormulaValueType</code> of the BooleanValue
     * returned.
     * @exception FormulaFunctionCallException If something goes wrong.
     */
    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
      return FormulaValueType.bool;
    } //end validate

    /**
     * <p>
     * The evaluate method also does argument checking first. Then it will:
     * <ol>
     *  <li>if a single RangeValue then return if the bound on it is included.</li>
     *  <li>if an array then pick one range by comparing the bounds of its elements and
     *  return if the bound on that range is included; an empty array gives false.</li>
     * </ol>
     * </p>
     */
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
      // validate the given object
      validate(args, environment);

      // retrieve this reference
      FormulaValueReference reference = args[0];

      // retrieve this reference's value
      FormulaValue value = reference.getFormulaValue();

      // The following boolean expression defines whether it is the lower or upper bound that is tested for inclusion.
      // If the function identifier equals includesLowerBoundName, then it tests the lower bound for inclusion.
      // In all other cases, the upper bound is tested for inclusion.
      boolean isLowerBound = (getIdentifier() == includesLowerBoundName);

      // Either the single range or the one range picked from the array ends up here; the result
      // depends on this range alone.
      RangeValue firstRangeValue;

      // Note: the end result must be a single Range.
      // If what is passed in here is an array, this method has to make sure that it returns a single Range.

      Comparator comparator = environment.getFormulaService().getStringComparator();

      // If it is a single range value.
      if (value instanceof RangeValue)
      {
        firstRangeValue = (RangeValue) value;
      }
      // It must be an array of range values
      else
      {
        // retrieve an array of FormulaValue's
        FormulaValue arrValues[] = ((ArrayValue)value).getArray();

        // If there are no elements in the array, then simply return false automatically.
        if (arrValues.length == 0)
          return BooleanValue.FALSE;

        // since it will not be of length 0, item 0 of the array will retrieve something.

        // savedRange is a reference to a RangeValue
        RangeValue savedRange = (RangeValue)arrValues[0];

        // Go over the rest of the array and keep in savedRange the range selected by the comparison.
        int i=1;

        // This is a linear scan from i = 1. Each element is compared against the range kept so
        // far, and the kept range is replaced when compareRanges returns true for it.
        while (i < arrValues.length)
        {
          RangeValue range = (RangeValue)arrValues[i];
          FormulaValueUtil.ComparisonOp whichArg;

          // Determine if it is a "lower bound" or "upper bound" that is being tested.
          if (isLowerBound)
            whichArg = FormulaValueUtil.ComparisonOp.beforeStart;
          else // It is not a lower bound, but a upper bound
            whichArg = FormulaValueUtil.ComparisonOp.afterEnd;

          // The same string comparator from the environment is used for this comparison and for
          // the normalization below, so both treat string ranges alike.
          if (FormulaValueUtil.compareRanges(whichArg, range, savedRange, comparator))
          {
            savedRange = range; // save
          }
          i++;
        }
        firstRangeValue = savedRange;
      } //end else (array rather than single)

      // The range is normalized before its bound is checked; a null result is treated as not
      // including the bound.
      RangeValue rangeValue = FormulaValueUtil.normalizeRange(firstRangeValue, comparator);

      boolean result;

      // A bound counts as included only when it exists and its include flag is set; an open-ended
      // side always gives false.
      if (rangeValue == null)
        result = false;
      else if (isLowerBound)
        result = rangeValue.getStartValue() != null && rangeValue.getIncludeStart();
      else
        result = rangeValue.getEndValue() != null && rangeValue.getIncludeEnd();

      return BooleanValue.fromBoolean(result);
    } //end evaluate
  } //end IncludesBoundFunction
} //end IncludesBoundFunctionFactory
