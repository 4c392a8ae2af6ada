package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

/**
 * Arguments and result of one call into the native function manager
 * (UFManagerProxy's JRCUFManagerCallFunction): the caller sets the argument references, the
 * function number and the job; the manager sets the return value, or the message of a failing
 * user function.
 */
class UFParamBlock
{
	FormulaValueReference[] ufParamList;
	int functionNumber;
	int jobID;
	FormulaValue returnValue;
	String userErrorString;
}
