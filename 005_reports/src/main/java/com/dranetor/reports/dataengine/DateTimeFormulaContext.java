/*
 * A formula context that supplies only a date and time. getDateTime reads the saved date and time
 * of the owner's report document on every call, so it follows later changes to that document.
 * getCurValue returns null for every field, and getGlobalFormulaState also returns null.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;

/**
 * <p>
 * A FormulaContext that only supplies the date and time of its owner's report document.
 * 
 */
class DateTimeFormulaContext extends FormulaContext {
	
	private final DefaultReportDefinition owner;
	
	DateTimeFormulaContext(DefaultReportDefinition owner) {
		this.owner = owner;
	}

    public FormulaValue getCurValue(OperandField pField) throws FormulaException {
    	return null;
    }

    public FormulaState getGlobalFormulaState()
    {
        return null;
    }
    
    public DateTimeValue getDateTime() {
    	return owner.getReportDocument().getSavedDateTime();
    }

}
