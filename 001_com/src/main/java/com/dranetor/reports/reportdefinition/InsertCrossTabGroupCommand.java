package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;

/**
 * Inserts a group into a cross tab object.
 */
public class InsertCrossTabGroupCommand extends ChangeGridObjectCommand
{
	private FieldID fieldId;
	private boolean groupBefore;
	private int groupIndex;
	
	/**
	 * Add a group to the given cross tab.
	 * 
	 * @param crossTab the object to be modified
	 * @param fieldDef the group field
	 * @param groupNum the group number, must be at least 1
	 * @param groupBefore selects which of the two insert operations is used
	 * @param evaluateForRuntime
	 * @return InsertCrossTabGroupCommand
	 */
	public static AggregatableChangeObjectCommand create(CrossTabObject crossTab, FieldDefinition fieldDef,
			int groupNum, boolean groupBefore, boolean evaluateForRuntime)
	{
		assert crossTab != null;
		// Group numbers start at 1; 0 and negative values are rejected.
		if (groupNum < 1) {
			throw new IllegalArgumentException();
		}
		
		// A null field gives a null ID. validate then decides whether a null field is acceptable.
		FieldID fieldId = (fieldDef == null) ? null : fieldDef.getFieldID();
		
		InsertCrossTabGroupCommand command = new InsertCrossTabGroupCommand(crossTab, fieldId, groupNum, groupBefore, evaluateForRuntime);
		// Validated at creation, so an invalid group field fails before the command is returned.
		command.validate ();
		return command;
	}

	private InsertCrossTabGroupCommand(CrossTabObject crossTab, FieldID fieldId, int groupNum, boolean groupBefore, boolean evaluateForRuntime)
	{
		super(crossTab.getReportDocument(), "InsertCrossTabGroupCommand", crossTab, evaluateForRuntime);
		this.fieldId = fieldId;
		this.groupBefore = groupBefore;
		this.groupIndex = groupNum;
	}

	@Override
	protected void validate ()
	{
		FieldDefinition fieldDef = getFieldDefinition ();
		
		if (!CrossTabGroupCondition.isValidConditionField(fieldDef)) {
			Object [] messageArguments = { String.valueOf (fieldDef) };
			throw new GeneralException("JRC00001176", "", ReportDefinitionResources.getFactory(), "InvalidFieldDefinitionTypeForCrossTabGroup", messageArguments);
		}
	}
	
	private FieldDefinition getFieldDefinition ()
	{
		// Resolved by ID against the current field manager each time, rather than holding the
		// definition.
		return fieldId == null ? null : getReportDefinition().getFieldManager().getFieldById(fieldId);
	}
	
	@Override
	public void applyGridChange()
	{	
		CrossTabObject crossTab = (CrossTabObject) getTargetObject();
		FieldDefinition fieldDef = getFieldDefinition ();

		// groupBefore chooses between the two insert operations at the same group number.
		if (groupBefore)
		{
			crossTab.insertGroupBefore(fieldDef, groupIndex);
		}
		else
		{
			crossTab.insertGroupAfter(fieldDef, groupIndex);
		}
	}
}
