package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.FieldKind;
import com.jalrolor.sdk.occa.report.data.Groups;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IGroupNameField;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.data.ISummaryField;

//--------------------------------------------------------------
/**
 * Field filter that filters out the fields by group level
 */
class GroupLevelFieldFilter implements IFieldFilter {
	private int groupLevel = -1; //if -1 means everything is acceptable
	private Groups groups = null;

	//-------------------------------------------------------------------------
	/**
	* If the group path is specified at construction, only
	* fields from this group level is selected.
	*/
	/*package*/ GroupLevelFieldFilter(IDataDefinition pDataDef,
										 IGroupPath pGroupPath) {
		groups = pDataDef.getGroups();
		if(pGroupPath != null) {
			// The path size is the level, so an empty path selects the top level.
			groupLevel = pGroupPath.size();
		}
	}

	//-------------------------------------------------------------------------
	/**
	* If the group path is not specified, only fields from the specified
	* group level is selected.
	*/
	/*package*/ GroupLevelFieldFilter(IDataDefinition pDataDef,
										 IGroupPath pGroupPath,
										 int groupLevel) {
		groups = pDataDef.getGroups();
		this.groupLevel = groupLevel;
		if(pGroupPath != null) {
			// A group path, when given, overrides the explicit level.
			this.groupLevel = pGroupPath.size();
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * Implementation of IFieldFilter interface
	 */
	public boolean accept(IField pField) {
		int fieldLevel ;

		//if filter group level is -1 accept all
		if(groupLevel == -1) {
			return true;
		}

		// find visible data field level
		FieldKind fkind = pField.getKind();

		int groupCount = 0;
		if(groups != null) {
			groupCount = groups.size();
		}

		switch(fkind.value()) {
		case 1:
		case 2:
		case 7:
			// level of the group using the field as condition field
			fieldLevel = 0;
			GroupPosition fieldPosition = new GroupPosition();
			findGroupPosition(pField, fieldPosition);
			fieldLevel = fieldPosition.level;
			// A field that no group uses as its condition is pushed to groupCount + 1. For
			// example, with 3 groups it gets level 4 and is accepted only when the path size is 3.
			if(!fieldPosition.found && groupCount > 0) {
				//push if out of range
				fieldLevel = groupCount+1;
			}
			break;
		case 3:
			fieldLevel = 0;
			break;
		case 4:
			fieldLevel = 0;
			break;
		case 6:
			IGroupNameField pGroupNameField = (IGroupNameField)pField;
			IGroup pGroup = pGroupNameField.getGroup();
			int idx = groups.indexOf(pGroup);
			fieldLevel = 0;
			if(idx >= 0) {
				fieldLevel = idx+1;
			}
			break;
		case 5:
			ISummaryField pSummaryField = (ISummaryField)pField;
			IGroup pSubGroup = pSummaryField.getGroup();
			fieldLevel = 0;
			if(pSubGroup != null) {
				int subIdx = groups.findIndexOf(pSubGroup);
				if(subIdx >= 0) {
					fieldLevel = subIdx+1;
				}
			}
			break;
		default:
			fieldLevel = 0;
			break;
		}

		// The top level accepts both ungrouped fields and fields of the first group.
		if(groupLevel == 0) {
			return fieldLevel == 0 || fieldLevel == 1;
		}

		// Otherwise the match must be exact. For example, a path of size 2 accepts only fields at
		// level 3.
		return groupLevel+1 == fieldLevel;
	}

	//-------------------------------------------------------------------------
	private void findGroupPosition(IField ptr, GroupPosition result) {
		int idx, count;
		IField condField;
		IGroup group;

		idx = 0;
		count = 0;
		if(groups != null) {
			count = groups.size();
		}
		for(idx=0; idx<count; idx++) {
			group = groups.getGroup(idx);
			condField = group.getConditionField();
			if(condField != null && condField.equals(ptr)) {
				result.level = idx+1;
				result.found = true;
				return;
			}
		}

		result.level = 0;
		result.found = false;
	}

	//-------------------------------------------------------------------------
	/**
	 * Result of findGroupPosition: the 1-based level of the first group conditioned on the field,
	 * and whether such a group was found.
	 */
	private static final class GroupPosition {
		int level = 0;
		boolean found = false;
	}
}
