/*
 * A FormulaContext that answers every query with null: no field value, no global formula state and
 * no date-time. The shared instance can be passed wherever a context is required but none is
 * available.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;

/** A do-nothing formula context. */

public class NullFormulaContext implements FormulaContext {
    public static final NullFormulaContext instance = new NullFormulaContext();

    public FormulaValue getCurValue(OperandField field) throws FormulaClientException {
        return null;
    }

    public FormulaState getGlobalFormulaState() {
        return null;
    }
    
    public DateTimeValue getDateTime() {
        return null;
    }

}
