/*
 * Shared base for summary formula functions: it names each function from its summary kind and
 * percent flag, declares reusable formula parameters, and supplies the validation and evaluation
 * helpers that subclasses call. A subclass passes its kind, flag and parameter list to the
 * constructor. At evaluation it validates arguments with the static checks and parses any
 * condition strings into integer codes. It then calls evaluateGrouped or evaluateWithConditions,
 * which delegate to the context's SummaryEvaluator.
 */
package com.jalrolor.reports.summaryfunctions;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.formula.definitions.ParameterDefinition;
import com.jalrolor.reports.formula.EvaluationContext;
import com.jalrolor.reports.formula.FormulaParameter;
import com.jalrolor.reports.formula.NamedFunction;
import com.jalrolor.reports.formula.ParameterType2;
import com.jalrolor.reports.formula.ReportException;
import com.jalrolor.reports.formula.SummaryArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.GroupCondition2;
import com.jalrolor.reports.crosstab.SummaryEvaluator;
import com.jalrolor.reports.crosstab.SummaryException;
import com.jalrolor.reports.crosstab.SummaryKind;
import com.jalrolor.reports.crosstab.SummaryValue;
import com.jalrolor.reports.crosstab.functions.ReportMessages;

abstract class SummaryFunction extends NamedFunction
{
	/**
	 * Subclass static blocks put these into their parameter arrays; because they are superclass
	 * statics, they are initialized before any subclass static block reads them.
	 */
	static final FormulaParameter nParameter = new ParameterDefinition("N", ParameterType2.numberType);
	static final FormulaParameter pParameter = new ParameterDefinition("P", ParameterType2.numberType);
	static final FormulaParameter conditionFieldParameter = new ParameterDefinition("condFld", ParameterType2.fieldType);
	static final FormulaParameter innerConditionFieldParameter = new ParameterDefinition("innerCondFld", ParameterType2.fieldType);
	static final FormulaParameter outerConditionFieldParameter = new ParameterDefinition("outerCondFld", ParameterType2.fieldType);
	/**
	 * Only the condition-string parameters pass a third, quoted-literal argument to
	 * ParameterDefinition.
	 */
	static final FormulaParameter conditionParameter = new ParameterDefinition("cond", ParameterType2.stringType, "\"\"");
	static final FormulaParameter innerConditionParameter = new ParameterDefinition("innerCond", ParameterType2.stringType, "\"\"");
	static final FormulaParameter outerConditionParameter = new ParameterDefinition("outerCond", ParameterType2.stringType, "\"\"");
	/**
	 * Set once by the constructor and read by subclass evaluate methods to pick validation rules.
	 */
	SummaryKind summaryKind;
	boolean percent;

	SummaryFunction(SummaryKind sk, boolean p, FormulaParameter[] params) {
		super(summaryDisplayName(sk, p), summaryKeyName(sk, p), params);
		this.summaryKind = sk;
		this.percent = p;
	}

	/**
	 * Must use the same indices as summaryKeyName. Only sum, average, maximum, minimum, count and
	 * distinct count have a percent form; other kinds ignore the flag, so variance with percent
	 * true is still named Variance.
	 */
	private static String summaryDisplayName(SummaryKind summaryKind, boolean percent) {
		switch(summaryKind.getIndex()) {
			case 0:
				return percent ? "PercentOfSum" : "Sum";
			case 1:
				return percent ? "PercentOfAverage" : "Average";
			case 2:
				return "Variance";
			case 3:
				return "StdDev";
			case 4:
				return percent ? "PercentOfMaximum" : "Maximum";
			case 5:
				return percent ? "PercentOfMinimum" : "Minimum";
			case 6:
				return percent ? "PercentOfCount" : "Count";
			case 7:
				return "PopulationVariance";
			case 8:
				return "PopulationStdDev";
			case 9:
				return percent ? "PercentOfDistinctCount" : "DistinctCount";
			case 10:
				return "Correlation";
			case 11:
				return "Covariance";
			case 12:
				return "WeightedAverage";
			case 13:
				return "Median";
			case 14:
				return "PthPercentile";
			case 15:
				return "NthLargest";
			case 16:
				return "NthSmallest";
			case 17:
				return "Mode";
			case 18:
				return "NthMostFrequent";
			default:
				// An index outside 0 to 18 fails the assertion; the question mark is returned only
				// if execution continues past it.
				CrystalAssert.check(false);
				return "?";
		}
	}

	/**
	 * Lower-case twin of summaryDisplayName, giving the key the function is registered under.
	 */
	private static String summaryKeyName(SummaryKind summaryKind, boolean percent) {
		switch(summaryKind.getIndex()) {
			case 0:
				return percent ? "percentofsum" : "sum";
			case 1:
				return percent ? "percentofaverage" : "average";
			case 2:
				return "variance";
			case 3:
				return "stddev";
			case 4:
				return percent ? "percentofmaximum" : "maximum";
			case 5:
				return percent ? "percentofminimum" : "minimum";
			case 6:
				return percent ? "percentofcount" : "count";
			case 7:
				return "populationvariance";
			case 8:
				return "populationstddev";
			case 9:
				return percent ? "percentofdistinctcount" : "distinctcount";
			case 10:
				return "correlation";
			case 11:
				return "covariance";
			case 12:
				return "weightedaverage";
			case 13:
				return "median";
			case 14:
				return "pthpercentile";
			case 15:
				return "nthlargest";
			case 16:
				return "nthsmallest";
			case 17:
				return "mode";
			case 18:
				return "nthmostfrequent";
			default:
				CrystalAssert.check(false);
				return "?";
		}
	}

	/**
	 * Fetches and casts the evaluator on each call, so the context must hold a SummaryEvaluator.
	 * Only a missing matching group is translated, into a ReportException with message
	 * NoGroupMatchesField; any other exception passes through.
	 */
	static final SummaryValue evaluateGrouped(EvaluationContext evalContext, SummaryKind summaryKind, BaseFieldDef summarizedField, BaseFieldDef condField, int condition, BaseFieldDef outerField, int outerCondition) throws ReportException {
		try {
			SummaryEvaluator evaluator = (SummaryEvaluator)(evalContext.getEvaluator());
			return evaluator.evaluateGrouped(summaryKind, summarizedField, condField, condition, outerField, outerCondition);
		}
		catch(SummaryException.GroupLookup.NoMatchingGroupException ex) {
			throw new ReportException(ReportMessages.getMessages(), "NoGroupMatchesField");
		}
	}

	/**
	 * Same pattern as evaluateGrouped, for single-condition summaries; field2 is null for
	 * one-field callers such as NthSummary.
	 */
	static final SummaryValue evaluateWithConditions(EvaluationContext evalContext, SummaryKind summaryKind, boolean percent, int n, BaseFieldDef summarizedField, BaseFieldDef field2, BaseFieldDef condField, int condition) throws ReportException {
		try {
			SummaryEvaluator evaluator = (SummaryEvaluator)(evalContext.getEvaluator());
			return evaluator.evaluateWithConditions(summaryKind, percent, n, summarizedField, field2, condField, condition);
		}
		catch(SummaryException.GroupLookup.NoMatchingGroupException ex) {
			throw new ReportException(ReportMessages.getMessages(), "NoGroupMatchesField");
		}
	}

	/**
	 * Index 14 accepts integers 0 through 100, and indices 15, 16 and 18 accept 1 through 100. Any
	 * other kind fails the assertion and returns without checking.
	 */
	static void validateNumberParameter(SummaryKind summaryKind, NumberValue numValue, int argNum) throws ReportException {
		boolean allowZero;
		String errorId;
		switch(summaryKind.getIndex()) {
			case 14:
				allowZero = true;
				errorId = "NonNegativeIntegerNeeded";
				break;
			case 15:
			case 16:
			case 18:
				allowZero = false;
				errorId = "PositiveIntegerNeeded";
				break;
			default:
				CrystalAssert.check(false);
				return;
		}

		int n = numValue.getInt();
		// isIntegerValue is tested as well, so a fractional value such as 3.5 fails whatever
		// getInt makes of it.
		if (!numValue.isIntegerValue() || n < (allowZero ? 0 : 1) || n > 100) {
			throw new SummaryArgumentException(ReportMessages.getMessages(), errorId, argNum);
		}
	}

	/**
	 * Checks run in order: range or array type, then summarizability, then the kind-specific type
	 * rule, so the first failing rule names the error. argNum is carried in the exception so the
	 * message points to the offending argument.
	 */
	static void validateSummarizedField(SummaryKind summaryKind, boolean percent, BaseFieldDef summarizedField, int argNum) throws ReportException {
		if (summarizedField.getFieldType().isRange() || summarizedField.getFieldType().isArray()) {
			throw new SummaryArgumentException(ReportMessages.getMessages(), "RangeOrArrayValueNotAllowed", argNum);
		} else if (!summarizedField.isSummarizable()) {
			throw new SummaryArgumentException(ReportMessages.getMessages(), "FieldCannotBeSummarized", argNum);
		} else {
			switch(summaryKind.getIndex()) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 7:
				case 8:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
					if (!summarizedField.isNumeric()) {
						throw new SummaryArgumentException(ReportMessages.getMessages(), "NonNumericSummarizedField", argNum);
					}
					break;
				case 4:
				case 5:
					// With percent set, a non-numeric field fails here, before it can reach the
					// ordered-type check below.
					if (percent && !summarizedField.isNumeric()) {
						throw new SummaryArgumentException(ReportMessages.getMessages(), "NonNumericSummarizedField", argNum);
					}
					// falls through: plain maximum/minimum also accept ordered non-numeric types
				case 15:
				case 16:
				case 17:
				case 18:
					// A non-numeric field passes only if its value type is boolean, date, time,
					// date-time or string; any other type is reported as
					// NonOrderedSummarizedField.
					if (!summarizedField.isNumeric()) {
						ValueType vt = summarizedField.getValueType();
						if (vt != ValueType.bool && vt != ValueType.date && vt != ValueType.time && vt != ValueType.dateTime && vt != ValueType.string) {
							throw new SummaryArgumentException(ReportMessages.getMessages(), "NonOrderedSummarizedField", argNum);
						}
					}
					break;
				// Count and distinct count accept any field that passed the earlier checks.
				case 6:
				case 9:
					break;
				default:
					CrystalAssert.check(false);
			}

		}
	}

	/**
	 * Returns the integer code that evaluateGrouped and evaluateWithConditions receive. Only
	 * field-type values 8, 9, 10 and 15 take a condition string. Any other type throws
	 * GroupingConditionStringNotAllowed whatever the string holds, so callers that always parse,
	 * such as NthSummary, need a condition field of one of these types.
	 */
	static int parseConditionString(BaseFieldDef conditionField, String conditionStr, int argNum) throws ReportException {
		switch(conditionField.getFieldType().value()) {
			case 8:
			case 9:
			case 10:
			case 15:
				try {
					return GroupCondition2.parse(conditionStr, conditionField.getFieldType().toValueType());
				}
				catch(IllegalArgumentException ex) {
					throw new SummaryArgumentException(ReportMessages.getMessages(), "InvalidGroupingConditionString", argNum);
				}
			default:
				throw new SummaryArgumentException(ReportMessages.getMessages(), "GroupingConditionStringNotAllowed", argNum);
		}
	}
}
