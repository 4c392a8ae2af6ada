/*
 * Exposes text reading direction to formulas as two cr-prefixed numeric constants from
 * ReadingOrderType. The formula engine reads them by index through the shared instance.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.ReadingOrderType;

public class TextReadingOrderFunctionFactory implements FormulaFunctionFactory
{
	private static FormulaFunctionFactory textReadingOrderInstance;

	static
	{
		textReadingOrderInstance = new TextReadingOrderFunctionFactory();
	}

	private TextReadingOrderFunctionFactory()
	{
	}

	public static FormulaFunctionFactory getInstance()
	{
		return textReadingOrderInstance;
	}

	@Override
	public int getNFunctionInstances()
	{
		return textReadingOrderFunctions.length;
	}

	@Override
	public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
	{
		// Only indexes 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
		return textReadingOrderFunctions[functionIndex];
	}

	/**
	 * Index 0 is left-to-right and index 1 is right-to-left; there are no unprefixed aliases.
	 */
	private static final FormulaFunctionDefinition[] textReadingOrderFunctions = new FormulaFunctionDefinition[] {
			new NumberConstantFunction("crLeftToRightTextReadingOrder", "crlefttorighttextreadingorder", ReadingOrderType.leftToRightOrder.intValue()),
			new NumberConstantFunction("crRightToLeftTextReadingOrder", "crrighttolefttextreadingorder", ReadingOrderType.rightToLeftOrder.intValue())
	};
}
