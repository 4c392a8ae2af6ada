/*
 * Supplies Maximum and Minimum over an array or a range. An array is first reduced to its largest
 * or smallest element. When that element is itself a range, or the argument was a range, the
 * result is the end of the normalized range for Maximum or its start for Minimum, and a missing
 * endpoint becomes the zero value of the base type. validate returns the base type and marks
 * string arguments as depending on string comparison.
 */
package com.jalrolor.reports.formulas.functions.array;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.SelectiveFormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.Comparator;

class MinMaxFactory implements FormulaFunctionFactory {

  private static MinMaxFactory instance = new MinMaxFactory();

  private MinMaxFactory() {}

  public static MinMaxFactory getInstance() {

    return instance;

  }

  private static final FormulaFunctionArgumentDefinition[] anyValueArguments =
      { CommonArguments.anyValue };

  /**
   * The identifier decides the direction, and evaluate checks it against maximumName.
   */
  private static FormulaFunctionDefinition[] functions = {
    new MinMaxFunction("Maximum", "maximum", anyValueArguments),
    new MinMaxFunction("Minimum", "minimum", anyValueArguments)
  };

  private static final String maximumName = "maximum";

  private static final String minimumName = "minimum";

  public FormulaFunctionDefinition getFunctionInstance(final int i) {

    return functions[i];

  }

  public int getNFunctionInstances() {

    return functions.length;

  }

  private static class MinMaxFunction extends FormulaFunctionBase implements
      SelectiveFormulaFunctionDefinition {

    public MinMaxFunction(final java.lang.String name,
                          final java.lang.String identifier,
                          final FormulaFunctionArgumentDefinition[] arguments) {

      super(name,
            identifier,
            arguments);

    }

    @Override
    public boolean accepts(final FormulaValueReference[] arguments) {

      // Accepts any range or array argument, whatever its element type.
      return arguments[0].getFormulaValueType().isRange() || arguments[0].getFormulaValueType().isArray();

    }

    public FormulaValueType validate(final FormulaValueReference[] arguments,
                                     final FormulaEnvironment container) throws FormulaFunctionCallException {

      // Registers on the formula info that string comparison is involved, because evaluate orders
      // elements with the service's string comparator.
      if (arguments[0].getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.string) {

        container.getFormulaInfo().dependsOnStringComparison(true);

      }

      // The result has the element type, so Maximum of a number array is a number.
      return arguments[0].getFormulaValueType().getBaseFormulaValueType();

    }

    public FormulaValue evaluate(final FormulaValueReference[] arguments,
                                 final FormulaEnvironment container) throws FormulaFunctionCallException {

      validate(arguments, container);

      boolean max = (this.getIdentifier() == maximumName);

      FormulaValue now = arguments[0].getFormulaValue();

      FormulaValue result = null;

      /*
       * First convert an array to the min/max
       */

      if (now instanceof ArrayValue) {

        FormulaValue[] contents = ((ArrayValue)now).getArray();

        boolean rangeArray = now.getFormulaValueType().isRangeArray();

        // An empty array has no extreme, so it fails with ZeroElementArray on argument 0.
        if (contents.length < 1) {

          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
                                                     "ZeroElementArray",
                                                     0);

        }

        result = contents[0]; // record the first value
        Comparator comparator = container.getFormulaService().getStringComparator();

        for (int i = 1; i < contents.length; ++i) {

          FormulaValue next = contents[i];

          if (rangeArray) {

            // For range arrays the kept range is replaced unless it reaches beyond the end (for max)
            // or before the start (for min) of the next one, so on ties the later range wins.
            if (!FormulaValueUtil.compareRanges(max
                ? FormulaValueUtil.ComparisonOp.afterEnd
                : FormulaValueUtil.ComparisonOp.beforeStart,
                                                (RangeValue)result,
                                                (RangeValue)next,
                                                comparator)) {

              result = next;

            }

          } else {

            // compareNullable orders the kept value against the next one. For plain values,
            // Maximum([3, 7, 5]) keeps 3, takes 7, then keeps 7 because comparing 7 with 5 gives a
            // positive result.
            int c = FormulaValueUtil.compareNullable(result, next, comparator);

            // A value is replaced only when the comparison is strict, so among equal values the
            // first one is kept.
            if (max ? (c < 0) : (c > 0)) {

              result = next;

            }

          }

        }

        // A winning range is handed to the range step below. A plain winner is returned unchanged,
        // because now still holds the array.
        if (result instanceof RangeValue) {

          now = result;

        }

      }

      /*
       * Now convert a range to the min/max
       */

      if (now instanceof RangeValue) {

        // The endpoint is read from the normalized range rather than the raw one; for example,
        // Minimum of a range from 2 to 9 yields its start value.
        FormulaValue range = FormulaValueUtil.normalizeRange((RangeValue)now,
                                                             container.getFormulaService().getStringComparator());

        if (max) {

          result = ((RangeValue)range).getEndValue();

        } else {

          result = ((RangeValue)range).getStartValue();

        }

        // A range with no endpoint on the chosen side yields the zero value of its base type
        // instead of null.
        if (result == null) {

          result = FormulaValue.makeZeroValue(range.getFormulaValueType().
                                              getBaseFormulaValueType());

        }

      }

      return result;

    }

  }

}
