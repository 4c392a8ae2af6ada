/*
 * Evaluates a summary of one field grouped by an inner and an outer condition field, with no
 * condition strings. evaluate validates the summarized field and passes both condition fields to
 * SummaryFunction.evaluateGrouped, which looks up the value through the context's
 * SummaryEvaluator.
 */
package com.jalrolor.reports.summaryfunctions;

import com.jalrolor.reports.formula.definitions.ParameterDefinition;
import com.jalrolor.reports.formula.EvaluationContext;
import com.jalrolor.reports.formula.FieldArgument;
import com.jalrolor.reports.formula.FormulaParameter;
import com.jalrolor.reports.formula.FunctionArgument;
import com.jalrolor.reports.formula.ReportException;
import com.jalrolor.reports.formula.SummaryResult;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.SummaryKind;

class DualConditionSummary extends SummaryFunction {
	private static final FormulaParameter[] parameters;

	public DualConditionSummary(SummaryKind summaryKind) {
		// Passing true gives the registered names their percent-of form where the kind has one,
		// and makes validation for maximum and minimum demand a numeric field.
		super(summaryKind, true, parameters);
	}

	public SummaryResult evaluate(FunctionArgument[] args, EvaluationContext evalContext) throws ReportException {
		BaseFieldDef summarizedField = (BaseFieldDef)((FieldArgument)args[0]).getField();
		BaseFieldDef innerCondField = (BaseFieldDef)((FieldArgument)args[1]).getField();
		BaseFieldDef outerCondField = (BaseFieldDef)((FieldArgument)args[2]).getField();
		validateSummarizedField(this.summaryKind, this.percent, summarizedField, 0);
		return evaluateGrouped(evalContext, this.summaryKind, summarizedField, innerCondField, 0, outerCondField, 0);
	}

	static {
		parameters = new FormulaParameter[]{ParameterDefinition.fieldParameter, innerConditionFieldParameter, outerConditionFieldParameter};
	}
}
