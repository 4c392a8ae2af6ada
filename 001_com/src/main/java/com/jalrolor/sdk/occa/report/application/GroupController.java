package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.BooleanCondition;
import com.jalrolor.sdk.occa.report.data.DataDefinition;
import com.jalrolor.sdk.occa.report.data.DateCondition;
import com.jalrolor.sdk.occa.report.data.DateGroupOptions;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.Filters;
import com.jalrolor.sdk.occa.report.data.Group;
import com.jalrolor.sdk.occa.report.data.GroupOptions;
import com.jalrolor.sdk.occa.report.data.Groups;
import com.jalrolor.sdk.occa.report.data.IBooleanGroupOptions;
import com.jalrolor.sdk.occa.report.data.IDateGroupOptions;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IGroupOptions;
import com.jalrolor.sdk.occa.report.data.IHierarchicalOptions;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.jalrolor.sdk.occa.report.data.SortDirection;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKGroupException;

import java.util.Locale;

/**
 * Adds, modifies, moves and removes groups in the data definition. When the report is not empty,
 * the work goes through ReportDefController so that report areas follow the groups. Otherwise it
 * runs as a command or action on the data definition controller.
 */
public class GroupController {
	private DataDefController dataDefController = null;
	private Locale locale = null;
	private GroupSortController groupSortController = null;

	/**
	 * Group indentation is checked in twips. The upper bound is 4 * 1440 = 5760 twips, which is
	 * four inches.
	 */
	static private final int twipsPerInch = 1440;

	//-------------------------------------------------------------------------
	// constructor
	//-------------------------------------------------------------------------
	/*package*/ GroupController(DataDefController dataDefController) {
		this.dataDefController = dataDefController;
		this.groupSortController = dataDefController.getGroupSortController();
		// The locale is used only to look up localized error messages.
		this.locale = this.dataDefController.getLocale();
	}

	//-------------------------------------------------------------------------
	/**
	 * Inserts a group at the specified position.
	 * <p>
	 * If index is invalid, such as out of range, less than 0, the group will
	 * be appended at the bottom.
	 * <p>
	 * The group options must be set at the time of insertion.
	 */
	public int add(int index, IGroup pGroup) throws ReportSDKException {
		//check if data definition is modifiable
		dataDefController.checkDesignRights();

		// A null group raises NullPointerException here, whereas insertCopy raises
		// IllegalArgumentException for the same input.
		if(pGroup == null) throw new NullPointerException();

		// Validation can replace the options on the caller's group object, so the group passed in
		// may come back changed.
		validateGroup(pGroup);

		return insertGroup(index, pGroup);
	}

	//-------------------------------------------------------------------------
	private int insertGroup(int index, IGroup pGroup)
	throws ReportSDKException {
		int newGroupIndex;

		ReportDefController reportDefController =
			dataDefController.getReportDefController();
		// A non-empty report inserts through the report definition so group areas are created too.
		// An empty report only needs the data-level command.
		if(!reportDefController.isEmptyReport()) {
			newGroupIndex = reportDefController.insertGroup(index, pGroup);
		}
		else {
			GroupCommand command = new GroupCommand();
			command.setController(dataDefController);
			command.setItem(index, pGroup);
			dataDefController.execute(command, false);
			// The command reports where the group actually went, which may differ from the
			// requested index.
			newGroupIndex = command.getPosition();
		}

		//add a default ascending sort on the group condition field
		IField conditionField = pGroup.getConditionField();
		// The sort is added at the index the group ended up at, not the requested one. It defaults
		// to ascending, but an existing record sort on the same field keeps its direction.
		if (groupSortController.canSortOn(conditionField)){
			// if the field is already sorted, use the existing sort
			ISort sortInRecords = dataDefController.getRecordSortController()
																					.findSort(conditionField);
			SortDirection sortDirection =
				SortDirection.ascendingOrder;
			if (sortInRecords != null){
				 sortDirection = sortInRecords.getDirection();
			}
			groupSortController.addSortOnField(newGroupIndex,
												 conditionField,
												 sortDirection,
												 false);
		}
		return newGroupIndex;
	}

	//-------------------------------------------------------------------------
	/**
	 * Copies a group at the location specified.
	 */
	/*package*/ int insertCopy(int index, IGroup pGroup)
	throws ReportSDKException {
		if(pGroup == null) throw new IllegalArgumentException();

		// A clone is inserted so the caller's group object never becomes part of the definition.
		IGroup groupCopy = (IGroup)pGroup.clone(true);

		//use the data definition's instance of the condition field
		IField conditionField = groupCopy.getConditionField();
		// The clone must point at the data definition's own field instance. If no matching field
		// exists, an exception is thrown and nothing is inserted.
		if(conditionField != null) {
			IField dataDefField =
			dataDefController.findFieldInDefinition(conditionField);
			if(dataDefField == null) {
				ReportSDKGroupException.throwReportSDKGroupException(
				-2147213301,
				SDKResourceManager.getString("Error_GroupConditionFieldNotFound", this.locale));
			}
			else {
				groupCopy.setConditionField(dataDefField);
			}
		}

		return insertAt(dataDefController.dataDefinition.getGroups(), index, groupCopy);
	}

	//-------------------------------------------------------------------------
	private int insertAt(Groups groups, int pos, IGroup pGroup) {
		int count = groups.size();
		// An out-of-range position appends. For example, with count 3, both -1 and 7 become 3.
		if(pos < 0 || pos > count) {
			pos = count;
		}

		groups.add(pos, pGroup);

		DataDefinition dataDefinition = (DataDefinition)
			dataDefController.getDataDefinition();
		// Run after every change to the list so the sort collection and each group's stored index
		// match the new positions.
		dataDefinition.rebuildSortCollection();
		dataDefinition.adjustGroupIndex();
		return pos;
	}

	//-------------------------------------------------------------------------
	public boolean canGroupOn(IField field) {
		return FieldHelper.canGroupOn(field);
	}

	//-------------------------------------------------------------------------
	private void checkGroupExists(int level)
	throws ReportSDKException {
		IGroup pGroup = null;
		// A negative level is reported as not found without looking anything up.
		if (level > -1){
			 pGroup = dataDefController.getDataDefinition().getGroups()
					 .getGroup(level);
		}
		if(pGroup == null) {
			ReportSDKGroupException.throwReportSDKGroupException(
			-2147213308,
			SDKResourceManager.getString("Error_GroupNotFound", this.locale));
		}
	}

	//-------------------------------------------------------------------------
	private void validateGroup(IGroup pGroup)
	throws ReportSDKException {
		// Checks every rule an inserted or modified group must meet. It may also swap the group's
		// options for defaults that suit the condition field type.
		IField conditionField = pGroup.getConditionField();
		if(conditionField == null) {
			ReportSDKGroupException.throwReportSDKGroupException(
			-2147213301,
			SDKResourceManager.getString("Error_NoConditionField", this.locale));
		}
		if(!canGroupOn(conditionField)) {
			ReportSDKGroupException.throwReportSDKGroupException(
			-2147213301,
			SDKResourceManager.getString("Error_InvalidGroupConditionField", this.locale));
		}

		IGroupOptions groupOptions = pGroup.getOptions();
		if(groupOptions == null) {
			ReportSDKGroupException.throwReportSDKGroupException(
			-2147213301,
			SDKResourceManager.getString("Error_NullGroupOptions", this.locale));
		}

		IHierarchicalOptions hierOpts = groupOptions.getHierarchicalOptions();
		if(hierOpts != null) {
			// verify group indentation value
			if(hierOpts.getGroupIndent()<0 ||
				hierOpts.getGroupIndent() > 4*twipsPerInch) {
				ReportSDKGroupException.throwReportSDKGroupException(
					-2147213301,
					SDKResourceManager.getString("Error_InvalidGroupIndentation", this.locale));
			}

			IField parentField = hierOpts.getParentIDField();
			// A hierarchical group needs a parent ID field whose value type is compatible with the
			// condition field.
			if(parentField == null ||
			 !FieldHelper.isValueTypeCompatible(parentField.getType(), conditionField.getType())) {
				ReportSDKGroupException.throwReportSDKGroupException(
				-2147213301,
				SDKResourceManager.getString("Error_InvalidHierarchicalGroupParentField", this.locale));
			}
		}

		if (groupOptions instanceof ISpecifiedGroupOptions) {
			Filters conditionFormulas = ((ISpecifiedGroupOptions) groupOptions).getSpecifiedValueFilters();
			// Specified grouping needs at least one named-group filter. Both null and empty are
			// rejected.
			if (conditionFormulas == null || conditionFormulas.size() == 0) {
				ReportSDKGroupException.throwReportSDKGroupException(
				-2147213301,
				SDKResourceManager.getString("Error_NoSpecifiedGroupNamedGroup", this.locale));
			}
		}

		FieldValueType fieldType = conditionField.getType();
		if(FieldHelper.isDateTimeType(fieldType)) {
			// Date or time fields without date options get new DateGroupOptions. Only the
			// condition formulas and hierarchical options are carried over. Time fields default to
			// hour.
			if(!(groupOptions instanceof IDateGroupOptions)) {
				//assign a default IDateGroupOptions object
				IDateGroupOptions options = new DateGroupOptions();
				//set default for time group
				if(fieldType == FieldValueType.timeField) {
					options.setDateCondition(DateCondition.hour);
				}
				options.setConditionFormulas(groupOptions.getConditionFormulas());
				options.setHierarchicalOptions(groupOptions.getHierarchicalOptions());
				pGroup.setOptions(options);
			}
			else {
				DateCondition dateCondition = ((IDateGroupOptions) groupOptions).getDateCondition();
				// The date condition must match the field type. Date fields allow values 0-7, time
				// fields 8-11, and date-time fields 0-11.
				if((fieldType == FieldValueType.dateField &&
					!isDateCondition(dateCondition)) ||
				   (fieldType == FieldValueType.dateTimeField &&
					!isDateTimeCondition(dateCondition)) ||
				   (fieldType == FieldValueType.timeField &&
					!isTimeCondition(dateCondition)))
				{
					ReportSDKGroupException.throwReportSDKGroupException(
					-2147213301,
					SDKResourceManager.getString("Error_InvalidDateGroupOptionsDateCondition", this.locale));
				}
			}
		}
		else {
			//non date or date time condition field
			if((groupOptions instanceof IDateGroupOptions) ||
				(groupOptions instanceof IBooleanGroupOptions)) {
				//assign a default IGroupOptions object
				IGroupOptions options = new GroupOptions();
				options.setConditionFormulas(groupOptions.getConditionFormulas());
				options.setHierarchicalOptions(groupOptions.getHierarchicalOptions());
				pGroup.setOptions(options);
			}
		}
	}

	//-------------------------------------------------------------------------
	// date conditions (0-7) and time conditions (8-11)
	private boolean isDateTimeCondition(DateCondition condition) {
		// Accepts values 0 through 11, which is the union of isDateCondition and isTimeCondition.
		if(condition.value() != 7 &&
		   condition.value() != 6 &&
		   condition.value() != 5 &&
		   condition.value() != 4 &&
		   condition.value() != 3 &&
		   condition.value() != 2 &&
		   condition.value() != 1 &&
		   condition.value() != 0 &&
		   condition.value() != 11 &&
		   condition.value() != 10 &&
		   condition.value() != 9 &&
		   condition.value() != 8) {
			return false;
		   }
		return true;
	}

	//-------------------------------------------------------------------------
	private boolean isDateCondition(DateCondition condition) {
		if(condition.value() != 7 &&
		   condition.value() != 6 &&
		   condition.value() != 5 &&
		   condition.value() != 4 &&
		   condition.value() != 3 &&
		   condition.value() != 2 &&
		   condition.value() != 1 &&
		   condition.value() != 0) {
			return false;
		   }
		return true;
	}

	//-------------------------------------------------------------------------
	private boolean isTimeCondition(DateCondition condition) {
		if(condition.value() != 11 &&
		   condition.value() != 10 &&
		   condition.value() != 9 &&
		   condition.value() != 8) {
			return false;
		   }
		return true;
	}

	//-------------------------------------------------------------------------
	/*package*/ int findGroupIndex(int level, IField field) {
		// A null field is treated as not found rather than raising an error.
		if(field == null) return -1;
		String formula = field.getFormulaForm();
		return findGroupIndexByFormula(level, formula);
	}

	//-------------------------------------------------------------------------
	/*package*/ int findGroupIndexByFormula(int level, String formula) {
		// Searches from the given level upward and returns the first match. Formula forms are
		// compared ignoring case, and every group is expected to have a condition field.
		if(formula == null || formula.length() == 0) {
			return -1;
		}

		Groups groups = dataDefController.dataDefinition.getGroups();

		int gcount = groups.size();
		for(int i=level; i<gcount; ++i) {
			if(formula.equalsIgnoreCase(
			groups.getGroup(i).getConditionField().getFormulaForm())) {
				return i;
			}
		}

		return -1;
	}

	//-------------------------------------------------------------------------
	/**
	* Find the IGroup that has the specified condition field.
	* @return null if not found.
	*/
	public IGroup findGroup(IField field)
	throws ReportSDKException {
		if(field == null) throw new NullPointerException();

		// Only the first group using the field is returned when several share it.
		int level = findGroupIndex(0, field);
		if(level < 0) return null;

		return getGroupAt(level);
	}

	//-------------------------------------------------------------------------
	/**
	* Get IGroup at the level given.
	*/
	/*package*/ IGroup getGroupAt(int index) {
		return dataDefController.dataDefinition.getGroups().getGroup(index);
	}

	//-------------------------------------------------------------------------
	private int getGroupIndex(IGroup pGroup)
	throws ReportSDKException {
		int index = dataDefController.getDataDefinition().getGroups()
				.findIndexOf(pGroup);
		// Raises an exception instead of returning a negative index, so the index > -1 checks in
		// callers always pass.
		if(index < 0) {
			ReportSDKGroupException.throwReportSDKGroupException(
			-2147213301,
			SDKResourceManager.getString("Error_GroupNotFound", this.locale));
		}
		return index;
	}

	//-------------------------------------------------------------------------
	public void modify(int index, IGroup pGroup)
	throws ReportSDKException {
		dataDefController.checkDesignRights();

		checkGroupExists(index);
		modifyAt(index, pGroup);
	}

	//-------------------------------------------------------------------------
	public void modify(IGroup pGroupOrig, IGroup pGroupNew)
	throws ReportSDKException {
		dataDefController.checkDesignRights();

		int index = getGroupIndex(pGroupOrig);
		if (index > -1){
			modifyAt(index, pGroupNew);
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * Modifies the IGroup at the given index, including its condition
	 * field. It does not modify the location of the IGroup within the
	 * group structure.
	 */
	private void modifyAt(int index, IGroup pGroup)
	throws ReportSDKException {
		IGroup pGroupOrig = getGroupAt(index);
		if (pGroupOrig == null)
		{
			throw new IllegalArgumentException();
		}
		// Identical content is a no-op. No validation runs and no action is executed.
		if(CloneUtil.equalContent(pGroupOrig, pGroup))
		{
			return;
		}

		// Validation comes before the hierarchical merge so the merge sees any default options it
		// assigned.
		validateGroup(pGroup);

		dataDefController.mergeHierarchicalGroups(pGroupOrig, pGroup);

		//modify the group
		GroupModifyUndoUnit modifyUnit = new GroupModifyUndoUnit();
		modifyUnit.setController(dataDefController);
		modifyUnit.setIndexAndValue(index, pGroup);
		dataDefController.execute(modifyUnit, false);
	}

	//-------------------------------------------------------------------------
	/*package*/ void updateGroupAt(int index, IGroup pGroup)
	throws ReportSDKException {
		Groups groups = dataDefController.dataDefinition.getGroups();
		// Unlike insertAt, an out-of-range index is rejected here, not clamped.
		if(index < 0 || index >= groups.size()) {
			throw new IllegalArgumentException();
		}

		// otherwise, just update the existing group
		IGroup origGroup = (IGroup)groups.get(index);

		ReportDefController reportDefController =
			dataDefController.getReportDefController();
		if(!reportDefController.isEmptyReport()) {
			// The report definition is updated while origGroup still holds its old content.
			reportDefController.replaceGroup(origGroup, pGroup);
		}

		//update group structure
		pGroup.copyTo(origGroup, true);

		// use the data definition's instance of the condition field
		IField conditionField = origGroup.getConditionField();
		IField dataDefField =
		   dataDefController.findFieldInDefinition(conditionField);
		// This check runs after copyTo, so on failure origGroup already holds the new content.
		if(dataDefField == null) {
			ReportSDKGroupException.throwReportSDKGroupException(
			-2147213301,
			SDKResourceManager.getString("Error_GroupConditionFieldNotFound", this.locale));
		}
		origGroup.setConditionField(dataDefField);
	}

	//-------------------------------------------------------------------------
	/**
	 * Moves the group at the current index to a new index.
	 */
	public void move(int indexOrig, int indexNew)
	throws ReportSDKException {
		dataDefController.checkDesignRights();

		checkGroupExists(indexOrig);
		moveGroupTo(indexOrig, indexNew);
	}

	//-------------------------------------------------------------------------
	/**
	 * Move the IGroup to a new index.
	 */
	public void move(IGroup pGroup, int indexNew)
	throws ReportSDKException	{
		dataDefController.checkDesignRights();

		int indexOrig = getGroupIndex(pGroup);
		if (indexOrig > -1){
			moveGroupTo(indexOrig, indexNew);
		}
	}

	//-------------------------------------------------------------------------
	private void moveGroupTo(int indexOrig, int indexNew)
	throws ReportSDKException {
		moveGroupRecorded(indexOrig, indexNew, true);
	}

	//-------------------------------------------------------------------------
	private void moveGroupRecorded(int indexOrig, int indexNew, boolean record)
	throws ReportSDKException {

		ReportDefController reportDefController =
			dataDefController.getReportDefController();
		int groupNum = dataDefController.dataDefinition.getGroups().size();
		// An out-of-range target is clamped to the last level. For example, with 4 groups, a
		// target of 9 becomes 3.
		if(indexNew < 0 || indexNew >= groupNum) {
			indexNew = groupNum-1;
		}

		// The equality check runs after clamping, so moving the last group to an out-of-range
		// index does nothing and leaves the group sort untouched.
		if(indexOrig == indexNew) {
			return;
		}

		if(!reportDefController.isEmptyReport()) {
			//move the groups and areas
			reportDefController.moveGroup(indexOrig, indexNew);
		}
		else {
			//create and execute move action
			ReorderGroupAction moveAction = new ReorderGroupAction();
			moveAction.setController(dataDefController);
			moveAction.saveMoveState(indexOrig, indexNew);
			dataDefController.execute(moveAction, false);
		}

		//inform group sort of the move
		groupSortController.moveSort(indexOrig, indexNew);
	}

	//-------------------------------------------------------------------------
	/**
	 * Move a group to a different position.
	 */
	/*package*/ int relocateGroup(int oldLevel, int newLevel) {
		Groups groups = dataDefController.dataDefinition.getGroups();

		// The target level refers to the list after removal. insertAt clamps it and returns the
		// final position.
		IGroup pGroup = (IGroup)groups.get(oldLevel);

		//physically relocate the group
		groups.remove(oldLevel);

		return insertAt(groups, newLevel, pGroup);
	}

	//-------------------------------------------------------------------------
	/**
	 * Removes the IGroup at the specified index.
	 */
	public void remove(int index)
	throws ReportSDKException {
		dataDefController.checkDesignRights();

		checkGroupExists(index);
		removeGroupInternal(index);
	}

	//-------------------------------------------------------------------------
	/**
	 * Removes a specific IGroup.
	 */
	public void remove(IGroup pGroup)
	throws ReportSDKException {
		dataDefController.checkDesignRights();

		int index = getGroupIndex(pGroup);
		if (index > -1){
			removeGroupInternal(index);
		}
	}

	//-------------------------------------------------------------------------
	/*package*/ void removeGroupInternal(int index)
	throws ReportSDKException {
		// Order matters. Data is removed first, then filters and running totals, while the group
		// is still in the list, because removeGroupFilters reads it by index. The group and its
		// areas are deleted last.
		ReportDefController reportDefController =
			dataDefController.getReportDefController();

		//remove group from data
		if(!reportDefController.isEmptyReport()) {
			reportDefController.removeGroupFromData(index);
		}

		//remove group filters and running total fields
		removeGroupFilters(index);

		// Only the empty-report path removes the group sort explicitly here.
		if(!reportDefController.isEmptyReport()) {
			reportDefController.deleteGroupWithAreas(index);
		}
		else {
			//remove group from group sort controller
			groupSortController.removeSort(index);

			//create and execute remove action
			GroupCommand removeAction = new GroupCommand();
			// The remove mode of the group command: it records the group at the index and removes it.
			removeAction.addMode = false;
			removeAction.setController(dataDefController);
			removeAction.loadItem(index);
			dataDefController.execute(removeAction, false);
		}
	}

	//-------------------------------------------------------------------------
	/**
	* Removes the group filters and running total fields based on the
	* condition field of the group at the given index.
	*/
	/*package*/ void removeGroupFilters(int index)
	throws ReportSDKException {
		IGroup group = dataDefController.getGroupController()
							.getGroupAt(index);
		IField groupField = group.getConditionField();

		//remove group filters on the group condition field
		int findIndex = dataDefController.getFilterController(FilterType.group)
		   .findFilterItem(FilterType.group, 0, groupField);
		// After each removal the search restarts at the same index, because later filters shift
		// down into it.
		while(findIndex >= 0) {
			dataDefController.getGroupFilterController()
			   .removeFilterItem(FilterType.group, findIndex, true);
			findIndex = dataDefController.getFilterController(FilterType.group)
			   .findFilterItem(FilterType.group,
			                             findIndex,
			                             groupField);
		}

		//remove running total fields based on the specified group
		dataDefController.getRunningTotalFieldController()
		   .clearGroupConditions(group);
	}

	//-------------------------------------------------------------------------
	/**
	 * Physically removes the group at the given level.
	 */
	/*package*/ void detachGroup(int level) {
		Groups groups = dataDefController.dataDefinition.getGroups();

		//set group index to -1 to indicate it is removed
		((Group)groups.get(level)).setGroupIndex(-1);

		groups.remove(level);

		DataDefinition dataDefinition = (DataDefinition)
			dataDefController.getDataDefinition();
		dataDefinition.rebuildSortCollection();
		dataDefinition.adjustGroupIndex();
	}

	//-------------------------------------------------------------------------
	/**
	 * Inserts a group at the specified position against the field given.
	 */
	public int add(int index, String fieldName, DateCondition dateCondition)
	throws ReportSDKException {
		//check if data definition is modifiable
		dataDefController.checkDesignRights();

		IField field = dataDefController.findFieldByName(fieldName);
		// An unknown field name uses its own error code, distinct from an invalid condition field.
		if(field == null) {
			ReportSDKGroupException.throwReportSDKGroupException(
			-2147213310,
			SDKResourceManager.getString("Error_FieldNotFound", this.locale));
		}

		if(!canGroupOn(field)) {
			ReportSDKGroupException.throwReportSDKGroupException(
			-2147213301,
			SDKResourceManager.getString("Error_InvalidGroupConditionField", this.locale));
		}

		IGroup pGroup = new Group();
		pGroup.setConditionField(field);

		// set the date condition for date/time fields only
		if(dateCondition != null  && (FieldHelper.isDateTimeType(field.getType()) ))
		{
			DateGroupOptions groupOptions = new DateGroupOptions();
			groupOptions.setDateCondition(dateCondition);
			pGroup.setOptions(groupOptions);
		}

		return insertGroup(index, pGroup);
	}

	//-------------------------------------------------------------------------
	/**
	 * Inserts a group at the specified position against the field
	 * given.
	 */
	public int add(int index, String fieldName, BooleanCondition booleanCondition)
	throws ReportSDKException {
		//check if data definition is modifiable
		dataDefController.checkDesignRights();

		IField field = dataDefController.findFieldByName(fieldName);
		if(field == null) {
			ReportSDKGroupException.throwReportSDKGroupException(
			-2147213310,
			SDKResourceManager.getString("Error_FieldNotFound", this.locale));
		}

		if(!canGroupOn(field)) {
			ReportSDKGroupException.throwReportSDKGroupException(
			-2147213301,
			SDKResourceManager.getString("Error_InvalidGroupConditionField", this.locale));
		}

		IGroup pGroup = new Group();
		pGroup.setConditionField(field);

		return insertGroup(index, pGroup);
	}

	//-------------------------------------------------------------------------
	/**
	 * Inserts a date group at the specified position against the field given.
	 */
	public int add(int index, String fieldName, SortDirection sortDir,
				DateCondition dateCondition)
	throws ReportSDKException {
		//check if data definition is modifiable
		dataDefController.checkDesignRights();

		IField field = dataDefController.findFieldByName(fieldName);
		if(field == null) {
			ReportSDKGroupException.throwReportSDKGroupException(
			-2147213310,
			SDKResourceManager.getString("Error_FieldNotFound", this.locale));
		}

		if(!canGroupOn(field)) {
			ReportSDKGroupException.throwReportSDKGroupException(
			-2147213301,
			SDKResourceManager.getString("Error_InvalidGroupConditionField", this.locale));
		}

		IGroup pGroup = new Group();
		pGroup.setConditionField(field);

		// set the date condition for date/time fields only
		if(dateCondition != null  && (FieldHelper.isDateTimeType(field.getType()) ))
		{
			DateGroupOptions groupOptions = new DateGroupOptions();
			groupOptions.setDateCondition(dateCondition);
			pGroup.setOptions(groupOptions);
		}

		//sort direction of this group is ignored: use SortController to sort

		return insertGroup(index, pGroup);
	}

	//-------------------------------------------------------------------------
	/**
	 * Inserts a group at a specified position.
	 * If index is invalid (out of range, <0), the group is appended at the
	 * bottom.
	 */
	public int add(int index, String fieldName)
	throws ReportSDKException {
		// Delegates with no date condition, so the group gets default options.
		return add(index, fieldName, (DateCondition)null);
	}

	//-------------------------------------------------------------------------
	/**
	 * Inserts a group at a specified position against the field given.
	 */
	public int add(int index, String fieldName, SortDirection sortDir)
	throws ReportSDKException {
		// Delegates with neither a sort direction nor a date condition.
		return add(index, fieldName, (SortDirection)null, (DateCondition)null);
	}
}
