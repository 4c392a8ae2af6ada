/*
 * Supplies eight formula definitions: Truncate under one formula syntax and Fix under the other.
 * Each covers a number, a number with places, a currency, and a currency with places. validate
 * rejects a non-integer places value and types the result as the first argument's type. evaluate
 * reruns that check, passes the scaled value and the places to NumberUtil.truncateToScale, and
 * rebuilds a value of the original type. The static block builds the argument lists before the
 * definitions that share them.
 */
package com.dranetor.reports.formulas.numeric;

import com.dranetor.reports.common.NumberUtil;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class TruncateFunctions implements FormulaFunctionProvider
{
    private static TruncateFunctions INSTANCE;
    /**
     * The rows are 0 number, 1 number with places, 2 currency, and 3 currency with places. Each
     * row is shared by the Truncate and Fix definitions of the same shape.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENTS;
    private static final FormulaFunctionDefinition[] DEFINITIONS;
    
    private TruncateFunctions() {
    }
    
    public static TruncateFunctions getInstance() {
        return TruncateFunctions.INSTANCE;
    }
    
    public FormulaFunctionDefinition getFunction(final int index) {
        return TruncateFunctions.DEFINITIONS[index];
    }
    
    public int getFunctionCount() {
        return TruncateFunctions.DEFINITIONS.length;
    }
    
    static {
        TruncateFunctions.INSTANCE = new TruncateFunctions();
        ARGUMENTS = new FormulaFunctionArgumentDefinition[][] { { FormulaFunctionArguments.numberArgument }, { FormulaFunctionArguments.numberArgument, FormulaFunctionArguments.placesArgument }, { FormulaFunctionArguments.currencyArgument }, { FormulaFunctionArguments.currencyArgument, FormulaFunctionArguments.placesArgument } };
        // The first four entries are Truncate and the last four Fix, each tagged with its own
        // syntax, so indexes 0 to 3 and 4 to 7 both line up with ARGUMENTS rows 0 to 3.
        DEFINITIONS = new FormulaFunctionDefinition[] { new TruncateFunction("Truncate", "truncate", TruncateFunctions.ARGUMENTS[0], FormulaInfo.Syntax.crystalSyntax), new TruncateFunction("Truncate", "truncate", TruncateFunctions.ARGUMENTS[1], FormulaInfo.Syntax.crystalSyntax), new TruncateFunction("Truncate", "truncate", TruncateFunctions.ARGUMENTS[2], FormulaInfo.Syntax.crystalSyntax), new TruncateFunction("Truncate", "truncate", TruncateFunctions.ARGUMENTS[3], FormulaInfo.Syntax.crystalSyntax), new TruncateFunction("Fix", "fix", TruncateFunctions.ARGUMENTS[0], FormulaInfo.Syntax.basicSyntax), new TruncateFunction("Fix", "fix", TruncateFunctions.ARGUMENTS[1], FormulaInfo.Syntax.basicSyntax), new TruncateFunction("Fix", "fix", TruncateFunctions.ARGUMENTS[2], FormulaInfo.Syntax.basicSyntax), new TruncateFunction("Fix", "fix", TruncateFunctions.ARGUMENTS[3], FormulaInfo.Syntax.basicSyntax) };
    }
    
    private static class TruncateFunction extends BaseFormulaFunction
    {
        public TruncateFunction(final String name, final String lowerCaseName, final FormulaFunctionArgumentDefinition[] definitions, final FormulaInfo.Syntax formulaKind) {
            super(name, lowerCaseName, definitions, false, formulaKind);
        }
        
        public FormulaValueType validate(final FormulaValueReference[] references, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Only the two-argument overloads have places, and only integrality is checked: 2.5
            // fails, while 2 or -1 passes. A null places value skips the check.
            if (references.length == 2 && references[1].getFormulaValue() != null && !((NumberValue)references[1].getFormulaValue()).isIntegerValue()) {
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "InvalidNumberOfDecimalPlaces", 1);
            }
            // The result type mirrors the first argument, so a currency truncates to a currency.
            return references[0].getFormulaValueType();
        }
        
        public FormulaValue evaluate(final FormulaValueReference[] references, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            this.validate(references, formulaEnvironment);
            // Number and currency arguments are both read as NumericValue. Working in the scaled
            // double and writing back with fromScaledDouble keeps each type's scaling.
            final double value = ((NumericValue)references[0].getFormulaValue()).getScaledDouble();
            // Places stays 0 for the one-argument overloads; otherwise it is read from the number
            // argument as an int.
            int places = 0;
            if (references.length == 2) {
                places = ((NumberValue)references[1].getFormulaValue()).getInt();
            }
            // The type is read from the argument value itself and decides which factory rebuilds
            // the result.
            final boolean isCurrency = references[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency;
            final double truncated = NumberUtil.truncateToScale(value, places);
            if (isCurrency) {
                return CurrencyValue.fromScaledDouble(truncated);
            }
            return NumberValue.fromScaledDouble(truncated);
        }
    }
}
