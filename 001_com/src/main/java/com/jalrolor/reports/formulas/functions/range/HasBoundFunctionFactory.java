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
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

/**
 * <p>
 * Factory for the HasLowerBound and HasUpperBound functions.  This class builds a HasBoundFunction
 * for each valid type of x.
 * </p>
 */
class HasBoundFunctionFactory implements FormulaFunctionFactory
{

  /**
   * The static fields initialize in textual order, so argumentsByType and functionInstances must
   * stay declared before the static block that reads them.
   */
  private static HasBoundFunctionFactory instance = new HasBoundFunctionFactory();

  private HasBoundFunctionFactory() {}

  public static HasBoundFunctionFactory getInstance()
  {
    return instance;
  }

  private static final String lowerBoundName = "haslowerbound";
  private static final String upperBoundName = "hasupperbound";

  /**
   * <p>
   * One argument list per supported type of x.
   * </p>
   *
   * <p>It is ordered as follows:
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
   * <p> A list of all the functions this class supports. </p>
   * <p> First one HasLowerBound per entry of argumentsByType, then one HasUpperBound
   * per entry, both in the order of argumentsByType. </p>
   */
  private static ArrayList functionInstances = new ArrayList();

  /**
   * The list holds 12 lower-bound overloads at positions 0 to 11, then 12 upper-bound overloads at
   * 12 to 23; getFunctionInstance indexes into this order.
   */
  static
  {
    // build HasLowerBound
    for (int i=0; i < argumentsByType.length; i++)
    {
       // The identifier literal equals lowerBoundName and is interned with it, which the reference
       // comparison in evaluate depends on.
       functionInstances.add(new HasBoundFunction("HasLowerBound", "haslowerbound", argumentsByType[i]));
    }

    // build HasUpperBound
    for (int i=0; i<argumentsByType.length; i++)
    {
      functionInstances.add(new HasBoundFunction("HasUpperBound", "hasupperbound", argumentsByType[i]));
    }
  }




  /**
   * <p> Returns the ith function instance of this function. </p>
   */
  public FormulaFunctionDefinition getFunctionInstance(int i)
  {
    // An index outside 0 to size minus 1 makes ArrayList throw IndexOutOfBoundsException.
    return (HasBoundFunction) functionInstances.get(i);
  }

  /**
   * <p> Return the number of instances of this function </p>
   * @return number of overloads of HasLower/UpperBound
   */
  public int getNFunctionInstances()
  {
    return functionInstances.size();
  }

  /**
   * <p>
   * This class represents the HasLower/UpperBound function
   * implementation. The Function Identifier throughout the implementation is either haslowerbound or hasupperbound.
   * </p>
   */
  private static class HasBoundFunction extends FormulaFunctionBase
  {
    /**
     * <p> Each HasBoundFunction with the same name and identifier will
     * have different arguments.</p>
     *
     * @param displayName the display name to pass to call the parent
     * constructor
     * @param identifier the identifier to pass to call the parent
     * constructor
     * @param argument an argument definition with a different type for
     * each different HasBoundFunction passed to the parent constructor
     */
    public HasBoundFunction(String displayName, String identifier, FormulaFunctionArgumentDefinition[] argument)
    {
      super(displayName, identifier, argument);
    }

    /**
     * <p> Always returns <code>FormulaValueType.bool</code>.</p>
     *
     * @param arguments a <code>FormulaValueReference[]</code> that is
     * the aruments to validate.
     * @return the <code>FormulaValueType</code> returned.
     * @exception FormulaFunctionCallException If something goes wrong.
     */
    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
      return FormulaValueType.bool;
    } //end validate

    /**
     * <p>
     * Checks whether the range has a start/end value.
     * It returns True if
     * <ol>
     *  <li>the argument is a single range that has the bound</li>
     *  <li>the argument is a non-empty array whose elements are all non-null ranges that have the bound</li>
     * </ol>
     * </p>
     * <p>
     * Returns False in any other case.
     * </p>
     */
    public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
      // validate the given object
      validate(args, environment);

      // Retrieve the reference
      FormulaValueReference reference = args[0];

      // Retrieve the value from this reference
      FormulaValue value = reference.getFormulaValue();

      // This compares references, not contents. It works only because both sides are the same
      // interned literal; an identifier built at runtime would always count as upper bound.
      boolean isLower = (getIdentifier() == lowerBoundName);

      // If it is a single range value.
      if (value instanceof RangeValue)
      {
        // An instanceof test already succeeded, so this cast cannot yield null; the null check
        // below never fires.
        RangeValue singleRange = (RangeValue) value;

        // If the item is null, then there is no value. Therefore return false.
        if (singleRange == null)
          return BooleanValue.FALSE;

        // Return whether the item actually has a lower/upper bound.
        return BooleanValue.fromBoolean(isLower ? singleRange.getStartValue() != null :
                                                  singleRange.getEndValue() != null);

      }
      else // It must be an array of range values
      {
        // Any non-range value is taken to be an array, as the argument definitions admit only
        // range and range-array types.
        FormulaValue arrValues[] = ((ArrayValue)value).getArray();

        // If there are no elements in the array, then simply return false automatically.
        if (arrValues.length == 0)
          return BooleanValue.FALSE;

        int i=0;

        RangeValue currentRange;

        // A do-while is safe here because the empty array has already returned, so arrValues[0]
        // exists.
        do {
          currentRange = (RangeValue)arrValues[i ++];

          // If there is no range value, then simply return false.
          if (currentRange == null)
            return BooleanValue.FALSE;

          // If the current range does not have a lower/upper bound, then return false.
          boolean currentItemHasBound = isLower ? currentRange.getStartValue() != null : currentRange.getEndValue() != null;

          // The loop stops at the first element without the bound, so the result is true only if
          // every element has it.
          if (!currentItemHasBound)
            return BooleanValue.FALSE;

        }
        while (i < arrValues.length);
        // if we're here, we have a okay, operand and no nulls in the
        // array.
        return BooleanValue.TRUE;
      } //end else (array rather than single)
    } //end evaluate
  } //end HasBoundFunction
} //end HasBoundFunctionFactory
