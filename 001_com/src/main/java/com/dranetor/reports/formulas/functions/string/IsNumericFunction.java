package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.locale.FormatterCache;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.ibm.icu.text.DecimalFormatSymbols;

/**
 * Returns true if the give string is numeric
 *
 * <p>Numeric strings are all numeric characters, the locale's grouping and decimal separators
 * or '-' (assuming leading '-").<br>
 * So following will return true for isNumeric</p>
 *  <ul>
 *   <li>130,000</li>
 *   <li>123450.42</li>
 *   <li>-12345.3</li>
 *   <li>-12345</li>
 *   <li>-.34</li>
 *   <li>-.34</li>
 *  </ul>
 *
 */
class IsNumericFunction extends FormulaFunctionBase
{

  private static FormulaFunctionArgumentDefinition[] argumentDefinitions
                                                = new FormulaFunctionArgumentDefinition[]
                                                                {
                                                                    CommonArguments.strX
                                                                };
  public IsNumericFunction(String functionName, String languageName)
  {
    super(functionName, languageName, argumentDefinitions);
  }
  /**
   * This overload passes false and an explicit syntax to the base constructor, which the
   * two-argument form does not.
   */
  public IsNumericFunction(String functionName,String languageName,FormulaInfo.Syntax syntaxType) {
	  super(functionName,languageName,argumentDefinitions,false,syntaxType);
  }


  public FormulaValueType validate(FormulaValueReference[] formulaValueReferences,
                                     FormulaEnvironment formulaEnvironment)
                      throws FormulaFunctionCallException
  {
    return FormulaValueType.bool;
  }

  public FormulaValue evaluate(FormulaValueReference[] formulaValueReferences,
                                 FormulaEnvironment formulaEnvironment)
                      throws FormulaFunctionCallException
  {
    String x = ((StringValue)formulaValueReferences[0].getFormulaValue()).getString();

    // This function must understand currency and the currency symbol that appears in it...
    //   remove currency amounts
    // function adheres to a more white-box approach.

    DecimalFormatSymbols decimalFormatSymbols = FormatterCache.GetDecimalCurrencyFormatter(formulaEnvironment.getFormulaContext().getLocale()).getDecimalFormatSymbols();
    String locCurSymbol = decimalFormatSymbols.getCurrencySymbol();
    char locGroupingSeparator = decimalFormatSymbols.getGroupingSeparator();
    char locDecimalSeparator = decimalFormatSymbols.getDecimalSeparator();
    
   	// The currency symbol and minus sign are removed first, so "-$1,200.50" is tested as
   	// "1,200.50".
   	x = StringUtil.removeCurrencySymbol(x,locCurSymbol);
    x = StringUtil.removeNegativeSymbol(x);
    	
    // The grouping and decimal separators come from the locale's currency formatter symbols, so
    // what counts as numeric depends on the locale.
    return BooleanValue.fromBoolean( StringUtil.isNumeric(x,locGroupingSeparator,locDecimalSeparator));
  }
}
