/*
 * Exposes month-format choices to formulas as named numeric constants, each resolving to an
 * integer from MonthType. Five formats are listed, first with a cr prefix and then as unprefixed
 * aliases built with an extra flag and crystalSyntax, for ten entries in all. The formula engine
 * walks the array by index through getNFunctionInstances and getFunctionInstance on the shared
 * instance.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.MonthType;

public class MonthTypeFunctionFactory implements FormulaFunctionFactory
{
	private static FormulaFunctionFactory monthTypeInstance;

	static
	{
		monthTypeInstance = new MonthTypeFunctionFactory();
	}

	private MonthTypeFunctionFactory()
	{
	}

	public static FormulaFunctionFactory getInstance()
	{
		return monthTypeInstance;
	}

	@Override
	public int getNFunctionInstances()
	{
		// Includes the aliases, so the count is twice the number of month formats.
		return monthTypeFunctions.length;
	}

	@Override
	public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
	{
		// Valid indexes run from 0 to getNFunctionInstances() minus one; any other index throws
		// ArrayIndexOutOfBoundsException.
		return monthTypeFunctions[functionIndex];
	}

	/**
	 * Order within each half is numeric, leading-zero, short, long and no month. Both
	 * LeadingZeroMonth names carry MonthType.leadingZeroNumericMonth.
	 */
	private static final FormulaFunctionDefinition[] monthTypeFunctions = new FormulaFunctionDefinition[] {
			new NumberConstantFunction("crNumericMonth", "crnumericmonth", MonthType.numericMonth.intValue()),
			new NumberConstantFunction("crLeadingZeroMonth", "crleadingzeromonth", MonthType.leadingZeroNumericMonth.intValue()),
			new NumberConstantFunction("crShortMonth", "crshortmonth", MonthType.shortMonth.intValue()),
			new NumberConstantFunction("crLongMonth", "crlongmonth", MonthType.longMonth.intValue()),
			new NumberConstantFunction("crNoMonth", "crnomonth", MonthType.noMonth.intValue()),
			new NumberConstantFunction("NumericMonth", "numericmonth", MonthType.numericMonth.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
			new NumberConstantFunction("LeadingZeroMonth", "leadingzeromonth", MonthType.leadingZeroNumericMonth.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
			new NumberConstantFunction("ShortMonth", "shortmonth", MonthType.shortMonth.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
			new NumberConstantFunction("LongMonth", "longmonth", MonthType.longMonth.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
			new NumberConstantFunction("NoMonth", "nomonth", MonthType.noMonth.intValue(), true, FormulaInfo.Syntax.crystalSyntax) };
}
