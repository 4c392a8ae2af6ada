/*
 * Evaluates a summary of one field grouped by an inner condition field, which has a condition
 * string, and an outer condition field, which has none. evaluate reads the four arguments,
 * validates the summarized field and turns the inner string into a condition code. It then passes
 * everything to SummaryFunction.evaluateGrouped.
 */
package com.jalrolor.reports.summaryfunctions;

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

class InnerConditionSummary extends SummaryFunction {
	private static final FormulaParameter[] parameters;

	public InnerConditionSummary(SummaryKind summaryKind) {
		super(summaryKind, true, parameters);
	}

	public SummaryResult evaluate(FunctionArgument[] args, EvaluationContext evalContext) throws ReportException {
		BaseFieldDef summarizedField = (BaseFieldDef)((FieldArgument)args[0]).getField();
		BaseFieldDef innerCondField = (BaseFieldDef)((FieldArgument)args[1]).getField();
		String innerCondStr = ((StringValue)args[2].getValue()).getString();
		BaseFieldDef outerCondField = (BaseFieldDef)((FieldArgument)args[3]).getField();
		validateSummarizedField(this.summaryKind, this.percent, summarizedField, 0);
		// Argument position 2 is the string itself, so a bad or disallowed condition string is
		// reported there. Parsing throws unless the inner field has one of the field types that
		// parseConditionString accepts.
		int innerCondition = parseConditionString(innerCondField, innerCondStr, 2);
		return evaluateGrouped(evalContext, this.summaryKind, summarizedField, innerCondField, innerCondition, outerCondField, 0);
	}

	static {
		parameters = new FormulaParameter[]{ParameterDefinition.fieldParameter, innerConditionFieldParameter, innerConditionParameter, outerConditionFieldParameter};
	}
}
