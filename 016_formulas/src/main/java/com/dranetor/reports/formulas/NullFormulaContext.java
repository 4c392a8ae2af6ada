package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;

/** A dummy FormulaContext, representing an empty context.
 */
public class NullFormulaContext implements FormulaContext {

    // convenience instance
    public static final NullFormulaContext instance = new NullFormulaContext();
    
    /** @see FormulaContext#getCurValue(OperandField) */
    public FormulaValue getCurValue(OperandField field) throws FormulaMessageException {
        // The empty context supplies no values, so callers must accept null from every method.
        return null;
    }

    /** @see FormulaContext#getGlobalFormulaState() */
    public FormulaState getGlobalFormulaState() {
        return null;
    }

    /** @see FormulaContext#getDateTime() */
    public DateTimeValue getDateTime() {
        return null;
    }

}
