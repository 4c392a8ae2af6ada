/*
 * Evaluates a summary over two fields at once, filtered by a condition field. evaluate unpacks
 * three field arguments and checks each summarized field against the summary kind. It then hands
 * both fields to SummaryFunction.evaluateWithConditions, which asks the context's SummaryEvaluator
 * for the value.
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

class CorrelationSummary extends SummaryFunction {
	private static final FormulaParameter[] parameters;

	public CorrelationSummary(SummaryKind summaryKind) {
		super(summaryKind, false, parameters);
	}

	public SummaryResult evaluate(FunctionArgument[] args, EvaluationContext evalContext) throws ReportException {
		BaseFieldDef summarizedField1 = (BaseFieldDef)((FieldArgument)args[0]).getField();
		BaseFieldDef summarizedField2 = (BaseFieldDef)((FieldArgument)args[1]).getField();
		BaseFieldDef condField = (BaseFieldDef)((FieldArgument)args[2]).getField();
		// The last argument is the argument position, so a rejected field is reported against
		// argument 0 or 1.
		validateSummarizedField(this.summaryKind, this.percent, summarizedField1, 0);
		validateSummarizedField(this.summaryKind, this.percent, summarizedField2, 1);
		// No number and no condition string are taken, so n and condition are both passed as 0.
		return evaluateWithConditions(evalContext, this.summaryKind, false, 0, summarizedField1, summarizedField2, condField, 0);
	}

	static {
		parameters = new FormulaParameter[]{ParameterDefinition.fieldParameter, ParameterDefinition.fieldParameter, conditionFieldParameter};
	}
}
