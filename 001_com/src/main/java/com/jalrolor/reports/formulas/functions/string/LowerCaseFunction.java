/*
 * Defines a one-argument formula function that returns its string argument lowercased according to
 * the formula client's locale. The constructors differ only in whether a syntax value is passed to
 * the base class; both use the same static argument list. Validate performs no checks and always
 * reports a string result, and evaluate does not call validate itself.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;

/***
 * Converts a string to lowercase using Java's toLowerCase() with the formula client's locale.
 */
class LowerCaseFunction extends FormulaFunctionBase {
  /**
   * The single string argument definition is static, so every instance shares it.
   */
  private static FormulaFunctionArgumentDefinition[] argumentDefinitions = new FormulaFunctionArgumentDefinition[] {
    CommonArguments.strX };

  public LowerCaseFunction(String name, String shortName) {
    super(name, shortName, argumentDefinitions);
  }

  /**
   * This uses the same argument list but also passes false and the given syntax to the base
   * constructor.
   */
  public LowerCaseFunction(String name, String shortName, FormulaInfo.Syntax syntax) {
    super(name, shortName, argumentDefinitions, false, syntax);
  }

  @Override
  public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment)
    throws FormulaFunctionCallException {

    // No argument checks are done; the reported type is string for every input.
    return FormulaValueType.string;
  }

  /***
   * Returns lowercase string (FormulaValue) object, which contains the input string with the contents converted to lowercase.
   */
  @Override
  public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnvironment)
    throws FormulaFunctionCallException {

    StringValue argVal = (StringValue)args[0].getFormulaValue();
    String argStr = argVal.getString();

    // The result depends on the client's locale: under a Turkish locale "TITLE" becomes "tıtle"
    // with a dotless ı, whereas an English locale gives "title".
    String result = argStr.toLowerCase(formulaEnvironment.getFormulaClient().getLocale());
    return StringValue.fromString(result);
  }
}
