/*
 * Supplies the single Log formula function, the natural logarithm of one number argument.
 * getFunction ignores its index and getFunctionCount reports 1, so the provider yields the same
 * definition for any index. validate rejects a negative argument that already has a value and
 * types the result as a number. evaluate reruns that check and calls Math.log.
 */
package com.dranetor.reports.formulas.numeric;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class LogFunctions implements FormulaFunctionProvider
{
    private static LogFunctions INSTANCE;
    private static LogFunction LOG_FUNCTION;
    
    private LogFunctions() {
    }
    
    public static LogFunctions getInstance() {
        return LogFunctions.INSTANCE;
    }
    
    public FormulaFunctionDefinition getFunction(final int index) {
        return LogFunctions.LOG_FUNCTION;
    }
    
    public int getFunctionCount() {
        return 1;
    }
    
    static {
        LogFunctions.INSTANCE = new LogFunctions();
        LogFunctions.LOG_FUNCTION = new LogFunction();
    }
    
    /**
     * The static block sets ARGUMENTS during class initialization, which runs before the first
     * constructor call, so the list is in place when the constructor passes it to the superclass.
     */
    private static class LogFunction extends BaseFormulaFunction
    {
        private static FormulaFunctionArgumentDefinition[] ARGUMENTS;
        
        public LogFunction() {
            super("Log", "log", LogFunction.ARGUMENTS);
        }
        
        public FormulaValueType validate(final FormulaValueReference[] references, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Only negative values fail: zero passes, and Math.log(0.0) gives negative infinity. A
            // null value skips the check.
            if (references[0].getFormulaValue() != null && ((NumberValue)references[0].getFormulaValue()).getDouble() < 0.0) {
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentNegative", 0);
            }
            return FormulaValueType.number;
        }
        
        public FormulaValue evaluate(final FormulaValueReference[] references, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            this.validate(references, formulaEnvironment);
            return NumberValue.fromDouble(Math.log(((NumberValue)references[0].getFormulaValue()).getDouble()));
        }
        
        static {
            LogFunction.ARGUMENTS = new FormulaFunctionArgumentDefinition[] { FormulaFunctionArguments.numberArgument };
        }
    }
}
