package com.dranetor.reports.saveddata.analysis;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.SortOrder;

import java.util.List;

/**
 * Saved sort information of a group definition, used to detect changes of the group.
 */
public class GroupSortInfo {

    /** The group definition object. */
    private GroupDefinition2 groupField;

    /** The text of the group order formula. */
    private String groupKey;

    /** The text of the group name formula. */
    private String sortKey;

    /** Used when the state is read from a file. */
    private GroupSortInfo() {
		super();
        // Every field stays null until readState fills it in; readFrom calls readState right after
        // construction.
        this.groupField = null;
        this.groupKey = null;
        this.sortKey = null;
	}

    /**
     * Construction with given group definition.
     * 
     * @param gf
     *            The group definition.
     */
    GroupSortInfo(GroupDefinition2 gf) {
        this.groupField = gf;
        // The keys stay null on this path; only readState sets them. A null key counts as no
        // formula in differsFrom and differsInValue.
        this.groupKey = null;
        this.sortKey = null;
	}

    // End of Construction.

	//
	// Attributes
	//

    /**
     * @return the group area pair of the group field.
     */
    AreaPair.GroupAreaPair getDisplayFormat() {
        // groupField must be non-null, which holds only after construction with a group or after
        // readState.
        return this.groupField.getGroupAreaPair();
    }

	/**
	 *  Retrieves the groupField
	 */
    GroupDefinition2 getGroupField() {
		return this.groupField;
	}

	/**
	 *  Sets the groupField
	 */
    void setGroupField(GroupDefinition2 groupField) {
		this.groupField = groupField;
	}

	/**
	 *  Retrieves the groupKey
	 */
    String getGroupKey() {
		return this.groupKey;
	}

	//
	// OPERATIONS
	//

    /**
     * See whether the sort order is specified.
     */
    boolean hasSpecifiedOrder() {
        return this.groupField.getSortDirection() == SortOrder.SPECIFIED;
	}

    /**
     * Find out whether the unspecified values of the value range list are ignored.
     */
    boolean isAscending() {
        // The value range list must be non-null, or this throws NullPointerException.
        return this.groupField.getValueRangeList().getUnspecifiedValues() == GroupDefinition2.UnspecifiedValuesType.ignoreValues;
	}

    /**
     * Retrieves the group order formula.
     */
    FormulaUtil getGroupCondition() {
        return this.groupField.getGroupOrderFormula();
	}

    /**
     * Returns true if the group name formula of the given group differs from the stored one or
     * references a cell value whose status has changed.
     * 
     * @param grp
     *            The group item to compare with the one stored in.
     * @param statusChangedList
     *            The status change list.
     * 
     * @return true if the group name formula differs from the given group definition object.
     */
    boolean differsFrom(GroupDefinition2 grp, List statusChangedList) {

        // Order of checks: a removed formula is a change, and an empty formula with no stored key
        // is no change. After that, the formula's own checks decide.
        boolean result = false;
        FormulaUtil f = grp.getGroupNameFormula();
        if (f == null && this.sortKey != null) {
			/* case 1: No formula . */
			return true;
		}
        if (f != null) {
			/* case 2: An empty formula . */
            if (FormulaUtil.isEmptyFormula(f) && this.sortKey == null) {
				return false;
			}
            if (!EqualsUtil.areEqual(this.sortKey, f.getText())) {
				return true;
			}
			// A change is reported only if a value the formula references changed status.
			result = ComparisonUtil.referencesChanged(f, statusChangedList);
		}
		else if (this.groupField.getConditionField() != null
                && this.groupField.getConditionField() instanceof FormulaUtil) {
			// Reached only when there is no name formula. The stored group's condition field
			// decides, if it is a formula.
			result = ComparisonUtil.referencesChanged((FormulaUtil) this.groupField.getConditionField(), statusChangedList);
		}
		return (result);
	}

    /**
     * See if this group differs in its condition field, sort direction, condition index, name,
     * group order formula or value ranges.
     * 
     * @param grp
     *            A group definition interface that is compared to this.
     * 
     * @return true if the group differs from the given one.
     */
    boolean differsInValue(GroupDefinition2 grp, List statusChangedList) {

        boolean result = false;
        // All four attributes must match before formulas and ranges are checked; any mismatch
        // returns true. The stored condition field must be non-null, and group names that differ
        // only in case count as equal.
        if (this.groupField.getConditionField().equals(grp.getConditionField())
            && this.groupField.getSortDirection() == grp.getSortDirection()
            && this.groupField.getConditionIndex() == grp.getConditionIndex()
            && this.groupField.getGroupName().equalsIgnoreCase(grp.getGroupName())) {

            FormulaUtil f = grp.getGroupOrderFormula();
            if (f == null && this.groupKey != null) {
				/* case 1: No formula */
				return true;
			}
            if (f != null) {
				/* case 2: An empty formula */
                if (FormulaUtil.isEmptyFormula(f) && this.groupKey == null) {
					return false;
				}
                if (!EqualsUtil.areEqual(this.groupKey, f.getText())) {
					return true;
				}
				result = ComparisonUtil.referencesChanged(f, statusChangedList);
			}
			else if (this.groupField.getConditionField() != null
                    && this.groupField.getConditionField() instanceof FormulaUtil) {
				result = ComparisonUtil.referencesChanged((FormulaUtil) this.groupField.getConditionField(), statusChangedList);
			}
			// Value ranges are compared only when no formula difference was found.
			if (!result) {
				result = this.differsInRange(grp);
			}
			return (result);
		}

		// differs trivially
		return true;
	}

    /**
     * See whether the sort options or the sort pairs of the group differ.
     */
    boolean differsInOptions(GroupDefinition2 grp) {

        // Sort options are compared with equals; sort pairs are compared by the stored group's
        // matchesSortPairs.
        if (! this.groupField.getSortOptions().equals(grp.getSortOptions())) {
			return true;
		}

        if (! this.groupField.matchesSortPairs(grp.getSortPairs())) {
			return true;
		}

		return (false);
	}

    /**
     * See whether the value ranges of the group differ.
     */
    boolean differsInRange(GroupDefinition2 grp) {
		boolean result = false;

		GroupDefinition2.ValueRangeList rGrpVRL = this.groupField.getValueRangeList();
		GroupDefinition2.ValueRangeList grpVRL = grp.getValueRangeList();
		int total = 0;

		result = false;
		// When both lists exist, the counts are compared first, then the lower bounds in order.
		// Upper bounds are not compared, so ranges 1..5 and 1..9 count as equal.
		if (rGrpVRL != null && grpVRL != null) {
			total = rGrpVRL.getRangeCount();
			if (total != grpVRL.getRangeCount()) {
				result = true;
			}
			else {
				for (int i=0; i < total; i++) {
                    GroupDefinition2.ValueRange rValueRange = rGrpVRL.getRange(i);
                    GroupDefinition2.ValueRange valueRange = grpVRL.getRange(i);
					if (!rValueRange.getLowerBound().equals(valueRange.getLowerBound())) {
						result = true;
						break;
					}
				}
			}
		}
		else if (rGrpVRL != null || grpVRL != null) {
			// Exactly one null list counts as a difference; two null lists count as equal.
			result = true;
		}
		return (result);
	}

    /**
     * See if the given group is in specified order ignoring unspecified values and differs from
     * this one.
     */
    boolean differsInOrderChange(GroupDefinition2 grp, List statusChangedList) {
        boolean isIgnoreUnspecified = false;

        if (hasSpecifiedOrder()) {
			isAscending();
		}

        // Only a SPECIFIED order on the given group can set the flag, and in that case its value
        // range list is required.
        if ((grp.getSortDirection() == SortOrder.SPECIFIED)) {
            CrystalAssert.check(grp.getValueRangeList() != null, "The value group sort direction is in specified order, but has no value range.");
            isIgnoreUnspecified = (grp.getValueRangeList().getUnspecifiedValues() ==
                                         GroupDefinition2.UnspecifiedValuesType.ignoreValues);
		}

        // Values are compared only when the given group ignores unspecified values; otherwise the
        // result is false.
        if (isIgnoreUnspecified) {
            if (this.differsInValue(grp,statusChangedList)) {
				return true;
			}
		}

		return (false);
	}

    /**
     * See if the specified order is cleared.
     */
    boolean isOrderCleared(GroupDefinition2 grp, List statusChangedList) {
        boolean isAscending = false;
        boolean isIgnoreUnspecified = false;

        if (hasSpecifiedOrder()) {
			isAscending = isAscending();
		}
        if (grp.getSortDirection() == SortOrder.SPECIFIED) {
            CrystalAssert.check(grp.getValueRangeList() != null, "The value group sort direction is in specified order, but has no value range.");
            isIgnoreUnspecified = (grp.getValueRangeList().getUnspecifiedValues() ==
                                         GroupDefinition2.UnspecifiedValuesType.ignoreValues);
        }
        // True when the stored group is in specified order and ignores unspecified values, but the
        // given group does not. For example, the given group may have switched to another sort
        // direction.
        if (isAscending && !isIgnoreUnspecified) {
			return true;
		}

		return (false);
	}

    /**
     * Creates an object of this class and reads info from file.
     */
    public static GroupSortInfo readFrom(ITslvInputRecordArchive inputStream, ReportDefinition reportDefinition) throws ReportException,ReadException{

        GroupSortInfo rasGSI = new GroupSortInfo();
        rasGSI.readState(inputStream,reportDefinition);

        return (rasGSI);
	}

    /**
     * Reads info from file.
     */
    void readState(ITslvInputRecordArchive inputStream, ReportDefinition reportDefinition) throws ReportException,ReadException{

        // Record 27 holds a presence flag, followed by the section index of the group area pair
        // when the flag is set.
        inputStream.loadRecord(27, 1794, 2);

		AreaPair.GroupAreaPair rGAPObj = null;
        if (inputStream.loadBoolean()) { // group area pair present

			int idx = inputStream.loadInt32();
            // The index must name a GroupAreaPair section, or the cast throws.
            rGAPObj = (AreaPair.GroupAreaPair) reportDefinition.getSectionAt(idx);
		}

        inputStream.skipRestOfRecord();

        // The group definition follows record 27 and is closed by an empty record 28.
        this.groupField = GroupDefinition2.load(inputStream, reportDefinition, rGAPObj);
        inputStream.loadRecord(28, 1794, 2);
        inputStream.skipRestOfRecord();

	// Keys come from the loaded formulas; a missing formula leaves its key null.
	this.groupKey = null;
	this.sortKey = null;

        FormulaUtil formula = this.groupField.getGroupOrderFormula();
	if (formula != null) {
		this.groupKey = formula.getText();
	}
        formula = this.groupField.getGroupNameFormula();
	if (formula != null) {
		this.sortKey = formula.getText();
	}
    }

} // end of GroupSortInfo
