/*
 * Describes a request for a count of hierarchical children at one level, which the formula context
 * resolves as an operand field. fromValue maps the numeric argument to a shared instance for
 * levels 0 to 4 and builds a fresh request for any other level. Two requests for level 7 are
 * therefore distinct objects, while two for level 3 are the same object. Apart from the level, the
 * request name and the value type are fixed.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.printstate;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumericValue;

/***
 * A data request for the CountHierarchicalChildren(level) function.
 */
public class CountHierarchicalChildrenRequest implements DataRequest {
	private final int hierarchyLevel;
	
	private CountHierarchicalChildrenRequest(int hierarchyLevel) {
		this.hierarchyLevel = hierarchyLevel;
	}
	
	/***
	 * Preallocated requests for the levels 0 to 4.
	 */
	public static final CountHierarchicalChildrenRequest LEVEL_0 = new CountHierarchicalChildrenRequest(0);
	public static final CountHierarchicalChildrenRequest LEVEL_1 = new CountHierarchicalChildrenRequest(1);
	public static final CountHierarchicalChildrenRequest LEVEL_2 = new CountHierarchicalChildrenRequest(2);
	public static final CountHierarchicalChildrenRequest LEVEL_3 = new CountHierarchicalChildrenRequest(3);
	public static final CountHierarchicalChildrenRequest LEVEL_4 = new CountHierarchicalChildrenRequest(4);
	
	public static CountHierarchicalChildrenRequest fromValue(CrystalValue cv) {
		// Assumes the value is a NumericValue. For example, 3 yields LEVEL_3 and 7 yields a new
		// request holding 7.
		int level = ((NumericValue)cv).getInt();
		// This starting value is always replaced, since every branch below assigns result.
		CountHierarchicalChildrenRequest result = LEVEL_0;
		
		if (level == 0) { result = LEVEL_0; }
		else if (level == 1) { result = LEVEL_1; }
		else if (level == 2) { result = LEVEL_2; }
		else if (level == 3) { result = LEVEL_3; }
		else if (level == 4) { result = LEVEL_4; }
		else result = new CountHierarchicalChildrenRequest(level);
		
		return result;
	}
	
	public int getHierarchyLevel() { return hierarchyLevel; }

	public String getRequestName() {
		// Returns the same text for every level; the evaluating function uses it in its warning
		// when a lookup fails.
		return "{HierarchyLevel}";
	}
	
	/***
	 * Return a description of the field.
	 */
	@Override
	public String getFormulaForm() {
		// Level 2 gives the text "HierarchyLevel (2)".
		return "HierarchyLevel (" + hierarchyLevel + ")";
	}
	
	@Override
	public FormulaValueType getFormulaValueType() {
		return FormulaValueType.number;
}
}
