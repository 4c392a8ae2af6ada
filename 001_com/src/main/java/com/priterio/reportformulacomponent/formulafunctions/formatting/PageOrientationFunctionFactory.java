/*
 * Exposes the two page orientations to formulas as the numeric constants crLandscape and
 * crPortrait, taken from PageOrientationType, with no unprefixed aliases.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.PageOrientationType;

public class PageOrientationFunctionFactory implements FormulaFunctionFactory
{
	/**
	 * Created by the field initializer when the class loads.
	 */
	private static FormulaFunctionFactory pageOrientationInstance = new PageOrientationFunctionFactory();

	private PageOrientationFunctionFactory()
	{
	}

	public static FormulaFunctionFactory getInstance()
	{
		return pageOrientationInstance;
	}

	@Override
	public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
	{
		// Only indexes 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
		return pageOrientationFunctions[functionIndex];
	}

	@Override
	public int getNFunctionInstances()
	{
		return pageOrientationFunctions.length;
	}
	/**
	 * Declared as NumberConstantFunction but handed out as FormulaFunctionDefinition. Index 0 is
	 * landscape and index 1 is portrait.
	 */
	private static final NumberConstantFunction[] pageOrientationFunctions = new NumberConstantFunction[] {
			new NumberConstantFunction("crLandscape", "crlandscape", PageOrientationType.landscape.intValue()),
			new NumberConstantFunction("crPortrait", "crportrait", PageOrientationType.portrait.intValue())
	};
}
