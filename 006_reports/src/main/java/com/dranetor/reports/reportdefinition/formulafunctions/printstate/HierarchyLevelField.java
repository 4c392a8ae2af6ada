/*
 * Operand field that names a hierarchy level by number and is built from a numeric formula value.
 * Levels 0 through 4 map to shared constants made in the static initializer, and any other integer
 * gets a fresh instance on each call. Every instance reports a number value type and the same
 * formula text.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;

public class HierarchyLevelField implements HierarchyLevelOperand
{
	private final int level;
	public static final HierarchyLevelField LEVEL_0;
	public static final HierarchyLevelField LEVEL_1;
	public static final HierarchyLevelField LEVEL_2;
	public static final HierarchyLevelField LEVEL_3;
	public static final HierarchyLevelField LEVEL_4;

	private HierarchyLevelField(final int pLevel) {
		this.level = pLevel;
	}

	public static HierarchyLevelField fromValue(final Value operand) {
		// The operand must be a NumericValue or this cast throws ClassCastException; getInt
		// supplies the level.
		final int iLevel = ((NumericValue) operand).getInt();
		HierarchyLevelField result;
		if (iLevel == 0) {
			result = HierarchyLevelField.LEVEL_0;
		}
		else if (iLevel == 1) {
			result = HierarchyLevelField.LEVEL_1;
		}
		else if (iLevel == 2) {
			result = HierarchyLevelField.LEVEL_2;
		}
		else if (iLevel == 3) {
			result = HierarchyLevelField.LEVEL_3;
		}
		else if (iLevel == 4) {
			result = HierarchyLevelField.LEVEL_4;
		}
		else {
			// Outside 0 to 4, for example 7 or -1, each call returns a new object, so two fields
			// for level 7 are different references; compare them with getLevel, not ==.
			result = new HierarchyLevelField(iLevel);
		}
		return result;
	}

	public int getLevel() {
		return this.level;
	}

	public String getFormulaForm() {
		// Every level gives the same text, so log messages built from it do not show which level
		// was asked for.
		return "{HierarchyLevel}";
	}

	public FormulaValueType getFormulaValueType() {
		return FormulaValueType.number;
	}

	static {
		// The constants are created here, before fromValue can hand them out.
		LEVEL_0 = new HierarchyLevelField(0);
		LEVEL_1 = new HierarchyLevelField(1);
		LEVEL_2 = new HierarchyLevelField(2);
		LEVEL_3 = new HierarchyLevelField(3);
		LEVEL_4 = new HierarchyLevelField(4);
	}
}
