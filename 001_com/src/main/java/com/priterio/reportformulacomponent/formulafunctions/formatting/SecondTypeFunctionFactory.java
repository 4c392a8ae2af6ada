/*
 * Exposes second-format choices to formulas as named numeric constants, each resolving to an
 * integer from SecondType. The static array lists three cr-prefixed names, then the same values
 * under unprefixed names built with an extra flag and crystalSyntax. The formula engine reaches
 * them through getNFunctionInstances and getFunctionInstance on the single shared instance.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.SecondType;

public class SecondTypeFunctionFactory implements FormulaFunctionFactory
{
	private static FormulaFunctionFactory secondTypeInstance;

	static
	{
		secondTypeInstance = new SecondTypeFunctionFactory();
	}

	private SecondTypeFunctionFactory()
	{
	}

	public static FormulaFunctionFactory getInstance()
	{
		return secondTypeInstance;
	}

	@Override
	public int getNFunctionInstances()
	{
		return secondTypeFunctions.length;
	}

	@Override
	public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
	{
		// Valid indexes run from 0 to getNFunctionInstances() minus one; any other index throws
		// ArrayIndexOutOfBoundsException.
		return secondTypeFunctions[functionIndex];
	}

	/**
	 * The LeadingZero names carry SecondType.numericSecond, while the Numeric names carry
	 * numericSecondNoLeadingZero.
	 */
	private static final FormulaFunctionDefinition[] secondTypeFunctions = new FormulaFunctionDefinition[] {
			new NumberConstantFunction("crNoSecond", "crnosecond", SecondType.noSecond.intValue()),
			new NumberConstantFunction("crLeadingZeroSecond", "crleadingzerosecond", SecondType.numericSecond.intValue()),
			new NumberConstantFunction("crNumericSecond", "crnumericsecond", SecondType.numericSecondNoLeadingZero.intValue()),
			new NumberConstantFunction("NoSecond", "nosecond", SecondType.noSecond.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
			new NumberConstantFunction("LeadingZeroSecond", "leadingzerosecond", SecondType.numericSecond.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
			new NumberConstantFunction("NumericSecond", "numericsecond", SecondType.numericSecondNoLeadingZero.intValue(), true, FormulaInfo.Syntax.crystalSyntax) };
}
