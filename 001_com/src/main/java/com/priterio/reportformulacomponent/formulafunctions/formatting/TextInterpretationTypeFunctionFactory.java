/*
 * Exposes how a text object's content is interpreted to formulas as three cr-prefixed numeric
 * constants from TextInterpretationType. The formula engine reads them by index through the shared
 * instance.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.TextInterpretationType;

public class TextInterpretationTypeFunctionFactory implements FormulaFunctionFactory
{
	private static FormulaFunctionFactory textInterpretationTypeInstance;

	static
	{
		textInterpretationTypeInstance = new TextInterpretationTypeFunctionFactory();
	}

	private TextInterpretationTypeFunctionFactory()
	{
	}

	public static FormulaFunctionFactory getInstance()
	{
		return textInterpretationTypeInstance;
	}

	@Override
	public int getNFunctionInstances()
	{
		return textInterpretationTypeFunctions.length;
	}

	@Override
	public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
	{
		// Only indexes 0 to 2 are valid; any other index throws ArrayIndexOutOfBoundsException.
		return textInterpretationTypeFunctions[functionIndex];
	}

	/**
	 * Index 0 is uninterpreted text, 1 is RTF and 2 is HTML; there are no unprefixed aliases.
	 */
	private static final FormulaFunctionDefinition[] textInterpretationTypeFunctions = new FormulaFunctionDefinition[] {
			new NumberConstantFunction("crUninterpretedText", "cruninterpretedtext", TextInterpretationType.uninterpreted.intValue()),
			new NumberConstantFunction("crRTFText", "crrtftext", TextInterpretationType.rtf.intValue()),
			new NumberConstantFunction("crHTMLText", "crhtmltext", TextInterpretationType.html.intValue())
	};
}
