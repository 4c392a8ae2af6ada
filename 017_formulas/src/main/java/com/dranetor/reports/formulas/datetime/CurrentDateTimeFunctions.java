/*
 * Supplies one zero-argument formula function, CurrentDateTime, through the provider interface as
 * a shared instance. Validation marks the formula as depending on the print date-time and fixes
 * the result type as dateTime. Evaluation then reads the date-time from the formula context and
 * falls back to the current clock time when the context holds none.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class CurrentDateTimeFunctions implements FormulaFunctionProvider {

    private static CurrentDateTimeFunctions instance = new CurrentDateTimeFunctions();

    private static CurrentDateTimeFunction currentDateTimeFunction = new CurrentDateTimeFunction();

    private CurrentDateTimeFunctions() {
    }

    public static CurrentDateTimeFunctions getInstance() {
        return instance;
    }

    /**
     * Only index 0 exists, matching the count of 1 returned below; any other index throws
     * IndexOutOfBoundsException instead of returning null.
     */
    public FormulaFunctionDefinition getFunction(int index) {
        if ( index == 0 ) {
            return currentDateTimeFunction;
        }
        throw new IndexOutOfBoundsException();
    }

    public int getFunctionCount() {
        return 1; 
    }
    
    private static class CurrentDateTimeFunction extends BaseFormulaFunction {
    
        public CurrentDateTimeFunction() {
            super(
                "CurrentDateTime",
                "currentdatetime",
                FormulaFunctionArguments.noArguments);
        }

        /**
         * Determines the return value type of this function.
         * @return FormlaValueType
         **/
        public FormulaValueType validate(
            FormulaValueReference[] argReferences,
            FormulaEnvironment environment) throws FormulaFunctionCallException {
            
            // Marks the formula info as depending on the print date-time. Evaluate does not repeat
            // this step, so the dependency is recorded only when validate runs.
            environment.getFormulaInfo().dependsOnPrintDateTime(true);
            return FormulaValueType.dateTime;
        }

        /**
         * Returns the date-time of the formula context, or the current
         * time if the context has none.
         **/
        public FormulaValue evaluate(
            FormulaValueReference[] argReferences,
            FormulaEnvironment environment)
            throws FormulaFunctionCallException {

            DateTimeValue result =
            	environment.getFormulaContext().getDateTime();
            // A context without a date-time yields the current moment, so two evaluations in such
            // a context can return different values.
            if ( result == null ) {
                result = DateTimeValue.now();
            }
            return result;
        }
    }
}
