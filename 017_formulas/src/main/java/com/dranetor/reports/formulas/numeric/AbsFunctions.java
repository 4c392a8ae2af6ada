/*
 * Supplies the Abs formula function in two overloads, one for a number argument and one for a
 * currency argument. validate reports the argument's own type as the result type. evaluate flips
 * the sign of a negative scaled value and rebuilds a value of that same type. The static block
 * builds the argument lists before the definitions that use them.
 */
package com.dranetor.reports.formulas.numeric;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class AbsFunctions implements FormulaFunctionProvider
{
    private static AbsFunctions INSTANCE;
    /**
     * Row 0 is the number overload and row 1 the currency overload; DEFINITIONS keeps that order.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENTS;
    private static final FormulaFunctionDefinition[] DEFINITIONS;
    
    private AbsFunctions() {
    }
    
    public static AbsFunctions getInstance() {
        return AbsFunctions.INSTANCE;
    }
    
    public FormulaFunctionDefinition getFunction(final int index) {
        return AbsFunctions.DEFINITIONS[index];
    }
    
    public int getFunctionCount() {
        return AbsFunctions.DEFINITIONS.length;
    }
    
    static {
        AbsFunctions.INSTANCE = new AbsFunctions();
        ARGUMENTS = new FormulaFunctionArgumentDefinition[][] { { FormulaFunctionArguments.numberArgument }, { FormulaFunctionArguments.currencyArgument } };
        DEFINITIONS = new FormulaFunctionDefinition[] { new AbsFunction(AbsFunctions.ARGUMENTS[0]), new AbsFunction(AbsFunctions.ARGUMENTS[1]) };
    }
    
    private static class AbsFunction extends BaseFormulaFunction
    {
        public AbsFunction(final FormulaFunctionArgumentDefinition[] definitions) {
            super("Abs", "abs", definitions);
        }
        
        /**
         * The result type follows the argument, so Abs of a currency stays a currency.
         */
        public FormulaValueType validate(final FormulaValueReference[] references, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            return references[0].getFormulaValueType();
        }
        
        public FormulaValue evaluate(final FormulaValueReference[] references, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Number and currency values are both read as NumericValue. The value is taken scaled
            // and written back scaled, so the currency scaling is kept.
            final NumericValue doubleValue = (NumericValue)references[0].getFormulaValue();
            double value = doubleValue.getScaledDouble();
            final boolean isCurrency = doubleValue.getFormulaValueType() == FormulaValueType.currency;
            // For example, a currency of -12.50 becomes a currency of 12.50, while zero and
            // positive values pass through. A -0.0 also stays as it is, since it does not compare
            // below 0.0.
            if (value < 0.0) {
                value = -value;
            }
            if (isCurrency) {
                return CurrencyValue.fromScaledDouble(value);
            }
            return NumberValue.fromScaledDouble(value);
        }
    }
}
