/*
 * Defines two functions, MakeArray and Array, that build an array from their arguments, using one
 * function class registered under both names. validate checks that no argument is itself an array
 * and folds the argument types into one common element type. evaluate repeats that check, coerces
 * every argument to the element type in a pooled buffer and wraps the result in an array value.
 */
package com.jalrolor.reports.formulas.functions.array;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.ArrayPool;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class ArrayMakerFactory implements FormulaFunctionFactory {

  private ArrayMakerFactory() {}

  private static final FormulaFunctionFactory instance = new ArrayMakerFactory();

  public static FormulaFunctionFactory getInstance() {

    return instance;

  }

  /**
   * This count must match the cases that getFunctionInstance handles, which are index 0 and index
   * 1.
   */
  public int getNFunctionInstances() {

    return 2;

  }

  /**
   * Index 0 gives MakeArray and index 1 gives Array; any other index throws
   * IndexOutOfBoundsException.
   */
  public FormulaFunctionDefinition getFunctionInstance(final int index) {

    switch (index) {

      case 0:
        return makeArray;

      case 1:
        return array;

      default:
        throw new IndexOutOfBoundsException();

    }

  }

  public static final FormulaFunctionDefinition makeArray = new ArrayMakerFunction("MakeArray",
      "makearray");

  /**
   * Behaves the same as makeArray, except that this one is built with the basic formula syntax and
   * the extra constructor flags.
   */
  public static final FormulaFunctionDefinition array = new ArrayMakerFunction("Array",
      "array",
      FormulaInfo.Syntax.basicSyntax);

  private static class ArrayMakerFunction extends FormulaFunctionBase {

    private static final FormulaFunctionArgumentDefinition[] arguments =
        { CommonArguments.remainingValues };

    public ArrayMakerFunction(final java.lang.String name, final java.lang.String identifier) {

      super(name, identifier, arguments);

    }

    public ArrayMakerFunction(final java.lang.String name,
                              final java.lang.String identifier,
                              final FormulaInfo.Syntax formulaSyntax) {

      super(name, identifier, arguments, false, formulaSyntax, true);

    }

    public boolean allowNullArguments() {

      return true;

    }

    public FormulaValueType validate(final FormulaValueReference[] arguments,
                                     final FormulaEnvironment container) throws FormulaFunctionCallException {

      // Zero arguments cannot give an element type, so the call fails before any argument is read.
      if (arguments.length < 1) {

        throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(),
                                               "NotEnoughArguments");

      }

      FormulaValueType type = arguments[0].getFormulaValueType();

      if (type.isArray()) {

        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
                                                   "NoArraysInArrays",
                                                   0);

      }

      // Each later argument is checked for being an array and then merged into the running type.
      // The error carries the index of the argument that failed, so for the arguments (number,
      // array) it names index 1.
      for (int i = 1; i < arguments.length; ++i) {

        FormulaValueType type2 = arguments[i].getFormulaValueType();

        if (type2.isArray()) {

          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
                                                     "NoArraysInArrays",
                                                     i);

        }

        type = FormulaValueUtil.commonType(type, type2);

        // A null common type means the argument types cannot share one element type. The error
        // again names the argument that broke the fold.
        if (type == null) {

          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
                                                     "IncompatibleMakeArrayTypes",
                                                     i);

        }

      }

      return type.getArrayFormulaValueType();

    }

    public FormulaValue evaluate(final FormulaValueReference[] argumentValues,
                                 final FormulaEnvironment container) throws FormulaFunctionCallException {

      // Calling validate again both rechecks the arguments and yields the element type that every
      // value is coerced to.
      final FormulaValueType resultType = validate(argumentValues,
                                                   container).getNonArrayFormulaValueType();

      // The buffer is requested for the argument count, and its slots are filled in argument
      // order.
      final FormulaValue[] elementValues = ArrayPool.borrowFormulaValues(argumentValues.length,
                                                                 container);

      try {

        for (int i = 0; i < argumentValues.length; ++i) {

          elementValues[i] = FormulaValue.coerce(argumentValues[i].getFormulaValue(),
                                                 resultType);

        }

        return ArrayValue.fromArray(elementValues);

      } finally {

        // The buffer goes back to the pool in finally, so it is released even when a coercion
        // throws.
        ArrayPool.releaseFormulaValues(elementValues, container);

      }

    }

  }

}
