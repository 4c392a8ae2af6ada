/*
 * Exposes line styles to formulas as named numeric constants from LineStyle, and converts between
 * those constants and their identifiers or names. The array holds five cr-prefixed entries,
 * followed by the same five values under unprefixed names built with an extra flag and
 * crystalSyntax. Both static lookups scan the array front to back and stop at the first match.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.LineStyle;

public class LineStyleFunctionFactory implements FormulaFunctionFactory
{
	private static FormulaFunctionFactory lineStyleInstance;

	static
	{
		lineStyleInstance = new LineStyleFunctionFactory();
	}
	private LineStyleFunctionFactory()
	{
	}

	/**
	 * Compares each entry's identifier exactly and case-sensitively. Returns the first match's
	 * value boxed as a Double, or null when nothing matches.
	 */
	public static Double getValueFromIdentifier(String identifier)
	{
		for (int i = 0; i < lineStyleFunctions.length; i++)
		{
			if (lineStyleFunctions[i].getIdentifier().equals(identifier))
				return ((NumberConstantFunction)lineStyleFunctions[i]).getDoubleValue();
		}
		return null;
	}

	/**
	 * The int is widened to double and compared with each entry's value, and the first match's
	 * name is returned, or null if none matches. Because the cr-prefixed entries come first, an
	 * index equal to LineStyle.dashLine.intValue() matches the crDashedLine entry before
	 * DashedLine.
	 */
	public static String makeFormulaText(int indexValue, FormulaInfo.Syntax syntax)
	{
		for (int i = 0; i < lineStyleFunctions.length; i++)
		{
			if (((NumberConstantFunction)lineStyleFunctions[i]).getDoubleValue() == indexValue)
			{
				return ((NumberConstantFunction)lineStyleFunctions[i]).getName();
			}
		}
		return null;
	}

	public static FormulaFunctionFactory getInstance()
	{
		return lineStyleInstance;
	}

	@Override
	public int getNFunctionInstances()
	{
		// Counts all ten entries, both the prefixed names and the unprefixed aliases.
		return lineStyleFunctions.length;
	}

	@Override
	public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
	{
		return lineStyleFunctions[functionIndex];
	}

	/**
	 * Every entry is a NumberConstantFunction, which the casts in both static lookups depend on.
	 */
	private static final FormulaFunctionDefinition[] lineStyleFunctions = new FormulaFunctionDefinition[] {
			new NumberConstantFunction("crNoLine", "crnoline", LineStyle.noLine.intValue()),
			new NumberConstantFunction("crSingleLine", "crsingleline", LineStyle.singleLine.intValue()),
			new NumberConstantFunction("crDoubleLine", "crdoubleline", LineStyle.doubleLine.intValue()),
			new NumberConstantFunction("crDashedLine", "crdashedline", LineStyle.dashLine.intValue()),
			new NumberConstantFunction("crDottedLine", "crdottedline", LineStyle.dotLine.intValue()),
			new NumberConstantFunction("NoLine", "noline", LineStyle.noLine.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
			new NumberConstantFunction("SingleLine", "singleline", LineStyle.singleLine.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
			new NumberConstantFunction("DoubleLine", "doubleline", LineStyle.doubleLine.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
			new NumberConstantFunction("DashedLine", "dashedline", LineStyle.dashLine.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
			new NumberConstantFunction("DottedLine", "dottedline", LineStyle.dotLine.intValue(), true, FormulaInfo.Syntax.crystalSyntax)
	};
}
