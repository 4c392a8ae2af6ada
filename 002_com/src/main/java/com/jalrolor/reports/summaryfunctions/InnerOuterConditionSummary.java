/*
 * Evaluates a summary of one field grouped by an inner and an outer condition field, each with its
 * own condition string. evaluate validates the summarized field and parses both strings into
 * condition codes. It then passes the codes and the fields to SummaryFunction.evaluateGrouped.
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

class InnerOuterConditionSummary extends SummaryFunction {
	private static final FormulaParameter[] parameters;

	public InnerOuterConditionSummary(SummaryKind summaryKind) {
		super(summaryKind, true, parameters);
	}

	public SummaryResult evaluate(FunctionArgument[] args, EvaluationContext evalContext) throws ReportException {
		BaseFieldDef summarizedField = (BaseFieldDef)((FieldArgument)args[0]).getField();
		BaseFieldDef innerCondField = (BaseFieldDef)((FieldArgument)args[1]).getField();
		String innerCondStr = ((StringValue)args[2].getValue()).getString();
		BaseFieldDef outerCondField = (BaseFieldDef)((FieldArgument)args[3]).getField();
		String outerCondStr = ((StringValue)args[4].getValue()).getString();
		// Validation runs before parsing, so a bad summarized field is reported before any bad
		// condition string.
		validateSummarizedField(this.summaryKind, this.percent, summarizedField, 0);
		int innerCondition = parseConditionString(innerCondField, innerCondStr, 2);
		// Each string is parsed against its own field, and its error points at its own position, 2
		// or 4, matching the order of the parameters array.
		int outerCondition = parseConditionString(outerCondField, outerCondStr, 4);
		return evaluateGrouped(evalContext, this.summaryKind, summarizedField, innerCondField, innerCondition, outerCondField, outerCondition);
	}

	static {
		parameters = new FormulaParameter[]{ParameterDefinition.fieldParameter, innerConditionFieldParameter, innerConditionParameter, outerConditionFieldParameter, outerConditionParameter};
	}
}
