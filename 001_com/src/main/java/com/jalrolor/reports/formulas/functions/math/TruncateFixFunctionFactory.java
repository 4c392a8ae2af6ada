/*
 * Provides two functions, truncate and fix, from one class, each in four overloads: number or
 * currency, with or without a count of decimal places. The first four definitions carry one syntax
 * value and the last four another, so each name is tied to one formula syntax. validate requires a
 * supplied place count to pass isIntegerValue and reports the first argument's type. evaluate
 * reruns it, passes the scaled value and the place count (0 when omitted) to
 * NumberUtil.truncateToScale, and wraps the result in the input's kind of value.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.NumberUtil;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class TruncateFixFunctionFactory implements FormulaFunctionFactory
{
    private static TruncateFixFunctionFactory instance;
    
    private TruncateFixFunctionFactory() {
    }
    
    public static TruncateFixFunctionFactory getInstance() {
        return TruncateFixFunctionFactory.instance;
    }
    
    @Override
	public FormulaFunctionDefinition getFunctionInstance(final int indexWithinGroup) {
        // Indexes 0 to 3 are truncate and 4 to 7 are fix, each in the order number, number with
        // places, currency, currency with places; other indexes throw from the array access.
        return TruncateFixFunctionFactory.functions[indexWithinGroup];
    }
    
    @Override
	public int getNFunctionInstances() {
        return TruncateFixFunctionFactory.functions.length;
    }
    
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions;
    private static final FormulaFunctionDefinition[] functions;
    
    static {
        TruncateFixFunctionFactory.instance = new TruncateFixFunctionFactory();
        argumentDefinitions = new FormulaFunctionArgumentDefinition[][] { { CommonArguments.numX }, { CommonArguments.numX, CommonArguments.nPlaces }, { CommonArguments.currX }, { CommonArguments.currX, CommonArguments.nPlaces } };
        functions = new FormulaFunctionDefinition[] { new TruncateFixFunction("Truncate", "truncate", TruncateFixFunctionFactory.argumentDefinitions[0], FormulaInfo.Syntax.crystalSyntax), new TruncateFixFunction("Truncate", "truncate", TruncateFixFunctionFactory.argumentDefinitions[1], FormulaInfo.Syntax.crystalSyntax), new TruncateFixFunction("Truncate", "truncate", TruncateFixFunctionFactory.argumentDefinitions[2], FormulaInfo.Syntax.crystalSyntax), new TruncateFixFunction("Truncate", "truncate", TruncateFixFunctionFactory.argumentDefinitions[3], FormulaInfo.Syntax.crystalSyntax), new TruncateFixFunction("Fix", "fix", TruncateFixFunctionFactory.argumentDefinitions[0], FormulaInfo.Syntax.basicSyntax), new TruncateFixFunction("Fix", "fix", TruncateFixFunctionFactory.argumentDefinitions[1], FormulaInfo.Syntax.basicSyntax), new TruncateFixFunction("Fix", "fix", TruncateFixFunctionFactory.argumentDefinitions[2], FormulaInfo.Syntax.basicSyntax), new TruncateFixFunction("Fix", "fix", TruncateFixFunctionFactory.argumentDefinitions[3], FormulaInfo.Syntax.basicSyntax) };
    }
    
    private static class TruncateFixFunction extends FormulaFunctionBase
    {
        public TruncateFixFunction(final String ignore, final String identifier, final FormulaFunctionArgumentDefinition[] argDefs, final FormulaInfo.Syntax syntax) {
            // The first argument, the false flag and the syntax value are all forwarded to the
            // superclass unchanged.
            super(ignore, identifier, argDefs, false, syntax);
        }
        
        @Override
		public FormulaValueType validate(final FormulaValueReference[] args, final FormulaEnvironment context) throws FormulaFunctionCallException {
            // The check is skipped for the one-argument overloads and for a place count that is
            // still null during validation; evaluate reruns it with the real value.
            if (args.length == 2 && args[1].getFormulaValue() != null && !((NumberValue)args[1].getFormulaValue()).isIntegerValue()) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "InvalidNumberOfDecimalPlaces", 1);
            }
            return args[0].getFormulaValueType();
        }
        
        @Override
		public FormulaValue evaluate(final FormulaValueReference[] args, final FormulaEnvironment context) throws FormulaFunctionCallException {
            this.validate(args, context);
            final double value = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();
            int decimalPlaces = 0;
            if (args.length == 2) {
                // Without a place count the scale stays 0; with one, getInt reads the count that
                // validate has already required to pass isIntegerValue.
                decimalPlaces = ((NumberValue)args[1].getFormulaValue()).getInt();
            }
            // The output kind follows the first argument's runtime type, so a currency input gives
            // a currency result and a number input gives a number.
            final boolean currency = args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency;
            final double result = NumberUtil.truncateToScale(value, decimalPlaces);
            return currency ? CurrencyValue.fromScaledDouble(result) : NumberValue.fromScaledDouble(result);
        }
    }
}
