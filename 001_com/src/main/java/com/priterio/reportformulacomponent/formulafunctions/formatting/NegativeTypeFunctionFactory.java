/*
 * Exposes the ways a negative number can be shown to formulas as named numeric constants, each
 * resolving to an integer from NegativeType. Four cr-prefixed names are followed by four
 * unprefixed aliases built with an extra flag and crystalSyntax. The formula engine reads them by
 * index through getNFunctionInstances and getFunctionInstance on the single instance.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.NegativeType;

public class NegativeTypeFunctionFactory implements FormulaFunctionFactory
{
	private static FormulaFunctionFactory negativeTypeInstance;

	static
	{
		negativeTypeInstance = new NegativeTypeFunctionFactory();
	}

	private NegativeTypeFunctionFactory()
	{
	}

	public static FormulaFunctionFactory getInstance()
	{
		return negativeTypeInstance;
	}

	@Override
	public int getNFunctionInstances()
	{
		// Counts both the prefixed names and their aliases.
		return negativeTypeFunctions.length;
	}

	@Override
	public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
	{
		// Valid indexes run from 0 to getNFunctionInstances() minus one; any other index throws
		// ArrayIndexOutOfBoundsException.
		return negativeTypeFunctions[functionIndex];
	}

	/**
	 * The NoNegativeSign names carry NegativeType.none and the BracketedNegatives names carry
	 * NegativeType.bracketed. The minus-sign names map to leadingMinus and trailingMinus.
	 */
	private static final FormulaFunctionDefinition[] negativeTypeFunctions = new FormulaFunctionDefinition[] {
		new NumberConstantFunction("crNoNegativeSign", "crnonegativesign", NegativeType.none.intValue()),
		new NumberConstantFunction("crLeadingMinus", "crleadingminus", NegativeType.leadingMinus.intValue()),
		new NumberConstantFunction("crTrailingMinus", "crtrailingminus", NegativeType.trailingMinus.intValue()),
		new NumberConstantFunction("crBracketedNegatives", "crbracketednegatives", NegativeType.bracketed.intValue()),
		new NumberConstantFunction("NoNegativeSign", "nonegativesign", NegativeType.none.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
		new NumberConstantFunction("LeadingMinus", "leadingminus", NegativeType.leadingMinus.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
		new NumberConstantFunction("TrailingMinus", "trailingminus", NegativeType.trailingMinus.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
		new NumberConstantFunction("BracketedNegatives", "bracketednegatives", NegativeType.bracketed.intValue(), true, FormulaInfo.Syntax.crystalSyntax)
	};
}
