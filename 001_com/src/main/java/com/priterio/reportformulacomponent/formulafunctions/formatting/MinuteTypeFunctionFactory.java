/*
 * Exposes minute-format choices to formulas as named numeric constants, each resolving to an
 * integer from MinuteType. The static array lists three cr-prefixed names, then the same values
 * under unprefixed names built with an extra flag and crystalSyntax. The formula engine reaches
 * them through getNFunctionInstances and getFunctionInstance on the single shared instance.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.MinuteType;

public class MinuteTypeFunctionFactory implements FormulaFunctionFactory
{
	private static FormulaFunctionFactory minuteTypeInstance;

	static
	{
		minuteTypeInstance = new MinuteTypeFunctionFactory();
	}

	private MinuteTypeFunctionFactory()
	{
	}

	public static FormulaFunctionFactory getInstance()
	{
		return minuteTypeInstance;
	}

	@Override
	public int getNFunctionInstances()
	{
		return minuteTypeFunctions.length;
	}

	@Override
	public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
	{
		// Valid indexes run from 0 to getNFunctionInstances() minus one; any other index throws
		// ArrayIndexOutOfBoundsException.
		return minuteTypeFunctions[functionIndex];
	}

	/**
	 * The LeadingZero names carry MinuteType.numericMinute, while the Numeric names carry
	 * numericMinuteNoLeadingZero.
	 */
	private static final FormulaFunctionDefinition[] minuteTypeFunctions = new FormulaFunctionDefinition[] {
			new NumberConstantFunction("crNoMinute", "crnominute", MinuteType.noMinute.intValue()),
			new NumberConstantFunction("crLeadingZeroMinute", "crleadingzerominute", MinuteType.numericMinute.intValue()),
			new NumberConstantFunction("crNumericMinute", "crnumericminute", MinuteType.numericMinuteNoLeadingZero.intValue()),
			new NumberConstantFunction("NoMinute", "nominute", MinuteType.noMinute.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
			new NumberConstantFunction("LeadingZeroMinute", "leadingzerominute", MinuteType.numericMinute.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
			new NumberConstantFunction("NumericMinute", "numericminute", MinuteType.numericMinuteNoLeadingZero.intValue(), true, FormulaInfo.Syntax.crystalSyntax) };
}
