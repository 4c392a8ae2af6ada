/*
 * Supplies the Count and DistinctCount functions, which accept either an array or a date or time
 * range. For an array, Count gives the element count, and DistinctCount gives the number of
 * elements left after dropping each one equal to an earlier one under the service's string
 * comparator. For a range, both functions give the number of dates or time values the endpoints
 * span, adjusted for open ends and never below zero.
 */
package com.jalrolor.reports.formulas.functions.array;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.SelectiveFormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.Comparator;

class CountFactory implements FormulaFunctionFactory {

  private static CountFactory instance = new CountFactory();

  private CountFactory() {}

  public static CountFactory getInstance() {

    return instance;

  }

  private static final FormulaFunctionArgumentDefinition[] anyValueArguments =
      { CommonArguments.anyValue };

  /**
   * Both functions share one class and one argument list, and evaluate tells them apart by
   * identifier.
   */
  private static FormulaFunctionDefinition[] functions = {
    new CountFunction("Count", "count", anyValueArguments),
    new CountFunction("DistinctCount", "distinctcount", anyValueArguments)
  };

  private static final String countName = "count";

  private static final String distinctCountName = "distinctcount";

  public FormulaFunctionDefinition getFunctionInstance(final int i) {

    return functions[i];

  }

  public int getNFunctionInstances() {

    return functions.length;

  }

  private static class CountFunction extends FormulaFunctionBase implements
      SelectiveFormulaFunctionDefinition {

    private static final int SECONDS_PER_DAY = 24 * 60 * 60;

    public CountFunction(final java.lang.String name,
                         final java.lang.String identifier,
                         final FormulaFunctionArgumentDefinition[] arguments) {

      super(name, identifier, arguments);

    }

    @Override
    public boolean accepts(final FormulaValueReference[] arguments) {

      // Arrays and date or time ranges are accepted; every other type, including other range
      // types, is refused.
      FormulaValueType type = arguments[0].getFormulaValueType();

      return type.isArray() || type == FormulaValueType.dateRange ||
          type == FormulaValueType.timeRange;

    }

    public FormulaValueType validate(final FormulaValueReference[] arguments,
                                     final FormulaEnvironment container) throws FormulaFunctionCallException {

      // Every accepted argument gives a number, so no further checks are made here.
      return FormulaValueType.number;

    }

    public FormulaValue evaluate(final FormulaValueReference[] arguments,
                                 final FormulaEnvironment container) throws FormulaFunctionCallException {

      validate(arguments, container);

      FormulaValueType argType = arguments[0].getFormulaValueType();

      if (argType.isArray()) {

        FormulaValue[] contents = ((ArrayValue)arguments[0].getFormulaValue()).getArray();

        // Count returns this length as it stands, and DistinctCount replaces it below.
        int count = contents.length;

        if (this.getIdentifier() == CountFactory.distinctCountName) {

          Comparator comparator = container.getFormulaService().getStringComparator();

          ArrayList uniqueValues = new ArrayList();

          for (int i = 0; i < contents.length; ++i) {

            // The first element is always kept, and each later one is dropped if it equals any
            // kept value, so [a, b, a] counts 2. Each element is scanned against all kept values,
            // so the whole pass is quadratic in the array length.
            if (!(uniqueValues.size() == 0) && containsValue(uniqueValues,
                                                             contents[i],
                                                             comparator)) {

              continue;

            }

            uniqueValues.add(contents[i]);

          }

          count = uniqueValues.size();

        }

        return NumberValue.fromLong(count);

      } else {

        // Anything that is not an array arrives here only as a date or time range, according to
        // accepts.
        CrystalAssert.assertTrue(argType.isRange());

        long count = 0;

        RangeValue range = (RangeValue)arguments[0].getFormulaValue();

        switch (argType.getBaseFormulaValueType().value()) {

          case 9: { // date

            // A range missing either endpoint leaves the count at 0, and the endpoint adjustments
            // below cannot push it under zero.
            if (range.getStartValue() != null && range.getEndValue() != null) {

              DateValue startDate = (DateValue)range.getStartValue();

              // Both endpoints count when closed, so start 10 and end 12 give 12 - 10 + 1 = 3.
              count = ((DateValue)range.getEndValue()).getCRDate() -
                  startDate.getCRDate() + 1;

            }

            break;

          }

          case 10: { // time

            if (range.getStartValue() != null && range.getEndValue() != null) {

              TimeValue startTime = (TimeValue)range.getStartValue();

              count = ((TimeValue)range.getEndValue()).getCRTime() -
                  startTime.getCRTime() + 1;

              // An end earlier than the start wraps past one day: start 86399 and end 0 give 0 -
              // 86399 + 1 = -86398, and adding 86400 gives 2.
              if (count < 1) {

                count += SECONDS_PER_DAY;

              }

            }

            break;

          }

          // Not reached for accepted arguments; the assertion fires and 0 is returned without any
          // endpoint adjustment.
          default:
            CrystalAssert.assertTrue(false);

            return NumberValue.fromLong(0);

        }

        /*
         * deal with closed/open endpoints
         */

        if (!range.getIncludeStart()) {

          // Each open endpoint removes one value, so the date range 10 to 12, open at both ends,
          // counts 3 - 1 - 1 = 1.
          --count;

        }

        if (!range.getIncludeEnd()) {

          --count;

        }

        // Clamping keeps the result at 0 when the open ends exceed the span; for example, equal
        // open endpoints give 1 - 2 = -1.
        if (count < 0) {

          count = 0;

        }

        return NumberValue.fromLong(count);

      }

    }

    /**
     * Compares with FormulaValueUtil.equalValues using the given comparator and stops at the first
     * match.
     */
    private boolean containsValue(final java.util.ArrayList uniqueValues,
                                  final FormulaValue value,
                                  final Comparator comparator) {

      for (int i = 0; i < uniqueValues.size(); ++i) {

        if (FormulaValueUtil.equalValues((FormulaValue)uniqueValues.get(i),
                                         value,
                                         comparator)) {

          return true;

        }

      }

      return false;

    }

  }

}
