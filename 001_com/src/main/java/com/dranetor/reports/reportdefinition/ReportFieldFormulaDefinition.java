package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.formulas.FormulaDefinitionBase;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;

/**
 * Reports specific version of the FormulaDefinitionBase
 */
public interface ReportFieldFormulaDefinition extends FormulaDefinitionBase
{

	/**
	 * Evaluates the given formula function.
	 * @throws FormulaException 
	 */
	EvaluationType evaluate(EvaluationType taskPad, EvaluationType args, FormulaFunctionDefinition toEvaluate) throws FormulaException;

	/**
	 * Gets the formula type
	 * @return the formula type
	 */
	FormulaType getFormulaType();

	/**
	 * Evaluation type of this formula field.
	 */
	EvaluationType getEvaluationType();

	/**
	 * Marks whether this formula field is suppressed.
	 */
	void setSuppressed(boolean var__suppressed);

	/**
	 * Marks whether this formula field should be recalculated.
	 */
	void setRecalculate(boolean var__recalculate);

	/**
	 * Marks this formula as evaluated while printing records.
	 */
	void setEvaluatedWhilePrintingRecords(boolean whilePrinting);

	/**
	 * Marks this formula as evaluated while reading records.
	 */
	void setEvaluatedWhileReadingRecords(boolean whileReading);

}
