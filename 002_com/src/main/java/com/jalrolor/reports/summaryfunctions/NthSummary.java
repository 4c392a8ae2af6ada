/*
 * Evaluates summaries that take a number, a summarized field, a condition field and a condition
 * string. The constructor picks the P parameter list for pthPercentile and the N list otherwise.
 * evaluate checks the number and the field, parses the condition, and passes n to
 * SummaryFunction.evaluateWithConditions with no second field.
 */
package com.jalrolor.reports.summaryfunctions;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.jalrolor.reports.formula.definitions.ParameterDefinition;
import com.jalrolor.reports.formula.EvaluationContext;
import com.jalrolor.reports.formula.FieldArgument;
import com.jalrolor.reports.formula.FormulaParameter;
import com.jalrolor.reports.formula.FunctionArgument;
import com.jalrolor.reports.formula.ReportException;
import com.jalrolor.reports.formula.SummaryResult;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.SummaryKind;

class NthSummary extends SummaryFunction {
	private static final FormulaParameter[] parameters;
	private static final FormulaParameter[] percentParameters;

	public NthSummary(SummaryKind summaryKind) {
		// The two lists differ only in the first parameter's name, so the argument positions used
		// in evaluate hold for either list.
		super(summaryKind, false, summaryKind == SummaryKind.pthPercentile ? percentParameters : parameters);
	}

	public SummaryResult evaluate(FunctionArgument[] args, EvaluationContext evalContext) throws ReportException {
		NumberValue n = (NumberValue)args[0].getValue();
		BaseFieldDef summarizedField = (BaseFieldDef)((FieldArgument)args[1]).getField();
		BaseFieldDef condField = (BaseFieldDef)((FieldArgument)args[2]).getField();
		String conditionStr = ((StringValue)args[3].getValue()).getString();
		// For example, 0 passes for index 14 but fails for indices 15, 16 and 18, and 2.5 or 101
		// fails for all of them.
		validateNumberParameter(this.summaryKind, n, 0);
		validateSummarizedField(this.summaryKind, this.percent, summarizedField, 1);
		int condition = parseConditionString(condField, conditionStr, 3);
		return evaluateWithConditions(evalContext, this.summaryKind, false, n.getInt(), summarizedField, null, condField, condition);
	}

	static {
		parameters = new FormulaParameter[]{nParameter, ParameterDefinition.fieldParameter, conditionFieldParameter, conditionParameter};
		percentParameters = new FormulaParameter[]{pParameter, ParameterDefinition.fieldParameter, conditionFieldParameter, conditionParameter};
	}
}
