/*
 * Cross-tab grid walker whose visitAt asserts false on any call and then returns true.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;

class SkipCheckField extends GridWalker
{
	SkipCheckField (CrossTabBase transposable)
	{
		super (transposable);
	}

	protected boolean visitAt (HighlightingItem highlight, ValueType value, GridWalker.GridRegion region, int numberedArea)
	{
		CrystalAssert.assertTrue (false);
		return true; 
	}
}
