/*
 * Describes a request for a hierarchy level, which the formula context resolves as an operand
 * field. fromValue maps the numeric argument to a shared instance for levels 0 to 4 and creates a
 * new one for any other level. The formula text includes the level, and the value type is always
 * number.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.printstate;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumericValue;

public class HierarchyLevelRequest implements DataRequest {
	private final int hierarchyLevel;
	
	private HierarchyLevelRequest(int hierarchyLevel) {
		this.hierarchyLevel = hierarchyLevel;
	}
	
	/***
	 * Preallocated requests for the levels 0 to 4.
	 */
	public static final HierarchyLevelRequest LEVEL_0 = new HierarchyLevelRequest(0);
	public static final HierarchyLevelRequest LEVEL_1 = new HierarchyLevelRequest(1);
	public static final HierarchyLevelRequest LEVEL_2 = new HierarchyLevelRequest(2);
	public static final HierarchyLevelRequest LEVEL_3 = new HierarchyLevelRequest(3);
	public static final HierarchyLevelRequest LEVEL_4 = new HierarchyLevelRequest(4);
	
	public static HierarchyLevelRequest fromValue(CrystalValue cv) {
		// Assumes a NumericValue. For example, -1 gives a new request holding -1, while 4 returns
		// LEVEL_4.
		int level = ((NumericValue)cv).getInt();
		HierarchyLevelRequest result = LEVEL_0;
		
		if (level == 0) { result = LEVEL_0; }
		else if (level == 1) { result = LEVEL_1; }
		else if (level == 2) { result = LEVEL_2; }
		else if (level == 3) { result = LEVEL_3; }
		else if (level == 4) { result = LEVEL_4; }
		else result = new HierarchyLevelRequest(level);
		
		return result;
	}
	
	public int getHierarchyLevel() { return hierarchyLevel; }
	
	/***
	 * Return a description of the field.
	 */
	@Override
	public String getFormulaForm() {
		// Level 3 gives "HierarchyLevel (3)", which also appears in the warning logged when the
		// lookup fails.
		return "HierarchyLevel (" + hierarchyLevel + ")";
	}
	
	@Override
	public FormulaValueType getFormulaValueType() {
			return FormulaValueType.number;
	}
}
