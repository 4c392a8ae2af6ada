/*
 * Supplies the single UBound function, which accepts an array or a range array and returns its
 * element count as a number. validate rejects any other argument type with ArrayRequired. evaluate
 * runs validate first, so a non-array fails with that error before the cast to ArrayValue.
 */
package com.jalrolor.reports.formulas.functions.array;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class UBoundFactory implements FormulaFunctionFactory {

  private static UBoundFactory instance = new UBoundFactory();

  private UBoundFactory() {}

  public static UBoundFactory getInstance() {

    return instance;

  }

  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
    { CommonArguments.anyValue }
  };

  /**
   * getFunctionInstance accepts only index 0; any other index throws from the array access.
   */
  private static FormulaFunctionDefinition[] functions = {
    new UBoundFunction(argumentDefinitions[0])
  };

  public FormulaFunctionDefinition getFunctionInstance(final int i) {

    return functions[i];

  }

  public int getNFunctionInstances() {

    return functions.length;

  }

  private static class UBoundFunction extends FormulaFunctionBase {

    public UBoundFunction(final FormulaFunctionArgumentDefinition[] arguments) {

      super("UBound", "ubound", arguments);

    }

    public FormulaValueType validate(final FormulaValueReference[] arguments,
                                     final FormulaEnvironment container) throws FormulaFunctionCallException {

      FormulaValueType type = arguments[0].getFormulaValueType();

      // Range arrays are checked explicitly alongside plain arrays, and both yield a number.
      if (type.isArray() || type.isRangeArray()) {
        return FormulaValueType.number;
      }

      // Every other argument type fails here, at validation, instead of at the cast in evaluate.
      throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(),
                                             "ArrayRequired");

    }

    public FormulaValue evaluate(final FormulaValueReference[] arguments,
                                 final FormulaEnvironment container) throws FormulaFunctionCallException {

      // dummy evaluation to ensure that we can use the array argument
      validate(arguments, container);

      ArrayValue array = (ArrayValue)arguments[0].getFormulaValue();

      // The result is the element count, so UBound of a three-element array is 3 and of an empty
      // array 0.
      long length = array.getLength();

      return NumberValue.fromLong(length);

    }

  }

}
