package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;

/**
 * A formula context that provides no values.
 */
public class NullFormulaContext implements FormulaContext {

    /**
     * An instance of this class.
     */
    public static final NullFormulaContext INSTANCE = new NullFormulaContext();

    /**
     * Do nothing.
     * 
     * @see FormulaContext
     */
    public FormulaValue getCurValue(OperandField operandField) throws FormulaContextException {
        // Every method returns null. Callers must read null as "no value available" rather than as
        // a failure.
        return null;
    }

    /**
     * Do nothing.
     * 
     * @see FormulaContext
     */
    public FormulaState getGlobalFormulaState() {
        return null;
    }

    /**
     * Do nothing.
     * 
     * @see FormulaContext
     */
    public DateTimeValue getDateTime() {
        return null;
    }
}
