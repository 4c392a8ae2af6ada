/*
 * Exposes hour-format choices to formulas as named numeric constants, each resolving to an integer
 * from HourType. The static array holds three cr-prefixed names, then the same three values again
 * under unprefixed names built with an extra flag and crystalSyntax. The engine reads the array
 * through getNFunctionInstances and getFunctionInstance on the shared instance.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.HourType;

public class HourTypeFunctionFactory implements FormulaFunctionFactory
{
	private static FormulaFunctionFactory hourTypeInstance;

	static
	{
		hourTypeInstance = new HourTypeFunctionFactory();
	}

	private HourTypeFunctionFactory()
	{
	}

	public static FormulaFunctionFactory getInstance()
	{
		return hourTypeInstance;
	}

	@Override
	public int getNFunctionInstances()
	{
		return hourTypeFunctions.length;
	}

	@Override
	public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
	{
		// Valid indexes run from 0 to getNFunctionInstances() minus one; any other index throws
		// ArrayIndexOutOfBoundsException.
		return hourTypeFunctions[functionIndex];
	}

	/**
	 * The LeadingZero names carry HourType.numericHour, while the Numeric names carry
	 * numericHourNoLeadingZero.
	 */
	private static final FormulaFunctionDefinition[] hourTypeFunctions = new FormulaFunctionDefinition[] {
			new NumberConstantFunction("crNoHour", "crnohour", HourType.noHour.intValue()),
			new NumberConstantFunction("crLeadingZeroHour", "crleadingzerohour", HourType.numericHour.intValue()),
			new NumberConstantFunction("crNumericHour", "crnumerichour", HourType.numericHourNoLeadingZero.intValue()),
			new NumberConstantFunction("NoHour", "nohour", HourType.noHour.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
			new NumberConstantFunction("LeadingZeroHour", "leadingzerohour", HourType.numericHour.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
			new NumberConstantFunction("NumericHour", "numerichour", HourType.numericHourNoLeadingZero.intValue(), true, FormulaInfo.Syntax.crystalSyntax) };
}
